/*
 * Extends WebView with two hooks: an optional scroll callback fired after every scroll change, and
 * setListener, which turns WebView download events into Listener calls with a guessed file name.
 * Upload results are not handled here. They are forwarded to CustomChromeClient's static state, so
 * the hosting Activity must route its onActivityResult through this view.
 */
package com.peldevia.makilite.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView: reports scrolling, hands downloads to a Listener and returns the file
 * chosen for an upload (asked for by CustomChromeClient) to the page.
 */
public class WebViewScroll extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public interface Listener {
        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);
    }

    /**
     * Null until it is set; until then, scrolling only runs WebView's own handling.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public WebViewScroll(Context context) {
        super(context);
    }

    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Only the new horizontal and vertical offsets are passed; the old ones are dropped.
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setListener(Activity activity, Listener listener) {
        // This replaces any download listener set before. The lambda's parameters follow
        // DownloadListener's order, which differs from Listener's, so they are reordered in the
        // call below.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // URLUtil.guessFileName builds a name from the Content-Disposition header, the URL and
            // the MIME type. For example, a URL ending in report.pdf with no header gives
            // report.pdf.
            String name = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
            listener.onDownloadRequested(url, name, mimeType, contentLength, contentDisposition, userAgent);
        });
    }

    /**
     * Hands the file picked for an upload to the page that asked for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CustomChromeClient.onFileChosen(requestCode, resultCode, intent);
    }

    public void onDestroy() {
        // Loading is stopped and child views are removed before destroy, because the view cannot
        // be used after destroy.
        stopLoading();
        removeAllViews();
        destroy();
    }
}

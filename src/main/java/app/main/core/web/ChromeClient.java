/*
 * Connects a WebView's chrome callbacks to the app. Title, icon and progress go to an optional
 * PageEventListener, and a file-input request opens the picker built from the page's parameters.
 * Only one picker request is held at a time, in filePathCallback. The activity's result has to be
 * routed into handleActivityResult, which delivers the chosen URIs and clears the slot. A held
 * callback is answered, with files or with null, before it is dropped.
 */
package app.main.core.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The messages page's chrome client: reports title, icon and progress to a PageEventListener and
 * lets the page pick files to upload (the result comes back through handleActivityResult).
 */
public class ChromeClient extends WebChromeClient {

    /** Request code of the file picker; MainActivity hands results with it to the page. */
    public static final int FILE_CHOOSER_REQUEST = 1;

    public interface PageEventListener {
        void onTitleChanged(String title);

        void onFaviconChanged(Bitmap icon);

        void onProgressChanged(int progress);
    }

    private final Activity activity;
    private PageEventListener pageEventListener;
    private ValueCallback<Uri[]> filePathCallback;

    public ChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setPageEventListener(PageEventListener listener) {
        pageEventListener = listener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier request still waiting is answered with null before it is replaced, so its
        // callback is not left without a value.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            filePathCallback = null;
            callback.onReceiveValue(null);
            return false;
        }
        return true;
    }

    /** Hands the chosen files (or none, when cancelled) to the page that asked. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no request is waiting, are ignored,
        // so another screen's result is not handed to the page.
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri[] chosen = null;
        // A cancel, a failure or a null intent leaves chosen null, which tells the page that
        // nothing was picked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A multiple selection arrives as ClipData with one URI per item, so three photos give
            // a three-element array; a single pick arrives as the intent's data.
            if (clip != null) {
                chosen = new Uri[clip.getItemCount()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                chosen = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(chosen);
        // The slot is cleared after use, so a late or repeated result for the same request is
        // ignored.
        filePathCallback = null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Until a listener is set, these events are dropped.
        if (pageEventListener != null) pageEventListener.onTitleChanged(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (pageEventListener != null) pageEventListener.onFaviconChanged(icon);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (pageEventListener != null) pageEventListener.onProgressChanged(newProgress);
    }
}

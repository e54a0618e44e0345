/*
 * Routes the web view's page events to one Listener. setListener installs a WebViewClient whose
 * callbacks forward to it, and setWebChromeClient links a ChromeClient to that same listener.
 * setListener must therefore run before setWebChromeClient for that link to be made.
 */
package com.peldevia.makibase.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.main.core.web.ChromeClient;

/**
 * The messages page's WebView: reports page events to a Listener, which also decides which URLs
 * the app handles itself. A ChromeClient set on it reports to the same listener when that is a
 * ChromeClient.PageEventListener.
 */
public class WebViewMessenger extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageLoading(String url);

        void onPageFinished(String url);

        /** True when the app handles the URL and the page must not load it. */
        boolean shouldHandleUrl(String url);

        void onUrlChanged(String url);
    }

    private Listener listener;

    public WebViewMessenger(Context context) {
        super(context);
    }

    public WebViewMessenger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewMessenger(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call installs a new WebViewClient, replacing any client set before. The callbacks read
     * the listener field when they fire, so it must stay non-null while pages load.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewMessenger.this.listener.onPageStarted(url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Fires for every resource a page requests, so onPageLoading is called many times
                // per page.
                WebViewMessenger.this.listener.onPageLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewMessenger.this.listener.onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewMessenger.this.listener.shouldHandleUrl(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Called whenever a URL is recorded in history, reloads included; isReload is not
                // passed on.
                WebViewMessenger.this.listener.onUrlChanged(url);
            }
        });
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The link is made only when both types match; otherwise the client is set without one.
        if (client instanceof ChromeClient && listener instanceof ChromeClient.PageEventListener) {
            ((ChromeClient) client).setPageEventListener((ChromeClient.PageEventListener) listener);
        }
        super.setWebChromeClient(client);
    }
}

/*
 * Implements WebViewScroll.Listener. When the web view reports a download, it checks the storage
 * write permission and asks for it if it is missing. Otherwise it passes the URL and guessed file
 * name to Downloader and shows a toast.
 */
package com.peldevia.makilite.webview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.Downloader;

/**
 * Downloads the files a page offers, once the storage permission is held.
 */
public class BasicListener implements WebViewScroll.Listener {

    /**
     * The activity's permission-result callback receives this value with the user's answer.
     */
    private static final int REQUEST_STORAGE = 1;

    private final Activity activity;
    private final WebViewScroll webView;

    public BasicListener(Activity activity, WebViewScroll webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                    long contentLength, String contentDisposition, String userAgent) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            // Nothing here stores the refused request, so after the user grants the permission the
            // download has to be started again from the page.
            return;
        }
        try {
            Downloader.downloadFile(activity, url, suggestedFilename);
            Toast.makeText(activity, R.string.fragment_main_downloading, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure inside Downloader is shown to the user as the exception's text instead
            // of escaping into the WebView download callback.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}

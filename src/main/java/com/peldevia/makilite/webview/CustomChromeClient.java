/*
 * Connects a WebView's requests to its hosting Activity. onShowFileChooser stores the page's
 * callback in a static field and starts a chooser for a result. The Activity's result must then
 * reach the static onFileChosen, which builds the Uri array and answers the callback once.
 * Location prompts are answered at once from the current permission state.
 */
package com.peldevia.makilite.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The chrome client of the app's web pages: file uploads through the system picker, the
 * page title on the activity, and the location permission for pages that ask for it.
 */
public class CustomChromeClient extends WebChromeClient {

    public static final int REQUEST_CODE_FILE_PICKER = 51426;
    private static final int REQUEST_LOCATION = 51427;

    /**
     * The field is static so onFileChosen, which has no instance, can reach it. Only one upload
     * can be pending at a time across all instances.
     */
    private static ValueCallback<Uri[]> filePathCallback;

    protected final Activity activity;

    public CustomChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                     FileChooserParams params) {
        // A still-pending earlier request is answered with null before the new callback replaces
        // it, so the earlier page is not left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(Intent.createChooser(params.createIntent(), null),
                    REQUEST_CODE_FILE_PICKER);
        } catch (ActivityNotFoundException e) {
            // No app can handle the picker intent, so the field is cleared and this upload is
            // cancelled at once.
            filePathCallback = null;
            callback.onReceiveValue(null);
        }
        // Returning true tells WebView that this client owns the callback, even on the failure
        // path where the callback was already answered.
        return true;
    }

    /**
     * Gives the picked file (or none) to the page waiting for an upload.
     */
    public static void onFileChosen(int requestCode, int resultCode, Intent intent) {
        // Results with another request code, or results that arrive when nothing is pending, are
        // ignored.
        if (requestCode == REQUEST_CODE_FILE_PICKER && filePathCallback != null) {
            Uri[] files = null;
            // A cancelled pick or a missing intent leaves files null, which cancels the upload on
            // the page side.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // A multiple selection arrives as ClipData, so three picked images give a
                // three-element array in the order they were picked. A single pick arrives only
                // through getData.
                if (intent.getClipData() != null) {
                    files = new Uri[intent.getClipData().getItemCount()];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                } else if (intent.getData() != null) {
                    files = new Uri[]{intent.getData()};
                }
            }
            filePathCallback.onReceiveValue(files);
            // The field is cleared after answering so a repeated result cannot call the same
            // callback twice.
            filePathCallback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Answers a page's location request with whether the app holds the location permission.
     * A page that answers itself calls askLocationPermission instead, so it answers once.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The final false tells WebView not to remember the answer, so the page is asked again on
        // its next request.
        callback.invoke(origin, askLocationPermission(), false);
    }

    /** Whether the app holds the location permission, asking the user for it when it is missing. */
    protected boolean askLocationPermission() {
        // If the permission is missing, this returns false now and only sends the request. The
        // user's answer arrives later in the Activity, so the current page request stays denied.
        boolean granted = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        return granted;
    }
}

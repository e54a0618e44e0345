/*
 * Turns page taps reported by the bridge into app screens. Plain links open SocialsOpenActivity.
 * Message threads try a chosen Messenger app, then chat heads, then the in-app browser. Images
 * open PhotoViewer. Links and threads are made absolute first.
 */
package com.peldevia.makilite.interfaces;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.services.ChatHeadService;

import app.base.util.OverlayPermissions;

/**
 * The "Downloader" JavaScript bridge: the page scripts hand it the links, message threads and
 * images that the user taps.
 */
public class WebAppInterface {

    private final Context context;
    /**
     * Used to start every screen; context is used only for reading preferences.
     */
    private final Activity activity;

    public WebAppInterface(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private static String absolute(String link) {
        return link.startsWith("http") ? link : "https://m.facebook.com" + (link.startsWith("/") ? "" : "/") + link;
    }

    /** Opens a tapped link in the in-app browser. */
    @JavascriptInterface
    public void showActivity(String url) {
        Intent intent = new Intent(activity, SocialsOpenActivity.class);
        intent.setData(Uri.parse(absolute(url)));
        activity.startActivity(intent);
    }

    /**
     * Opens a message thread in the Messenger app chosen in messenger_chooser, or in the in-app
     * browser when none is chosen or installed; with chat heads on, as a chat head.
     */
    @JavascriptInterface
    public void showActivityMessages(String url) {
        String link = absolute(url);
        String chooser = PreferenceManager.getDefaultSharedPreferences(context).getString("messenger_chooser", "");
        // Each messenger_chooser value maps to an app package; an empty or other value gives null
        // and goes straight to the fallbacks.
        String app = chooser.equals("messenger_main") ? "com.facebook.orca"
                : chooser.equals("messenger_lite") ? "com.facebook.mlite"
                : chooser.equals("disa_messenger") ? "com.disa" : null;
        // The app is tried only when it is installed; if it cannot handle the link, the catch
        // falls through to the next option.
        if (app != null && activity.getPackageManager().getLaunchIntentForPackage(app) != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app));
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // Chat heads need both the chatheads setting and overlay permission; the service gets the
        // link in its "url" extra.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("chatheads", false) && OverlayPermissions.canDrawOverlays(activity)) {
            activity.startService(new Intent(activity, ChatHeadService.class).putExtra("url", link));
            return;
        }
        Intent intent = new Intent(activity, SocialsOpenActivity.class);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }

    /** Opens a tapped image in the photo viewer. */
    @JavascriptInterface
    public void showToast(String imageUrl) {
        Intent intent = new Intent(activity, PhotoViewer.class);
        // The image src is passed unchanged, not made absolute.
        intent.putExtra("url", imageUrl);
        activity.startActivity(intent);
    }
}

/*
 * Static helpers for web views and images: injecting scripts and CSS, watching the soft keyboard
 * to switch pull-to-refresh, animating scrolling, loading scripts from the assets, cutting a
 * circular bitmap and opening Custom Tabs. They keep no state; each acts only on what it is given.
 */
package com.peldevia.makilite.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StaticUtils {

    /**
     * Lets the user select text on the page (sites switch selection off with CSS).
     */
    public static void injectSelect(Activity activity, WebView webView) {
        // The style element goes into head, or into the root element when the page has no head
        // yet. The !important marks let it win over the site's own user-select rules.
        webView.evaluateJavascript("(function(){var s=document.createElement('style');"
                + "s.innerHTML='*{-webkit-user-select:text !important;user-select:text !important;}';"
                + "(document.head||document.documentElement).appendChild(s);})();", null);
    }

    /**
     * Switches pull-to-refresh off while the soft keyboard covers more than 15 % of the screen.
     */
    public static void isKeyBoardShowing(WebView webView, SwipeRefreshLayout refreshLayout) {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visibleFrame = new Rect();
            webView.getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = webView.getRootView().getHeight();
            // Example: with a root view 2000 px high and the visible frame ending at 1200, 800 px
            // are hidden, which is more than 300 (15 %), so refresh is turned off. This runs on
            // every layout pass of the tree.
            boolean keyboard = screenHeight - visibleFrame.bottom > screenHeight * 0.15;
            if (refreshLayout != null) {
                refreshLayout.setEnabled(!keyboard);
            }
        });
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // The source is drawn from its top-left corner without scaling (CLAMP). A 200×100 bitmap
        // therefore gives a 100×100 circle cut from its left square, not from its centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static void scrollToTop(WebView webView) {
        // Animates the scrollY property, so the web view's setScrollY is called on each frame for
        // 500 ms, from the current position down to 0.
        ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0);
        animator.setDuration(500);
        animator.start();
    }

    public static void evaluateJS(WebView webView, String js) {
        if (js != null) {
            webView.evaluateJavascript(js, null);
        }
    }

    /**
     * The script kept in the assets under the given name (with or without ".js"), or null.
     */
    public static String getJavascript(Context context, String name) {
        // The exact name is tried before adding '.js'. A name that fails to open or to read falls
        // through to the next candidate, and null is returned when both fail.
        for (String path : new String[]{name, name + ".js"}) {
            try (InputStream in = context.getAssets().open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Opens a link in a browser tab coloured with the given toolbar colour.
     */
    public static void CustomTab(Activity activity, String url, int color) {
        CustomTabsIntent tab = new CustomTabsIntent.Builder().setToolbarColor(color).build();
        try {
            tab.launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the link, the failure is only logged and nothing opens.
            e.printStackTrace();
        }
    }
}

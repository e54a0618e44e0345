/*
 * Groups static helpers for Facebook web views: reading the signed-in user's id from the cookie
 * store, turning an escaped image URL into a plain one, and applying the web view settings these
 * pages need.
 */
package com.peldevia.makilite.helpers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

/** Small helpers for the Facebook session and its pages. */
public class Helpers {

    /** The signed-in user's id: the c_user cookie that the web views hold for Facebook. */
    public static String getCookie() {
        // Cookies come back as one "name=value; name=value" string, or null when none are stored,
        // so the id is found by splitting on ';' and trimming each part.
        String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String c = cookie.trim();
            // Returns the value of the first c_user= entry; without one the result is null.
            if (c.startsWith("c_user=")) return c.substring("c_user=".length());
        }
        return null;
    }

    /**
     * Un-escapes an image URL as a page's style or script gives it: CSS hex escapes
     * ("\3a " for ':'), "\/" and "&amp;". Null when there is no address.
     */
    public static String decodeImg(String img) {
        if (img == null || img.isEmpty()) return null;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < img.length()) {
            char c = img.charAt(i);
            if (c == '\\' && i + 1 < img.length()) {
                int j = i + 1;
                while (j < img.length() && j < i + 7 && Character.digit(img.charAt(j), 16) >= 0) j++;
                if (j > i + 1) {
                    out.appendCodePoint(Integer.parseInt(img.substring(i + 1, j), 16));
                    if (j < img.length() && img.charAt(j) == ' ') j++;
                    i = j;
                } else {
                    // A backslash before a non-hex character keeps just that character, so \/
                    // becomes /. A backslash that ends the string is kept as it is.
                    out.append(img.charAt(i + 1));
                    i += 2;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        // &amp; is replaced only after the escapes are undone.
        return out.toString().replace("&amp;", "&");
    }

    /** Settings for a web view that loads Facebook pages and runs their scripts. */
    public static void setUpWebViewSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        try {
            // font_size is stored as a percentage string; a value that is not a number falls back
            // to 100.
            settings.setTextZoom(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("font_size", "100")));
        } catch (NumberFormatException e) {
            settings.setTextZoom(100);
        }
        // Cookies must be accepted for the c_user cookie that getCookie reads to be kept.
        CookieManager.getInstance().setAcceptCookie(true);
    }
}

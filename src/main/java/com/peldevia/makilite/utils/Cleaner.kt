/*
 * Holds two stateless helpers: one rewrites a link before it is opened outside the feed, and the
 * other builds a plain-text block of app and device details.
 */
package com.peldevia.makilite.utils

import android.content.Context
import android.net.Uri
import android.os.Build

object Cleaner {

    /**
     * Unwraps Facebook's outgoing-link redirects (l.facebook.com/l.php?u=...), decodes the URL
     * and drops the fbclid tracking parameter.
     */
    fun cleanAndDecodeUrl(url: String): String {
        var cleaned = url
        if (cleaned.contains("facebook.com/l.php?u=")) {
            cleaned = Uri.parse(cleaned).getQueryParameter("u") ?: cleaned
        }
        cleaned = Uri.decode(cleaned)
        cleaned = cleaned.replace(Regex("[?&]fbclid=[^&#]*"), "")
        if (!cleaned.contains("?") && cleaned.contains("&")) {
            cleaned = cleaned.replaceFirst("&", "?")
        }
        return cleaned
    }

    /**
     * The app version and device details that go under a support e-mail.
     */
    fun getDeviceInfo(context: Context): String {
        // If the package lookup throws, the version reads as "?" and the text is still built.
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "?"
        }
        return "App: " + context.packageName + " " + version +
                "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")" +
                "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
    }
}

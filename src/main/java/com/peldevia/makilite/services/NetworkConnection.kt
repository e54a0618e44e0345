/*
 * Reads the active network through the deprecated activeNetworkInfo; a missing service or no
 * active network counts as offline.
 */
package com.peldevia.makilite.services

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network, so a failed page load can be retried once.
 */
object NetworkConnection {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }
}

/*
 * A lazily made singleton that passes each isOnline call to NetworkConnection, so each answer is
 * read fresh.
 */
package com.peldevia.makilite.services

import android.content.Context

/**
 * One per application: whether the device is online, which picks the WebView cache mode.
 */
class NetworkStatus private constructor(private val context: Context) {

    fun isOnline(): Boolean = NetworkConnection.isConnected(context)

    companion object {
        private var instance: NetworkStatus? = null

        fun getInstance(context: Context): NetworkStatus {
            // Keeps the application context, not the caller's, because the instance outlives any
            // one screen.
            return instance ?: NetworkStatus(context.applicationContext).also { instance = it }
        }
    }
}

package com.peldevia.makilite.interfaces

import android.webkit.JavascriptInterface

class ImageInterface
internal constructor(private val onHtmlCallback: OnImage) {

    /** Passes the HTML received from the web page to the callback  */
    @JavascriptInterface
    fun handleImage(html: String) {
        // The callback runs on the WebView's JavaScript thread, not the UI thread.
        onHtmlCallback.OnHtmlReceived(html)
    }
}

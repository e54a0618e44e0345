/*
 * Takes thread links from the chat heads' page and turns each into a new chat head through
 * ChatHeadService.
 */
package com.peldevia.makilite.interfaces;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.peldevia.makilite.services.ChatHeadService;

/** The "Downloader" bridge of the chat heads' messages page: a tapped thread opens as a new head. */
public class HeadsWebAppInterface {

    private final ChatHeadService service;

    public HeadsWebAppInterface(ChatHeadService service) {
        this.service = service;
    }

    /** Gets the thread's link as the page gives it (a path on the site); heads change on the main thread. */
    @JavascriptInterface
    public void showToast(String url) {
        if (url == null) return;
        String link = url.startsWith("http") ? url : "https://m.facebook.com" + url;
        new Handler(service.getMainLooper()).post(() -> ChatHeadService.addChatHead(link));
    }
}

/*
 * Injects three scripts into a Facebook page. Each finds the matching elements present at that
 * moment, marks them with a data-maki attribute, and attaches a capturing click listener that
 * cancels the page's own handling and passes a URL to the Downloader bridge. Elements added later
 * are missed until the script runs again.
 */
package com.peldevia.makilite.helpers;

import android.webkit.WebView;

/**
 * Scripts that hand Facebook message, video and image taps to the app through the
 * "Downloader" JavaScript bridge (interfaces.WebAppInterface). Each element is hooked once.
 */
public class BadgeHelper {

    /**
     * Message links: the full href goes to showActivityMessages.
     */
    private static final String MESSAGES = "(function(){var l=document.querySelectorAll(\"a[href*='/messages/']\");"
            + "for(var i=0;i<l.length;i++){if(l[i].getAttribute('data-maki-msg'))continue;"
            + "l[i].setAttribute('data-maki-msg','1');l[i].addEventListener('click',function(e){"
            + "e.preventDefault();e.stopPropagation();Downloader.showActivityMessages(this.href);},true);}})();";

    /**
     * Video taps are taken over only when the element's data-store JSON has a src; a missing src
     * or bad JSON lets the page handle the tap.
     */
    private static final String VIDEOS = "(function(){var l=document.querySelectorAll(\"[data-sigil~='inlineVideo']\");"
            + "for(var i=0;i<l.length;i++){if(l[i].getAttribute('data-maki-video'))continue;"
            + "l[i].setAttribute('data-maki-video','1');l[i].addEventListener('click',function(e){"
            + "try{var s=JSON.parse(this.getAttribute('data-store')).src;if(s){e.preventDefault();"
            + "e.stopPropagation();Downloader.showActivity(s);}}catch(x){}},true);}})();";

    /**
     * Photo images: the img src goes to showToast, which opens the photo viewer.
     */
    private static final String IMAGES = "(function(){var l=document.querySelectorAll(\"a[href*='/photo.php'] img, ._i81 img\");"
            + "for(var i=0;i<l.length;i++){if(l[i].getAttribute('data-maki-img'))continue;"
            + "l[i].setAttribute('data-maki-img','1');l[i].addEventListener('click',function(e){"
            + "e.preventDefault();e.stopPropagation();Downloader.showToast(this.src);},true);}})();";

    public static void messagesView(WebView view) {
        // No result callback is given, so whatever the script returns is ignored.
        view.evaluateJavascript(MESSAGES, null);
    }

    public static void videoView(WebView view) {
        view.evaluateJavascript(VIDEOS, null);
    }

    public static void imageView(WebView view) {
        view.evaluateJavascript(IMAGES, null);
    }
}

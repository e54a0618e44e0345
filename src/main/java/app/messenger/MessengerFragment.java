/*
 * Supplies SocialFragment with the mobile messages-list URL and has the messages scripts injected
 * into the page's WebViewScroll.
 */
package app.messenger;

import com.peldevia.makilite.utils.ScriptUtils;
import com.peldevia.makilite.webview.WebViewScroll;

/**
 * The messages page for the messenger types other than the in-app one: Facebook's mobile
 * messages list, whose threads the app opens (ScriptUtils.loadMessagesScripts).
 */
public class MessengerFragment extends SocialFragment {

    @Override
    protected String pageUrl() {
        return "https://m.facebook.com/messages/";
    }

    @Override
    protected void injectScripts(WebViewScroll view) {
        ScriptUtils.loadMessagesScripts(view);
    }
}

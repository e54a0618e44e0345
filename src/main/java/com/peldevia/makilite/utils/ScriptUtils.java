/*
 * Injects JavaScript into the app's WebViews to hide or highlight feed posts by keyword and to
 * take over link and image clicks on the home, notifications, friends and messages pages. Each
 * load method builds one script string and passes it to evaluateJavascript without waiting for a
 * result. The link handlers move each href into a makiselector attribute, so a tap no longer
 * navigates inside the WebView and instead calls Downloader.showActivity or showActivityMessages
 * with the stored link. The keyword methods build their JavaScript array with listToString.
 * peopleSearchSuggestions fetches a search page with jsoup, sending the cookies held by the
 * WebView's CookieManager.
 */
package com.peldevia.makilite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.peldevia.makilite.R;
import com.peldevia.makilite.webview.WebViewScroll;
import com.peldevia.makilite.webview.WebViewScrollHome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ScriptUtils {

    /**
     * Hides the parent of every story_body_container whose message div or paragraph text contains
     * any keyword. The match uses JavaScript includes, so it is case-sensitive and also matches
     * inside longer words: the keyword "cat" hides a post reading "concatenate".
     */
    public static void removeByKeyword(WebViewScrollHome webview, ArrayList<String> keywords) {
        // The guard also keeps an empty list away from listToString, which only closes its array
        // bracket when it appends the last item.
        if (keywords.size() > 0) {
            String js = "var aTags = document.querySelectorAll(\"div[class='story_body_container']\");\n" +
                    "var searchText = " + listToString(keywords) + ";\n" +
                    "for (var i = 0; i < aTags.length; i++) {\n" +
                    "for(var m = 0; m < searchText.length; m++) {\n" +
                    "if ((aTags[i].querySelector(\"div[class='_5rgt _5nk5 _5msi'] > span > div\") !== null && aTags[i].querySelector(\"div[class='_5rgt _5nk5 _5msi'] > span > div\").textContent.includes(searchText[m])) || (aTags[i] !== null && aTags[i].querySelector(\"div > span > p\") !== null && aTags[i].querySelector(\"div > span > p\").textContent.includes(searchText[m]))) {\n" +
                    "aTags[i].parentNode.style.display = 'none';}}}";
            // The null callback discards whatever the script evaluates to, so the method returns
            // before the page has been changed.
            webview.evaluateJavascript(js, null);

        }
    }

    /**
     * Shows matching post text larger, draws each matched keyword in the theme's primary colour
     * and in bold, and appends a label holding the highlighted_post string to the post's first
     * footer.
     */
    public static void highlightByKeyword(WebViewScrollHome webview, ArrayList<String> keywords, Context context) {
        if (keywords.size() > 0) {
            int color = ThemeUtils.getColorPrimary(context);
            // Masking drops the alpha byte and keeps the RGB part, padded to six hex digits; for
            // example 0xFF3F51B5 becomes "#3F51B5".
            String hex = String.format("#%06X", (0xFFFFFF & color));
            // The matching paragraph is swapped for a font element carrying the same HTML, so
            // later keywords and later runs no longer find a p in that container, and each post is
            // marked and labelled at most once. Splitting on the keyword and joining with the
            // wrapped keyword wraps every occurrence; for example "cats and cats" becomes two
            // coloured bold "cats" around " and ".
            String js = "var aTags = document.querySelectorAll(\"div[class='story_body_container']\");\n" +
                    "var searchText = " + listToString(keywords) + ";\n" +
            "for (var i = 0; i < aTags.length; i++) {\n" +
                    "for(var m = 0; m < searchText.length; m++) {\n" +
                    "if (aTags[i] !== null && aTags[i].querySelector(\"div > span > p\") !== null && aTags[i].querySelector(\"div > span > p\").textContent.includes(searchText[m])) {\n" +
                     "var d = document.createElement('font');\n" +
                    "d.setAttribute('size', '4');\n" +
                    "d.innerHTML = aTags[i].querySelector(\"div > span > p\").innerHTML;\n" +
                    "aTags[i].querySelector(\"div > span > p\").parentNode.replaceChild(d, aTags[i].querySelector(\"div > span > p\"));\n" +
                            "aTags[i].querySelector(\"div > span > font\").innerHTML = aTags[i].querySelector(\"div > span > font\").innerHTML.split(searchText[m]).map(function(word){\n" +
                            "    return word;\n" +
                            "}).join(\"<font color='" + hex + "'><b>\" + searchText[m] + \"</b></font>\");\n" +
                    "var node = document.createElement(\"div\");\n" +
                    "node.setAttribute(\"class\", \"_2ip_ _4b44 _4g33 _52we _34qc _3hxn _3myz _4b45\");\n" +
                    "var textnode = document.createTextNode('" + context.getString(R.string.highlighted_post) + "');\n" +
                    "node.appendChild(textnode);\n" +
                    "var theParentIs = aTags[i].parentElement;\n" +
                    "aTags[i].parentElement.getElementsByTagName(\"footer\")[0].appendChild(node);" +
                    "}}}";
            webview.evaluateJavascript(js, null);
        }
    }

    /**
     * Builds a JavaScript array literal with one double-quoted string per item. Backslashes are
     * escaped before quotes so that the backslashes added for quotes are not doubled again; for
     * example the items a and b"c give ["a","b\"c"].
     */
    private static String listToString(List<?> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i = 0; i < list.size(); i++){
            // escape so each keyword stays inside its JavaScript string literal
            String item = String.valueOf(list.get(i)).replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Every item but the last is followed by a comma, and the closing bracket comes only
            // with the last item, so an empty list yields just "[".
            if (i != list.size() - 1) {
                sb.append("\"").append(item).append("\",");
            } else {
                sb.append("\"").append(item).append("\"]");
            }
        }
        return sb.toString();
    }

    /**
     * Loads a people search page for a fixed query and reads the first div inside the element with
     * id BrowseResultsContainer. Network and HTTP errors from jsoup are thrown to the caller as
     * IOException.
     */
    public static void peopleSearchSuggestions() throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        String url = "https://mbasic.facebook.com/search/people/?q=john+doe";

        // The Cookie header carries the cookies that the WebView stores for the mbasic host, so
        // the page is requested as the same signed-in session.
        Document doc = Jsoup.connect(url).header("Cookie", cookieManager.getCookie("https://mbasic.facebook.com")).get();

        Element results = doc.getElementById("BrowseResultsContainer");
        // A page without the results, e.g. when not logged in, has nothing to read.
        if (results == null) return;
        // jsoup's select also matches the element it is called on, so el is the container itself
        // if that is a div, and firstDiv is el for the same reason.
        Element el = results.select("div").first();
        Element firstDiv = el.select("div").first();
        String element = "Element: " + firstDiv;
    }

    /**
     * Builds the home feed script from four parts. The link loop is opened in js and closed in
     * clickImage, so the two must be joined in this order. The image handlers depend on a
     * preference, and addArray is appended last.
     */
    public static void loadHomeScripts(WebViewScrollHome webview, SharedPreferences preferences) {
        // addArray gathers elements for all these selectors into one array, and the same element
        // may appear more than once. Links are skipped when they carry data-lynx-uri or when their
        // href contains lm.facebook, photoset_token, view_full_size or scontent, so those keep
        // their normal behaviour.
        String js = "var classname_links = addArray(\"._4kk6\", \"._20u1\", \"._5msj\", \"._26yo\", \"._4e81\", \"._5xu4 > a\", \"._4g34 > h3 > strong > a\", \"a[data-sigil='feed-ufi-trigger']\", \"._15kq\", \"._5a-2\", \"._l-a\", \"._3kz9 > a\", \"._5qfo > a\", \"._5sci > a\", \".ib > a\", \".cc > a\", \"._5qfi > a\", \".c > a\", \"div[data-sigil='story-div'] > a\", \"._1w_ > a\", \"._5qfl > a\", \"._52jd > a\", \"._52jb > a\", \"._52jg > a\", \"._5qc3 > a\", \"._4vc > a\", \"._3rc4 > a\", \"._stb\", \"._20u0\", \"._3ptf > a\", \".fcg > a\", \"._5ayv\", \"._qdx\", \"._52jc > a\", \"._5qc4 > a\", \"._24u0 > a\", \"._36xo > a\", \".mPollVotes > a\", \"p > a\", \"._39pi\", \"._1mh-\", \"._4ulg\", \"._6bsm\", \"._484w\", \"._4g34 > a\", \"._1hb > a\", \"._2jl2 > a\", \"._67lm > a\", \"._4qxt\", \"._52jc > strong > a\", \"._45m8\", \"._39pi\", \"._3u3i\", \"._5b6s\", \"._4o50\", \"strong > a\", \"._2b05 > a\", \"._2b00 > a\", \"._14v8\", \"._4edm\");\n" +
                "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                "if(classname_links[i_links].hasAttribute(\"href\") && !classname_links[i_links].hasAttribute(\"data-lynx-uri\") && !classname_links[i_links].href.includes(\"lm.facebook\") &&\n" +
                "!classname_links[i_links].href.includes(\"photoset_token\") &&\n" +
                "    !classname_links[i_links].href.includes(\"view_full_size\") && !classname_links[i_links].href.includes(\"scontent\")) {\n" +
                "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                "classname_links[i_links].removeAttribute(\"href\");\n" +
                "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n";
        String clickImage =  "\n" +
                "classname_links[i_links].addEventListener('click', function(event) {\n" +
                "var targetElementLinks = event.target.getAttribute(\"makiselector\") || event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                "if(targetElementLinks !== null && targetElementLinks !== '#' && (!targetElementLinks.includes(\"/sharer.php?\"))) {\n" +
                "if(targetElementLinks.includes(\"https://m.facebook.com\") || targetElementLinks.includes(\"https://mobile.facebook.com\") ||targetElementLinks.includes(\"https://touch.facebook.com\")) {\n" +
                "Downloader.showActivity(targetElementLinks);\n" +
                "} else {\n" +
                "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}\n" +
                "}});}}\n";
        // addArray is a function declaration, which JavaScript hoists, so calling it at the top of
        // the script works even though it is defined at the end.
        String clickAddArray = "function addArray() {\n" +
                "var fullArray = [];\n" +
                "for (var i = 0; i < arguments.length; i++) {\n" +
                "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
                "fullArray = fullArray.concat(singleArrayList);}\n" +
                "return fullArray;}";
        String disableImagesPreviews = "var classname_list_images = document.getElementsByClassName(\"_i81\");\n" +
                "for (var iLissst = 0; iLissst < classname_list_images.length; iLissst++) {\n" +
                "var dd = classname_list_images[iLissst].getAttribute(\"data-sheets\");\n" +
                "if (!dd) {\n" +
                "classname_list_images[iLissst].setAttribute(\"data-sheets\", \"maki\");\n" +
                "classname_list_images[iLissst].addEventListener('click', function(event) {\n" +
                "var get = this.querySelector('img');\n" +
                "var base = get.src;\n" +
                "Downloader.showToast(base);});}}\n" +

                        "var classname_home = document.querySelectorAll(\"._7ab_\");\n" +
                        "for (var i = 0; i < classname_home.length; i++) {\n" +
                        "if(classname_home[i].parentNode.hasAttribute(\"makiselector\") || classname_home[i].parentNode.parentNode.hasAttribute(\"makiselector\")) {\n" +
                        "classname_home[i].parentNode.removeAttribute(\"makiselector\") || classname_home[i].parentNode.parentNode.removeAttribute(\"makiselector\");\n" +
                        "classname_home[i].addEventListener('click', function(event) {\n" +
                        "var targetElement = event.target || event.srcElement;\n" +
                        "var hr = targetElement.querySelector('div i');\n" +
                        "var style = hr.currentStyle || window.getComputedStyle(hr, false);\n" +
                        "var bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n" +
                        "Downloader.showToast(bi);});}}\n";
        js += clickImage;
        // When disable_images_view is true, only a newline is appended and no image click handlers
        // are attached.
        js += preferences.getBoolean("disable_images_view", false) ? "\n" : disableImagesPreviews;
        js += clickAddArray;
        webview.evaluateJavascript(js, null);
    }

    /**
     * Moves the href of every anchor except the "more notifications" link into makiselector. On a
     * tap, the handler looks at the target and two ancestors and always prefixes the
     * m.facebook.com origin, so absolute hrefs are not passed through unchanged here.
     */
    public static void loadNotificationsScripts(WebViewScroll webview) {
        String js = "var classname_links = document.getElementsByTagName(\"a\");\n" +
                "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                "if(classname_links[i_links].hasAttribute(\"href\") && !classname_links[i_links].href.includes(\"/notifications.php?more\")){\n" +
                "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                "classname_links[i_links].removeAttribute(\"href\");\n" +
                "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                "classname_links[i_links].addEventListener('click', function(event) {\n" +
                "var targetElementLinks = event.target.getAttribute(\"makiselector\") || event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}});}}";
        webview.evaluateJavascript(js, null);
    }

    /**
     * Works like the home link loop, with extra selectors for the friends page. Sharer links are
     * not excluded, there are no image handlers, and addArray is declared inline at the end.
     */
    public static void loadFriendsScripts(WebViewScroll webview) {
        String js = "var classname_links = addArray(\"._4kk6\", \"._20u1\", \"._5msj\", \"._26yo\", \"._4e81\", \"._5xu4 > a\", \"._4g34 > h3 > strong > a\", \"a[data-sigil='feed-ufi-trigger']\", \"._15kq\", \"._5a-2\", \"._l-a\", \"._3kz9 > a\", \"._5qfo > a\", \"._5sci > a\", \".ib > a\", \".cc > a\", \"._5qfi > a\", \".c > a\", \"div[data-sigil='story-div'] > a\", \"._1w_ > a\", \"._5qfl > a\", \"._52jd > a\", \"._52jb > a\", \"._52jg > a\", \"._5qc3 > a\", \"._4vc > a\", \"._3rc4 > a\", \"._stb\", \"._20u0\", \"._3ptf > a\", \".fcg > a\", \"._5ayv\", \"._qdx\", \"._52jc > a\", \"._5qc4 > a\", \"._24u0 > a\", \"._36xo > a\", \".mPollVotes > a\", \"p > a\", \"._39pi\", \"._1mh-\", \"._4ulg\", \"._6bsm\", \"._484w\", \"._4g34 > a\", \"._1hb > a\", \"._2jl2 > a\", \"._67lm > a\", \"._4qxt\", \"._52jc > strong > a\", \"._45m8\", \"._39pi\", \"._3u3i\", \"._5b6s\", \"._4o50\", \"strong > a\", \"._52jh > a\", \"._5pxc > a\", \".darkTouch\", \"#u_1_e > a\", \"._5s61 > a\", \"._2b4m > a\");\n" +
                "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                "if(classname_links[i_links].hasAttribute(\"href\") && !classname_links[i_links].hasAttribute(\"data-lynx-uri\") && !classname_links[i_links].href.includes(\"lm.facebook\") &&\n" +
                "!classname_links[i_links].href.includes(\"photoset_token\") &&\n" +
                "    !classname_links[i_links].href.includes(\"view_full_size\") && !classname_links[i_links].href.includes(\"scontent\")) {\n" +
                "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                "classname_links[i_links].removeAttribute(\"href\");\n" +
                "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                "classname_links[i_links].addEventListener('click', function(event) {\n" +
                "var targetElementLinks = event.target.getAttribute(\"makiselector\") || event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                "if(targetElementLinks.includes(\"https://m.facebook.com\") || targetElementLinks.includes(\"https://mobile.facebook.com\") ||targetElementLinks.includes(\"https://touch.facebook.com\")) {\n" +
                "Downloader.showActivity(targetElementLinks);\n" +
                "} else {\n" +
                "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}\n" +
                "}});}}\n" +
                "function addArray() {\n" +
                "var fullArray = [];\n" +
                "for (var i = 0; i < arguments.length; i++) {\n" +
                "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
                "fullArray = fullArray.concat(singleArrayList);}\n" +
                "return fullArray;}";
        webview.evaluateJavascript(js, null);
    }

    /**
     * Handles only ._5b6s anchors and passes the stored link to showActivityMessages as it is,
     * with no origin added. It also reuses the ._7ab_ background-image and _i81 image handlers
     * from the home script; here the ._7ab_ check looks for href rather than makiselector.
     */
    public static void loadMessagesScripts(WebViewScroll webview) {
        String js = "var classname_links = addArray(\"._5b6s\");\n" +
                "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                "if(classname_links[i_links].hasAttribute(\"href\")) {\n" +
                "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                "classname_links[i_links].removeAttribute(\"href\");\n" +
                "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                "classname_links[i_links].addEventListener('click', function(event) {\n" +
                "var targetElementLinks = event.target.getAttribute(\"makiselector\") || event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                "Downloader.showActivityMessages(targetElementLinks);}});}}\n" +

                "var classname_home = document.querySelectorAll(\"._7ab_\");\n" +
                "for (var i = 0; i < classname_home.length; i++) {\n" +
                "if(classname_home[i].parentNode.hasAttribute(\"href\") || classname_home[i].parentNode.parentNode.hasAttribute(\"href\")) {\n" +
                "classname_home[i].parentNode.removeAttribute(\"href\") || classname_home[i].parentNode.parentNode.removeAttribute(\"href\");\n" +
                "classname_home[i].addEventListener('click', function(event) {\n" +
                "var targetElement = event.target || event.srcElement;\n" +
                "var hr = targetElement.querySelector('div i');\n" +
                "var style = hr.currentStyle || window.getComputedStyle(hr, false);\n" +
                "var bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n" +
                "Downloader.showToast(bi);})}}\n" +

                "var classname = document.getElementsByClassName(\"_i81\");\n" +
                "for (var i = 0; i < classname.length; i++) {\n" +
                "var dd = classname[i].getAttribute(\"data-sheets\");\n" +
                "if (!dd) {\n" +
                "classname[i].setAttribute(\"data-sheets\", \"maki\");\n" +
                "classname[i].addEventListener('click', function(event) {\n" +
                "var get = this.querySelector('img');\n" +
                "var base = get.src;\n" +

                "Downloader.showToast(base);});}}\n" +

                "function addArray() {\n" +
                "var fullArray = [];\n" +
                "for (var i = 0; i < arguments.length; i++) {\n" +
                "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
                "fullArray = fullArray.concat(singleArrayList);}\n" +
                "return fullArray;}";
        webview.evaluateJavascript(js, null);
    }
}

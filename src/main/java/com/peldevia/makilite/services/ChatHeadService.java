/*
 * Shows floating chat heads over other apps; each head is keyed by a thread URL and shows that
 * page in its own WebView when expanded. The first start with extras builds the window container
 * and the static head manager. It also installs an adapter that inflates, themes and caches one
 * page view per key and fetches a round avatar per key. Later starts and the static addChatHead
 * only add heads to that manager, so the static methods need such a start to have run first.
 * Closing the messages head stops the service, and onDestroy then destroys the window container;
 * clients may bind to reach this instance through LocalBinder.
 */
package com.peldevia.makilite.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MaximizedArrangement;
import com.flipkart.chatheads.ui.MinimizedArrangement;
import com.flipkart.chatheads.ui.container.DefaultChatHeadManager;
import com.flipkart.chatheads.ui.container.WindowManagerContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.peldevia.makilite.R;
import com.peldevia.makilite.helpers.Helpers;
import com.peldevia.makilite.interfaces.HeadsWebAppInterface;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.webview.WebViewScroll;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChatHeadService extends Service {

    /**
     * Static so that addChatHead(String) and toggleArrangement can reach it without a service
     * reference; it is assigned only in onStartCommand, on the first start that carries extras.
     */
    @SuppressLint("StaticFieldLeak")
    private static DefaultChatHeadManager<String> chatHeadManager;
    /**
     * Non-null once heads have been built; onStartCommand uses this to tell a first start from a
     * repeat one.
     */
    WindowManagerContainer windowManagerContainer;
    public static WebViewScroll webView;
    public SwipeRefreshLayout mPullToRefresh;
    int cssInject = 0;
    SharedPreferences preferences;
    /**
     * Views by head key, so a head that is detached and attached again gets the same loaded page
     * back instead of a new one; entries leave only in removeView.
     */
    Map<String, View> viewCache = new HashMap<>();
    /**
     * Avatar targets by key; a second load for the same key replaces the earlier target.
     */
    Map<String, Target> avatars = new HashMap<>();
    private final IBinder mBinder = new LocalBinder();

    /**
     * Adds a head keyed by url, then raises the head found under that same key above the others.
     */
    public static void addChatHead(String url) {
        chatHeadManager.addChatHead(url, false, true);
        chatHeadManager.bringToFront(chatHeadManager.findChatHeadByKey(url));
    }

    /**
     * Flips between the two arrangements; any arrangement other than minimized leads to minimized.
     */
    public static void toggleArrangement() {
        if (chatHeadManager.getActiveArrangement() instanceof MinimizedArrangement) {
            chatHeadManager.setArrangement(MaximizedArrangement.class, null);
        } else {
            chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        }
    }

    /**
     * Adds the fixed messages head, raises it and collapses to the minimized arrangement;
     * onStartCommand calls this before adding any thread head, so that head always comes first.
     */
    public void addChatHead() {
        chatHeadManager.addChatHead("https://m.facebook.com/messages/", true, true);
        chatHeadManager.bringToFront(chatHeadManager.findChatHeadByKey("https://m.facebook.com/messages/"));
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
    }

    /**
     * Masks bmp to a circle: an opaque disc is drawn on a transparent canvas of the same size,
     * then SRC_IN keeps the bitmap's pixels only where the disc is. The radius is half the width,
     * so for a 100x60 bitmap the disc centred at (50,30) with radius 50 is clipped at top and
     * bottom.
     */
    public Bitmap getCroppedBitmap(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        // Starts fully transparent so that everything outside the circle stays empty after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        // Under SRC_IN only this paint's alpha matters; its colour never shows in the output.
        paint.setColor(0xff424242);
        canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);


        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        return output;
    }

    /**
     * Only expands: from minimized it switches to maximized, and from any other arrangement it
     * does nothing.
     */
    public void minimize() {
        if (chatHeadManager.getActiveArrangement() instanceof MinimizedArrangement) {
            chatHeadManager.setArrangement(MaximizedArrangement.class, null);
        }
    }

    /**
     * Swaps the icon of the head under url; the avatar target calls this when a picture arrives
     * after getChatHeadDrawable has already returned.
     */
    public void newImage(String url, Drawable circularBitmapDrawable) {
        ChatHead<String> profile = chatHeadManager.findChatHeadByKey(url);
        chatHeadManager.reloadDrawable(profile, circularBitmapDrawable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeUtils.setNotificationColor(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManagerContainer != null) windowManagerContainer.destroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start that carries extras builds or extends heads; a start without them just
        // returns.
        if (intent.getExtras() != null) {
            // Started again while its heads show: the thread in extra "url" joins them.
            if (windowManagerContainer != null) {
                addChatHead(intent.getStringExtra("url"));
                return Service.START_NOT_STICKY;
            }

            // At most one of the three flags can be true; an unset preference matches none of
            // them, which gives the light colours below.
            boolean darkTheme = PreferenceManager.getDefaultSharedPreferences(ChatHeadService.this).getString("themes_preference", "").equals("darktheme");
            boolean blueGreyDarkTheme = PreferenceManager.getDefaultSharedPreferences(ChatHeadService.this).getString("themes_preference", "").equals("bluegreydark");
            boolean redDarkTheme = PreferenceManager.getDefaultSharedPreferences(ChatHeadService.this).getString("themes_preference", "").equals("mreddark");

            windowManagerContainer = new WindowManagerContainer(ChatHeadService.this);
            chatHeadManager = new DefaultChatHeadManager<>(ChatHeadService.this, windowManagerContainer);
            // The manager obtains each head's view and icon through this adapter by key, and every
            // view callback goes through viewCache.
            chatHeadManager.setViewAdapter(new ChatHeadViewAdapter<String>() {
                @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
                @Override
                public View attachView(final String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                    // A cached view is reattached as it is, so its page and themes survive a
                    // detach; only a miss inflates and loads a page.
                    View view = viewCache.get(key);
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        assert inflater != null;
                        view = inflater.inflate(R.layout.fragment_heads, parent, false);
                        // Each head keeps its own page and refresh: the fields would point at the last head made.
                        WebViewScroll webView = view.findViewById(R.id.identifier);
                        FrameLayout layout = view.findViewById(R.id.background_layout);
                        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.maki_swipe);
                        pullToRefresh.setColorSchemeResources(android.R.color.white);
                        // Spinner background: black for blue-grey and red dark, dark_theme_main
                        // for plain dark, and the theme's primary colour otherwise.
                        if (blueGreyDarkTheme || redDarkTheme) {
                            pullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
                        } else {
                            pullToRefresh.setProgressBackgroundColorSchemeColor(!darkTheme ? ThemeUtils.getColorPrimary(ChatHeadService.this) : getResources().getColor(R.color.dark_theme_main));
                        }
                        pullToRefresh.setOnRefreshListener(() -> webView.reload());

                        // Exposes HeadsWebAppInterface to the page under the name Downloader,
                        // which the script injected in onLoadResource calls.
                        webView.addJavascriptInterface(new HeadsWebAppInterface(ChatHeadService.this), "Downloader");

                        Methods.setSettings(getApplicationContext());
                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        Methods.initWebViewChatHeads(webView, preferences, getApplicationContext());
                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                        webView.loadUrl(key);
                        webView.setWebViewClient(new WebViewClient() {
                            // The head's own count of loaded resources, as its page and refresh are its own.
                            int cssInject = 0;

                            // Runs once per resource the page loads, so cssInject counts resources
                            // since the last finished page; onPageFinished resets it to 0.
                            public void onLoadResource(WebView view, String url) {
                                cssInject++;
                                // Only these three exact spellings of the message list get the
                                // script; any other key skips it.
                                if (key.equals("https://m.facebook.com/messages/") ||
                                        key.equals("https://m.facebook.com/messages/?more") ||
                                        key.equals("https://m.facebook.com/messages")) {
                                    // For each element of the class named here, the script moves
                                    // its href into another attribute and sends clicks to
                                    // Downloader.showToast with that link. Without an href, the
                                    // link no longer navigates. It runs again on every resource,
                                    // so elements the page adds later are rewritten too.
                                    String inJavascript = "var rootname = document.getElementsByClassName(\"_5b6s\");\n" +
                                            "for (var i = 0; i < rootname.length; i++) {\n" +
                                            "if(rootname[i].hasAttribute(\"href\")) {\n" +
                                            "var link_sample = rootname[i].getAttribute(\"href\");\n" +
                                            "rootname[i].setAttribute(\"hrefmaki\", link_sample);\n" +
                                            "rootname[i].removeAttribute(\"href\");}\n" +
                                            "rootname[i].addEventListener('click', function(event) {\n" +
                                            "var targetElement = event.target || event.srcElement;\n" +
                                            "console.log(\"CLICKED: \" + targetElement.getAttribute(\"hrefmaki\"));\n" +
                                            "Downloader.showToast(targetElement.getAttribute(\"hrefmaki\"));});}";
                                    webView.evaluateJavascript(inJavascript, null);
                                }
                                // Resources 1 to 4 each reapply the theme; for example a page
                                // loading 12 resources is themed on loads 1, 2, 3, 4 and 10.
                                if (cssInject < 5) {
                                    ThemeUtils.pageStarted(ChatHeadService.this, view);
                                    ThemeUtils.facebookTheme(ChatHeadService.this, view);
                                    // On a share page the finishing theme step is applied early,
                                    // within those first four resources.
                                    if (url.contains("sharer")) {
                                        ThemeUtils.pageFinished(view, url);
                                    }
                                }
                                // The tenth resource themes the page once more and stops the
                                // spinner, which may come before the page finishes.
                                if (cssInject == 10) {
                                    ThemeUtils.pageStarted(ChatHeadService.this, view);
                                    ThemeUtils.facebookTheme(ChatHeadService.this, view);
                                    pullToRefresh.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // The finishing theme step runs, and the count restarts at 0 so
                                // the next page is themed from its first resource again.
                                ThemeUtils.pageFinished(view, url);
                                cssInject = 0;
                                pullToRefresh.setRefreshing(false);
                                pullToRefresh.setEnabled(true);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                // The finishing theme step is applied at start too, so the page is
                                // themed before it finishes.
                                ThemeUtils.pageFinished(view, url);
                                if (darkTheme || blueGreyDarkTheme || redDarkTheme) {
                                    layout.setBackground(getResources().getDrawable(R.drawable.rounded_black));
                                }
                                pullToRefresh.setRefreshing(true);
                                pullToRefresh.setEnabled(true);
                                // The spinner is forced off after 2000 ms even if the page is
                                // still loading; onPageFinished or the tenth resource may stop it
                                // sooner.
                                new Handler().postDelayed(() -> pullToRefresh.setRefreshing(false), 2000);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Only the site's own pages load here, beside the bridge; any other link opens outside.
                                String host = Uri.parse(url).getHost();
                                // The host must be the bare domain or end with a dot plus that
                                // domain; a host such as xfacebook.com fails, because the dot is
                                // part of the suffix test.
                                if (host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"))) {
                                    view.loadUrl(url);
                                    return true;
                                }
                                // Any other link goes to an outside activity in a new task; with
                                // no app able to open it, the click is dropped. True is returned
                                // in every case, so the WebView never loads such a link itself.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } catch (ActivityNotFoundException ignored) {
                                }
                                return true;
                            }
                        });
                        webView.loadUrl(key);
                        viewCache.put(key, view);
                    }
                    parent.addView(view);
                    return view;
                }

                @Override
                public void detachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                    // The view stays in viewCache, so a later attachView restores the same page.
                    View view = viewCache.get(key);
                    if (view != null) {
                        parent.removeView(view);
                    }
                }

                @Override
                public Drawable getChatHeadDrawable(String key) {
                    // A one-slot array so that the target callbacks can set the result. What is
                    // returned is whatever a callback set before into returned; a picture that
                    // arrives later reaches the head through newImage.
                    final Drawable[] face = new Drawable[1];
                    // The fallback icon is the media drawable cut to a circle. It is used for the
                    // messages head, while a picture loads and when the load fails.
                    Drawable circularBitmapDrawable = new BitmapDrawable(getResources(), getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.media)));

                    if (key.equals("https://m.facebook.com/messages/")) {
                        face[0] = circularBitmapDrawable;
                    } else {
                        String profileId;
                        // Group keys take the text after cid.g. up to &entrypoint=, so
                        // "...cid.g.123&entrypoint=x" gives 123.
                        if (key.contains("cid.g")) {
                            String rest = key.substring(key.indexOf("cid.g.") + 6);
                            profileId = StringUtils.substringBefore(rest, "&entrypoint=");
                        } else {
                            // Other keys start after the first .c. and are then trimmed. For
                            // example, "...cid.c.111%3A222&refid=5" gives "111%3A222&refid=5",
                            // then the part after %3A up to &refid, which is 222.
                            profileId = key.substring(key.indexOf(".c.") + 3);
                            if (profileId.contains("&entrypoint")) {
                                String rest = profileId.substring(profileId.indexOf("%3A") + 3);
                                profileId = StringUtils.substringBefore(rest, "&entry");
                            } else if (profileId.contains("&refid")) {
                                String rest = profileId.substring(profileId.indexOf("%3A") + 3);
                                profileId = StringUtils.substringBefore(rest, "&refid");
                            } else if (profileId.contains("buddylist")) {
                                String rest = profileId.substring(profileId.indexOf("thread/") + 7);
                                profileId = StringUtils.substringBefore(rest, "/");
                            }
                        }
                        // If the extracted id equals Helpers.getCookie(), the part between cid.c.
                        // and %3A is taken instead: for "cid.c.111%3A222" where 222 matches, the
                        // result is 111.
                        if (profileId.equals(Helpers.getCookie())) {
                            String rest = key.substring(key.indexOf("cid.c.") + 6);
                            profileId = StringUtils.substringBefore(rest, "%3A");
                        }
                        // Builds a picture URL from the extracted id, asking for the normal size.
                        String profilePic = "https://graph.facebook.com/" + profileId + "/picture?type=normal";
                        Target avatar = new Target() {
                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        face[0] = circularBitmapDrawable;
                                    }

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        face[0] = new BitmapDrawable(getResources(), getCroppedBitmap(bitmap));
                                        newImage(key, face[0]);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        face[0] = circularBitmapDrawable;
                                    }
                                };
                        // Picasso holds its targets weakly: the service keeps this one.
                        avatars.put(key, avatar);
                        Picasso.get().load(profilePic).into(avatar);
                    }
                    return face[0];
                }

                @Override
                public void removeView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                    View view = viewCache.get(key);
                    // Closing the messages head stops the whole service, whose onDestroy then
                    // destroys the window container.
                    if (key.equals("https://m.facebook.com/messages/")) {
                        stopService(new Intent(ChatHeadService.this, ChatHeadService.class));
                    }
                    // Dropping the cache entry means a head added later under the same key
                    // inflates and loads a fresh page.
                    viewCache.remove(key);
                    parent.removeView(view);
                }
            });
            addChatHead();
            if (intent.getStringExtra("url") != null) addChatHead(intent.getStringExtra("url"));
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Returned by onBind, so a client in the same process can cast the binder and call this
     * service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public ChatHeadService getService() {
            // Return this instance of ChatHeadService so clients can call public methods
            return ChatHeadService.this;
        }
    }
}

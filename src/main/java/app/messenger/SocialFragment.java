/*
 * Hosts one web page in a scroll-tracking web view inside a pull-to-refresh layout. onCreateView
 * applies settings, theme, listeners and a JavaScript bridge, then loads pageUrl. The client shows
 * the refresh spinner from page start to page finish, and it injects the scripts each time a page
 * finishes. Subclasses can change the page and the scripts by overriding pageUrl and
 * injectScripts. The tab host calls scrollToTop and handleBackPress, and activity results are
 * passed on to the web view.
 */
package app.messenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.makilite.R;
import com.peldevia.makilite.interfaces.WebAppInterface;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ScriptUtils;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.webview.BasicListener;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import app.main.core.interfaces.BackHandlingFragment;

/**
 * The notifications page: Facebook's notifications list, themed, with its links handed to the
 * app (ScriptUtils.loadNotificationsScripts), pull-to-refresh, scroll to top and back in the page.
 */
public class SocialFragment extends Fragment implements ActivityResultHandler, BackHandlingFragment {

    protected WebViewScroll webView;
    protected SwipeRefreshLayout refreshLayout;
    private int scrollPosition = 0;

    /** The page this tab shows. */
    protected String pageUrl() {
        // Used both for the first load and for the reload in scrollToTop.
        return "https://m.facebook.com/notifications.php";
    }

    /** The scripts that hand the page's links to the app. */
    protected void injectScripts(WebViewScroll view) {
        ScriptUtils.loadNotificationsScripts(view);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The shared layout's top bar is hidden for this page.
        view.findViewById(R.id.topLayout).setVisibility(View.GONE);

        refreshLayout = view.findViewById(R.id.maki_swipe);
        refreshLayout.setColorSchemeResources(android.R.color.white);
        // The spinner arrow is white on the theme's primary colour.
        refreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorPrimary(requireActivity()));

        webView = view.findViewById(R.id.webView);
        Methods.initWebView(webView, preferences, requireActivity());
        Methods.initWebViewForFragment(webView, pageUrl(), refreshLayout);
        ThemeUtils.backgoundColorStyle(requireActivity(), webView);
        webView.setListener(requireActivity(), new BasicListener(requireActivity(), webView));
        // Page scripts reach this bridge object under the name Downloader.
        webView.addJavascriptInterface(new WebAppInterface(requireActivity(), requireActivity()), "Downloader");
        // Only the vertical offset is kept, and scrollToTop reads it.
        webView.setOnScrollChangedCallback((scrollX, scrollY) -> scrollPosition = scrollY);
        // A pull reloads the current page, which may no longer be pageUrl after the user has
        // followed links.
        refreshLayout.setOnRefreshListener(() -> webView.reload());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner also shows for loads that no pull started, such as link taps;
                // onPageFinished clears it.
                refreshLayout.setRefreshing(true);
                ThemeUtils.pageStarted(getActivity(), view);
                ThemeUtils.facebookTheme(getActivity(), view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ThemeUtils.pageFinished(view, url);
                // Scripts are injected again after every finished load, because a new page drops
                // scripts injected into the one before.
                injectScripts(webView);
                refreshLayout.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new CustomChromeClient(requireActivity()));
        webView.loadUrl(pageUrl());
        return view;
    }

    @Override
    public void scrollToTop() {
        if (webView == null) {
            return;
        }
        // When the page is scrolled more than 10 down, it scrolls back up. When it is already near
        // the top, say at 4, the start page is reloaded instead, and any load in progress is
        // stopped first.
        if (scrollPosition > 10) {
            StaticUtils.scrollToTop(webView);
        } else {
            webView.stopLoading();
            webView.loadUrl(pageUrl());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back steps through the page history first. Returning false hands the back press to the
        // host once there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The web view pauses before the fragment does, the reverse of the order in onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The web view is destroyed before the fragment's own teardown runs.
            webView.onDestroy();
        }
        super.onDestroy();
    }
}

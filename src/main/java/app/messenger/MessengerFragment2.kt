/*
 * Shows a web page inside a WebViewMessenger held in a swipe-refresh container, and reapplies
 * theming and a CSS asset as page events arrive through the listener callbacks. onCreateView must
 * run first, because it assigns the lateinit web view, chrome client and preferences that every
 * other callback uses. Lifecycle and visibility callbacks pause and resume the web view and its
 * timers. The first URL load waits until the fragment is both resumed and visible. Preferences set
 * the container's bottom margin and a one-time logout on resume.
 */
package app.messenger

import app.main.core.AppUtils
import app.main.core.web.ChromeClient
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.peldevia.makibase.webview.WebViewMessenger
import com.peldevia.makilite.R
import com.peldevia.makilite.utils.ThemeUtils

@SuppressLint("UseRequireInsteadOfGet")
class MessengerFragment2 : BaseFragment(), WebViewMessenger.Listener, ChromeClient.PageEventListener {
    lateinit var webView: WebViewMessenger

    lateinit var chromeClient: ChromeClient

    lateinit var preferences: SharedPreferences

    /**
     * Looks the view up again on each access through requireView, so it throws if used before
     * onCreateView or after the view is gone.
     */
    private val maki_swipe: SwipeRefreshLayout get() = requireView().findViewById(R.id.maki_swipe)

    /**
     * Returns null until onCreateView assigns webView, so the base class never touches an
     * uninitialised lateinit.
     */
    override val pageWebView get() = if (::webView.isInitialized) webView else null

    override fun onPageStarted(url: String, favicon: Bitmap?) {
        // Resetting the counter lets each new page get the repeated injections in onPageLoading
        // again.
        loadCount = 0
        maki_swipe.isRefreshing = true
        ThemeUtils.prepareWebView(activity!!, webView)
        ThemeUtils.applyTheme(activity!!, webView)
        ThemeUtils.injectCss(activity!!, webView, "messenger/eu_hotfix.css")
    }

    var loadCount = 0

    override fun onPageLoading(url: String) {
        // Worked trace: starting from 0, calls 1 to 10 inject and count up, and call 10 makes the
        // web view visible; call 11 still passes the check and raises the count to 11, after which
        // every later call does nothing until the next page starts.
        if (loadCount <= 10) {
            ThemeUtils.injectCss(activity!!, webView, "messenger/eu_hotfix.css")
            ThemeUtils.applyTheme(activity!!, webView)
            loadCount++
            if (loadCount == 10) {
                webView.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageFinished(url: String) {
        ThemeUtils.applyTheme(activity!!, webView)
        ThemeUtils.injectCss(activity!!, webView, "messenger/eu_hotfix.css")
        // Stops the spinner that onPageStarted turned on.
        maki_swipe.isActivated = false
        maki_swipe.isRefreshing = false
    }

    override fun shouldHandleUrl(url: String): Boolean {
        return AppUtils.handleUrl(url, activity!!, preferences)
    }

    override fun onUrlChanged(url: String) {}

    override fun onTitleChanged(title: String) {}

    override fun onFaviconChanged(icon: Bitmap?) {}

    override fun onProgressChanged(progress: Int) {}

    /**
     * Ensures the home URL is loaded only once, on the first visible and resumed hint.
     */
    var urlLoaded = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        /**Fragment visible and resumed */
        if (isResumed) {
            if (isVisibleToUser && !urlLoaded) {
                webView.loadUrl("https://messenger.com/")
                urlLoaded = true
                webView.onResume()
                webView.resumeTimers()
                // Turns off pull-to-refresh once the first load has been issued.
                maki_swipe.isEnabled = false
            } else if (isVisibleToUser) {
                webView.onResume()
                webView.resumeTimers()
            } else {
                webView.onPause()
                webView.pauseTimers()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        chromeClient.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_messenger, container, false)
        // shouldHandleUrl and onResume read preferences, so it must be set here before they run.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity!!)
        webView = view.findViewById(R.id.webView)
        ThemeUtils.prepareWebView(activity!!, webView)
        webView.onResume()
        webView.resumeTimers()
        webView.setInitialScale(190)
        webView.setListener(this)
        chromeClient = ChromeClient(activity!!)
        webView.setWebChromeClient(chromeClient)
        homeUrl = "https://messenger.com/"

        val makiSwipe = view.findViewById<SwipeRefreshLayout>(R.id.maki_swipe)
        val showTabs = preferences.getBoolean("top_tabs", false)
        // The bottom margin is 150 px when the top_tabs preference is true and 250 px otherwise,
        // which is also the default.
        setViewMargins(makiSwipe, 0, 0, 0, if (showTabs) 150 else 250)

        return view
    }

    fun setViewMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Layout params without margin support leave the view unchanged.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeContainer = view.findViewById<SwipeRefreshLayout>(R.id.maki_swipe)
        swipeContainer.setColorSchemeResources(android.R.color.white)
        // The spinner's background takes its colour from the theme's toolbar attribute, with a
        // white arrow.
        val refreshColor = ThemeUtils.getThemeColor(R.attr.maki_toolbarBackground, context)
        swipeContainer.setProgressBackgroundColorSchemeColor(refreshColor)
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
        webView.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        webView.resumeTimers()
        // A one-shot flag: after logging out it is cleared, so the next resume does not log out
        // again.
        if (preferences.getBoolean("logout_messenger", false)) {
            AppUtils.logout()
            preferences.edit().putBoolean("logout_messenger", false).apply()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before the web view is destroyed.
        webView.removeAllViews()
        webView.destroy()
    }
}

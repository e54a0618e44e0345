/*
 * Gives every page built on one web view the same tab-reselect action; subclasses supply
 * pageWebView and may set homeUrl.
 */
package app.messenger

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.peldevia.makilite.utils.StaticUtils

/** A main-screen page around one web view: a tab re-tap scrolls it up, or reloads homeUrl when already at the top. */
abstract class BaseFragment : Fragment(), ActivityResultHandler {

    var homeUrl: String? = null

    abstract val pageWebView: WebView?

    override fun scrollToTop() {
        val view = pageWebView ?: return
        // A scroll offset above 10 pixels counts as scrolled: at scrollY 5 with homeUrl set, the
        // page reloads instead. A null view, or no homeUrl at the top, does nothing.
        if (view.scrollY > 10) {
            StaticUtils.scrollToTop(view)
        } else if (homeUrl != null) {
            view.loadUrl(homeUrl!!)
        }
    }
}

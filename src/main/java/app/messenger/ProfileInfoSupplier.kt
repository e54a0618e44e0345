/*
 * Produces the signed-in user's profile by fetching a page over the network and then reading
 * values out of its HTML. get wraps load in Observable.just, so the fetch runs at once on the
 * thread that calls get, and a failure is thrown by get itself rather than emitted. load needs the
 * cookie id from Helpers and passes it on to parse. parse touches no network, so it can run on
 * stored HTML.
 */
package app.messenger

import android.webkit.CookieManager
import app.messenger.core.models.ProfileInfo
import com.peldevia.makilite.helpers.Helpers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Supplier
import org.jsoup.Jsoup

/** Fetches the signed-in user's profile page with the web views' cookies and reads the profile from it. */
object ProfileInfoSupplier : Supplier<ObservableSource<ProfileInfo>> {

    private const val PROFILE_URL = "https://m.facebook.com/me"

    override fun get(): ObservableSource<ProfileInfo> = Observable.just(load())

    /** Blocks on the network: call it off the main thread. Throws when no one is signed in. */
    @JvmStatic
    fun load(): ProfileInfo {
        // A null cookie id ends the load before any network request is made.
        val id = Helpers.getCookie() ?: throw IllegalStateException("not signed in")
        // The request carries the web views' cookies for the same address, so the page comes back
        // as the signed-in one.
        val html = Jsoup.connect(PROFILE_URL)
            .header("Cookie", CookieManager.getInstance().getCookie(PROFILE_URL))
            .get().outerHtml()
        return parse(html, id)
    }

    /** The name is the page title; the picture is the page's profile picture, else the graph picture of the id. */
    @JvmStatic
    fun parse(html: String, id: String?): ProfileInfo {
        val doc = Jsoup.parse(html)
        // Keeps the title text before the first " | "; for example "Ann Lee | Profile" gives "Ann
        // Lee", and a title with no separator is kept whole.
        val name = doc.title().substringBefore(" | ").trim()
        val img = doc.selectFirst("img.profpic")
        val styled = doc.selectFirst(".profpic[style]")
        // An img with class profpic and a non-empty src wins. Otherwise the first url(...) in the
        // style of a .profpic element is taken with its quotes stripped, so
        // background:url('a.jpg') gives a.jpg.
        var picture = img?.attr("src")?.takeIf { it.isNotEmpty() }
            ?: styled?.let { Regex("url\\(['\"]?(.*?)['\"]?\\)").find(it.attr("style"))?.groupValues?.get(1) }
        if (picture == null && id != null) {
            picture = "https://graph.facebook.com/$id/picture?type=large"
        }
        // This is the src of the first img inside the cover container. It is null when there is no
        // such img and an empty string when the img has no src.
        val cover = doc.selectFirst("#profile_cover_photo_container img")?.attr("src")
        return ProfileInfo(name, picture, cover)
    }
}

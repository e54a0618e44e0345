/*
 * Builds the "more" screen: a vertical list of site paths, a horizontal row of four action tiles,
 * and a header that shows profile info loaded in the background when a network is connected.
 * onCreateView fills mContext, mActivity and preferences, and the click callbacks from MenuAdapter
 * and SettingsAdapter read those fields later, so they depend on the view having been created
 * first. The profile load is tracked in disposables and cleared in onDestroyView. Menu and tile
 * clicks are routed by list position, so the order in which items are added here decides what each
 * position opens.
 */
package app.messenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.main.core.AppUtils
import app.main.core.types.ThemeStyle
import app.messenger.core.adapters.MenuAdapter
import app.messenger.core.adapters.SettingsAdapter
import app.messenger.core.models.MenuItem2
import app.messenger.core.models.ProfileInfo

import com.peldevia.makilite.R
import com.peldevia.makilite.activities.FavoritesActivity
import com.peldevia.makilite.activities.SettingsHomeActivity
import com.peldevia.makilite.activities.SocialsOpenActivity
import com.peldevia.makilite.utils.RecyclerViewHeader
import com.peldevia.makilite.utils.ThemeUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/* Fragment for more screen */
class MoreFragment : Fragment(), ActivityResultHandler, MenuAdapter.Listener, SettingsAdapter.Listener {

    /**
     * Assigned only when context is non-null during onCreateView; reading it before that throws
     * UninitializedPropertyAccessException, and the same holds for mActivity and preferences.
     */
    lateinit var mContext: Context
    lateinit var mActivity: Activity

    /**
     * Holds the profile-load observer so the subscription can be disposed together with the view.
     */
    val disposables = CompositeDisposable()
    lateinit var preferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more, container, false)

        context?.let { mContext = it }

        activity?.let { mActivity = it }

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_more)
        val settingsRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewProperty)

        val header = view.findViewById<RecyclerViewHeader>(R.id.header)

        recyclerView.setHasFixedSize(true)
        // The black theme check takes priority over the stored theme style; otherwise the style
        // picks the list background, and any style not named below falls back to white.
        var themeStyle =ThemeUtils.currentTheme
        if(ThemeUtils.isBlackTheme(activity)) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black))
        } else when(themeStyle) {
            ThemeStyle.DarkBlueOld -> recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_theme_main_old))
            ThemeStyle.DarkBlue -> recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_theme_main))
            ThemeStyle.MaterialDark -> recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main_dark))
            else -> recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        header.attachTo(recyclerView)

        // Main card
        val mainCard = view.findViewById<CardView>(R.id.main_card)
        mainCard.setOnClickListener(OnMoreClickListener(this))
        mainCard.setOnLongClickListener(OnMoreLongClickListener(this))

        // Check Internet connection
        val networkInfo =AppUtils.activeNetworkInfo(context)
        // Profile info is fetched only when an active network reports itself connected; offline,
        // no subscription is made and disposables stays empty.
        val isNetworkAvailable = networkInfo != null && networkInfo.isConnected

        if (isNetworkAvailable) {
            // Load the profile info in the background and show it in the header
            val profileObservable = Observable.defer(ProfileInfoSupplier)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(ProfileInfo(mActivity.getString(R.string.maki_name), null, null))
                .onErrorReturn(ProfileErrorHandler)
                .map(ProfileInfoHandler)
            // subscribeOn runs the supplier on the io scheduler, and observeOn hands the mapped
            // result back on the main thread, where views may be touched; an upstream failure is
            // replaced by an item holding only the app name.
            val observer = ProfileObserver(view)
            profileObservable.subscribe(observer)

            // Adding the observer here is what lets disposables.clear() in onDestroyView cancel
            // it.
            disposables.add(observer)
        }

        // Links adapter
        val menus = arrayListOf<MenuItem2>()

        // The plus entry is shown by default and, when present, sits at position 0, so every other
        // entry shifts down by one; with maki_plus off, position 0 is the watch entry instead,
        // which the click handlers below also account for.
        if (preferences.getBoolean("maki_plus",true)) {
            menus.add(MenuItem2(mActivity.getString(R.string.maki_plus), "plus", R.drawable.gift, this.context))
        }
        // Each entry pairs a label with a relative path and an icon; this order fixes what each
        // list position opens.
        menus.addAll(arrayOf(
            MenuItem2(mActivity.getString(R.string.facebook_play), "watch", R.drawable.facebook_watch, context),
            MenuItem2(mActivity.getString(R.string.groups_nav), "groups_browse/your_groups/", R.drawable.account_group, context),
            MenuItem2(mActivity.getString(R.string.live_video), "watch/live", R.drawable.video_wireless, context),
            MenuItem2(mActivity.getString(R.string.find_friends_nav), "friends/center/suggestions", R.drawable.account_search, context),
            MenuItem2(mActivity.getString(R.string.events_nav), "events/?ref=bookmarks", R.drawable.calendar, context),
            MenuItem2(mActivity.getString(R.string.this_day_nav), "onthisday/?source=bookmark&ref=bookmarks", R.drawable.ic_history_white, context),
            MenuItem2(mActivity.getString(R.string.saved_nav), "saved/?cref=29&ref=bookmarks", R.drawable.bookmark, context),

            MenuItem2(mActivity.getString(R.string.pages_nav), "pages/launchpoint/?ref_type=bookmark&ref=bookmarks", R.drawable.flag, context),
            MenuItem2(mActivity.getString(R.string.marketplace), "marketplace/", R.drawable.credit_card_settings, context),
            MenuItem2(mActivity.getString(R.string.pokes), "pokes/", R.drawable.pokes, context),
            MenuItem2(mActivity.getString(R.string.local_nav), "local_surface/?ref=bookmarks", R.drawable.map_marker, context),
            MenuItem2(mActivity.getString(R.string.photos_nav), "me/photos?ref=bookmarks", R.drawable.image_multiple, context),
            MenuItem2(mActivity.getString(R.string.jobs), "jobs", R.drawable.jobs, context),

            MenuItem2(mActivity.getString(R.string.most_recent_nav), "home.php?sk=h_chr&ref=bookmarks", R.drawable.newsicon, context),
            MenuItem2(mActivity.getString(R.string.log_activity), "me/allactivity", R.drawable.clipboard_list_outline, context),
            MenuItem2(mActivity.getString(R.string.settings_more), "bookmarks", R.drawable.dots_white, context)
        ))


     // Passing this as MenuAdapter.Listener routes taps back to onMenuItemClick and
     // onMenuItemQuickView below.
     recyclerView.adapter = MenuAdapter(menus, this)

        // Property Adapter (settings favorites, close)

        settingsRecyclerView.setHasFixedSize(true)
        // A horizontal layout lays the four tiles out side by side.
        settingsRecyclerView.layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false)

        // onSettingClick matches these tiles by index: 0 favorites, 1 switch profile, 2 settings,
        // 3 close, so reordering them here means changing that when as well.
        val settings = arrayOf(
            MenuItem2(mActivity.getString(R.string.favorites), R.color.cyan_menu, R.drawable.favorites, context),
            MenuItem2(mActivity.getString(R.string.switch_profile), R.color.yellow_menu, R.drawable.account_switch, context),
            MenuItem2(mActivity.getString(R.string.title_activity_settings), R.color.red_menu, R.drawable.settings, context),
            MenuItem2(mActivity.getString(R.string.close), R.color.green_menu, R.drawable.exit_white, context)
        )

        settingsRecyclerView.adapter = SettingsAdapter(settings, this)
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // A profile load still running would otherwise keep and fill the view that goes
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * view is null once the view has been destroyed, so the call then does nothing instead of
     * throwing.
     */
    override fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.recycler_view_more)?.smoothScrollToPosition(0)
    }


    /**
     * Reads maki_plus with the same default as onCreateView, so position 0 means the plus entry
     * exactly when it was added; that case starts an implicit Intent whose action is the package
     * name followed by ".PlusActivity" and returns without opening the url.
     */
    override fun onMenuItemClick(url: String?, title: String?, position: Int) {
        if (preferences.getBoolean("maki_plus",true)) {
            if (position == 0) {
                val path = AppUtils.packageName(mContext) + ".PlusActivity"
                startActivity(Intent(path))
                return
            }
        }
        AppUtils.openItem(url, title, mContext)
    }

    /**
     * Runs only when enable_quickview is on (default false); otherwise a long press does nothing.
     * url is forced non-null with !!, so a null url throws NullPointerException here.
     */
    override fun onMenuItemQuickView(url: String?, title: String?, position: Int) {
        if (preferences.getBoolean("enable_quickview",false)) {
            if (preferences.getBoolean("maki_plus",true)) {
                if (position == 0) {
                    val path = AppUtils.packageName(mContext) + ".PlusActivity"
                    startActivity(Intent(path))
                    return
                }
            }
            AppUtils.openQuickView(title ,mContext,url!!)
        }
    }

    /**
     * Positions come from the settings row built in onCreateView; any index outside 0..3 falls to
     * else and does nothing.
     */
    override fun onSettingClick(position: Int) {
        val favoritesIntent: Intent
        when (position) {
            0 -> {
                // The preferenceKey extra tells FavoritesActivity which stored list to use, here
                // "simple_pins".
                favoritesIntent = Intent(activity, FavoritesActivity::class.java)
                favoritesIntent.putExtra("preferenceKey", "simple_pins")
                startActivity(favoritesIntent)
                return
            }
            1 -> {
                // Opens the bookmarks page in SocialsOpenActivity with isProfileChanger set, so
                // that activity handles it as a profile switch.
                val profileIntent = Intent(activity, SocialsOpenActivity::class.java)
                profileIntent.putExtra("isProfileChanger", true)
                profileIntent.data = Uri.parse("https://touch.facebook.com/bookmarks")
                startActivity(profileIntent)
                return
            }
            2 -> {
                startActivity(Intent(activity, SettingsHomeActivity::class.java))
                return
            }
            3 -> {

                // With enable_exit on (the default) AppUtils.confirmExit is called to ask before
                // leaving; with it off the hosting activity finishes at once.
                if (preferences.getBoolean("enable_exit", true)) {
                    AppUtils.confirmExit(mActivity.getString(R.string.maki_name), requireActivity())
                    return
                } else {
                    mActivity.finish()
                }
                return
            }
            else -> return
        }
    }
}

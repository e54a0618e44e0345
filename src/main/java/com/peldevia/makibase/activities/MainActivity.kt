/*
 * Hosts the main screen: a swipeable pager of four or five pages (news feed, friends, optional
 * messages, notifications, more) tied to a tab bar, with a toolbar, search, two bottom menu sheets
 * and an optional floating button. onCreate builds the page fragments first, then the pager
 * adapter, which reads those same fields, then the tabs from the adapter, so the fragment fields
 * and pageCount must be set before setupWithViewPager runs. Whether messenger is enabled decides
 * the page count, the tab list and notificationsTabIndex, and onActivityResult and the page
 * listener depend on that same layout. Badges arrive through updateMessagesBadge and
 * updateNotificationsBadge, toasts and the offline snackbar through EventBus while the activity is
 * started, and onResume reschedules the notification job from preferences.
 */
package com.peldevia.makibase.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.main.core.AppUtils
import app.ui.handlers.AppBarOffsetListener
import app.ui.handlers.BaseActivity
import app.ui.handlers.FabClickListener
import app.ui.handlers.MainTabListener
import app.ui.handlers.RefreshListener
import app.ui.handlers.SheetItemListener
import app.ui.handlers.SocialMediaListener
import app.ui.handlers.SplashRunnable
import app.ui.handlers.ToolbarClickListener
import app.main.core.adapters.HistoryAdapter
import app.main.core.adapters.SearchAdapter
import app.main.core.events.MessageEvent
import app.main.core.events.NoNetworkEvent
import app.messenger.ActivityResultHandler
import app.messenger.MessengerFragment
import app.messenger.MessengerFragment2
import app.messenger.MoreFragment
import app.messenger.SocialFragment
import app.main.core.interfaces.BackHandlingFragment
import app.main.core.types.MessengerType
import app.main.core.types.ThemeStyle
import app.main.core.utils.SearchController
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.peldevia.makibase.notifications.NotificationsJS
import com.peldevia.makibase.utils.CustomViewPager
import com.peldevia.makilite.R
import com.peldevia.makilite.fragments.FriendsFragment
import com.peldevia.makilite.fragments.HomeFragment
import com.peldevia.makilite.newnotifies.Scheduler
import com.peldevia.makilite.utils.ThemeUtils
import com.peldevia.makilite.webview.CustomChromeClient
import es.dmoral.toasty.Toasty
import java.util.ArrayList
import java.util.Arrays
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), SearchAdapter.Listener, HistoryAdapter.Listener, Animation.AnimationListener {

    /**
     * The page fragments are created in onCreate, and the pager adapter and result routing read
     * these fields directly. At most one of messengerFragment and webFragment is set, and neither
     * is set when messenger is disabled.
     */
    @JvmField
    var newsFeedFragment: HomeFragment? = null
    var friendsFragment: FriendsFragment? = null
    @JvmField
    var socialFragment: SocialFragment? = null
    var messengerFragment: MessengerFragment? = null
    var webFragment : MessengerFragment2? = null

    /**
     * Both sheets are built in onCreate by AppUtils.createMenuSheet. moreSheet is shown from the
     * overflow item, and back dismisses whichever sheet bottomSheetLayout is showing.
     */
    var socialMediaSheet: MenuSheetView? = null
    var moreSheet: MenuSheetView? = null
    var bottomSheetLayout: BottomSheetLayout? = null
    var searchController: SearchController? = null
    /**
     * Held from onCreateOptionsMenu so the page listener can hide main_group; it is null until the
     * menu is first created, and the listener then skips the change.
     */
    var optionsMenu: Menu? = null

    /**
     * Both are loaded in onCreate; fadeInAnimation is started on switch_layout when an animation
     * ends.
     */
    var fadeOutAnimation: Animation? = null
    var fadeInAnimation: Animation? = null

    var titleView: TextView? = null
    var viewPager: CustomViewPager? = null

    @JvmField
    var settingsFragment: MoreFragment? = null

    /**
     * Tab and page position of notifications: 2 with four pages, moved to 3 in onCreate when the
     * messages tab goes in at 2.
     */
    @JvmField
    var notificationsTabIndex = 2
    /**
     * Number of pages the adapter reports: 5 by default, cut to 4 in onCreate before the adapter
     * is made when messenger is disabled, which matches the list size in getItem.
     */
    var pageCount = 5

    /**
     * The pages in the tab order that onCreate builds: news feed, friends, messages (only when
     * messenger is enabled), notifications, more.
     */
    inner class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Builds the list from the activity's fields on each call, so it returns the same
         * instances onCreate made. Example with messenger off: position 2 yields socialFragment
         * and position 3 yields settingsFragment. A field that is still null at the chosen
         * position throws at the !! below.
         */
        override fun getItem(position: Int): Fragment {
            val messages: Fragment? = webFragment ?: messengerFragment
            val pages = if (messages != null)
                listOf(newsFeedFragment, friendsFragment, messages, socialFragment, settingsFragment)
            else
                listOf(newsFeedFragment, friendsFragment, socialFragment, settingsFragment)
            return pages[position]!!
        }

        override fun getCount(): Int = pageCount
    }

    companion object {
        /** The tab bar, which the news feed hides while the keyboard is shown. */
        @JvmField
        var tabLayout: TabLayout? = null

        /**
         * After the first sign-in on the news feed: the first launch is over, and the launcher
         * goes on to the chosen first site (Facebook unless one was chosen).
         */
        @JvmStatic
        fun ourFirstLoginShow(activity: Activity) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            if (prefs.getBoolean("first_time_launch", true)) {
                val editor = prefs.edit().putBoolean("first_time_launch", false)
                // An unset first_social and an empty one count alike, and a choice already stored
                // is kept.
                if (prefs.getString("first_social", "").isNullOrEmpty()) {
                    editor.putString("first_social", "facebook_first")
                }
                editor.apply()
                Toasty.success(activity, activity.getString(R.string.welcome), Toast.LENGTH_SHORT, true).show()
            }
        }
    }

    /** The page now showing, from the pager's own adapter. */
    fun currentPage(): Fragment = (viewPager!!.adapter as MainPagerAdapter).getItem(viewPager!!.currentItem)

    /** Lets a page stop the pager from swiping while it needs the gestures itself. */
    fun setViewPagerStatus(enabled: Boolean) {
        viewPager!!.setPagingEnabled(enabled)
    }

    public override val layoutId: Int
        get() = R.layout.activity_main

    /**
     * Badges tab 2, the messages tab when messenger is enabled, with the count, or removes the
     * badge on zero or less. The three external messenger types leave the tab untouched in both
     * cases. Example: 3 new messages with any other type sets the badge number to 3.
     */
    fun updateMessagesBadge(messageCount: Int) {
        val disaMessenger = MessengerType.Disa
        val messengerLite = MessengerType.MessengerLiteApp
        val messenger = MessengerType.MessengerApp
        val tab: TabLayout.Tab?

        when {
            messageCount > 0 -> { // open tab badge
                if (messengerType != messenger && messengerType != messengerLite && messengerType != disaMessenger) {
                    tab = tabLayout!!.getTabAt(2)
                } else {
                    return
                }

                val badgeView = tab!!.orCreateBadge
                badgeView.number = messageCount
            }
            else -> { // close tab badge
                if (messengerType != messenger && messengerType != messengerLite && messengerType != disaMessenger) {
                    tab = tabLayout!!.getTabAt(2)

                    tab!!.removeBadge()
                } else {
                    return
                }
            }
        }
    }
    /**
     * Same badge rule for the notifications tab, found through notificationsTabIndex so it follows
     * the shift onCreate makes. Example: with messenger on, 5 notifications badge tab 3, and a
     * count of 0 removes the badge.
     */
    fun updateNotificationsBadge(notificationCount: Int) {
        val tab: TabLayout.Tab?

        if (notificationCount > 0) { // open tab badge
            tab = tabLayout!!.getTabAt(notificationsTabIndex)
            val badge = tab!!.orCreateBadge
            badge.number = notificationCount
        } else { // close tab badge
            tab = tabLayout!!.getTabAt(notificationsTabIndex)
            tab!!.removeBadge()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 100 closes the activity outright, and no page sees the result.
        if (requestCode == 100) {
            finish()
            return
        }
        var resultHandler: ActivityResultHandler? = null
        if (requestCode == 1 || requestCode == CustomChromeClient.REQUEST_CODE_FILE_PICKER) {
            // Request code 1 and a page's file pick are routed by the page now showing, in the tab
            // order. Page 2 is the messages page only when messenger is enabled, and the web
            // variant gets the result through its chrome client. Page 3 is notifications with
            // messenger on, else more, and any other page goes to settingsFragment.
            when (viewPager!!.currentItem) {
                0 -> resultHandler = newsFeedFragment
                1 -> resultHandler = friendsFragment as? ActivityResultHandler
                // Here the messages page gets the result directly while resultHandler stays null,
                // so the check below returns before anything else is called.
                2 -> if (AppUtils.isMessengerEnabled(preferences))
                    if (messengerFragment != null)
                        messengerFragment!!.onActivityResult(requestCode, resultCode, data)
                    else if (webFragment != null)
                        webFragment!!.chromeClient.handleActivityResult(requestCode, resultCode, data)
                    else
                        return
                else
                    resultHandler = socialFragment
                3 -> resultHandler = if (AppUtils.isMessengerEnabled(preferences)) socialFragment else settingsFragment
                else -> resultHandler = settingsFragment
            }
            // Null when the chosen page's field is unset, or when friendsFragment is not an
            // ActivityResultHandler.
            if (resultHandler == null)
                return
            resultHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val page = currentPage()

        // The page handles the press once; when it used it, nothing else happens.
        if (page is BackHandlingFragment) {
            if (page.handleBackPress()) {
                return
            }
        }

        // Then, in this order: close an open sheet, close search, go back to the first page, and
        // only on the first page exit.
        if (bottomSheetLayout!!.isSheetShowing) {
            bottomSheetLayout!!.dismissSheet()
        } else if (searchController!!.isOpen) {
            searchController!!.close()
        } else if (viewPager!!.currentItem != 0) {
            viewPager!!.setCurrentItem(0)
        } else {
            // enable_exit defaults to true, so without a stored choice the exit dialog shows
            // instead of the default back action.
            if (preferences.getBoolean("enable_exit", true)) {
                AppUtils.showExitDialog(getString(R.string.maki_name), this)
            } else {
                super.onBackPressed()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every fragment must exist before the adapter is attached below, since getItem reads
        // these fields.
        settingsFragment = MoreFragment()
        newsFeedFragment = HomeFragment.newInstance()
        friendsFragment = FriendsFragment.newInstance()

        // MessengerMaki gets MessengerFragment2, and any other type gets MessengerFragment.
        if (AppUtils.isMessengerEnabled(preferences)) {
            if (AppUtils.getMessengerType(preferences) == MessengerType.MessengerMaki)
                webFragment = MessengerFragment2()
            else
                messengerFragment = MessengerFragment()
        }

        socialFragment = SocialFragment()

        val title = getString(R.string.home_screen) + getString(R.string.facebook)
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(title)
            setTitle(title)
        }

        searchController = SearchController(this, preferences)

        bottomSheetLayout = findViewById(R.id.bottomsheet)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        titleView = toolbar.findViewById(R.id.toolbar_title)
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow)

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow)

        // SplashRunnable runs on this thread's looper 3000 ms, three seconds, after creation.
        Handler().postDelayed(SplashRunnable(this), 3000)

        // Disable messenger tab if messenger hidden
        if (!AppUtils.isMessengerEnabled(preferences)) {
            pageCount = 4
        }
        val adapter = MainPagerAdapter(supportFragmentManager)

        viewPager = findViewById<CustomViewPager>(R.id.container)
        viewPager!!.adapter = adapter
        viewPager!!.setPreferences(preferences)
        // A limit of 5 keeps every page alive, so pages are not recreated while the user switches
        // tabs.
        viewPager!!.setOffscreenPageLimit(5)

        val pageChangeListen = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // Hide main_group on the page right after the notifications tab
                val hideOptions = position == notificationsTabIndex + 1

                // notificationsTabIndex is read at each selection, so it sees the value onCreate
                // sets further down. Example: with messenger on it is 3, and the group hides on
                // page 4, the more page.
                optionsMenu?.setGroupVisible(R.id.main_group, !hideOptions)
            }
        }
        viewPager!!.addOnPageChangeListener(pageChangeListen)

        // use_fab defaults to false, so the button stays hidden unless the preference is set.
        if (preferences.getBoolean("use_fab", false)) {
            val fab = findViewById<FloatingActionButton>(R.id.menuFAB)
            fab.setOnClickListener(FabClickListener(this))
            if (ThemeUtils.isDarkTheme(this))
                fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_menu))
            fab.visibility = View.VISIBLE
        }

        // The same tab layout is inserted at the top of main_container or appended to
        // bottom_section, and the top variant hides its shadow.
        val top = preferences.getBoolean("top_tabs", false)
        val inflater = LayoutInflater.from(this)
        val tabsView = inflater.inflate(R.layout.material_tablayout, null, false) as LinearLayout

        if (top) {
            val container = findViewById<LinearLayout>(R.id.main_container)
            container.addView(tabsView, 0)
            tabsView.findViewById<View>(R.id.top_shadow).visibility = View.GONE
        } else {
            val container = findViewById<LinearLayout>(R.id.bottom_section)
            container.addView(tabsView)
        }

        // Four base tabs. With messenger enabled the messages entry goes in at index 2, which
        // makes five tabs and moves notifications to 3, the same order as getItem.
        val iconList = ArrayList<Int>(Arrays.asList(R.drawable.newsicon, R.drawable.account_multiple, R.drawable.bell, R.drawable.account_circle))
        val titleList = ArrayList<String>(Arrays.asList(getString(R.string.news_feed), getString(R.string.active_friends), getString(R.string.notifications), getString(R.string.settings_more)))

        if (AppUtils.isMessengerEnabled(preferences)) {
            iconList.add(2, R.drawable.facebook_messenger_settings)
            titleList.add(2, getString(R.string.messages))
            notificationsTabIndex = 3
        }

        tabLayout = findViewById(R.id.tabs)
        // Tabs are made from the adapter's getCount, so the icon loop below relies on iconList
        // having pageCount entries.
        tabLayout!!.setupWithViewPager(viewPager)


        for (i in iconList.indices) {
            val tab = tabLayout!!.getTabAt(i)
            tab!!.setIcon(iconList[i])
            tab.text = titleList[i]
        }

        // The accent indicator is set first and replaced by white in dark themes.
        tabLayout!!.setSelectedTabIndicatorColor(ThemeUtils.getAccentColor(this))

        // dark_theme
        if (ThemeUtils.isDarkTheme(this)) {
            tabLayout!!.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white))
            val selectedColor = ContextCompat.getColor(this, android.R.color.white)
            val color = ContextCompat.getColor(this, R.color.dark_inactive_tabs)

            // Tab 0 starts selected, so it gets the selected tint and every other tab gets the
            // inactive tint; later selections go to MainTabListener.
            tabLayout!!.getTabAt(0)!!.icon!!.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)

            for (i in 1..iconList.size - 1) {
                tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        } else {
            val color = ContextCompat.getColor(this, R.color.tabs_notactivie)
            tabLayout!!.getTabAt(0)!!.icon!!.setColorFilter(ThemeUtils.getAccentColor(this), PorterDuff.Mode.SRC_IN)

            for (i in 1..iconList.size - 1) {
                tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }

        tabLayout!!.addOnTabSelectedListener(MainTabListener(this))

        // The black theme takes precedence over the theme style, and other styles keep the
        // layout's own background.
        if (ThemeUtils.isBlackTheme(this)) {
            tabLayout!!.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        } else {
            val theme = themeStyle

            if (theme == ThemeStyle.DarkBlue) {
                tabLayout!!.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_primary_dark))
            } else if (theme == ThemeStyle.MaterialDark) {
                tabLayout!!.setBackgroundColor(ContextCompat.getColor(this, R.color.main_dark))
            } else if (theme == ThemeStyle.DarkBlueOld) {
                tabLayout!!.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_primary_dark_old))
            }
        }

        if (supportActionBar != null) {
            supportActionBar!!.setTitle(null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
        }

        // The facebook item is hidden from the switcher sheet, and updateMenu applies that change.
        socialMediaSheet = AppUtils.createMenuSheet(this, R.menu.list_switch_social, MenuSheetView.MenuType.GRID, getString(R.string.social_medias), SocialMediaListener(this))

        AppUtils.setupSocialSheet(socialMediaSheet, preferences, this)
        socialMediaSheet!!.menu.findItem(R.id.facebook).isVisible = false
        socialMediaSheet!!.updateMenu()

        moreSheet = AppUtils.createMenuSheet(this, R.menu.list_sheet, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), SheetItemListener(this))

        // scroll_elements defaults to true.
        if (preferences.getBoolean("scroll_elements", true)) {
            val toolbarParams = findViewById<View>(R.id.toolbarNavigation).layoutParams as AppBarLayout.LayoutParams
            // The toolbar scrolls off and comes back on any upward scroll.
            toolbarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        } else if (!preferences.getBoolean("top_tabs", false)) {
            // With fixed bars and bottom tabs, the pager's bottom margin is set once to the tab
            // area's measured height. The listener removes itself first, so it runs on the first
            // layout only.
            findViewById<View>(R.id.bottom_scroll_area).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<View>(R.id.bottom_scroll_area).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val pager: View = viewPager!!
                    val height = findViewById<View>(R.id.bottom_scroll_area).height
                    // Keep the pages clear of the bottom tab area
                    if (pager.layoutParams is ViewGroup.MarginLayoutParams) {
                        (pager.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, height)
                        pager.requestLayout()
                    }
                }
            })
        }

        val appbar = findViewById<AppBarLayout>(R.id.appbar)

        // Listen for toolbar offset changes
        appbar.addOnOffsetChangedListener(AppBarOffsetListener(this))

        // This defaults to true, so the first start opens IntroActivity. The flag is then cleared,
        // so later starts skip it.
        if (preferences.getBoolean("activity_intro_testing", true)) {
            startActivity(Intent(this, IntroActivity::class.java))
            preferences.edit().putBoolean("activity_intro_testing", false).apply()
        }

        toolbar.setOnClickListener(ToolbarClickListener(this))
        AppUtils.applySettings(preferences, this)

        // maki_plus defaults to true, so only an explicit false changes the title.
        if (!preferences.getBoolean("maki_plus", true)) {
            titleView!!.text = getString(R.string.maki_plus)
        }

        val isBottom = !preferences.getBoolean("top_tabs", false)
        AppUtils.setupNavigationLayout(this, findViewById<View>(R.id.constraintLayout), preferences, isBottom)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Delivered on the main thread, and only while registered between onStart and onStop.
        Toasty.info(this, event.message, Toast.LENGTH_LONG, false).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.maki_messenger -> {
                // Opens the installed app for the current messenger type, or shows a toast when
                // that package has no launch intent.
                val packageName = messengerType.packageName
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    startActivity(launchIntent)
                } else {
                    Toasty.info(this, getString(R.string.messenger_installed), Toast.LENGTH_LONG, false).show()
                }
                return true
            }
            R.id.maki_search -> {
                searchController!!.open()
                return true
            }
            R.id.maki_flow -> {
                bottomSheetLayout!!.showWithSheetView(moreSheet, null)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // cancel job if notifications were disabled in settings
        if (preferences.getBoolean("notif", true)) {
            // Every job of this app is cancelled first, so only the one built below stays
            // scheduled.
            jobScheduler.cancelAll()

            // notif_interval is in milliseconds and must parse as an integer, or parseInt throws;
            // the default is 30000, which is 30 seconds.
            val syncTime = Integer.parseInt(preferences.getString("notif_interval", "30000")!!)
            val serviceComponent = ComponentName(this, NotificationsJS::class.java)
            val builder = JobInfo.Builder(Scheduler.JOB_ID, serviceComponent)
            val bundle = PersistableBundle()
            bundle.putInt("JobSyncTime", syncTime)
            // The job runs no earlier than syncTime after scheduling and needs some network; the
            // interval also goes into the extras under JobSyncTime.
            builder.setPersisted(true).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(syncTime.toLong()).setExtras(bundle)
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnected == true
            // With a connection, the deadline equals the minimum latency, so the job runs at about
            // syncTime. Offline, there is no deadline, and the job waits for a network.
            if (isConnected) {
                builder.setOverrideDeadline(syncTime.toLong())
            }
            jobScheduler.schedule(builder.build())
        } else {
            jobScheduler.cancelAll()
        }
    }

    public override fun onItemSelected(item: String?) {
        AppUtils.handleSelectedItem(item, this)
    }

    /**
     * Opening an item also closes the search view, while selecting only hands the item to
     * AppUtils.
     */
    public override fun onItemOpened(item: String?) {
        AppUtils.openItem(item, this)
        searchController!!.close()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {// Inflate the menu; this adds items to the optionsMenu if it is present.
        val inflater = menuInflater
        // Stored before inflation so the page listener can reach main_group.
        optionsMenu = menu
        inflater.inflate(R.menu.menu_main, menu)
        // SimplifiedMessenger and MessengerMaki keep maki_messenger hidden, and every other type
        // shows it.
        if ((messengerType != MessengerType.SimplifiedMessenger) && (messengerType != MessengerType.MessengerMaki)) {
            val messengerItem = menu.findItem(R.id.maki_messenger)
            messengerItem.isVisible = true
        }
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // When first_social is last_social_first, last_used_social_media is reset to facebook on
        // destroy.
        val firstSocial = preferences.getString("first_social", "")
        if (firstSocial!!.equals("last_social_first")) {
            preferences.edit().putString("last_used_social_media", "facebook").apply()
        }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.refreshSettings(preferences, this)
        // Registered here and unregistered in onStop, so both onMessageEvent handlers run only
        // while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NoNetworkEvent) {
        // The snackbar stays until it is dismissed or its refresh action is used, and it is
        // anchored above the bottom tab area.
        val snackbar = Snackbar.make(findViewById<View>(R.id.constraintLayout), getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.refresh, (RefreshListener(this)))
        snackbar.setAnchorView(R.id.bottom_scroll_area)
        snackbar.show()
    }

    /**
     * Runs when an animation this activity listens to ends: the title becomes the facebook string,
     * and switch_layout fades in with fadeInAnimation.
     */
    override fun onAnimationEnd(animation: Animation) {
        titleView!!.setText(R.string.facebook)
        val layout = toolbar.findViewById<View>(R.id.switch_layout)
        layout.startAnimation(fadeInAnimation)
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}

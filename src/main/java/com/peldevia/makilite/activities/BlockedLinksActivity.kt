package com.peldevia.makilite.activities

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jude.swipbackhelper.SwipeBackHelper
import com.peldevia.makilite.R
import com.peldevia.makilite.utils.BlockedPage
import com.peldevia.makilite.utils.BlockedPagesAdapter
import com.peldevia.makilite.utils.Methods
import com.peldevia.makilite.utils.PreferencesUtility
import com.peldevia.makilite.utils.ThemeUtils

/**
 * Covers deprecated calls used here, such as PreferenceManager, Resources.getColor(int) and
 * toggleSoftInput.
 */
@Suppress("DEPRECATION")
class BlockedLinksActivity : AppCompatActivity() {

    //Variables initialization
    private var blockedPages: ArrayList<BlockedPage> = ArrayList()
    private var preferencesUtility: PreferencesUtility? = null
    var adapter: BlockedPagesAdapter? = null
    private var pinsRecycler: RecyclerView? = null
    private var emptyLayout: LinearLayout? = null

    private fun closeKeyboard() {
        // this will toggle the soft keyboard
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the current state, so it shows the keyboard when it is hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.setSettingsTheme(this@BlockedLinksActivity, this)
        setContentView(R.layout.activity_favorites)
        Methods.setSettings(this@BlockedLinksActivity)
        Methods.initSwipeBack(this)

        //Global preferences across the app
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@BlockedLinksActivity)

        //Initialize preference utility
        preferencesUtility = PreferencesUtility()

        //Create variables
        val floatingActionButton = findViewById<FloatingActionButton>(R.id.fab)

        //Assign value to the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (sharedPref.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this@BlockedLinksActivity)) {
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
        }
        // Defaults to true, so the screen stays on unless the user turns this off.
        if (sharedPref.getBoolean("keep_screen", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        //Try to read saved blocked pages
        try {
            //Get the blocked pages then set them to the array
            blockedPages = PreferencesUtility.getBlockedPages(this@BlockedLinksActivity)
            //Pins recycler view
            pinsRecycler = findViewById<RecyclerView>(R.id.pins_recyclerView)
            emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
            pinsRecycler!!.layoutManager = LinearLayoutManager(this@BlockedLinksActivity)
            // The empty-state check below reads adapter, pinsRecycler and emptyLayout as this
            // block assigns them; a failure here leaves the later ones null.
            adapter = BlockedPagesAdapter(this@BlockedLinksActivity, blockedPages, pinsRecycler!!, emptyLayout!!)
            pinsRecycler!!.adapter = adapter
        } catch (e: Exception) {
            //Ignore any error: the screen then opens without a list
        }
        // An empty list shows the empty layout in place of the recycler view.
        if (adapter == null || adapter!!.itemCount == 0) {
            pinsRecycler?.visibility = View.GONE
            emptyLayout?.visibility = View.VISIBLE
        } else {
            pinsRecycler!!.visibility = View.VISIBLE
            emptyLayout!!.visibility = View.GONE
        }
        // Pages are not added from this screen, so the layout's add button is hidden.
        floatingActionButton.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Saves the adapter's current list so removals made here persist when the screen is left;
        // with no list loaded there is nothing to save, and the stored pages stay as they are.
        if (adapter != null) PreferencesUtility.saveBlockedPages(adapter!!.blockedPages, this@BlockedLinksActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Saves a second time, wrapped in try so a failure cannot stop the swipe-back cleanup
            // that follows.
            PreferencesUtility.saveBlockedPages(adapter!!.blockedPages, this@BlockedLinksActivity)
        } catch (ignored: Exception) {
        }
        SwipeBackHelper.onDestroy(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Pairs with Methods.initSwipeBack in onCreate and SwipeBackHelper.onDestroy in onDestroy.
        SwipeBackHelper.onPostCreate(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the saved pages into blockedPages when the screen comes back to the
        // foreground.
        blockedPages = PreferencesUtility.getBlockedPages(this@BlockedLinksActivity)
    }
}

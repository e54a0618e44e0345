/*
 * Lets the user view, add and keep a list of blocked post keywords. onCreate loads the list stored
 * under "post_blocked_keywords" through PreferencesUtility. It hands that list to
 * BlockedKeywordsAdapter together with the recycler and the empty placeholder, then shows one or
 * the other depending on the item count. The floating button opens a themed text input dialog, and
 * its confirm callback adds non-blank text to the adapter. The adapter's postBlockedKeywords is
 * written back under the same key in onPause and again in onDestroy, so changes are stored
 * whenever the activity leaves the foreground.
 */
package com.peldevia.makilite.activities

import android.content.Context
import android.content.SharedPreferences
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
import com.peldevia.makilite.lovely.LovelyTextInputDialog
import com.peldevia.makilite.utils.BlockedKeywordsAdapter
import com.peldevia.makilite.utils.Methods
import com.peldevia.makilite.utils.PreferencesUtility
import com.peldevia.makilite.utils.ThemeUtils

class RemoveByKeywordActivity : AppCompatActivity(){



    private lateinit var pinsRecycler: RecyclerView
    private lateinit var preferencesUtility: PreferencesUtility

    private lateinit var emptyLayout: LinearLayout

    /**
     * Starts empty and is replaced by the stored list in onCreate and again in each onResume.
     */
    private var listOfKeywords: ArrayList<String> = ArrayList()
    /**
     * The adapter is nullable because it is assigned inside the try block in onCreate. Later code
     * dereferences it with !!, so it is expected to be set once that block has run.
     */
    var adapter: BlockedKeywordsAdapter? = null
    /**
     * This hides the soft keyboard, and leaves it hidden when it already is. It runs once for each
     * dialog button press.
     */
    private fun closeKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        ThemeUtils.setSettingsTheme(this, this)

        setContentView(R.layout.activity_favorites)

        Methods.setSettings(this)

        Methods.initSwipeBack(this)

        // The fab listener captures these preferences, so each dialog reads the theme settings at
        // the moment it opens.
        val preferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        preferencesUtility = PreferencesUtility()

        val fab: FloatingActionButton = findViewById(R.id.fab)
        val toolbar : Toolbar = findViewById(R.id.toolbar)

        // Only night-time auto mode darkens the toolbar here. A dark theme on its own leaves the
        // toolbar color to the theme.
        if (preferences.getBoolean("auto_night",false) && ThemeUtils.isNightTime(this)){
            toolbar.setBackgroundColor(
                resources.getColor(R.color.black)
            )
        }
        // The default is true, so the screen stays on unless keep_screen has been stored as false.
        if(preferences.getBoolean("keep_screen",true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // An exception anywhere in this block is caught and ignored. In that case adapter stays
        // null.
        try {
            listOfKeywords = PreferencesUtility.getPostKeywords(this, "post_blocked_keywords")

            pinsRecycler = findViewById(R.id.pins_recyclerView)
            emptyLayout = findViewById(R.id.empty_layout)

            pinsRecycler.layoutManager = LinearLayoutManager(this)

            adapter =
                BlockedKeywordsAdapter(
                    this,
                    listOfKeywords,
                    pinsRecycler,
                    emptyLayout
                )
                pinsRecycler.adapter = adapter
        }catch (e : Exception){

        }


       fab.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View) {

               val dialog = LovelyTextInputDialog(this@RemoveByKeywordActivity, R.style.EditTextTintTheme)
               dialog.setTitle(R.string.blocked_keywords)

               val useDarkTheme = preferences.getString("themes_preference", "") == "darktheme"
               val blueGreyDarkTheme =  preferences.getString("themes_preference", "") == "bluegreydark"
               val mredDark = preferences.getString("themes_preference", "") == "mreddark"
               // This holds a color resource id, not a color value: the primary color on dark
               // dialog backgrounds and black on white ones.
               val accentColor: Int

               if (useDarkTheme || blueGreyDarkTheme || mredDark ||
                   preferences.getBoolean("auto_night",false) && ThemeUtils.isNightTime(this@RemoveByKeywordActivity)){
                   dialog.setBackgroundColorRes(R.color.drawer_back)
                   dialog.setTopColorRes(R.color.drawer_back)
                   accentColor = R.color.colorPrimary
               }else{
                   dialog.setBackgroundColorRes(R.color.white)
                   dialog.setTopColorRes(R.color.white)
                   accentColor = R.color.black
               }
               dialog.setButtonsColorRes(accentColor)
               dialog.setIcon(R.drawable.blacklist)

               // The entered text is added as typed; a blank one is dropped, as it would match
               // every post.
               dialog.setConfirmButton(android.R.string.ok) confirm@{ text ->
                       if (text.isBlank()) {
                           closeKeyboard()
                           return@confirm
                       }

                       // This check runs before addItem. When the list is empty, the placeholder
                       // is swapped for the recycler so the first keyword becomes visible. With
                       // one or more items the recycler is already showing.
                       if (adapter!!.itemCount == 0){
                           pinsRecycler.visibility = View.VISIBLE
                           findViewById<View>(R.id.empty_layout).visibility = View.GONE
                       }

                       closeKeyboard()

                       // The text is added exactly as typed, with no trimming or duplicate check
                       // in this method.
                       adapter!!.addItem(text)
                   }
               // Cancel only hides the keyboard and leaves the list unchanged.
               dialog.setNegativeButton(android.R.string.cancel, View.OnClickListener {
                       closeKeyboard()

                   })
               dialog.show()

           }
       })
        // Sets the starting visibility from the loaded count: 0 keywords shows the placeholder,
        // and any other count shows the list.
        if (adapter!!.itemCount == 0){
            pinsRecycler.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }else{
            pinsRecycler.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

    }


    override fun onDestroy() {
        super.onDestroy()

        // Saves again under the same key. Any exception is caught, so SwipeBackHelper.onDestroy
        // below still runs.
        try {
            PreferencesUtility.savePostKeywords(
                adapter!!.postBlockedKeywords,
                this, "post_blocked_keywords"
            )
        }catch (e : Exception) {

        }
        SwipeBackHelper.onDestroy(this)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        // The toolbar's up arrow simply finishes the activity, and onPause then saves the list.
        if (id == android.R.id.home) {

            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause stores keywords added since the last save, even if onDestroy is
        // never reached.
        PreferencesUtility.savePostKeywords(
            adapter!!.postBlockedKeywords,
            this, "post_blocked_keywords"
        )
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Forwards this lifecycle step to the swipe-back helper that was set up in onCreate.
        SwipeBackHelper.onPostCreate(this)
    }

    override fun onResume() {
        super.onResume()
        listOfKeywords = PreferencesUtility.getPostKeywords(this,
            "post_blocked_keywords"
        )
    }
}

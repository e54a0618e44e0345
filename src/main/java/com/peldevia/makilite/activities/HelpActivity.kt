/*
 * Shows a help screen styled to the user's theme settings, with two contact buttons. onCreate
 * applies the settings theme before inflating the layout, switches text and backgrounds to dark
 * colors when a dark theme or night-time auto mode is active, and sets up the toolbar with an up
 * arrow. It then wires the buttons: one opens an email chooser prefilled with the app name and
 * device info, and the other opens a page inside TemplateActivity. onPostCreate and onDestroy pass
 * the matching lifecycle events to SwipeBackHelper.
 */
package com.peldevia.makilite.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jude.swipbackhelper.SwipeBackHelper
import com.peldevia.makilite.R
import com.peldevia.makilite.utils.Cleaner
import com.peldevia.makilite.utils.Methods
import com.peldevia.makilite.utils.ThemeUtils

class HelpActivity : AppCompatActivity() {

    private lateinit var mail: Button
    private lateinit var facebook: Button

    private lateinit var toolbar: Toolbar
    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The theme has to be applied before setContentView so that the inflated views pick it up.
        ThemeUtils.setSettingsTheme(this, this)

        setContentView(R.layout.activity_help)


        Methods.setSettings(this)

        Methods.initSwipeBack(this)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Each check reads themes_preference with an empty default, so an unset preference matches
        // none of the three dark names and the layout keeps its light colors.
        val useDarkTheme = preferences.getString("themes_preference", "") == "darktheme"
        val blueGreyDarkTheme =  preferences.getString("themes_preference", "") == "bluegreydark"

        val mredDark = preferences.getString("themes_preference", "") == "mreddark"

        val main_text : TextView = findViewById(R.id.main_body)
        val main_heading : TextView = findViewById(R.id.hello)
        val image_background: RelativeLayout = findViewById(R.id.image_background)
        val parent_layout: LinearLayout = findViewById(R.id.main_layout)

        // && binds tighter than ||, so auto_night counts only while isNightTime is true. For
        // example, "darktheme" recolors the screen at any hour, while a light theme with
        // auto_night on recolors it only at night.
        if(useDarkTheme || blueGreyDarkTheme || mredDark ||
            preferences.getBoolean("auto_night",false) && ThemeUtils.isNightTime(this)){
            main_text.setTextColor(resources.getColor(R.color.white))
            main_heading.setTextColor(resources.getColor(R.color.white))
            image_background.setBackgroundColor(resources.getColor(R.color.drawer_back))
            parent_layout.setBackgroundColor(resources.getColor(R.color.darcula))
        }

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // setSupportActionBar has just run, so the action bar is expected to exist here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The default is true, so the screen stays on unless keep_screen has been stored as false.
        // The flag holds while this window is shown.
        if (preferences.getBoolean("keep_screen", true)) {
            window
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        mail = findViewById(R.id.mail)
        facebook = findViewById(R.id.fbpage)

        mail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View){

                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The body
                // starts with two blank lines so the user types above the device info.
                val emailIntent = Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "help@support.example", null))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.maki_name))
                emailIntent.putExtra(Intent.EXTRA_TEXT,"\n\n${Cleaner.getDeviceInfo(this@HelpActivity)}")
                startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)))
            }
        })

        facebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View){

                // TemplateActivity receives the page address under the "LINK" extra.
                val intent = Intent(this@HelpActivity,TemplateActivity::class.java)
                intent.putExtra("LINK","https://m.facebook.com/examplepage/")
                startActivity(intent)
            }
        })

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Forwards this lifecycle step to the swipe-back helper that was set up in onCreate.
        SwipeBackHelper.onPostCreate(this)

    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the swipe-back handling when the activity is torn down.
        SwipeBackHelper.onDestroy(this)

    }

}

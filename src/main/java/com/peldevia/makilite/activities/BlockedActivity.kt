/*
 * Shows the screen displayed while access is blocked, filling it from the launching intent's
 * startTime and endTime extras and from the default shared preferences. onCreate sets up the
 * background image, the description and three click targets: an unlock path to SLoginActivity, a
 * settings path that may go through the PIN screen and come back through onActivityResult, and an
 * exit dialog. It also picks the social icon from the "first_social" preference. onResume
 * re-applies the notification schedule each time the screen returns, which relies on preferences
 * having been loaded in onCreate first.
 */
package com.peldevia.makilite.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.flaviofaria.kenburnsview.KenBurnsView
import com.peldevia.makilite.R
import com.peldevia.makilite.lovely.LovelyStandardDialog
import com.peldevia.makilite.newnotifies.Scheduler
import com.peldevia.makilite.pin.MakiPin
import com.peldevia.makilite.pin.managers.AppLockActivity
import com.peldevia.makilite.utils.ThemeUtils

class BlockedActivity : AppCompatActivity() {

    /**
     * Stays null until onCreate assigns it; setScheduler, showExitDialog and the click listeners
     * dereference it with !!, so they must only run after onCreate.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Replaced with a fresh Scheduler on every onResume on API 21 and above; below that it stays
     * null and setScheduler is never called.
     */
    private var mScheduler: Scheduler? = null
    /**
     * Passed to startActivityForResult for the PIN screen so that onActivityResult can tell that
     * result apart from others.
     */
    private val REQUEST_CODE_ENABLE = 11

    /**
     * The stored string must be standard Base64 of an encoded image file, not raw pixels.
     */
    private fun decodeBase64(input: String): Bitmap {
        // A string that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
        // which nothing here catches.
        val decodedBytes = Base64.decode(input, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    private fun setScheduler() {
        if (preferences!!.getBoolean("notif", false)) {
            // The interval is stored as a string and parsed here, so a stored "30000" schedules
            // with 30000 and an unset key falls back to 60000; a non-numeric value makes parseInt
            // throw NumberFormatException.
            mScheduler!!.schedule(Integer.parseInt(preferences!!.getString("notif_interval", "60000")!!), true)
        } else mScheduler!!.cancel()
    }

    private fun showExitDialog() {
        val dialog = LovelyStandardDialog(this@BlockedActivity)
        // The same preference is read three times and matched against three dark theme names; any
        // one of them selects the dark dialog colours.
        val darkThemeSet = preferences!!.getString("themes_preference", "") == "darktheme"
        val bgDarkSet = preferences!!.getString("themes_preference", "") == "bluegreydark"
        val mredDarkSet = preferences!!.getString("themes_preference", "") == "mreddark"
        val autoNight = preferences!!.getBoolean("auto_night", false)
        if (darkThemeSet || bgDarkSet || mredDarkSet) {
            dialog.setBackgroundColorRes(R.color.drawer_back)
            dialog.setTopColorRes(R.color.drawer_back)
            dialog.setButtonsColorRes(R.color.colorPrimary)
        } else if (autoNight && ThemeUtils.isNightTime(this)) {
            dialog.setBackgroundColorRes(R.color.drawer_back)
            dialog.setTopColorRes(R.color.drawer_back)
            dialog.setButtonsColorRes(R.color.colorPrimary)
        } else {
            dialog.setBackgroundColorRes(R.color.white)
            dialog.setTopColorRes(R.color.white)
            dialog.setButtonsColorRes(R.color.black)
        }
        dialog.setTitle(resources.getString(R.string.exit) + " " + getString(R.string.maki_name))
        dialog.setMessage(resources.getString(R.string.exit_message))
        dialog.setPositiveButton(R.string.ok) {
            // close this activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, finishAndRemoveTask also removes the task from the recent
                // apps list; older versions can only finish this activity.
                finishAndRemoveTask()
            } else {
                finish()
            }
        }
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings opens whenever the PIN request returns, because resultCode is not checked here.
        if (requestCode == REQUEST_CODE_ENABLE) {
            startActivity(Intent(this@BlockedActivity, SettingsHomeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.setAppColor(this@BlockedActivity, this)
        setContentView(R.layout.activity_blocked)

        //Global preferences across the app
        preferences = PreferenceManager.getDefaultSharedPreferences(this@BlockedActivity)

        // Either extra may be null when the caller does not supply it; both are passed unchanged
        // as format arguments to blocked_description.
        val startTime = intent.getStringExtra("startTime")
        val endTime = intent.getStringExtra("endTime")
        val imagePreference = preferences!!.getString("imagePreference", "")
        // An empty or absent preference leaves the image set in the layout; only a non-empty
        // string is decoded.
        if (imagePreference != null && imagePreference != "") {
            findViewById<KenBurnsView>(R.id.ken_burns_view).setImageBitmap(decodeBase64(imagePreference))
        }

        val text = getString(R.string.blocked_description, startTime, endTime)

        val descriptionText = findViewById<TextView>(R.id.descriptionText)
        descriptionText.text = text

        val facebook = findViewById<RelativeLayout>(R.id.facebook_about)
        facebook.setOnClickListener {
            val i = Intent(this@BlockedActivity, SLoginActivity::class.java)
            i.putExtra("isUnlock", true)
            // The unlock flag is passed to SLoginActivity, and finish() drops this screen so that
            // Back from the login screen does not return to it.
            startActivity(i)
            finish()
        }

        val makiSettings = findViewById<ImageView>(R.id.email_about)
        makiSettings.setOnClickListener {
            // When the locker is on, the PIN screen (type UNLOCK_PIN) must be passed before
            // settings opens; otherwise settings opens directly.
            if (preferences!!.getBoolean("maki_locker", false)) {
                val pinIntent = Intent(this@BlockedActivity, MakiPin::class.java)
                pinIntent.putExtra("type", AppLockActivity.UNLOCK_PIN)
                startActivityForResult(pinIntent, REQUEST_CODE_ENABLE)
            } else startActivity(Intent(this@BlockedActivity, SettingsHomeActivity::class.java))
        }

        val makiMore = findViewById<ImageView>(R.id.more_about)
        makiMore.setOnClickListener { showExitDialog() }

        // All ten flags come from one preference value, so at most one of them is true; a value
        // that matches none of them leaves the icon from the layout.
        val social = preferences!!.getString("first_social", "") == "facebook_first"
        val socialT = preferences!!.getString("first_social", "") == "twitter_first"
        val socialI = preferences!!.getString("first_social", "") == "instagram_first"
        val socialG = preferences!!.getString("first_social", "") == "google_first"
        val socialTu = preferences!!.getString("first_social", "") == "tumblr_first"
        val socialR = preferences!!.getString("first_social", "") == "reddit_first"
        val socialVK = preferences!!.getString("first_social", "") == "vk_first"
        val socialPinterest = preferences!!.getString("first_social", "") == "pinterest_first"
        val socialTelegram = preferences!!.getString("first_social", "") == "telegram_first"
        val socialLinkedIn = preferences!!.getString("first_social", "") == "linkedin_first"

        //Check first launch
        if (preferences!!.getBoolean("first_time_launch", true)) {
            findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.facebook)
            findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.facebook_white)
        } else {
            // The first matching branch sets both the accessibility description and the drawable.
            // For example, "reddit_first" sets R.string.reddit and R.drawable.reddit_white.
            if (social) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.facebook)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.facebook_white)
            } else if (socialT) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.twitter)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.twitter_white)
            } else if (socialI) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.instagram)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.instagram_white)
            } else if (socialG) {
                // The google_first branch sets the same Facebook description and drawable as the
                // first branch.
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.facebook)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.facebook_white)
            } else if (socialTu) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.tumblr)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.tumblr_white)
            } else if (socialR) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.reddit)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.reddit_white)
            } else if (socialVK) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.vk)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.vk_white)
            } else if (socialTelegram) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.telegram)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.telegram_white)
            } else if (socialPinterest) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.pinterest)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.pinterest_white)
            } else if (socialLinkedIn) {
                findViewById<ImageView>(R.id.icon_social).contentDescription = getString(R.string.linkedin)
                findViewById<ImageView>(R.id.icon_social).setImageResource(R.drawable.linkedin)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Scheduling is re-evaluated on every resume, so a notification setting changed in
        // settings takes effect when the user returns: it schedules when "notif" is true and
        // cancels otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScheduler = Scheduler(this@BlockedActivity)
            setScheduler()
        }
    }
}

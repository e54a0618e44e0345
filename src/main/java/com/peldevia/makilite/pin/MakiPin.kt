/*
 * Shows the PIN lock screen provided by AppLockActivity, with an optional saved background image
 * and a vibration on each wrong PIN. The image is stored in the default shared preferences as a
 * Base64 string under "imagePreference". onCreate reads it after super.onCreate and decodes it
 * only when it is not empty.
 */
package com.peldevia.makilite.pin

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.util.Base64
import android.widget.ImageView

import com.peldevia.makilite.R
import com.peldevia.makilite.pin.managers.AppLockActivity

class MakiPin : AppLockActivity() {

    private var preferences: SharedPreferences? = null

    /**
     * Malformed Base64 makes decode throw IllegalArgumentException.
     */
    fun decodeBase64(input: String): Bitmap {
        val decodedBytes = Base64.decode(input, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }


    /**
     * A wrong PIN gives a 200 ms vibration, and attempts is not used.
     */
    override fun onPinFailure(attempts: Int) {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }


    override fun onPinSuccess(attempts: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key falls back to "", and the check below then skips decoding.
        val imagePreference = preferences!!.getString("imagePreference", "")


        if (imagePreference != null && imagePreference != "") {
            findViewById<ImageView>(R.id.backgroundImage).setImageBitmap(decodeBase64(imagePreference))
        }

    }
}

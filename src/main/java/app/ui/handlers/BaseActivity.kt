/*
 * Loads preferences, app colour, current theme and messenger type before super.onCreate, then sets
 * the subclass's layout. The colour is set before super.onCreate so that views inflated afterwards
 * pick it up. Subclasses supply layoutId and must not read the lateinit fields before onCreate.
 */
package app.ui.handlers

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import app.main.core.AppUtils
import app.main.core.types.MessengerType
import app.main.core.types.ThemeStyle
import com.peldevia.makilite.utils.ThemeUtils

/**
 * A themed screen with its layout set in onCreate: the theme, the preferences and the chosen
 * messenger are in place before the subclass looks up its views.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var preferences: SharedPreferences
    /**
     * This is never assigned here, so a subclass must set it first; reading it earlier throws.
     */
    lateinit var toolbar: Toolbar
    lateinit var messengerType: MessengerType
    lateinit var themeStyle: ThemeStyle

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        ThemeUtils.setAppColor(this, this)
        themeStyle = ThemeUtils.getCurrentTheme(this)
        messengerType = AppUtils.getMessengerType(preferences)
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }
}

/*
 * Shows an about screen. It applies the app color, makes sure preference defaults exist and reads
 * the chosen theme once, then fills in the version text and header image and wires up three icons.
 * The overflow icon builds a fresh menu sheet on every tap and shows it in the bottom-sheet
 * layout. Choosing an item dismisses the sheet, then opens a browser, another activity or a themed
 * dialog. The back key closes an open sheet before it leaves the screen.
 */
package com.peldevia.makilite.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import com.peldevia.makilite.R
import com.peldevia.makilite.lovely.LovelyStandardDialog
import com.peldevia.makilite.utils.Cleaner
import com.peldevia.makilite.utils.ThemeUtils

class AboutActivity : AppCompatActivity() {
    /**
     * Found in onCreate. The menu listener and onBackPressed dereference it with !!, so both rely
     * on onCreate having run and on the layout containing the bottomsheet id.
     */
    private var bottomSheetLayout: BottomSheetLayout? = null
    /**
     * Set once in onCreate and reused inside the click listeners for the auto_night check.
     */
    private var preferences: SharedPreferences? = null

    private val versionString = "Maki 3.4.3 Sakura"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeUtils.setAppColor(this, this)

        // With false as the last argument, defaults from each XML are written only if they were
        // never set, so stored choices survive and later reads find values.
        PreferenceManager.setDefaultValues(this, R.xml.general, false)
        PreferenceManager.setDefaultValues(this, R.xml.special, false)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // The three flags are read once here, so a theme change made while this screen is open
        // only takes effect when the activity is recreated. A missing key yields an empty string,
        // which leaves all three flags false and picks the light colors.
        val isDarkTheme = preferences!!.getString("themes_preference", "") == "darktheme"
        val isBlueGreyDark = preferences!!.getString("themes_preference", "") == "bluegreydark"
        val isMRedDark = preferences!!.getString("themes_preference", "") == "mreddark"

        setContentView(R.layout.activity_about)

        val appVersion = findViewById<TextView>(R.id.app_version)
        appVersion.text = versionString

        val kenburns = findViewById<KenBurnsView>(R.id.headerBackground)
        // Picasso loads the header asynchronously; the bundled drawable shows while it loads and
        // stays if the load fails.
        Picasso.get().load("https://hsto.org/webt/l1/sk/eb/l1skebs4ezslek47n5t8emkuz4k.jpeg")
                .placeholder(R.drawable.ss)
                .error(R.drawable.ss)
                .into(kenburns)

        bottomSheetLayout = findViewById(R.id.bottomsheet)

        val facebook = findViewById<ImageView>(R.id.facebook)
        val email = findViewById<ImageView>(R.id.email)
        val more = findViewById<ImageView>(R.id.more)

        // Opens the page inside TemplateActivity, passing the address under the LINK extra instead
        // of launching an external browser.
        facebook.setOnClickListener {
            val template = Intent(this, TemplateActivity::class.java)
            template.putExtra("LINK", "https://m.facebook.com/examplepage/")

            startActivity(template)
        }

        email.setOnClickListener {
            // ACTION_SENDTO with a mailto Uri narrows the chooser to email apps.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@mail.example", null)).apply {
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.maki_name))
                // this@AboutActivity is needed because inside apply, this is the Intent. The two
                // leading newlines leave room to type above the device info from Cleaner.
                putExtra(Intent.EXTRA_TEXT, "\n\n" + Cleaner.getDeviceInfo(this@AboutActivity))
            }, getString(R.string.choose_email_client)))
        }

        more.setOnClickListener {
            // A new MenuSheetView is built on each tap, so its background reflects the night check
            // at that moment.
            val menuSheetView = MenuSheetView(this, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), MenuSheetView.OnMenuItemClickListener { item ->
                val id = item.itemId

                // Dismissing first keeps the sheet from staying open behind a dialog or under a
                // launched activity.
                if (bottomSheetLayout!!.isSheetShowing) {
                    bottomSheetLayout!!.dismissSheet()
                }

                when (id) {
                    R.id.help_translate -> {
                        val link = "https://translations.example/collaboration/project?id=100000"
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                    }

                    R.id.ratemaki -> {
                        val link = "https://play.google.com/store/apps/details?id=com.peldevia.makilite"
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(browserIntent)
                    }

                    R.id.purchase_problems -> {
                        val contact = Intent(this, HelpActivity::class.java)
                        startActivity(contact)
                    }

                    R.id.thanks -> {
                        val dialog = LovelyStandardDialog(this)

                        // Dark themes and night mode get the dark dialog colors
                        if (isDarkTheme || isBlueGreyDark || isMRedDark) {
                            dialog.setBackgroundColorRes(R.color.drawer_back)
                            dialog.setTopColorRes(R.color.drawer_back)
                            dialog.setButtonsColorRes(R.color.colorPrimary)
                        } else {

                            // Reached only for light themes. For example, auto_night true and
                            // ThemeUtils reporting night gives a drawer_back background with
                            // colorPrimary buttons; otherwise the dialog is white with black
                            // buttons.
                            if (preferences!!.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
                                dialog.setBackgroundColorRes(R.color.drawer_back)
                                dialog.setTopColorRes(R.color.drawer_back)
                                dialog.setButtonsColorRes(R.color.colorPrimary)
                            } else {
                                dialog.setBackgroundColorRes(R.color.white)
                                dialog.setTopColorRes(R.color.white)
                                dialog.setButtonsColorRes(R.color.black)
                            }
                        }

                        dialog.setTitle(R.string.thanks_to)
                        dialog.setMessage(Html.fromHtml(resources.getString(R.string.thanks_to_text)))
                        dialog.setPositiveButton(R.string.close, null)
                        dialog.show()

                    }

                    R.id.license -> {
                        val dialog = LovelyStandardDialog(this)

                        // Same three-way color choice as the thanks dialog.
                        if (isDarkTheme || isBlueGreyDark || isMRedDark) {
                            dialog.setBackgroundColorRes(R.color.drawer_back)
                            dialog.setTopColorRes(R.color.drawer_back)
                            dialog.setButtonsColorRes(R.color.colorPrimary)
                        } else {
                            if (preferences!!.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
                                dialog.setBackgroundColorRes(R.color.drawer_back)
                                dialog.setTopColorRes(R.color.drawer_back)
                                dialog.setButtonsColorRes(R.color.colorPrimary)
                            } else {
                                dialog.setBackgroundColorRes(R.color.white)
                                dialog.setTopColorRes(R.color.white)
                                dialog.setButtonsColorRes(R.color.black)
                            }
                        }

                        dialog.setTitle(resources.getString(R.string.license))
                        dialog.setMessage(Html.fromHtml(resources.getString(R.string.license_text)))
                        dialog.setPositiveButton(R.string.close, null)
                        dialog.show()
                    }
                }

                // Returning true reports the click as handled for every item, including ids not
                // matched above.
                true
            })

            menuSheetView.inflateMenu(R.menu.list_about)
            menuSheetView.updateMenu()

            // The sheet uses different colors from the dialogs: darktheme gets black, bluegreydark
            // and mreddark get drawer_back, and a light theme with auto_night on at night also
            // gets black.
            val color: Int
            if (isBlueGreyDark || isMRedDark) {
                color = R.color.drawer_back
            } else if (isDarkTheme) {
                color = R.color.black
            } else {
                if (preferences!!.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
                    color = R.color.black
                } else {
                    color = R.color.white
                }
            }

            // The chosen value is a resource id, so it is resolved to a color int before being
            // applied.
            menuSheetView.setBackgroundColor(resources.getColor(color))

            bottomSheetLayout!!.showWithSheetView(menuSheetView)
        }
    }

    override fun onBackPressed() {
        // A back press with a sheet showing only closes the sheet; the next press leaves the
        // activity.
        if (bottomSheetLayout!!.isSheetShowing()) {
            bottomSheetLayout!!.dismissSheet();
        } else {
            super.onBackPressed()
        }
    }
}

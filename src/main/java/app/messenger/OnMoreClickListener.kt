/*
 * Handles a click on the profile card by opening the relative path "me" in the in-app browser;
 * fullLink turns it into a full site link.
 */
package app.messenger

import android.view.View
import android.widget.TextView
import app.main.core.AppUtils
import com.peldevia.makilite.R

/** A tap on the more page's profile card opens the user's own profile. */
class OnMoreClickListener(val fragment: MoreFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // A missing profile_name view gives a null name.
        val name = v.findViewById<TextView>(R.id.profile_name)?.text?.toString()
        AppUtils.openItem("me", name, fragment.mContext)
    }
}

/*
 * Handles a long press on the profile card. Returning false while quick view is off lets the
 * normal long-press handling go on, and returning true consumes the press.
 */
package app.messenger

import android.view.View
import android.widget.TextView
import app.main.core.AppUtils
import com.peldevia.makilite.R

/** A long press on the profile card shows the user's own profile in the quick view, when enable_quickview is on. */
class OnMoreLongClickListener(val fragment: MoreFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // enable_quickview counts as off when unset.
        if (!fragment.preferences.getBoolean("enable_quickview", false)) {
            return false
        }
        val name = v.findViewById<TextView>(R.id.profile_name)?.text?.toString()
        AppUtils.openQuickView(name, fragment.mContext, "me")
        return true
    }
}

/*
 * Click listener that asks the hosting activity of a MoreFragment for whichever of the given
 * permissions are not yet granted.
 */
package app.messenger

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View

class PermissionRequestClickListener(
    val owner: MoreFragment,
    val permissions: Array<String>
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val activity: Activity = owner.mActivity
        // Ask only for the permissions that are not granted yet
        val missingPermissions = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

        // The permission result comes back carrying request code 101.
        activity.requestPermissions(missingPermissions.toTypedArray(), 101)

    }
}

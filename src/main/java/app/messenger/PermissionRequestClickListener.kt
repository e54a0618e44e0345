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
        val mActivity: Activity = owner.mActivity
        // Ask only for the permissions that are not granted yet
        val missingPermissions = permissions.filter { mActivity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        val list = missingPermissions.toTypedArray()

        // 101 is the request code handed back to the activity's permission result callback, so
        // results can be matched.
        mActivity.requestPermissions(list, 101)

    }
}

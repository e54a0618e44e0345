/*
 * Checks and requests the draw-over-other-apps grant: canDrawOverlays tells whether it is held,
 * and getPermissionIntent opens the system settings page for this app's package.
 */
package app.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" permission that chat heads need.
 */
public final class OverlayPermissions {
    private OverlayPermissions() {
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 (M) there is no runtime grant, so the check returns true before
        // Settings.canDrawOverlays, which is missing on those levels, is reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static Intent getPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }
}

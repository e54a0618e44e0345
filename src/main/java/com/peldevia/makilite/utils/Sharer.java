/*
 * A single stateless gate to call before saving to shared storage. The permission answer is
 * delivered later to the activity's onRequestPermissionsResult under request code 1, so the caller
 * has to try again after it arrives.
 */
package com.peldevia.makilite.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Sharer {

    private static final int REQUEST_STORAGE = 1;

    /**
     * Whether an image can be saved now: shared storage is mounted and the storage permission is
     * held. Without the permission it is asked for, and false is returned.
     */
    public static boolean resolve(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return false;
        }
        // Read-only or unmounted storage gives false even when the permission is held.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

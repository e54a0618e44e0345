package app.settings.prefs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.peldevia.makilite.pin.MakiPin;
import com.peldevia.makilite.pin.managers.AppLockActivity;

import java.util.Objects;

/**
 * Opens MakiPin from the privacy settings, but first asks for USE_FINGERPRINT when
 * fingerprintChecker.isHardwareDetected() is true and the permission is missing.
 */
public final class FingerprintClickListener implements View.OnClickListener {
    public final PrivacyPrefsFragment fragment;
    public final FingerprintManagerCompat fingerprintChecker;

    @Override
    public final void onClick(View view) {
        if (fingerprintChecker.isHardwareDetected()) {
            FragmentActivity activity = fragment.getActivity();
            Objects.requireNonNull(activity);
            // When the permission has to be requested, request code 3 is used and MakiPin is not
            // opened on this click.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
                FragmentActivity permissionActivity = fragment.getActivity();
                Objects.requireNonNull(permissionActivity);
                int permission = ContextCompat.checkSelfPermission(permissionActivity, "android.permission.USE_FINGERPRINT");
                String[] permissions = {"android.permission.USE_FINGERPRINT"};
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(fragment.getActivity(), permissions, 3);
                }
                return;
            }
        }
        // Also reached when fingerprintChecker.isHardwareDetected() is false, with no permission check at all.
        Intent intent = new Intent(fragment.getActivity(), MakiPin.class);
        intent.putExtra("type", AppLockActivity.ENABLE_PINLOCK);
        fragment.startActivityForResult(intent, 1001);
    }

    public FingerprintClickListener(PrivacyPrefsFragment fragment, FingerprintManagerCompat fingerprintManager) {
        this.fragment = fragment;
        this.fingerprintChecker = fingerprintManager;
    }
}

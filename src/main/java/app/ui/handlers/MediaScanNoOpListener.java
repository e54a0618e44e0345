/*
 * Shared scan-completion listener that ignores the result, for media scans whose path and URI need
 * no follow-up.
 */
package app.ui.handlers;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanNoOpListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final MediaScanNoOpListener INSTANCE = new MediaScanNoOpListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}

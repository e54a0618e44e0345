/*
 * Receives the result of video source extraction and tells the VideoPlayer what to play. An error
 * or a single source leads to playVideo(null), while several qualities lead to the first HD
 * source, with the HD menu item shown.
 */
package app.ui.handlers;

import android.view.Menu;
import android.view.MenuItem;

import app.ui.utils.extractor.VideoCallback;
import app.ui.utils.video.VideoSource;
import com.peldevia.makilite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSelectionCallback implements VideoCallback {
    public final VideoPlayer host;

    public VideoSelectionCallback(VideoPlayer videoPlayer) {
        this.host = videoPlayer;
    }

    @Override
    public void onError() {
        // An extraction failure plays as if no source were chosen, the same call made for a
        // single-source result.
        VideoPlayer videoPlayer = this.host;
        videoPlayer.playVideo(null);
    }

    @Override
    public void onResult(ArrayList<VideoSource> vidURL, boolean hasMultipleQualities) {
        Intrinsics.checkNotNullParameter(vidURL, "vidURL");
        // Quality choice applies only when there are several sources. The first "HD" source is
        // played and reveals the hd_video item if the menu exists. If no source is "HD", the
        // video plays as with a single source, through playVideo(null).
        if (hasMultipleQualities && vidURL.size() > 1) {
            VideoPlayer videoPlayer = this.host;
            Objects.requireNonNull(videoPlayer);
            Iterator<VideoSource> it = vidURL.iterator();
            while (it.hasNext()) {
                VideoSource source = it.next();
                Intrinsics.checkNotNullExpressionValue(source, "model");
                // The match is exact and case-sensitive, so "hd" does not count; with qualities
                // [SD, HD, HD], the second source plays and the loop stops.
                if (Intrinsics.areEqual(source.quality, "HD")) {
                    // This callback only ever sets hdAvailable to true, never back to false.
                    videoPlayer.hdAvailable = true;
                    Menu menu = videoPlayer.menu;
                    if (menu != null) {
                        Intrinsics.checkNotNull(menu);
                        MenuItem findItem = menu.findItem(R.id.hd_video);
                        Intrinsics.checkNotNullExpressionValue(findItem, "menu!!.findItem(R.id.hd_video)");
                        findItem.setVisible(true);
                    }
                    videoPlayer.playVideo(source);
                    return;
                }
            }
            videoPlayer.playVideo(null);
            return;
        }
        // Reached when the flag is false or the list holds at most one source; the list itself is
        // not passed on.
        VideoPlayer videoPlayer = this.host;
        videoPlayer.playVideo(null);
    }
}

/*
 * Turns a pick in the social-sites sheet into a launch of the in-app browser. onMenuItemClick
 * looks the item id up through hostOf and, for a known site, starts SocialsOpenActivity with the
 * host in the "url" extra. The activity given at construction supplies both the sheet layout and
 * the context for the launch.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SocialsOpenActivity;

/** The social sheet: opens the chosen site in the in-app browser. */
public final class SocialMediaListener implements MenuSheetView.OnMenuItemClickListener {
    public final MainActivity activity;

    public SocialMediaListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** The site's host, as the launcher passes it in the "url" extra. */
    static String hostOf(int itemId) {
        // Only a bare host comes back, with no scheme or path; for example R.id.reddit gives
        // "reddit.com". Any id not listed gives null.
        if (itemId == R.id.facebook) return "m.facebook.com";
        if (itemId == R.id.twitter) return "mobile.twitter.com";
        if (itemId == R.id.instagram) return "instagram.com";
        if (itemId == R.id.tumblr) return "tumblr.com";
        if (itemId == R.id.reddit) return "reddit.com";
        if (itemId == R.id.vk) return "vk.com";
        if (itemId == R.id.pinterest) return "pinterest.com";
        if (itemId == R.id.telegram) return "web.telegram.org";
        if (itemId == R.id.linkedin) return "www.linkedin.com";
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Runs before the id check, so the sheet closes for every item, including ones hostOf does
        // not know.
        activity.getBottomSheetLayout().dismissSheet();
        String host = hostOf(item.getItemId());
        if (host == null) {
            return false;
        }
        Intent intent = new Intent(activity, SocialsOpenActivity.class);
        intent.putExtra("url", host);
        activity.startActivity(intent);
        return true;
    }
}

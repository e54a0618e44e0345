/*
 * Handles choices in the more sheet by acting on the web view of the page the main activity shows
 * now. onMenuItemClick closes the sheet, finds the first web view in the current page's views and
 * takes its address and title. With no web view or no address it returns false and does nothing
 * else. Each item then shares, opens, bookmarks or pins a home-screen shortcut to that address.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

/**
 * The more sheet (list_sheet) acts on the page now showing: share its link, open it in a
 * browser, pin it, or put a shortcut to it on the home screen.
 */
public final class SheetItemListener implements MenuSheetView.OnMenuItemClickListener {
    public final MainActivity activity;

    public SheetItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** The first web view in the page's views, or null. */
    static WebView findWebView(View view) {
        // Searches depth-first with children in order, and a WebView is returned without searching
        // inside it.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The sheet closes even when no action follows.
        activity.getBottomSheetLayout().dismissSheet();
        // The page's view is null before it has been created, and findWebView then returns null.
        WebView webView = findWebView(activity.currentPage().getView());
        if (webView == null || webView.getUrl() == null) {
            return false;
        }
        String url = webView.getUrl();
        // A null or empty title falls back to the address, so bookmarks and shortcut labels always
        // have some text.
        String title = webView.getTitle() == null || webView.getTitle().isEmpty() ? url : webView.getTitle();
        int id = item.getItemId();
        if (id == R.id.share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_action)));
        } else if (id == R.id.open_in) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (id == R.id.favorites) {
            Pin pin = new Pin();
            pin.setTitle(title);
            pin.setUrl(url);
            // Reads the stored list, appends the pin and writes the list back, so the same address
            // can be added more than once.
            ArrayList<Pin> pins = PreferencesUtility.getBookmarks(activity);
            pins.add(pin);
            PreferencesUtility.saveBookmarks(pins, activity);
            Toasty.success(activity, activity.getString(R.string.added), Toast.LENGTH_SHORT, true).show();
        } else if (id == R.id.shortcut) {
            // The shortcut reopens the address in SocialsOpenActivity. The address also serves as
            // the shortcut id, so pinning the same page again reuses that id.
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, SocialsOpenActivity.class);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, url)
                    .setShortLabel(title)
                    .setIcon(IconCompat.createWithResource(activity, R.mipmap.ic_launcher))
                    .setIntent(open)
                    .build();
            // No callback is passed, and the boolean result, false when the launcher can't pin, is
            // not read.
            ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
        } else {
            // Unknown items return false, leaving them to other handlers.
            return false;
        }
        return true;
    }
}

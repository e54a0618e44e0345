package app.ui.handlers;

import android.content.Intent;
import android.view.MenuItem;

import app.main.core.AppUtils;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.FavoritesActivity;
import com.peldevia.makilite.activities.SettingsHomeActivity;

/** The more sheet: the other sites, the pins, the settings and exit. */
public final class SheetItemListener implements MenuSheetView.OnMenuItemClickListener {
    public final MainActivity activity;

    public SheetItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sheet_social) {
            activity.getBottomSheetLayout().dismissSheet(() ->
                    activity.getBottomSheetLayout().showWithSheetView(activity.getSocialMediaSheet()));
            return true;
        }
        activity.getBottomSheetLayout().dismissSheet();
        if (id == R.id.sheet_pins) {
            Intent intent = new Intent(activity, FavoritesActivity.class);
            intent.putExtra("preferenceKey", "simple_pins");
            activity.startActivity(intent);
        } else if (id == R.id.sheet_settings) {
            activity.startActivity(new Intent(activity, SettingsHomeActivity.class));
        } else if (id == R.id.sheet_exit) {
            AppUtils.showExitDialog(activity.getString(R.string.maki_name), activity);
        } else {
            return false;
        }
        return true;
    }
}

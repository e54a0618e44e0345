/*
 * Shows the main activity's more sheet in its bottom sheet layout when the floating button is
 * clicked. Both views are taken from the activity at click time.
 */
package app.ui.handlers;

import android.view.View;

import com.peldevia.makibase.activities.MainActivity;

/** The menu button (use_fab) opens the more sheet. */
public final class FabClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FabClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.getBottomSheetLayout().showWithSheetView(activity.getMoreSheet());
    }
}

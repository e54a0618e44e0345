/*
 * Opens the social-sites sheet on a toolbar tap, taking both the sheet layout and the sheet view
 * from the activity given at construction.
 */
package app.ui.handlers;

import android.view.View;

import com.peldevia.makibase.activities.MainActivity;

/** A tap on the toolbar (the site's name) opens the sheet of the other sites. */
public final class ToolbarClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.getBottomSheetLayout().showWithSheetView(activity.getSocialMediaSheet());
    }
}

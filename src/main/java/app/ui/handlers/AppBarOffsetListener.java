/*
 * Fades the toolbar's switch_layout in step with how far the app bar has collapsed.
 */
package app.ui.handlers;

import com.google.android.material.appbar.AppBarLayout;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;

/** While the toolbar scrolls away its title fades with it. */
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final MainActivity activity;

    public AppBarOffsetListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // The offset runs from 0 down to -range. With range 200, an offset of -50 gives 0.75 and
        // -200 gives 0. A range of 0 keeps the layout opaque and avoids a division by zero.
        float alpha = range == 0 ? 1f : 1f - Math.abs(verticalOffset) / (float) range;
        activity.getToolbar().findViewById(R.id.switch_layout).setAlpha(alpha);
    }
}

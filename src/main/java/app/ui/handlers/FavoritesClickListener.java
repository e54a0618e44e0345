/*
 * Click handler for a FavoritesActivity that closes the activity's search on any click, whichever
 * view was clicked.
 */
package app.ui.handlers;

import android.view.View;

import com.peldevia.makibase.activities.FavoritesActivity;

public final class FavoritesClickListener implements View.OnClickListener {
    public final FavoritesActivity activity;

    public FavoritesClickListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.hideSearch();
    }
}

/*
 * Search handler for the favorites list: typing does nothing, and only a submitted query filters.
 * On submit it marks the activity as searching, swaps the first menu item's icon for a close icon,
 * filters the favorites by the query and then hides the search view.
 */
package app.ui.handlers;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.peldevia.makibase.activities.FavoritesActivity;
import com.peldevia.makilite.R;

import kotlin.jvm.internal.Intrinsics;

public final class FavoritesSearchListener implements SearchView.OnQueryTextListener {
    public final FavoritesActivity activity;

    public FavoritesSearchListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // The flag is set before the menu check, so it stays set even when an unset menu ends in
        // the throw below.
        this.activity.isSearching = true;
        Menu menu = this.activity.menu;
        if (menu != null) {
            MenuItem item = menu.getItem(0);
            Intrinsics.checkNotNullExpressionValue(item, "menu.getItem(0)");
            item.setIcon(this.activity.getDrawable(R.drawable.ic_close_white));
            this.activity.filterFavorites(query, false);
            this.activity.hideSearch();
            return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("menu");
        throw null;
    }
}

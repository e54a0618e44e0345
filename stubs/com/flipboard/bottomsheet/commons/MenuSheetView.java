/*
 * Stand-in for the flipboard bottomsheet library's MenuSheetView
 * (com.flipboard.bottomsheet.commons), which no registry serves: a sheet that lists the visible
 * items of a menu resource under a title, as rows (LIST) or three to a row (GRID), and reports
 * the tapped item. Only the members the app calls.
 */
package com.flipboard.bottomsheet.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewConstructor", "RestrictedApi"})
public class MenuSheetView extends FrameLayout {

    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private static final int GRID_COLUMNS = 3;

    private final MenuType menuType;
    private final CharSequence title;
    private final OnMenuItemClickListener listener;
    private final MenuBuilder menu;
    private final LinearLayout list;
    private final List<TextView> texts = new ArrayList<>();
    private int textColor = Color.BLACK;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.menuType = menuType;
        this.title = title;
        this.listener = listener;
        this.menu = new MenuBuilder(context);
        setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateMenu();
    }

    public void inflateMenu(int menuRes) {
        new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    /** Lists the menu's visible items again, after items were shown, hidden or added. */
    public void updateMenu() {
        list.removeAllViews();
        texts.clear();
        int pad = dp(16);
        if (title != null && title.length() > 0) {
            TextView titleView = text(title, null, false);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setAlpha(0.7f);
            titleView.setPadding(pad, pad, pad, pad / 2);
            titleView.setClickable(false);
            list.addView(titleView);
        }
        LinearLayout row = null;
        int inRow = 0;
        // Each visible top-level item becomes one cell, with no group separators and no rows for
        // submenu items; the library's MenuSheetView also lists a visible submenu's items and, in
        // LIST mode, puts separators between groups.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView cell = text(item.getTitle(), item.getIcon(), menuType == MenuType.GRID);
            cell.setEnabled(item.isEnabled());
            cell.setOnClickListener(v -> listener.onMenuItemClick(item));
            if (menuType == MenuType.LIST) {
                list.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
                continue;
            }
            if (row == null || inRow == GRID_COLUMNS) {
                row = new LinearLayout(getContext());
                row.setWeightSum(GRID_COLUMNS);
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                inRow = 0;
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            inRow++;
        }
    }

    /** Also picks a text colour that stays readable on the new background. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        textColor = luminance < 0.5 ? Color.WHITE : Color.BLACK;
        for (TextView t : texts) t.setTextColor(textColor);
    }

    private TextView text(CharSequence label, Drawable icon, boolean grid) {
        TextView t = new TextView(getContext());
        t.setText(label);
        t.setTextColor(textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid ? 13 : 16);
        t.setClickable(true);
        t.setFocusable(true);
        t.setCompoundDrawablePadding(dp(grid ? 8 : 24));
        if (grid) {
            t.setGravity(Gravity.CENTER);
            t.setPadding(dp(8), dp(16), dp(8), dp(16));
            t.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
            t.setGravity(Gravity.CENTER_VERTICAL);
            t.setPadding(dp(16), 0, dp(16), 0);
            t.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        texts.add(t);
        return t;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}

/*
 * Makes two TimePickers set to the same initial time and puts them on a TabHost built in code,
 * with start on the first tab and end on the second. getRange reads both clocks at once for the
 * dialog that hosts this layout.
 */
package com.peldevia.makilite.timepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TimePicker;

import com.peldevia.makilite.R;

/**
 * The picker's body: a clock for the start time and one for the end time, on two tabs.
 */
public class RadialPickerLayout extends LinearLayout {

    final TimePicker start;
    final TimePicker end;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        setOrientation(VERTICAL);
        start = clock(context, hourOfDay, minute, is24HourMode);
        end = clock(context, hourOfDay, minute, is24HourMode);

        TabHost tabs = new TabHost(context, null);
        TabWidget widget = new TabWidget(context);
        widget.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        content.addView(start);
        content.addView(end);
        // TabHost shows a tab's clock when it is chosen and hides it when another is, so only
        // the first tab's clock shows at the start.
        end.setVisibility(GONE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.addView(widget);
        column.addView(content);
        tabs.addView(column);
        // setup() finds the TabWidget and the FrameLayout by the android ids set above, so it must
        // come after they are added and before addTab.
        tabs.setup();
        // The factory returns the existing clock as the tab content rather than building a new
        // view.
        tabs.addTab(tabs.newTabSpec("start").setIndicator(context.getString(R.string.from)).setContent(tag -> start));
        tabs.addTab(tabs.newTabSpec("end").setIndicator(context.getString(R.string.to)).setContent(tag -> end));
        addView(tabs);
    }

    @SuppressWarnings("deprecation")
    private static TimePicker clock(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        return picker;
    }

    @SuppressWarnings("deprecation")
    int[] getRange() {
        // The order is start hour, start minute, end hour, end minute; hours run from 0 to 23 even
        // in 12-hour view.
        return new int[]{start.getCurrentHour(), start.getCurrentMinute(), end.getCurrentHour(), end.getCurrentMinute()};
    }
}

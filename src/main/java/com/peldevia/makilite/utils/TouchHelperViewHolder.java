/*
 * Row hooks called when the drag callback picks a row up and releases it.
 */
package com.peldevia.makilite.utils;

public interface TouchHelperViewHolder {

    void onItemSelected();
    void onItemClear();

}

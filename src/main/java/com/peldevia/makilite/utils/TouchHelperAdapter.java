/*
 * Target of each drag step from TouchHelperCallback, given source and target positions.
 */
package com.peldevia.makilite.utils;

public interface TouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
}

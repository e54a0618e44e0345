/*
 * Immutable value holder. All three strings are set once in the constructor and never checked, so
 * a malformed time shows up only where it is parsed; ThemeUtils.isCorrectTime, which takes such
 * strings, answers false for one.
 */
package com.peldevia.makilite.utils;

/**
 * A named daily interval; both times are "HH:mm". Quiet hours and blocked hours use it.
 */
public class QuietHoursInterval {

    private final String name;
    private final String startTime;
    private final String endTime;

    public QuietHoursInterval(String name, String startTime, String endTime) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}

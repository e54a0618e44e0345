/*
 * A Robolectric test for MenuFragment, which checks that a long press on its header starts
 * PeekView and nothing else. It sends a real down event, moves the main looper's clock past the
 * long-press timeout, and then lifts the finger, so the view sees the whole gesture in order.
 */
package com.peldevia.makilite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.PeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Test
    public void longPressOnTheProfileOpensOnlyTheQuickView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MenuFragment.newInstance()).commitNow();
        View header = activity.findViewById(R.id.header);
        // Both events share this down time, as MotionEvent requires for events in one gesture.
        long down = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling 100 ms past the system's long-press timeout makes the long-press callback fire
        // before the finger is lifted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        header.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity host = Shadows.shadowOf(activity);
        assertEquals(PeekView.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        // The lift after the long press must not also count as a tap, so only one activity may
        // have been started.
        assertNull(host.getNextStartedActivity());
    }
}

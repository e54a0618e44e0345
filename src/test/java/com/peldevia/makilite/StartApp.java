/*
 * The launch chain is followed by hand: each screen's next started intent is set up as the new
 * screen, until MainActivity is reached or no intent with a component appears. A second of looper
 * time passes before each hop so that delayed starts can fire. The reached screen is drawn at the
 * configured size, and the assertion comes last so a screenshot is saved even when the chain stops
 * early.
 */
package com.peldevia.makilite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldevia.makilite.activities.SLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The start command (README, "Start"): Robolectric creates MakiApp, starts the launcher
 * SLoginActivity as a user does, follows the activities each screen starts to the main screen,
 * prints the screen reached and saves its screenshot as target/start-screen.png. Left out of the
 * test run; `mvn -B -o test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    /**
     * The main screen is compared by class name.
     */
    static final String MAIN_SCREEN = "com.peldevia.makibase.activities.MainActivity";

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent gives the first activity the same action and category a home-screen
        // launch would.
        Activity screen = Robolectric.buildActivity(SLoginActivity.class, launch).setup().get();
        System.out.println("Started " + screen.getApplication().getClass().getName() + ", then " + screen.getClass().getName());
        while (!MAIN_SCREEN.equals(screen.getClass().getName())) {
            // One second of posted tasks lets a delayed start fire before the next started intent
            // is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            // The loop stops when there is no next intent or the intent has no component, and the
            // final assertion then reports the screen reached.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Then " + screen.getClass().getName());
        }
        // Four more seconds let delayed changes, such as the title, settle before the screenshot.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        System.out.println("Reached screen: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");

        View root = screen.getWindow().getDecorView();
        // The decor view's size comes from the configured qualifiers; a zero width or height would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must exist or
        // opening the stream fails.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        assertEquals(MAIN_SCREEN, screen.getClass().getName());
    }
}

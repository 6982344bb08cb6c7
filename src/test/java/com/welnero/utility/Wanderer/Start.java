/*
 * Launches the app's launcher activity under Robolectric as a phone's home screen would, taking it
 * from the package manager's launch intent, then prints the screen's title and each visible,
 * non-empty text on it.
 */
package com.welnero.utility.Wanderer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): under Robolectric, its host here, launches the manifest's launcher
 * activity as a phone would and prints the texts of its first screen. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the manifest's launch intent rather than named here, so a change
        // of launcher is followed; asSubclass fails at once if it is not an Activity.
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs queued main-thread work, so texts set after setup are printed too.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launch.getComponent().getShortClassName() + ": " + first.getTitle());
        print(first.getWindow().getDecorView());
    }

    /**
     * A depth-first walk that prints each visible TextView with text; Buttons extend TextView, so
     * their labels print as well. Visibility is tested only on TextViews, so a hidden ViewGroup's
     * children are still visited.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

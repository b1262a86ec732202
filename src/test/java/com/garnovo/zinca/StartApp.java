/*
 * The loop takes the intent each screen recorded, builds that intent's target class with it and
 * runs the new screen through setup. It stops at the first screen that starts nothing, and print
 * then walks that screen's view tree depth-first. The server is stopped in finally, so a screen
 * that throws still frees the port and clears the routing property.
 */
package com.garnovo.zinca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's start, with Robolectric as its host: starts the server stand-in, launches the launcher
 * activity, follows each activity it starts as Android would, and prints what the last one shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DATA_FILE);
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // getNextStartedActivity removes the intent it returns, and only the first intent each
            // screen started is followed.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                Class<? extends Activity> target =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(target, next).setup().get();
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints lines such as EditText username: "" (hint: ...); every shown text view needs
            // an id, since getResourceEntryName throws Resources.NotFoundException without one.
            System.out.println(view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
                    + ": \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " (hint: " + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

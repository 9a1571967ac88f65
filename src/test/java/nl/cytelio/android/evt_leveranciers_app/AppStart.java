/*
 * Runs the app under Robolectric as a walkthrough rather than as a check, walking from the user
 * table through login and back to the user table. Each screen's visible texts and hints are
 * printed in view-tree order. A login that runs on a background thread is waited for by polling
 * the main looper for the next started activity.
 */
package nl.cytelio.android.evt_leveranciers_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import nl.cytelio.android.evt_leveranciers_app.activities.LoginActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.UserTableActivity;
import webservice.WebserviceStub;

/**
 * The start, outside the test suite: starts the webservice stand-in, points the app at it through
 * the evt.syncUrl setting, opens the launcher and logs in as a user of the stand-in, printing each
 * screen. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebserviceStub server = new WebserviceStub(Paths.get("stubs"));
        // Port 0 lets the server pick a free port, so the base URL is read from the server only
        // after it has started.
        server.start(0);
        // The property is set before any activity is built, so the app sees the server's URL from
        // its first screen on.
        System.setProperty("evt.syncUrl", server.getBaseUrl());
        try {
            UserTableActivity users = Robolectric.buildActivity(UserTableActivity.class).setup().get();
            print(users);
            // Login is built from the intent the user table itself started, so this step also
            // follows the app's own launcher navigation.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(users).getNextStartedActivity()).setup().get();
            print(login);
            ((EditText) login.findViewById(R.id.edit_text_username)).setText("jan");
            ((EditText) login.findViewById(R.id.edit_text_password)).setText("tulp");
            login.loginAction(null);
            Intent next = null;
            // Polls at most 100 times, 100 ms apart, giving the login about ten seconds; if no
            // activity is started in that time, next stays null.
            for (int wait = 0; wait < 100 && next == null; wait++) {
                // the login runs on a background thread, as on a device
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
            }
            print(Robolectric.buildActivity(UserTableActivity.class, next).setup().get());
        } finally {
            // The server is stopped in finally, so its port is released even when a step throws.
            server.stop();
        }
    }

    /**
     * Idles the main looper first so posted UI work, such as list contents, is on screen before
     * the texts are collected under a header of title and class name.
     */
    private static void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")\n");
        collect(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /**
     * Walks the view tree depth first, printing each shown TextView's text, or its hint when the
     * text is empty, with editable fields in brackets; hidden TextViews are skipped, and only
     * ViewGroups are descended into.
     */
    private static void collect(View view, StringBuilder screen) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                screen.append("  ").append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}

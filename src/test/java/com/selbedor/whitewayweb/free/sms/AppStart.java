/*
 * Shows what a user sees first when the app starts, without a device: main runs this class's one
 * test through JUnit and exits with 0 or 1. The test starts the Backend, launches the launcher
 * activity and then the activity it starts, and prints each screen's visible texts before stopping
 * the Backend.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import replacement.Backend;

/**
 * Starts the replacement of the app's servers and points the app at it, then starts the app as
 * the phone's launcher does, under Robolectric, and prints each screen that opens with its texts:
 * `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Traces go to standard out, so any failure appears next to the printed screens.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Backend server = new Backend().start();
        // Resolved from the package's launcher entry, so the first screen is whatever the manifest
        // declares.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        print(launch(launcher));
        // Only the one screen opened by the launcher screen is printed; screens opened after it
        // are not followed.
        print(launch(waitForStartedActivity()));
        server.stop();
    }

    private static void print(Activity screen) {
        // "(closes)" marks a screen that finished itself during launch.
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closes)" : ""));
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button both extend TextView, so they are tested first, and the order picks
        // the format: [hint: text], (label) or plain text.
        if (view instanceof EditText) System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        else if (view instanceof Button) System.out.println("  (" + ((Button) view).getText() + ")");
        else if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}

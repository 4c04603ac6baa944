/*
 * Static helpers the Robolectric tests call to act as the phone and its user. waitUntil is the
 * core: it drains the main looper and polls a condition, and waitForStartedActivity,
 * runGcmRegistration and the tests build on it to wait for background work. texts and find walk a
 * view tree recursively, and dialogText, clickInDialog and progressShowing apply them to the
 * dialogs Robolectric records. saveLogin writes the same values to the "mypref" preferences and to
 * MyApplication, so both copies stay in step.
 */
package com.selbedor.whitewayweb.free.sms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What the tests do as the phone and its user: wait for the app, read its screens, set its state. */
public final class Phone {

    /**
     * Private, so no instance is ever made; every member is static.
     */
    private Phone() {
    }

    /**
     * The application Robolectric created for the current test; saveLogin casts it to
     * MyApplication.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app's threads and main looper run until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for at most 15 seconds; the sleep is the loop's update step, so it
        // runs after each failed check, never before the first.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling the main looper runs work posted to the main thread; without it, a condition
            // that waits on UI-thread results would never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        // Reached only after the deadline; fail throws AssertionError, so the test stops here.
        fail("timed out");
    }

    public static Intent waitForStartedActivity() throws Exception {
        // A one-element array lets the lambda keep the intent it fetched, since a lambda may only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // started activity is seen once.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // views exist on return; a null intent gives a default one.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    /** Every text shown in a view tree, one after another. */
    public static String texts(View view) {
        // A TextView ends the recursion with its text plus a newline, so EditTexts, Buttons and
        // CheckBoxes, all TextViews, are listed too.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // A ViewGroup joins its children's texts in child order, depth-first; any other view adds
        // nothing. Example: a layout holding TextView "a" and a group with "b" gives "a\nb\n".
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one is dismissed, so callers
        // can use contains without a null check.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Whether a progress dialog still blocks the screen. */
    public static boolean progressShowing() {
        // Every dialog ever shown is checked, so a progress dialog covered by a later dialog still
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        return false;
    }

    /** Clicks the button of the latest dialog that shows this text. */
    public static void clickInDialog(String text) {
        // Searches only the latest dialog's window; with no dialog shown, getLatestDialog returns
        // null and this throws NullPointerException.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The text doubles as the failure message when no view shows it.
        assertNotNull(text, button);
        button.performClick();
    }

    /** The view in the tree that shows exactly this text, or null. */
    public static View find(View view, String text) {
        // The whole text must match, not a substring; contentEquals compares the CharSequence
        // without first building a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The first match in depth-first child order wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Sets the text directly, with no key events; the id must name a TextView on that screen.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        // performClick runs the view's click listener at once on the test thread.
        screen.findViewById(id).performClick();
    }

    /** A login as Login leaves it: in prefs "mypref" and in MyApplication. */
    public static void saveLogin(String userId, String mobileNo, String password) {
        // commit writes synchronously, so a screen launched right after reads these values;
        // putString with null removes the key, which is how a test clears the login.
        app().getSharedPreferences("mypref", 0).edit().putString("User_id", userId).putString("Name", "Asha")
                .putString("MobileNo", mobileNo).putString("Password", password).putString("Email", "asha@example.com").commit();
        // The app keeps the login in MyApplication as well, so both copies get the same values.
        MyApplication profile = (MyApplication) app();
        profile.setUserID(userId);
        profile.setName("Asha");
        profile.setMobileNo(mobileNo);
        profile.setPassword(password);
        profile.setEmail("asha@example.com");
    }

    /** Plays the push service's host: runs the GCMIntentService that GCMRegistrar started. */
    public static void runGcmRegistration() throws Exception {
        // Cleared first, so the wait below passes only once this registration sets it again.
        GCMIntentService.RegisterDeviceID = null;
        GCMRegistrar.register(app(), GCMIntentService.SENDER_ID);
        // The intent GCMRegistrar.register queued is taken from Robolectric's record and handed to
        // a GCMIntentService built here; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(GCMIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The service's work may finish off the test thread, so the id is polled.
        waitUntil(() -> GCMIntentService.RegisterDeviceID != null);
    }

    public static void goOffline() {
        // A null active network is what ConnectivityManager reports with no connection at all.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}

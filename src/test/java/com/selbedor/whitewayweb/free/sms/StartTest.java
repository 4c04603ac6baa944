/*
 * Covers what FirstPageLoading does at start. Without a saved login it opens Login and starts GCM
 * registration; with one it loads the profile and opens Verification or Dashboard by the account's
 * verified state. When the server stops answering, the loading view hides and no screen follows,
 * and offline a warning dialog appears whose OK closes the screen.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selbedor.whitewayweb.free.sms.loading.FirstPageLoading;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.register.Verification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends OnServer {

    @Test
    public void withoutSavedLoginLoginOpensAndGcmRegistrationEndsInTheService() throws Exception {
        // Cleared so the final wait passes only once this run's registration sets it.
        GCMIntentService.RegisterDeviceID = null;
        launch(FirstPageLoading.class, null);
        assertEquals(Login.class.getName(), waitForStartedActivity().getComponent().getClassName());

        Intent[] registration = new Intent[1];
        // The registration intent is polled from Robolectric's record and delivered to
        // GCMIntentService by hand, as in runGcmRegistration.
        waitUntil(() -> (registration[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(GCMIntentService.class, registration[0]).create().startCommand(0, 1);
        waitUntil(() -> GCMIntentService.RegisterDeviceID != null);
    }

    @Test
    public void savedLoginLoadsTheProfileAndOpensVerificationOrDashboardByStatus() throws Exception {
        // Signed up but not verified; the name in MyApplication is cleared, so the check below
        // proves the start sets it again.
        saveLogin(signUp("9812345678", "secret", "123456", false), "9812345678", "secret");
        ((MyApplication) app()).setName(null);
        launch(FirstPageLoading.class, null);
        assertEquals(Verification.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("Asha", ((MyApplication) app()).getName());

        // Verifying the account on the server changes where the next start goes.
        AllWebservice.getJSONfromURL(URLS.webservice_path + "Verification.php?Mob_No=9812345678&Verified_Code=123456");
        launch(FirstPageLoading.class, null);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());

        // With nothing answering, the loader must hide and no screen may start; the earlier starts
        // were already taken from the queue, so null means no new one.
        stopAnswering();
        View loader = launch(FirstPageLoading.class, null).findViewById(R.id.LinearLayout1);
        waitUntil(() -> loader.getVisibility() == View.GONE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineWithSavedLoginWarnsAndOkCloses() throws Exception {
        saveLogin("7", "9812345678", "secret");
        goOffline();
        FirstPageLoading screen = launch(FirstPageLoading.class, null);
        // Checked right after launch with no waiting, so the warning is already up once setup
        // ends.
        assertTrue(dialogText().contains("Please Check Your Internet Connections."));
        clickInDialog("OK");
        assertTrue(screen.isFinishing());
    }
}

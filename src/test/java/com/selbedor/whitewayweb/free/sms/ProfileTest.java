/*
 * Walks one account through the Profile screen: a blank name is refused, a valid edit leads to the
 * Dashboard, the new number and password then work at the next start and login, and an edit made
 * while the server is down leaves the stored name unchanged.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.loading.FirstPageLoading;
import com.selbedor.whitewayweb.free.sms.profile.Profile;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends OnServer {

    @Test
    public void savedProfileShowsOnTheNextStartAndLogin() throws Exception {
        // Signed up and verified, then saved as Login would leave it, so Profile opens with the
        // e-mail filled in.
        saveLogin(signUp("9812345678", "secret", "123456", true), "9812345678", "secret");
        Profile screen = launch(Profile.class, null);
        assertEquals("asha@example.com", ((TextView) screen.findViewById(R.id.profile_email)).getText().toString());
        // A single space counts as blank, so the update shows a dialog instead.
        type(screen, R.id.profile_Name, " ");
        click(screen, R.id.profile_update);
        assertTrue(dialogText().contains("Please Enter Your Name!"));

        type(screen, R.id.profile_Name, "Asha Rao");
        type(screen, R.id.profile_password, "newsecret");
        type(screen, R.id.profile_phone, "9898989898");
        click(screen, R.id.profile_update);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        launch(FirstPageLoading.class, null);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());

        // Nulls remove the saved login, so the next login must use the updated number and
        // password.
        saveLogin(null, null, null);
        logInThroughLogin("9898989898", "newsecret");
        assertEquals("Asha Rao", ((TextView) launch(Profile.class, null).findViewById(R.id.profile_Name)).getText().toString());

        // With nothing answering, the failed update must leave both the in-memory and the saved
        // name at the value accepted earlier.
        stopAnswering();
        screen = launch(Profile.class, null);
        type(screen, R.id.profile_Name, "Asha R");
        click(screen, R.id.profile_update);
        waitUntil(() -> !progressShowing());
        assertEquals("Asha Rao", ((MyApplication) app()).getName());
        assertEquals("Asha Rao", app().getSharedPreferences("mypref", 0).getString("Name", null));
    }
}

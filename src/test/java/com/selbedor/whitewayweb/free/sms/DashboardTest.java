/*
 * Checks Dashboard under Robolectric with a user already logged in through saveLogin. The tests
 * read the free-SMS counter, or click grid tiles by position and check the activity started and
 * what Log out clears.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.Backend;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends OnServer {

    @Test
    public void showsTheFreeSmsLeftToday() throws Exception {
        // The counter fills in after a server reply, hence waitUntil. A new account should show
        // "Free SMS : " followed by Backend.DAILY_FREE_SMS.
        saveLogin(signUp("9812345678", "secret", "123456", true), "9812345678", "secret");
        TextView count = launch(Dashboard.class, null).findViewById(R.id.SMS_Counting);
        waitUntil(() -> count.getText().toString().equals("Free SMS : " + Backend.DAILY_FREE_SMS));
    }

    @Test
    public void shareAppOffersTheShareTextAndLogOutForgetsTheLogin() throws Exception {
        saveLogin("7", "9812345678", "secret");
        GridView tiles = launch(Dashboard.class, null).findViewById(R.id.gridview);

        // Tiles are clicked by position: 4 is the share tile and 5 is Log out.
        tiles.performItemClick(null, 4, 4);
        Intent chooser = waitForStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.App_Share), share.getStringExtra(Intent.EXTRA_TEXT));

        tiles.performItemClick(null, 5, 5);
        assertEquals(Login.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertNull(((MyApplication) app()).getUserID());
        // Log out empties "mypref" entirely, not just the user id.
        assertTrue(app().getSharedPreferences("mypref", 0).getAll().isEmpty());
    }
}

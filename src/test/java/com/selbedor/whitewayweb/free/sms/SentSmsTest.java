/*
 * Fills DBclass with two sent messages, opens SMSSendBox and checks the list order and each row's
 * Options popup. Forward opens SendSMS with the message text; Delete asks for confirmation in an
 * AlertDialog, and the list then shows one row. It needs no server, so it does not extend
 * OnServer.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;
import com.selbedor.whitewayweb.free.sms.sentsms.SMSSendBox;
import com.selbedor.whitewayweb.free.sms.sqlite.DBclass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SentSmsTest {

    @Test
    public void rowsShowNewestFirstAndForwardAndDeleteWork() throws Exception {
        DBclass db = new DBclass(app()).open();
        // Inserted oldest first, so row 0 holding the 10:00 message shows newest-first order; with
        // an empty name the row shows the number instead.
        db.InsertSendMessage("", "+91 - 9812345678", "first", "12/17/2026 09:00 AM");
        db.InsertSendMessage("Ravi", "+91 - 9876543210", "second", "12/17/2026 10:00 AM");
        db.close();

        SMSSendBox screen = launch(SMSSendBox.class, null);
        ListView list = screen.findViewById(R.id.sms_send_list);
        // The adapter may be set after launch returns, so it is awaited before rows are populated.
        waitUntil(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        assertEquals("Ravi\nsecond\n12/17/2026 10:00 AM\nOptions\n", texts(list.getChildAt(0)));
        assertEquals("+91 - 9812345678\nfirst\n12/17/2026 09:00 AM\nOptions\n", texts(list.getChildAt(1)));

        // Each row's Options view opens a PopupWindow; latestPopup fetches it so its items can be
        // found by text.
        list.getChildAt(0).findViewById(R.id.tooltip_sms_sendbox_option).performClick();
        find(latestPopup().getContentView(), "Forward").performClick();
        Intent forward = waitForStartedActivity();
        assertEquals(SendSMS.class.getName(), forward.getComponent().getClassName());
        // The body travels as SMS_Display, the same extra a template launch uses.
        assertEquals("second", forward.getStringExtra("SMS_Display"));

        list.getChildAt(1).findViewById(R.id.tooltip_sms_sendbox_option).performClick();
        find(latestPopup().getContentView(), "Delete").performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("This message will be deleted", shadowOf(confirm).getMessage().toString());
        // The count is polled because the list reloads after the delete runs.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertTrue(texts(list.getChildAt(0)).contains("second"));
    }

    private static PopupWindow latestPopup() {
        // Robolectric records the most recently shown PopupWindow on the application's shadow.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}

/*
 * Follows the template path: SMS_Template lists categories, a category opens SMSListingData with
 * its messages, and a tapped message opens SendSMS with its text. A second test points
 * SMSListingData at a category link with no usable reply and checks that a retry dialog appears.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.selbedor.whitewayweb.free.sms.SMSTemplate.SMSListingData;
import com.selbedor.whitewayweb.free.sms.SMSTemplate.SMS_Template;
import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest extends OnServer {

    @Test
    public void aCategorysMessageOpensSendSmsWithItsText() throws Exception {
        ListView categories = launch(SMS_Template.class, null).findViewById(R.id.list_all_sms_category);
        // Categories load after launch, so the adapter is awaited before rows exist.
        waitUntil(() -> categories.getAdapter() != null);
        shadowOf(categories).populateItems();
        assertEquals("Good Morning\nFestival\nFriendship\n", texts(categories));
        // Position 2 is Friendship; the intent it starts is launched as the next screen.
        shadowOf(categories).performItemClick(2);

        SMSListingData listing = launch(waitForStartedActivity());
        ListView messages = listing.findViewById(R.id.listing_sms);
        waitUntil(() -> messages.getAdapter() != null);
        shadowOf(messages).populateItems();
        // The listing's header shows the category name ahead of the messages.
        assertTrue(texts(listing.getWindow().getDecorView()).startsWith("Friendship\n"));
        assertEquals("Thank you for being my friend & my guide.\n", texts(messages.getChildAt(1)));
        shadowOf(messages).performItemClick(1);

        Intent send = waitForStartedActivity();
        assertEquals(SendSMS.class.getName(), send.getComponent().getClassName());
        // The extra carries &amp; where the row above displayed &, and Send_SMS_Template is "1"
        // for a template launch.
        assertEquals("Thank you for being my friend &amp; my guide.", send.getStringExtra("SMS_Display"));
        assertEquals("1", send.getStringExtra("Send_SMS_Template"));
    }

    @Test
    public void aBadReplyOffersARetry() throws Exception {
        // Launched directly with the three extras the listing uses: the category id, its name and
        // the link to fetch.
        launch(SMSListingData.class, new Intent(app(), SMSListingData.class).putExtra("SMS_Category_ID", "9")
                .putExtra("SMS_Category_Name", "Gone").putExtra("SMS_Category_Link",
                        "http://sms-collections.example/Android_App/SMS/30kSMSCollections/SMS.php?Category_ID=9"));
        // The dialog appears only after the fetch ends, so its creation is polled.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some Network Connection Problem", shadowOf(retry).getMessage().toString());
        assertEquals("Try Again", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}

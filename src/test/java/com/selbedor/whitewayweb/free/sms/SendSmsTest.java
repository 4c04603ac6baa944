/*
 * Covers sending free SMS from the SendSMS screen: picking contacts through ContactList, sending
 * to typed and picked numbers, the daily credit limit, and opening SendSMS from shared text.
 * Contacts is registered under the contacts authority, so ContactList reads its five fixed rows.
 * pickTwoContacts ticks asha and Ravi and feeds ContactList's result back to SendSMS, and
 * sendSmsShowing waits until the screen shows the free SMS count read from the server. Sent
 * messages are checked both in the Backend outbox and in DBclass's stored rows.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ListView;
import android.widget.TextView;

import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;
import com.selbedor.whitewayweb.free.sms.contacts.ContactList;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.sqlite.DBclass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest extends OnServer {

    /** The phone's contacts, one row a number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only name and number columns come back, whatever projection, selection or sort order
            // was asked for.
            MatrixCursor rows = new MatrixCursor(new String[] { CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER });
            // The rows cover a number with country code, spaces and a dash, a short number, a
            // leading zero, a lowercase name and a missing number.
            rows.addRow(new Object[] { "Ravi", "+91 98765-43210" });
            rows.addRow(new Object[] { "Zoe", "5550001" });
            rows.addRow(new Object[] { "asha", "09812345678" });
            rows.addRow(new Object[] { "Mina", "9123456789" });
            rows.addRow(new Object[] { "Nobody", null });
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Intent fromDashboard() {
        // Unlike a template launch, which TemplateTest shows carrying the message text and "1",
        // this intent carries empty text and "1111".
        return new Intent(app(), SendSMS.class).putExtra("SMS_Display", "").putExtra("Send_SMS_Template", "1111");
    }

    private static void tick(ListView list, int row) {
        // Rows are laid out first so getChildAt finds them; after the filter changes, the list
        // must be populated again.
        shadowOf(list).populateItems();
        // Clicks the row's checkBox view as a user would, not the list's item click.
        list.getChildAt(row).findViewById(R.id.checkBox).performClick();
    }

    /** Picks asha and Ravi in ContactList and hands the result back to the SendSMS screen. */
    static void pickTwoContacts(SendSMS screen) {
        // Registers Contacts under ContactsContract.AUTHORITY, so ContactList's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(screen, R.id.btn_contacts);
        // The recorded request gives the intent that starts ContactList, and later the request
        // whose result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ContactList contacts = launch(ContactList.class, pick.intent);
        ListView list = contacts.findViewById(R.id.contact_list);
        shadowOf(list).populateItems();
        // Names sort case-insensitively, so asha comes first; Ravi's "+91 98765-43210" loses the
        // plus sign, space and dash to become 919876543210, and Nobody's missing number shows as
        // empty text.
        assertEquals("asha\n09812345678\n\nMina\n9123456789\n\nNobody\n\n\nRavi\n919876543210\n\nZoe\n5550001\n\n", texts(list));
        // "RA" leaves Ravi as the only row, which also shows the filter ignores case.
        type(contacts, R.id.search_contacts, "RA");
        assertEquals(1, list.getAdapter().getCount());
        tick(list, 0);
        // Clearing the search restores the full sorted list, where row 0 is asha; Ravi's tick
        // survives, as the "asha,Ravi" result shows.
        type(contacts, R.id.search_contacts, "");
        tick(list, 0);
        click(contacts, R.id.done);
        // Robolectric does not return results by itself, so ContactList's result code and intent
        // are delivered to SendSMS by hand.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    }

    @Test
    public void pickedContactsComeBackSortedAndFiltered() throws Exception {
        saveLogin("7", "9812345678", "secret");
        SendSMS screen = launch(SendSMS.class, fromDashboard());
        pickTwoContacts(screen);
        TextView number = screen.findViewById(R.id.cnt_num);
        // Picked contacts show by name, joined by commas, and the field stops being editable.
        assertEquals("asha,Ravi", number.getText().toString());
        assertFalse(number.isEnabled());

        // Opened with an empty intent: row 1 in sorted order is Mina, so only her number comes
        // back in the ContactNo list.
        ContactList contacts = launch(ContactList.class, new Intent());
        tick(contacts.findViewById(R.id.contact_list), 1);
        click(contacts, R.id.done);
        assertEquals("[9123456789]", shadowOf(contacts).getResultIntent().getStringArrayListExtra("ContactNo").toString());
    }

    private static SendSMS sendSmsShowing(String count) throws Exception {
        SendSMS screen = launch(SendSMS.class, fromDashboard());
        TextView shown = screen.findViewById(R.id.SMS_Counting);
        // The count arrives from the server after the screen opens, so the wait ends only when the
        // label shows exactly the expected figure.
        waitUntil(() -> shown.getText().toString().equals("Free SMS : " + count));
        return screen;
    }

    private static int sentRows() {
        // Opens and closes its own connection on each call, since waitUntil calls it repeatedly.
        DBclass db = new DBclass(app()).open();
        int rows = db.getAllSMS().getCount();
        db.close();
        return rows;
    }

    @Test
    public void sendsToATypedNumberAndToPickedContactsWhileFreeSmsLast() throws Exception {
        String userId = signUp("9812345678", "secret", "123456", true);
        saveLogin(userId, "9812345678", "secret");
        // A freshly signed-up account starts at 10 free SMS.
        SendSMS screen = sendSmsShowing("10");
        click(screen, R.id.btn_sendmsg);
        // No number means a toast and nothing sent.
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // The +91 prefix is dropped on sending: the outbox shows 9822222222, then the text and the
        // sender's number.
        type(screen, R.id.cnt_num, "+919822222222");
        type(screen, R.id.snd_msg, "Hello");
        click(screen, R.id.btn_sendmsg);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        // The local record can land after the Dashboard opens, so the row count is polled.
        waitUntil(() -> sentRows() == 1);
        assertEquals("SMS to 9822222222: Hello   9812345678", server.outbox.get(0).toString());

        // One SMS used, so the count is now 9.
        screen = sendSmsShowing("9");
        pickTwoContacts(screen);
        type(screen, R.id.snd_msg, "Party at 8");
        click(screen, R.id.btn_sendmsg);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        waitUntil(() -> sentRows() == 3);
        // Picked numbers go out in the order asha, Ravi: 09812345678 loses its leading 0 and
        // 919876543210 its 91, giving 9812345678 and 9876543210.
        assertEquals("SMS to 9812345678: Party at 8   9812345678", server.outbox.get(1).toString());
        assertEquals("SMS to 9876543210: Party at 8   9812345678", server.outbox.get(2).toString());

        // Two more sent leaves 7; the call below then sets the server's count to 1.
        sendSmsShowing("7");
        AllWebservice.getJSONfromURL(URLS.webservice_path + "Update_SMS_Counting.php?user_id=" + userId + "&SMS_Count=1");
        screen = sendSmsShowing("1");
        pickTwoContacts(screen);
        type(screen, R.id.snd_msg, "Party at 8");
        click(screen, R.id.btn_sendmsg);
        // Two recipients against a credit of 1 are refused before anything is sent, so the outbox
        // still holds the three earlier messages.
        assertEquals("Your Today SMS Credit Limit is 1. You can send only 1 SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.outbox.size());
    }

    @Test
    public void textSharedIntoAFreshProcessOpensSendSmsWithItAndSends() throws Exception {
        // Only the preferences hold the login; MyApplication.onCreate is run again so the app
        // starts from them as in a new process.
        app().getSharedPreferences("mypref", 0).edit().putString("User_id", signUp("9812345678", "secret", "123456", true))
                .putString("MobileNo", "9812345678").putString("Password", "secret").commit();
        ((MyApplication) app()).onCreate();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Happy Diwali!");
        // The target is found by resolving the ACTION_SEND text/plain intent, so the test follows
        // the manifest's filter rather than naming a screen.
        share.setClassName(app(), app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Activity screen = launch(share);
        assertEquals("Happy Diwali!", ((TextView) screen.findViewById(R.id.snd_msg)).getText().toString());
        waitUntil(() -> ((TextView) screen.findViewById(R.id.SMS_Counting)).getText().toString().equals("Free SMS : 10"));
        type(screen, R.id.cnt_num, "9122222222");
        click(screen, R.id.btn_sendmsg);
        // No Dashboard start is awaited here; the outbox itself is polled.
        waitUntil(() -> server.outbox.size() == 1);
        assertEquals("SMS to 9122222222: Happy Diwali!   9812345678", server.outbox.get(0).toString());
    }
}

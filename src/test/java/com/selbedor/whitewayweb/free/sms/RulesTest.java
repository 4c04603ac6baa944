/*
 * Checks Validate's field rules and how AllWebservice.getJSONfromURL treats replies, with a
 * Backend that OnServer starts for each test.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.app;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.Validate;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends OnServer {

    /**
     * Validate works on EditText fields, so each case wraps its text in one.
     */
    private static EditText field(String text) {
        EditText field = new EditText(app());
        field.setText(text);
        return field;
    }

    @Test
    public void fieldsAreEmptyWhenBlankAndEmailsMustBeWellFormed() {
        // Check_Lengh returns true for text that is blank after trimming, and the spaces around an
        // e-mail are tolerated too.
        assertTrue(Validate.Check_Lengh(field("  ")));
        assertFalse(Validate.Check_Lengh(field(" 9 ")));
        assertTrue(Validate.checkEmail(field(" asha@example.com ")));
        assertFalse(Validate.checkEmail(field("asha@")));
        assertFalse(Validate.checkEmail(field("asha example@mail.com")));
    }

    /**
     * Passes only when getJSONfromURL throws JSONException; any other exception escapes and fails
     * the test.
     */
    private static void assertJSONException(String url) {
        try {
            AllWebservice.getJSONfromURL(url);
            fail(url);
        } catch (JSONException expected) {
        }
    }

    @Test
    public void aReplyThatIsNoJsonArrayOrNoReplyAtAllIsAJSONException() throws Exception {
        // Only the first call expects a one-element array; the test's name gives the rule for the
        // rest: a reply that is no JSON array, or no reply at all, comes out as JSONException.
        assertEquals(1, AllWebservice.getJSONfromURL("http://backend.example/service/status_check.php?Mob_No=1").length());
        assertJSONException("http://login.smsgatewayhub.com/smsapi/pushsms.aspx?to=1&msg=hi");
        assertJSONException("http://backend.example/service/SMS_Count_Update.php?user_id=404");
        assertJSONException("http://127.0.0.1:1/service/status_check.php?Mob_No=1");
    }
}

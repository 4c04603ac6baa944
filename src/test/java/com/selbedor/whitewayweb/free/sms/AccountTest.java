/*
 * Drives Login, Registration, Forgot_Password and Verification under Robolectric, typing into and
 * clicking their real views while the app talks to the test server. Each test seeds an account
 * with signUp, works a screen, and then checks the dialog text, the next activity started,
 * MyApplication and "mypref", and the messages in server.outbox. Server calls run on background
 * threads, so outcomes are awaited with waitUntil or waitForStartedActivity. After stopAnswering
 * the tests only check that the progress dialog goes away.
 */
package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.Forgot_Password.Forgot_Password;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.Registration;
import com.selbedor.whitewayweb.free.sms.register.Verification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends OnServer {

    /**
     * Empty fields are checked locally, so that warning is there at once; the wrong password needs
     * a server reply and is awaited.
     */
    @Test
    public void logInWarnsOnEmptyFieldsAndWrongPasswordThenOpensDashboardAsTheSavedLoginDoes() throws Exception {
        // The last argument marks the account as verified, which is why login reaches Dashboard
        // here and reaches Verification in the next test.
        String userId = signUp("9812345678", "secret", "123456", true);
        runGcmRegistration();
        Login login = launch(Login.class, null);
        click(login, R.id.login);
        assertTrue(dialogText().contains("Please Enter Your Mobile Number!"));

        type(login, R.id.edit_mobile, "9812345678");
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.login);
        waitUntil(() -> dialogText().contains("Please Check Your Mobile No or Password!"));

        type(login, R.id.edit_password, "secret");
        click(login, R.id.login);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals(userId, ((MyApplication) app()).getUserID());
        assertEquals("secret", app().getSharedPreferences("mypref", 0).getString("Password", null));

        // With RegisterDeviceID cleared, a fresh Login still goes straight to Dashboard using what
        // the first login saved.
        GCMIntentService.RegisterDeviceID = null;
        launch(Login.class, null);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("9812345678", app().getSharedPreferences("mypref", 0).getString("MobileNo", null));
    }

    @Test
    public void unverifiedAccountLogsInToVerificationWhichResendsAndVerifies() throws Exception {
        // false leaves the account unverified.
        signUp("9812345678", "secret", "123456", false);
        runGcmRegistration();
        Login login = launch(Login.class, null);
        type(login, R.id.edit_mobile, "9812345678");
        type(login, R.id.edit_password, "secret");
        click(login, R.id.login);
        Intent opened = waitForStartedActivity();
        assertEquals(Verification.class.getName(), opened.getComponent().getClassName());

        // Starts the exact intent Login sent, so Verification gets whatever extras it carried.
        Verification screen = launch(opened);
        click(screen, R.id.btn_resend);
        waitUntil(() -> dialogText().contains("Verification code resend to your mobile number"));
        // The resent code is read from the e-mail outbox, so this also shows that the resend
        // reached the account's address.
        type(screen, R.id.edit_verified, lastCodeSentTo("asha@example.com"));
        click(screen, R.id.verified);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    /**
     * Goes from Login's create-account button to Registration and submits; gender stays at the
     * layout's default. Returns right after the click, so callers wait for the outcome.
     */
    private Registration fillRegistration(String email, String mobileNo) throws Exception {
        click(launch(Login.class, null), R.id.createaccount);
        Registration screen = launch(waitForStartedActivity());
        type(screen, R.id.reg_name, "Ravi");
        type(screen, R.id.reg_email, email);
        type(screen, R.id.reg_mobile, mobileNo);
        type(screen, R.id.reg_password, "secret");
        click(screen, R.id.reg_submit);
        return screen;
    }

    @Test
    public void createAccountSendsTheCodeAndOpensVerificationOnceANumber() throws Exception {
        // "ravi@" fails the e-mail pattern, so no request is made.
        fillRegistration("ravi@", "9876543210");
        assertTrue(dialogText().contains("Please Enter Valid Email ID"));

        fillRegistration("ravi@example.com", "9876543210");
        assertEquals(Verification.class.getName(), waitForStartedActivity().getComponent().getClassName());
        // The SMS goes to the number with "91" in front and carries the code the server stored.
        assertEquals("Your Verification Code is " + lastCodeSentTo("919876543210"), server.outbox.get(0).text);
        assertEquals("Male", app().getSharedPreferences("mypref", 0).getString("Gender", null));
        assertEquals("9876543210", ((MyApplication) app()).getMobileNo());

        // Same number with a different e-mail: the server answers user id "0", Registration warns,
        // and no second SMS goes out, so the outbox stays at one.
        fillRegistration("other@example.com", "9876543210");
        waitUntil(() -> dialogText().contains("This Mobile Number is Already Registered!"));
        assertEquals(1, server.outbox.size());
    }

    @Test
    public void forgotPasswordWarnsOnBadOrUnknownEmailAndMailsAKnownOne() throws Exception {
        signUp("9812345678", "secret", "123456", true);
        Forgot_Password screen = launch(Forgot_Password.class, null);
        click(screen, R.id.submit);
        assertTrue(dialogText().contains("Please Enter Your Email Address"));
        // Without an "@" the address fails the pattern before any request is made.
        type(screen, R.id.forgot_email, "asha.example.com");
        click(screen, R.id.submit);
        assertTrue(dialogText().contains("Please Enter Valid Email ID"));
        type(screen, R.id.forgot_email, "nobody@example.com");
        click(screen, R.id.submit);
        waitUntil(() -> dialogText().contains("Your Email Address is Not Found!"));

        type(screen, R.id.forgot_email, "asha@example.com");
        click(screen, R.id.submit);
        waitUntil(() -> dialogText().contains("Password Successfully Send To Your Email ID!"));
        // The mail carries the password signUp set.
        assertEquals("Your Free SMS password is secret", server.outbox.get(0).text);
        // Pressing OK here closes the whole screen, as the assertion below checks.
        clickInDialog("OK");
        assertTrue(screen.isFinishing());

        stopAnswering();
        screen = launch(Forgot_Password.class, null);
        type(screen, R.id.forgot_email, "asha@example.com");
        click(screen, R.id.submit);
        waitUntil(() -> !progressShowing());
    }

    /**
     * Sets the number and e-mail in MyApplication before launch, in place of a run through
     * Registration.
     */
    private static Verification verificationFor(String mobileNo) {
        ((MyApplication) app()).setMobileNo(mobileNo);
        ((MyApplication) app()).setEmail("asha@example.com");
        return launch(Verification.class, null);
    }

    @Test
    public void wrongCodeOrEmailWarnsAndRightCodeOpensDashboard() throws Exception {
        signUp("9812345678", "secret", "123456", false);
        Verification screen = verificationFor("9812345678");
        // signUp stored 123456, so 654321 is refused.
        type(screen, R.id.edit_verified, "654321");
        click(screen, R.id.verified);
        waitUntil(() -> dialogText().contains("Your Verification code is Not Valid"));
        ((MyApplication) app()).setEmail("other@example.com");
        // Resend to an e-mail the server doesn't know fails: the outbox stays empty and the
        // earlier warning is still the last dialog.
        click(screen, R.id.btn_resend);
        waitUntil(() -> !progressShowing());
        assertTrue(dialogText().contains("Your Verification code is Not Valid"));
        assertTrue(server.outbox.isEmpty());
        type(screen, R.id.edit_verified, "123456");
        click(screen, R.id.verified);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());

        // Once the server stops answering, both buttons must still clear the progress dialog.
        stopAnswering();
        screen = verificationFor("9812345678");
        click(screen, R.id.verified);
        waitUntil(() -> !progressShowing());
        click(screen, R.id.btn_resend);
        waitUntil(() -> !progressShowing());
    }

    /** An SMS as the phone's radio delivers it: a 3GPP SMS-DELIVER PDU with UTF-16 text. */
    private static Intent incomingSms(String text) throws Exception {
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The body length goes into the single byte that ends this fixed header, so the text must
        // encode to at most 255 bytes, which is 127 characters here.
        pdu.write(new byte[] { 0x00, 0x04, 0x0C, (byte) 0x91, 0x19, (byte) 0x89, 0, 0, 0, 0, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x01, 0, 0, 0, (byte) body.length });
        pdu.write(body);
        // These two extras are what getMessagesFromIntent reads, so SmsReceiver parses this the
        // same way as a real delivery.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() })
                .putExtra("format", "3gpp");
    }

    @Test
    public void anIncomingCodeSmsFillsTheCodeAndVerifiesAndOtherOrLateSmsDoNothing() throws Exception {
        signUp("9812345678", "secret", "123456", false);
        Verification screen = verificationFor("9812345678");
        // SmsReceiver ignores text without the code prefix: the field stays empty and no activity
        // starts.
        app().sendBroadcast(incomingSms("Hi, are you coming today?"));
        // Idling the main looper delivers the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) screen.findViewById(R.id.edit_verified)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A matching SMS fills the field and verifies, which opens Dashboard.
        app().sendBroadcast(incomingSms("Your Verification Code is 123456"));
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals("123456", ((TextView) screen.findViewById(R.id.edit_verified)).getText().toString());

        // By now Verification is finishing, so SmsReceiver skips this message and the field keeps
        // 123456.
        app().sendBroadcast(incomingSms("Your Verification Code is 654321"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("123456", ((TextView) screen.findViewById(R.id.edit_verified)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void resendStoresAndSendsANewCodeThatVerifies() throws Exception {
        signUp("9812345678", "secret", "123456", false);
        Verification screen = verificationFor("9812345678");
        click(screen, R.id.btn_resend);
        waitUntil(() -> dialogText().contains("Verification code resend to your mobile number"));
        // The same new code goes to the number, with "91" in front, and to the e-mail, and that
        // code verifies.
        String code = lastCodeSentTo("919812345678");
        assertEquals(code, lastCodeSentTo("asha@example.com"));
        type(screen, R.id.edit_verified, code);
        click(screen, R.id.verified);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }
}

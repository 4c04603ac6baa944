package com.selbedor.whitewayweb.free.sms;

import static com.selbedor.whitewayweb.free.sms.Phone.*;
import static org.junit.Assert.assertEquals;

import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.URLS;

import org.junit.After;
import org.junit.Before;

import replacement.Backend;

/** Tests of jobs that reach the app's servers: each runs against a fresh replacement. */
public abstract class OnServer {

    protected Backend server;

    @Before
    public void startServer() throws Exception {
        server = new Backend().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The servers stop answering: the app's requests still go to their port, where nothing listens now. */
    protected void stopAnswering() {
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /** An account made through the web service, as Registration makes one; returns its user_id. */
    protected static String signUp(String mobileNo, String password, String code, boolean verified) throws Exception {
        String userId = AllWebservice.getJSONfromURL(URLS.webservice_path + "registration.php?Name=Asha&Email=asha@example.com&Mob_No="
                + mobileNo + "&Password=" + password + "&Gender=Female&Verified_Code=" + code).getJSONObject(0).getString("user_id");
        if (verified)
            AllWebservice.getJSONfromURL(URLS.webservice_path + "Verification.php?Mob_No=" + mobileNo + "&Verified_Code=" + code);
        return userId;
    }

    /** The six-digit code of the last SMS or e-mail that went to this address. */
    protected String lastCodeSentTo(String to) {
        for (int i = server.outbox.size() - 1; i >= 0; i--) {
            Backend.Sent sent = server.outbox.get(i);
            if (sent.to.equals(to)) return sent.text.substring(sent.text.length() - 6);
        }
        throw new AssertionError("nothing sent to " + to);
    }

    /** Logs in through the Login screen, as a user does, and ends on the Dashboard. */
    protected static void logInThroughLogin(String mobileNo, String password) throws Exception {
        runGcmRegistration();
        Login login = launch(Login.class, null);
        type(login, R.id.edit_mobile, mobileNo);
        type(login, R.id.edit_password, password);
        click(login, R.id.login);
        assertEquals(Dashboard.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }
}

/*
 * Lets a signed-in user write a text and send it to one typed number or to several numbers picked
 * from a contact list, within a daily free-SMS allowance kept on a server. onCreate fetches the
 * allowance on a background thread. Pressing send checks it locally and posts the lowered count.
 * Only after that reply does a second thread post the message, and the handler for its result
 * shows a toast and closes the screen. The worker threads and UI-thread handlers share activity
 * fields such as SMS_Count, phoneNumber, ContactNo, ContactNameList, SMS_Response and the
 * ProgressDialog, and each sent message is also written with a timestamp to the local database.
 */
package com.selbedor.whitewayweb.free.sms.SendSMS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.contacts.ContactList;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.sqlite.DBclass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSMS extends Activity {

    private Button btn_Send_Msg, btn_Contacts, btn_Clear, btn_clear_msg_text;
    private EditText edt_SendMsg, edt_Mobile_Num;
    private MyApplication app;
    /**
     * ContactNo and ContactNameList are parallel lists filled from the contact picker, so index i
     * of one matches index i of the other when rows are logged; an empty ContactNo means the
     * number typed in edt_Mobile_Num is the single recipient.
     */
    private ArrayList<String> ContactNo, ContactNameList;
    /**
     * SMS_Response holds the raw gateway reply, which Delivery_Report_Check uses as the message
     * id; Delivery_Response holds the reply of that check.
     */
    private String Contact_Name, SMS_Response, SMS_Display, Delivery_Response;
    /**
     * CheckSMS_TemplateOrNot is a mode code from the launching intent: "1" or "11" prefill the
     * message box, "1111" makes back and a finished send return to Dashboard, and shared text sets
     * "11".
     */
    private String SMSSucessNot, CheckSMS_TemplateOrNot;
    /**
     * One dialog field is reused by every request; each new ProgressDialog.show replaces the
     * reference, and the handlers dismiss whichever dialog is current.
     */
    ProgressDialog dialog;
    private DBclass db;
    /**
     * Script names appended to URLS.webservice_path, one to read and one to write the user's
     * remaining free SMS count.
     */
    private String GetCountingSMS = "SMS_Count_Update.php";
    private String UpdateSMSCounter = "Update_SMS_Counting.php";
    /**
     * Remaining free SMS for today. It is 0 until GetSMSCounting stores the server value, is
     * lowered locally before the update request, and is then overwritten by the update reply.
     */
    private int SMS_Count;
    private TextView txt_SMS_Heading, txt_SMS_Count;
    /**
     * Normalized single-recipient number, written on the UI thread by the send click and read
     * later by the sending threads and the database log.
     */
    String phoneNumber;
    private InterstitialAd interstitial;
    private CountDownTimer countDownTimer;
    private final long startTime = 30000;
    private final long interval = 1000;
    private String shareRecieveText;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.send_sms);

        Bundle extras = getIntent().getExtras();

        Intent receivedIntent = getIntent();

        // Text shared into the activity arrives as Intent.EXTRA_TEXT; when present it takes
        // precedence over the template extras below.
        shareRecieveText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);

        Log.v("log_tag", "SMD   " + shareRecieveText);

        // check for session validation
        SharedPreferences userdata = getSharedPreferences("mypref", MODE_PRIVATE);
        // Stored login credentials; a missing mobile number or password sends the user to Login
        // and finishes this activity.
        String str_Mobile_No = userdata.getString("MobileNo", null);
        String str_Password = userdata.getString("Password", null);

        if (extras != null) {
            if (shareRecieveText == null) {
                // Launched from inside the app, the caller supplies both the mode code and the
                // text to display.
                CheckSMS_TemplateOrNot = extras.getString("Send_SMS_Template").toString();
                SMS_Display = extras.getString("SMS_Display").toString();
            } else {
                // Shared text is treated like a template, so the prefill check below puts it in
                // the message box.
                CheckSMS_TemplateOrNot = "11";
                SMS_Display = shareRecieveText;
            }

        }

        if (str_Mobile_No == null || str_Password == null) {
            Intent i = new Intent(SendSMS.this, Login.class);
            startActivity(i);
            finish();
        }


        btn_Send_Msg = (Button) findViewById(R.id.btn_sendmsg);
        edt_SendMsg = (EditText) findViewById(R.id.snd_msg);
        btn_Contacts = (Button) findViewById(R.id.btn_contacts);
        btn_Clear = (Button) findViewById(R.id.btn_clear);
        btn_clear_msg_text = (Button) findViewById(R.id.btn_clear_msg_text);
        edt_Mobile_Num = (EditText) findViewById(R.id.cnt_num);
        txt_SMS_Heading = (TextView) findViewById(R.id.SMS_Head);
        txt_SMS_Count = (TextView) findViewById(R.id.SMS_Counting);

        // The font name comes from a string resource and the font is loaded from assets; the
        // message box keeps its default font.
        Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
        txt_SMS_Heading.setTypeface(tf);
        txt_SMS_Count.setTypeface(tf);
        edt_Mobile_Num.setTypeface(tf);
        btn_Send_Msg.setTypeface(tf);
        btn_clear_msg_text.setTypeface(tf);

        // Only modes "1" and "11" prefill; any other code starts with an empty message box.
        if (CheckSMS_TemplateOrNot.equals("1") || CheckSMS_TemplateOrNot.equals("11")) {
            edt_SendMsg.setText(SMS_Display);
        } else {
            edt_SendMsg.setText("");
        }

        app = (MyApplication) getApplicationContext();
        ContactNo = new ArrayList<String>();
        ContactNameList = new ArrayList<String>();

        // Detaches any picked contacts: the number field becomes editable again, and emptying
        // ContactNo switches sending back to the single typed-number path.
        btn_Clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                edt_Mobile_Num.setEnabled(true);
                edt_Mobile_Num.setText("");
                ContactNo.clear();
                ContactNameList.clear();


            }
        });

        btn_clear_msg_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                edt_SendMsg.setText("");


            }
        });

        btn_Send_Msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // matches("") on the trimmed text is true only for an empty string, so input of
                // only whitespace is rejected as well.
                if (edt_Mobile_Num.getText().toString().trim().matches("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (edt_SendMsg.getText().toString().trim().matches("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Message Text", Toast.LENGTH_LONG).show();
                } else {

                    //===================== SMS Counting ======================//

                    if (ContactNo.size() == 0) {

                        // A single recipient costs one credit. Example: SMS_Count 5 gives
                        // SMS_Counts 4 and the send goes ahead, while SMS_Count 0 gets the
                        // limit-over toast; the negative branch is reached only if the stored
                        // count is already below zero.
                        int SMS_Counts = SMS_Count - 1;

                        if (SMS_Count == 0) {

                            Log.v("log_tag", "Your One SMS Credit Limit Exeed ");

                            Toast.makeText(getApplicationContext(), "Your Today SMS Credit Limit is Over! Please try back tommorrow.", Toast.LENGTH_LONG).show();
                        } else if (SMS_Counts < 0) {

                            Toast.makeText(getApplicationContext(), "Your Today SMS Credit Limit is " + SMS_Count + ". " + "You can send only " + SMS_Count + " SMS", Toast.LENGTH_LONG).show();

                        } else {
                            Log.v("log_tag", "Counting Not Final " + SMS_Count);

                            phoneNumber = edt_Mobile_Num.getText().toString().trim();
                            // Removes every '-', '+' and '^' character before the prefix checks,
                            // so "98-765-43210" becomes "9876543210".
                            phoneNumber = phoneNumber.replaceAll("[-+^]*", "");

                            // strip the country or trunk prefix only
                            if (phoneNumber.startsWith("+91")) {

                                phoneNumber = phoneNumber.substring(3);

                            } else if (phoneNumber.startsWith("+")) {

                                phoneNumber = phoneNumber.substring(1);

                            } else if (phoneNumber.startsWith("91") && phoneNumber.length() > 10) {

                                // A leading 91 is dropped only when the number is longer than ten
                                // digits: "919876543210" (12 digits) becomes "9876543210", while a
                                // ten-digit number starting with 91 is kept.
                                phoneNumber = phoneNumber.substring(2);

                            } else if (phoneNumber.startsWith("0")) {

                                // Drops a trunk zero, so "09876543210" becomes "9876543210".
                                phoneNumber = phoneNumber.substring(1);
                            }

                            // This dialog stays up across the whole chain and is dismissed in
                            // handler_SEND_Response, or earlier when a step fails or the
                            // connection is missing.
                            dialog = ProgressDialog.show(SendSMS.this, "", "Sending Msg... Please Wait....", true);

                            if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                                // The local count is lowered before the server confirms. The value
                                // sent is the new remaining total, not the number used, and the
                                // reply handled by UpdateSMSCounting overwrites it again.
                                SMS_Count = SMS_Counts;
                                String[] name = { "user_id", "SMS_Count" };
                                String[] value = { app.getUserID(), String.valueOf(SMS_Count) };
                                UpdateSMSCounting UpdateSMSDetail = new UpdateSMSCounting(name, value);
                                UpdateSMSDetail.start();
                            } else {

                                AllDialog.DialogCreate(SendSMS.this, "Warning", "Please Check Your Internet Connections.");
                                dialog.dismiss();
                            }

                        }

                    } else {

                        Log.v("log_tag", "SMS Counting  " + SMS_Count);

                        // Each picked contact costs one credit. Example: SMS_Count 5 with 3
                        // contacts leaves 2 and the send goes ahead; SMS_Count 2 with 3 contacts
                        // gives -1, so the toast reports a limit of 2 and nothing is sent.
                        int SMS_Counts = SMS_Count - ContactNo.size();

                        if (SMS_Count == 0) {

                            Log.v("log_tag", "Your One SMS Credit Limit Exeed ");
                            Toast.makeText(getApplicationContext(), "Your Today SMS Credit Limit is Over! Please try back tommorrow.", Toast.LENGTH_LONG).show();

                        } else if (SMS_Counts < 0) {

                            Toast.makeText(getApplicationContext(), "Your Today SMS Credit Limit is " + SMS_Count + ". " + "You can send only " + SMS_Count + " SMS", Toast.LENGTH_LONG).show();

                        } else {

                            Log.v("log_tag", "Msg Contact " + SMS_Counts);

                            dialog = ProgressDialog.show(SendSMS.this, "", "Sending Msg... Please Wait....", true);

                            if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                                SMS_Count = SMS_Counts;
                                String[] name = { "user_id", "SMS_Count" };
                                String[] value = { app.getUserID(), String.valueOf(SMS_Count) };
                                UpdateSMSCounting UpdateSMSDetail = new UpdateSMSCounting(name, value);
                                UpdateSMSDetail.start();

                            } else {

                                AllDialog.DialogCreate(SendSMS.this, "Warning", "Please Check Your Internet Connections.");
                                dialog.dismiss();
                            }

                        }

                    }

                }

            }
        });

        btn_Contacts.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SendSMS.this, ContactList.class);
                // onActivityResult checks for request code 1 before reading the picked numbers.
                startActivityForResult(intent, 1);

            }
        });

        // Fetches today's allowance at start; Counting_Handler then shows it and dismisses this
        // dialog.
        if (Internet_Check.checkInternetConnection(getApplicationContext())) {

            dialog = ProgressDialog.show(SendSMS.this, "", "Please Wait......", true);
            String[] name = { "user_id" };
            String[] value = { app.getUserID() };
            GetSMSCounting GetSMSDetail = new GetSMSCounting(name, value);
            GetSMSDetail.start();

        } else {

            AllDialog.DialogCreate(SendSMS.this, "Warning", "Please Check Your Internet Connections.");
            // No dialog has been shown yet on this path, hence the null check.
            if (dialog != null) {
                dialog.dismiss();
            }

        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Asks the gateway for the delivery status of the message whose id is in SMS_Response, then
     * reports to handler_Deli_Response: 0 after a reply is read, 1 on a URL or I/O error.
     */
    class Delivery_Report_Check extends Thread {

        @Override
        public void run() {

            try {

                URL website = new URL("http://login.smsgatewayhub.com/smsapi/checkdelivery.aspx?user=YOUR_USER&password=YOUR_PASSWORD&messageid=" + SMS_Response);
                URLConnection connection = website.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder response = new StringBuilder();
                String inputLine;

                while ((inputLine = in.readLine()) != null) response.append(inputLine);

                in.close();

                // Lines are concatenated without separators, so a reply of several lines becomes
                // one string before the equality check in handler_Deli_Response.
                Delivery_Response = response.toString();

                handler_Deli_Response.sendEmptyMessage(0);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler_Deli_Response.sendEmptyMessage(1);
            } catch (IOException e) {
                e.printStackTrace();
                handler_Deli_Response.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Shows the interstitial ad only once it has finished loading; otherwise the call does
     * nothing.
     */
    public void displayInterstitial() {

        if (interstitial.isLoaded()) {

            interstitial.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:

                // Only the contact picker's result is handled. The number field is locked while
                // contacts are selected and shows the name string returned by the picker instead
                // of a number.
                if (requestCode == 1) {

                    edt_Mobile_Num.setEnabled(false);

                    ContactNo.clear();
                    ContactNameList.clear();

                    // The lists are replaced by the ones carried in the result intent, so their
                    // contents come entirely from ContactList.
                    ContactNo = data.getStringArrayListExtra("ContactNo");
                    ContactNameList = data.getStringArrayListExtra("ContactNameList");

                    Contact_Name = data.getStringExtra("ContactName");
                    edt_Mobile_Num.setText(Contact_Name);


                    for (int i = 0; i < ContactNameList.size(); i++) {

                        Log.v("log_tag", "Size  " + ContactNameList.get(i));

                    }


                }

                break;
            case Activity.RESULT_CANCELED:

                break;
            default:
                break;
        }
    }

    /**
     * Sends the message with an HTTP GET to the SMS gateway, logs each recipient to DBclass, and
     * reports completion to handler_SEND_Response.
     */
    class SMS_SENDING extends Thread {

        @Override
        public void run() {

            db = new DBclass(SendSMS.this);
            db.open();

            if (ContactNo.size() == 0) {

                String URLSms;
                URL website;
                try {
                    // A single recipient gets 91 prepended. The trimmed text plus two spaces is
                    // URL-encoded, and the sender's number from app.getMobileNo() is appended
                    // unencoded; for "Hi" the msg value starts "Hi++", because URLEncoder turns
                    // spaces into '+'.
                    URLSms = "http://login.smsgatewayhub.com/smsapi/pushsms.aspx?user=YOUR_USER&pwd=YOUR_PASSWORD&to=91" + phoneNumber + "&sid=MOBSMS&msg=" + URLEncoder.encode((edt_SendMsg.getText().toString().trim()) + "  ", "UTF-8") + app.getMobileNo() + "&fl=0";
                    website = new URL(URLSms);
                    URLConnection connection = website.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) response.append(inputLine);

                    in.close();

                    SMS_Response = response.toString();

                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                    Date date = new Date();

                    Log.v("log_tag", "Current Date " + (dateFormat.format(date)));

                    // The row is written only after the gateway has replied; on an exception the
                    // catch blocks skip it.
                    db.InsertSendMessage("", "+91 - " + phoneNumber, edt_SendMsg.getText().toString().trim(), dateFormat.format(date));

                    Log.v("log_tag", "Msg of SMS_Response   " + SMS_Response);


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler_SEND_Response.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler_SEND_Response.sendEmptyMessage(1);
                }
            } else {

                try {

                    StringBuilder commaSepValueBuilder = new StringBuilder();

                    // In this branch every contact is logged before the request is made. The
                    // numbers are joined with commas and no 91 prefix, e.g.
                    // "9876543210,9123456789".
                    for (int i = 0; i < ContactNo.size(); i++) {

                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                        Date date = new Date();

                        Log.v("log_tag", "Current Date " + (dateFormat.format(date)));

                        db.InsertSendMessage(ContactNameList.get(i), "+91 - " + ContactNo.get(i), edt_SendMsg.getText().toString().trim(), dateFormat.format(date));

                        commaSepValueBuilder.append(ContactNo.get(i));

                        // A comma goes only between items, never after the last one.
                        if (i != ContactNo.size() - 1) {
                            commaSepValueBuilder.append(",");
                        }
                    }

                    String URLSms = "http://login.smsgatewayhub.com/smsapi/pushsms.aspx?user=YOUR_USER&pwd=YOUR_PASSWORD&to=" + commaSepValueBuilder.toString() + "&sid=MOBSMS&msg=" + URLEncoder.encode((edt_SendMsg.getText().toString().trim()) + "  ", "UTF-8") + app.getMobileNo() + "&fl=0";

                    URL website = new URL(URLSms);
                    URLConnection connection = website.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));


                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) response.append(inputLine);

                    in.close();

                    SMS_Response = response.toString();

                    Log.v("log_tag", "Msg of SMS_Response   " + SMS_Response);


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler_SEND_Response.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler_SEND_Response.sendEmptyMessage(1);
                }
            }


            // Message 0 is posted after the database closes whether or not the request succeeded,
            // so a failed send is followed by the success path in handler_SEND_Response.
            db.close();
            handler_SEND_Response.sendEmptyMessage(0);


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Mode "1111" returns to Dashboard on back; every other mode just closes this
                // screen.
                if (CheckSMS_TemplateOrNot.equals("1111")) {

                    Intent i = new Intent(SendSMS.this, Dashboard.class);
                    startActivity(i);
                    finish();

                } else {

                    finish();

                }
                // Returning true consumes the back key so the default handling does not also run.
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the UI thread: what 0 finishes the activity, shows the result toast and dismisses
     * the dialog, while what 1 only dismisses it.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler_SEND_Response = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:

                    Log.v("log_tag", "Template  " + CheckSMS_TemplateOrNot);

                    if (CheckSMS_TemplateOrNot.equals("1111")) {

                        Intent i = new Intent(SendSMS.this, Dashboard.class);
                        startActivity(i);
                        finish();
                    } else {
                        finish();
                    }

                    //=======================  currents time check message 9AM to 9PM  =============================//

                    try {

                        // The toast depends on the local time: strictly after 09:00:00 and
                        // strictly before 21:00:00 counts as sent now; otherwise the user is told
                        // delivery waits until 9 AM.
                        String nightStartTime = "21:00:00";
                        String nightEndTime = "9:00:00";
                        String currentDateandTime = "";

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        currentDateandTime = sdf.format(new Date());

                        Date endDate, beforeDate, inBeforeDate;

                        // All three strings are parsed with the same HH:mm:ss pattern, so they
                        // share one calendar day and only the time of day is compared. Example:
                        // 14:30:00 is after 09:00:00 and before 21:00:00, so it gets the success
                        // toast; 21:00:00 itself is not before 21:00:00 and gets the next-morning
                        // message.
                        endDate = new SimpleDateFormat("HH:mm:ss").parse(nightEndTime);
                        beforeDate = new SimpleDateFormat("HH:mm:ss").parse(nightStartTime);
                        inBeforeDate = new SimpleDateFormat("HH:mm:ss").parse(currentDateandTime);

                        if (inBeforeDate.after(endDate) && inBeforeDate.before(beforeDate)) {
                            Log.v("log_tag", "Current Time check today True");
                            Toast.makeText(getApplicationContext(), "Message Send Successfully", Toast.LENGTH_LONG).show();
                        } else {
                            Log.v("log_tag", "Current Time check today false ");
                            Toast.makeText(getApplicationContext(), "Message Will be Deliver to Tommorrow 9AM \n" + "Thank You for using SelbeDor.", Toast.LENGTH_LONG).show();

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;

                case 1:

                    break;
            }

            // Dismissed for both outcomes, so the dialog field must already be set when this runs.
            dialog.dismiss();
        }
    };

    @SuppressLint("HandlerLeak")
    final Handler handler_Deli_Response = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    Log.v("log_tag", "Delevery " + Delivery_Response);

                    // Only an exact "#DELIVRD" reply shows a toast; any other status is only
                    // logged.
                    if (Delivery_Response.equals("#DELIVRD")) {

                        Log.v("log_tag", "Delevery Final " + Delivery_Response);
                        Toast.makeText(getApplicationContext(), Delivery_Response, Toast.LENGTH_LONG).show();

                    }

                    break;

                case 1:

                    break;
            }

        }
    };

    /**
     * Reads the remaining allowance with a GET on the count script and user_id, spaces in the URL
     * replaced by %20, taking SMS_Count as an int from the first object of the returned JSON
     * array.
     */
    class GetSMSCounting extends Thread {

        String[] name;
        String[] value;

        public GetSMSCounting(String[] n, String[] v) {
            name = n;
            value = v;
        }

        @Override
        public void run() {
            try {
                JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path + GetCountingSMS + "?" + name[0] + "=" + value[0]).replaceAll(" ", "%20")).optJSONObject(0);
                // If the array has no first object, SMS_Count keeps its previous value, which is 0
                // at startup, and the handler still runs.
                if (json_data != null) {
                    SMS_Count = json_data.getInt("SMS_Count");
                }

                Counting_Handler.sendEmptyMessage(0);

            } catch (JSONException e) {
                // On a parse error only the dialog is dismissed; Counting_Handler never runs, so
                // the count label is not set.
                Log.e("log_tag", "Error parsing data " + e.toString());
                dialog.dismiss();
            }
        }
    }

    /**
     * Updates the "Free SMS" label on the UI thread and ends the startup dialog.
     */
    @SuppressLint("HandlerLeak")
    final Handler Counting_Handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    Log.v("log_tag", "SMS_Count " + SMS_Count);
                    txt_SMS_Count.setText("Free SMS : " + SMS_Count);
                    break;

            }

            dialog.dismiss();
        }
    };

    /**
     * Posts the new remaining count as the user_id and SMS_Count query parameters; the reply's
     * SMS_Count, read as a string and parsed, replaces the local value.
     */
    class UpdateSMSCounting extends Thread {

        String[] name;
        String[] value;

        public UpdateSMSCounting(String[] n, String[] v) {
            name = n;
            value = v;
        }

        @Override
        public void run() {
            try {
                JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path + UpdateSMSCounter + "?" + name[0] + "=" + value[0] + "&" + name[1] + "=" + value[1]).replaceAll(" ", "%20")).optJSONObject(0);


                if (json_data != null) {
                    SMS_Count = Integer.parseInt(json_data.getString("SMS_Count"));
                }

                // Posting 0 here is what triggers the actual send; if parsing fails, the message
                // is never sent and only the dialog is dismissed.
                UpdateSMS_Handler.sendEmptyMessage(0);

            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
                dialog.dismiss();
            }
        }
    }

    /**
     * Second step of sending: refreshes the label and, if online, starts SMSSending with the
     * message text and phoneNumber. The progress dialog stays open until handler_SEND_Response
     * runs.
     */
    @SuppressLint("HandlerLeak")
    final Handler UpdateSMS_Handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    Log.v("log_tag", "Update ");
                    txt_SMS_Count.setText("Free SMS : " + SMS_Count);

                    if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                        String[] name = { "smsMessage", "mobileNumber" };
                        String[] value = { edt_SendMsg.getText().toString().trim(), phoneNumber };
                        SMSSending URLSMSSending = new SMSSending(name, value);
                        URLSMSSending.start();
                    } else {

                        AllDialog.DialogCreate(SendSMS.this, "Warning", "Please Check Your Internet Connections.");
                        dialog.dismiss();
                    }

                    break;

            }

        }
    };

    /**
     * Final step: posts the message through PostData to send_sms.php under URLS.sendSMS, logs the
     * recipients to DBclass, and reports 0 or 1 to handler_SEND_Response.
     */
    class SMSSending extends Thread {

        String[] name;
        String[] value;

        public SMSSending(String[] n, String[] v) {
            name = n;
            value = v;
        }

        @Override
        public void run() {

            db = new DBclass(SendSMS.this);
            db.open();

            if (ContactNo.size() == 0) {

                try {
                    // The body is form-encoded. smsMessage is the text plus three spaces,
                    // URL-encoded, followed by the sender's number unencoded, and mobileNumber is
                    // phoneNumber as normalized in the click handler. For the text "Hi" the body
                    // starts "smsMessage=Hi+++".
                    String prmsData = name[0] + "=" + URLEncoder.encode((value[0]) + "   ", "UTF-8") + app.getMobileNo() + "&" + name[1] + "=" + value[1];
                    Log.v("log_tag", "Parameter  " + prmsData);
                    JSONObject json_data = new JSONArray(PostData.getPOSTDataFromURL(URLS.sendSMS + "send_sms.php", prmsData)).optJSONObject(0);

                    if (json_data != null) {
                        Log.v("log_tag", "Value " + json_data.toString());
                    }
                    handler_SEND_Response.sendEmptyMessage(0);

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                    dialog.dismiss();
                    handler_SEND_Response.sendEmptyMessage(1);
                } catch (Exception ex) {
                    Log.e("log_tag", "Error parsing data " + ex.toString());
                    dialog.dismiss();
                    handler_SEND_Response.sendEmptyMessage(1);
                }

                // Unlike the contact branch, the single-recipient row is written after the
                // request, and it is written even when the request failed.
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                Date date = new Date();

                Log.v("log_tag", "Current Date " + (dateFormat.format(date)));

                db.InsertSendMessage("", "+91 - " + phoneNumber, edt_SendMsg.getText().toString().trim(), dateFormat.format(date));

            } else {

                // Contacts are logged first, then sent in one request with their numbers
                // comma-joined in mobileNumber, e.g. "9876543210,9123456789".
                StringBuilder commaSepValueBuilder = new StringBuilder();

                for (int i = 0; i < ContactNo.size(); i++) {

                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                    Date date = new Date();

                    Log.v("log_tag", "Current Date " + (dateFormat.format(date)));

                    db.InsertSendMessage(ContactNameList.get(i), "+91 - " + ContactNo.get(i), edt_SendMsg.getText().toString().trim(), dateFormat.format(date));

                    commaSepValueBuilder.append(ContactNo.get(i));

                    if (i != ContactNo.size() - 1) {
                        commaSepValueBuilder.append(",");
                    }
                }

                try {
                    String prmsData = name[0] + "=" + URLEncoder.encode((value[0]) + "   ", "UTF-8") + app.getMobileNo() + "&" + name[1] + "=" + commaSepValueBuilder.toString();
                    JSONObject json_data = new JSONArray(PostData.getPOSTDataFromURL(URLS.sendSMS + "send_sms.php", prmsData)).optJSONObject(0);

                    if (json_data != null) {
                        Log.v("log_tag", "Value " + json_data.toString());
                    }
                    handler_SEND_Response.sendEmptyMessage(0);

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                    dialog.dismiss();
                    handler_SEND_Response.sendEmptyMessage(1);
                } catch (Exception ex) {
                    Log.e("log_tag", "Error parsing data " + ex.toString());
                    dialog.dismiss();
                    handler_SEND_Response.sendEmptyMessage(1);
                }

            }

            // Closed only after both the request and the logging are done, since both branches use
            // db.
            db.close();
        }
    }
}

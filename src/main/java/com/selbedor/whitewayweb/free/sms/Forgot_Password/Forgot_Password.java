/*
 * Lets a user ask for a forgotten password by email. The Submit click checks the field, shows a
 * spinner and starts a Send_Email_Data thread, which calls a web service with the trimmed address
 * as a query parameter. The thread stores the reply's "Email_Not_Found" flag in a field and posts
 * message 0 to the handler. The handler reads that flag on the UI thread and shows a warning for
 * "0" or a success dialog for "1". The success dialog's OK button also finishes the activity. A
 * banner and an interstitial ad load in onCreate.
 */
package com.selbedor.whitewayweb.free.sms.Forgot_Password;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.CustomDialog;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.register.Validate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_Password extends Activity {

    /**
     * Created in the Submit click just before the thread starts and dismissed by the handler, so
     * it must exist before any message arrives.
     */
    private ProgressDialog dialog;
    private Button Submit;
    private EditText Email_Data;
    private TextView txt_Title;
    /**
     * Script name appended to URLS.webservice_path to build the request URL.
     */
    private String Email_Data_PHP = "forgot_password.php";
    /**
     * Written by the worker thread and read by the handler. It keeps its last value when a reply
     * carries no object.
     */
    private String Email_Not_Found;
    private InterstitialAd interstitial;
    /**
     * Created with the activity on the main thread, so it runs there. Send_Email_Data posts
     * message 0 here after the request, so the dialogs are built on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {

                // The literal is compared first, so a null flag, or any value other than "0" or
                // "1", matches neither branch and only the spinner is closed.
                if ("0".equals(Email_Not_Found)) {
                    Log.v("log_tag", "Your Email Address Not Found In Our Database");
                    AllDialog.DialogCreate(Forgot_Password.this, "Warning", "  Your Email Address is Not Found!");
                } else  if ("1".equals(Email_Not_Found)) {
                    Log.v("log_tag", "Successfully Send Password Your Email Address");
                    // Uses this class's own DialogCreate rather than AllDialog's, so pressing OK
                    // also closes this screen.
                    DialogCreate(Forgot_Password.this, "Message", "Password Successfully Send To Your Email ID! Please Check Spam Also.");
                }

            }
            // Runs for both message codes, including 1 after a parse or encoding error, so the
            // spinner closes even when no dialog is shown.
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgot_password);

        Submit = (Button) findViewById(R.id.submit);
        Email_Data = (EditText) findViewById(R.id.forgot_email);
        txt_Title = (TextView) findViewById(R.id.forgot_pass);
        Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
        Submit.setTypeface(font);
        Email_Data.setTypeface(font);
        txt_Title.setTypeface(font);

        Submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order, length first and then checkEmail, so only input that
                // passes both reaches the network call.
                if (Validate.Check_Lengh(Email_Data)) {
                    Log.v("log_tag", "Please Enter Email Address");
                    AllDialog.DialogCreate(Forgot_Password.this, "Warning", " Please Enter Your Email Address");
                } else if (Validate.checkEmail(Email_Data)) {
                    Log.v("log_tag", "Valid Email Data");
                    // The spinner opens before the connectivity check, so the offline branch has
                    // to dismiss it itself.
                    dialog = ProgressDialog.show(Forgot_Password.this, "", "Please Wait......", true);
                    if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                        String[] name = {"Email"};
                        // Trimmed so that spaces typed around the address are not sent.
                        String[] value = {Email_Data.getText().toString().trim()};
                        Send_Email_Data Email_Send_Data = new Send_Email_Data(name, value);
                        Email_Send_Data.start();
                    }else {
                        AllDialog.DialogCreate(Forgot_Password.this,"Warning","Please Check Your Internet Connections.");
                        dialog.dismiss();
                    }

                } else {
                    Log.v("log_tag", "Please Enter Valid Email Address");
                    AllDialog.DialogCreate(Forgot_Password.this, "Warning", "Please Enter Valid Email ID");

                }

            }
        });

        // Load an ad into the AdMob banner view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getResources().getString(R.string.Interstial_ad_unit_id));

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Attached after loadAd has been called. Once the ad loads, it is shown straight away
        // through displayInterstitial.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        // Ensures show is called only for an ad that has finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes this screen directly and consumes the key.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a CustomDialog whose OK button both dismisses the dialog and finishes the activity.
     */
    public void DialogCreate(Context context, String Title, String Message) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        customBuilder.setTitle(Title);
        customBuilder.setMessage(Message);
        customBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Forgot_Password.this.finish();

            }
        });
        Dialog dialog = customBuilder.create();
        // Because the dialog is cancelable, Back closes it without running the OK listener, and
        // the activity stays open.
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Worker for the blocking request. name and value are parallel arrays, and only index 0 of
     * each is read.
     */
    class Send_Email_Data extends Thread {
        String name[], value[];

        public Send_Email_Data(String name[], String value[]) {
            this.name = name;
            this.value = value;
        }

        public void run() {
            try {

                String Data = URLS.webservice_path + Email_Data_PHP+ "?" + name[0] + "=" + URLEncoder.encode(value[0], "UTF-8");
                // The encoded value has no spaces left, so replaceAll only affects spaces in the
                // base path. Only the first element of the returned array is used.
                JSONObject json_data = AllWebservice.getJSONfromURL(Data.replaceAll(" ", "%20")).optJSONObject(0);

                if (json_data != null)
                    Email_Not_Found = json_data.getString("Email_Not_Found");

                handler.sendEmptyMessage(0);
            } catch (JSONException | UnsupportedEncodingException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
                // Message 1 makes the handler skip both dialogs and only dismiss the spinner.
                handler.sendEmptyMessage(1);
            }
        }
    }

}

/*
 * Runs the phone-number verification screen: the user types a code, or an incoming SMS supplies
 * one through updateList, and a background thread checks it against the server. The resend button
 * makes a new six-digit code, stores it on the server with one thread, then sends it by SMS with
 * another. Each worker thread writes its result into an activity field and then messages a
 * Handler, which reads that field on the UI thread. The ProgressDialog shown before each request
 * is dismissed by whichever handler ends the chain.
 */
package com.selbedor.whitewayweb.free.sms.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends Activity {
	/**
	 * Static reference to the activity most recently started, set in onStart and returned by
	 * instance().
	 */
	private static Verification inst;
	private MyApplication app;
	private EditText edit_Verified;
	private Button btn_Verified, btn_resend;
	private TextView txt_Title_Verification, txt_Verified_Notes;
	/**
	 * Verified_Status and Update_Status are written by worker threads before they message a
	 * handler, and read only inside that handler. Str_Verifiedword holds the outgoing SMS text
	 * with spaces already encoded.
	 */
	private String str_Verification = "Verification.php", Verified_Status, Update_Status,
			Resend_Update_Verification = "update_verificationcode.php", VerificationCode, Str_Verifiedword,
			ActivationCode,SMS_Response;	
	ProgressDialog dialog;

	/**
	 * Returns null until some Verification has run onStart; code outside the activity uses this to
	 * reach updateList.
	 */
	public static Verification instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set on every start, so instance() points at the screen currently shown.
		inst = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verified);

		edit_Verified = (EditText) findViewById(R.id.edit_verified);
		btn_Verified = (Button) findViewById(R.id.verified);
		txt_Title_Verification = (TextView) findViewById(R.id.verified_title);
		txt_Verified_Notes = (TextView) findViewById(R.id.txt_verification_notes);
		btn_resend = (Button) findViewById(R.id.btn_resend);

		String note_Text = "<font color='red'>*</font> If you don't Recieve verification code. Please Try Again.";

		txt_Verified_Notes.setText(Html.fromHtml(note_Text),
				TextView.BufferType.SPANNABLE);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				getResources().getString(R.string.FontName));
		edit_Verified.setTypeface(tf);
		btn_Verified.setTypeface(tf);
		txt_Title_Verification.setTypeface(tf);
		btn_resend.setTypeface(tf);

		app = (MyApplication) getApplicationContext();

		btn_Verified.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before the connectivity check, so the offline branch must
				// dismiss it itself.
				dialog = ProgressDialog.show(Verification.this, "",
						"Verification ...Please Wait", true);
				if (Internet_Check.checkInternetConnection(getApplicationContext())) {
				String[] name = { "Mob_No", "Verified_Code" };
				String[] value = { app.getMobileNo(),
						edit_Verified.getText().toString().trim() };
				Verification_Server Verified = new Verification_Server(name,
						value);
				Verified.start();
				} else {
					AllDialog.DialogCreate(Verification.this, "Warning",
							"Please Check Your Internet Connections.");
					dialog.dismiss();
				}
			}
		});

		btn_resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				char[] alphNum = "0123456789".toCharArray();

				// The constructor argument only sets the builder's initial capacity; the code
				// itself is the six digits appended below, each drawn from 0 to 9, so leading
				// zeros are possible.
				Random rnd = new SecureRandom();
				StringBuilder sb = new StringBuilder(100000 + rnd.nextInt(900000));
				for (int i = 0; i < 6; i++)
					sb.append(alphNum[rnd.nextInt(alphNum.length)]);

				VerificationCode = sb.toString();
				
				String Words = "Your Verification Code is "+VerificationCode;
			
				// The text is placed raw into the SMS gateway query string, so each space becomes
				// %20, for example "Your%20Verification%20Code%20is%20042917".
				Str_Verifiedword = Words.replaceAll(" ", "%20");
				
				dialog = ProgressDialog.show(Verification.this, "",
						"Verification Resend...Please Wait", true);
				if (Internet_Check.checkInternetConnection(getApplicationContext())) {
				String[] name = { "Verified_Code", "Mob_No", "Email" };
				// The server stores the new code against this number and email before any SMS is
				// sent; the SMS goes out only if that update reports "1".
				String[] value = {VerificationCode, app.getMobileNo(), app.getEmail() };
				Update_Verification_Code Update_Verified = new Update_Verification_Code(
						name, value);
				Update_Verified.start();
				} else {
					AllDialog.DialogCreate(Verification.this, "Warning",
							"Please Check Your Internet Connections.");
					dialog.dismiss();
				} 
			}
		});
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Takes the code out of a received SMS and submits it exactly as the verify button does.
	 */
	public void updateList(final String smsMessage) {
		Log.v("log_tag", "SMS Get");
		// The resend text starts with "Your Verification Code is ", which is 26 characters long,
		// so characters 26 to 31 are the six code digits. A message shorter than 32 characters
		// makes substring throw.
		ActivationCode = smsMessage.substring(26, 32);
		Log.v("log_tag", "Code received");
		edit_Verified.setText(ActivationCode);
		dialog = ProgressDialog.show(Verification.this, "",
				"Verification ...Please Wait", true);
		if (Internet_Check.checkInternetConnection(getApplicationContext())) {
		String[] name = { "Mob_No", "Verified_Code" };
		String[] value = { app.getMobileNo(), ActivationCode };
		Verification_Server Verified = new Verification_Server(name,
				value);
		Verified.start();
		} else {
			AllDialog.DialogCreate(Verification.this, "Warning",
					"Please Check Your Internet Connections.");
			dialog.dismiss();
		}
		
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Sends the mobile number and entered code to the verification script, then reports to
	 * Verified_Handler.
	 */
	class Verification_Server extends Thread {

		String[] name, value;

		public Verification_Server(String[] name, String[] value) {
			super();
			this.name = name;
			this.value = value;
		}

		@Override
		public void run() {
			try {

				try {

					// Values are encoded as UTF-8. optJSONObject(0) takes the first element of the
					// returned array and gives null when there is none.
					JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path + str_Verification
							+ "?" + name[0] + "=" + URLEncoder.encode(value[0], "UTF-8") + "&"
							+ name[1] + "=" + URLEncoder.encode(value[1], "UTF-8")).replaceAll(" ","%20"))
							.optJSONObject(0);

					// With no object, Verified_Status keeps its previous value, but the handler is
					// still sent 0.
					if (json_data != null) {
						Verified_Status = json_data.getString("Status");
					}

					Verified_Handler.sendEmptyMessage(0);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				Verified_Handler.sendEmptyMessage(1);
			}

		}

	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	final Handler Verified_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// "0" shows an invalid-code warning, "1" opens the Dashboard and closes this
				// screen, and any other value just clears the progress dialog.
				if ("0".equals(Verified_Status)) {
					Log.v("log_tag", "Username already in Use");
					AllDialog.DialogCreate(Verification.this,"Warning", "Your Verification code is Not Valid");
				} else if ("1".equals(Verified_Status)) {
					Intent i = new Intent(Verification.this, Dashboard.class);
					startActivity(i);
					finish();
				}
			}
			dialog.dismiss();
		}
	};

	class Update_Verification_Code extends Thread {

		String[] name, value;

		public Update_Verification_Code(String[] name, String[] value) {
			super();
			this.name = name;
			this.value = value;
		}

		@Override
		public void run() {
			try {
				try {

					// Sends code, number and email in that order to the update script; the array
					// order must match name.
					JSONObject json_data = AllWebservice
							.getJSONfromURL((URLS.webservice_path
									+ Resend_Update_Verification + "?" + name[0]
									+ "=" + URLEncoder.encode(value[0], "UTF-8")
									+ "&" + name[1] + "="
									+ URLEncoder.encode(value[1], "UTF-8") + "&"
									+ name[2] + "="
									+ URLEncoder.encode(value[2], "UTF-8"))
							.replaceAll(" ", "%20")).optJSONObject(0);

					if (json_data != null) {
						Update_Status = json_data.getString("update_verification");
					}
                
					Update_Verified_Handler.sendEmptyMessage(0);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				Update_Verified_Handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * On success it starts the SMS thread and returns early, leaving the progress dialog up until
	 * handler_SEND_Response dismisses it.
	 */
	final Handler Update_Verified_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				if ("0".equals(Update_Status)) {
					Log.v("log_tag", "Username already in Use");
					AllDialog.DialogCreate(Verification.this,
							"Warning", "Your Verification code is Not Valid");
				} else if ("1".equals(Update_Status)) {
					SMS_SENDING URLSending = new SMS_SENDING();
					URLSending.start();
					return;
				}
			}
			dialog.dismiss();
		}
	};

	//Resend SMS for Verification Code
	class SMS_SENDING extends Thread {
		/**
		 * Sends Str_Verifiedword to the user's number through the SMS gateway's HTTP API. This
		 * relies on the resend click having set that field first.
		 */
		public void run() {
			try {

				// Prefixes 91 to the stored mobile number.
				URL website = new URL(
						"http://login.smsgatewayhub.com/smsapi/pushsms.aspx?user=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&to=91"
								+ app.getMobileNo()
								+ "&sid=MOBSMS"
								+ "&msg=" + Str_Verifiedword
								+ "&fl=0"
								);
                                                         
				URLConnection connection;
				connection = website.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				StringBuilder response = new StringBuilder();
				String inputLine;

				// Collects the whole gateway reply on one line, without line breaks, for logging.
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();
				SMS_Response = response.toString();
				Log.v("log_tag", "Msg  " + SMS_Response);
				handler_SEND_Response.sendEmptyMessage(0);
			}

			catch (MalformedURLException e) {
				e.printStackTrace();
				handler_SEND_Response.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				handler_SEND_Response.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * Ends the resend chain: it confirms on success and always dismisses the dialog still open
	 * from the resend click.
	 */
	final Handler handler_SEND_Response = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				AllDialog.DialogCreate(Verification.this,
						"Message", "Verification code resend to your mobile number and Email Id. Please check Spam also.");
			}
			dialog.dismiss();
		}
	};
}

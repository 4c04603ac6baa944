/*
 * Checks the form fields in order and, once they pass, makes a six-digit code and runs two
 * background threads one after another. Register_Account sends the fields and the code to the
 * registration service, and its result reaches the main thread through handler. A new user id is
 * stored in MyApplication and in "mypref", then SMS_SENDING texts the code, and
 * handler_SEND_Response opens Verification. One progress dialog, shown on submit, is shared by all
 * these steps, and the code stays in Str_Template.Verification_Code after this screen closes.
 */
package com.selbedor.whitewayweb.free.sms.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create-account screen opened from Login. A new account is saved like Login saves one, its
 * six-digit code is sent by SMS and Verification opens; a mobile number already in use gets a
 * warning.
 */
public class Registration extends Activity {

	private EditText edt_Name, edt_Email, edt_MobileNo, edt_Password;
	private RadioGroup rg_Gender;
	private Button btn_Register;
	private MyApplication app;
	private ProgressDialog dialog;
	/**
	 * Appended to URLS.webservice_path to form the request URL.
	 */
	private String get_Registration_PHP = "registration.php";
	/**
	 * Register_Account's thread writes user_id, and handler reads it only after that thread's
	 * message arrives, so the message orders the write before the read.
	 */
	private String user_id, Gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.registration);

		edt_Name = (EditText) findViewById(R.id.reg_name);
		edt_Email = (EditText) findViewById(R.id.reg_email);
		edt_MobileNo = (EditText) findViewById(R.id.reg_mobile);
		edt_Password = (EditText) findViewById(R.id.reg_password);
		rg_Gender = (RadioGroup) findViewById(R.id.reg_gender);
		btn_Register = (Button) findViewById(R.id.reg_submit);

		Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
		btn_Register.setTypeface(tf);

		// The cast holds only while MyApplication is the app's Application class.
		app = (MyApplication) getApplicationContext();

		btn_Register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, so only one warning shows and focus moves to
				// that field.
				if (Validate.Check_Lengh(edt_Name)) {
					edt_Name.requestFocus();
					AllDialog.DialogCreate(Registration.this, "Warning", "Please Enter Your Name!");
				} else if (!Validate.checkEmail(edt_Email)) {
					edt_Email.requestFocus();
					AllDialog.DialogCreate(Registration.this, "Warning", "Please Enter Valid Email ID");
				} else if (Validate.Check_Lengh(edt_MobileNo)) {
					edt_MobileNo.requestFocus();
					AllDialog.DialogCreate(Registration.this, "Warning", "Please Enter Your Mobile Number!");
				} else if (Validate.Check_Lengh(edt_Password)) {
					edt_Password.requestFocus();
					AllDialog.DialogCreate(Registration.this, "Warning", "Please Enter Your Password!");
				} else {
					// Each of the six digits is drawn from 0-9 with SecureRandom, so leading zeros
					// are kept, e.g. "042917".
					char[] alphNum = "0123456789".toCharArray();
					Random rnd = new SecureRandom();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < 6; i++)
						sb.append(alphNum[rnd.nextInt(alphNum.length)]);
					// The code is set before the request, so the server record and the SMS carry
					// the same code.
					Str_Template.Verification_Code = sb.toString();

					// The checked button's label is sent as it is, e.g. "Male".
					Gender = ((RadioButton) findViewById(rg_Gender.getCheckedRadioButtonId())).getText().toString();

					// Shown before the connectivity check, so the offline branch below has to
					// dismiss it itself.
					dialog = ProgressDialog.show(Registration.this, "", "Please Wait......", true);
					if (Internet_Check.checkInternetConnection(getApplicationContext())) {
						// name[i] pairs with value[i]; Register_Account turns them into query
						// parameters in this order.
						String name[] = { "Name", "Email", "Mob_No", "Password", "Gender", "Verified_Code" };
						String value[] = { edt_Name.getText().toString().trim(),
								edt_Email.getText().toString().trim(),
								edt_MobileNo.getText().toString().trim(),
								edt_Password.getText().toString().trim(),
								Gender, Str_Template.Verification_Code };
						Register_Account register = new Register_Account(name, value);
						// The network call runs off the main thread; its outcome comes back as
						// message 0 to handler.
						register.start();
					} else {
						AllDialog.DialogCreate(Registration.this, "Warning", "Please Check Your Internet Connections.");
						dialog.dismiss();
					}
				}
			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * This Handler runs on the main thread, where it was made with the activity, and acts on
	 * Register_Account's message.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The service answers "0" when the mobile number is already on file. In that case
				// nothing is saved and no SMS is sent.
				if (user_id.equals("0")) {
					AllDialog.DialogCreate(Registration.this, "Warning", "This Mobile Number is Already Registered!");
					dialog.dismiss();
				} else {
					app.setUserID(user_id);
					app.setName(edt_Name.getText().toString().trim());
					app.setGender(Gender);
					app.setMobileNo(edt_MobileNo.getText().toString().trim());
					app.setPassword(edt_Password.getText().toString().trim());
					app.setEmail(edt_Email.getText().toString().trim());

					// These are the keys MyApplication.onCreate reads, so the login survives a
					// restart. commit writes synchronously before the SMS thread starts.
					SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
					editor.putString("User_id", user_id);
					editor.putString("Name", app.getName());
					editor.putString("Gender", Gender);
					editor.putString("MobileNo", app.getMobileNo());
					editor.putString("Password", app.getPassword());
					editor.putString("Email", app.getEmail());
					editor.commit();

					SMS_SENDING sending = new SMS_SENDING();
					sending.start();
				}
			}
		}
	};

	/**
	 * Builds a GET URL such as registration.php?Name=Ravi&Email=ravi%40example.com&..., with each
	 * value URL-encoded.
	 */
	class Register_Account extends Thread {
		String name[];
		String value[];

		public Register_Account(String name[], String value[]) {
			this.name = name;
			this.value = value;
		}

		public void run() {
			try {
				StringBuilder url = new StringBuilder(URLS.webservice_path + get_Registration_PHP);
				for (int i = 0; i < name.length; i++)
					url.append(i == 0 ? "?" : "&").append(name[i]).append("=").append(URLEncoder.encode(value[i], "UTF-8"));

				// Only the first element of the reply array is read. optJSONObject gives null for
				// an empty array or a non-object, and user_id then keeps its earlier value.
				JSONObject json_data = AllWebservice.getJSONfromURL(url.toString()).optJSONObject(0);
				if (json_data != null)
					user_id = json_data.getString("user_id");

				// Sent whether or not a user id came back.
				handler.sendEmptyMessage(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Both failure paths only close the progress dialog; neither shows a warning.
				dialog.dismiss();
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				dialog.dismiss();
			}
		}
	}

	// Sends the verification code to the new number through the SMS gateway.
	class SMS_SENDING extends Thread {
		public void run() {
			try {
				// The number gets "91" in front and the text is URL-encoded, e.g. to=919876543210,
				// which AccountTest expects.
				URL website = new URL(
						"http://login.smsgatewayhub.com/smsapi/pushsms.aspx?user=YOUR_SMS_USER&pwd=YOUR_SMS_PASSWORD&to=91"
								+ app.getMobileNo()
								+ "&sid=MOBSMS"
								+ "&msg=" + URLEncoder.encode("Your Verification Code is " + Str_Template.Verification_Code, "UTF-8")
								+ "&fl=0");
				BufferedReader in = new BufferedReader(new InputStreamReader(website.openStream()));
				// Only the gateway's first reply line is logged; its content doesn't change what
				// happens next.
				Log.v("log_tag", "Msg  " + in.readLine());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Hands control back to the main thread, where the dialog is closed and the next
			// screen opens.
			handler_SEND_Response.sendEmptyMessage(0);
		}
	}

	// Verification opens even when the SMS could not be sent: its resend button sends a new code.
	final Handler handler_SEND_Response = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Intent i = new Intent(Registration.this, Verification.class);
			startActivity(i);
			// finish() takes Registration off the back stack, so Back from Verification doesn't
			// return to the filled form.
			finish();
		}
	};
}

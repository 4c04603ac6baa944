/*
 * Shows the app's home screen: a six-tile grid whose taps open other screens, share the app, or
 * log out, plus a free-SMS counter fetched from the web service. The count request runs on a
 * GetSMSCounting worker thread, which stores the number in SMS_Count and then posts to
 * Counting_Handler. The handler was created on the main thread, so it updates the TextView there
 * and dismisses the progress dialog opened in onCreate. A banner ad loads with the screen, and an
 * interstitial ad is shown as soon as it finishes loading.
 */
package com.selbedor.whitewayweb.free.sms.Dashboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SMSTemplate.SMS_Template;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;
import com.selbedor.whitewayweb.free.sms.profile.Profile;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.sentsms.SMSSendBox;
import com.selbedor.whitewayweb.free.sms.sqlite.DBclass;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends Activity {

	private GridView mGrid;
	private TextView txt_SMS_Count;
	/**
	 * Script names appended to URLS.webservice_path to build each request URL.
	 */
	private String GetCountingSMS = "SMS_Count_Update.php",
			UpdateSMSCounter = "Update_SMS_Counting.php";
	private ProgressDialog dialog;
	private DBclass db;
	private MyApplication app;
	private int SMS_Count;
	private InterstitialAd interstitial;

	/**
	 * The click handler dispatches by comparing these exact labels, so a renamed label must be
	 * changed in the equals checks too. Entry i pairs with imageId[i]; both arrays must stay the
	 * same length because getCount uses this one and getView indexes both.
	 */
	String[] SMS_Dashboard_Text = { "Send SMS", "SMS Template", "Sent SMS",
			"Profile", "Share App", "Log out" };

	int[] imageId = { R.drawable.send_sms, R.drawable.sms_template,
			R.drawable.sent_sms, R.drawable.profile, R.drawable.share,
			R.drawable.logout };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dashboard);
		db = new DBclass(this);
		mGrid = (GridView) findViewById(R.id.gridview);
		txt_SMS_Count = (TextView) findViewById(R.id.SMS_Counting);
		Typeface tf = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.FontName));

		txt_SMS_Count.setTypeface(tf);

		// The cast only succeeds if the manifest declares MyApplication as the application class;
		// otherwise it throws ClassCastException.
		app = (MyApplication) getApplicationContext();
		Log.v("log_tag", "App " + app.getUserID());

		CustomGrid adapter = new CustomGrid(Dashboard.this,
				SMS_Dashboard_Text, imageId);
		mGrid = (GridView) findViewById(R.id.gridview);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Every branch except Share App calls finish() after starting its screen, so
				// Dashboard leaves the back stack. After the share chooser closes, the user comes
				// back here.
				if (SMS_Dashboard_Text[position].equals("Send SMS")) {
					Log.v("log_tag", "Msg Send SMS");
					Intent intent = new Intent(Dashboard.this, SendSMS.class);
					intent.putExtra("SMS_Display", "");
					intent.putExtra("Send_SMS_Template", "1111");
					startActivity(intent);
					finish();
				} else if (SMS_Dashboard_Text[position].equals("Profile")) {
					Intent intent = new Intent(Dashboard.this, Profile.class);
					startActivity(intent);
					finish();
					Log.v("log_tag", "Msg Profile");
				} else if (SMS_Dashboard_Text[position].equals("Sent SMS")) {
					Intent i = new Intent(Dashboard.this, SMSSendBox.class);
					startActivity(i);
					finish();
					Log.v("log_tag", "Msg Sent SMS");
				} else if (SMS_Dashboard_Text[position].equals("Share App")) {
					Log.v("log_tag", "Msg Settings");

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = getResources().getString(
							R.string.App_Share);
					sharingIntent
							.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,
							"Share App"));
				}
				else if (SMS_Dashboard_Text[position].equals("SMS Template")) {
					Intent i = new Intent(Dashboard.this, SMS_Template.class);
					startActivity(i);
					finish();
					Log.v("log_tag", "Msg SMS Template");
				}
				else if (SMS_Dashboard_Text[position].equals("Log out")) {
					Log.v("log_tag", "Msg Log out");
					// Clears the in-memory session and wipes the "mypref" preferences file.
					// commit() writes synchronously, so the stored login is gone before Login
					// starts.
					app.setUserID(null);
					app.setName(null);
					app.setGender(null);
					app.setMobileNo(null);
					app.setPassword(null);
					app.setEmail(null);

					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.clear();
					editor.commit();

					
					Intent i = new Intent(Dashboard.this, Login.class);
					startActivity(i);
					finish();
				}
			}
		});

		// The progress dialog is only created when a connection exists, and Counting_Handler
		// dismisses it later. In the offline branch the dialog is still null on a fresh create,
		// which is why the dismiss is guarded.
		if (Internet_Check.checkInternetConnection(getApplicationContext())) {
			dialog = ProgressDialog.show(this, "", "Please Wait......", true);
			String[] name = { "user_id" };
			// With a user id of 42, the worker requests webservice_path +
			// "SMS_Count_Update.php?user_id=42", with any spaces replaced by %20.
			String[] value = { app.getUserID() };

			GetSMSCounting getSMSDetail = new GetSMSCounting(name, value);
			getSMSDetail.start();
		} else {
			AllDialog.DialogCreate(Dashboard.this, "Warning",
					"Please Check Your Internet Connections." );
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		// The same AdRequest is used for both the banner and the interstitial.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(Dashboard.this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.Interstial_ad_unit_id));

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		// Showing the interstitial from onAdLoaded makes it appear as soon as it loads, with no
		// other trigger.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

	}

	// Invoke displayInterstitial() when you are ready to display an
	// interstitial.
	public void displayInterstitial() {
		// isLoaded keeps show() from being called before an ad is ready.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Adapts the parallel label and icon arrays into grid cells. getItem returns null and
	 * getItemId returns 0, so click handling works only from the position.
	 */
	public class CustomGrid extends BaseAdapter {
		private Context mContext;
		private final String[] web;
		private final int[] Imageid;

		public CustomGrid(Context c, String[] web, int[] Imageid) {
			mContext = c;
			this.Imageid = Imageid;
			this.web = web;
		}

		@Override
		public int getCount() {
			return web.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View grid;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a freshly inflated cell gets its font, label and icon set here. A non-null
			// convertView is returned as it is.
			if (convertView == null) {

				grid = inflater.inflate(R.layout.grid_single, null);
				TextView textView = (TextView) grid.findViewById(R.id.grid_text);
				ImageView imageView = (ImageView) grid
						.findViewById(R.id.grid_image);
				// Each new cell loads the typeface named by the FontName string resource from
				// assets.
				Typeface tf = Typeface.createFromAsset(getAssets(),
						getResources()
								.getString(R.string.FontName));

				textView.setTypeface(tf);
				textView.setText(web[position]);
				imageView.setImageResource(Imageid[position]);
			} else {
				grid = convertView;
			}

			return grid;
		}
	}
	/**
	 * A first Back press (repeat count 0) goes to onBackPressed, which just finishes the activity.
	 * Repeats from a held key, and all other keys, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		 if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
         this.onBackPressed();
         ret = true;
		 }
         else
                 ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	 @Override
	    public void onBackPressed() {
	      finish();
	    }

	/**
	 * Created as a field while the activity is being built on the main thread, so handleMessage
	 * runs on the UI thread and can touch views. On what == 0 it shows, for example, "Free SMS :
	 * 25". The dialog is dismissed for any message.
	 */
	final Handler Counting_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				Log.v("log_tag", "SMS_Count " + SMS_Count);

				txt_SMS_Count.setText("Free SMS : " + SMS_Count);

			}
			dialog.dismiss();
		}
	};

	/**
	 * The name and value arrays pair up by index; only index 0 is used here. If the response's
	 * first element is not an object, SMS_Count keeps its earlier value (0 at first) and the
	 * message is still posted.
	 */
	class GetSMSCounting extends Thread {

		String[] name, value;

		public GetSMSCounting(String[] name, String[] value) {
			this.name = name;
			this.value = value;
		}

		public void run() {
			try {
				JSONObject json_data;
				json_data = AllWebservice.getJSONfromURL(
						(URLS.webservice_path + GetCountingSMS + "?" + name[0]
								+ "=" + value[0]).replaceAll(" ", "%20"))
						.optJSONObject(0);

				if (json_data != null) {

					// JSONObject.getInt accepts either a JSON number or a numeric string.
					SMS_Count = json_data.getInt("SMS_Count");

				}
				Counting_Handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				// On a parse error no message is posted, so the counter text stays unchanged.
				dialog.dismiss();
			}

		}
	}

	
	/**
	 * Runs on the UI thread like Counting_Handler, but shows the result as "Your SMS Counting -
	 * N".
	 */
	final Handler UpdateSMS_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				txt_SMS_Count.setText("Your SMS Counting - " + SMS_Count);

				Log.v("log_tag", "Update ");

			}
			dialog.dismiss();
		}
	};

	/**
	 * Sends two name/value pairs joined with &, for example Update_SMS_Counting.php?a=1&b=2, so
	 * both arrays need at least two entries.
	 */
	class UpdateSMSCounting extends Thread {

		String[] name, value;

		public UpdateSMSCounting(String[] name, String[] value) {
			this.name = name;
			this.value = value;
		}

		public void run() {
			try {
				JSONObject json_data;
				json_data = AllWebservice.getJSONfromURL(
						(URLS.webservice_path + UpdateSMSCounter + "?"
								+ name[0] + "=" + value[0] + "&" + name[1]
								+ "=" + value[1]).replaceAll(" ", "%20"))
						.optJSONObject(0);

				if (json_data != null) {

					// Unlike GetSMSCounting, this reads the value as a string and parses it.
					// Non-numeric text throws NumberFormatException, which the JSONException catch
					// below does not handle.
					SMS_Count = Integer.parseInt(json_data
							.getString("SMS_Count"));

				}
				UpdateSMS_Handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				dialog.dismiss();
			}

		}
	}
}

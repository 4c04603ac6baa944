/*
 * Shows the SMS messages stored in the local database as a list, each row with a button that opens
 * a Forward/Delete popup. A background thread reads every row into five parallel lists, then
 * messages a UI-thread Handler that attaches an adapter over those lists. Tapping a row's button
 * records that row's message and id in fields, which the popup's actions then read: Forward opens
 * SendSMS with the text, and Delete asks for confirmation, removes the row and reloads the list.
 * Banner and interstitial ads are requested on creation, and the interstitial is shown once it
 * loads.
 */
package com.selbedor.whitewayweb.free.sms.sentsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.sqlite.DBclass;
import com.selbedor.whitewayweb.free.sms.tooltip.ActionItem;
import com.selbedor.whitewayweb.free.sms.tooltip.QuickAction;

import java.util.ArrayList;

public class SMSSendBox extends Activity {

	private InterstitialAd interstitial;
	ProgressDialog dialog;
	private ListView SMS_SendBox_List;
	/**
	 * Parallel lists in which one index is one stored message; they are always filled and cleared
	 * together, so their sizes match.
	 */
	private ArrayList<String> arl_ContactName, arl_ContactNo, arl_Message,
			arl_DateTime,arl_ID;
	private TextView txt_Title;
	private DBclass db;
	private QuickAction  quickAction;
	/**
	 * Set when a row's button is tapped, and read later by the popup's actions and the delete
	 * confirmation.
	 */
	private String Selected_Msg_Forward,Selected_Msg_ID_Delete;

	private final static int ID_FORWARD = 1;
	private final static int ID_DELETE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.smssendbox);
		
		// A single popup is shared by every row, so the row it acts on is known only through the
		// Selected_ fields.
		quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		arl_ContactName = new ArrayList<String>();
		arl_ContactNo = new ArrayList<String>();
		arl_Message = new ArrayList<String>();
		arl_DateTime = new ArrayList<String>();
		arl_ID = new ArrayList<String>();
		

		txt_Title = (TextView) findViewById(R.id.title_text);
		SMS_SendBox_List = (ListView) findViewById(R.id.sms_send_list);

		Typeface tf = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.FontName));
		txt_Title.setTypeface(tf);

		dialog = ProgressDialog.show(SMSSendBox.this, "", "Please Wait......",
				true);
		// Loading starts only when Internet_Check reports a connection; otherwise the list stays
		// empty.
		if (Internet_Check.checkInternetConnection(getApplicationContext())) {
			SMS_Sendbox Sendbox_SMS = new SMS_Sendbox();
			Sendbox_SMS.start();
		} else {
			AllDialog.DialogCreate(SMSSendBox.this, "Warning",
					"Please Check Your Internet Connections.");
			dialog.dismiss();
		}
		
		ActionItem Forward_Item 	= new ActionItem(ID_FORWARD, "Forward");
		ActionItem Delete_Item	= new ActionItem(ID_DELETE, "Delete");
		
		quickAction.addActionItem(Forward_Item);
		quickAction.addActionItem(Delete_Item);
		
		// Create the adView.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Create an ad.
		interstitial = new InterstitialAd(SMSSendBox.this);
		interstitial.setAdUnitId(getResources().getString(R.string.Interstial_ad_unit_id));

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Show the interstitial as soon as it has loaded.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	/**
	 * On OK, the row whose id is in Selected_Msg_ID_Delete is deleted, and the whole list is then
	 * reloaded. The id must be a numeric string, or parseInt throws.
	 */
	private void Alert_dialog(String Title, String Msg){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(SMSSendBox.this);
		alertbox.setTitle(Title);
		alertbox.setMessage(Msg);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogs, int which) {
				dialogs.dismiss();
				db = new DBclass(SMSSendBox.this);
				db.open();
				db.delete_bySendboxSMS(Integer.parseInt(Selected_Msg_ID_Delete));
				db.close();
				dialog = ProgressDialog.show(SMSSendBox.this, "", "Please Wait......",
						true);
				if (Internet_Check.checkInternetConnection(getApplicationContext())) {
					SMS_Sendbox Sendbox_SMS = new SMS_Sendbox();
					Sendbox_SMS.start();
				} else {
					AllDialog.DialogCreate(SMSSendBox.this, "Warning",
							"Please Check Your Internet Connections.");
					dialog.dismiss();
				}
			}
		});

		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogs, int which) {
				dialogs.dismiss();
			}
		});
		alertbox.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back goes explicitly to the Dashboard and closes this screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent(SMSSendBox.this,
					Dashboard.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	class SMS_Sendbox extends Thread {

		@Override
		public void run() {

			// Cleared first so that a reload after a delete does not append the rows again.
			arl_ContactName.clear();
			arl_ContactNo.clear();
			arl_Message.clear();
			arl_DateTime.clear();
			arl_ID.clear();

			db = new DBclass(SMSSendBox.this);
			try {
				db.open();
				Cursor cur = db.getAllSMS();
				// Reads cursor columns by position: 0 id, 1 contact name, 2 number, 3 message, 4
				// date-time.
				while (cur.moveToNext()) {
					String ID = cur.getString(0);
					String ContactName = cur.getString(1);
					String PhoneNumber = cur.getString(2);
					String Message = cur.getString(3);
					String DateTime = cur.getString(4);
					Log.v("log_tag", "Message  " + Message);
					arl_ContactName.add(ContactName);
					arl_ContactNo.add(PhoneNumber);
					arl_Message.add(Message);
					arl_DateTime.add(DateTime);
					arl_ID.add(ID);
				}
				cur.close();
				handler_SMSSendBox_Response.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				handler_SMSSendBox_Response.sendEmptyMessage(1);
			} finally {

				db.close();

			}

		}

	}

	final Handler handler_SMSSendBox_Response = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A fresh adapter is built after each load and reads the activity's lists
				// directly.
				SMS_SendBox_List.setAdapter(new SMSAdapter(SMSSendBox.this));
			} else if (msg.what == 1) {
				Log.v("log_tag", "Error");
			}
			// The dialog is dismissed whatever the result.
			dialog.dismiss();
		}
	};

	public class SMSAdapter extends BaseAdapter {

		private Activity activity;
		private Context mContext;

		public final String ImageLoader = null;

		public SMSAdapter(Activity a) {
			activity = a;
		}

		@Override
		public int getCount() {
			// Row count comes from the number list; the other lists have the same length.
			return arl_ContactNo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the message, and nothing in this class reads it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;

			// Inflates only when no recycled row is passed in; recycled views are refilled below.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.custom_sms_sendbox, null);
			}

			Button btn_Tooltip = (Button) v.findViewById(R.id.tooltip_sms_sendbox_option);
			TextView SendSMS_Text = (TextView) v.findViewById(R.id.send_sms);
			TextView ContactName = (TextView) v.findViewById(R.id.ContactName);
			TextView txt_Date_Time = (TextView) v.findViewById(R.id.Date_Time);

			Typeface tf = Typeface.createFromAsset(getAssets(), getResources()
					.getString(R.string.FontName));

			txt_Date_Time.setTypeface(tf);

			SendSMS_Text.setText(arl_Message.get(position));

			// When a message has an empty contact name, the number is shown instead.
			if (arl_ContactName.get(position).equals("")) {
				ContactName.setText(arl_ContactNo.get(position));
			} else {
				ContactName.setText(arl_ContactName.get(position));
			}

			// Rows alternate shades: position 0 gets #d3f0fb, position 1 gets #bfe6fa, position 2
			// gets #d3f0fb again.
			if (position % 2 == 1) {
				v.setBackgroundColor(Color.parseColor("#bfe6fa"));
			} else {
				v.setBackgroundColor(Color.parseColor("#d3f0fb"));
			}
			
			txt_Date_Time.setText(arl_DateTime.get(position));
			
			btn_Tooltip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.v("log_tag", "All Info  " + arl_ContactNo.get(position));

					// Stores this row's message and id, so the shared popup acts on the row whose
					// button was tapped.
					Selected_Msg_Forward = arl_Message.get(position);
					Selected_Msg_ID_Delete = arl_ID.get(position);
					quickAction.show(v);
					quickAction.setAnimStyle(4);
				}
			});

			// Each time a row is drawn, this replaces the shared popup's listener. That is
			// harmless because the listener reads the Selected_ fields rather than this row's
			// position.
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					ActionItem actionItem 	= quickAction.getActionItem(pos);
					if(actionId ==ID_FORWARD) {	
						Intent i = new Intent(SMSSendBox.this ,SendSMS.class);
						// The "1" flag and SMS_Display pass the message text for SendSMS to show.
						i.putExtra("Send_SMS_Template","1");
						i.putExtra("SMS_Display", Selected_Msg_Forward);
						startActivity(i);				
					} else if(actionId ==ID_DELETE) {
						Log.v("log_tag", "All Info Delete "+Selected_Msg_ID_Delete);
						// Deletion happens only after the user confirms in Alert_dialog.
						Alert_dialog("Delete SMS", "This message will be deleted");
					}
				}
			});
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
				@Override
				public void onDismiss() {
				}
			});
			
			return v;
		}

	}

}

/*
 * Launch screen that routes the user by saved login and server status. onCreate starts push
 * registration in the background, then reads the stored mobile number and password from the
 * "mypref" preferences. Without both it opens Login; with both it copies the saved profile into
 * MyApplication. When online it posts a Starter that runs LongOperation, which shows the loading
 * animation, stores the number's status from status_check.php in Check_Status, and opens
 * Verification for "0" or Dashboard for "1". When offline it shows a dialog whose OK closes the
 * screen.
 */
package com.selbedor.whitewayweb.free.sms.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.GCMIntentService;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.CustomDialog;
import com.selbedor.whitewayweb.free.sms.register.Login;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.register.Verification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageLoading extends Activity {
	
	private AnimationDrawable loadingViewAnim = null;
	
	private TextView loadingText = null;
	private ImageView loadingIcon = null;
	private LinearLayout loadingLayout = null;
	
	/**
	 * Written by postData on the background thread and read in onPostExecute. It stays null if the
	 * server returns no usable object.
	 */
	private String Check_Status;
	
	private MyApplication app;
	
	private String get_Status_PHP = "status_check.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.loading);
        
        loadingLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        
        // The loader views start hidden, and onPreExecute shows them only while the status request
        // runs.
        loadingLayout.setVisibility(View.GONE);
        
        loadingText = (TextView)findViewById(R.id.textView111);
        
        loadingText.setVisibility(View.GONE);
        
        loadingIcon = (ImageView)findViewById(R.id.imageView111);
        
        loadingIcon.setVisibility(View.GONE);
        
        // Registration starts on every launch, before the login check, and nothing waits for its
        // result.
        registerInBackground();
        
        
        // The animation must be fetched here, before the Starter is posted, because onPreExecute
        // starts it.
        loadingIcon.setBackgroundResource(R.drawable.loading_animation);
        loadingViewAnim =((AnimationDrawable)loadingIcon.getBackground());
        
       app = (MyApplication) getApplicationContext();
        
        SharedPreferences prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        
        String str_Mobile_No = prefs.getString("MobileNo", null);
		String str_Password = prefs.getString("Password", null);
		
		Log.v("log_tag", "UserName "+str_Mobile_No);
		
		
		// Both the number and the password must be stored to skip Login.
		if(str_Mobile_No!= null && str_Password != null){
			
			String str_UserID = prefs.getString("User_id", null);
			String str_Name = prefs.getString("Name", null);
			String str_Gender = prefs.getString("Gender", null);
			String str_MobileNo = prefs.getString("MobileNo", null);
			String str_Passwords = prefs.getString("Password", null);
			String str_Emails = prefs.getString("Email", null);
			
			
			app.setUserID(str_UserID);
			app.setName(str_Name);
			app.setGender(str_Gender);
			app.setMobileNo(str_MobileNo);
			app.setPassword(str_Passwords);
			app.setEmail(str_Emails);
		
			if (Internet_Check.checkInternetConnection(getApplicationContext())) {
				
				 // Posting to the view's queue runs Starter on the main thread after onCreate
				 // returns, and the AsyncTask is started from there.
				 loadingIcon.post(new Starter("Mob_No",str_Mobile_No));
				
			}
			else{
				
				DialogCreate(FirstPageLoading.this,"Warning","Please Check Your Internet Connections.");
				
			}

			
		Log.v("log_tag", "Successfull " + str_UserID);
			
		}else{
			
			// finish removes this screen, so Back from Login does not return here.
			Intent i = new Intent(FirstPageLoading.this, Login.class);
			startActivity(i);
			finish();
			
		}
		
	}
	
	/**
	 * OK dismisses the dialog and closes the activity. Because the dialog is cancelable, Back
	 * closes only the dialog and leaves the activity open.
	 */
	public void DialogCreate(Context context,String Title,String Message) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(Title);
		customBuilder.setMessage(Message);
		customBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		Dialog dialog = customBuilder.create();
		dialog.setCancelable(true);
		dialog.show();
		

	}
	
	 private void  registerInBackground(){
		 
         new AsyncTask() {
             @Override
             protected Object doInBackground(Object... params) {

                 // Registers only while the static RegisterDeviceID is still null. The device and
                 // manifest checks run before register.
                 if(GCMIntentService.RegisterDeviceID == null){
                	 
                     GCMRegistrar.checkDevice(FirstPageLoading.this);
                     GCMRegistrar.checkManifest(FirstPageLoading.this);
             		GCMRegistrar.register(FirstPageLoading.this, GCMIntentService.SENDER_ID);
                     
                 }
                 else
                 {
                	 Log.v("log_tag", "Register ID  "+GCMIntentService.RegisterDeviceID);
                 }

                 return null;
             }
             protected void onPostExecute(Object result){
            	 
             }
         }.execute(null, null, null);
     }
	 
	 /**
	  * params[0] is the query parameter name and params[1] is its value; both are passed straight
	  * to postData.
	  */
	 private class LongOperation extends AsyncTask<String, Void, String> {


		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			postData(params[0],params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingLayout.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.GONE);
			// The loader is hidden and stopped first, whatever the status turns out to be.
			loadingViewAnim.stop();
			
			
			// "0" and "1" navigate. Any other value, or none, leaves this screen up with the loader
			// hidden.
			if("0".equals(Check_Status)){
				Intent i = new Intent(FirstPageLoading.this, Verification.class);
				startActivity(i);
				finish();
			}
			else if("1".equals(Check_Status)){
				Intent i = new Intent(FirstPageLoading.this, Dashboard.class);
				startActivity(i);
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			loadingIcon.setVisibility(View.VISIBLE);
			loadingViewAnim.start();
		}

		public void postData(String Mob_No_Text,String Mob_No) {
			
			try {

				// With "Mob_No" and 9812345678, the URL ends in
				// status_check.php?Mob_No=9812345678; any spaces become %20.
				String url = URLS.webservice_path+get_Status_PHP+"?"+Mob_No_Text+"="+Mob_No;

				String final_URL = url.replaceAll(" ", "%20");
				
				JSONArray jObject = AllWebservice.getJSONfromURL(final_URL);
				
				// optJSONObject returns null for an empty array or a non-object first element,
				// which leaves Check_Status unchanged. A missing Status key throws JSONException,
				// which is logged.
				JSONObject json_data = jObject.optJSONObject(0);
				
				if(json_data != null)
				{
					Check_Status = json_data.getString("Status");
				}
				

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
			}
		}
	}
	 
	 
	 /**
	  * The constructor takes the parameter name first and the number second, the same order
	  * LongOperation expects.
	  */
	 public class Starter implements Runnable
		{
		    private String Mob_No;
		    private String Mob_No_Text;
		 
		    public Starter(String Mob_No_Text, String Mob_No)
		    {
		        this.Mob_No = Mob_No;
		        this.Mob_No_Text = Mob_No_Text;
		    }
		 
		    @Override
		    public void run()
		    {
		        new LongOperation().execute(Mob_No_Text, Mob_No);
		    }
		}
	
}

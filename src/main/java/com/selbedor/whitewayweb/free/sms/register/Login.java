/*
 * Signs a user in by phone number and password in two server steps, then registers the device's
 * push id. At start it restores a saved login from "mypref" into MyApplication and, if both number
 * and password were saved, begins the same chain without user input. CheckStatus_Verified fetches
 * the account status for the number. handlerStatus_Check then either sends an unverified saved
 * account to Verification, reports an unknown number, or starts GetLoginData. A positive user id
 * from that reply starts InsertNotificationID, after which NotificationHandler stores the profile
 * and opens Verification or Dashboard; fields shared between the threads and the handlers carry
 * values from step to step.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.Forgot_Password.Forgot_Password;
import com.selbedor.whitewayweb.free.sms.GCMIntentService;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{

	private EditText edt_MobileNo,edt_password;
	private Button register,login,ForgotPassword;
	private MyApplication app;
	private ProgressDialog dialog;
	SharedPreferences sharedpreferences;
	private String get_Login_PHP = "Login.php";
	private String get_Status_PHP = "status_check.php";
	/**
	 * Filled by worker threads and read later by the handlers on the main thread: Check_Status by
	 * CheckStatus_Verified, the profile fields by GetLoginData, and notificationID by
	 * InsertNotificationID.
	 */
	private String user_id,Name,MobileNo,Password,Email,Check_Status,notificationID;
	private String OLDNotification_PHP = "insert-registerid-olduser.php";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.login);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.FontName));  
		  
		app = (MyApplication) getApplicationContext();
		
		SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		
		// null is the default, so a first run or an emptied store skips the automatic login.
		String str_Mobile_No = prefs.getString("MobileNo", null);
		String str_Password = prefs.getString("Password", null);
		
		Log.v("log_tag", "UserName "+ str_Mobile_No);
		
		if(str_Mobile_No != null && str_Password != null)
		{
			
			// User_id is not required; a missing key puts null into MyApplication.
			String str_UserID =prefs.getString("User_id", null);
			
			String str_Name = prefs.getString("Name", null);
			String str_MobileNo =prefs.getString("MobileNo", null);
			String str_Passwords = prefs.getString("Password", null);
			String str_Emails = prefs.getString("Email", null);
			
			app.setUserID(str_UserID);
			app.setName(str_Name);
			app.setMobileNo(str_MobileNo);
			app.setPassword(str_Passwords);
			app.setEmail(str_Emails);
			
			// The status request starts before the views below are looked up. Its reply is handled
			// on the main looper only after onCreate returns, so edt_MobileNo is set by then.
			dialog = ProgressDialog.show(Login.this, "", "Please Wait......", true);
			if (Internet_Check.checkInternetConnection(getApplicationContext())) 
			 
			 {
				 // Only the saved number is sent for the status check; the password is used later,
				 // by GetLoginData.
				 String name[] = { "Mob_No"};
				 String value[] = { str_Mobile_No};

					CheckStatus_Verified CheckStatus_Verified = new CheckStatus_Verified(name, value);
					CheckStatus_Verified.start();
					  
					Log.v("log_tag", "Successfull "+str_UserID);
				}

			else 
			{
					AllDialog.DialogCreate(Login.this, "Warning","Please Check Your Internet Connections.");
					dialog.dismiss();
			}
		}
		
		register = (Button)findViewById(R.id.createaccount);
		login = (Button)findViewById(R.id.login);
		edt_MobileNo = (EditText)findViewById(R.id.edit_mobile);
		edt_password = (EditText)findViewById(R.id.edit_password);
		ForgotPassword = (Button)findViewById(R.id.Forgot);
		
		register.setTypeface(tf);
		login.setTypeface(tf);
		edt_MobileNo.setTypeface(tf);
		edt_password.setTypeface(tf);
		ForgotPassword.setTypeface(tf);
		
		// Forgot_Password opens on top of this screen without finishing it, so back returns here.
		ForgotPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Forgot_Password.class);
				startActivity(i);
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {       
			  @Override
			public void onClick(View v) {
				 
				// A true result from Check_Lengh is taken as an empty field, and the number is
				// checked before the password.
				if(Validate.Check_Lengh(edt_MobileNo)){
					 Log.v("log_tag", "Please Enter EMail Address");
					edt_MobileNo.requestFocus();
					AllDialog.DialogCreate(Login.this, "Warning", "Please Enter Your Mobile Number!");
				}else if(Validate.Check_Lengh(edt_password)){
					Log.v("log_tag", "Please Enter Your Password");
					edt_password.requestFocus();
						AllDialog.DialogCreate(Login.this, "Warning", "     Please Enter Your Password!");
				}else {

					dialog = ProgressDialog.show(Login.this, "", "Please Wait......", true);
					if (Internet_Check.checkInternetConnection(getApplicationContext())) 
					 
					 {
						 // The typed number, trimmed, goes through the same status check as a
						 // saved login.
						 String name[] = { "Mob_No"};
						 String value[] = { edt_MobileNo.getText().toString().trim()};

							CheckStatus_Verified CheckStatus_Verified = new CheckStatus_Verified(name, value);
							CheckStatus_Verified.start();
						}
					else 
					{
							AllDialog.DialogCreate(Login.this, "Warning","Please Check Your Internet Connections.");
							dialog.dismiss();
					}
			        }
			 }
		   
			});
		  register.setOnClickListener(new View.OnClickListener() {       
			  @Override
			public void onClick(View v) {
				  Intent i = new Intent(Login.this, Registration.class);
				  startActivity(i);
			 }
			
		});
		
		  AdView mAdView = (AdView) findViewById(R.id.adView);
		  AdRequest adRequest = new AdRequest.Builder().build();
		  mAdView.loadAd(adRequest);
	}
	  
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
		    // Back finishes this activity instead of using the default handling; every other key
		    // goes to Activity.
		    switch(keyCode)
		    {
		        case KeyEvent.KEYCODE_BACK:
		       
		     	finish();
		         break;

		        default:
		            return super.onKeyDown(keyCode, event);    
		    }

		    return true;
		}
	 
	 /**
	  * Only message 0 is sent to it, by CheckStatus_Verified, after Check_Status has been set from
	  * the reply or left as it was.
	  */
	 final Handler handlerStatus_Check = new Handler() 
		{ 
			 @Override
				public void handleMessage(Message msg) 
				{    
					if (msg.what == 0)    
					{

						// Nothing typed: the saved login, already in MyApplication. A typed one logs in first.
						if("0".equals(Check_Status) && Validate.Check_Lengh(edt_MobileNo))
						 {
							// Status "0" with no typed number goes straight to Verification
							// without the login request, using the profile already restored from
							// the preferences.
							dialog.dismiss();

							Intent i = new Intent(Login.this, Verification.class);
							startActivity(i);
							finish();
						 }else if(Check_Status == null || Check_Status.equals("-1"))
						 {
							 
							 // null means no reply object arrived for a first check; the dialog
							 // closes here and nothing else starts.
							 Log.v("log_tag", "Please Login Your Account");
							 AllDialog.DialogCreate(Login.this, "Warning", "Please Check Your Mobile No or Password!");
							 dialog.dismiss();
						 }else if(Check_Status.equals("1") || Check_Status.equals("0"))
						 {
							
							 // Nothing typed: log in with the saved login.
							 if (Validate.Check_Lengh(edt_MobileNo)) {
								 edt_MobileNo.setText(app.getMobileNo());
								 edt_password.setText(app.getPassword());
							 }
							 
							 // Example: for a saved login with status "1" and empty fields, the
							 // fields are filled from MyApplication, and Mob_No and Password are
							 // then sent from the fields. Input that was typed is sent as typed.
							 if (Internet_Check.checkInternetConnection(getApplicationContext())) 
							 
							 {
								 String name[] = { "Mob_No", "Password"};
								 String value[] = { edt_MobileNo.getText().toString().trim(),
										 			edt_password.getText().toString().trim()};

									// Keys and values pair by index; GetLoginData reads the first
									// two of each.
									GetLoginData getLoginValue = new GetLoginData(name, value);
									getLoginValue.start();
								   

									
								}
							else 
							{
									AllDialog.DialogCreate(Login.this, "Warning","Please Check Your Internet Connections.");
									dialog.dismiss();
							}	  
							 
						 }
					 	}	
					
				}
			
			 
			 };

	/**
	 * Sends only the number to the status script, stores the reply's "Status" string in
	 * Check_Status, then posts message 0.
	 */
	class CheckStatus_Verified extends Thread 
		{
			String name[];
			String value[];

			public CheckStatus_Verified(String name[], String value[]) 
			{
				this.name = name;
				this.value = value;
			}

			public void run() 
			{
				try 
				{
					// The number is URL-encoded, so an inner space becomes '+'; replaceAll then
					// affects only raw spaces in the base path.
					JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path
									+ get_Status_PHP
									+"?"
									+ name[0]
									+ "="
									+ URLEncoder.encode(value[0],"UTF-8")
									).replaceAll(" ", "%20")).optJSONObject(0);
					// With no reply object, Check_Status keeps its earlier value, which is null
					// before any check.
					if (json_data != null)
					{
						
						Check_Status = json_data.getString("Status");

					} 
					 
					handlerStatus_Check
							.sendEmptyMessage(0);
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();

					// Either exception closes the dialog and sends no message, so the login chain
					// stops here.
					dialog.dismiss();
				}
				catch (JSONException e) 
				{
					Log.e("log_tag",
							"Error parsing data " + e.toString());

					dialog.dismiss();
					
				}
			}
		};
	  
	 /**
	  * Receives message 0 from GetLoginData once the login reply has been read.
	  */
	 final Handler handler = new Handler() 
		{ 
			 @Override
				public void handleMessage(Message msg) 
				{    
					if (msg.what == 0)    
					{
						
						// A missing reply or a user id of "0" counts as wrong credentials, and the
						// profile copied in at start is cleared from MyApplication.
						if(user_id == null || user_id.equals("0"))
						{
							Log.v("log_tag", "Please Check Your Login Account ");
							app.setUserID(null);
							app.setName(null);
							app.setMobileNo(null);
							app.setPassword(null);
							app.setEmail(null);
							AllDialog.DialogCreate(Login.this, "Warning", "Please Check Your Mobile No or Password!");
						
						}else{
							// Only a positive id continues. For example, "57" starts the push-id
							// registration, while a negative id does nothing beyond closing the
							// dialog.
							if (Integer.parseInt(user_id) > 0)
				 			{
								String name[] = { "user_id","notification_id"};
								// An empty string is sent in place of a device id that
								// GCMIntentService does not yet hold.
								String value[] = { user_id, GCMIntentService.RegisterDeviceID == null ? "" : GCMIntentService.RegisterDeviceID };
								
								InsertNotificationID insertID = new InsertNotificationID(name, value);
								insertID.start();
				 			}
						}
					}	
					
					
					// Runs for every message, even while InsertNotificationID is still working.
					dialog.dismiss();

				}
			 
			 };

			/**
			 * Sends number and password to the login script, then copies user_id, Name, Email,
			 * Mob_No and Password from the first reply object into the shared fields.
			 */
			class GetLoginData extends Thread 
			{
				String name[];
				String value[];

				public GetLoginData(String name[], String value[]) 
				{
					this.name = name;
					this.value = value;
				}

				public void run() 
				{
					try 
					{
						JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path
										+ get_Login_PHP
										+"?"
										+ name[0]
										+ "="
										+ URLEncoder.encode(value[0],"UTF-8")
										+ "&"
										+ name[1]
										+ "="
										+ URLEncoder.encode(value[1],"UTF-8")
										).replaceAll(" ", "%20")).optJSONObject(0);
						if (json_data != null)
						{
							
							// Each getString throws if its key is absent; the catch then only
							// closes the dialog and sends no message.
							user_id = json_data.getString("user_id");

							Name = json_data.getString("Name");
							
							Email = json_data.getString("Email");
							
							MobileNo = json_data.getString("Mob_No");
							
							Password = json_data.getString("Password");

						}
						 
						// Sent even when no reply object came back. In that case user_id keeps its
						// earlier value, which is null on a first attempt, so handler reports bad
						// credentials.
						handler
								.sendEmptyMessage(0);
					} 
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();

						dialog.dismiss();
					}
					catch (JSONException e) 
					{
						Log.e("log_tag",
								"Error parsing data " + e.toString());

						dialog.dismiss();
						
					}
				}
			};		
			
			/**
			 * Runs after InsertNotificationID, whether or not that reply could be parsed; it does
			 * not read notificationID.
			 */
			final Handler NotificationHandler = new Handler() 
			{ 
				 @Override
					public void handleMessage(Message msg) 
					{    
						if (msg.what == 0)    
						{
							Log.v("log_tag", "You Are Login on your Account "+user_id +" :: "+MobileNo);
							
							
							// The profile comes from the login reply held in the shared fields.
							app.setUserID(user_id);
							app.setName(Name);
							app.setMobileNo(MobileNo);
							app.setPassword(Password);
							app.setEmail(Email);
							
							SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
					          SharedPreferences.Editor editor = sharedPref.edit();
					          editor.putString("Name",Name);
					          editor.putString("User_id", user_id);
					          // The number and password saved are the ones now in the fields:
					          // either what was typed or the saved values that handlerStatus_Check
					          // filled in.
					          editor.putString("MobileNo", edt_MobileNo.getText().toString().trim());
					          editor.putString("Password", edt_password.getText().toString().trim());
					          editor.putString("Email", Email);
					          editor.commit();
							
							// Status "0" from the check leads to Verification, and any other
							// status leads to Dashboard. For example, a typed login with status
							// "0" passes through the login request and still ends at Verification.
							Intent i = new Intent(Login.this, Check_Status.equals("0") ? Verification.class : Dashboard.class);
							startActivity(i);
							finish();
						}	
						
					}
				 
				 };   

					 
				    /**
				     * Sends the user id and the device push id to the registration script, and
				     * stores the reply's "user_id" in notificationID.
				     */
				    class InsertNotificationID extends Thread 
					{
						String name[];
						String value[];
						
						public InsertNotificationID(String name[], String value[]) 
						{
							this.name = name;
							this.value = value;
						}

						public void run() 
						{
							try 
							{
								try {
									JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path
													+ OLDNotification_PHP
													+"?"
													+ name[0]
													+ "="
													+ URLEncoder.encode(value[0],"UTF-8")
													+ "&"
													+ name[1]
													+ "="
													+ URLEncoder.encode(value[1],"UTF-8")
													).replaceAll(" ", "%20")).optJSONObject(0);
									if (json_data != null)
									{
										
										notificationID = json_data.getString("user_id");

									} 
									 
									// Posted whether or not a reply object came back.
									NotificationHandler
											.sendEmptyMessage(0);
								} catch (UnsupportedEncodingException e) {
									// An encoding failure sends no message, so the login does not
									// complete.
									e.printStackTrace();
								}
							} 
							catch (JSONException e) 
							{
								Log.e("log_tag",
										"Error parsing data " + e.toString());
								// A malformed reply still lets the login finish.
								NotificationHandler.sendEmptyMessage(0);
							}
						}
					}
}

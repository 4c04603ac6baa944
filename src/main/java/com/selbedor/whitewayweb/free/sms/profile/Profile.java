/*
 * Lets a signed-in user edit name, email, phone number and password, with the form filled from the
 * values held in MyApplication. The update button checks that the first three fields are filled,
 * shows a progress dialog and, when a connection is available, hands the trimmed values plus the
 * stored user id to a FinallyUpdateProfile thread. That thread calls the update script with a GET
 * query and posts 0 or 1 to update_handler on the main thread. On 0, update_handler copies the
 * fields into MyApplication and the "mypref" preferences; for either message it closes the dialog
 * and returns to Dashboard. A banner ad and an interstitial are also requested, and the
 * interstitial is shown once loaded.
 */
package com.selbedor.whitewayweb.free.sms.profile;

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
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbedor.whitewayweb.free.sms.Dashboard.Dashboard;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;
import com.selbedor.whitewayweb.free.sms.register.MyApplication;
import com.selbedor.whitewayweb.free.sms.register.URLS;
import com.selbedor.whitewayweb.free.sms.register.Validate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Activity {
	  private EditText Profile_Name,Profile_Email,Profile_MobNo,Profile_Password;
	  private TextView Profile_Title;
	  private Button Profile_Update;
	  private MyApplication app;
	  private String Name,EmailID,Mob_Number,Password;
	  private ProgressDialog dialog;
	  /**
	   * Script name appended to URLS.webservice_path; FinallyUpdateProfile.run adds the query
	   * string after it.
	   */
	  private String Update_URL = "update_profile.php";
	  /**
	   * Written by the worker thread with the reply's "Updates" value and read right afterwards in
	   * that same thread to choose the handler message.
	   */
	  private String Profile_Updatation; 	
	  
	  @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, so this and the fullscreen
			// flag come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			                        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			setContentView(R.layout.profile);
			
			Profile_Name = (EditText)findViewById(R.id.profile_Name);
			Profile_Email = (EditText)findViewById(R.id.profile_email);
			Profile_MobNo = (EditText)findViewById(R.id.profile_phone);
			Profile_Password = (EditText)findViewById(R.id.profile_password);
			Profile_Title = (TextView)findViewById(R.id.Profile_Head);
			Profile_Update = (Button)findViewById(R.id.profile_update);
			
			// The font file name comes from a string resource and the font is loaded from assets;
			// it is applied to the four fields and the title, but not to the update button.
			Typeface tf = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.FontName));  
			Profile_Name.setTypeface(tf);
			Profile_Email.setTypeface(tf);
			Profile_MobNo.setTypeface(tf);
			Profile_Password.setTypeface(tf);
			Profile_Title.setTypeface(tf);
			
			// The application object holds the current user's profile for the other screens; its
			// getters fill the form below.
			app = (MyApplication)getApplicationContext();
			
			Profile_Name.setText(app.getName());
			Profile_Email.setText(app.getEmail());
			Profile_MobNo.setText(app.getMobileNo());
			Profile_Password.setText(app.getPassword());
			
			Profile_Update.setOnClickListener(new View.OnClickListener() {
				  @Override
				public void onClick(View v) {
					  
				  // A true result from Check_Lengh is treated as an empty field. Name, email and
				  // phone are checked in that order, and only the first gap is reported; the
				  // password field is not checked.
				  if(Validate.Check_Lengh(Profile_Name))
				  {
					  Log.v("log_tag", "FirstName Must Be Required");
					  Profile_Name.requestFocus();
					  AllDialog.DialogCreate(Profile.this, "Warning", "Please Enter Your Name!");
					  
				  }else if(Validate.Check_Lengh(Profile_Email))
				  {
					  Log.v("log_tag", "LastName Must Be Required");
					  Profile_Email.requestFocus();
					  AllDialog.DialogCreate(Profile.this, "Warning", "Please Enter Your Email!");
					  
				  }else if(Validate.Check_Lengh(Profile_MobNo))
				  {
					  Log.v("log_tag", "Phone Number Must Be Required");
					  Profile_MobNo.requestFocus();
					  AllDialog.DialogCreate(Profile.this, "Warning", "Please Enter Your Phone Number!");
					  
				  }else
				  {
					 Log.v("log_tag", "Finally Profile Update");
					 // The dialog is shown before the connection check so both paths can dismiss
					 // it; on the request path it stays up until update_handler closes it.
					 dialog = ProgressDialog.show(Profile.this, "", "Please Wait......", true);
					 if (Internet_Check.checkInternetConnection(getApplicationContext())) 
					 
					 {
						 // Keys and values pair by index. FinallyUpdateProfile reads exactly five
						 // of each, and the last value is the user id from MyApplication rather
						 // than a form field.
						 String name[] = { "Name", "Email", "Mob_No", "Password", "user_id"};
						 String value[] = { Profile_Name.getText().toString().trim(),
								 				Profile_Email.getText().toString().trim(),
								 				Profile_MobNo.getText().toString().trim(),
								 				Profile_Password.getText().toString().trim(),
								 				app.getUserID()
								 				};

							FinallyUpdateProfile UpdateProfile = new FinallyUpdateProfile(name, value);
							// The request runs off the main thread, and its result comes back only
							// as a message to update_handler.
							UpdateProfile.start();
						}

					else 
					{
							AllDialog.DialogCreate(Profile.this, "Warning","Please Check Your Internet Connections.");
							dialog.dismiss();
					}
				  }
			}

		});
		
		
		  // One AdRequest serves both the banner and the interstitial.
		  AdView mAdView = (AdView) findViewById(R.id.adView);
		  AdRequest adRequest = new AdRequest.Builder().build();
		  mAdView.loadAd(adRequest);
		  
		  interstitial = new InterstitialAd(this);
		   interstitial.setAdUnitId(getResources().getString(R.string.Interstial_ad_unit_id));
		   interstitial.loadAd(adRequest);
		   // The listener shows the interstitial as soon as it finishes loading, so it appears
		   // over the form without any user action.
		   interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		     displayInterstitial();
		    }
		   });
	}
	  // Invoke displayInterstitial() when you are ready to display an interstitial.
	  private InterstitialAd interstitial;
	  public void displayInterstitial() {
	    // isLoaded guards against calling show before the ad is ready.
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }
	  
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			
			 boolean ret = true;

		 		// Only the first event of a back press is handled. Repeats from holding the key
		 		// return true without acting, so Dashboard is not started again for each repeat.
		 		if (keyCode == KeyEvent.KEYCODE_BACK
		 				&& event.getRepeatCount() == 0) 
		 		{

		 			onBackPressed();

		 		} else 
		 		{
		 			ret = super.onKeyDown(keyCode, event);
		 		}
		 		return ret;
		}
	  @Override
		public void onBackPressed() 
		{

			// Back explicitly opens Dashboard and finishes this screen, instead of the default
			// return to the previous activity.
			Intent i = new Intent(Profile.this, Dashboard.class);
			startActivity(i);
		    finish();
		    
		}
	  
		/**
		 * Created during construction on the main thread, so handleMessage runs there and may
		 * touch views and start activities, which the worker thread must not do.
		 */
		final Handler update_handler = new Handler() 
		{
			 @Override
				public void handleMessage(Message msg) 
				{


					// 0 means the server accepted the update; 1 skips the save, so MyApplication
					// and the preferences keep the old profile.
					if (msg.what == 0) 
					{


						// The stored values are read from the fields when the reply arrives, not
						// from the array that was sent to the server.
						app.setName(Profile_Name.getText().toString().trim());
							 		
						app.setMobileNo(Profile_MobNo.getText().toString().trim());
						
						app.setPassword(Profile_Password.getText().toString().trim());
						          
						app.setEmail(Profile_Email.getText().toString().trim());

						// The next start asks the server by the saved number, so the saved login follows.
						SharedPreferences.Editor editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
						// These keys match the ones Login reads at start. User_id is left as
						// stored, since the update sends it unchanged.
						editor.putString("Name", app.getName());
						editor.putString("MobileNo", app.getMobileNo());
						editor.putString("Password", app.getPassword());
						editor.putString("Email", app.getEmail());
						editor.commit();
							 		
					}
					
					// Runs for both messages, so the dialog opened by the click is closed before
					// the screen leaves for Dashboard.
					dialog.dismiss();        
					
					Intent i = new Intent(Profile.this, Dashboard.class);
					startActivity(i);
					finish();

				}
			 
			 };   
		
	  /**
	   * One instance is created per update click; it holds the parallel key and value arrays until
	   * run sends them.
	   */
	  class FinallyUpdateProfile extends Thread 
		{
			String name[];
			String value[];

			public FinallyUpdateProfile(String name[], String value[]) 
			{
				this.name = name;
				this.value = value;
			}

			public void run() 
			{
				try 
				{
					// Each value except the user id is URL-encoded as UTF-8, so a space becomes
					// '+': for example, Name "Ann Lee" gives Name=Ann+Lee. The final replaceAll
					// then changes only raw spaces left in the base path or the user id. The first
					// object of the reply is kept, or null if there is none.
					JSONObject json_data = AllWebservice.getJSONfromURL((URLS.webservice_path
									+ Update_URL
									+"?"
									+ name[0]
									+ "="
									+ URLEncoder.encode(value[0],"UTF-8")
									+ "&"
									+ name[1]
									+ "="
									+ URLEncoder.encode(value[1],"UTF-8")
									+ "&"
									+ name[2]
									+ "="
									+ URLEncoder.encode(value[2],"UTF-8")
									+ "&"
									+ name[3]
									+ "="
									+ URLEncoder.encode(value[3],"UTF-8")
									+ "&"
									+ name[4]
									+ "="
									+ value[4]
									).replaceAll(" ", "%20")).optJSONObject(0);
					if (json_data != null)
					{
						
						// getString throws JSONException when "Updates" is missing, and the catch
						// below turns that into message 1.
						Profile_Updatation = json_data.getString("Updates");

					} 
					 
					// Message 1 leaves the saved profile as it was: no reply object, or "0" for a failed update.
					update_handler
							.sendEmptyMessage(json_data == null || "0".equals(Profile_Updatation) ? 1 : 0);
				} 
				catch (UnsupportedEncodingException e) 
				{
					// No message is sent on this path.
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					Log.e("log_tag",
							"Error parsing data " + e.toString());
					// A malformed reply is treated the same as a failed update.
					update_handler.sendEmptyMessage(1);
				}
			}
		}
}

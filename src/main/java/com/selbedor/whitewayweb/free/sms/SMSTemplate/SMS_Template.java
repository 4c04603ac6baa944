/*
 * Lists SMS categories fetched from a fixed web service address and opens SMSListingData for the
 * one tapped. onCreate shows a spinner and starts an All_SMS_Category thread. That thread fills
 * three parallel lists (ID, name, link) from the JSON array and posts 0, or 1 if the reply or any
 * element is not an object or a field is missing. The handler attaches SMS_Category_Adapter on 0
 * or shows a retry dialog on 1, and dismisses the spinner in both cases. Back goes to Dashboard. A
 * banner and an interstitial ad load at start.
 */
package com.selbedor.whitewayweb.free.sms.SMSTemplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMS_Template extends Activity {
    private ListView All_SMS_Category_Display_List;
    /**
     * Filled together by the worker, so index i of each list describes the same category.
     */
    private ArrayList<String> SMS_Category_ID, SMS_Category_Name, SMS_Category_Link;
    /**
     * Fixed endpoint that returns the category array. Each entry's Link becomes the URL that
     * SMSListingData fetches.
     */
    private String SMS_Category_PHP = "http://sms-collections.example/Android_App/SMS/30kSMSCollections/50kCategory.php";
    /**
     * Set by the worker to choose between message 0 and message 1.
     */
    boolean valid_json = true;
    private InterstitialAd interstitial;
    ProgressDialog dialogs;
    /**
     * Bound to the main thread when constructed. The worker's messages land here, so the list and
     * dialogs are only touched on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // A new adapter is built on each success and reads the lists the worker has just
                // replaced.
                All_SMS_Category_Display_List.setAdapter(new SMS_Category_Adapter(SMS_Template.this));
            }else  if (msg.what == 1) {

                Alert_Dialog_Connection();
            }
            // Closes the spinner for both codes. On code 1, the retry dialog's OK opens a new one.
            dialogs.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window requests come before super.onCreate and setContentView, because features must be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_template);

        All_SMS_Category_Display_List = (ListView) findViewById(R.id.list_all_sms_category);

        // The spinner opens before the connectivity check, so the offline branch must close it
        // itself.
        dialogs = ProgressDialog.show(this, "", "Please Wait......", true);
        if (Internet_Check.checkInternetConnection(getApplicationContext())) {
            All_SMS_Category SMS_Data = new All_SMS_Category();
            SMS_Data.start();
        }else {
            AllDialog.DialogCreate(SMS_Template.this,"Warning","Please Check Your Internet Connections.");
            dialogs.dismiss();
        }

        // Rows appear only after the handler sets the adapter, so position always indexes lists
        // that were filled.
        All_SMS_Category_Display_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(SMS_Template.this, SMSListingData.class);
                        // The three lists are filled together, one entry per element, so position
                        // picks a matching ID, name and link. SMSListingData calls toString on all
                        // three extras, so none may be left out.
                        intent.putExtra("SMS_Category_ID", SMS_Category_ID.get(position));
                        intent.putExtra("SMS_Category_Name", SMS_Category_Name.get(position));
                        intent.putExtra("SMS_Category_Link", SMS_Category_Link.get(position));
                        startActivity(intent);
                    }
                });

        // Load an ad into the AdMob banner view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The same request object is used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);

        // The unit ID is set before loadAd is called.
        interstitial.setAdUnitId(getResources().getString(R.string.Interstial_ad_unit_id));

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set the ad listener to launch the interstitial when it is received.
        interstitial.setAdListener(new AdListener() {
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
     * Runs the blocking fetch off the main thread. A new instance is created for each load because
     * a Thread can only be started once.
     */
    class All_SMS_Category extends Thread {

        public void run() {
            try {
                JSONArray jArray = AllWebservice.getJSONfromURL(SMS_Category_PHP);
                // An empty array, or one whose first element is not an object, sends 1 without
                // touching the lists.
                if (jArray.optJSONObject(0) != null) {
                    valid_json = true;
                    SMS_Category_Name = new ArrayList<String>();
                    SMS_Category_ID = new ArrayList<String>();
                    SMS_Category_Link = new ArrayList<String>();
                    // Example: [{"Category_ID":"3","Name":"Love","Link":"u"}] gives lists ["3"],
                    // ["Love"] and ["u"], then message 0. A second element of 5 would break the
                    // loop and send 1 instead.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.optJSONObject(i);
                        if (json_data == null) {
                            valid_json = false;
                            break;
                        }
                        // getString throws when a key is absent. That ends the loop, and the catch
                        // sends 1.
                        SMS_Category_ID.add(json_data.getString("Category_ID"));
                        SMS_Category_Name.add(json_data.getString("Name"));
                        SMS_Category_Link.add(json_data.getString("Link"));
                        valid_json = true;
                    }
                } else
                    valid_json = false;
                if (valid_json)
                    handler.sendEmptyMessage(0);
                else
                    handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Shown on code 1. OK restarts the load the same way onCreate does, and Cancel closes the
     * activity.
     */
    private void Alert_Dialog_Connection()
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Connection Error");
        alertbox.setMessage("Some Problem on Internet Connections");
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The previous spinner was already dismissed by the handler, so this creates a
                // fresh one for the retry.
                dialogs = ProgressDialog.show(SMS_Template.this, "", "Please Wait......", true);
                if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                    All_SMS_Category SMS_Data = new All_SMS_Category();
                    SMS_Data.start();
                }else {
                    AllDialog.DialogCreate(SMS_Template.this, "Warning", "Please Check Your Internet Connections.");
                    dialogs.dismiss();
                }
            }
        });
        alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // display box
        alertbox.show();
    }
    private void Alert_dialog() {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Connection Error");
        alertbox.setMessage("Please Check your internet connection");
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // display box
        alertbox.show();
    }

    /**
     * Back opens Dashboard and finishes this screen instead of returning to the previous activity.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                Intent i = new Intent(this, Dashboard.class);
                startActivity(i);
                finish();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * Reads SMS_Category_Name from the outer class, which holds data only after a successful
     * fetch.
     */
    public class SMS_Category_Adapter extends BaseAdapter {

        private Activity activity;

        private Context mContext;

        public SMS_Category_Adapter(Activity a) {
            activity = a;
        }

        public int getCount() {
            // The count follows the name list. After a full parse, the ID and link lists have the
            // same size.
            return SMS_Category_Name.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the category; the click listener reads the lists by
            // position itself.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {


            View v = convertView;
            // Inflates a row only when no recycled view is passed in; otherwise the recycled
            // view's text is overwritten.
            if (convertView == null) {


                v = getLayoutInflater().inflate(R.layout.custom_sms_category_list, null);
            }

            TextView txt_SMS_Category = (TextView) v.findViewById(R.id.sms_category_name);

            // The font is loaded from assets on every getView call, before the category name is
            // set.
            Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
            txt_SMS_Category.setTypeface(tf);
            txt_SMS_Category.setText(SMS_Category_Name.get(position));

            return v;

        }
    }
}

/*
 * Shows the SMS texts of one category chosen on the previous screen. onCreate reads the category
 * ID, name and link from the intent extras, sets the title, and starts an SMS_Display thread that
 * fetches a JSON array from the link. The thread fills the parallel ID and SMS lists and posts 0
 * to the handler. It posts 1 instead when the reply or any element is not an object, or a field is
 * missing. On 0 the handler attaches SMS_Adapter, which renders each text as HTML on alternating
 * row colours; on 1 it offers a retry. Tapping a row opens SendSMS with that row's text.
 */
package com.selbedor.whitewayweb.free.sms.SMSTemplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbedor.whitewayweb.free.sms.R;
import com.selbedor.whitewayweb.free.sms.SendSMS.Internet_Check;
import com.selbedor.whitewayweb.free.sms.SendSMS.SendSMS;
import com.selbedor.whitewayweb.free.sms.register.AllDialog;
import com.selbedor.whitewayweb.free.sms.register.AllWebservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSListingData extends Activity {

    /**
     * Cleared when the first element, or any later one, is not a JSON object. The worker uses it
     * to choose message 0 or 1.
     */
    boolean valid_json = true;
    private String SMS_ID;
    private String SMS_Link;
    /**
     * Parallel lists, replaced by each fetch that gets past the first-element check. SMS backs
     * both the adapter and the row click.
     */
    private ArrayList<String> ID,  SMS;
    private String SMS_Category_Name;
    private TextView txt_SMS_Title;
    private ListView SMS_Listing;
    /**
     * Replaced on every load, first in onCreate and again on Try Again. The handler dismisses
     * whichever spinner is current.
     */
    ProgressDialog dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sms_listing);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getString returns null for a missing key, and toString on null throws, so the caller
            // must supply all three extras.
            SMS_ID = extras.getString("SMS_Category_ID").toString();
            SMS_Category_Name = extras.getString("SMS_Category_Name").toString();
            SMS_Link = extras.getString("SMS_Category_Link").toString();
        }

        SMS_Listing = (ListView) findViewById(R.id.listing_sms);
        txt_SMS_Title = (TextView) findViewById(R.id.SMS_Title);
        Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
        txt_SMS_Title.setTypeface(tf);
        txt_SMS_Title.setText(SMS_Category_Name);

        // The spinner opens before the connectivity check. The offline branch closes it itself;
        // otherwise the handler does.
        dialogs = ProgressDialog.show(this, "", "Please Wait......", true);
        if (Internet_Check.checkInternetConnection(getApplicationContext())) {
            SMS_Display SMS = new SMS_Display();
            SMS.start();
        } else {
            AllDialog.DialogCreate(SMSListingData.this, "Warning", "Please Check Your Internet Connections.");
            dialogs.dismiss();
        }

        // No rows exist until the handler sets the adapter, so a click can only reach a position
        // already present in SMS.
        SMS_Listing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SMSListingData.this, SendSMS.class);
                // position is the row, and the adapter maps rows one to one onto SMS, so it
                // picks the same text. The raw string is passed, not the HTML-rendered one.
                intent.putExtra("SMS_Display", SMS.get(position));
                intent.putExtra("Send_SMS_Template", "1");
                startActivity(intent);
            }
        });

        // Load an ad into the AdMob banner view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views. The worker posts 0 on success and 1 on failure.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 0)
            {
                // A new adapter is built for each successful load and reads the SMS list the
                // worker has just filled.
                SMS_Listing.setAdapter(new SMS_Adapter(SMSListingData.this));

            }
            else if(msg.what == 1)
            {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(SMSListingData.this);
                alertbox.setTitle("Network Error");
                alertbox.setMessage("Some Network Connection Problem");
                alertbox.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Try Again repeats the load from onCreate: a new spinner, a connectivity
                        // check and a new worker thread, since a Thread can only be started once.
                        dialogs = ProgressDialog.show(SMSListingData.this, "", "Please Wait......", true);
                        if (Internet_Check.checkInternetConnection(getApplicationContext())) {
                            SMS_Display SMS = new SMS_Display();
                            SMS.start();
                        } else {
                            AllDialog.DialogCreate(SMSListingData.this, "Warning", "Please Check Your Internet Connections.");
                            dialogs.dismiss();
                        }
                    }
                });
                alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();

                    }
                });
                alertbox.show();
            }

            // Runs after the retry dialog is shown, so it closes the spinner of the failed load.
            // Try Again later opens a new one.
            dialogs.dismiss();
        }
    };

    class SMS_Display extends Thread {

        public void run() {
            Log.v("log_tag", "Link  " + SMS_Link);
            try {
                // A blocking network call, which is why this work runs off the main thread.
                JSONArray jArray = AllWebservice.getJSONfromURL(SMS_Link);
                // An array whose first element is not an object goes straight to message 1, and
                // the lists are left as they were.
                if (jArray.optJSONObject(0) != null) {
                    valid_json = true;
                    ID = new ArrayList<String>();
                    SMS = new ArrayList<String>();

                    // Example: [{"ID":"7","SMS":"Hi"}, 5] adds ID "7", then stops at 5 with
                    // valid_json false. Message 1 is sent and no adapter is set, even though the
                    // lists hold one entry.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.optJSONObject(i);
                        if (json_data == null) {
                            valid_json = false;
                            break;
                        }
                        // getString throws JSONException when a key is absent, which also ends in
                        // message 1 through the catch.
                        ID.add(json_data.getString("ID"));
                        SMS.add(json_data.getString("SMS"));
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

    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first Back event is handled here. Repeats from a held key (count above
                // 0) fall through to the default handling.
                if (e.getRepeatCount() == 0) {
                    onBackPressed();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keycode, e);
    }
    /**
     * Back only finishes this screen, whereas SMS_Template starts Dashboard on Back.
     */
    public void onBackPressed() {
        finish();
    }
    /**
     * Reads the outer SMS list directly, so that list must be filled before setAdapter is called.
     */
    public class SMS_Adapter extends BaseAdapter {

        private Activity activity;
        public final String ImageLoader = null;
        private Context mContext;

        public SMS_Adapter(Activity a) {
            activity = a;
        }

        public int getCount() {
            return SMS.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the text; callers read SMS themselves.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is passed and inflates a new one only when none is.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.custom_sms_list, null);
            }
            TextView SMS_Display = (TextView) v.findViewById(R.id.SMS);
            Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));

            // The colour depends only on position and is set on every call, so a recycled row is
            // always recoloured. Even positions get #d3f0fb and odd ones #a5d4ef.
            if (position % 2 == 1) {
                // Its the ODD row
                v.setBackgroundColor(Color.parseColor("#a5d4ef"));

            } else {
                // Its the EVEN row.
                v.setBackgroundColor(Color.parseColor("#d3f0fb"));
            }

            // Parsed as HTML, so tags render and entities such as &amp; are decoded.
            SMS_Display.setText(Html.fromHtml(SMS.get(position)));

            return v;

        }
    }

}

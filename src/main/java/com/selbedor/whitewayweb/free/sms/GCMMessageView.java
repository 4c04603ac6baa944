/*
 * Opened from a notification tap: it reads the "message" extra only to log it, then starts
 * FirstPageLoading and finishes, so it never stays on the back stack.
 */
package com.selbedor.whitewayweb.free.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.selbedor.whitewayweb.free.sms.loading.FirstPageLoading;

public class GCMMessageView  extends Activity{

	String message;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messageview);
        
        message= getIntent().getStringExtra("message");
        Log.v("log_tag", "URL  "+message);
        Intent i1 = new Intent(GCMMessageView.this, FirstPageLoading.class);
		startActivity(i1);
		finish();
    }
}

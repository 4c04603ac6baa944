/*
 * Receives Google Cloud Messaging callbacks and turns each push message into a system
 * notification. onRegistered stores the registration id in a static field. onMessage copies the
 * message extras into instance fields, then picks a notification style by the "simpleText" extra.
 * A value of "1" posts a big-text notification; any other value, including a missing one,
 * downloads ImageURL and posts a big-picture notification built from the same fields. Each message
 * also wakes the screen, and a Timer releases the wake lock five seconds later.
 */
package com.selbedor.whitewayweb.free.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Passed to the base service constructor as the sender identifier.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// Tag used on log messages.
	private static final String TAG = "GCM Tutorial::Service";
	/**
	 * Static so other classes can read it; it stays null until onRegistered runs.
	 */
	public static String RegisterDeviceID;
	/**
	 * Written by onMessage and read by setBigPictureStyleNotification, so a message's values are
	 * only valid until the next message overwrites them.
	 */
	private String message,ImageURL,Title,ValueCheck;
	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		RegisterDeviceID=registrationId;
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		message= intent.getStringExtra("message");
		ImageURL= intent.getStringExtra("image_url");
		  Title= intent.getStringExtra("title");
		  
		   ValueCheck=intent.getStringExtra("simpleText");
		 Log.v("log_tag", "All message  "+message);
		 Log.v("log_tag", "Value "+ValueCheck);
		 // Calling equals on the literal avoids a NullPointerException when the extra is absent;
		 // that case falls through to the final branch.
		 if("1".equals(ValueCheck)){
			 Intent i = new Intent(GCMIntentService.this, GCMMessageView.class);
				i.putExtra("message", message);
				// Request code 0 with FLAG_UPDATE_CURRENT means a later text notification replaces
				// the "message" extra held by an existing matching PendingIntent.
				PendingIntent pIntent = PendingIntent.getActivity(GCMIntentService.this,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification n  = new Notification.Builder(GCMIntentService.this)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setWhen(System.currentTimeMillis())
				        .setContentTitle("SelbeDor - Free SMS In India")
				        .setStyle(new Notification.BigTextStyle().bigText(message))
				        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				        .setContentText(message).setContentIntent(pIntent).getNotification();
				// Auto-cancel removes the notification when tapped, and vibration is added on top
				// of the builder's settings.
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				n.defaults |= Notification.DEFAULT_VIBRATE;
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Using R.string.app_name as the notification id makes each text notification
				// replace the previous one. Picture notifications use id 0, so one of each kind
				// can be shown at once.
				notificationManager.notify(R.string.app_name, n);
		 }
		 else if("2".equals(ValueCheck)){
			 
			 NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        mNotificationManager.notify(0, setBigPictureStyleNotification());
		 }
		 else{
			 NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        mNotificationManager.notify(0, setBigPictureStyleNotification());
		 }
		
	
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
		final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
		mWakelock.acquire();

		// wait 5 second to release the lock
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {       
		    @Override
		    public void run() {
		        // When the task is over, release the lock
		        mWakelock.release();
		    }
		};
		timer.schedule(task, 5000);

	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}
	
	 /**
	  * Builds the picture-style notification from Title, message and ImageURL, so onMessage must set
	  * those fields first.
	  */
	 private Notification setBigPictureStyleNotification() {

		 // Stays null when the download fails, so the style is then given a null picture.
		 Bitmap bigPicture = null;
		    NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		   
		   
		    notiStyle.setBigContentTitle(Title);
		    notiStyle.setSummaryText(message);

		    try {
		        // A null or malformed ImageURL throws MalformedURLException, a subclass of
		        // IOException, so it is caught below like a network failure.
		        URL url = new URL(ImageURL);
		        InputStream in = (InputStream) url.getContent();
		        bigPicture = BitmapFactory.decodeStream(in);
		        in.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    notiStyle.bigPicture(bigPicture);
		    
		    // Creates an Intent for the Activity
			 
			 Intent resultIntent = new Intent(this, GCMMessageView.class);
			 // GCMMessageView reads this "message" extra.
			 resultIntent.putExtra("message", message);
			    // The stack builder object will contain an artificial back stack for the
			    // started Activity.
			    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			    // Adds the back stack for the Intent (but not the Intent itself)
			    stackBuilder.addParentStack(GCMMessageView.class);
			    // Adds the Intent that starts the Activity to the top of the stack
			    
			    stackBuilder.addNextIntent(resultIntent);
			    // Request code 0 with FLAG_UPDATE_CURRENT means the newest message's extras
			    // replace those in an existing matching PendingIntent.
			    PendingIntent resultPendingIntent =
			            stackBuilder.getPendingIntent(
			                0,
			                PendingIntent.FLAG_UPDATE_CURRENT
			            );
		    
		        return new NotificationCompat.Builder(this)
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setAutoCancel(true)
		            .setContentIntent(resultPendingIntent)
		            .setContentTitle(Title)
		            .setContentText(message)
		            .setDefaults(Notification.DEFAULT_VIBRATE)
		            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		            .setStyle(notiStyle)
		            .build();

		}
}

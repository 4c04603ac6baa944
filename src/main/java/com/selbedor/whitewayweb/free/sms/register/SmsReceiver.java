package com.selbedor.whitewayweb.free.sms.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands an incoming verification SMS to the Verification screen, while one is open and not
 * finishing, which fills in the code and verifies it.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String smsMessage = sms.getMessageBody();
			if (smsMessage != null && smsMessage.startsWith("Your Verification Code is ")
					&& Verification.instance() != null && !Verification.instance().isFinishing())
				Verification.instance().updateList(smsMessage);
		}
	}
}

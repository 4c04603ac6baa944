/*
 * Shows a one-button message through CustomDialog; Registration uses it for every warning it
 * shows.
 */
package com.selbedor.whitewayweb.free.sms.register;

import android.content.Context;
import android.content.DialogInterface;

public class AllDialog {

	/** Shows a message with an OK button that only closes it. */
	public static void DialogCreate(Context context, String Title, String Message) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(Title);
		customBuilder.setMessage(Message);
		customBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Each call builds a new dialog, so two warnings in a row show as two dialogs.
		customBuilder.create().show();
	}
}

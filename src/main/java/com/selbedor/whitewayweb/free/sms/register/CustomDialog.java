/*
 * Builds a dialog in code with a title, a message and one button. The Builder collects the texts
 * and the click listener, and create() lays them out vertically in a new CustomDialog. create()
 * reads the fields once, so setters called afterwards don't change a dialog it already made.
 */
package com.selbedor.whitewayweb.free.sms.register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled message with one button, built by CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private String title, message, positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The title is drawn as the first TextView instead of the window title.
			// requestWindowFeature must run before setContentView below, or the platform throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// These values are raw pixels, so the padding looks smaller on denser screens.
			layout.setPadding(32, 32, 32, 32);

			TextView txt_Title = new TextView(context);
			txt_Title.setText(title);
			// The one-argument form takes scaled pixels.
			txt_Title.setTextSize(20);
			layout.addView(txt_Title);

			TextView txt_Message = new TextView(context);
			txt_Message.setText(message);
			layout.addView(txt_Message);

			Button btn_Positive = new Button(context);
			btn_Positive.setText(positiveButtonText);
			btn_Positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click is passed on with the dialog and BUTTON_POSITIVE. The dialog
					// closes only if the listener dismisses it, as AllDialog's does.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			layout.addView(btn_Positive);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}

package com.selbedor.whitewayweb.free.sms.register;

import android.util.Patterns;
import android.widget.EditText;

public class Validate {

	/** True when the field holds nothing but white space. */
	public static boolean Check_Lengh(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/** True when the field holds a well-formed e-mail address. */
	public static boolean checkEmail(EditText editText) {
		return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
	}
}

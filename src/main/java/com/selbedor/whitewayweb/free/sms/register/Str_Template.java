/*
 * Holds a verification code as a static field that any class can read or set.
 */
package com.selbedor.whitewayweb.free.sms.register;

public class Str_Template {

	public static String Verification_Code;
	
}

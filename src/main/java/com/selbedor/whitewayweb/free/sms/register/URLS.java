/*
 * Static base addresses for the backend scripts and the SMS send endpoint.
 */
package com.selbedor.whitewayweb.free.sms.register;

public class URLS {

	public static String webservice_path = "http://backend.example/service/";
	
	public static String sendSMS = "http://gateway.example/api/v2/android/";
	
}

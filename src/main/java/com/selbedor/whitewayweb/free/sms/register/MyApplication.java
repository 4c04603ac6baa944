package com.selbedor.whitewayweb.free.sms.register;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Holds the logged-in user's profile for every screen. It is filled from prefs "mypref" when the
 * process starts, and again by FirstPageLoading, Login and Registration; Dashboard's Log out clears it.
 */
public class MyApplication extends Application {

	private String UserID, Name, Gender, MobileNo, Password, Email;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		UserID = prefs.getString("User_id", null);
		Name = prefs.getString("Name", null);
		Gender = prefs.getString("Gender", null);
		MobileNo = prefs.getString("MobileNo", null);
		Password = prefs.getString("Password", null);
		Email = prefs.getString("Email", null);
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getMobileNo() {
		return MobileNo;
	}

	public void setMobileNo(String mobileNo) {
		MobileNo = mobileNo;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}
}

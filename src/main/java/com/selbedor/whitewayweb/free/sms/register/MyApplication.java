package com.selbedor.whitewayweb.free.sms.register;

import android.app.Application;

/**
 * Holds the logged-in user's profile for every screen. FirstPageLoading and Login fill it from
 * prefs "mypref" or from the server; Dashboard's Log out clears it.
 */
public class MyApplication extends Application {

	private String UserID, Name, Gender, MobileNo, Password, Email;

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

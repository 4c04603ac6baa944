package com.selbedor.whitewayweb.free.sms.contacts;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds the three child views of a contact row. ContactList's adapter stores it as the row's tag
 * so that recycled rows skip findViewById.
 */
public class PlanetViewHolder {
	private CheckBox checkBox;
	private TextView txt_contactName;
	private TextView txt_ContactNUmber;

	public PlanetViewHolder() {
	
	}

	public PlanetViewHolder(TextView txt_contactName, CheckBox checkBox,
			TextView txt_ContactNUmber) {
		this.checkBox = checkBox;
		this.txt_contactName = txt_contactName;
		this.txt_ContactNUmber = txt_ContactNUmber;
	}
	
	

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public TextView gettxt_contactName() {
		return txt_contactName;
	}

	public void settxt_contactName(TextView txt_contactName) {
		this.txt_contactName = txt_contactName;
	}

	public TextView gettxt_ContactNUmber() {
		return txt_ContactNUmber;
	}

	public void settxt_ContactNUmber(TextView txt_ContactNUmber) {
		this.txt_ContactNUmber = txt_ContactNUmber;
	}
}

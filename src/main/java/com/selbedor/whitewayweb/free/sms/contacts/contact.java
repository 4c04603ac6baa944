/*
 * Holds one name and number pair with a selection flag, and orders pairs by name ignoring case, so
 * "anna" and "Anna" compare equal when sorted.
 */
package com.selbedor.whitewayweb.free.sms.contacts;

/**
 * One phone number of the device contacts, as ContactList shows it. Sorts by name.
 */
public class contact implements Comparable<contact> {

	private String ContactName, ContactNumber;
	/**
	 * This field starts false and plays no part in ordering.
	 */
	private boolean selected;

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getContactNumber() {
		return ContactNumber;
	}

	public void setContactNumber(String contactNumber) {
		ContactNumber = contactNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(contact another) {
		// A null name on either side throws NullPointerException, so names must be set before
		// sorting. "bob" against "Alice" gives a positive value.
		return ContactName.compareToIgnoreCase(another.ContactName);
	}
}

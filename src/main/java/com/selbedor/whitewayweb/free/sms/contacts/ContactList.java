/*
 * Shows the device's phone numbers as a searchable checklist and returns the checked ones to the
 * caller. onCreate builds the views, attaches the search watcher and calls getContacts.
 * getContacts reads every phone row, keeps only the digits of each number, sorts the list and
 * installs ContactAdapter. Typing calls ContactAdapter.filter, which rebuilds the visible list
 * from the adapter's full copy. Check boxes write their state into the contact objects, so
 * selections survive filtering and row recycling. Done clears the filter, collects the selected
 * contacts, trims number prefixes and returns numbers, names and a comma-joined name string as the
 * activity result.
 */
package com.selbedor.whitewayweb.free.sms.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbedor.whitewayweb.free.sms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ContactList extends Activity {

	ListView lv_Contact;
	
	int text_length =5;

	String NAME = null;

	Button btn_Contact_Done;

	private Button btn_Searching;

	/**
	 * Holds every contact read from the phone. The adapter keeps this same object as its visible
	 * list, so filtering empties and refills it.
	 */
	private ArrayList<contact> contact_list = null;

	private EditText edt_Search_Text;

	private ContactAdapter adapter;

	private TextView txt_Contact_Title;

	private RelativeLayout Listing_relative;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title request has to come before setContentView, which is called a few lines
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        
        
		setContentView(R.layout.contact);
		
		
		contact_list = new ArrayList<contact>();

		lv_Contact = (ListView) findViewById(R.id.contact_list);

		txt_Contact_Title = (TextView) findViewById(R.id.SMS_Contact_Name);

		Listing_relative = (RelativeLayout) findViewById(R.id.listing_relative);

		// Locate the search EditText
        edt_Search_Text = (EditText) findViewById(R.id.search_contacts);
  
        // Capture Text in EditText
        edt_Search_Text.addTextChangedListener(new TextWatcher() {
 
            // Filters on every edit. The adapter is already set here, because getContacts runs
            // during onCreate, before any typing can fire this.
            public void afterTextChanged(Editable s) {
                String text = edt_Search_Text.getText().toString()
                        .toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
 
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
 
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

			// Must run before any search or Done click so that adapter is assigned; both its
			// success and failure paths assign it.
			getContacts();

			btn_Contact_Done = (Button) findViewById(R.id.done);

			lv_Contact.setVisibility(View.VISIBLE);
			Listing_relative.setVisibility(View.VISIBLE);
		

		btn_Contact_Done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// Clearing the filter first refills the visible list from the adapter's full copy.
				// Contacts hidden by the current search are then still scanned, and returned if
				// checked.
				String text = "";
				
				adapter.filter(text);
                
                
	            ArrayList<String> AryListContactName = new ArrayList<String>();
	            ArrayList<String> AryListContactNumber = new ArrayList<String>();

				
				// Walks positions in sorted order, so the returned lists follow that order. A name
				// and a number are added together for each selected contact, which keeps index i
				// of both lists on the same contact.
				for (int i = 0; i < adapter.getCount() ; i++) {
					contact contactItem = adapter.getItem(i);
					
					

					if (contactItem.isSelected()) {
						
						
						 
							// Numbers here hold digits only (see removeCharacters), so a leading
							// 91 before ten digits or a single leading 0 is stripped. For example,
							// 919812345678 and 09812345678 both become 9812345678.
							if(contactItem.getContactNumber().startsWith("+91")){
								AryListContactNumber.add(contactItem.getContactNumber().replace("+91", ""));
							}else if(contactItem.getContactNumber().startsWith("+")){
								AryListContactNumber.add(contactItem.getContactNumber().replace("+", ""));
							}else if(contactItem.getContactNumber().startsWith("91") && contactItem.getContactNumber().length() > 10){
								AryListContactNumber.add(contactItem.getContactNumber().substring(2));
							}else if(contactItem.getContactNumber().startsWith("0", 0)){
								AryListContactNumber.add(contactItem.getContactNumber().substring(1));
							}else{
								AryListContactNumber.add(contactItem.getContactNumber());
							}

						// String.valueOf turns a null name into the text "null" rather than
						// failing.
						AryListContactName.add(String.valueOf(contactItem.getContactName()));

					}
				}

				
				ArrayList<String> strContactNumber = new ArrayList<String>();
				ArrayList<String> strContactNameList = new ArrayList<String>();
				
				 String strContactName = "";
				 
			        for (Iterator<String> iterator = AryListContactNumber.iterator(); iterator.hasNext();)
			        {
			        	strContactNumber.add(iterator.next());
			            if (iterator.hasNext())
			            {
			            }
			        }
			        
			        // Joins names with commas and no spaces: Asha and Ravi give "Asha,Ravi", and
			        // no selection gives an empty string.
			        for (Iterator<String> iterator = AryListContactName.iterator(); iterator.hasNext();)
			        {
			        	strContactName= strContactName + iterator.next();
			            if (iterator.hasNext())
			            {
			            	strContactName = strContactName + ",";
			            }
			        }
			        
			        for (Iterator<String> iterator = AryListContactName.iterator(); iterator.hasNext();)
			        {
			        	strContactNameList.add(iterator.next());
			            if (iterator.hasNext())
			            {
			            }
			        }
			        
			       
			        
			        Log.v("log_tag", "Contact Name "+strContactName);
			        Log.v("log_tag", "Contact Number "+strContactNumber.toString());

			        
			        // The launching intent is reused to carry the result. ContactNo and
			        // ContactNameList are string lists in matching order, and ContactName is the
			        // joined string. RESULT_OK is set before finish so the caller receives it.
			        Intent intent = getIntent();
					intent.putExtra("ContactNo", strContactNumber);
					intent.putExtra("ContactNameList", strContactNameList);
					intent.putExtra("ContactName", strContactName);
					setResult(RESULT_OK, intent);
		            finish();

			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		

	}

	/**
	 * Kept as a field so the finally block in getContacts can close it on every path.
	 */
	Cursor mCursor;

	int count;

	contact contacts;

	String contactName;

	String contactNumber;

	/**
	 * Fills contact_list from the contacts provider and binds the adapter to the list view.
	 */
	private void getContacts() {
		try {

			// Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers
			// becomes two entries with the same name.
			mCursor = getContentResolver().query(

			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
					null, null);
			while (mCursor.moveToNext()) {
				contact contacts = new contact();
				String contactName = mCursor
						.getString(mCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// Keeps only the digits, so "+91 98-123" becomes "9198123" and a number with no
				// digits, or none at all, becomes "".
				String contactNumber = removeCharacters(String.valueOf(mCursor
						.getString(mCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))),"0123456789");
				contacts.setContactName(contactName);
				contacts.setContactNumber(contactNumber);
				contact_list.add(contacts);

			}
			// The order comes from contact's own compareTo, which Collections.sort requires.
			Collections.sort(contact_list);
			isChecked = new boolean[mCursor.getCount()];

			for (int i = 0; i < isChecked.length; i++) {
				isChecked[i] = false;
			}

			adapter = new ContactAdapter(this, contact_list);
			lv_Contact.setAdapter(adapter);

		} catch (Exception e) {
			Log.e("getContacts", e.getMessage());
			// The search box and Done still need an adapter: it lists what was read.
			adapter = new ContactAdapter(this, contact_list);
			lv_Contact.setAdapter(adapter);
		} finally {
			// Closing in finally releases the cursor whether reading succeeded or threw.
			if (mCursor != null) mCursor.close();
		}

	}

	boolean[] isChecked;
	
	/**
	 * Keeps, in order, each character of string that appears anywhere in characters. For example,
	 * removeCharacters("a-1b2", "12") returns "12", and an empty characters string yields an empty
	 * result.
	 */
	public static String removeCharacters(String string, String characters) {
        StringBuffer newString = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (characters.indexOf(ch) > -1) {
                newString.append(ch);
            }
        }
        return newString.toString();
    }

	/**
	 * ContactListing is the list currently shown, and it is the caller's own list object.
	 * arraylist is a private copy of all contacts taken at construction, and filter rebuilds the
	 * first from the second.
	 */
	public class ContactAdapter extends BaseAdapter {
		LayoutInflater inflater;

		private List<contact> ContactListing = null;

		private ArrayList<contact> arraylist;
		
		Context mContext;

		public ContactAdapter(Context context,
				List<contact> ContactListing) {
			mContext = context;
			this.ContactListing = ContactListing;
			inflater = LayoutInflater.from(mContext);
	        this.arraylist = new ArrayList<contact>();
	        
	        this.arraylist.addAll(ContactListing);

		}
		

		@Override
		public int getCount() {
			return ContactListing.size();
		}

		@Override
		public contact getItem(int position) {
			return ContactListing.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final contact contactItem = getItem(position);

			final TextView txt_contactName;
			final TextView txt_ContactNumber;
			final CheckBox checkBox;

			// Only new rows look up their child views and attach the click listener; recycled rows
			// reuse them through the PlanetViewHolder tag.
			if (view == null) {
				view = inflater.inflate(R.layout.custom_cnt, null);

				txt_contactName = (TextView) view
						.findViewById(R.id.rowContactName);

				txt_ContactNumber = (TextView) view
						.findViewById(R.id.rowContactNumber);

				checkBox = (CheckBox) view.findViewById(R.id.checkBox);

				view.setTag(new PlanetViewHolder(txt_contactName, checkBox,
						txt_ContactNumber));

				// One listener is attached per inflated row. It reads the contact from the check
				// box tag, which the bind below updates each time, so it writes to the contact the
				// row shows now.
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						contact contactItem = (contact) cb.getTag();

						contactItem.setSelected(cb.isChecked());
					}
				});

			} else {
				PlanetViewHolder viewHolder = (PlanetViewHolder) view.getTag();
				checkBox = viewHolder.getCheckBox();
				txt_contactName = viewHolder.gettxt_contactName();
				txt_ContactNumber = viewHolder.gettxt_ContactNUmber();

			}

			// The tag must be set on every bind so that later clicks reach this contact.
			// setChecked does not fire the click listener, so restoring the state here writes
			// nothing back.
			checkBox.setTag(contactItem);
			checkBox.setChecked(contactItem.isSelected());
			txt_contactName.setText(contactItem.getContactName());

			txt_ContactNumber.setText(contactItem.getContactNumber());

			return view;
		}
		
		// Filter the list by contact name
        public void filter(String charText) {
            // Matches case-insensitively anywhere in the name: "ra" keeps Ravi and Sara. An empty
            // string restores every contact.
            charText = charText.toLowerCase(Locale.getDefault());
            ContactListing.clear();
            if (charText.length() == 0) {
            	ContactListing.addAll(arraylist);
            } 
            else 
            {
                for (contact wp : arraylist) 
                {
                    if (wp.getContactName().toLowerCase(Locale.getDefault())
                            .contains(charText)) 
                    {
                    	ContactListing.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

	}
}

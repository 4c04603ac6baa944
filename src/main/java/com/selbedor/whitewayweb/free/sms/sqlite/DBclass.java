package com.selbedor.whitewayweb.free.sms.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of sent SMS in the SendBox table.
 * getAllSMS returns the 80 latest of them.
 */
public class DBclass {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CONTACT_NAME = "ContactName";
	public static final String KEY_PHONE_NUMBER = "PhoneNumber";
	public static final String KEY_MESSAGE = "Message";
	public static final String KEY_DATE_TIME  = "Date_Time";
	private DbHelper dbh; // Instance of the DbHelper class
	private final Context ourContext;
	/**
	 * Shared by every DBclass instance and by the static delete. It stays null until open() runs
	 * on some instance, so inserts, deletes and queries need open() first.
	 */
	private static SQLiteDatabase odb;
	private static final String DATABASE_TABLE = "SendBox";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME  = "SelbeDorData";

	// Table of sent SMS
	private static final String USER_MASTER_CREATE =
			"CREATE TABLE IF NOT EXISTS SendBox(_id INTEGER PRIMARY KEY AUTOINCREMENT,ContactName VARCHAR(15), PhoneNumber VARCHAR(15), Message VARCHAR(255), Date_Time VARCHAR(15) )";

	public DBclass(Context c) {
		ourContext = c;
		dbh = new DbHelper(ourContext);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist.
			db.execSQL(USER_MASTER_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Open database
	 *
	 * @throws SQLException the sql exception
	 */
	public DBclass open() throws SQLException {
		// The first call creates the file and the table.
		odb = dbh.getWritableDatabase();
		return this;
	}

	/**
	 * Close database
	 *
	 */
	public void close() {
		dbh.close();
	}

	/**
	 * Insert a sent SMS into SendBox
	 *
	 * @param ContactName the contact name
	 * @param PhoneNumber the phone number
	 * @param Message the message
	 * @param Date_Time the date var
	 * @return the long
	 * @throws SQLException the sql exception
	 */

	public long InsertSendMessage(String ContactName, String PhoneNumber,String Message,String Date_Time) throws SQLException {
		ContentValues AllSendBoxContent = new ContentValues();

		AllSendBoxContent.put(KEY_CONTACT_NAME,ContactName);
		AllSendBoxContent.put(KEY_PHONE_NUMBER,PhoneNumber);
		AllSendBoxContent.put(KEY_MESSAGE,Message);
		AllSendBoxContent.put(KEY_DATE_TIME,Date_Time);

		// Returns the new row id, or -1 if the insert fails.
		return odb.insert(DATABASE_TABLE, null, AllSendBoxContent);
	}

	/**
	 * Delete SMS from SendBox
	 *
	 * @param id the message ID
	 */

	public static void delete_bySendboxSMS(int id) {
		// Removes at most one row; an unknown id deletes nothing.
		odb.delete(DATABASE_TABLE, KEY_ROWID + "=" + id, null);
	}

	/**
	 * List allSMS
	 *
	 * @return SMS cursor of all list
	 */

	public Cursor getAllSMS() {
		// AUTOINCREMENT ids only grow, so ordering by _id follows insertion order, not the
		// Date_Time text. At most the 80 newest rows come back.
		return odb.rawQuery("select * from SendBox ORDER BY _id DESC LIMIT 80", null);
	}
}

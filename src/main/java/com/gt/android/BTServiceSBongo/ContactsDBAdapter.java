/*
 * Wraps a local SQLite database holding one contacts table of phone and name pairs. A caller
 * constructs the adapter, calls open to get a writable database, runs the insert, update, delete
 * and query methods, then calls close. ContactsDBHelper creates the table on first use and
 * rebuilds it on a version change.
 */
package com.gt.android.BTServiceSBongo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//로컬 디비 관련 처리
public class ContactsDBAdapter {
	
	private final Context context;
	private ContactsDBHelper dbHelper;
	private SQLiteDatabase db;
	
	public static final String TABLE_CONTACTS = "contacts";
	public static final String KEY_ID = "_id";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_NAME = "name";
	
	private static final String DATABASE_NAME = "safehomecoming.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The autoincrement _id is the row id the other methods take and return, and it is the column
	 * name SimpleCursorAdapter requires.
	 */
	private static final String CREATE_CONTACTS = 
		"create table " + TABLE_CONTACTS + " (" 
		+ KEY_ID + " integer primary key autoincrement,"
		+ KEY_PHONE + " text, "
	    + KEY_NAME + " text" 
	    + ");";

	// 디비 API
	public ContactsDBAdapter(Context context) {
        this.context = context;
        dbHelper = new ContactsDBHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 데이터 조작
	public ContactsDBAdapter open() throws SQLException {
        // Must be called before any other data method, since they all use db.
        db = dbHelper.getWritableDatabase();
        return this;
    }
	
	public void close() {
        db.close();
	}

	public long addContact(String phone, String name) {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(KEY_PHONE, phone);
    	contentValues.put(KEY_NAME, name);
       	// Returns the new row id, or -1 if the insert fails.
       	return db.insert(TABLE_CONTACTS, null, contentValues);
	}

	public boolean updateContactName(long rowIndex, String n) {
		ContentValues contentValues = new ContentValues();

    	contentValues.put(KEY_NAME, n);

    	// The row id is a long, so the where clause holds only digits; true means at least one row
    	// changed.
    	return db.update(TABLE_CONTACTS, contentValues, KEY_ID + "=" + rowIndex,null) > 0;
    }

	public boolean deleteContact(long rowIndex) {
    	return db.delete(TABLE_CONTACTS, KEY_ID + "=" + rowIndex, null) > 0;
	}
	
	public boolean deleteAllLocation() {
    	// A null where clause deletes every row of the table.
    	return db.delete(TABLE_CONTACTS, null, null) > 0;
	}
	
	public Cursor getAllContacts() {
		// Sorting by ascending _id returns rows in insertion order.
		return db.query(TABLE_CONTACTS, new String[] {KEY_ID, KEY_PHONE, KEY_NAME}, null, null, null, null, KEY_ID + " asc");
	}

	public int getContactsCount() {
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT Count(*) FROM " + TABLE_CONTACTS + ";", null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
    
	// 테이블 관련
    public static class ContactsDBHelper extends SQLiteOpenHelper {
    	public ContactsDBHelper(Context context, String name,
    							SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase _db) {
    		_db.execSQL(CREATE_CONTACTS);
    	}
    	
    	@Override
    	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
    		// Drops every stored contact and recreates an empty table.
    		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
    		onCreate(_db);
    	}
    }
}

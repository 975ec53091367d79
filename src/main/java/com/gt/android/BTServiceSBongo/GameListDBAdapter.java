/*
 * Keeps a local SQLite table of game entries in step with a JSON list and serves it back as
 * cursors. A caller constructs the adapter, calls open() to set db, uses the other methods, then
 * calls close(); every method except the constructor reads db, so none of them works before
 * open(). updateAll() passes each JSON entry to insertOrUpdate(), which looks the row up by _id
 * and either inserts or updates it. deleteNotIn() then removes rows missing from the list. Image
 * blobs are written per package name by setImage() and cleared by insertOrUpdate() when an entry's
 * icon value changes.
 */
package com.gt.android.BTServiceSBongo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListDBAdapter {

	/**
	 * Column names; most also serve as the JSON keys read by updateAll(), which reads the row id
	 * from "id" and the registration date from "regdate" instead.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_PKGNAME = "pkgname";
	public static final String KEY_TITLE = "title";
	public static final String KEY_EN_TITLE = "en_title";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_EN_MEMO = "en_memo";
	public static final String KEY_ICON = "icon";
	public static final String KEY_REG_DATE  = "reg_date";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_IS_DELETE = "isDelete"; 
	public static final String KEY_IMAGE = "image";

	/**
	 * Run by DBHelper.onCreate(). _id would autoincrement, but insertOrUpdate() always supplies it
	 * from the JSON "id". isDelete is declared integer, so by SQLite type affinity a numeric
	 * string such as "1" is stored as the integer 1, which the isDelete!=1 filters compare
	 * against.
	 */
	private static final String CREATE_INFO = 
			"create table gamelist (_id integer primary key autoincrement,"
			+KEY_PKGNAME+" text, "
			+KEY_TITLE+" text, "
			+KEY_EN_TITLE+" text, "
			+KEY_ICON+" text, "
			+KEY_MEMO+" text, "
			+KEY_EN_MEMO+" text, "
			+KEY_REG_DATE+" datetime, "
			+KEY_LAST_UPDATE+" datetime, "
			+KEY_IS_DELETE+" integer, "
			+KEY_IMAGE+" blob "
			+");";

	private static final String DATABASE_NAME = "gamelist.db";
	public static final String TABLE_NAME = "gamelist";

	/**
	 * Raising this makes DBHelper.onUpgrade() drop and recreate the table, discarding all rows and
	 * cached images.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context context;

	private DBHelper dbHelper;
	private SQLiteDatabase db;
		
	
	public GameListDBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new DBHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Must be called before any query or update; returning this lets construction and opening be
	 * chained.
	 */
	public GameListDBAdapter open() throws SQLException{
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		db.close();
	}
	
	/**
	 * Returns i, the position the loop reached. After a full pass this is jsonArray.length(),
	 * counting skipped malformed entries too. An SQLException ends the loop early, rolls back
	 * every change and returns the partial index. Example: three entries whose second lacks
	 * "title" return 3, but only two rows are written, and any stored row with the second entry's
	 * id is deleted.
	 */
	public int updateAll(JSONArray jsonArray) {
	    List<String> ids = new ArrayList<String>();
		int i=0;
		try {
			db.beginTransaction();
			for (; i < jsonArray.length(); i++) {
				// a malformed entry is skipped, the rest are still stored
				try
				{
					JSONObject json_data = jsonArray.getJSONObject(i);
					String _id = json_data.getString("id");
				    insertOrUpdate(_id,
				    			json_data.getString(KEY_PKGNAME),
				    			json_data.getString(KEY_TITLE),
				    			json_data.getString(KEY_EN_TITLE),
				    			json_data.getString(KEY_ICON),
				    			json_data.getString(KEY_MEMO),
				    			json_data.getString(KEY_EN_MEMO),
				    			json_data.getString("regdate"),
				    			json_data.getString(KEY_LAST_UPDATE),
				    			json_data.getString(KEY_IS_DELETE)
							);
				    ids.add(_id);
				} catch (JSONException e1){
				}
			}
			// In the same transaction, so a failed sync deletes nothing. If no entry was stored,
			// ids is empty and every row is removed.
			deleteNotIn(ids);
			// Only reached without an SQLException; otherwise endTransaction() rolls back both the
			// upserts and the deletion.
			db.setTransactionSuccessful();
		} catch (SQLException e2) {
		} finally {
			db.endTransaction();
		}
		return i;
	}
	
	
	/**
	 * Removes every row regardless of isDelete; returns true only if at least one row was deleted,
	 * so an already empty table gives false.
	 */
	public boolean deleteAll(){
		return 0<db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Keeps only rows whose _id appears in ids, with the IN list written into the SQL by
	 * argsArrayToString(); a null list, like an empty one, clears the whole table.
	 */
	public boolean deleteNotIn(List<String> ids){
		if(ids==null || ids.isEmpty() ) return deleteAll();
		return 0 < db.delete(TABLE_NAME, KEY_ID+" NOT IN "+argsArrayToString(ids), null);
	}
	
	
	/**
	 * Returns every column of rows not flagged deleted, in _id order. A NULL isDelete makes
	 * isDelete!=1 unknown in SQL, so such rows are left out too.
	 */
	public Cursor getAll(){
		return db.query(TABLE_NAME, 
				new String[]{KEY_ID, KEY_PKGNAME, KEY_TITLE, KEY_EN_TITLE, KEY_ICON, KEY_MEMO, KEY_EN_MEMO, KEY_REG_DATE, KEY_LAST_UPDATE, KEY_IS_DELETE, KEY_IMAGE}, 
				KEY_IS_DELETE+"!=1", 
				null, null, null, KEY_ID+" asc" );
	}

	/**
	 * Matches titles containing name anywhere; name is bound as an argument, but any % or _ in it
	 * still act as LIKE wildcards. Only title is searched, not en_title.
	 */
	public Cursor getSearch(String name){
		return db.query(TABLE_NAME, 
				new String[]{KEY_ID, KEY_PKGNAME, KEY_TITLE, KEY_EN_TITLE, KEY_ICON, KEY_MEMO, KEY_EN_MEMO, KEY_REG_DATE, KEY_LAST_UPDATE, KEY_IS_DELETE, KEY_IMAGE}, 
				KEY_IS_DELETE+"!=1 AND "+KEY_TITLE+" like ?", 
				new String[]{"%"+name+"%"}, null, null, KEY_ID+" asc" );
	}
	
	/**
	 * Uses getAll() for a null or empty name and getSearch() otherwise, then moves to the first
	 * row so callers can read at once. An empty cursor is still returned, and the caller must
	 * close it.
	 */
	public Cursor search(String name) throws SQLException {
		Cursor mCursor;
		if ( name == null || name.length() == 0 ){
			mCursor = getAll();
		}
		else{
			mCursor = getSearch(name);
		}		

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Counts every row, including those flagged deleted that getAll() hides, so it can exceed the
	 * row count of getAll().
	 */
	public int getCount(){
		Cursor cursor = db.rawQuery("SELECT Count(*) FROM "+TABLE_NAME+";", null);
		int rowcount = 0;

		if(cursor.moveToFirst()){
			rowcount = cursor.getInt(0);
		}

		cursor.close();

		return rowcount;
	}
	
	/**
	 * Returns the stored _id, or -1 when no row has it; insertOrUpdate() uses -1 to choose insert
	 * over update.
	 */
	private int getID(String id){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID}, KEY_ID+"=?", new String[]{id}, null, null, null, null);
		int _id = -1;
		if (cursor.moveToFirst()) {
			_id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
		}
		cursor.close();
		return _id;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public String getPkgname(long id){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_PKGNAME}, KEY_ID+"=?", new String[]{Long.toString(id)}, null, null, null, null);
		String pkgname = null;
		if (cursor.moveToFirst()) {
			pkgname = cursor.getString(cursor.getColumnIndex(KEY_PKGNAME));
		}
		cursor.close();
		return pkgname;
	}

	/**
	 * Reads the stored icon so insertOrUpdate() can tell whether it changed.
	 */
	private String getIcon(String id){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ICON}, KEY_ID+"=?", new String[]{id}, null, null, null, null);
		String icon = null;
		if (cursor.moveToFirst()) {
			icon = cursor.getString(cursor.getColumnIndex(KEY_ICON));
		}
		cursor.close();
		return icon;
	}
	
	/**
	 * Stores the image on every row with this package name and returns how many rows changed, 0
	 * when none match.
	 */
	public int setImage(String pkgname, byte[] image){
		ContentValues values = new ContentValues();
		values.put(KEY_IMAGE, image);		
		return db.update(TABLE_NAME, values, KEY_PKGNAME+"=?", new String[]{pkgname} );		
	}
	
	/**
	 * Upserts one row keyed by _id; null memos are stored as empty strings.
	 */
	public void insertOrUpdate(String _id, String pkgname, String title, String en_title, String icon, String memo, String en_memo, String reg_date, String last_update, String isDelete){
		ContentValues context = new ContentValues();
		context.put(KEY_ID, _id);
	    context.put(KEY_PKGNAME, pkgname);
	    context.put(KEY_TITLE, title);
	    context.put(KEY_EN_TITLE, en_title);
	    context.put(KEY_ICON, icon);
	    if(memo==null){
		    context.put(KEY_MEMO, "");	    	
	    }
	    else{
	    	context.put(KEY_MEMO, memo);
	    }
	    if(en_memo==null){
		    context.put(KEY_EN_MEMO, "");
	    }
	    else
	    {
		    context.put(KEY_EN_MEMO, en_memo);	    	
	    }
	    context.put(KEY_REG_DATE, reg_date);
	    context.put(KEY_LAST_UPDATE, last_update);
	    context.put(KEY_IS_DELETE, isDelete);
	    
	    
		int id = getID(_id);
		if(id==-1)
		{
			db.insert(TABLE_NAME, null, context);
		}
		else
		{
			// a changed icon invalidates the cached image
		    if(!icon.equals(getIcon(_id))){
		    	context.putNull(KEY_IMAGE);
		    }
			// KEY_IMAGE is absent from the values unless cleared above, so an update with an
			// unchanged icon keeps the stored image.
			db.update(TABLE_NAME, context, KEY_ID+"=?", new String[]{_id} );
		}
	}
	
	/**
	 * Creates the table on first open and recreates it empty on any version change.
	 */
	public static class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_INFO);		
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Builds a parenthesised list of escaped SQL string literals: ids "3" and "7" give ('3','7'),
	 * and a'b becomes 'a''b'.
	 */
	private String argsArrayToString(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		int count = ids.size();
		for(int i=0; i<count;i++){
			DatabaseUtils.appendEscapedSQLString(sb, ids.get(i));
			if(i<count-1)
				sb.append(",");
		}
		sb.append(")");
		return sb.toString();
	}

}

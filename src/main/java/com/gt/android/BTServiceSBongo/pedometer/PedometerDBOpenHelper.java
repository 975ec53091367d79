/*
 * Defines the pedometer schema. The hourly table is keyed by a yyyyMMddHH integer and holds count,
 * km, kcal and a reset value; the daily table is keyed by a yyyyMMdd integer and holds the same
 * totals without reset. An upgrade to a higher version drops both tables and recreates them empty.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PedometerDBOpenHelper extends SQLiteOpenHelper
{
    private final static String TAG = "PedometerDBOpenHelper";
    public final static String TABLE_NAME_HOUR = "pedometer_hour";
    public final static String TABLE_NAME_DAY = "pedometer_day";


    private static final String CREATE_QUERY_HOUR = "create table '" + TABLE_NAME_HOUR +"' ( "
    		+ "date_hour integer primary key, "
            + "count integer not null, "
            + "km real not null, "
            + "kcal integer not null, "
            + "reset integer not null);";

    private static final String CREATE_QUERY_DAY = "create table '" + TABLE_NAME_DAY +"' ( "
    		+ "day integer primary key, "
            + "count integer not null, "
            + "km real not null, "
            + "kcal integer not null);";

    public PedometerDBOpenHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version)
    {
        // The factory argument is ignored; passing null gives SQLite's default cursor.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_QUERY_HOUR);
        db.execSQL(CREATE_QUERY_DAY);
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading db from version" + oldVersion + " to"
					+ newVersion + ", which will destroy all old data");
			// IF EXISTS keeps the drop from failing when a table is missing, so onCreate can
			// always rebuild both tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HOUR);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_DAY);
			onCreate(db);

		}
}

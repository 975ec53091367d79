/*
 * Wraps the pedometer SQLite database, which is opened through PedometerDBOpenHelper at version 7.
 * Each query call closes the current connection and reopens it, writable for executeQuery and
 * readable for selectQuery, before running. Errors are printed and swallowed: executeQuery gives
 * no sign of failure, and selectQuery returns null.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PedometerDBHandler
{
    private static final String TAG = "PedometerDBHandler";
    public static final String DATABASE_NAME = "pedometer.db";
    /**
     * Raising this number makes PedometerDBOpenHelper drop and recreate both tables, losing all
     * stored rows.
     */
    public static final int DATABASE_VERSION = 7;
    PedometerDBOpenHelper mDBHelper;
    Context mContext;
    SQLiteDatabase mDB;

    public PedometerDBHandler(Context context)
    {
        Log.d(TAG, "PedometerDBHandler");
        this.mContext = context;
        mDBHelper = new PedometerDBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        // Opened here so the isOpen checks in the query methods always have a database to test.
        mDB = mDBHelper.getWritableDatabase();
    }

    public void executeQuery(String query)
    {
        PedometerUtil.printLog(TAG, "executeQuery query:" + query);
        try
        {
            if (mDB.isOpen())
            {
                mDB.close();
            }
            mDB = mDBHelper.getWritableDatabase();
            // execSQL runs one statement and returns no rows, so it suits deletes, inserts and
            // updates but not selects.
            mDB.execSQL(query);

            // With PDM_DEBUG on, each successful write is followed by a copy of the database file
            // to the Download folder on external storage.
            if(PedometerUtil.PDM_DEBUG)
            {
                copyFile(new File("/data/data/com.gt.android.BTServiceSBongo/databases/pedometer.db"), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/pedometer.db");
            }
        }
        catch (Exception ex)
        {
            System.out.println("DATABASE ERROR " + ex);
        }
    }

    public Cursor selectQuery(String query)
    {
        PedometerUtil.printLog(TAG, "selectQuery query:" + query);
        Cursor cursor = null;
        try
        {
            if (mDB.isOpen())
            {
                mDB.close();
            }
            mDB = mDBHelper.getReadableDatabase();
            cursor = mDB.rawQuery(query, null);
        }
        catch (Exception ex)
        {
            System.out.println("DATABASE ERROR " + ex);
        }

        // Null when the query failed. Otherwise the caller owns the cursor and must close it.
        return cursor;

    }

    public void helperClose()
    {
        Log.d(TAG, "helperClose");
        if (mDB.isOpen())
        {
            mDB.close();
        }
        mDBHelper.close();
    }

    /**
     * Copies in 1024-byte chunks. It returns true whenever the source exists, even if opening,
     * reading or writing then fails.
     */
    private boolean copyFile(File srcFile, String destPath)
    {
        boolean result = false;
        if (srcFile == null)
            return result;

        if (srcFile.exists())
        {
            result = true;
        }
        else
            return result;

        FileInputStream fis = null;
        FileOutputStream newfos = null;
        int readcount = 0;
        byte[] buffer = new byte[1024];

        try
        {
            fis = new FileInputStream(srcFile);
            newfos = new FileOutputStream(destPath);
            while ((readcount = fis.read(buffer, 0, 1024)) != -1)
            {
                newfos.write(buffer, 0, readcount);
            }
            newfos.close();
            fis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}

/*
 * Binds game rows from a database cursor into list items that show an icon, title, memo and an
 * installed label. Titles and memos come from the Korean columns when the device language is
 * Korean, otherwise from the English ones. A row without a stored image shows a placeholder and
 * starts DownLoadImageTask. That task saves the downloaded bytes under the row's package name and
 * requeries the cursor, so the next bind decodes the stored image. NotifyingDataSetObserver keeps
 * mDataValid in step with the cursor and refreshes the list.
 */
package com.gt.android.BTServiceSBongo;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GameListAdapter extends CursorAdapter
{
	boolean isKor=false;
	public GameListAdapter(Context context, Cursor c)
	{
		super(context, c);
		// Only this constructor registers NotifyingDataSetObserver and sets isKor; the
		// three-argument one leaves isKor false.
		mDataSetObserver = new NotifyingDataSetObserver();
		if (mCursor != null)
			mCursor.registerDataSetObserver(mDataSetObserver);
		
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language.equalsIgnoreCase("ko"))
			isKor = true;
	}
	public GameListAdapter(Context context, Cursor c, int flags)
	{
		super(context, c, flags);
	}
	
	@Override
	public void bindView(View convertView, Context mContext, Cursor cursor) 
	{
		ImageView image;
		TextView title;
		TextView content;
		TextView installed;
		ProgressBar downloading;
		
		image = (ImageView)convertView.findViewById(R.id.image);
		title = (TextView)convertView.findViewById(R.id.name);
		content = (TextView)convertView.findViewById(R.id.content);
		installed = (TextView)convertView.findViewById(R.id.installed);
		downloading = (ProgressBar)convertView.findViewById(R.id.downloading);

		// A null blob means the icon has not been downloaded yet.
		byte[] b = cursor.getBlob(cursor.getColumnIndex("image"));
		if(b != null)
		{
	      	Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
	      	image.setImageBitmap(bmp);
	      	downloading.setVisibility(View.GONE);
		}
		else
		{
			image.setImageResource(R.drawable.icon);
			downloading.setVisibility(View.VISIBLE);
			// Arguments are the package name, then the icon URL. Every bind of a row still lacking
			// an image starts another download, until one is stored.
			new DownLoadImageTask().execute(cursor.getString(cursor.getColumnIndex("pkgname")), cursor.getString(cursor.getColumnIndex("icon")));
		}
		
		title.setText(cursor.getString(cursor.getColumnIndex(isKor ? "title":"en_title")));
		// A null memo is shown as empty text.
		content.setText(cursor.isNull(cursor.getColumnIndex(isKor ? "memo":"en_memo")) ? "":cursor.getString(cursor.getColumnIndex(isKor ? "memo":"en_memo")));

		// A launch intent exists only for an installed app, so this serves as the installed test.
		if(mContext.getPackageManager().getLaunchIntentForPackage(cursor.getString(cursor.getColumnIndex("pkgname"))) != null)
			installed.setText(R.string.game_list_installed);
		else
			installed.setText("");
	}

	@Override
	public View newView(Context mContext, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater myLayout;

		myLayout = LayoutInflater.from(mContext);
		View v = myLayout.inflate(R.layout.game_item, parent, false);

		return v;
	}
	
    public class DownLoadImageTask extends AsyncTask<String,Integer,byte[]>
    {
    	String TAG = this.getClass().getSimpleName();
    	String mPkgname = null;
        @Override
        protected byte[] doInBackground(String...args) 
        {
        	mPkgname = args[0];
            String image_url = args[1];
            try 
            {
            	URL url = new URL(image_url);
				URLConnection conn = url.openConnection();
				InputStream inputStream = conn.getInputStream();
				
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				// 50 is only the initial buffer size; the buffer grows as bytes are written.
				ByteArrayOutputStream bab = new ByteArrayOutputStream(50);
				
				try 
				{
					int current;
					// Copies one byte at a time through the buffered stream until read returns -1
					// at end of stream.
					while ((current = bis.read()) != -1) 
					{
						bab.write((byte) current);
					}

					return bab.toByteArray();
				} 
				finally
				{
					bis.close();
				}
            } 
            catch (Exception e) 
            {
                // Any failure is logged and yields null, which onPostExecute ignores, so the row
                // keeps its placeholder.
                Log.d("ImageManager", "Error: " + e.toString());
            }
            return null;
        }
 
        @Override
        protected void onPostExecute(byte[] image) 
        {
            if(image != null)
            {
            	try
            	{
            		// mContext is the adapter's context field inherited from CursorAdapter.
            		GameListDBAdapter dbadapter = new GameListDBAdapter(mContext);
            		dbadapter.open();
            		dbadapter.setImage(mPkgname, image);
            		dbadapter.close();
            	
            		// Requery reloads the row, so the next bindView finds the blob and hides the
            		// progress bar.
            		mCursor.requery();
            		notifyDataSetChanged();
            		notifyDataSetInvalidated();
            	}
            	catch (Exception e){}
            }
            super.onPostExecute(image);
        }
    }
    
    private class NotifyingDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            // onChanged marks the data valid and onInvalidated marks it invalid; both then call
            // notifyDataSetChanged.
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() 
        {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}

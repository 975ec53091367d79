/*
 * Lists games from a local database, filters them by typed text, and on a tap launches the game or
 * opens its store page. Cached rows are shown at once while UpdateGameListTask downloads the full
 * list as JSON. The task then replaces the stored rows and requeries the adapter's cursor. The
 * database adapter opened in onCreate serves searches and taps until onDestroy closes it together
 * with the current cursor.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GameListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "GameListActivity";
	
    private GameListAdapter listAdapter;
    private GameListDBAdapter dbadapter;
    private ListView list;
    private EditText myFilter;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_list);
		
		findViewById(R.id.game_search).setOnClickListener(this);
		
		list = (ListView)findViewById(R.id.game_list);
		myFilter = (EditText) findViewById(R.id.txt_search);
		
        // Stays open for the activity's lifetime; search and onItemClick both use it.
        dbadapter = new GameListDBAdapter(this);
        dbadapter.open();
        
		Cursor mCursor = dbadapter.getAll();
        
        listAdapter = new GameListAdapter(this, mCursor);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
		
        // Cached rows are shown first; the download refreshes them when it finishes.
        new UpdateGameListTask().execute();

	}
	
	@Override
	protected void onDestroy() 
	{
		// The cursor is closed before the database it reads from.
		listAdapter.getCursor().close();
		dbadapter.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.game_search)
		{
			String filter = myFilter.getText().toString();
			
			// The old cursor is closed before its adapter is replaced, since each search builds a
			// new adapter. The filter text is passed on as typed, so an empty filter goes to
			// GameListDBAdapter.search unchanged.
			Cursor cursor = dbadapter.search(filter);
			listAdapter.getCursor().close();
			listAdapter = new GameListAdapter(this, cursor);
			list.setAdapter(listAdapter);
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// id is the row id the cursor adapter reports for the tapped item, used to look up its
		// package name.
		openApp(dbadapter.getPkgname(id));
	}
	
	@Override
	protected void onResume()
	{
		// Forces rows to rebind, so bindView's installed check picks up apps installed or removed
		// while the activity was in the background.
		listAdapter.notifyDataSetInvalidated();
		super.onResume();
	}
	
	/**
	 * 해당 패키지명을 가진 어플리케이션 실행
	 * @param package_name
	 */
	void openApp(String package_name)
	{
		// 해당 패키지명을 가진 어플이 설치되어 있나 확인
		Intent StartActivityIntent = this.getPackageManager().getLaunchIntentForPackage(package_name);
		if(StartActivityIntent != null)
		{
			// 설치되어 있으면 실행함.
			startActivity(StartActivityIntent);
		}
		else
		{
			// 설치되어있는 않을시 Google Play로 연결시킴.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market URI opens the store page for the package.
			intent.setData(Uri.parse("market://details?id=" + package_name));
			startActivity(intent);
		}
	}

    public class UpdateGameListTask extends AsyncTask<String, Integer, String>
    {
    	String TAG = this.getClass().getSimpleName();
    	
    	/**
    	 * Holds either the trimmed response body or, on any exception, the exception's text.
    	 */
    	private String str = "";
        
        /**
         * Downloads the game list as JSON text.
         */
        @Override
        protected String doInBackground( String... path ) 
        {
            try 
            {
            	// The path and query are fixed; only the host comes from Config.server.
            	String mURLString = Config.server("https://games.example") + "/game_list/getsbyjson.php?rowCount=-1";
            	
            	Log.d(TAG, mURLString);
            	HttpURLConnection con = null;
            	
                URL url = new URL(mURLString);
                con = (HttpURLConnection) url.openConnection();
                
            	// Connecting and reading each time out after 3000 ms; a timeout lands in the catch
            	// below.
            	con.setReadTimeout(3000);
            	con.setConnectTimeout(3000);
            	con.setDoOutput(true);
            	con.setDoInput(true);
            	con.setRequestMethod("GET");
    	        con.setUseCaches(false);
    	        con.connect();
    	        int stateCode = con.getResponseCode();
    	        
    	        InputStream nis = null;
    	        
    	        // On a non-200 status the error body is read instead, so that text reaches
    	        // onPostExecute as the result.
    	        if(stateCode == HttpURLConnection.HTTP_OK)
    	        {
    	            nis = con.getInputStream();
    	        }
    	        else
    	        {
    	            nis = con.getErrorStream();
    	        }
     
    	        InputStreamReader isr = new InputStreamReader(nis, "UTF-8");
    	        BufferedReader br = new BufferedReader(isr);
    	        StringBuilder builder = new StringBuilder();
    	        String line = null;
    	        
    	        // readLine drops line breaks and the lines are joined without separators, which
    	        // leaves JSON content intact.
    	        while ((line = br.readLine()) != null)
    	        {
    	        	builder.append(line);
    	        }
    	        
    	        br.close();
     
    	        con.disconnect();
    	        str = builder.toString().trim();
    	        con = null;
            }
            catch(Exception e)
            {
            	str = e.toString();
            }
            return str;
        }
     
        /**
         * Stores the downloaded game list in the database and refreshes the list.
         */
        @Override
        protected void onPostExecute( String s ) 
        {
            if(s != null)
            {
            	try
            	{
            		// Text that is not JSON, such as an exception message or an error page, throws
            		// here and the database is left unchanged.
            		JSONObject json = new JSONObject(s);
            		
            		// The value is discarded; the call only makes sure the response has an integer
            		// total before any rows are written.
            		json.getInt("total");
            		// A separate adapter instance, opened just for this write and closed
            		// afterwards.
            		GameListDBAdapter dbadapter = new GameListDBAdapter(GameListActivity.this);
            		dbadapter.open();
            	
            		dbadapter.updateAll(json.getJSONArray("rows"));
            		
            		// Requery refreshes whatever cursor the current adapter holds, which is a
            		// search result if the user has searched.
            		listAdapter.getCursor().requery();
            		listAdapter.notifyDataSetChanged();
            		listAdapter.notifyDataSetInvalidated();
            		
            		dbadapter.close();
            	}
            	catch (Exception e)
            	{
				}
            }
            super.onPostExecute(s);
        }
    }	
}

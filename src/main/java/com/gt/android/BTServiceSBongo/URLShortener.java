/*
 * Sends one long URL as a JSON POST body {"longUrl": ...} to the fixed shortening endpoint and
 * returns the parsed JSON reply. getJSONFromUrl builds the request, opens the connection, writes
 * the body, then hands the response stream to readStream and parses the text it returns.
 */
package com.gt.android.BTServiceSBongo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class URLShortener {

	private static final String TAG = "url_short";
	private static final String address = "https://www.googleapis.com/urlshortener/v1/url";
	private static final String apiKey = "?key=YOUR_API_KEY";
	private URL url;
	private HttpURLConnection conn;
	private String resp;
    private JSONObject jObject;
    
    // Read data from server.
	private String readStream(InputStream in) throws IOException {
		BufferedReader reader;
		StringBuilder sb = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(in), 1000);
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
	
	/**
	 * Returns null for a null URL, when connecting, setting the method, writing or reading
	 * fails, or when the reply is not JSON. url, conn, resp and jObject are fields, so one
	 * instance handles one request at a time.
	 */
	JSONObject getJSONFromUrl(String longURL){
		if(longURL == null){
			Log.d(TAG, "Long url is NULL!");
			return null;
		}
		
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("longUrl", longURL);
		} catch (JSONException e) {
			// A failure here is only printed, and the request is still sent with whatever the
			// object holds.
			e.printStackTrace();
		}
		
		try {
			url = new URL(address+apiKey);
		} catch (IOException e) {
			// The address is a constant, so a malformed URL is rethrown as an unchecked exception
			// rather than returned as null.
			throw new RuntimeException(e);
		}
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {

			return null;
		}
		conn.setRequestProperty("Content-Type", "application/json");
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {

			conn.disconnect();
			return null;
		}
		conn.setDoOutput(true);
		try {
			conn.getOutputStream().write(jsonRequest.toString().getBytes());
		} catch (IOException e) {

			conn.disconnect();
			return null;
		}
			
		try {
			resp = readStream(conn.getInputStream());
		} catch (IOException e) {

			conn.disconnect();
			return null;
		}
			
		try {
			// Text that is not a JSON object makes this method return null.
			jObject = new JSONObject(resp);
		} catch (JSONException e) {
			e.printStackTrace();
			jObject = null;
		}
		
		return jObject;
	}

}

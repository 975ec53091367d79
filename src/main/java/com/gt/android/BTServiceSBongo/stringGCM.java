/*
 * Constants for push registration and delivery: a registration endpoint, a sender id, a broadcast
 * action, and the intent extra keys for a message's text, title, link and image.
 */
package com.gt.android.BTServiceSBongo;

public class stringGCM
{
	public static final String SERVER_URL = "http://push.example/gcm/register.php";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	public static final String DISPLAY_MESSAGE_ACTION =
		 		     "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
		 
	public static final String EXTRA_MESSAGE = "message";
	
	public static final String EXTRA_TITLE = "title";
		
	public static final String EXTRA_URL = "url";
		
	public static final String EXTRA_IMAGE = "image";
}

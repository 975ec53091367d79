/*
 * Turns a camera-app broadcast into an on/off flag, saves it as preference_camera_state in
 * SYS_Pref, then passes it to the listener given at construction.
 */
package com.gt.android.BTServiceSBongo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CameraAppReceiver extends BroadcastReceiver{
	private final String TAG = "CameraAppReceiver";
	private final CameraAppListener mListener;
	
	public CameraAppReceiver(CameraAppListener listener)
	{
		mListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean bCameraON;
		// Only the cameraon action means on; any other action received is stored as off.
		if(action.equals("com.gttelecom.camera.cameraon"))
			bCameraON = true;
		else
			bCameraON = false;
		SharedPreferences prefs = context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("preference_camera_state", bCameraON);
		prefsEditor.commit();
		
		if(mListener!=null)
			mListener.onCameraAppStateChange(bCameraON);
	}
	
	public interface CameraAppListener {
		void onCameraAppStateChange(boolean bCameraON);
	}
}

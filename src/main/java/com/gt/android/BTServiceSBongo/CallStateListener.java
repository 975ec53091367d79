/*
 * Reacts to phone-state broadcasts by keeping call-related values in the "SYS_Pref" shared
 * preferences in step with the call. Ringing saves the alarm-stream volume and the incoming
 * number. Off-hook and idle restore a ringer mode saved under "preference_caller_saved_mode",
 * clear the caller fields and stop CallerTTSService, and idle also restores the saved alarm volume
 * one second later. Every PHONE_STATE broadcast ends with a local "TTS.STOP" broadcast. The
 * receiver's context is kept in mContext, which the delayed restore and the contact, end-call and
 * vibrate helpers read, so those need onReceive to have run first.
 */
package com.gt.android.BTServiceSBongo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class CallStateListener extends BroadcastReceiver {
	
     public String TAG = getClass().getSimpleName();
	
     /**
      * Static, so it is shared by every instance; it holds the TelephonyManager CALL_STATE_* value
      * matching the last handled state, or -1 before any.
      */
     private static int prevState = -1;
     /**
      * Replaced on every onReceive and read later by the delayed volume restore and the helpers;
      * it is null until a broadcast has been received.
      */
     private Context mContext;
     
    public CallStateListener(){
        super();
    }
	    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// API 15 (Android 4.0.3) 미만은 처리하지 않음
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return;
		}
	       
		String action = intent.getAction();
		Bundle bundle =  intent.getExtras();
		mContext = context;
		
	    // Only PHONE_STATE is handled; any other action leaves without sending the TTS stop
	    // broadcast.
	    if(action.equals("android.intent.action.PHONE_STATE")){
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){ //the state going to idle
				if(BTServiceConstants.D) Log.d(TAG, " EXTRA_STATE_IDLE ");
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	    		SharedPreferences pref = context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
	   	        SharedPreferences.Editor editor = pref.edit();
	   	        // Committed before the ringer check, so preferences show IDLE even when no ringer
	   	        // mode was saved.
	   	        editor.putInt("preference_caller_call_state", TelephonyManager.CALL_STATE_IDLE);
	   	        editor.commit();
	   	        
	    		//################ Caller Name TTS ############################ 
	            int saved_mode = pref.getInt("preference_caller_saved_mode", -1);
	            // -1 marks "nothing saved"; a saved mode is applied once and the marker reset so a
	            // later idle does not apply it again.
	            if(saved_mode != -1) {
			    	audioManager.setRingerMode(saved_mode);
			   	        
			    	editor = pref.edit();
			    	editor.putInt("preference_caller_saved_mode", -1);
				
			    	editor.putString("preference_caller_number",  "");
			    	editor.putBoolean("preference_caller_running", false);

			    	editor.commit();
			    
			    	context.stopService(new Intent(context, CallerTTSService.class));
	            }
				
				//####################################################################################
				// 저장해 둔 알람 볼륨으로 1초 뒤 되돌려주기
	            new Handler().postDelayed(new Runnable() {

	        		@Override
	        		public void run() {
	    				
	    	    		// Reads mContext at run time, so if another broadcast arrives within the
	    	    		// second, its context is the one used. Only a volume saved by a ringing call
	    	    		// is restored, once.
	    	    		Context context = mContext;
	    	        	SharedPreferences pref = context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
	    	    		int alarmVolume = pref.getInt("preference_caller_saved_alarmvolume", -1);        
	    	            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	            if(alarmVolume != -1) {
	    	    			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
	    	    			pref.edit().putInt("preference_caller_saved_alarmvolume", -1).commit();
	    	            }
	    		    
	        		}
	        	}, 1000);
	            
				// Set only after the restore is scheduled; the runnable itself does not read it.
				prevState = TelephonyManager.CALL_STATE_IDLE;
				
			 }else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){ //the state going to off-hook
				if(BTServiceConstants.D) Log.d(TAG, " EXTRA_STATE_OFFHOOK ");
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				SharedPreferences pref = context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
	   	        String incomming_number = pref.getString("preference_caller_number", null);
				//####################################################################################
	   	        
	   	        //#### 현재 상태 읽기 ####
				boolean bCallerCallerHeadsetOnOff = pref.getBoolean("preference_caller_headset_onoff", false);
				boolean bCallerCallerPhoneOnOff = pref.getBoolean("preference_caller_phone_onoff", false);        	
				int callState = pref.getInt("preference_caller_call_state", TelephonyManager.CALL_STATE_OFFHOOK);
				
		        SharedPreferences.Editor editor = pref.edit();
		        
		        //#### 벨소리 원래대로 되돌리기 ####
		        if(bCallerCallerPhoneOnOff) {
		            int saved_mode = pref.getInt("preference_caller_saved_mode", -1);
		            if(saved_mode != -1) {
				    	audioManager.setRingerMode(saved_mode);
				    	
				    	editor.putInt("preference_caller_saved_mode", -1);	
				    	editor.putString("preference_caller_number",  "");
				    	editor.putBoolean("preference_caller_running", false);
				    	
				    	//### 전화오면 TTS 멈추기 ###	        
				    	context.stopService(new Intent(context, CallerTTSService.class));
		            }
		        }
                
		        // Put after the conditional edits so one commit stores the state together with any
		        // cleared caller fields.
		        editor.putInt("preference_caller_call_state", TelephonyManager.CALL_STATE_OFFHOOK);
        		editor.commit();
        		
    			prevState = TelephonyManager.CALL_STATE_OFFHOOK;
			 }else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){ //the state going to ringing
					if(BTServiceConstants.D) Log.d(TAG, " EXTRA_STATE_RINGING INCOMMING NUMBER : " + bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
					//####################################################################################
					//1. Stop Find Phone Ringing					
					context.stopService(new Intent(context, FindPhoneSoundService.class));
					context.sendBroadcast(new Intent("com.gt.android.BTService.FINISH_STOPFINDPHONE_ACTIVITY"));
			        
					//####################################################################################
					//Caller Name TTS
					int alarmVolume = 7;
					//### 현재 ALARM Volumn 읽기 ### 
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// The default of 7 is overwritten here, so the value saved is the current
					// alarm level; for example 5 is stored and set back to 5 one second after the
					// call goes idle.
					alarmVolume= audioManager.getStreamVolume(AudioManager.STREAM_ALARM); //현재 볼륨 값을 받아옵니다. 

			        SharedPreferences pref = context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
			   	    SharedPreferences.Editor editor = pref.edit();
			   	    editor.putInt("preference_caller_saved_alarmvolume", alarmVolume);
			        // getString gives null when the extra is absent, and null is then what gets
			        // stored as the caller number.
			        editor.putString("preference_caller_number", bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
			        editor.putInt("preference_caller_call_state", TelephonyManager.CALL_STATE_RINGING);
			        editor.commit();
			        
					prevState = TelephonyManager.CALL_STATE_RINGING;
            }
		    // Sent after the branches, so in-app listeners are told to stop speech on any
		    // phone-state change, including an unrecognised state.
		    Intent i = new Intent("com.gt.android.BTServiceSBongo.TTS.STOP");
	        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	    }
	}
	
	/**
	 * Looks the number up through the PhoneLookup filter URI and returns the first match's display
	 * name, or null when the cursor is null or empty; it reads mContext, so it needs onReceive to
	 * have run.
	 */
	public String findPB(String strPhNum) {
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhNum));
		String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
		Cursor contactCursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);
		
		String contactName = null;
		
		if(contactCursor != null) {
	        if(contactCursor.moveToFirst()) contactName = contactCursor.getString(0);

	        contactCursor.close();
	    }
		return contactName;
	}
	
	/**
	 * Sends a key-down and then a key-up HEADSETHOOK event as two ordered media-button broadcasts;
	 * together, in this order, they form one button press.
	 */
	private void answerPhoneHeadsethook(Context context) {
	    // Simulate a press of the headset button to pick up the call
	    Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
	    context.sendOrderedBroadcast(buttonDown, null);
	     
	    Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	    buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	    context.sendOrderedBroadcast(buttonUp, null);
	}
	
	private void endCall() {
		Log.d(TAG, "end call!!");
		//** getITelephony() 가 private 이므로 별도의 처리를 통해 호출하도록 한다. 
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Any exception from the lookup, the invoke or endCall itself is caught and only printed,
		// so a failure leaves the call running with no other sign.
		try {
			Method m = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
			telephonyService.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a single text message with no sent or delivery callbacks, so the caller never learns
	 * whether it went out.
	 */
	private void SendSMS(String PhoneNumber, String message) {
		String strDest;
		SmsManager smsManager = SmsManager.getDefault();
		strDest = PhoneNumber;

		smsManager.sendTextMessage(strDest, null, message, null, null);
	}
	
	private void vibrator() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 
		// Vibrates for 500 ms; it reads mContext, so onReceive must have run first.
		vibrator.vibrate(500);
	}
}

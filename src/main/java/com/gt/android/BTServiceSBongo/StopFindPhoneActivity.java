/*
 * Keeps a stop dialog on screen while FindPhoneSoundService plays; pressing OK, cancelling the
 * dialog, leaving the activity or a one-minute timer each stop that service and finish. Transient
 * audio focus on STREAM_MUSIC is held from onCreate to onDestroy. A broadcast with the
 * FINISH_STOPFINDPHONE_ACTIVITY action finishes the activity without stopping the service.
 * onDestroy undoes each onCreate registration: receiver, pending timer, dialog and audio focus.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class StopFindPhoneActivity extends Activity {
	private AudioManager mAudioManager;
	public String TAG = getClass().getSimpleName();
	
	private Handler handler;
	private finishRunnable stop1min;
	
	/**
	 * Posted by onCreate, it stops the sound service and closes the activity if the user has not
	 * responded.
	 */
	class finishRunnable implements Runnable{
		@Override
		public void run() {
			Intent i = new Intent(StopFindPhoneActivity.this, FindPhoneSoundService.class);
			stopService(i);
			finish();
		}	
	}
	
	BroadcastReceiver mBR = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only; stopping the service is left to whoever sends the broadcast.
			finish();
		}
	};
	
	AudioManager.OnAudioFocusChangeListener afChangeListener =
		new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				// Focus changes are only logged, so losing focus does not pause or stop anything
				// here.
				if(BTServiceConstants.D) Log.d(TAG, "onAudioFocusChange focusChange : " + focusChange);
			}
	};
    private AlertDialog dlg; //To hide when finishing this activity
     
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stopfindphone);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		dlg = displayDialog(R.string.easy_manual_title_find_phone, R.string.press_button_to_stop_sound);
		
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("com.gt.android.BTService.FINISH_STOPFINDPHONE_ACTIVITY");
		registerReceiver(mBR, theFilter);
		
		handler = new Handler();
		stop1min = new finishRunnable();
		// 60000 ms is one minute.
		handler.postDelayed(stop1min, 60000);
	}
	 
	/**
	 * Called when the user navigates away, such as pressing Home, so the sound stops rather than
	 * keep playing behind another app.
	 */
	public void onUserLeaveHint()
    {
        Intent i = new Intent (this, FindPhoneSoundService.class);
        stopService(i);
        finish();
        super.onUserLeaveHint();
	}
	 
	 public void onDestroy()
	 {
		 unregisterReceiver(mBR);
		 // Without this, a still-pending timer would call stopService and finish on an activity
		 // that is already destroyed.
		 handler.removeCallbacks(stop1min);
		 // The dialog's own handlers set dlg to null, so dismiss runs only when the activity ends
		 // by the timer, broadcast or leave hint, which avoids leaking the dialog's window.
		 if(dlg != null)
			 dlg.dismiss();
		 mAudioManager.abandonAudioFocus(afChangeListener);
		 super.onDestroy();
	 }
	 
	 /**
	  * Inflates custom title and content views, builds the dialog and shows it; OK and cancel run
	  * the same stop-and-finish steps.
	  */
	 public AlertDialog displayDialog(int title, int content)
	 {
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertTitleView = inflater.inflate(R.layout.alert_dialog_title, null);
		TextView alertTitle = (TextView)alertTitleView.findViewById(R.id.dlgtitle);
		
		View recentMenuView = inflater.inflate(R.layout.alert_dialog_content, null);
		TextView recentMenuText = (TextView)recentMenuView.findViewById(R.id.txtcontent);
		alertTitle.setText(title);
		recentMenuText.setText(content); 
		AlertDialog alert = new AlertDialog.Builder(this)
		 	.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent i = new Intent(StopFindPhoneActivity.this, FindPhoneSoundService.class);
								stopService(i);
								dlg = null;
								finish();
							}
			})
		 	.setOnCancelListener(new DialogInterface.OnCancelListener(){
			 	@Override
				public void onCancel(DialogInterface dialog) {
					Intent i = new Intent(StopFindPhoneActivity.this, FindPhoneSoundService.class);
					stopService(i);
					dlg = null;
					finish();
				}
			})
		 	.setCustomTitle(alertTitleView)
		 	.setView(recentMenuView).show();
		 return alert;
	}
}

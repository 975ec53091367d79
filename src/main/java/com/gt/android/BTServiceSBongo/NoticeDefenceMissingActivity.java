/*
 * Shows a dialog telling the user the headset has disconnected. The activity closes on OK or
 * cancel, where it also stops FindPhoneSoundService. It also closes on a finish broadcast, after
 * one minute, or as soon as it leaves the foreground. onDestroy undoes what onCreate set up: it
 * unregisters the receiver, removes the pending timeout, and dismisses the dialog if it is still
 * showing.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class NoticeDefenceMissingActivity extends Activity {
	private AlertDialog dlg;
	private Handler handler;
	private finishRunnable stop1min;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stopfindphone);
		dlg = displayDialog(R.string.easy_manual_title_defence_missing, R.string.notice_headset_disconnected);

		IntentFilter iFilter = new IntentFilter();
		// When this action arrives, mBR finishes the activity.
		iFilter.addAction("com.gt.android.BTService.FINISH_NOTICEDEFENCEMISSING_ACTIVITY");
		registerReceiver(mBR, iFilter);

		// close the notice automatically after one minute
		handler = new Handler();
		stop1min = new finishRunnable();
		// The delay is 60000 ms, which is 60 s.
		handler.postDelayed(stop1min, 60000);
	}

	@Override
	public void onUserLeaveHint() {
		finish();
		super.onUserLeaveHint();
	}

	@Override
	public void onStop() {
		finish();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBR);
		// Removing the pending runnable stops a finish from being scheduled after destruction.
		handler.removeCallbacks(stop1min);
		// The button and cancel handlers set dlg to null, so a non-null value means the dialog is
		// still showing.
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	}

	class finishRunnable implements Runnable  {
		@Override
		public void run() {
			finish();			
		}
		
	};
	
	/**
	 * The title and body come from string resource ids placed into inflated layouts. show()
	 * displays the dialog before it is returned.
	 */
	public AlertDialog displayDialog(int title, int text) {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = li.inflate(R.layout.alert_dialog_title, null);
		TextView dlgTitle = (TextView) titleView.findViewById(R.id.dlgtitle);

		View view = li.inflate(R.layout.alert_dialog_content, null);
		TextView txtContent = (TextView) view.findViewById(R.id.txtcontent);
		dlgTitle.setText(title);
		txtContent.setText(text);

		AlertDialog dlg = new AlertDialog.Builder(this)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intentStopService = new Intent(NoticeDefenceMissingActivity.this, FindPhoneSoundService.class);
					stopService(intentStopService);
					// Clearing the field keeps onDestroy from dismissing this dialog a second
					// time.
					NoticeDefenceMissingActivity.this.dlg = null;
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Intent intentStopService = new Intent(NoticeDefenceMissingActivity.this, FindPhoneSoundService.class);
					stopService(intentStopService);
					NoticeDefenceMissingActivity.this.dlg = null;
					finish();
				}
			})
			.setCustomTitle(titleView)
			.setView(view).show();
		return dlg;
	}
	
	BroadcastReceiver mBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

}

/*
 * Displays a pedometer's step count, distance, calories, progress toward a step goal and
 * accumulated walking time, all read from the "Pedometer_Pref" preferences file. Button handlers
 * send commands through BTServiceReceiver and commit preference changes; onSharedPreferenceChanged
 * reacts to those commits and to writes made elsewhere, and funnels count changes into updateView.
 * A self-posting Runnable on mHandler ticks every 500 ms while idle and every 1000 ms while
 * mRunning is set; each running tick refreshes the walking time and, when connected, sends a GCNT
 * command. ResetCountDialog records the current totals in the hourly table before zeroing them,
 * and BTDialogChecker inspects headset and A2DP profiles to pick an error toast.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.android.BTServiceSBongo.BTServiceConstants;
import com.gt.android.BTServiceSBongo.BTServiceReceiver;
import com.gt.android.BTServiceSBongo.R;
import com.gt.android.BTServiceSBongo.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Suppresses API-level lint errors for the whole class, which covers the Bluetooth profile proxy
 * calls made inside BTDialogChecker.
 */
@SuppressLint("NewApi")
public class PedometerMainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, Runnable{
	private static final String TAG = PedometerMainActivity.class.getSimpleName();
	
	/**
	 * Text views for the count, distance, calorie, elapsed walking time and goal percentage lines,
	 * all written by updateView, updateWalkingTime and the status branches.
	 */
	private TextView mCount;
	private TextView mDistance;
	private TextView mCalorie;
	private TextView mWalkingTime;
	private TextView mWalkingPercent;

	private ProgressBar mWalkingProgressBar;
	
	private ImageView mWalkingState;
	private ImageView mAniDot;

	private ImageButton mStart;
	private ImageButton mTextList;
	private ImageButton mChart;
	private Button mSetting;
	private Button mReset;
	/**
	 * Overlay shown once the count reaches the step goal; updateView toggles it only when its
	 * visibility actually needs to change.
	 */
	public FrameLayout mReachedView;
	private LinearLayout mWalkingTimeLayout;
	
	private TextView mReachedTxtView;

	private SharedPreferences mPref;
	private SharedPreferences mSysPref;
	private SharedPreferences.Editor mEditor;

	private PedometerDBHandler mDBHandler;

	/**
	 * Mirrors the stored "preference_pedometer_status"; true means "start" and selects the stop
	 * icon and the percentage text in updateView.
	 */
	private boolean mStartFlag = false;
	private String mPedometerStatus = null;
	/**
	 * Last count shown by updateView; onClick and calculateDBbyReset read it along with the
	 * derived distance and calorie fields below.
	 */
	private int mPedometerCount = 0;
	private int mWalkingPercentValue = 0;
	private int mCalculatedCalorie = 0;
	private float mCalculatedDistance = 0;
	
	private BluetoothAdapter mBluetoothAdapter;
	Toast mToast = null;

	private BTDialogChecker mBTDialogChecker;
	AlertDialog.Builder mAlert_reset = null;
	
	private Handler mHandler;
	ResetCountDialog mResetCountDialog = null;

	/**
	 * Set in onDestroy so that run() stops reposting itself on its next tick.
	 */
	private boolean mExitHandler = false;
	/**
	 * While true, each tick adds to the displayed walking time and polls the count; cleared in
	 * onPause and onStop, and set again in onResume or by a status change to "start".
	 */
	private boolean mRunning = false;
	/**
	 * Epoch milliseconds at which the current timed stretch began; 0 in the preference means no
	 * start has been recorded yet.
	 */
	long mStartMilli = 0;
	/**
	 * Milliseconds walked in earlier stretches, added to the current stretch when the time is
	 * displayed.
	 */
	long mWalkedMilli = 0;


	/**
	 * Dot animation shown in place of the walking time while
	 * "preference_pedometer_reset_at_24_oclock" is true.
	 */
	AnimationDrawable mAniDotDrawable;

	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Shared system preferences hold the connection flag and the last device name, both read
		// independently of the pedometer preferences.
		mSysPref = getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
		// When the system link is up, sends GSTA right away so the status can update before the
		// screen finishes building.
		if(mSysPref.getBoolean("preference_sys_connected", false) == true){
			PedometerUtil.printLog(TAG, "GSTA COMMDAND");
			BTServiceReceiver received = new BTServiceReceiver();
			received.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.Pedometer", "GSTA");
		}
		mRunning = false;
		mHandler = new Handler();
		
		// The handler belongs to the main thread, so this first tick runs only after onCreate
		// returns; mRunning is still false, so early ticks just repost every 500 ms.
		mHandler.post(this);
		mPref = getSharedPreferences("Pedometer_Pref", Context.MODE_PRIVATE);

		mEditor = mPref.edit();
		
		mDBHandler = new PedometerDBHandler(this);
		
		// The three-minute alarm is registered only when the last device name matches one specific
		// model string.
		if (mSysPref.getString("preference_sys_latest_device", "").equals("GBH-S700")) {
			PedometerUtil.registerEvrey3MinuteAlarm(this);
		}
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pedometer_main);
		
		mWalkingState = (ImageView)findViewById(R.id.imageview_walking_state);
	
		mTextList = (ImageButton)findViewById(R.id.imagebutton_textlist);
		mChart = (ImageButton)findViewById(R.id.imagebutton_chart);
		
		mDistance = (TextView)findViewById(R.id.textview_distance);
		mCalorie = (TextView)findViewById(R.id.textview_calorie);
		mCount = (TextView)findViewById(R.id.textview_count);
		mWalkingTimeLayout = (LinearLayout)findViewById(R.id.walking_time_layout);
		mWalkingTime = (TextView)findViewById(R.id.textview_walking_time);
		
		mAniDot = (ImageView)findViewById(R.id.eqAniImageView);
		
		mReset = (Button)findViewById(R.id.button_reset);
		
		mStart = (ImageButton)findViewById(R.id.imagebutton_start);
		mSetting = (Button)findViewById(R.id.button_setting);
		
		mReachedView = (FrameLayout)findViewById(R.id.reachedView);
		mReachedTxtView = (TextView)findViewById(R.id.reachedTxtView);
		mWalkingPercent = (TextView)findViewById(R.id.textview_walking_percent);
		mWalkingProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		
		mTextList.setOnClickListener(this);

		mChart.setOnClickListener(this);
		
		mReset.setOnClickListener(this);
		
		mStart.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		
		// init reads views and preferences, so it must run after every findViewById above.
		init();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// getProfileProxy needs Honeycomb or later; on older systems the field stays null and
        	// the click handlers fall back to a plain pairing-error toast.
        	mBTDialogChecker = new BTDialogChecker();
        }
	}
	
	/**
	 * Restores state on creation: clears the count after a day change, drops a start time that
	 * lies in the future, applies the stored status to the controls, shows the count, and starts
	 * or stops the dot animation.
	 */
	private void init() {
		PedometerUtil.printLog(TAG, "init()");
		Date date = new Date();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String today = sdfNow.format(date);
		String lastSavedDay = mPref.getString("preference_pedometer_last_saved_time", "");

		// Only an eight-digit yyyyMMdd value is compared; an empty or malformed saved day skips
		// the day-change reset completely.
		if(lastSavedDay.length() == 8){
			int ntoday = Integer.valueOf(today);
			int nlastSavedDay = Integer.valueOf(lastSavedDay);
		
			// As integers, yyyyMMdd values keep calendar order, so any later day, including a new
			// month or year, gives a positive difference.
			if(ntoday - nlastSavedDay > 0){
				SimpleDateFormat sdf = new SimpleDateFormat("HH");
				String hour = sdf.format(date);	
				PedometerUtil.printLog(TAG, "init() Date is changed !!!");

				// Outside the midnight hour the reset happens at once; during hour "00" it also
				// needs PedometerUtil.isCntAtMidnightInDB to return true for today.
				if ( (hour.equals("00") && (PedometerUtil.isCntAtMidnightInDB(mContext, today) == true) ) || (!hour.equals("00")) ) {
					mEditor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
					mEditor.commit();

					PedometerUtil.printLog(TAG, "init() PREFERENCE_PEDOMETER_CNT = 0");
					mEditor.putInt("preference_pedometer_cnt", 0);
					mEditor.commit();
				}
			}
		}

		mStartMilli = mPref.getLong("preference_pedometer_start_time", 0);
		// A stored start time later than now, for instance after the clock was set back, would
		// make the elapsed time negative, so it is cleared to 0.
		if(0 > (date.getTime() - mStartMilli)){		
			mEditor.putLong("preference_pedometer_start_time", 0);
			mEditor.commit();
			mStartMilli = 0;
		}

		mPedometerStatus = mPref.getString("preference_pedometer_status", "stop");
		
		// matches uses a regular expression, but with these literal patterns it behaves as a
		// whole-string equality test.
		if(mPedometerStatus.matches("start")){
			mStartFlag = true;
			mWalkingState.setVisibility(View.VISIBLE);
			mStart.setImageResource(R.drawable.pedometer_main_stop_btn);
			// mWalkingPercentValue is still 0 at this point; updateView below replaces the text
			// with the real percentage when connected.
			mWalkingPercent.setText(mWalkingPercentValue + "% (" + getResources().getString(R.string.pedometer_main_aim_step_content1_1)
					+ ":" + mPref.getString("preference_pedometer_aim_step", "10000") + ")");
			mWalkingPercent.setTextColor(Color.BLACK);
		} else if(mPedometerStatus.matches("stop")){
			mStartFlag = false;
			mWalkingState.setVisibility(View.INVISIBLE);
			mStart.setImageResource(R.drawable.pedometer_main_start_btn);
			mWalkingPercent.setText(R.string.pedometer_main_mobihealth_stop);
			mWalkingPercent.setTextColor(Color.RED);

			// When stopped with a recorded start, the start is moved to now so the display shows
			// only the earlier walked total, and the new start is saved.
			if(mStartMilli != 0){
				mWalkedMilli = mPref.getLong("preference_pedometer_walking_time", 0);

				mStartMilli = (new Date()).getTime();

				updateWalkingTime();
				mEditor.putLong("preference_pedometer_start_time", mStartMilli);
				mEditor.commit();
			}
		}
		updateView(mPref.getInt("preference_pedometer_cnt", 0));
		
		// The midnight-reset flag swaps the walking time for a dot animation whose frames depend
		// on the running state; any running animation is stopped before the background changes.
		if (mPref.getBoolean("preference_pedometer_reset_at_24_oclock", false)) {
			if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
				mAniDotDrawable.stop();

			if(mStartFlag) {
				mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_start);
			}
			else {
				mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_stop);
			}
			mAniDotDrawable = (AnimationDrawable) mAniDot.getBackground();
			mAniDotDrawable.start();
		}
		else {
			if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
				mAniDotDrawable.stop();
		}
	}
	
	@Override
	public void onResume() {
		PedometerUtil.printLog(TAG, "onResume()");
		// Registered here and removed in onPause, so commits made while the screen is hidden do
		// not reach onSharedPreferenceChanged.
		mPref.registerOnSharedPreferenceChangeListener(this);

		Date date = new Date();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
		String today = sdfNow.format(date);
		String lastSavedDay = mPref.getString("preference_pedometer_last_saved_time", "");

		if(lastSavedDay.length() == 8){
			int ntoday = Integer.valueOf(today);
			int nlastSavedDay = Integer.valueOf(lastSavedDay);
		
			if(ntoday - nlastSavedDay > 0){
				SimpleDateFormat sdf = new SimpleDateFormat("HH");
				String hour = sdf.format(date);	
				PedometerUtil.printLog(TAG, "resume() Date is changed !!!");

				if ( (hour.equals("00") && (PedometerUtil.isCntAtMidnightInDB(mContext, today) == true) ) || (!hour.equals("00")) ) {
					mEditor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
					mEditor.commit();
					PedometerUtil.printLog(TAG, "resume() 222 PREFERENCE_PEDOMETER_CNT = 0");
					mEditor.putInt("preference_pedometer_cnt", 0);
					mEditor.commit();
				}
			}
		}
		
		mStartMilli = mPref.getLong("preference_pedometer_start_time", 0);
		if(0 > (date.getTime() - mStartMilli)){
			mEditor.putLong("preference_pedometer_start_time", 0);
			mEditor.commit();
			mStartMilli = 0;
		}
		mWalkedMilli = mPref.getLong("preference_pedometer_walking_time", 0);

		// No recorded start means a fresh session: the display reads zero and the start is set to
		// now and saved.
		if(mStartMilli == 0){	
			
			mWalkingTime.setText("00:00:00");

			mStartMilli = (new Date()).getTime();
			mEditor.putLong("preference_pedometer_start_time", mStartMilli);
			mEditor.commit();
		}
	
		mPedometerStatus = mPref.getString("preference_pedometer_status", "stop");
		if(mPedometerStatus.matches("start")){
			mStartFlag = true;
			mWalkingState.setVisibility(View.VISIBLE);
			mStart.setImageResource(R.drawable.pedometer_main_stop_btn);
			mWalkingPercent.setText(mWalkingPercentValue + "% (" + getResources().getString(R.string.pedometer_main_aim_step_content1_1)
					+ ":" + mPref.getString("preference_pedometer_aim_step", "10000") + ")");
			mWalkingPercent.setTextColor(Color.BLACK);

			// Setting mRunning lets the tick loop resume counting time and polling the count.
			if(!mRunning){
				mRunning = true;
			}
		} else if(mPedometerStatus.matches("stop")){
			mStartFlag = false;
			mWalkingState.setVisibility(View.INVISIBLE);
			mStart.setImageResource(R.drawable.pedometer_main_start_btn);
			mWalkingPercent.setText(R.string.pedometer_main_mobihealth_stop);
			mWalkingPercent.setTextColor(Color.RED);
						
			if(mRunning){
				mRunning = false;
			}
			
		}
		// Updates the display from the stored count, which may have changed while no listener was
		// registered.
		updateView(mPref.getInt("preference_pedometer_cnt", 0));
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stops the tick loop's timing and polling while the screen is not in the foreground; the
		// loop itself keeps reposting.
		if(mRunning){
			mRunning = false;
		}
		
		super.onPause();
		mPref.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onStop(){
		mRunning = false;
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		// Closes the database helper; mExitHandler then stops the tick loop at its next run.
		mDBHandler.helperClose();
		mExitHandler = true;
		
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {		
		PedometerUtil.printLog(TAG, "onSharedPreferenceChanged key is " + key);	
		if (key.equals("preference_pedometer_cnt")) {
			mPedometerCount = prefs.getInt(key, 0);
			PedometerUtil.printLog(TAG,"mPedometerCount = prefs.getInt(key, 0) = " + mPedometerCount);

			updateView(mPedometerCount);
			// Hides the walking icon on each count change; updateWalkingTime shows it again on the
			// next running tick.
			mWalkingState.setVisibility(View.INVISIBLE);
		}
		else if ( key.equals("preference_pedometer_start_time") ) {			
			PedometerUtil.printLog(TAG,"prefs.getLong(key, 0) = " + prefs.getLong(key, 0));

			// A start time of 0, which init and onResume write when the stored start lies in the
			// future, zeroes the displayed walking time.
			if (prefs.getLong(key, 0) == 0) {
				mWalkedMilli = 0;
				mWalkingTime.setText("00:00:00");
			}
		}
		else if ( key.equals("preference_pedometer_walking_time") ) {
			PedometerUtil.printLog(TAG,"prefs.getLong(key, 0) = " + prefs.getLong(key, 0));
			if (prefs.getLong(key, 0) == 0) {
				mWalkedMilli = 0;
				mWalkingTime.setText("00:00:00");
			}
		}
		else if (key.equals("preference_pedometer_status")) {
			String status = prefs.getString(key, "stop");
			PedometerUtil.printLog(TAG, "status : " + status);
			
			if (status.equals("start")) {
				mStartFlag = true;
				mWalkingState.setVisibility(View.VISIBLE);
				mStart.setImageResource(R.drawable.pedometer_main_stop_btn);
				mWalkingPercent.setText(mWalkingPercentValue + "% (" + getResources().getString(R.string.pedometer_main_aim_step_content1_1)
						+ ":" + mPref.getString("preference_pedometer_aim_step", "10000") + ")");
				mWalkingPercent.setTextColor(Color.BLACK);

				// A new timed stretch begins only on a stop-to-start transition; if mRunning is
				// already set, the current stretch keeps its start.
				Date date = new Date();
				if(!mRunning){
					mStartMilli = date.getTime();
					mRunning = true;
					mEditor.putLong("preference_pedometer_start_time", mStartMilli);
					mEditor.commit();
				}
				
				if (mPref.getBoolean("preference_pedometer_reset_at_24_oclock", false)) {
					mWalkingTimeLayout.setVisibility(View.INVISIBLE);
					mAniDot.setVisibility(View.VISIBLE);
					if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
					mAniDotDrawable.stop();

					mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_start);
					mAniDotDrawable = (AnimationDrawable) mAniDot.getBackground();
					mAniDotDrawable.start();
				}

			} else if (status.equals("stop")) {
				mStartFlag = false;
				mWalkingState.setVisibility(View.INVISIBLE);
				mStart.setImageResource(R.drawable.pedometer_main_start_btn);
				mWalkingPercent.setText(R.string.pedometer_main_mobihealth_stop);
				mWalkingPercent.setTextColor(Color.RED);
				
				// Closes the current stretch into the walked total, e.g. 60000 ms already walked
				// plus a start 20000 ms ago stores 80000.
				if(mRunning){
					Date date = new Date();
					long nowMilli = date.getTime();
					mWalkedMilli += (nowMilli - mStartMilli);
					mEditor.putLong("preference_pedometer_walking_time", mWalkedMilli);
					mEditor.commit();
					mRunning = false;
				}
				
				if (mPref.getBoolean("preference_pedometer_reset_at_24_oclock", false)) {
					mWalkingTimeLayout.setVisibility(View.INVISIBLE);
					mAniDot.setVisibility(View.VISIBLE);
					if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
					mAniDotDrawable.stop();

					mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_stop);
					mAniDotDrawable = (AnimationDrawable) mAniDot.getBackground();
					mAniDotDrawable.start();
				}
			}
		}
		else if (key.equals("preference_pedometer_connect_state")) {
			updateView(mPedometerCount);
		}
		else if (key.equals("preference_pedometer_aim_step")) {
			// Rebuilds only the goal banner; the progress bar maximum and percentage follow on the
			// next updateView.
			String goal = getResources().getString(R.string.pedometer_main_aim_step_content1_1) + " ";
			goal += mPref.getString("preference_pedometer_aim_step", "10000");
			goal += getResources().getString(R.string.pedometer_main_aim_step_content1_2);
			mReachedTxtView.setText(goal);
		}
		else if (key.equals("preference_pedometer_reset_at_24_oclock")) {
			PedometerUtil.printLog(TAG,"prefs.getBoolean(key, false) : " + prefs.getBoolean(key, false));
			
			// Entering the midnight-reset state restarts timing from now, sets mRunning and shows
			// the dot animation that matches the running state.
			if (prefs.getBoolean(key, false)) {
				mWalkingTimeLayout.setVisibility(View.INVISIBLE);
				mAniDot.setVisibility(View.VISIBLE);
				if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
					mAniDotDrawable.stop();
					
				if(mStartFlag){
					mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_start);
				}
				else {
					mAniDot.setBackgroundResource(R.drawable.pedometer_main_dot_ani_stop);
				}
				mAniDotDrawable = (AnimationDrawable) mAniDot.getBackground();
				mAniDotDrawable.start();
				
				mStartMilli  = (new Date()).getTime();
				mRunning = true;
				mEditor.putLong("preference_pedometer_start_time", mStartMilli);
				mEditor.commit();
			}
			else {
				mWalkingTimeLayout.setVisibility(View.VISIBLE);
				mAniDot.setVisibility(View.INVISIBLE);
				if (mAniDotDrawable != null && mAniDotDrawable.isRunning())
					mAniDotDrawable.stop();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Start and reset both need the system connection flag and the pedometer connection flag;
		// otherwise a Bluetooth check or a toast explains why nothing happened.
		switch (v.getId()) {
		case R.id.imagebutton_textlist:
			Intent i = new Intent(this, PedometerTextListActivity.class);
			// Passes the values last computed by updateView, not fresh preference reads.
			i.putExtra("Count", mPedometerCount);
			i.putExtra("Distance", mCalculatedDistance);
			i.putExtra("Calorie", mCalculatedCalorie);
			startActivity(i);
			
			break;
		
		case R.id.imagebutton_chart: 
			i = new Intent(this, PedometerChartActivity.class);
			
			startActivity(i);
			
			break;
			
		case R.id.button_reset:
        	if ( mSysPref.getBoolean("preference_sys_connected", false) &&
			mPref.getBoolean("preference_pedometer_connect_state", false)) {
        		// The null check keeps a second dialog from opening; the dialog clears the
        		// reference itself when it closes.
        		if (null == mResetCountDialog) {
        			mResetCountDialog = new ResetCountDialog(mContext);
            		mResetCountDialog.show();
        		}
	       	}
        	else {
	        	if (null != mBTDialogChecker) {
		        	mBTDialogChecker.checkStart();
	        	}
	        	else {
		        	if(null != mToast){
		    			mToast.cancel();
		    		}
		        	mToast = Toast.makeText(PedometerMainActivity.this, getString(R.string.pairing_error_message), Toast.LENGTH_SHORT);
		        	mToast.show();	
	        	}
        	}
			break;
			
		case R.id.button_setting:

			i = new Intent(this, PedometerSettingActivity.class);
			startActivity(i);

			break;
			
		case R.id.imagebutton_start:
			if (mSysPref.getBoolean("preference_sys_connected", false) &&
				mPref.getBoolean("preference_pedometer_connect_state", false)){
				// Sends the command and commits the opposite status; the commit then reaches
				// onSharedPreferenceChanged, which updates the icon, the flags and the timing.
				if(mStartFlag){
					Log.d(TAG, "Button Stop");
					BTServiceReceiver received = new BTServiceReceiver();
					received.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.Pedometer", "STOP");
				
					mEditor.putString("preference_pedometer_status", "stop");
					mEditor.commit();
				} else {
					Log.d(TAG, "Button start");
					BTServiceReceiver received = new BTServiceReceiver();
					received.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.Pedometer", "STRT");
					
					mEditor.putString("preference_pedometer_status", "start");
					mEditor.commit();
				}
				// Disables the button for one second so repeated taps cannot send commands back to
				// back; startBtnHandler enables it again.
				mStart.setEnabled(false);
				new Handler().postDelayed(new startBtnHandler(), 1000);
				
			} else {
				if (null != mBTDialogChecker) {
					mBTDialogChecker.checkStart();
				}
				else { 
					if(null != mToast){
		    			mToast.cancel();
		    		}
		        	mToast = Toast.makeText(
		        			PedometerMainActivity.this, getString(R.string.pairing_error_message), 
		        			Toast.LENGTH_SHORT);
		        	mToast.show();	
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Zeroes the walked time, the count and the display, starts a new timed stretch from now, and
	 * clears the midnight-reset flag, which brings the walking time back in place of the dot.
	 */
	private void resetCount() {
		PedometerUtil.printLog(TAG, "resetCount()");

		mEditor.putLong("preference_pedometer_walking_time", 0);
		mEditor.commit();
		mWalkedMilli = 0;

		PedometerUtil.printLog(TAG, " BTServiceConstants.PREFERENCE_PEDOMETER_CNT = 0");
		// Each commit here also triggers the listener, so the count, start-time and walking-time
		// branches run as well while the screen is resumed.
		mEditor.putInt("preference_pedometer_cnt", 0);
		mEditor.commit();
		updateView(0);

		mWalkingTime.setText("00:00:00");

		mStartMilli = (new Date()).getTime();
		mEditor.putLong("preference_pedometer_start_time", mStartMilli);
		mEditor.commit();

		mEditor.putBoolean("preference_pedometer_reset_at_24_oclock", false);
		mEditor.commit();
	}

	/**
	 * Recomputes every derived value from count and the stored goal: progress bar, goal banner,
	 * reached overlay, distance, calories and percentage text, and stores count into
	 * mPedometerCount.
	 */
	private void updateView(int count) {
		String aimStep = mPref.getString("preference_pedometer_aim_step", "10000");
		// The goal is stored as a string and parsed on every call; the default is "10000".
		mWalkingProgressBar.setMax(Integer.valueOf(aimStep));
		String goal = getResources().getString(R.string.pedometer_main_aim_step_content1_1) + " ";
		goal += aimStep;
		goal += getResources().getString(R.string.pedometer_main_aim_step_content1_2);
		mReachedTxtView.setText(goal);

		// Shows the reached overlay when count meets the goal and hides it when it falls below;
		// e.g. with goal 10000, count 10000 shows it and a reset to 0 hides it.
		if (Integer.valueOf(aimStep) <= count
				&& mReachedView.getVisibility() != View.VISIBLE) {
			mReachedView.setVisibility(View.VISIBLE);
		} else if (Integer.valueOf(aimStep) > count
				&& mReachedView.getVisibility() == View.VISIBLE) {
			mReachedView.setVisibility(View.INVISIBLE);
		}
		
		mPedometerCount = count;
		mCount.setText(Integer.toString(count));

		// The midnight-reset flag decides whether the time row or the dot animation is visible.
		if (mPref.getBoolean("preference_pedometer_reset_at_24_oclock", false)) {
			mWalkingTimeLayout.setVisibility(View.INVISIBLE);
			mAniDot.setVisibility(View.VISIBLE);
		}
		else {
			mWalkingTimeLayout.setVisibility(View.VISIBLE);
			mAniDot.setVisibility(View.INVISIBLE);
		}


		mCalculatedDistance = PedometerUtil.calculateDistance(count, mPref);
		// %.2f rounds to two decimals, e.g. 1.2345 becomes "1.23 km".
		mDistance.setText(String.format( "%.2f", mCalculatedDistance) + " km");

		mCalculatedCalorie = PedometerUtil.calculateCalorie(count, mPref); 
		String caloriStr = Integer.toString(mCalculatedCalorie);
		mCalorie.setText(caloriStr +" kcal");

		// The percentage is shown only while running and connected; otherwise the line reads
		// either connection lost or stopped, in red.
		if(mStartFlag){
			if(!mPref.getBoolean("preference_pedometer_connect_state", false)){
				mWalkingPercent.setText(R.string.pedometer_main_mobihealth_connecting_lost);
				mWalkingPercent.setTextColor(Color.RED);
			} else {
				mWalkingPercent.setTextColor(Color.BLACK);
				int aimStepValue = Integer.valueOf(aimStep);
				if(count<1){
					mWalkingPercentValue = 0;
				} else {
					// Integer division truncates: 2500 steps toward 10000 gives 2500*100/10000 =
					// 25, and 99 steps gives 0.
					mWalkingPercentValue = mPedometerCount*100/aimStepValue;
				}
	
				mWalkingPercent.setText(Integer.toString(mWalkingPercentValue) + "% (" + getResources().getString(R.string.pedometer_main_aim_step_content1_1)
						+":" + (aimStep) +")");
			}
		}
		else {
			if (!mPref.getBoolean("preference_pedometer_connect_state", false)) {
				mWalkingPercent.setText(R.string.pedometer_main_mobihealth_connecting_lost);
			}
			else {
				mWalkingPercent.setText(R.string.pedometer_main_mobihealth_stop);
			}
			mWalkingPercent.setTextColor(Color.RED);
		}
	
		mWalkingProgressBar.setProgress(count);
		
	}
	
	/**
	 * Stores the current totals in the pedometer_hour table under the present hour before a reset
	 * zeroes them, so steps already counted stay in the history.
	 */
	private void calculateDBbyReset(){
		Log.d(TAG, "calculateDBbyReset()");
		// Fetches the row with the greatest date_hour, meaning the most recent hour recorded.
		Cursor c = mDBHandler.selectQuery("select * from pedometer_hour where date_hour = (select max(date_hour) from pedometer_hour);");
		int date_hour = 0;
		int count_per_hour = 0;
		float calorie_per_hour = 0;
		int kcal_per_hour = 0;
		int reset_per_hour = 0;
		if(null != c && 0 < c.getCount())
		{
			if(c.moveToFirst())
			{
				date_hour = c.getInt(c.getColumnIndex("date_hour"));
				count_per_hour = c.getInt(c.getColumnIndex("count"));
				calorie_per_hour = c.getFloat(c.getColumnIndex("km"));
				kcal_per_hour = c.getInt(c.getColumnIndex("kcal"));
				reset_per_hour = c.getInt(c.getColumnIndex("reset"));
			}
		}
		c.close();
		// The helper is closed after reading; the following executeQuery calls go through the same
		// handler.
		mDBHandler.helperClose();
		
		String query = null;
		Date date = new Date();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHH");
		// yyyyMMddHH formatted as an integer lets the current hour be compared directly with the
		// stored date_hour.
		int cur_date = Integer.valueOf(sdfNow.format(date));
		if(cur_date == date_hour){
			int update_count_per_hour = 0;
			float update_calorie_per_hour = 0;
			int update_kcal_per_hour = 0;
			// A row already marked reset holds totals from an earlier reset in this hour, so the
			// current totals are added, e.g. stored count 300 plus current 200 gives 500;
			// otherwise they replace the row's values.
			if(reset_per_hour == 1){
				update_count_per_hour = count_per_hour + mPedometerCount;
				update_calorie_per_hour = calorie_per_hour + mCalculatedDistance;
				update_kcal_per_hour = kcal_per_hour + mCalculatedCalorie;
			}
			else{
				update_count_per_hour = mPedometerCount;
				update_calorie_per_hour = mCalculatedDistance;
				update_kcal_per_hour = mCalculatedCalorie;
			}
			query = "update pedometer_hour set count = " + update_count_per_hour + ", km = " + update_calorie_per_hour + ", kcal = " + update_kcal_per_hour + ", reset = 1 where date_hour = " + date_hour + ";";
			mDBHandler.executeQuery(query);
		}
		else{
			// A new hour gets a fresh row with the current totals and reset flag 1, values in the
			// order hour, count, distance, calorie, 1.
			query = "insert or replace into pedometer_hour values (" + cur_date + ", " + mPedometerCount + ", " + mCalculatedDistance + ", " + mCalculatedCalorie + ", 1);";
			mDBHandler.executeQuery(query);
		}
	}

	@Override
	public void run() {
		if(!mExitHandler){
			if( !mRunning ){
				if(BTServiceConstants.D)
				{Log.d(TAG, "Not ask step count and update UI");}			
				mHandler.postDelayed(this, 500);
			}else{
				Log.d(TAG, "Ask step count and update UI");
				updateWalkingTime();
				if(mPref.getBoolean("preference_pedometer_connect_state", false)){
					PedometerUtil.printLog(TAG,"run() BTServiceConstants.PREFERENCE_PEDOMETER_CONNECT_STATE = TRUE");
					// Polling is suspended while a headset write is flagged or the reset dialog
					// exists, so GCNT is not sent during a reset.
					if (!PedometerUtil.writingOnHeadset && null == mResetCountDialog) {
						BTServiceReceiver received = new BTServiceReceiver();
						received.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.Pedometer", "GCNT");
						
						PedometerUtil.printLog(TAG,"updateWalkingTime() GCNT");
					}
				}
				mHandler.postDelayed(this, 1000);
			}
		} else {
			Log.d(TAG, "mHandler is exit");
		}
	}
	
	/**
	 * Shows mWalkedMilli plus the time since mStartMilli as hh:mm:ss, e.g. 90000 ms walked and a
	 * start 30000 ms ago gives 120 s, shown as 00:02:00.
	 */
	private void updateWalkingTime(){
		long milli = 0;
		Date date = new Date();
		
		
		long nowMilli = date.getTime() - mStartMilli + mWalkedMilli;
		milli = nowMilli;
		
		long calculatedSecond = milli / 1000;
		// Restart the walking time once it reaches 100 hours
		if(calculatedSecond >= ( 100 * 60 * 60 )){
			mStartMilli = (new Date()).getTime();
			mEditor.putLong("preference_pedometer_start_time", mStartMilli);
			mEditor.commit();	
			mEditor.putLong("preference_pedometer_walking_time", 0);
			mEditor.commit();
			milli = 0;
			calculatedSecond = 0;
		}
		
		long hours = calculatedSecond / 3600;
		// Minutes come from the remainder after whole hours, e.g. 3725 s gives 1 h, 2 min, 5 s.
		long minutes = calculatedSecond % 3600 / 60;
		long seconds = calculatedSecond % 60;

		String timeCount = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		Log.d(TAG, "WalkingTime is " + timeCount);

		mWalkingTime.setText(timeCount);
		mWalkingState.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Each of these toast helpers cancels any toast still showing first, so messages replace each
	 * other instead of queuing.
	 */
	private void BluetoothDialogBox(){
    	if(null != mToast){
			mToast.cancel();
		}
    	mToast = Toast.makeText(PedometerMainActivity.this, getString(R.string.pairing_error_message), Toast.LENGTH_LONG);
    	mToast.show();	
	}
	
	private void SPPDialogBox(){
		if(null != mToast){
			mToast.cancel();
		}
		
		mToast = Toast.makeText(PedometerMainActivity.this, getString(R.string.spp_dialog_not_walkietalkie), Toast.LENGTH_LONG);
		mToast.show();
	}
	
	private  void WTDialogBox(){
		if(null != mToast){
			mToast.cancel();
		}
		
		mToast = Toast.makeText(PedometerMainActivity.this, getString(R.string.spp_dialog_in_walkietalkie), Toast.LENGTH_LONG);
		mToast.show();
	}
	
	/**
	 * Runs one second after a start or stop tap to enable the button again.
	 */
	class startBtnHandler implements Runnable{

		@Override
		public void run() {
			mStart.setEnabled(true);
		}
		
	}
	
    /**
     * Asks for the headset and A2DP profile proxies, waits until both have connected, checks
     * whether a device of the app's own model is connected on either profile, shows the matching
     * toast and then closes both proxies.
     */
    class BTDialogChecker {
        protected BluetoothHeadset mBluetoothHeadset;
        protected BluetoothA2dp mBluetoothA2dp;

		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profileType, BluetoothProfile proxy) {
				// Each listener stores its proxy and tries the check; whichever proxy connects
				// second triggers the real check.
				if (profileType == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
					tryCheckHspA2dp();
				}
			}

			@Override
			public void onServiceDisconnected(int profileType) {
				if (profileType == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = null;
				}
			}
        };
        
        private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profileType, BluetoothProfile proxy) {
				if (profileType == BluetoothProfile.A2DP) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
					tryCheckHspA2dp();
				}
			}

			@Override
			public void onServiceDisconnected(int profileType) {
				if (profileType == BluetoothProfile.A2DP) {
					mBluetoothA2dp = null;
				}
			}

        };
        
		/**
		 * Returns true as soon as one connected headset device passes Utils.isOwnModel and reports
		 * STATE_CONNECTED.
		 */
		private boolean isConnectedHsp() {
			boolean result = false;
			List<BluetoothDevice> connectingDevices = mBluetoothHeadset
					.getConnectedDevices();
			if (null != connectingDevices && connectingDevices.size() > 0) {
				for (BluetoothDevice blDevice : connectingDevices) {
					if (Utils.isOwnModel(blDevice.getName())) {
						if (mBluetoothHeadset.getConnectionState(blDevice) == BluetoothHeadset.STATE_CONNECTED) {
							result = true;
							break;
						}
					}
				}
			}

			if (BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : " + result);
			return result;
		}
		
		
		/**
		 * Same scan for A2DP, but a match also commits "preference_a2dp_connected" as true.
		 */
		private boolean isConnectedA2dp() {
			boolean result = false;
			List<BluetoothDevice> connectingDevices = mBluetoothA2dp
					.getConnectedDevices();
			if (null != connectingDevices && connectingDevices.size() > 0) {
				for (BluetoothDevice blDevice : connectingDevices) {
					if (Utils.isOwnModel(blDevice.getName())) {
						if (mBluetoothA2dp.getConnectionState(blDevice) == BluetoothProfile.STATE_CONNECTED) {
							result = true;
							SharedPreferences.Editor prefsEditor = mPref.edit();
							prefsEditor.putBoolean("preference_a2dp_connected", true);
							prefsEditor.commit();
							break;
						}
					}
				}
			}

			if (BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : " + result);
			return result;
		}

		/**
		 * With Bluetooth off, the pairing-error toast is shown at once; otherwise both proxy
		 * requests complete asynchronously through the listeners above.
		 */
		void checkStart() {
			if (mBluetoothAdapter.isEnabled()) {
				boolean proxyreturnhsp = mBluetoothAdapter.getProfileProxy(
						getApplicationContext(), mHspProfileListener,
						BluetoothProfile.HEADSET);
				boolean proxyreturna2dp = mBluetoothAdapter.getProfileProxy(
						getApplicationContext(), mA2dpProfileListener,
						BluetoothProfile.A2DP);

				Log.d(TAG, "proxyreturnhsp : " + proxyreturnhsp + " proxyreturna2dp : " + proxyreturna2dp);
			} else {
				BluetoothDialogBox();
			}
		}
		
		/**
		 * Closes both proxies and clears the references, so the next checkStart waits for two
		 * fresh connections.
		 */
		private void checkEnd() {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
					mBluetoothA2dp);

			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}
		
		private void tryCheckHspA2dp() {
			// Waits until both proxies are present, which makes the check run once per checkStart.
			if (mBluetoothHeadset == null || mBluetoothA2dp == null) {
				return;
			} else {
				// Both checks run before they are combined, so the A2DP preference is written even
				// when the headset is already connected.
				boolean hspConnected = isConnectedHsp();
				boolean a2dpConnected = isConnectedA2dp();

				if (hspConnected || a2dpConnected) {
					// A device is linked but the system connection flag is off, so a second system
					// flag chooses between the two explanatory toasts.
					if (!mSysPref.getBoolean("preference_sys_connected", false)) {
						if (mSysPref.getBoolean("preference_zello_onoff", false)) {							
							WTDialogBox();
						}
						else {
							SPPDialogBox();
						}
					}
				} else {
					BluetoothDialogBox();
				}
				
				checkEnd();
			}
		}
    }
    
    /**
     * Confirmation dialog for resetting the count; it pauses polling, sends RSET, saves the hour's
     * totals, zeroes the count and asks the device for a new count.
     */
    class ResetCountDialog extends Dialog implements View.OnClickListener{
    	ImageButton okButton;
     	ImageButton cancelButton;
    	
     	Context mContext;
     	
    	public ResetCountDialog(Context context) {
			super(context);
			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent decor background lets the custom layout draw its own frame.
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			setContentView(R.layout.pedometer_main_reset_dialog);
			okButton = (ImageButton)findViewById(R.id.reset_dialog_yes_button);
			cancelButton = (ImageButton)findViewById(R.id.reset_dialog_no_button);
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			
		}

		@Override
		public void onClick(View v) {
			if (v == okButton) {
				// The reset goes ahead only while the system connection flag is set; otherwise the
				// pairing-error toast is shown.
				if (mSysPref.getBoolean("preference_sys_connected", false)) {
					boolean isOnCount = false;
					// Clears mRunning during the reset so the tick loop neither counts time nor
					// polls, and restores it afterwards only if it was set before.
					if (mRunning) {
						mRunning = false;
						isOnCount = true;
					}
										
					PedometerUtil.writingOnHeadset = true;
					PedometerUtil.checkPDMCnt = 0;

					BTServiceReceiver received = new BTServiceReceiver();
					received.sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.Pedometer", "RSET");
					PedometerUtil.printLog(TAG, "Send RSET command");
					// Must come before resetCount, because it reads mPedometerCount and the
					// computed distance and calories that resetCount zeroes through updateView(0).
					calculateDBbyReset();
					resetCount();
					
					received.sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.Pedometer", "GCNT");
					PedometerUtil.printLog(TAG,"init step onClick() GCNT");

					if (isOnCount) {
						mRunning = true;
					}
				} else {
					if(null != mToast){
						mToast.cancel();
					}
					mToast = Toast.makeText(mContext, mContext.getString(R.string.pairing_error_message), Toast.LENGTH_SHORT);
					mToast.show();
				}
			}

			// Both buttons close the dialog and clear the outer reference, which lets the reset
			// button open a new one and lets the tick loop poll again.
			dismiss();
			mResetCountDialog = null;
		}

		@Override
		public void cancel() {
			dismiss();
			mResetCountDialog = null;
		}
    	
    }
}

/*
 * Shows a draggable bar of five EQ buttons over other apps, along the bottom of the screen. A tap
 * stores the chosen preset and sends an EQ command through BTServiceReceiver.sendSPPCmd. onCreate
 * opens two preference files and listens to both, onStartCommand builds and adds the overlay once,
 * and onDestroy removes it and stops listening. A tap passes through changeEQ, which refuses it in
 * speaker mode or within 2.3 seconds of the last accepted change, then setEqualization writes the
 * preset for the current mode. Any write to those keys reaches mPreferenceListener, which reloads
 * mMode and mEQValue and redraws the button highlight through setCurrentEQButton.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;

public class FloatingEQService extends Service
{
	public String TAG = this.getClass().getSimpleName();
	
	/**
	 * Preset numbers. The same int is stored under preference_a2dp_eq or preference_mp3_eq and
	 * appended to the sent command.
	 */
	static final int EQ_MOBIFREN = 0;
	static final int EQ_KMODE = 1;
	static final int EQ_IMODE = 2;
	static final int EQ_XMODE = 3;
	static final int EQ_SMODE = 4;
	
	/**
	 * Values of preference_sys_mode. EXTERNAL_MODE uses the A2DP preset in SYS_Pref, MICRO_SD_MODE
	 * the MP3 preset in EQ_MP3_Pref.
	 */
	static final int EXTERNAL_MODE = 0;
	static final int MICRO_SD_MODE = 1;
	
	private SharedPreferences mPref = null;
	private SharedPreferences mp3_pref = null;

	/**
	 * 버튼리스트
	 */
	private ImageButton mBtnClose = null;
	private ImageButton mBtnMobifren = null;
	private ImageButton mBtnKmode = null;
	private ImageButton mBtnImode = null;
	private ImageButton mBtnXmode = null;
	private ImageButton mBtnSmode = null;

	// 팝업창 객체
	private LinearLayout mPopupView = null;

	private WindowManager.LayoutParams mParams;
	private WindowManager mWindowManager = null;

	/**
	 * -1 marks drag bounds that are not yet measured; they are computed on the first ACTION_DOWN,
	 * once the view has its laid-out size.
	 */
	private int MAX_X = -1, MAX_Y = -1;
	/**
	 * Raw screen coordinates of the finger at ACTION_DOWN.
	 */
	private float START_X, START_Y;
	/**
	 * Window offsets at ACTION_DOWN; each move adds the finger's total travel to these, not to the
	 * current offset.
	 */
	private int PREV_X, PREV_Y;
	private int mMode;
	private int mEQValue;
	/**
	 * Time in seconds of the last accepted EQ change. A value of 0 makes the throttle test in
	 * changeEQ accept the next tap.
	 */
	private double lLastSec = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Popup View의 Drag를 위한 Touch Listener
	 */
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motion)
		{
			switch (motion.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// 초기 위치 및 터치위치 기록
				if (MAX_X == -1)
					setMaxPosition();

				START_X = motion.getRawX();
				START_Y = motion.getRawY();
				PREV_X = mParams.x;
				PREV_Y = mParams.y;

				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) (motion.getRawX() - START_X);
				int y = (int) (motion.getRawY() - START_Y);

				// 위치 이동
				mParams.x = PREV_X + x;
				// y is subtracted because with Gravity.BOTTOM the offset counts upward from the
				// bottom edge. Dragging 40 px down (raw Y +40) lowers y by 40.
				mParams.y = PREV_Y - y;

				// Clamps the new offsets before they are applied, so the window is never moved
				// outside the measured bounds.
				optimizePosition();

				mWindowManager.updateViewLayout(mPopupView, mParams);

				break;
			}
			return true;
		}
	};

	/**
	 * Clears all five buttons, then selects the one matching mEQValue; a value outside 0 to 4
	 * leaves none selected.
	 */
	private void setCurrentEQButton()
	{
		mBtnMobifren.setSelected(false);
		mBtnKmode.setSelected(false);
		mBtnImode.setSelected(false);
		mBtnXmode.setSelected(false);
		mBtnSmode.setSelected(false);
		switch (mEQValue)
		{
		case EQ_MOBIFREN:
			mBtnMobifren.setSelected(true);
			break;
		case EQ_KMODE:
			mBtnKmode.setSelected(true);
			break;
		case EQ_IMODE:
			mBtnImode.setSelected(true);
			break;
		case EQ_XMODE:
			mBtnXmode.setSelected(true);
			break;
		case EQ_SMODE:
			mBtnSmode.setSelected(true);
			break;
		}
	}
	
	/**
	 * Modes other than the two known ones write and send nothing. Example: eqMode 3 in
	 * EXTERNAL_MODE stores 3 under preference_a2dp_eq and sends "S_EQ:A2P:3". The committed write
	 * triggers mPreferenceListener, so the highlight moves through the listener rather than here.
	 */
	public void setEqualization(int eqMode)
	{
		if(mMode == EXTERNAL_MODE)
		{
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("preference_a2dp_eq", eqMode);
			editor.commit();
			String EQcmd = "S_EQ:A2P:"+String.valueOf(eqMode);
	    	new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.EQmain", EQcmd);
		}
		else if(mMode == MICRO_SD_MODE)
		{
			SharedPreferences.Editor editor = mp3_pref.edit();
			editor.putInt("preference_mp3_eq", eqMode);
			editor.commit();
			String EQcmd = "S_EQ:MP3:"+String.valueOf(eqMode);
	    	new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.EQmain", EQcmd);
		}
	}

	public void changeEQ(int eqMode)
	{
		boolean bIsSpeakerMode = mPref.getBoolean("preference_sys_speakermode", false);
		if(bIsSpeakerMode)
		{
			Toast.makeText(this, getResources().getString(R.string.speakermode_error_message), Toast.LENGTH_SHORT).show();
			return;
		}
		
        // Worked example for the check below: last accepted at 100.0 s, a tap at 101.5 gives 1.5,
        // which is under 2.3, so a retry toast is shown and lLastSec stays 100.0. A tap at 102.5
        // gives 2.5, is accepted and sets lLastSec to 102.5. The second test is false only when
        // lLastSec is 0.
        double nowSec = (double)new Date().getTime()/1000;

        // Ignore EQ changes requested less than 2.3 seconds after the previous one
        if((nowSec-lLastSec)<2.3 && (nowSec-lLastSec)!=nowSec)
        {
        	Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        	return;
        }
        else
        	lLastSec = nowSec;

        setEqualization(eqMode);
	}
	
	/**
	 * Registered on both preference files, so keys are told apart only by their names.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if(key.equals("preference_sys_mode"))
			{
				// The default here is 2, which matches neither mode and so takes the MP3 branch
				// below.
				mMode = sharedPreferences.getInt(key, 2);
				if(mMode == EXTERNAL_MODE)
				{
					mEQValue = mPref.getInt("preference_a2dp_eq", 0);
				}
				else
				{
					mEQValue = mp3_pref.getInt("preference_mp3_eq", 0);
				}
				setCurrentEQButton();
			}
			else if(key.equals("preference_a2dp_eq"))
			{
				// A change to the preset of the inactive mode is stored but does not move the
				// highlight.
				if(mMode == EXTERNAL_MODE)
				{
					mEQValue = sharedPreferences.getInt(key, 0);
					setCurrentEQButton();
				}
			}
			else if(key.equals("preference_mp3_eq"))
			{
				if(mMode == MICRO_SD_MODE)
				{
					mEQValue = sharedPreferences.getInt(key, 0);
					setCurrentEQButton();
				}
			}
			else if(key.equals("preference_sys_firmwareEqMode"))
			{
				// Applies the same firmware-mode test as onStartCommand, so both paths show the
				// same X and S images.
				if(mPref.getInt("preference_sys_firmwareEqMode", 0) == 0)
				{
					mBtnXmode.setImageResource(R.drawable.ani_floating_eq_xmode);
					mBtnSmode.setImageResource(R.drawable.ani_floating_eq_smode);
				}
				else
				{
					mBtnXmode.setImageResource(R.drawable.ani_floating_eq_bassboost);
					mBtnSmode.setImageResource(R.drawable.ani_floating_eq_ultrabass);
				}
			}

		}
	};

	/**
	 * View.OnClickListener 리스너
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			switch (v.getId())
			{

			case R.id.eqButton_close:
				// Stopping the service runs onDestroy, which removes the overlay.
				stopSelf();
				break;

			case R.id.eqButton_mobifren:
				changeEQ(EQ_MOBIFREN);
				break;
				
			case R.id.eqButton_kmode:
				changeEQ(EQ_KMODE);
				break;
				
			case R.id.eqButton_imode:
				changeEQ(EQ_IMODE);
				break;
				
			case R.id.eqButton_xmode:
				changeEQ(EQ_XMODE);
				break;
				
			case R.id.eqButton_smode:
				changeEQ(EQ_SMODE);
				break;

			}
		}
	};

	@Override
	public void onCreate()
	{
		Log.d(TAG, "Create " + TAG);
		super.onCreate();
		mPref = this.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
		mp3_pref = this.getSharedPreferences("EQ_MP3_Pref", Context.MODE_PRIVATE);
		mPref.registerOnSharedPreferenceChangeListener(mPreferenceListener);
		mp3_pref.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        // Starting the clock at creation means a tap within 2.3 seconds of the service starting is
        // refused.
        lLastSec = (double)(new Date().getTime())/1000;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "StartCommand " + TAG);
		// Popup View가 null 일 시 (Popup View가 아직 생성되지 않음)
		if (mPopupView == null)
		{
			// Inflate 객체를 얻어옴
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			// Popup View 생성
			mPopupView = (LinearLayout) inflate.inflate(R.layout.floating_eq_view, null);
			mPopupView.setOnTouchListener(mViewTouchListener);

			// 버튼 생성
			mBtnClose = (ImageButton) mPopupView.findViewById(R.id.eqButton_close);
			mBtnClose.setOnClickListener(mClickListener);
			
			mBtnMobifren = (ImageButton) mPopupView.findViewById(R.id.eqButton_mobifren);
			mBtnMobifren.setOnClickListener(mClickListener);
			
			mBtnKmode = (ImageButton) mPopupView.findViewById(R.id.eqButton_kmode);
			mBtnKmode.setOnClickListener(mClickListener);

			mBtnImode = (ImageButton) mPopupView.findViewById(R.id.eqButton_imode);
			mBtnImode.setOnClickListener(mClickListener);
			
			mBtnXmode = (ImageButton) mPopupView.findViewById(R.id.eqButton_xmode);
			mBtnXmode.setOnClickListener(mClickListener);
			
			mBtnSmode = (ImageButton) mPopupView.findViewById(R.id.eqButton_smode);
			mBtnSmode.setOnClickListener(mClickListener);

			// A firmware EQ mode of 0 keeps the images from the layout; only the other case is
			// applied here.
			if(mPref.getInt("preference_sys_firmwareEqMode", 0) != 0)
			{
				mBtnXmode.setImageResource(R.drawable.ani_floating_eq_bassboost);
				mBtnSmode.setImageResource(R.drawable.ani_floating_eq_ultrabass);
			}
			
			// The initial state is read directly here because the listener only reports later
			// changes.
			mMode = mPref.getInt("preference_sys_mode", 0);
			if(mMode == EXTERNAL_MODE)
			{
				mEQValue = mPref.getInt("preference_a2dp_eq", 0);
			}
			else
			{
				mEQValue = mp3_pref.getInt("preference_mp3_eq", 0);
			}
			
			setCurrentEQButton();
			
			// Android O and later require TYPE_APPLICATION_OVERLAY for this kind of window; older
			// releases use TYPE_PHONE.
			int alertViewType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

			// 팝업 위치 및 배경 투명하게 설정
			mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				alertViewType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				PixelFormat.TRANSLUCENT);
			// BOTTOM gravity makes mParams.y an upward offset from the screen bottom.
			// FLAG_NOT_FOCUSABLE above leaves key input to the windows behind.
			mParams.gravity = Gravity.BOTTOM;

			// 창 매니져 서비스
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			// 팝업창 화면에 표시
			mWindowManager.addView(mPopupView, mParams);
		}

		// START_STICKY asks the system to recreate the service after it is killed. The null check
		// above keeps a repeated start from adding a second overlay.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "Destory " + TAG);
		// mWindowManager is set only just before addView, so non-null means the overlay was added.
		if (mWindowManager != null)
		{
			mWindowManager.removeView(mPopupView);
			mPopupView = null;
		}
		mPref.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
		mp3_pref.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
		super.onDestroy();
	}

	/**
	 * Each bound is the screen size minus the view size, so the overlay stays fully on screen.
	 * This also resets mParams.y to the view's top, which ACTION_DOWN then records as the drag
	 * start.
	 */
	private void setMaxPosition()
	{
		DisplayMetrics matrix = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(matrix);

		MAX_X = matrix.widthPixels - mPopupView.getWidth();
		MAX_Y = matrix.heightPixels - mPopupView.getHeight();
		
		mParams.y = mPopupView.getTop();
	}

	/**
	 * Clamps both offsets into 0 to MAX. Example: with MAX_Y 1500, y 1620 becomes 1500 and y -30
	 * becomes 0. The zero checks run last, so a negative bound (view larger than the screen)
	 * yields 0.
	 */
	private void optimizePosition()
	{
		Log.d(TAG, "mParams.y "+mParams.y+" MAX_Y "+MAX_Y);
		
		if (mParams.x > MAX_X)
			mParams.x = MAX_X;

		if (mParams.y > MAX_Y)
			mParams.y = MAX_Y;

		if (mParams.x < 0)
			mParams.x = 0;

		if (mParams.y < 0)
			mParams.y = 0;
	}
}

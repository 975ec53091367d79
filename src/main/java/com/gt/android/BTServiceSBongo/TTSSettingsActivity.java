/*
 * Lets the user switch spoken announcements on or off for calls, SMS, Kakaotalk and Line, set a
 * vibration switch and delay index for each, and pick automatic or manual mode, all kept in the
 * private SYS_Pref preferences. init loads every widget from those preferences and registers this
 * object as the listener, so each callback commits one key straight back. Turning on a
 * notification source needs notification access (below API 18, the accessibility service); when it
 * is missing, the system settings screen opens and onActivityResult rereads the real state.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

/**
 * This is Activity to get users to input TTS settings.
 */
public class TTSSettingsActivity extends Activity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, 
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private static final String TAG = "TTSSettingsActivity";
	private CheckBox mCheckboxCallerPhone;
	private CheckBox mCheckboxSMS;
	private CheckBox mCheckboxKakaotalk;
	private CheckBox mCheckboxLine;
	
	/**
	 * Detail panels, one per notification source, shown only while that source's checkbox is
	 * checked.
	 */
	private LinearLayout mLayoutSMSDetail;
	private LinearLayout mLayoutKakaotalkDetail;
	private LinearLayout mLayoutLineDetail;
	
	private Switch mSwitchSMS;
	private Switch mSwitchKakaotalk;
	private Switch mSwitchLine;
	
	private Spinner mSpinnerSMS;
	private Spinner mSpinnerKakaotalk;
	private Spinner mSpinnerLine;
	
	/**
	 * One adapter shared by all three delay spinners, so every spinner offers the same entries.
	 */
	private ArrayAdapter<CharSequence> mDelay;
	
	private ListView mTTSautoListview;
	private ArrayAdapter<CharSequence> mTTSautoAdapter;
	private TextView mTextViewAutoDesc;
	
	private SharedPreferences mPref;
	
	/**
	 * Full "package/class" component name, matched token by token against the enabled
	 * accessibility services list on API levels below 18.
	 */
	private static final String ACCESSIBILITY_SERVICE_NAME = "com.gt.android.BTServiceSBongo/com.gt.android.BTServiceSBongo.NotificationService";
	/**
	 * Request codes for openAccessibitySetting; onActivityResult uses them to tell which checkbox,
	 * panel and preference to resync.
	 */
	private static final int RESULT_KAKAO_ACCESSIBILITY_SETTINGS = 1;
	private static final int RESULT_LINE_ACCESSIBILITY_SETTINGS = 2;
	private static final int RESULT_SMS_ACCESSIBILITY_SETTINGS = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tts_settings);
		init();
	}

	/**
	 * Builds the screen from SYS_Pref; the field lookups must run before the listener and
	 * setChecked calls below, which use those fields.
	 */
	public void init() {
		mPref = getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
		TextView desc = (TextView)findViewById(R.id.textview_accessibility_description);
		// Below Android 4.3 the notification TTS features are disabled and switched off.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			desc.setText(R.string.settings_notification_description);
		}
		else {
			// These three preferences are cleared and committed here, before the checkboxes read
			// them further down, so they always show unchecked on these versions.
			desc.setText(R.string.settings_disabled_below4_3_google_policy);
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_tts_sms", false);
			editor.putBoolean("preference_tts_kakaotalk_notification", false);
			editor.putBoolean("preference_tts_line_notification", false);
			editor.commit();
		}

		// getParent() must return a SettingsActivity; if this activity is not hosted by one, the
		// cast or the field access throws.
		final SettingsActivity activity = ((SettingsActivity) getParent());
		LinearLayout topLl = (LinearLayout) findViewById(R.id.topLL);
		topLl.setBackgroundColor(activity.language_supported ? Color.WHITE
				: Color.GRAY);

		mCheckboxCallerPhone = (CheckBox) findViewById(R.id.checkbox_callertts_phone);
		mCheckboxSMS = (CheckBox) findViewById(R.id.checkbox_sms);
		mCheckboxKakaotalk = (CheckBox) findViewById(R.id.checkbox_kakaotalk);
		mCheckboxLine = (CheckBox) findViewById(R.id.checkbox_line);
		// The caller checkbox is also switched here, while onSharedPreferenceChanged later
		// switches only the three notification checkboxes.
		setEnable(activity.language_supported);
		
		mLayoutSMSDetail = (LinearLayout) findViewById(R.id.layout_sms_detail);
		mLayoutKakaotalkDetail = (LinearLayout) findViewById(R.id.layout_kakaotalk_detail);
		mLayoutLineDetail = (LinearLayout) findViewById(R.id.layout_line_detail);
		
		mSwitchSMS = (Switch) findViewById(R.id.switch_sms_vib);
		mSwitchKakaotalk = (Switch)  findViewById(R.id.switch_kakaotalk_vib);
		mSwitchLine = (Switch) findViewById(R.id.switch_line_vib);
		
		mSpinnerSMS = (Spinner) findViewById(R.id.spinner_sms_delay);
		mSpinnerKakaotalk = (Spinner) findViewById(R.id.spinner_kakaotalk_delay);
		mSpinnerLine = (Spinner) findViewById(R.id.spinner_line_delay);
		
		mTTSautoListview = (ListView) findViewById(R.id.tts_manual_list);
		mTextViewAutoDesc = (TextView) findViewById(R.id.textview_auto_description);
			
		mDelay = ArrayAdapter.createFromResource(this, R.array.tts_delay, android.R.layout.simple_spinner_item);
		mDelay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinnerSMS.setAdapter(mDelay);
		// The stored value is a position in R.array.tts_delay, not a time; a saved 2 selects the
		// third entry, and 0 (the default) the first.
		mSpinnerSMS.setSelection(mPref.getInt("preference_tts_sms_delay", 0));
		
		mSpinnerKakaotalk.setAdapter(mDelay);
		mSpinnerKakaotalk.setSelection(mPref.getInt("preference_tts_kakaotalk_delay", 0));
		
		mSpinnerLine.setAdapter(mDelay);
		mSpinnerLine.setSelection(mPref.getInt("preference_tts_line_delay", 0));
		
		mTTSautoAdapter = ArrayAdapter.createFromResource(this, R.array.TTS_manual_mode, android.R.layout.simple_list_item_single_choice);
		mTTSautoListview.setAdapter(mTTSautoAdapter);
		mTTSautoListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTTSautoListview.setItemsCanFocus(true);
		
		
		mCheckboxCallerPhone.setOnClickListener(this);
		mCheckboxSMS.setOnClickListener(this);
		mCheckboxKakaotalk.setOnClickListener(this);
		mCheckboxLine.setOnClickListener(this);
		
		mSwitchSMS.setOnClickListener(this);
		mSwitchKakaotalk.setOnClickListener(this);
		mSwitchLine.setOnClickListener(this);
		
		// Listeners are attached after setSelection; if a spinner still reports its selection
		// after layout, onItemSelected rewrites the same stored index.
		mSpinnerSMS.setOnItemSelectedListener(this);
		mSpinnerKakaotalk.setOnItemSelectedListener(this);
		mSpinnerLine.setOnItemSelectedListener(this);
		
		mTTSautoListview.setOnItemClickListener(this);
		
		mCheckboxCallerPhone.setChecked(mPref.getBoolean("preference_caller_phone_onoff", false));
		mCheckboxSMS.setChecked(mPref.getBoolean("preference_tts_sms", false));
		mCheckboxKakaotalk.setChecked(mPref.getBoolean("preference_tts_kakaotalk_notification", false));
		mCheckboxLine.setChecked(mPref.getBoolean("preference_tts_line_notification", false));
		
		mSwitchSMS.setChecked(mPref.getBoolean("preference_tts_sms_vib", false));
		mSwitchKakaotalk.setChecked(mPref.getBoolean("preference_tts_kakaotalk_vib", false));
		mSwitchLine.setChecked(mPref.getBoolean("preference_tts_line_vib", false));
		
		if(mCheckboxSMS.isChecked())
			mLayoutSMSDetail.setVisibility(LinearLayout.VISIBLE);
		else
			mLayoutSMSDetail.setVisibility(LinearLayout.GONE);
		if(mCheckboxKakaotalk.isChecked())
			mLayoutKakaotalkDetail.setVisibility(LinearLayout.VISIBLE);
		else
			mLayoutKakaotalkDetail.setVisibility(LinearLayout.GONE);
		if(mCheckboxLine.isChecked())
			mLayoutLineDetail.setVisibility(LinearLayout.VISIBLE);
		else
			mLayoutLineDetail.setVisibility(LinearLayout.GONE);
		
		// Automatic mode is the default: with no stored value, row 0 is checked and the automatic
		// description shown.
		if(mPref.getBoolean("preference_tts_auto", true)){
			mTTSautoListview.setItemChecked(0, true);
			mTextViewAutoDesc.setText(getString(R.string.settings_auto_description));
		}
		else {
			mTTSautoListview.setItemChecked(1, true);
			mTextViewAutoDesc.setText(getString(R.string.settings_not_auto_description));
		}
		if(BTServiceConstants.D){
			Log.v(TAG, "mCheckboxSMS: " + mPref.getBoolean("preference_tts_sms",false)
					+ " PREFERENCE_TTS_KAKAOTALK: " + mPref.getBoolean("preference_tts_kakaotalk_notification",false) + 
					" PREFERENCE_TTS_LINE: " + mPref.getBoolean("preference_tts_line_notification",false));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preference listener is registered only between onResume and onPause, so A2DP changes
		// made while the screen is paused do not touch the checkboxes.
		mPref.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
    protected void onPause() {
		mPref.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;
		switch (view.getId()) {
		case R.id.checkbox_callertts_phone:
			editor = mPref.edit();
			editor.putBoolean("preference_caller_phone_onoff", mCheckboxCallerPhone.isChecked());
			editor.commit();
			break;
		case R.id.checkbox_sms:
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				setSMSTTSState(mCheckboxSMS.isChecked());
			else{
				// Below API 18 the tick is undone and a dialog explains why; no preference is
				// written.
				mCheckboxSMS.setChecked(false);
				AlertDialog alert = new AlertDialog.Builder(TTSSettingsActivity.this)
						.setMessage(R.string.settings_disabled_below4_3_google_policy)
						.setNeutralButton(android.R.string.ok, null)
						.create();
				alert.show();
			}
			break;
		case R.id.checkbox_kakaotalk:
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				setKakaotalkTTSState(mCheckboxKakaotalk.isChecked());
			else{
				mCheckboxKakaotalk.setChecked(false);
				AlertDialog alert = new AlertDialog.Builder(TTSSettingsActivity.this)
				.setMessage(R.string.settings_disabled_below4_3_google_policy)
				.setNeutralButton(android.R.string.ok, null)
				.create();
				alert.show();
			}
			break;
		case R.id.checkbox_line:
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				setLineTTSState(mCheckboxLine.isChecked());
			else{
				mCheckboxLine.setChecked(false);
				AlertDialog alert = new AlertDialog.Builder(TTSSettingsActivity.this)
				.setMessage(R.string.settings_disabled_below4_3_google_policy)
				.setNeutralButton(android.R.string.ok, null)
				.create();
				alert.show();
			}
			break;
		case R.id.switch_sms_vib:
			editor = mPref.edit();
			Switch sw = (Switch) view;
			editor.putBoolean("preference_tts_sms_vib", sw.isChecked());
			editor.commit();
			break;
		case R.id.switch_kakaotalk_vib:
			editor = mPref.edit();
			sw = (Switch) view;
			editor.putBoolean("preference_tts_kakaotalk_vib", sw.isChecked());
			editor.commit();
			break;
		case R.id.switch_line_vib:
			editor = mPref.edit();
			sw = (Switch) view;
			editor.putBoolean("preference_tts_line_vib", sw.isChecked());
			editor.commit();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(BTServiceConstants.D)
			Log.v(TAG, "requestCode: " + requestCode + " ,resultCode: "+ resultCode);
		
		// Whatever the settings screen returned, the checkbox, panel and preference are set from
		// the real access state read now, not from resultCode or the tick the user made.
		if(requestCode == RESULT_SMS_ACCESSIBILITY_SETTINGS){
			boolean accessibility_enabled = isLightFlowAccessibilityEnabled();
			mCheckboxSMS.setChecked(accessibility_enabled);
			if(accessibility_enabled)
				mLayoutSMSDetail.setVisibility(LinearLayout.VISIBLE);
			else
				mLayoutSMSDetail.setVisibility(LinearLayout.GONE);
			
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_tts_sms", accessibility_enabled);
			editor.commit();
		}
		else if (requestCode == RESULT_KAKAO_ACCESSIBILITY_SETTINGS) {
			boolean accessibility_enabled = isLightFlowAccessibilityEnabled();
			mCheckboxKakaotalk.setChecked(accessibility_enabled);
			if(accessibility_enabled)
				mLayoutKakaotalkDetail.setVisibility(LinearLayout.VISIBLE);
			else
				mLayoutKakaotalkDetail.setVisibility(LinearLayout.GONE);
			
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_tts_kakaotalk_notification", accessibility_enabled);
			editor.commit();
		}
		else if(requestCode == RESULT_LINE_ACCESSIBILITY_SETTINGS){
			boolean accessibility_enabled = isLightFlowAccessibilityEnabled();
			mCheckboxLine.setChecked(accessibility_enabled);
			if(accessibility_enabled)
				mLayoutLineDetail.setVisibility(LinearLayout.VISIBLE);
			else
				mLayoutLineDetail.setVisibility(LinearLayout.GONE);
			
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_tts_line_notification", accessibility_enabled);
			editor.commit();
		}
	}
	
	/**
	 * Turning on stores true only if access already exists, otherwise it opens settings. Turning
	 * off opens settings only when access is on and neither other source is checked, so the user
	 * can revoke it; otherwise it just hides the panel and stores false.
	 */
	public void setSMSTTSState(boolean state){
		// if the Switch is ON.
		if(state){
			// Check the Accessibility Setting is enabled.
			if(isLightFlowAccessibilityEnabled()){
				// SMS_TTS is ON already.
				mLayoutSMSDetail.setVisibility(LinearLayout.VISIBLE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_sms", state);
				editor.commit();
			}
			else {
				openAccessibitySetting(RESULT_SMS_ACCESSIBILITY_SETTINGS);
			}
		}
		// The Switch is OFF.
		else{
			// SMS TTS was ON.
			if(isLightFlowAccessibilityEnabled() && !mCheckboxKakaotalk.isChecked() && !mCheckboxLine.isChecked()){
				openAccessibitySetting(RESULT_SMS_ACCESSIBILITY_SETTINGS);
			}
			else {
				mLayoutSMSDetail.setVisibility(LinearLayout.GONE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_sms", state);
				editor.commit();
			}
		}
		// These closing steps run on every path, so the panel and preference_tts_sms always end up
		// matching state, even when settings was opened; onActivityResult then overwrites them
		// with the real access state.
		if(state)
			mLayoutSMSDetail.setVisibility(LinearLayout.VISIBLE);
		else
			mLayoutSMSDetail.setVisibility(LinearLayout.GONE);
		
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("preference_tts_sms", state);
		editor.commit();
	}
	
	/**
	 * Same flow as setSMSTTSState, but when the settings screen is opened the Kakaotalk preference
	 * is left unchanged until onActivityResult writes it.
	 */
	public void setKakaotalkTTSState(boolean state){
		// if the Switch is ON.
		if(state){
			// Check the Accessibility Setting is enabled.
			if(isLightFlowAccessibilityEnabled()){
				// kakaotalk_TTS is ON already.
				mLayoutKakaotalkDetail.setVisibility(LinearLayout.VISIBLE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_kakaotalk_notification", state);
				editor.commit();
			}
			else {
				openAccessibitySetting(RESULT_KAKAO_ACCESSIBILITY_SETTINGS);
			}
		}
		// The Switch is OFF.
		else{
			// kakaotalk TTS was ON.
			if(isLightFlowAccessibilityEnabled() && !mCheckboxSMS.isChecked() && !mCheckboxLine.isChecked()){
				openAccessibitySetting(RESULT_KAKAO_ACCESSIBILITY_SETTINGS);
			}
			else {
				mLayoutKakaotalkDetail.setVisibility(LinearLayout.GONE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_kakaotalk_notification", state);
				editor.commit();
			}
		}
	}
	
	/**
	 * Same flow as setKakaotalkTTSState, checking the SMS and Kakaotalk boxes as the other
	 * sources.
	 */
	public void setLineTTSState(boolean state){
		// if the Switch is ON.
		if(state){
			// Check the Accessibility Setting is enabled.
			if(isLightFlowAccessibilityEnabled()){
				// Line_TTS is ON already.
				mLayoutLineDetail.setVisibility(LinearLayout.VISIBLE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_line_notification", state);
				editor.commit();
			}
			else {
				// Opens the accessibility setting menu, so the users can enable Light Flow Accessibility Service.
				openAccessibitySetting(RESULT_LINE_ACCESSIBILITY_SETTINGS);
			}
		}
		// The Switch is OFF.
		else{
			// Line TTS was ON.
			if(isLightFlowAccessibilityEnabled() && !mCheckboxSMS.isChecked() && !mCheckboxKakaotalk.isChecked()){
				openAccessibitySetting(RESULT_LINE_ACCESSIBILITY_SETTINGS);
			}
			else {
				mLayoutLineDetail.setVisibility(LinearLayout.GONE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_tts_line_notification", state);
				editor.commit();
			}
		}
	}
	
	/**
	 * result_ is passed back to onActivityResult as requestCode. From API 18 the
	 * notification-listener settings screen is opened by its action string, below that the
	 * accessibility settings screen.
	 */
	public void openAccessibitySetting(int result_){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			startActivityForResult(new Intent(
					"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
					result_);
		}
		else {
			startActivityForResult(new Intent(
					Settings.ACTION_ACCESSIBILITY_SETTINGS), result_);
		}
	}
	
	public boolean isContainedInNotificationListeners() {
		String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
		// A substring test on the listener list; an unset or empty setting gives false.
		return !TextUtils.isEmpty(flat) && flat.contains(getPackageName());
	}
	
    /**
     * From API 18, reports whether this package holds notification access; below that, whether
     * accessibility is on and ACCESSIBILITY_SERVICE_NAME is among the enabled services.
     */
    public boolean isLightFlowAccessibilityEnabled(){
    	boolean accessibilityFound = false;
    	
    	// Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> 18
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
    		accessibilityFound = isContainedInNotificationListeners();
    	}
    	else {
    		int accessibilityEnabled = 0;
    		try {
    			// If the setting is missing the exception is caught and the value stays 0, which
    			// takes the disabled path and returns false.
    			accessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
    			if(BTServiceConstants.D) Log.i(TAG, "ACCESSIBILITY: "  + accessibilityEnabled);
    		} catch (Settings.SettingNotFoundException e) {
    			if(BTServiceConstants.D) Log.i(TAG,"Error finding setting, default accessibility to not found: " + e.getMessage());
    		}
    		
    		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

    		if (accessibilityEnabled == 1) {
    			if(BTServiceConstants.D) Log.i(TAG,"***ACCESSIBILIY IS ENABLED***: ");
    			String settingValue = Settings.Secure.getString(
    					getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    			);
    			if(BTServiceConstants.D) Log.i(TAG,"Setting: " + settingValue);
    			
    			if (settingValue != null) {
    				mStringColonSplitter.setString(settingValue);
                    // The list is colon-separated; with
                    // "x/y.A:com.gt.android.BTServiceSBongo/com.gt.android.BTServiceSBongo.NotificationService"
                    // the second token matches case-insensitively and true returns at once.
                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();
                        if(BTServiceConstants.D) Log.i(TAG,"Setting: " + accessibilityService);
                        if (accessibilityService.equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        	if(BTServiceConstants.D) Log.i(TAG,"We've found the correct setting - accessibility is switched on! : ");
                        	return true;
                        }
                    }
    			}
    			if(BTServiceConstants.D) Log.i(TAG,"***END***");
    		}
    		else {
    			if(BTServiceConstants.D) Log.i(TAG,"***ACCESSIBILIY IS DISABLED***");
    		}
    	}
    	return accessibilityFound;
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("preference_a2dp_connected")){
			boolean a2dpConnected = sharedPreferences.getBoolean(key, false);
			if(BTServiceConstants.D) Log.d(TAG, "a2dpConnected : " +Boolean.toString(a2dpConnected));
			if(a2dpConnected){
				mCheckboxSMS.setEnabled(true);
				mCheckboxKakaotalk.setEnabled(true);
				mCheckboxLine.setEnabled(true);
			}
			else {
				mCheckboxSMS.setEnabled(false);
				mCheckboxKakaotalk.setEnabled(false);
				mCheckboxLine.setEnabled(false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(BTServiceConstants.D) Log.d(TAG, "onItemSelected  position : " + position);
		SharedPreferences.Editor editor;
		switch(parent.getId()){
		case R.id.spinner_sms_delay:
			if(BTServiceConstants.D) Log.d(TAG, "onItemSelected spinner_sms_delay position : " + position);
			editor = mPref.edit();
			editor.putInt("preference_tts_sms_delay", position);
			editor.commit();
			break;
		case R.id.spinner_kakaotalk_delay:
			if(BTServiceConstants.D) Log.d(TAG, "onItemSelected spinner_kakaotalk_delay position : " + position);
			editor = mPref.edit();
			editor.putInt("preference_tts_kakaotalk_delay", position);
			editor.commit();
			break;
		case R.id.spinner_line_delay:
			if(BTServiceConstants.D) Log.d(TAG, "onItemSelected spinner_line_delay position : " + position);
			editor = mPref.edit();
			editor.putInt("preference_tts_line_delay", position);
			editor.commit();
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if(BTServiceConstants.D) Log.d(TAG, "onNothingSelected");
	}
	
	private void setEnable(boolean flag) {
		mCheckboxCallerPhone.setEnabled(flag);
		mCheckboxSMS.setEnabled(flag);
		mCheckboxKakaotalk.setEnabled(flag);
		mCheckboxLine.setEnabled(flag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(BTServiceConstants.D) Log.i(TAG, "TTS mode :" + position);
		if(mTTSautoListview != null && mTTSautoListview == parent){
			SharedPreferences.Editor editor = mPref.edit();
			if(position == 0){
				mTextViewAutoDesc.setText(getString(R.string.settings_auto_description));
				editor.putBoolean("preference_tts_auto", true);
			}
			else{
				mTextViewAutoDesc.setText(getString(R.string.settings_not_auto_description));
				editor.putBoolean("preference_tts_auto", false);
			}
			// Any mode change also resets preference_tts_auto_last_data to an empty string in the
			// same commit.
			editor.putString("preference_tts_auto_last_data", "");
			editor.commit();
		}
	}
	
}

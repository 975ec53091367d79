/*
 * Two checkboxes control the missing-headset and missing-phone alerts, and each click saves its
 * box's state to "SYS_Pref". Only the phone setting is also sent to the headset, as "SLOS:1" or
 * "SLOS:0" via BTServiceReceiver.sendSPPCmd.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class FindPhoneSettingsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FindPhoneSettingsActivity";
	private SharedPreferences mPref;

	private CheckBox mCheckboxHeadset;
	private CheckBox mCheckboxPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findphone_settings);

		mPref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);

		mCheckboxHeadset = (CheckBox) findViewById(R.id.checkbox_defence_missing_headset);
		mCheckboxHeadset.setOnClickListener(this);
		mCheckboxHeadset.setChecked(mPref.getBoolean("preference_defence_missing_headset_onoff", false));

		mCheckboxPhone = (CheckBox) findViewById(R.id.checkbox_defence_missing_phone);
		mCheckboxPhone.setOnClickListener(this);
		// The phone alert defaults to on and the headset alert to off.
		mCheckboxPhone.setChecked(mPref.getBoolean("preference_defence_missing_phone_onoff", true));
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.checkbox_defence_missing_headset:
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_defence_missing_headset_onoff", mCheckboxHeadset.isChecked());
				editor.commit();
				break;
			case R.id.checkbox_defence_missing_phone: {
				SharedPreferences.Editor edi = mPref.edit();
				edi.putBoolean("preference_defence_missing_phone_onoff", mCheckboxPhone.isChecked());
				edi.commit();

				// Reads back the value just committed, using the same default, so a checked box
				// sends "SLOS:1" and an unchecked one "SLOS:0".
				String data = "SLOS:" + String.valueOf(mPref.getBoolean("preference_defence_missing_phone_onoff", true) ? 1 : 0);
				BTServiceReceiver bts = new BTServiceReceiver();
				bts.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", data);
			}
				break;
		}
	}

}

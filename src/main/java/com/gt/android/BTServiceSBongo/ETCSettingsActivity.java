/*
 * Settings screen for a connected headset: three single-choice lists (speaker mode, vibration, EQ
 * mode) and a factory-reset button, each mirrored in the "SYS_Pref" preferences and sent to the
 * device as short command strings through BTServiceReceiver.sendSPPCmd. Every user action first
 * reads preference_sys_connected; when it is false the action is dropped, and BTDialogChecker
 * queries the HSP and A2DP profile proxies to choose which error dialog to show. While resumed,
 * the activity listens for preference changes so that values written elsewhere re-check the lists,
 * and each resume sends a GMAE request.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class ETCSettingsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener  {
	private static final String TAG = "ETCSettingsActivity";

	private BluetoothAdapter mBluetoothAdapter;
	private SharedPreferences mPref;
	private ListView mSpkListview;
	private ListView mVibListview;
	private ListView mEQMListview;
	/**
	 * Each of these dialogs is built on its first use and only re-shown afterwards.
	 */
	private AlertDialog mBTDialog;
	private AlertDialog mSPPDialog;
	private AlertDialog mWTDialog;
	/**
	 * Stays null below Honeycomb, where click handlers skip the profile query and show the plain
	 * Bluetooth error dialog directly.
	 */
	private BTDialogChecker mBTDialogChecker;
	private ArrayAdapter<CharSequence> mSpkAdapter;
	private ArrayAdapter<CharSequence> mVibAdapter;
	private ArrayAdapter<CharSequence> mEQMAdapter;
	/**
	 * One toast reused across list taps, so quick successive selections replace its text instead
	 * of queuing several toasts.
	 */
	private Toast mToast = null;
	private Button mResetButton;
	private Context mContext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_etc_settings);
		mPref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);

		// Resets preference_sys_earphone to -1 on every creation, before any list is bound.
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt("preference_sys_earphone", -1);
		editor.commit();

		mResetButton = (Button)findViewById(R.id.btn_reset);
		mResetButton.setOnClickListener(this);

		mSpkAdapter = ArrayAdapter.createFromResource(this,
				R.array.SPK_mode, android.R.layout.simple_list_item_single_choice);

		mSpkListview = (ListView)findViewById(R.id.spk_list);
		mSpkListview.setAdapter(mSpkAdapter);
		mSpkListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSpkListview.setOnItemClickListener(this);

		mVibAdapter = ArrayAdapter.createFromResource(this,
				R.array.vibration_mode, android.R.layout.simple_list_item_single_choice);
		mVibListview = (ListView)findViewById(R.id.vibration_list);
		mVibListview.setAdapter(mVibAdapter);
		mVibListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mVibListview.setOnItemClickListener(this);

		mEQMAdapter = ArrayAdapter.createFromResource(this,
				R.array.eqm_mode, android.R.layout.simple_list_item_single_choice);
		mEQMListview = (ListView)findViewById(R.id.eqm_list);
		mEQMListview.setAdapter(mEQMAdapter);
		mEQMListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mEQMListview.setOnItemClickListener(this);
		
 		SharedPreferences prefs = getSharedPreferences("SYS_Pref", MODE_PRIVATE);

		mSpkListview.setItemsCanFocus(true);
		// The speaker list has two rows: false checks row 0 and true checks row 1.
		mSpkListview.setItemChecked(prefs.getBoolean("preference_sys_speakermode", false)?1:0, true);

		mVibListview.setItemsCanFocus(true);
		// A negative stored vibration value leaves no row checked here, whereas the preference
		// listener checks row 0 for negatives.
		if(prefs.getInt("preference_sys_vibration", 0) >= 0)
			mVibListview.setItemChecked(prefs.getInt("preference_sys_vibration", 0), true);

		mEQMListview.setItemsCanFocus(true);
		if(prefs.getInt("preference_sys_firmwareEqMode", 0) >= 0)
			mEQMListview.setItemChecked(prefs.getInt("preference_sys_firmwareEqMode", 0), true);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// BluetoothProfile proxies and their ServiceListener arrived in API 11, so the checker is
		// only created from that level on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mBTDialogChecker = new BTDialogChecker();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// speaker
		mSpkListview.setItemChecked(
				mPref.getBoolean("preference_sys_speakermode", false) ? 1 : 0, true);
		mPref.registerOnSharedPreferenceChangeListener(this);

		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
		// With no stored firmware version the fallback string is earlier than the cutoff, so the
		// EQ controls are hidden.
		String fvstr = mPref.getString("preference_sys_firmwareVersion", "Nov 13 2015");

		// The EQ mode controls show only for firmware from Dec 21 2015 on.
		int eqModeVisibility;
		// If either string fails to parse the method returns here, leaving the EQ views as they
		// were and skipping the GMAE request.
		try {
			eqModeVisibility = sdf.parse(fvstr).before(sdf.parse("Dec 21 2015")) ? View.GONE : View.VISIBLE;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		findViewById(R.id.lleqm1).setVisibility(eqModeVisibility);
		findViewById(R.id.tveqm).setVisibility(eqModeVisibility);
		findViewById(R.id.lleqm2).setVisibility(eqModeVisibility);

		// Sent on every resume, after the preference listener is registered.
		getAll();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so list updates from preferences happen only
		// while the activity is in front.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// While disconnected, any click, including reset, only starts the connection check and its
		// dialogs; no command is sent.
		if (!mPref.getBoolean("preference_sys_connected", false)) {
			if (mBTDialogChecker != null) {
				mBTDialogChecker.checkStart();
			} else {
				BluetoothDialogBox();
			}
			return;
		} else {
			if (v == mResetButton) {
				AlertDialog dialog = new AlertDialog.Builder(v.getContext())
						.setTitle(R.string.setting_factory_reset)
						.setMessage(R.string.factory_reset_popup)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(ETCSettingsActivity.this,
										R.string.setting_factory_reset,
										Toast.LENGTH_SHORT).show();
								BTServiceReceiver bts = new BTServiceReceiver();
								// FRES goes out only after the user confirms; a second,
								// non-cancelable dialog then has to be acknowledged with OK.
								bts.sendSPPCmd(ETCSettingsActivity.this,"com.gt.android.BTServiceSBongo.MainMenu","FRES");
								AlertDialog resetDoneDialog = new AlertDialog.Builder(mResetButton.getContext())
										.setTitle(R.string.setting_factory_reset)
										.setMessage(R.string.factory_reset_after_ok)
										.setCancelable(false)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(ETCSettingsActivity.this,MainMenuActivity.class);
												// CLEAR_TOP brings an existing MainMenuActivity to
												// the front and finishes activities above it in the
												// task, this one included.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}
										})
										.create();
								resetDoneDialog.show();

							}
						}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								}).create();
				dialog.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!mPref.getBoolean("preference_sys_connected", false)) {
			if (mBTDialogChecker != null) {
				mBTDialogChecker.checkStart();
			} else {
				BluetoothDialogBox();
			}
			return;
		}

		// The parent tells which list was tapped; the tapped row index is both stored in
		// preferences and sent as the command argument.
		if (mSpkListview != null && mSpkListview == parent) {
			if(BTServiceConstants.D) Log.i(TAG,"Speaker:" + position);
			SharedPreferences.Editor editor = mPref.edit();
			// Row 0 stores false and any other row stores true; tapping row 1 stores true and
			// sends "SSPK:1".
			editor.putBoolean("preference_sys_speakermode", position != 0);
			editor.commit();
			String data = "SSPK:"+String.valueOf(position);
			BTServiceReceiver bts = new BTServiceReceiver();
			bts.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu",data);
			// The toast shows the label of the tapped row, taken from the list's adapter.
			if(mToast == null) {
				mToast = Toast.makeText(this, mSpkListview.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mSpkListview.getItemAtPosition(position).toString());
			}
			mToast.show();
		}
		else if (mVibListview != null && mVibListview == parent){
			if(BTServiceConstants.D) Log.i(TAG,"VIBRATION MODE:"+mVibListview.getSelectedItem()+","+mVibListview.getSelectedItemPosition());
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("preference_sys_vibration", position);
			editor.commit();
			// Tapping row 2, for example, stores 2 and sends "SVIB:2".
			String data = "SVIB:"+String.valueOf(position);
			BTServiceReceiver bts = new BTServiceReceiver();
			bts.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu",data);
			if(mToast == null) {
				mToast = Toast.makeText(this, mVibListview.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mVibListview.getItemAtPosition(position).toString());
			}
			mToast.show();
		} else if (mEQMListview != null && mEQMListview == parent){
			if(BTServiceConstants.D) Log.i(TAG,"EQM MODE:"+mEQMListview.getSelectedItem()+","+mEQMListview.getSelectedItemPosition());
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("preference_sys_firmwareEqMode", position);
			editor.commit();
			// EQ rows follow the same pattern with the SEQM prefix, e.g. row 1 sends "SEQM:1".
			String data = "SEQM:"+String.valueOf(position);
			BTServiceReceiver bts = new BTServiceReceiver();
			bts.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu",data);
			if(mToast == null) {
				mToast = Toast.makeText(this, mEQMListview.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mEQMListview.getItemAtPosition(position).toString());
			}
			mToast.show();
		}
	}

	/* Preference Changed listener */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(BTServiceConstants.D) Log.d(TAG, "onSharedPreferenceChanged key : " + key);

		// Only the three list keys change the UI; any other key is just logged.
		if (key.equals("preference_sys_speakermode")) {
			mSpkListview.setItemsCanFocus(true);
			if(BTServiceConstants.D) Log.d(TAG, "onSharedPreferenceChanged SPK : " + prefs.getBoolean(key, false));
			mSpkListview.setItemChecked(prefs.getBoolean(key, false) ? 1 : 0, true);
		} else if (key.equals("preference_sys_vibration")) {
			mVibListview.setItemsCanFocus(true);
			// A negative stored vibration value falls back to checking row 0.
			if(prefs.getInt(key, 0) >= 0)
				mVibListview.setItemChecked(prefs.getInt(key, 0), true);
			else {
				mVibListview.setItemChecked(0, true);
			}
			if(BTServiceConstants.D) Log.i(TAG,"onSharedPreferenceChanged VIB" + prefs.getInt(key, 0));
		} else if (key.equals("preference_sys_firmwareEqMode")) {
			// The EQ row is checked directly from the stored value.
			mEQMListview.setItemChecked(prefs.getInt("preference_sys_firmwareEqMode", 0), true);
		}
	}

	private void getAll()
	{
		BTServiceReceiver bts = new BTServiceReceiver();
		bts.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu","GMAE");
	}

	/**
	 * Shows the pairing-error dialog, creating it on the first call; the builder's show() both
	 * creates and displays it, and the result is kept for reuse.
	 */
	private void BluetoothDialogBox() {

		if (mBTDialog != null) {
			mBTDialog.show();
			return;
		}
		else {
			mBTDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pairing_error_title))
					.setMessage(getString(R.string.pairing_error_message))
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
								}
							}).show();
		}
	}

	/**
	 * Same lazy pattern, used when a headset profile is connected but preference_sys_connected is
	 * false and preference_zello_onoff is off.
	 */
	private void SPPDialogBox() {
		if (mSPPDialog != null) {
			mSPPDialog.show();
			return;
		}
		else {
			mSPPDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pairing_error_title))
					.setMessage(getString(R.string.spp_dialog_not_walkietalkie))
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Same lazy pattern, used in that same case when preference_zello_onoff is on.
	 */
	private void WTDialogBox() {
		if (mWTDialog != null) {
			mWTDialog.show();
			return;
		}
		else {
			mWTDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pairing_error_title))
					.setMessage(getString(R.string.spp_dialog_in_walkietalkie))
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Each check binds both proxies asynchronously; whichever service callback arrives second runs
	 * the check, which then closes both proxies so the next checkStart binds them afresh.
	 */
	class BTDialogChecker {
		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;
		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile != BluetoothProfile.HEADSET)
					return;

				// Stores the proxy and tries the check, which does nothing until the A2DP proxy is
				// also present.
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				tryCheckHspA2dp();
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile != BluetoothProfile.HEADSET)
					return;

				mBluetoothHeadset = null;
			}

		};

		private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile != BluetoothProfile.A2DP)
					return;

				mBluetoothA2dp = (BluetoothA2dp) proxy;
				tryCheckHspA2dp();
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile != BluetoothProfile.A2DP)
					return;

				mBluetoothA2dp = null;
			}

		};

		/**
		 * True when some connected headset-profile device whose name Utils.isOwnModel accepts
		 * reports STATE_CONNECTED; a null or empty list gives false.
		 */
		private boolean isConnectedHsp() {

			List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

			if (devices != null && devices.size() > 0) {
				for (BluetoothDevice device : devices) {
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothHeadset
								.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED) {
							if (BTServiceConstants.D)
								Log.d(TAG, "isConnectedHsp : true");
							return true;
						}
					}
				}
			}

			if (BTServiceConstants.D)
				Log.d(TAG, "isConnectedHsp : false");
			return false;
		}

		private boolean isConnectedA2dp() {

			List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();

			if (devices != null && devices.size() > 0) {
				for (BluetoothDevice device : devices) {
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothA2dp
								.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED) {
							if (BTServiceConstants.D)
								Log.d(TAG, "isConnectedA2dp : true");
							// Writes preference_a2dp_connected as true as a side effect; this
							// class never sets it back to false.
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_a2dp_connected", true);
							editor.commit();
							return true;
						}
					}
				}
			}

			if (BTServiceConstants.D)
				Log.d(TAG, "isConnectedA2dp : false");
			return false;
		}

		void checkStart() {

			// With the adapter off no proxies are requested and the Bluetooth error dialog shows
			// at once.
			if (mBluetoothAdapter.isEnabled()) {

				boolean proxyreturnhsp = mBluetoothAdapter.getProfileProxy(
						getApplicationContext(), mHspProfileListener,
						BluetoothProfile.HEADSET);

				boolean proxyreturna2dp = mBluetoothAdapter.getProfileProxy(
						getApplicationContext(), mA2dpProfileListener,
						BluetoothProfile.A2DP);

				Log.d(TAG, "proxyreturnhsp : " + proxyreturnhsp
						+ " proxyreturna2dp : " + proxyreturna2dp);

			} else {
				BluetoothDialogBox();
			}
		}

		private void checkEnd() {

			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
					mBluetoothA2dp);
			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}

		private void tryCheckHspA2dp() {

			if (mBluetoothHeadset == null || mBluetoothA2dp == null)
				return;

			// Both calls always run, so the A2DP preference write happens even when HSP is already
			// connected.
			boolean hspConnected = isConnectedHsp();
			boolean a2dpConnected = isConnectedA2dp();

			// Neither profile connected gives the pairing error; a profile connected while
			// preference_sys_connected is still false gives an SPP dialog chosen by
			// preference_zello_onoff; otherwise no dialog appears.
			if (!hspConnected && !a2dpConnected) {
				BluetoothDialogBox();
			} else {

				if (!mPref.getBoolean("preference_sys_connected", false)) {
					if(mPref.getBoolean("preference_zello_onoff", false))
						WTDialogBox();
					else {
						SPPDialogBox();
					}
				}
			}
			// Both proxies are closed and cleared after every completed check.
			checkEnd();
		}
	}
}

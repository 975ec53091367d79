/*
 * Shows a single-choice list that sets the "preference_zello_onoff" preference, where row 0 turns
 * the mode on and row 1 turns it off. It also has two buttons that launch walkie-talkie apps only
 * while that mode is on. Picking row 1 while a headset is judged connected starts
 * BTConnectionService, sends a command and posts a 3000 ms revert runnable, which a Connected
 * broadcast can cancel. BTConnectionChecker fills mBTConnected later, by opening HEADSET and A2DP
 * profile proxies on resume and on btstate broadcasts. mHandler, mRunnable, mBTConnected and the
 * stored preferences are shared by the list, the receiver and the checker.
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * NewApi is suppressed because the profile-proxy checker is only built on HONEYCOMB and later, and
 * every use of mBTChecker checks it for null first.
 */
@SuppressLint("NewApi")
public class SPPSettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "SPPSettingsActivity";
	@SuppressWarnings("unused")
	private ImageButton mZelloAppBtn;
	@SuppressWarnings("unused")
	private ImageButton mVobbeAppBtn;
	private TextView mSppModeHelp;

	private Context mContext;
	private SharedPreferences mPref;
	private ListView mSppListview;
	private ArrayAdapter<CharSequence> mSppAdapter;
	private CheckBox mCheckboxCallerPhone;

	BTWTReceiver mWTReceiver;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Written only by BTConnectionChecker.tryCheckHspA2dp, and false until both proxies have
	 * arrived; it is read when row 1 is picked and when the revert runnable runs.
	 */
	protected boolean mBTConnected = false;
	private static String sBTAddress = null;
	private BluetoothAdapter mBTAdapter;
	/**
	 * True between onResume and onPause, so the revert runnable shows the pairing dialog only
	 * while this screen is in front and otherwise shows a toast.
	 */
	private boolean mResumed;
	/**
	 * Stays null below HONEYCOMB, which skips every connection check and leaves mBTConnected
	 * false, so picking row 1 never starts the service there.
	 */
	private BTConnectionChecker mBTChecker;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spp_settings);
		
		mContext = this;
		
		mSppModeHelp = (TextView) findViewById(R.id.sppmodehelp);
		
		mVobbeAppBtn = (ImageButton) findViewById(R.id.vobeeapp);
		mVobbeAppBtn.setOnClickListener(this);
		mZelloAppBtn = (ImageButton) findViewById(R.id.zelloapp);
		mZelloAppBtn.setOnClickListener(this);
		
		// Holds preference_zello_onoff, preference_sys_connected and preference_a2dp_connected,
		// all written here with synchronous commit().
		mPref = getSharedPreferences("SYS_Pref", Activity.MODE_PRIVATE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mBTChecker = new BTConnectionChecker();
		}

		mSppAdapter = ArrayAdapter.createFromResource(this, R.array.spp_mode,
				android.R.layout.simple_list_item_single_choice);
		
		mSppListview = (ListView) findViewById(R.id.sppmode_list);
		mSppListview.setAdapter(mSppAdapter);
		mSppListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSppListview.setOnItemClickListener(this);
		mSppListview.setItemsCanFocus(true);
			
		// A stored true checks row 0, and false or a missing key checks row 1, matching the id
		// rule in onItemClick.
		mSppListview.setItemChecked(mPref.getBoolean("preference_zello_onoff", false)==false?1:0, true);
		
		if(mPref.getBoolean("preference_zello_onoff", false) == true)
			mSppModeHelp.setText(R.string.setting_spp_modehelp_on);
		else
			mSppModeHelp.setText(R.string.setting_spp_modehelp_off);
			
		// Connected can cancel a pending revert, and btstate reruns the headset/A2DP check.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gt.android.BTServiceSBongo.Connected");
		filter.addAction("com.gt.android.BTServiceSBongo.btstate");
		
		mWTReceiver = new BTWTReceiver();

		registerReceiver(mWTReceiver, filter);
		
		// Posted 3000 ms after row 1 is picked while connected. Unless a Connected broadcast
		// or leaving the screen cancels it first, it switches the mode back on, stops the
		// service and vibrates for one second.
		mRunnable = new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = mPref.edit();
				final boolean bZello = true;
				editor.putBoolean("preference_zello_onoff", bZello);
				editor.commit();

				setConnectStateOff();
				mSppModeHelp.setText(R.string.setting_spp_modehelp_on);
				Intent intent = new Intent(mContext, BTConnectionService.class);
				stopService(intent);
				mSppListview.setItemChecked(0, true);
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				Log.d(TAG, "mBTConnected " + mBTConnected);
				if(!mBTConnected && mResumed)
					BluetoothDialogBox();
				else {
					Toast.makeText(mContext, getString(R.string.walkietalkie_mode_error_contents), Toast.LENGTH_LONG).show();
				}
			}
		};

		// Created in onCreate on the main thread, so the posted runnable and its view updates run
		// on that thread.
		mHandler = new Handler();
	}
	
	@Override
	public void onClick(View v)
	{
        Intent launchIntent;
        
        switch (v.getId()) {
        case R.id.vobeeapp:
            launchIntent = getPackageManager().getLaunchIntentForPackage("com.vobee.android");
            if (launchIntent != null) {
            	boolean bSPPConnect = true;
            	if(!mPref.getBoolean("preference_zello_onoff", false))
            		bSPPConnect = false;
            	if(bSPPConnect)
            		startActivity(launchIntent);
            	else
            		WalkieTalkieDialogBox();
            } else {
            	Intent appintent = new Intent(Intent.ACTION_VIEW);
            	appintent.setData(Uri.parse("market://details?id=com.vobee.android"));
            	startActivity(appintent);
            }
            break;

        case R.id.zelloapp:
            launchIntent = getPackageManager().getLaunchIntentForPackage("com.loudtalks");
            if (launchIntent != null) {
            	boolean bSPPConnect = true;
            	if(!mPref.getBoolean("preference_zello_onoff", false))
            		bSPPConnect = false;
            	if(bSPPConnect)
            		startActivity(launchIntent);
            	else
            		WalkieTalkieDialogBox();
            } else {
            	Intent appintent = new Intent(Intent.ACTION_VIEW);
            	appintent.setData(Uri.parse("market://details?id=com.loudtalks"));
            	startActivity(appintent);
            }
            break;
		}
	}
	
	/**
	 * Repeats the onCreate list and help-text sync so the view follows the stored preference each
	 * time the screen returns, and refreshes mBTConnected when Bluetooth is enabled.
	 */
	protected void onResume() {
		super.onResume();
		mResumed = true;

		if (mBTChecker != null && isBluetoothEnable()) {
			mBTChecker.checkStart();
		}

		mSppListview.setItemChecked(mPref.getBoolean("preference_zello_onoff", false)==false?1:0, true);
		
		if(mPref.getBoolean("preference_zello_onoff", false) == true)
			mSppModeHelp.setText(R.string.setting_spp_modehelp_on);
		else
			mSppModeHelp.setText(R.string.setting_spp_modehelp_off);
	}
	
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}
	
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mWTReceiver);
		// Without the receiver no Connected broadcast can cancel a pending revert.
		mHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * Stores preference_sys_connected as true before starting BTConnectionService, so the flag is
	 * already committed when the service starts; it is called from onItemClick.
	 */
	@SuppressWarnings("unused")
	private void setConnectStateOn()
	{
		if(BTServiceConstants.D)
			Log.d(TAG, "setConnectStateOn");
		
		SharedPreferences.Editor editor = mPref.edit();
		final boolean bConnected = true;
		editor.putBoolean("preference_sys_connected", bConnected);
		editor.commit();

		startService(new Intent(this, BTConnectionService.class));
	}

	/**
	 * Only clears the flag, so callers stop BTConnectionService themselves where needed.
	 */
	private void setConnectStateOff()
	{
		if(BTServiceConstants.D)
			Log.d(TAG, "setConnectStateOff");
		
		SharedPreferences.Editor editor = mPref.edit();
		final boolean bConnected = false;
		editor.putBoolean("preference_sys_connected", bConnected);
		editor.commit();
	}

	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Uses the row id, which for an ArrayAdapter equals the position. Id 0 turns the mode on,
	 * clears the connected flag and stops the service, and id 1 turns it off.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SharedPreferences.Editor editor = mPref.edit();
		boolean bZello = id==0?true:false;
		editor.putBoolean("preference_zello_onoff", bZello);
		editor.commit();

		if(id == 1) {
			// Sent on every pick of row 1, whether or not a headset is connected.
			sendBroadcast(new Intent("com.gt.mobifren.sppstop"));
			if(mBTConnected == true) {
				// Removing first means repeated taps restart the 3000 ms window instead of queuing
				// several reverts.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 3000);
				setConnectStateOn();
				new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
				mSppModeHelp.setText(R.string.setting_spp_modehelp_off);
			} else {
				mSppModeHelp.setText(R.string.setting_spp_modehelp_off);
			}
		} else {
			setConnectStateOff();
			mSppModeHelp.setText(R.string.setting_spp_modehelp_on);
			stopService(new Intent(this, BTConnectionService.class));
		}
		
    }

	/**
	 * Shown when an installed app is tapped while the mode is off, and its OK button only closes
	 * it.
	 */
	private void WalkieTalkieDialogBox() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_error_title))
			.setMessage(getString(R.string.need_activate_walkietalkie_mode))
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	/**
	 * OK starts discovery, which is skipped when there is no adapter or it is disabled, and then
	 * opens the system Bluetooth settings as a new task; Cancel only closes the dialog.
	 */
	private void BluetoothDialogBox() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.pairing_error_title))
			.setMessage(getString(R.string.pairing_error_message))
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					startBluetoothDiscovery();
					Intent btIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(btIntent);
				}
			})
			.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	/**
	 * Connected cancels the pending revert only while the mode is still off, that is, when it
	 * arrives within 3000 ms of picking row 1; btstate reruns the connection check when Bluetooth
	 * is on.
	 */
	public class BTWTReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent) {
			String action = _intent.getAction();

			if(action.equals("com.gt.android.BTServiceSBongo.Connected")) {
				if(!mPref.getBoolean("preference_zello_onoff", false)) {
					mHandler.removeCallbacks(mRunnable);
				}
			} else if(action.equals("com.gt.android.BTServiceSBongo.btstate")) {
				if (mBTChecker != null && isBluetoothEnable()) {
					mBTChecker.checkStart();
				}
			}
		}
	}

	/**
	 * Returns false on a device without a Bluetooth adapter.
	 */
	private boolean isBluetoothEnable() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			return false;
		} else {
			return btAdapter.isEnabled();
		}
	}

	private boolean startBluetoothDiscovery() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			return false;
		} else {
			if (btAdapter.isEnabled()) {
				return btAdapter.startDiscovery();
			} else {
				return false;
			}
		}
	}

	/**
	 * checkStart opens both proxies, and each listener stores its proxy and calls tryCheckHspA2dp.
	 * The first arrival finds the other missing and sets mBTConnected false, and the second
	 * decides the state and closes both proxies.
	 */
	class BTConnectionChecker
	{
		protected BluetoothA2dp mBluetoothA2dp;
		protected BluetoothHeadset mBluetoothHeadset;

		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
					tryCheckHspA2dp();
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = null;
				}
			}
		};

		private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
					tryCheckHspA2dp();
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					mBluetoothA2dp = null;
				}
			}
		};

		/**
		 * The boolean results are only logged; when a request fails, its listener never fires and
		 * mBTConnected keeps its last value.
		 */
		void checkStart() {
			boolean proxyreturnhsp = mBluetoothAdapter.getProfileProxy(getApplicationContext(), mHspProfileListener,
					BluetoothProfile.HEADSET);
			boolean proxyreturna2dp = mBluetoothAdapter.getProfileProxy(getApplicationContext(), mA2dpProfileListener,
					BluetoothProfile.A2DP);
			Log.d(TAG, "proxyreturnhsp : " + proxyreturnhsp + " proxyreturna2dp : " + proxyreturna2dp);
		}

		/**
		 * Closing and nulling both proxies lets the next checkStart begin from nothing, so a stale
		 * proxy can't satisfy the both-present test.
		 */
		private void checkEnd() {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}

		private void tryCheckHspA2dp() {
			// Both proxies are needed before the connection state can be decided
			if (mBluetoothHeadset == null || mBluetoothA2dp == null) {
				mBTConnected = false;
				return;
			}

			boolean isHsp = isConnectedHsp();
			boolean isA2dp = isConnectedA2dp();
			// Either profile is enough; for example, a matching headset on HEADSET with nothing on
			// A2DP still gives true.
			if (isHsp || isA2dp) {
				mBTConnected = true;
			} else {
				mBTConnected = false;
			}

			checkEnd();
		}

		/**
		 * Returns true at the first connected device whose name passes Utils.isOwnModel, and all
		 * other devices are ignored.
		 */
		private boolean isConnectedHsp() {
			List<BluetoothDevice> pairedDevices = mBluetoothHeadset.getConnectedDevices();
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (Utils.isOwnModel(device.getName()) &&
							mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
						if (BTServiceConstants.D)
							Log.d(TAG, "isConnectedHsp : true");

						return true;
					}
				}
			}

			if (BTServiceConstants.D)
				Log.d(TAG, "isConnectedHsp : false");
			return false;
		}

		private boolean isConnectedA2dp() {
			List<BluetoothDevice> pairedDevices = mBluetoothA2dp.getConnectedDevices();
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (Utils.isOwnModel(device.getName()) &&
							mBluetoothA2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
						if (BTServiceConstants.D)
							Log.d(TAG, "isConnectedA2dp : true");

						// This class only ever stores this flag as true, and only on the A2DP
						// path.
						SharedPreferences.Editor editor = mPref.edit();
						final boolean bA2dpConnected = true;
						editor.putBoolean("preference_a2dp_connected", bA2dpConnected);
						editor.commit();

						return true;
					}
				}
			}

			if (BTServiceConstants.D)
				Log.d(TAG, "isConnectedA2dp : false");
			return false;
		}
	}
}

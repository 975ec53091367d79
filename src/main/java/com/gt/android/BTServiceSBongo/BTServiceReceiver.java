/*
 * Handles system and app broadcasts for a Bluetooth accessory: boot, A2DP and headset connection
 * changes, menu command actions, SPP and walkie-talkie toggles, a repeating pedometer alarm, and
 * package replacement. Each onReceive call reloads its state from the SYS_Pref and Pedometer_Pref
 * shared preferences, so the fields hold values only for the broadcast being handled.
 * getCommandData turns menu actions into framed command strings and hands them to
 * BTConnectionService as a foreground service. sendSPPCmd and sendTTSVibCommand reach the same
 * path by building an intent and calling onReceive directly. The stored walkie-talkie and external
 * SPP flags decide whether commands are forwarded at all.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gt.android.BTServiceSBongo.appwidget.BTServiceWidgetProvider;
import com.gt.android.BTServiceSBongo.pedometer.PedometerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BTServiceReceiver extends BroadcastReceiver {
	private final static String TAG = "BTServiceReceiver";

	/**
	 * Context and intent of the broadcast being handled. Both are overwritten at the start of
	 * every onReceive, including the nested calls made by sendSPPCmd.
	 */
	private Context mContext;
	private Intent mIntent;
	/**
	 * Snapshots of the stored connection flags, taken at each onReceive. They are read only for
	 * logging in the setConnectStateOn variants.
	 */
	private boolean mSysConnection = false;
	private boolean mA2DPConnection = false;

	/**
	 * Static, so it outlives a single receiver instance. isDeviceConnected sets it from the
	 * application's connected address, and an A2DP connect from an own-model device also sets it.
	 * It is then passed to the service as btaddress.
	 */
	private static String sBTAddress;

	private SharedPreferences mPref;
	private SharedPreferences mPdmPref;

	/**
	 * Used by BTConnectionChecker to open and close the headset and A2DP profile proxies.
	 */
	private BluetoothAdapter mBTAdapter;
	private BTConnectionChecker mBTChecker;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BTServiceConstants.D) Log.v(TAG, "BTServiceReceiver action : " + action);
		mIntent = intent;
		mContext = context;

		mPref = mContext.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
		mPdmPref = mContext.getSharedPreferences("Pedometer_Pref", Context.MODE_PRIVATE);

		mSysConnection = mPref.getBoolean("preference_sys_connected", false);
		mA2DPConnection = mPref.getBoolean("preference_a2dp_connected", false);

		// Runs on boot only when the last device was recorded as that model. If the day has
		// changed since the last save, the pedometer count is zeroed. The 3-minute alarm is then
		// registered again.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			if(mPref.getString("preference_sys_latest_device", "").equals("GBH-S700")) {
				Date day = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String nowDateStr = dateFormat.format(day);
				String lastConnectDateStr = mPdmPref.getString("preference_pedometer_last_saved_time", "");

				// Only an 8-character value is parsed, so a missing saved time skips the date
				// check. Compared as yyyyMMdd numbers, a positive difference means the current
				// date is later; only the sign is used.
				if(lastConnectDateStr.length() == 8) {
					int nowDay = Integer.valueOf(nowDateStr).intValue();
					int lastConnectDay = Integer.valueOf(lastConnectDateStr).intValue();
					int dayDiff = nowDay - lastConnectDay;

					if(dayDiff > 0) {
						PedometerUtil.printLog(TAG, "Reboot and pdm init");
						SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
						String nowHourStr = hourFormat.format(day);

						// In the midnight hour the reset happens only once PedometerUtil reports a
						// midnight count for today in its database. At any other hour it happens
						// at once.
						if((nowHourStr.equals("00") && PedometerUtil.isCntAtMidnightInDB(mContext, nowDateStr)) || !nowHourStr.equals("00")) {
							// Sets the reset-at-midnight flag and then clears the running count,
							// committing after each write.
							SharedPreferences.Editor editor = mPdmPref.edit();
							editor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
							editor.commit();

							PedometerUtil.printLog(TAG, "reboot PREFERENCE_PEDOMETER_CNT = 0 ");
							editor.putInt("preference_pedometer_cnt", 0);
							editor.commit();
						}
					}
				}

				PedometerUtil.registerEvrey3MinuteAlarm(mContext);
			}
		} else if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
			// If the extra is missing, the state defaults to 0, which equals
			// BluetoothProfile.STATE_DISCONNECTED.
			int result = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
			BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			if (BTServiceConstants.D) {
				if (device != null && device.getName() != null)
					Log.v(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, STATE : " + result + " device : " + device.getName());
				else
					Log.v(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, STATE : " + result + " device : null");
			}

			// Events with no device or no device name are handled as if they came from the own
			// model. Other events are ignored unless Utils.isOwnModel accepts the name.
			if(device == null || device.getName() == null || Utils.isOwnModel(device.getName())) {
				switch (result) {
					// If the application still reports a connected address after an A2DP
					// disconnect, the service is restarted for that address and "----" is sent
					// through the MainMenu path. Otherwise only the stored A2DP flag is cleared.
					case BluetoothProfile.STATE_DISCONNECTED:
						if (isDeviceConnected(mContext)) {
							String btAddress = ((MyApplication) context.getApplicationContext()).getConnectedAddress();
							setConnectStateOn(btAddress);
							sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "----");
						} else {
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_a2dp_connected", false);
							editor.commit();
						}

						break;
					case BluetoothProfile.STATE_CONNECTED:
						if (isDeviceConnected(mContext)) {
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_a2dp_connected", true);
							editor.commit();

							// The event's device address is used when it is an own model.
							// Otherwise sBTAddress keeps the value isDeviceConnected just stored.
							if (device != null && Utils.isOwnModel(device.getName()))
								sBTAddress = device.getAddress();
							setConnectStateOn(sBTAddress);
							sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
						}
						break;
				}
			}
		} else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
			int result = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
			BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

			if (BTServiceConstants.D) {
				if (device != null && device.getName() != null)
					Log.v(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, STATE : " + result + " device : " + device.getName());
				else
					Log.v(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, STATE : " + result + " device : null");
			}

			if(device == null || device.getName() == null || Utils.isOwnModel(device.getName())) {
				// Headset connect and disconnect do the same thing: send GBAT whenever a connected
				// address is known.
				switch (result) {
					case BluetoothProfile.STATE_DISCONNECTED:
						if(isDeviceConnected(mContext))
							sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
						break;
					case BluetoothProfile.STATE_CONNECTED:
						if(isDeviceConnected(mContext))
							sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
						break;
				}
			}
		} else if (action.equals("com.gt.android.BTServiceSBongo.MainMenu")
				|| action.equals("com.gt.android.BTServiceSBongo.SdCard")
				|| action.equals("com.gt.android.BTServiceSBongo.EQmain")
				|| action.equals("com.gt.android.BTServiceSBongo.Pedometer")){
			// Commands are dropped while walkie-talkie mode or external SPP is on, so the service
			// never receives them in those modes.
			boolean isZelloWalkieTalkieOn = mPref.getBoolean("preference_zello_onoff", false);
			boolean isExternalSPPOn = mPref.getBoolean("preference_external_spp_onoff",false);

			if(isZelloWalkieTalkieOn || isExternalSPPOn) {
				return;
			}

			if (isDeviceConnected(mContext)) {
				// Example: action MainMenu with EXTRA_TEXT GBAT becomes
				// BEGINTYPE:SYSNAME:GBATBODY:END, which is passed to the service as the command
				// extra.
				String mCommandData = getCommandData(intent);

				Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
				mServiceIntent.putExtra("command", mCommandData);
				ContextCompat.startForegroundService(context, mServiceIntent);
			}
		} else if (action.equals("com.gt.android.BTService.SppOn")) {
			// Does nothing while walkie-talkie mode is on or no address is known. Otherwise it
			// clears the external SPP flag and restarts the service with a GBAT system command.
			if(mPref.getBoolean("preference_zello_onoff", false))
				return;

			if (isDeviceConnected(mContext)) {

				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_external_spp_onoff", false);
				editor.commit();
				Log.v(TAG, "broadcast PREFERENCE_EXTERNAL_SPP_ONOFF false");


				// This variant starts the service with no extras. The intent built just after
				// starts it again, carrying btaddress and command.
				setConnectStateOn();

				Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
				mServiceIntent.putExtra("btaddress", sBTAddress);
				mServiceIntent.putExtra("command", "BEGINTYPE:SYSNAME:GBATBODY:END");

				ContextCompat.startForegroundService(context, mServiceIntent);
			}

			Log.v(TAG, "broadcast RECEIVE_SPP_ON");

		} else if (action.equals("com.gt.android.walkietalkie.request.on")) {
			// The flag is set first so that later menu broadcasts return early. Then the
			// connection flag is cleared and the service is stopped.
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_zello_onoff", true);
			editor.commit();
			setConnectStateOff();

			Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
			mContext.stopService(mServiceIntent);
		} else if (action.equals("com.gt.android.walkietalkie.request.off")) {
			// The flag is cleared before GBAT is sent, because the MainMenu path would otherwise
			// return early and drop the command.
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_zello_onoff", false);
			editor.commit();

			if (isDeviceConnected(mContext)) {
				sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
			}
		} else if (action.equals("com.gt.android.BTServiceSBongo.Pedometer.Repeat.3Minutes")) {
			PedometerUtil.printLog(TAG, "3 minutes alarm arrived");

			// The alarm does work only when PedometerUtil finds no count for the current hour. If
			// the pedometer is connected, it asks the headset for its count with GCNT, unless a
			// write to the headset is in progress. If not connected, it checks for a day change
			// and records an hourly entry itself.
			if(!PedometerUtil.checkExistCurHourCntInDB(mContext)) {
				PedometerUtil.printLog(TAG, "3 minutes PedometerUtil.checkExistCurHourCntInDB(mContext) == FALSE");
				if(mPdmPref.getBoolean("preference_pedometer_connect_state", false)) {
					PedometerUtil.printLog(TAG, "3 minutes BTServiceConstants.PREFERENCE_PEDOMETER_CONNECT_STATE == TRUE");
					if(!PedometerUtil.writingOnHeadset) {
						sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.Pedometer", "GCNT");
						PedometerUtil.printLog(TAG, "3 minutes Send GCNT");
					}
				} else {
					PedometerUtil.printLog(TAG, "3 minutes BTServiceConstants.PREFERENCE_PEDOMETER_CONNECT_STATE == FALSE");

					Date day = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					String nowDateStr = dateFormat.format(day);
					String lastConnectDateStr = mPdmPref.getString("preference_pedometer_last_saved_time", "");

					PedometerUtil.printLog(TAG, "3 minutes lastConnectDateStr : " + lastConnectDateStr + ", nowDateStr : " + nowDateStr);


					if(lastConnectDateStr.length() == 8) {
						int nowDay = Integer.valueOf(nowDateStr).intValue();
						int lastConnectDay = Integer.valueOf(lastConnectDateStr).intValue();
						int dayDiff = nowDay - lastConnectDay;

						if(dayDiff > 0) {
							PedometerUtil.printLog(TAG, "3 minutes Date is changed!!!");
							SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
							String nowHourStr = hourFormat.format(day);

							PedometerUtil.printLog(TAG, "3 minutes nowHourStr =" + nowHourStr);
							// Unlike the boot path, the midnight hour never resets the count here,
							// whatever the database holds.
							if(!nowHourStr.equals("00")) {
								SharedPreferences.Editor editor = mPdmPref.edit();
								editor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
								editor.commit();
								PedometerUtil.printLog(TAG, "3 minutes PREFERENCE_PEDOMETER_CNT = 0");
								editor.putInt("preference_pedometer_cnt", 0);
								editor.commit();
							}
						}
					}
					// Runs whether or not the count was reset just above.
					PedometerUtil.insertAtEveryHour(mContext);
				}
			}
		} else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			Uri data = intent.getData();
			// The scheme-specific part of a package: URI is the package name. It is compared with
			// the Java package name of this class, and only a match sends GBAT.
			String replacingPackageName = data.getSchemeSpecificPart();

			if (getClass().getPackage().getName().equals(replacingPackageName)) {
				if(isDeviceConnected(mContext)) {
					sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
				}
			}
		}
	}

	/**
	 * Reports whether MyApplication holds a connected address. As a side effect it caches a
	 * non-null address in sBTAddress, which later commands rely on.
	 */
	private boolean isDeviceConnected(Context context) {
		MyApplication app = (MyApplication)context.getApplicationContext();
		String btAddress = app.getConnectedAddress();
		Log.e(TAG, "app.getConnectedAddress " + btAddress);
		if (btAddress != null) {
			sBTAddress = btAddress;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unless walkie-talkie mode is on, marks the system connection as on and starts
	 * BTConnectionService with sBTAddress as the btaddress extra.
	 */
	private void setConnectStateOn(String deviceAddress) {
		if (BTServiceConstants.D) Log.d(TAG, "setConnectStateOn");

		if (!mPref.getBoolean("preference_zello_onoff",false)) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_sys_connected", true);
			editor.commit();

			Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
			mServiceIntent.putExtra("btaddress", sBTAddress);
			ContextCompat.startForegroundService(mContext, mServiceIntent);
		}

		if (BTServiceConstants.D) Log.v(TAG, "mSysConnection : "
				+ Boolean.toString(mSysConnection) + "mA2DPConnection : "
				+ Boolean.toString(mA2DPConnection));
	}

	/**
	 * Same as the variant above, but starts the service without a btaddress extra.
	 */
	private void setConnectStateOn() {
		if (BTServiceConstants.D) Log.d(TAG, "setConnectStateOn");

		if (!mPref.getBoolean("preference_zello_onoff",false)) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_sys_connected", true);
			editor.commit();

			Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
			ContextCompat.startForegroundService(mContext, mServiceIntent);
		}

		if (BTServiceConstants.D) Log.v(TAG, "mSysConnection : "
				+ Boolean.toString(mSysConnection) + "mA2DPConnection : "
				+ Boolean.toString(mA2DPConnection));
	}


	/**
	 * Marks the system connection and starts the service only when neither walkie-talkie mode nor
	 * external SPP is on.
	 */
	private void setConnectStateOnWithoutTTS() {
		boolean isZelloWalkieTalkieOn = mPref.getBoolean("preference_zello_onoff", false);
		boolean isExternalSPPOn = mPref.getBoolean("preference_external_spp_onoff",false);

		if(!isZelloWalkieTalkieOn && !isExternalSPPOn) {
			if (BTServiceConstants.D) Log.d(TAG, "setConnectStateOnWithoutTTS");
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_sys_connected", true);
			editor.commit();

			Intent mServiceIntent = new Intent(mContext, BTConnectionService.class);
			ContextCompat.startForegroundService(mContext, mServiceIntent);
		}
	}

	/**
	 * Clears only the stored flag; the caller stops the service.
	 */
	private void setConnectStateOff() {
		if (BTServiceConstants.D)
			Log.d(TAG, "setConnectStateOff");

		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("preference_sys_connected", false);
		editor.commit();

	}

	/**
	 * Builds a MainMenu intent carrying TVIB: plus the delay and runs it through onReceive. It
	 * therefore gets the same gating and framing as broadcast commands. For example, 500 becomes
	 * BEGINTYPE:SYSNAME:TVIB:500BODY:END.
	 */
	public void sendTTSVibCommand(Context context, int mTTSVibOffDelayMSec) {
		if (BTServiceConstants.D) Log.d(TAG, "sendTTSVibCommand delay: " + mTTSVibOffDelayMSec);
		Intent intent = new Intent("com.gt.android.BTServiceSBongo.MainMenu");
		intent.putExtra(Intent.EXTRA_TEXT, "TVIB:" + mTTSVibOffDelayMSec);


		onReceive(context, intent);
	}

	/**
	 * Calls onReceive directly instead of broadcasting, so the command is processed synchronously.
	 * It also replaces mIntent and mContext with the new intent and context.
	 */
	public void sendSPPCmd(Context context, String menu, String cmd) {
		Intent intent = new Intent(menu);
		intent.putExtra(Intent.EXTRA_TEXT, cmd);
		onReceive(context, intent);
	}

	/**
	 * Wraps EXTRA_TEXT between a per-action header and BODY:END. An action outside the four listed
	 * yields an empty string. A missing extra is concatenated as the text null.
	 */
	public String getCommandData(Intent intent) {
		String action = intent.getAction();
		String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String mCommandData = "";

		if (action.equals("com.gt.android.BTServiceSBongo.EQmain")) {
			mCommandData = "BEGINTYPE:EQSNAME:" + extraText + "BODY:END";
		} else if (action.equals("com.gt.android.BTServiceSBongo.SdCard")) {
			mCommandData = "BEGINTYPE:MP3NAME:" + extraText + "BODY:END";
		} else if (action.equals("com.gt.android.BTServiceSBongo.MainMenu")) {
			mCommandData = "BEGINTYPE:SYSNAME:" + extraText + "BODY:END";
		} else if (action.equals("com.gt.android.BTServiceSBongo.Pedometer")) {
			mCommandData = "BEGINTYPE:PMTNAME:" + extraText + "BODY:END";
		}

		return mCommandData;
	}

	/**
	 * True only when no call is ringing or off-hook and Bluetooth SCO audio is off.
	 */
	private boolean isCallIdleState() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		int stateCall = telephonyManager.getCallState();
		if (BTServiceConstants.D) Log.d(TAG, "call state : " + stateCall);

		if (stateCall == TelephonyManager.CALL_STATE_IDLE) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.isBluetoothScoOn()) {
				return false;
			} else {
				return true;
			}
		} else {  // CALL_STATE_RINGING or CALL_STATE_OFFHOOK
			return false;
		}
	}

	/**
	 * Requests headset and A2DP profile proxies, which arrive asynchronously. Once both are held,
	 * it checks whether any own-model device is connected on either profile. If none is, it sends
	 * -1 as the battery value to the widget and marks the pedometer disconnected. Both proxies are
	 * closed after every check.
	 */
	class BTConnectionChecker {
		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				// Whichever proxy arrives second triggers the check, since tryCheckHspA2dp waits
				// until both are non-null.
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
					tryCheckHspA2dp();
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET)
					mBluetoothHeadset = null;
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
				if (profile == BluetoothProfile.A2DP)
					mBluetoothA2dp = null;
			}
		};

		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;

		/**
		 * A device counts only if its name passes isOwnModel and the headset proxy reports it as
		 * STATE_CONNECTED.
		 */
		private boolean isConnectedHsp() {
			List<BluetoothDevice> deviceList = mBluetoothHeadset.getConnectedDevices();
			if (deviceList != null && deviceList.size() > 0) {
				for (BluetoothDevice device : deviceList) {
					if(Utils.isOwnModel(device.getName()) && mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
						if (BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : true");
						return true;
					}
				}
			}

			if (BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : false");
			return false;
		}

		/**
		 * Same rule as isConnectedHsp, applied to the A2DP proxy.
		 */
		private boolean isConnectedA2dp() {
			List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();

			if (deviceList != null && deviceList.size() > 0) {
				for (BluetoothDevice device : deviceList) {
					if(Utils.isOwnModel(device.getName()) && mBluetoothA2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
						if (BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : true");
						return true;
					}
				}
			}

			if (BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : false");
			return false;
		}

		/**
		 * Both requests return immediately; the proxies are delivered later through the two
		 * listeners.
		 */
		void checkStart() {
			mBTAdapter.getProfileProxy(mContext.getApplicationContext(),
					mHspProfileListener, BluetoothProfile.HEADSET);
			mBTAdapter.getProfileProxy(mContext.getApplicationContext(),
					mA2dpProfileListener, BluetoothProfile.A2DP);
		}

		/**
		 * Both proxies are closed and nulled, so another check needs checkStart to be called
		 * again.
		 */
		private void checkEnd() {
			mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
			mBTAdapter.closeProfileProxy(BluetoothProfile.A2DP,
					mBluetoothA2dp);

			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}

		private void tryCheckHspA2dp() {
			if (mBluetoothHeadset != null && mBluetoothA2dp != null) {
				if (!isConnectedHsp() && !isConnectedA2dp()) {
					Intent intent = new Intent(mContext, BTServiceWidgetProvider.class);
					intent.setAction("com.gt.android.BTServiceSBongo.appwidget.BATTERY_RECEIVED");
					intent.putExtra(Intent.EXTRA_TEXT, -1);
					mContext.sendBroadcast(intent);

					SharedPreferences.Editor editor = mPdmPref.edit();
					editor.putBoolean("preference_pedometer_connect_state", false);
					editor.commit();
					// Clears the write flag so that the 3-minute alarm is free to send GCNT again
					// later.
					PedometerUtil.writingOnHeadset = false;
					PedometerUtil.printLog(TAG, "profile == BluetoothProfile.HEADSET, PREFERENCE_PEDOMETER_CONNECT_STATE = FALSE");
				}

				checkEnd();
			}
		}
	}
}

/*
 * Checks whether a headset accepted by Utils.isOwnModel is connected over A2DP and saves the
 * answer as a boolean in the SYS_PREF preferences. The constructor asks the default adapter for an
 * A2DP profile proxy. The answer arrives later in the listener's onServiceConnected, which scans
 * the connected devices, commits the flag and then closes the proxy, so each instance records a
 * single snapshot.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

// A2DP로 우리 장비가 연결되어 있는지 확인하여 저장
@SuppressLint("NewApi")
public class BTA2dpChecker {
	private final static String TAG = "BTA2dpChecker";

	private BluetoothAdapter mAdapter;
	/**
	 * Holds the proxy only between onServiceConnected and closeProfileProxy; it is null at all
	 * other times.
	 */
	protected BluetoothA2dp mBluetoothA2dp;
	private Context mContext;

	private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;
				List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
				boolean a2dpConnected = false;
				// With no connected devices the loop is skipped and false is stored, overwriting
				// any earlier true.
				if (devices.size() > 0) {
					for (BluetoothDevice currentDevice : devices) {
						// 이장비 까지만 체크...
						if (Utils.isOwnModel(currentDevice.getName()) == true
								&& mBluetoothA2dp.getConnectionState(currentDevice) == BluetoothProfile.STATE_CONNECTED) {
							a2dpConnected = true;
							// One matching device is enough; the remaining devices are not
							// inspected.
							break;
						}
					}
					
				}
				
				if (BTServiceConstants.D)
					Log.d(TAG, " A2dpConnected : " + a2dpConnected);
				SharedPreferences a2dpPreferences = mContext.getSharedPreferences(BTServiceConstants.SYS_PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = a2dpPreferences.edit();
				// commit writes synchronously, so the flag is saved before the proxy is released.
				editor.putBoolean(BTServiceConstants.PREFERENCE_A2DP_CONNECTED, a2dpConnected).commit();
				
				// Releasing the proxy right away ends this checker's work, so a new reading needs
				// a new instance.
				mAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
				mBluetoothA2dp = null;
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.A2DP) {
				if (BTServiceConstants.D)
					Log.d(TAG, "BluetoothProfile.A2DP onServiceDisconnected");
				mBluetoothA2dp = null;
			}
		}
	};

	public BTA2dpChecker(Context context) {
		if (BTServiceConstants.D)
			Log.d(TAG, "BTA2dpChecker()");
		mContext = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mAdapter.getProfileProxy(mContext, mA2dpProfileListener, BluetoothProfile.A2DP);
	}
}

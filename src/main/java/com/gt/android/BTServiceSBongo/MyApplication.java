/*
 * On Android 3.0 (API 11) and above, this Application opens Bluetooth headset and A2DP profile
 * proxies when the app starts and closes them when it terminates. It answers queries about which
 * connected device has a name that Utils.isOwnModel accepts. The proxies arrive asynchronously
 * through the two ServiceListener callbacks of the inner BTChecker. Until both have arrived, the
 * address queries return null and the check returns false. Below API 11 no checker is created, so
 * every public query returns null or false.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.List;

public class MyApplication extends Application{
	public String TAG = this.getClass().getSimpleName();
	private BTChecker mBTChecker;
	/**
	 * The adapter is shared with BTChecker, which uses it to request and release both profile
	 * proxies.
	 */
	private BluetoothAdapter mBTAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		// Profile proxies need API 11. On older releases mBTChecker stays null, which makes every
		// query method below fall through to null or false.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			mBTChecker = new BTChecker();
			if (mBTChecker != null)
				mBTChecker.openProxy();
		}
	}

	@Override
	public void onTerminate() {
		// The proxies are released before the framework's own termination runs.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if(mBTChecker != null)
				mBTChecker.closeProxy();
		}
		super.onTerminate();
	}

	/**
	 * Returns the A2DP device address if there is one, otherwise the headset address. It returns
	 * null when there is no checker or the proxies are not yet bound.
	 */
	public String getConnectedAddress() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if (mBTChecker != null)
				return mBTChecker.getConnectedAddress();
		}
		return null;
	}

	/**
	 * Returns only the A2DP-connected address, so it can answer even when the headset proxy is not
	 * bound.
	 */
	public String getConnectedAddressA2DP() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if (mBTChecker != null)
				return mBTChecker.getConnectedAddressA2DP();
		}
		return null;
	}
	public boolean isConnectedAddress(String address) {
		boolean bRet = false;
		// A null address returns false without any proxy being queried.
		if (address == null)
			return false;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if (mBTChecker != null)
				bRet = mBTChecker.isConnectedAddress(address);
		}
		return bRet;
	}

	@SuppressLint("NewApi")
	class BTChecker {
		/**
		 * Holds the result of the last getConnectedHsp or getConnectedA2dp call. Each call
		 * overwrites it, and a lookup with no match sets it back to null.
		 */
		String AddressHEADSET = null;
		String AddressA2DP = null;
		/**
		 * Set asynchronously by the listener after openProxy. It is null before the service
		 * connects, after a disconnect, and after closeProxy.
		 */
		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;

		/**
		 * The profile id is checked, so only HEADSET events change mBluetoothHeadset.
		 */
		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = null;
				}
			}
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.HEADSET) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
				}
			}
		};

		private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP)
					mBluetoothA2dp = null;
			}

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile == BluetoothProfile.A2DP) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
				}
			}
		};

		/**
		 * Callers must first make sure mBluetoothHeadset is non-null. Returns the first listed
		 * device that isOwnModel accepts and that reports STATE_CONNECTED. For example, if the
		 * list is a device the check rejects followed by an accepted connected one, the second
		 * device's address is returned.
		 */
		private String getConnectedHsp() {
			List<BluetoothDevice> lstDevice = mBluetoothHeadset.getConnectedDevices();

			if (lstDevice != null && lstDevice.size() > 0) {
				for (BluetoothDevice bt : lstDevice) {
					if (Utils.isOwnModel(bt.getName()) == true) {
						if (mBluetoothHeadset.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTED) {
							AddressHEADSET = bt.getAddress();
							if (BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : " + AddressHEADSET + " " + bt.getName());
							return AddressHEADSET;
						}
					}
				}
			}
			AddressHEADSET = null;

			if (BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : " + AddressHEADSET);
			return AddressHEADSET;
		}

		/**
		 * Mirrors getConnectedHsp for the A2DP proxy, and callers must likewise make sure
		 * mBluetoothA2dp is non-null.
		 */
		private String getConnectedA2dp() {
			List<BluetoothDevice> lstDevice = mBluetoothA2dp.getConnectedDevices();

			if (lstDevice != null && lstDevice.size() > 0) {
				for (BluetoothDevice bt : lstDevice) {
					if (Utils.isOwnModel(bt.getName())) {
						if (mBluetoothA2dp.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTED) {
							AddressA2DP = bt.getAddress();
							if (BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : " + AddressA2DP +  " "+ bt.getName());
							return AddressA2DP;
						}
					}
				}
			}
			AddressA2DP = null;
			if (BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : false "+AddressA2DP);
			return AddressA2DP;
		}
		/**
		 * The address comparison ignores case, so an uppercase and a lowercase form of the same
		 * address both match. Only accepted, connected devices are compared.
		 */
		private boolean isConnectedHsp(String address) {
			List<BluetoothDevice> lstDevice = mBluetoothHeadset.getConnectedDevices();

			if (lstDevice != null && lstDevice.size() > 0) {
				for (BluetoothDevice bt : lstDevice) {
					if (Utils.isOwnModel(bt.getName())) {
						if (mBluetoothHeadset.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTED) {
							if (bt.getAddress().equalsIgnoreCase((address))) {
								Log.d(TAG, "isConnectedHsp( " + address + ") = true");
								return true;
							}
						}
					}
				}
			}
			Log.d(TAG, "isConnectedHsp(" + address + ") = false");
			return false;
		}

		private boolean isConnectedA2dp(String address) {
			List<BluetoothDevice> lstDevice = mBluetoothA2dp.getConnectedDevices();

			if (lstDevice != null && lstDevice.size() > 0) {
				for (BluetoothDevice bt : lstDevice) {
					if (Utils.isOwnModel(bt.getName())) {
						if (mBluetoothA2dp.getConnectionState(bt) == BluetoothProfile.STATE_CONNECTED) {
							if (bt.getAddress().equalsIgnoreCase((address))) {
								Log.d(TAG, "isConnectedA2dp( " + address + ") = true");
								return true;
							}
						}
					}
				}
			}
			Log.d(TAG, "isConnectedA2dp(" + address + ") = false");
			return false;
		}

		/**
		 * Both requests return before the proxies exist. A query made right after this call can
		 * still see null proxies and return null or false.
		 */
		void openProxy() {
			mBTAdapter.getProfileProxy(MyApplication.this, mHspProfileListener, BluetoothProfile.HEADSET);
			mBTAdapter.getProfileProxy(MyApplication.this, mA2dpProfileListener,BluetoothProfile.A2DP);
		}

		void closeProxy() {
			mBTAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBTAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			// Clearing the fields makes later queries take their early null/false exit.
			mBluetoothHeadset = null;
			mBluetoothA2dp  = null;
		}

		/**
		 * Both proxies must be bound. Both lookups always run, so both cached addresses are
		 * refreshed. If headset device X and A2DP device Y are both connected, Y is returned.
		 */
		String getConnectedAddress() {
			String str = null;
			if (mBluetoothHeadset == null || mBluetoothA2dp == null)
				return str;

			// an A2DP connection takes priority over the headset one
			str = getConnectedHsp();
			String strA2DP = getConnectedA2dp();
			if (strA2DP != null)
				return strA2DP;
			if (str != null)
				return str;

			return str;
		}

		/**
		 * Both profile checks run and both log their results. A match on either profile gives
		 * true.
		 */
		boolean isConnectedAddress(String address) {
			if (mBluetoothHeadset == null || mBluetoothA2dp == null)
				return false;

			boolean hspConnected = isConnectedHsp(address);
			boolean a2dpConnected = isConnectedA2dp(address);
			
			return a2dpConnected || hspConnected;
		}
		
		String getConnectedAddressA2DP() {
			String str = null;
			if (mBluetoothA2dp == null)
				return str;

			String strA2DP = getConnectedA2dp();
			if (strA2DP != null)
				return strA2DP;

			return str;
		}
	}
}

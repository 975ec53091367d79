package com.gt.android.BTServiceSBongo.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The phone's Bluetooth adapter. On a phone each getProfileProxy caller gets a proxy of its own,
 * so one caller closing its proxy leaves the others working; Robolectric's shadow closes the
 * proxy for every caller, which this one does not.
 */
@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {
	@Implementation
	protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
	}
}

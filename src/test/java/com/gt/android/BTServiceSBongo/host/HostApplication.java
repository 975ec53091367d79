package com.gt.android.BTServiceSBongo.host;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.gt.android.BTServiceSBongo.MyApplication;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import headset.Headset;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the app runs on, as Robolectric hosts it: Bluetooth is on and the headset stand-in is
 * paired and connected (headset and A2DP profiles) before the app's own MyApplication starts.
 */
public class HostApplication extends MyApplication {
	public static final String HEADSET_ADDRESS = "00:11:22:33:44:55";

	public Headset headset;
	public BluetoothDevice device;

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		PhoneBluetoothAdapter phone = (PhoneBluetoothAdapter) Shadow.extract(adapter);
		phone.setEnabled(true);
		headset = new Headset("GBH-S700");
		device = adapter.getRemoteDevice(HEADSET_ADDRESS);
		shadowOf(device).setName(headset.model);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		phone.setBondedDevices(Collections.singleton(device));

		BluetoothHeadset hsp = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(hsp).addConnectedDevice(device);
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		phone.setProfileProxy(BluetoothProfile.HEADSET, hsp);
		phone.setProfileProxy(BluetoothProfile.A2DP, a2dp);
		linkHeadset();
		// the phone's ringtone, a sound its media player can play
		android.net.Uri ringtone = android.net.Uri.parse("content://media/internal/audio/media/1");
		android.media.RingtoneManager.setActualDefaultRingtoneUri(this, android.media.RingtoneManager.TYPE_RINGTONE, ringtone);
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(this, ringtone),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		super.onCreate();
	}

	/** Puts the headset on the far end of the RFCOMM socket the app will open next. */
	public void linkHeadset() {
		ShadowBluetoothDevice.reset();
		try {
			android.bluetooth.BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
					java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			headset.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

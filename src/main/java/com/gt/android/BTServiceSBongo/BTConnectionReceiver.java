/*
 * Reacts to Bluetooth connection-state broadcasts. Every event first pings the app with
 * RECEIVE_BT_STATE, and events from named devices that Utils.isOwnModel rejects stop there. On a
 * disconnect it resets the widget battery display to -1, may open NoticeDefenceMissingActivity,
 * and marks the pedometer as disconnected in PEDOMETER_PREF and in PedometerUtil. Finally, any
 * state other than -1 that has a device is passed to the BTConnectionListener given at
 * construction.
 */
package com.gt.android.BTServiceSBongo;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gt.android.BTServiceSBongo.appwidget.BTServiceWidgetProvider;
import com.gt.android.BTServiceSBongo.pedometer.PedometerUtil;

import java.util.Date;

public class BTConnectionReceiver extends BroadcastReceiver {
	private final String TAG = "BTConnectionReceiver";

	public interface BTConnectionListener {
		public void onBTConnectionStateChange(BluetoothDevice connectedDevice,
				int state);
	}

	/**
	 * May be null; onReceive then skips only the final callback.
	 */
	private final BTConnectionListener mListener;

	public BTConnectionReceiver(BTConnectionListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra counts as disconnected, while a missing previous state becomes -1.
		// That value never equals STATE_CONNECTED, so it blocks the missing-headset notice.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
		final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);

		// 메인액티비티 의 Receiver로 BT 연결 여부 보내기 위한 intent.
		Intent broadcast = new Intent(BTServiceConstants.RECEIVE_BT_STATE);
		// Sent before the model filter, so the app hears about every device, including other
		// vendors' ones.
		context.sendBroadcast(broadcast);

		if (device != null && device.getName() != null)
			Log.v(TAG, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED,  STATE : " + state + " previousState : " + previousState + " device : " + device.getName());
		else
			Log.v(TAG, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED,  STATE : " + state + " previousState : " + previousState + " device : null");

		// 장비 명 check
		if (device != null && device.getName() != null && Utils.isOwnModel(device.getName()) == false) {
			// Only a named, rejected device stops here; a null device, or one with no name, goes
			// on to the disconnect handling.
			return;
		}

		if (state == BluetoothAdapter.STATE_DISCONNECTED) { // 0
			SharedPreferences pref = context.getSharedPreferences(BTServiceConstants.SYS_PREF, Context.MODE_PRIVATE);

			// 위젯 배터리 상태 초기화 (-1)
			Intent widgetIntent = new Intent(context, BTServiceWidgetProvider.class);
			widgetIntent.setAction(BTServiceConstants.BATTERY_RECEIVED);
			widgetIntent.putExtra(Intent.EXTRA_TEXT, -1);
			context.sendBroadcast(widgetIntent);

			if (previousState == BluetoothAdapter.STATE_CONNECTED) { // 2
				// 블루투스 헤드셋 탈착 방지 설장 화면 띄우기
				if (pref.getBoolean(BTServiceConstants.PREFERENCE_DEFENCE_MISSING_HEADSET_ONOFF, false) == true) {
					// 전원이 켜진 후, 10초 이상 지나서 끊어진 케이스만 인정
					long powerOffTime = pref.getLong(BTServiceConstants.PREFERENCE_SYS_POWEROFF_TIME, 0);
					long currentTime = new Date().getTime();
					// Gives the milliseconds since the stored power-off moment. For example,
					// stored 100000 and now 108000 gives 8000, which fails the 10000 check. With
					// no stored value the default is 0, so the gap is huge and the check passes.
					long turnedonTime = currentTime - powerOffTime;

					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					// 연결될 장비도 우리 장비 이어야 한다...
					boolean ownModel = (device != null && Utils.isOwnModel(device.getName())) ? true : false;
					// 어떤 프로파일이든, 우리 장비가 연결되어 있어야지만 (Pairing과 다른점), 연결이 끊어진 시점에 10초가 지났어야 한다.
					// 통화중(OFFHOOK), 전화 오고 있을시(RINGING) 제외
					if (ownModel == true && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && turnedonTime > (1000 * 10)) { // STATE_ON만...
						TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						int callState = telephony.getCallState();
						// The notice is shown only when no call is ringing or active.
						if (callState == TelephonyManager.CALL_STATE_IDLE) {
							Intent notice = new Intent(context, NoticeDefenceMissingActivity.class);
							notice.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							notice.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

							// FLAG_ONE_SHOT lets this PendingIntent fire once. send() starts the
							// activity from the receiver's context, and any failure is only
							// printed.
							PendingIntent pend = PendingIntent.getActivity(context, 0, notice, PendingIntent.FLAG_ONE_SHOT);
							try {
								pend.send();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// 연결 자체가 끊어 진 것이니 폰미터 연결 끊어 짐 여부(false) 저장하자 
			SharedPreferences pedometerPref = context.getSharedPreferences(BTServiceConstants.PEDOMETER_PREF, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = pedometerPref.edit();	
			// Runs for every disconnect that passed the model filter, whatever the previous state
			// was.
			editor.putBoolean(BTServiceConstants.PREFERENCE_PEDOMETER_CONNECT_STATE, false).commit(); 
			PedometerUtil.writingOnHeadset = false ;
			PedometerUtil.printLog(TAG, "PDM Disconnected !!!!, PREFERENCE_PEDOMETER_CONNECT_STATE = FALSE");
		}

		if (mListener != null && device != null) {
			// state is -1 only if the intent explicitly carries -1, because the default is
			// STATE_DISCONNECTED.
			if (state > -1) { // 연결 또는 연결 끊김 시 정보를 알려줌...
				mListener.onBTConnectionStateChange(device, state);
			}
		}

	}
}

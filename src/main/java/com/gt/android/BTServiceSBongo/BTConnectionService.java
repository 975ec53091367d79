package com.gt.android.BTServiceSBongo;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gt.android.BTServiceSBongo.appwidget.BTServiceWidgetProvider;
import com.gt.android.BTServiceSBongo.pedometer.PedometerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the serial port (SPP, RFCOMM) link to the headset. Every "command" envelope it is started
 * with goes to the headset as it is; every report the headset sends back, in the same envelope
 * (BEGINTYPE:<SYS|EQS|MP3|PMT>NAME:<name>[:<arg>...]BODY:END), is written into the preferences
 * and broadcasts that the screens wait for. While it runs it also follows the headset's
 * connection (missing-headset notice), the camera app, incoming calls (caller read-out) and the
 * notification read-out, and acts on the headset's own keys.
 */
public class BTConnectionService extends Service implements BTConnectionReceiver.BTConnectionListener,
		CameraAppReceiver.CameraAppListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private final static String TAG = "BTConnectionService";

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Pattern ENVELOPE = Pattern.compile("BEGINTYPE:(\\w+?)NAME:(.*?)BODY:END", Pattern.DOTALL);
	private static final int NOTIFICATION_ID = 1;

	private SharedPreferences mPref;
	private SharedPreferences mMp3Pref;
	private SharedPreferences mPdmPref;

	// connecting and writing run on one long-lived thread; reports are handled on the main thread
	private HandlerThread mLinkThread;
	private Handler mLink;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	private BluetoothSocket mSocket;
	private OutputStream mOut;

	private BTConnectionReceiver mConnectionReceiver;
	private CameraAppReceiver mCameraReceiver;
	private TextToSpeech mTts;
	private final Handler mReadOutTimer = new Handler(Looper.getMainLooper());
	private final BroadcastReceiver mReadOut = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.gt.android.BTServiceSBongo.TTS.SNS".equals(intent.getAction()))
				readOut(intent.getStringExtra("message"), intent.getIntExtra("delay", 0), intent.getBooleanExtra("vibration", false));
			else
				stopReadOut();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPref = getSharedPreferences(BTServiceConstants.SYS_PREF, MODE_PRIVATE);
		mMp3Pref = getSharedPreferences(BTServiceConstants.EQ_MP3_PREF, MODE_PRIVATE);
		mPdmPref = getSharedPreferences(BTServiceConstants.PEDOMETER_PREF, MODE_PRIVATE);
		mLinkThread = new HandlerThread(TAG);
		mLinkThread.start();
		mLink = new Handler(mLinkThread.getLooper());

		mConnectionReceiver = new BTConnectionReceiver(this);
		registerReceiver(mConnectionReceiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
		mCameraReceiver = new CameraAppReceiver(this);
		IntentFilter camera = new IntentFilter(BTServiceConstants.CAMERA_ON);
		camera.addAction(BTServiceConstants.CAMERA_OFF);
		registerReceiver(mCameraReceiver, camera);
		IntentFilter readOut = new IntentFilter("com.gt.android.BTServiceSBongo.TTS.SNS");
		readOut.addAction("com.gt.android.BTServiceSBongo.TTS.STOP");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReadOut, readOut);
		mPref.registerOnSharedPreferenceChangeListener(this);
		mTts = new TextToSpeech(this, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(NOTIFICATION_ID, buildNotification());

		final String address = intent != null ? intent.getStringExtra("btaddress") : null;
		final String command = intent != null ? intent.getStringExtra("command") : null;
		mLink.post(new Runnable() {
			@Override
			public void run() {
				if (mSocket == null)
					connect(address);
				if (command != null && command.length() > 0)
					write(command);
			}
		});
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mConnectionReceiver);
		unregisterReceiver(mCameraReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReadOut);
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		stopReadOut();
		mTts.shutdown();
		mLink.post(new Runnable() {
			@Override
			public void run() {
				close();
				mLinkThread.quit();
			}
		});
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	private Notification buildNotification() {
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, LoadingActivity.class), 0);
		return new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.device_state_connected))
				.setContentIntent(open)
				.build();
	}

	/** Opens the RFCOMM link to the given headset, else to the connected own-model device. */
	private void connect(String address) {
		if (address == null)
			address = ((MyApplication) getApplicationContext()).getConnectedAddress();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (address == null || adapter == null) {
			Log.w(TAG, "no headset to link");
			return;
		}
		try {
			adapter.cancelDiscovery();
			BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
			mOut = socket.getOutputStream();
			startReader(socket.getInputStream());
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "link failed: " + e);
			close();
			return;
		}
		mPref.edit().putBoolean(BTServiceConstants.PREFERENCE_SYS_CONNECTED, true).commit();
		sendBroadcast(new Intent(BTServiceConstants.RECEIVE_SPP_CONNECTED));
		mMain.post(new Runnable() {
			@Override
			public void run() {
				new BTA2dpChecker(BTConnectionService.this);
			}
		});
	}

	private void write(String envelope) {
		if (mOut == null)
			return;
		try {
			mOut.write(envelope.getBytes("UTF-8"));
			mOut.flush();
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + e);
			dropped();
		}
	}

	private void startReader(final InputStream in) {
		new Thread(TAG + "-reader") {
			@Override
			public void run() {
				StringBuilder received = new StringBuilder();
				byte[] buffer = new byte[512];
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						received.append(new String(buffer, 0, n, "UTF-8"));
						Matcher m = ENVELOPE.matcher(received);
						int end = 0;
						while (m.find()) {
							final String type = m.group(1);
							final String[] report = m.group(2).split(":", -1);
							end = m.end();
							mMain.post(new Runnable() {
								@Override
								public void run() {
									onReport(type, report);
								}
							});
						}
						received.delete(0, end);
					}
				} catch (IOException e) {
					Log.w(TAG, "read ended: " + e);
				}
				mLink.post(new Runnable() {
					@Override
					public void run() {
						dropped();
					}
				});
			}
		}.start();
	}

	/** The link is gone: the screens show not-connected until it is linked again. */
	private void dropped() {
		if (mSocket == null)
			return;
		close();
		mPref.edit().putBoolean(BTServiceConstants.PREFERENCE_SYS_CONNECTED, false).commit();
	}

	private void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		mSocket = null;
		mOut = null;
	}

	/** One report of the headset: its type and its name followed by the arguments. */
	void onReport(String type, String[] report) {
		String name = report[0];
		Log.d(TAG, "report " + type + " " + name);
		if (type.equals("SYS"))
			onSystemReport(name, report);
		else if (type.equals("EQS"))
			onEqReport(name, report);
		else if (type.equals("MP3"))
			onPlayerReport(name, report);
		else if (type.equals("PMT"))
			onPedometerReport(name, report);
	}

	private void onSystemReport(String name, String[] report) {
		SharedPreferences.Editor editor = mPref.edit();
		if (name.equals("GBAT")) {
			int level = Integer.parseInt(report[1]);
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_BAT, level);
			Intent widget = new Intent(this, BTServiceWidgetProvider.class);
			widget.setAction(BTServiceConstants.BATTERY_RECEIVED);
			widget.putExtra(Intent.EXTRA_TEXT, level);
			sendBroadcast(widget);
		} else if (name.equals("GVOL") || name.equals("SVOL")) {
			// the media screen opens at the last known volume; its listener hears only a change
			MediaActivity.sMediaVolume = Integer.parseInt(report[1]);
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_VOLUME, MediaActivity.sMediaVolume);
		} else if (name.equals("GDAT")) {
			// GDAT:<firmware date "MMM dd yyyy">:<model>
			editor.putString(BTServiceConstants.PREFERENCE_SYS_FIRMWAREVERSION, report[1]);
			editor.putString(BTServiceConstants.PREFERENCE_SYS_LATEST_DEVICE, report[2]);
			editor.putBoolean(BTServiceConstants.PREFERENCE_SYS_NEEDUPDATE, isOlderFirmware(report[1]));
		} else if (name.equals("SMOD")) {
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_MODE, Integer.parseInt(report[1]));
		} else if (name.equals("GMAE")) {
			// GMAE:<speaker 0|1>:<vibration>:<EQ mode>
			editor.putBoolean(BTServiceConstants.PREFERENCE_SYS_SPEAKERMODE, report[1].equals("1"));
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_VIB, Integer.parseInt(report[2]));
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_FIRMWARE_EQMODE, Integer.parseInt(report[3]));
		} else if (name.equals("SSPK")) {
			editor.putBoolean(BTServiceConstants.PREFERENCE_SYS_SPEAKERMODE, report[1].equals("1"));
		} else if (name.equals("SVIB")) {
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_VIB, Integer.parseInt(report[1]));
		} else if (name.equals("SEQM")) {
			editor.putInt(BTServiceConstants.PREFERENCE_SYS_FIRMWARE_EQMODE, Integer.parseInt(report[1]));
		} else if (name.equals("CSTATE")) {
			// whether the headset's pedometer is linked
			mPdmPref.edit().putBoolean(BTServiceConstants.PREFERENCE_PEDOMETER_CONNECT_STATE, report[1].equals("1")).commit();
		} else if (name.equals("FIND")) {
			// the find-phone key: rings the phone, a second press stops it
			startService(new Intent(this, FindPhoneSoundService.class));
		} else if (name.equals("HOTC")) {
			String number = mPref.getString(BTServiceConstants.PREFERENCE_HOTCALL_NUMBER, "");
			if (mPref.getBoolean(BTServiceConstants.PREFERENCE_HOTCALL_ONOFF, false) && number.length() > 0)
				startService(new Intent(this, CalleeTTSService.class).putExtra("number", number));
		} else if (name.equals("CAMR")) {
			if (mPref.getBoolean(BTServiceConstants.PREFERENCE_CAMMERA_STATE, false))
				sendBroadcast(new Intent(BTServiceConstants.ACTION_CAMERA));
		} else if (name.equals("TTSR")) {
			// the read-out key: speaks the message kept in manual mode, if any
			String kept = mPref.getString(BTServiceConstants.PREFERENCE_TTS_AUTO_LAST_DATA, "");
			if (kept.length() > 0)
				mTts.speak(kept, TextToSpeech.QUEUE_ADD, null, "sns");
		} else if (name.equals("POFF")) {
			// the disconnect that follows a power-off is no missing headset
			editor.putLong(BTServiceConstants.PREFERENCE_SYS_POWEROFF_TIME, new Date().getTime());
		}
		editor.commit();
	}

	/** True when the headset's firmware is older than the one this app knows as current. */
	static boolean isOlderFirmware(String firmwareDate) {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy", Locale.US);
		try {
			Date firmware = format.parse(firmwareDate);
			return firmware.before(format.parse(BTServiceConstants.CurrentFirmwareVersion));
		} catch (ParseException e) {
			return false;
		}
	}

	private void onEqReport(String name, String[] report) {
		// G_EQ:<n> and S_EQ:A2P:<n> are the phone's (A2DP) EQ, S_EQ:MP3:<n> the micro-SD player's
		if (name.equals("G_EQ")) {
			mPref.edit().putInt(BTServiceConstants.PREFERENCE_A2DP_EQ, Integer.parseInt(report[1])).commit();
		} else if (name.equals("S_EQ") && report[1].equals("A2P")) {
			mPref.edit().putInt(BTServiceConstants.PREFERENCE_A2DP_EQ, Integer.parseInt(report[2])).commit();
		} else if (name.equals("S_EQ") && report[1].equals("MP3")) {
			mMp3Pref.edit().putInt(BTServiceConstants.PREFERENCE_MP3_EQ, Integer.parseInt(report[2])).commit();
		}
	}

	/**
	 * The micro-SD player reports NAME:<value> for preference_mp3_<name>: TITLE, FOLDERNAME and
	 * RESULT are text, the others numbers. The key is cleared first, so the player screen hears a
	 * report that repeats the last value too.
	 */
	private void onPlayerReport(String name, String[] report) {
		String key = "preference_mp3_" + name.toLowerCase(Locale.US);
		String value = report.length > 1 ? report[1] : "";
		SharedPreferences.Editor editor = mMp3Pref.edit();
		editor.remove(key).commit();
		if (name.equals("TITLE") || name.equals("FOLDERNAME") || name.equals("RESULT"))
			editor.putString(key, value);
		else
			editor.putInt(key, Integer.parseInt(value));
		editor.commit();
	}

	private void onPedometerReport(String name, String[] report) {
		SharedPreferences.Editor editor = mPdmPref.edit();
		if (name.equals("GSTA")) {
			editor.putString(BTServiceConstants.PREFERENCE_PEDOMETER_STATUS, report[1]);
		} else if (name.equals("GCNT")) {
			editor.putInt(BTServiceConstants.PREFERENCE_PEDOMETER_CNT, Integer.parseInt(report[1]));
			editor.putString(BTServiceConstants.PREFERENCE_PEDOMETER_LAST_SAVED_TIME, PedometerUtil.curDateString());
			editor.commit();
			if (!PedometerUtil.checkExistCurHourCntInDB(this))
				PedometerUtil.insertAtEveryHour(this);
		} else if (name.equals("RSET")) {
			PedometerUtil.writingOnHeadset = false;
		}
		editor.commit();
	}

	@Override
	public void onBTConnectionStateChange(BluetoothDevice connectedDevice, int state) {
		final String address = connectedDevice.getAddress();
		if (state == BluetoothAdapter.STATE_DISCONNECTED) {
			mLink.post(new Runnable() {
				@Override
				public void run() {
					dropped();
				}
			});
		} else if (state == BluetoothAdapter.STATE_CONNECTED && !mPref.getBoolean(BTServiceConstants.PREFERENCE_ZELLO_ONOFF, false)) {
			mLink.post(new Runnable() {
				@Override
				public void run() {
					if (mSocket == null)
						connect(address);
				}
			});
		}
	}

	@Override
	public void onCameraAppStateChange(boolean bCameraON) {
		// CameraAppReceiver keeps the state in preference_camera_state, which the camera key reads
		Log.d(TAG, "camera app " + (bCameraON ? "on" : "off"));
	}

	/** A ringing call read out by name or number, when the caller read-out is on. */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if (!BTServiceConstants.PREFERENCE_CALLER_CALL_STATE.equals(key)
				|| pref.getInt(key, TelephonyManager.CALL_STATE_IDLE) != TelephonyManager.CALL_STATE_RINGING
				|| !pref.getBoolean(BTServiceConstants.PREFERENCE_CALLER_PHONE_ONOFF, false))
			return;
		// the ringer is silenced while the caller is read out; CallStateListener restores it
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		pref.edit().putInt(BTServiceConstants.PREFERENCE_CALLER_SAVED_MODE, audio.getRingerMode())
				.putBoolean(BTServiceConstants.PREFERENCE_CALLER_RUNNING, true).commit();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		startService(new Intent(this, CallerTTSService.class)
				.putExtra("number", pref.getString(BTServiceConstants.PREFERENCE_CALLER_NUMBER, null))
				.putExtra("normal", false));
	}

	/**
	 * A notification's text: read out after its delay (seconds), the headset vibrating until
	 * then when asked. In manual mode it is kept as the last text, which the headset's read-out key
	 * speaks, and the headset vibrates.
	 */
	void readOut(final String message, int delay, boolean vibration) {
		if (vibration)
			new BTServiceReceiver().sendTTSVibCommand(this, delay * 1000);
		if (!mPref.getBoolean(BTServiceConstants.PREFERENCE_TTS_AUTO, Config.DefalutTTSAUTO)) {
			mPref.edit().putString(BTServiceConstants.PREFERENCE_TTS_AUTO_LAST_DATA, message).commit();
			return;
		}
		mReadOutTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTts.speak(message, TextToSpeech.QUEUE_ADD, null, "sns");
			}
		}, delay * 1000L);
	}

	private void stopReadOut() {
		mReadOutTimer.removeCallbacksAndMessages(null);
		mTts.stop();
	}
}

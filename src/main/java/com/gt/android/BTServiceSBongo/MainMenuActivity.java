/*
 * Main menu screen for a Bluetooth headset companion app. It shows eight mode buttons and a
 * battery icon, and opens the matching screen when a button is tapped. It asks the headset for
 * battery, firmware and volume data by sending short SPP command strings through
 * BTServiceReceiver. The "SYS_Pref" preferences are the shared state: the activity watches them
 * between onResume and onPause to redraw the icon and button selection. Two inner checkers open
 * HEADSET and A2DP profile proxies and pick a dialog or icon from the result, and a background
 * task compares the installed version with one fetched from a server.
 */
package com.gt.android.BTServiceSBongo;

import static com.gt.android.BTServiceSBongo.BTServiceConstants.D;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.android.BTServiceSBongo.pedometer.PedometerMainActivity;
import com.gt.android.BTServiceSBongo.pedometer.PedometerUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements both the button click listener and the preference change listener, so a single
 * instance handles taps and the preference updates written by other components.
 */
@SuppressLint("NewApi")
public class MainMenuActivity extends Activity implements OnClickListener, OnSharedPreferenceChangeListener {
	private static final String TAG = "MainMenuActivity";
	/** mPref */
	private SharedPreferences mPref;
	/** S400 Mode */
	static final int SMART_PAIRING_ON = 0;
	/**
	 * Together with SMART_PAIRING_ON (0), these mode values are used as indices into mButtons and
	 * into the drawable table in changeMode, so each value must equal its button's position in the
	 * array built in onCreate.
	 */
	static final int FUNCTIONS_ON = 1;
	static final int MEDIA_ON = 2;
	static final int SDCARD_ON = 3;
	static final int PEDOMETER_ON = 4;
	static final int SETTINGS_ON = 5;
	static final int MANUAL_ON = 6;
	static final int RADIO_ON = 7;

	/** Phone Mode */
	static final int EXTERNAL_MODE = 0;
	/**
	 * Phone modes are compared with mMode, which comes from "preference_sys_mode". A missing value
	 * there falls back to MEDIA_ON (2), which matches neither phone mode, so the media/SD button
	 * selection is left unchanged.
	 */
	static final int MICRO_SD_MODE = 1;

	/** Extra title(song) */
	static String sTrack;
	/** Extra artist */
	static String sArtist;
	
	/** saved phone mode */
	private int mMode = EXTERNAL_MODE;
	/**
	 * Set true by initValue during onCreate and false in onPause, so the update-notice dialog in
	 * onSharedPreferenceChanged can only appear between creation and the first pause.
	 */
	private boolean mFirst = false;
	/** back-key event check */
	private long mBackPressedTime = 0;
	/**
	 * Window in milliseconds within which a second back press closes the screen.
	 */
	private final long FINSH_INTERVAL_TIME = 2000;

	/** Main Buttons */
	private ImageButton mButtonSmartPairing;
	private ImageButton mButtonFunctions;
	private ImageButton mButtonMedia;
	private ImageButton mButtonSdCard;
	private ImageButton mButtonPedometerMain;
	private ImageButton mButtonSettings;
	private ImageButton mButtonManual;
	private ImageButton mButtonRadio;

	/**
	 * Buttons in mode-constant order, so a mode value can address its button directly. Entries may
	 * be null if the layout lacks a view.
	 */
	private ImageButton[] mButtons;

	/** battery image */
	private ImageView mImageBat;
	/** animation */
	private Animation mAlpha;

	/**
	 * Created only on API levels that have profile proxies. While it is null, setBatIcn draws the
	 * battery level directly instead of first checking the profiles.
	 */
	BTConnectionChecker mBTChecker;
	/**
	 * The three dialogs are cached after they are first built, and later requests call show() on
	 * the same instance.
	 */
	private Dialog mSPPDialog;
	private AlertDialog mWTDialog;
	private AlertDialog mBTDialog;

	/** BluetoothAdapter */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Same API condition as mBTChecker. When it is null, onClick falls back to the plain pairing
	 * dialog.
	 */
	private BTDialogChecker mBTDialogChecker;
	/**
	 * Mode of the button most recently chosen. changeMode draws it in the highlighted style.
	 */
	private int mCurrentState;

	/**
	 * Builds the menu: version bookkeeping, music broadcast receiver, Bluetooth check, button
	 * wiring, default highlight, profile checkers, daily pedometer reset, then the async version
	 * lookup.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainmenu);

		mImageBat = (ImageView) this.findViewById(R.id.icn_bat_main);
		mPref = getSharedPreferences("SYS_Pref", Activity.MODE_PRIVATE);

		// When the installed versionName differs from the stored one, the stored version is
		// replaced and "preference_sys_dialogbox" is cleared. This lets the update notice show
		// again after the user had suppressed it for an older version.
		String verStr = getSWVersion();
		if (!verStr.equals(mPref.getString("preference_sys_swversion", "1.0"))) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString("preference_sys_swversion", verStr);
			editor.commit();
			editor.putBoolean("preference_sys_dialogbox", false);
			editor.commit();
		}

		/** Music player broadcasts */
		if (mFilter == null) {
			// The filter is built and registered only while mFilter is null. The matching
			// unregisterReceiver is in onDestroy. The actions are metadata and play-state
			// broadcasts from several music players.
			mFilter = new IntentFilter();
			mFilter.addAction("com.android.music.metachanged");
			mFilter.addAction("com.android.music.playstatechanged");
			mFilter.addAction("com.android.music.playbackcomplete");
			mFilter.addAction("com.lge.music.metachanged");
			mFilter.addAction("com.lge.music.playstatechanged");
			mFilter.addAction("com.lge.music.playbackcomplete");
			mFilter.addAction("com.pantech.app.music.skt.metachanged");
			mFilter.addAction("com.pantech.app.music.skt.playstatechanged");
			mFilter.addAction("com.pantech.app.music.skt.playbackcomplete");
			mFilter.addAction("com.pantech.app.music.metachanged");
			mFilter.addAction("com.pantech.app.music.playstatechanged");
			mFilter.addAction("com.pantech.app.music.playbackcomplete");
			mFilter.addAction("com.android.music.asyncopencomplete");
			mFilter.addAction("com.htc.music.metachanged");
			mFilter.addAction("fm.last.android.metachanged");
			mFilter.addAction("com.sec.android.app.music.metachanged");
			mFilter.addAction("com.nullsoft.winamp.metachanged");
			mFilter.addAction("com.amazon.mp3.metachanged");
			mFilter.addAction("com.miui.player.metachanged");
			mFilter.addAction("com.real.IMP.metachanged");
			mFilter.addAction("com.sonyericsson.music.metachanged");
			mFilter.addAction("com.rdio.android.metachanged");
			mFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			mFilter.addAction("com.andrew.apollo.metachanged");
			registerReceiver(mReceiver, mFilter);
		}

		// With Bluetooth off or absent, a toast is shown and, 1500 ms later, splashhandler opens
		// the system Bluetooth settings.
		if (!isBluetoothEnable()) {
			Toast.makeText(getApplicationContext(), getBaseContext().getString(R.string.bluetoothDisabled), Toast.LENGTH_SHORT).show();
			Handler handler = new Handler();
			handler.postDelayed(new splashhandler(), 1500);
		}

		// buttons
		mButtonSmartPairing = (ImageButton) findViewById(R.id.btn_smartpairing);
		mButtonFunctions = (ImageButton) findViewById(R.id.btn_functions);
		mButtonMedia = (ImageButton) findViewById(R.id.btn_media);
		mButtonSdCard = (ImageButton) findViewById(R.id.btn_sdcard);
		mButtonPedometerMain = (ImageButton)findViewById(R.id.btn_pedometer);
		mButtonSettings = (ImageButton) findViewById(R.id.btn_settings);
		mButtonManual = (ImageButton) findViewById(R.id.btn_manual);
		mButtonRadio = (ImageButton) findViewById(R.id.btn_radio);

		// Order must match the mode constants (0 to 7), because changeMode compares the mode with
		// the array index.
		mButtons = new ImageButton[] { mButtonSmartPairing, mButtonFunctions, mButtonMedia, mButtonSdCard, mButtonPedometerMain, mButtonSettings, mButtonManual, mButtonRadio };

		// Click sounds are turned off for every button that exists; missing buttons are skipped.
		for (int i = 0; i < mButtons.length; i++) {
			if (mButtons[i] != null) {
				mButtons[i].setOnClickListener(this);
				mButtons[i].setSoundEffectsEnabled(false);
			}
		}

		mAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha);

		// 최근 동작모드 설정
		initValue();
		/** mBluetoothAdapter */
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Profile proxies are only used from API level 11 (HONEYCOMB) up. Below it both checkers
		// stay null and the callers take their fallback branches.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mBTChecker = new BTConnectionChecker();
			mBTDialogChecker = new BTDialogChecker();
		}
		
		//for Pedometer
		String curDevice = mPref.getString("preference_sys_latest_device", "");
		// Pedometer upkeep runs only when the last connected device name equals this model string.
		if (curDevice.equals("GBH-S700")) {
			PedometerUtil.printLog("MainMenuActivity", "onCreate() curDevice : " + curDevice);
			Date today = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String strToday = formatter.format(today);

			SharedPreferences pedometerPref = getSharedPreferences("Pedometer_Pref", Activity.MODE_PRIVATE);
			String preferenceDate = pedometerPref.getString("preference_pedometer_last_saved_time", "");
			// The last-saved date is stored as "yyyyMMdd", so 8 characters are required before
			// both are parsed as integers. Any later calendar day then gives a positive
			// difference, and the same day gives 0.
			if (preferenceDate.length() == 8) {
				int diff = Integer.valueOf(strToday) - Integer.valueOf(preferenceDate) ;
				if (diff > 0) {
					String nowHourStr = new SimpleDateFormat("HH").format(today);
					PedometerUtil.printLog("MainMenuActivity", " onCreate() Date is changed, nowHourStr :" + nowHourStr);
					// At hour "00" the count is reset only if PedometerUtil.isCntAtMidnightInDB
					// reports a midnight record for today. At any other hour a date change always
					// resets it. The reset sets the 24-o'clock flag and zeroes
					// "preference_pedometer_cnt".
					if ((nowHourStr.equals("00") && PedometerUtil.isCntAtMidnightInDB(this, strToday)) || !nowHourStr.equals("00")) {
						SharedPreferences.Editor editor = pedometerPref.edit();

						editor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
						editor.commit();

						PedometerUtil.printLog("MainMenuActivity", " onCreate() PREFERENCE_PEDOMETER_CNT = 0");
						editor.putInt("preference_pedometer_cnt", 0);
						editor.commit();
					}
				}
			}
			// Alarm registration runs for this model on every onCreate, whether or not the date
			// changed.
			PedometerUtil.registerEvrey3MinuteAlarm(this);
		}
		// Starts the background version lookup; the result is handled on the UI thread in
		// GetAppInfo.onPostExecute.
		new GetAppInfo().execute();
	}
	
	private IntentFilter mFilter = null;
	/**
	 * Runs the delayed firmware, battery and volume requests posted in onResume.
	 */
	Handler mHandler = new Handler();
	/**
	 * Copies the "track" and "artist" extras into the static fields for every matching broadcast,
	 * including pause and completion events, so they may become null. The playing check below only
	 * controls logging.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sTrack = intent.getStringExtra("track");
			sArtist = intent.getStringExtra("artist");
			Boolean playState =  intent.getBooleanExtra("playing", false);
			if(playState == true && sTrack != null && sArtist != null){
				if(D) Log.d(TAG, "Music info: " + sArtist +"::"+sTrack );
			}
        }
    };

	/**
	 * Reacts to preference writes made elsewhere. It is registered only between onResume and
	 * onPause.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (D) {Log.d(TAG, "onSharedPreferenceChanged key : " + key);}
		if (key.equals("preference_sys_bat")) {
			// A missing battery value reads as 0, which setBatIcn treats as low battery.
			setBatIcn(sharedPreferences.getInt(key, 0));
		} else if (key.equals("preference_sys_mode")) {
			// The selected button follows the phone mode: micro SD highlights the SD card button,
			// external highlights the media button.
			mMode = sharedPreferences.getInt(key, MEDIA_ON);
			if (MICRO_SD_MODE == mMode) {
				mButtonMedia.setSelected(false);
				mButtonSdCard.setSelected(true);
			} else if (EXTERNAL_MODE == mMode) {
				mButtonMedia.setSelected(true);
				mButtonSdCard.setSelected(false);
			}
		} else if (key.equals("preference_sys_connected")) {
			boolean connected = sharedPreferences.getBoolean(key, false);
			if (D) {Log.d(TAG,"connected : " + Boolean.toString(connected));}
			// On connect a fresh battery request is sent. On disconnect any blinking is stopped
			// and the not-connected icon is chosen from the walkie-talkie on/off preference.
			if (connected) {
				getBatValue();
			} else {
				if (mImageBat.getAnimation() == mAlpha) {
					mImageBat.clearAnimation();
				}
				if (mPref.getBoolean("preference_zello_onoff", false)) {
					mImageBat.setImageResource(R.drawable.icn_not_connect_walkietalkie);
				}else{
					mImageBat.setImageResource(R.drawable.icn_not_connect_s400);
				}
			}
		} else if (key.equals("preference_sys_needupdate")) {
			// The update notice is shown only while mFirst is true, only when the flag is true (or
			// missing), and only when the user has not ticked "do not show again".
			if(mFirst){
				boolean checkbox = sharedPreferences.getBoolean(key, true);
				if(D) Log.i(TAG, "PREFERENCE_SYS_NEEDUPDATE : " + checkbox);
				if(checkbox){
					boolean dialogbox = mPref.getBoolean("preference_sys_dialogbox", false);
					if (!dialogbox){needUpdateDialogBox();}
				}
				
			}
		}

	}

	/**
	 * Stops the battery blink and the preference listener so hidden UI is not redrawn; onResume
	 * restores both.
	 */
	@Override
	protected void onPause() {
		mFirst = false;
		if (mImageBat != null && mImageBat.getAnimation() == mAlpha) {
			mImageBat.clearAnimation();
		}
		// Paired with the registration in onResume; without it the listener would touch views of a
		// paused activity.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Releases the music receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver); //리시버 해제
	}

    /**
     * Re-registers the preference listener, shows the not-connected icon if needed, and then polls
     * the headset at staggered times.
     */
    @Override
	protected void onResume() {
		super.onResume();
		mPref.registerOnSharedPreferenceChangeListener(this);
		if (!mPref.getBoolean("preference_sys_connected", false)) {
			if (mPref.getBoolean("preference_zello_onoff", false)) {
				mImageBat.setImageResource(R.drawable.icn_not_connect_walkietalkie);
			}else{
				mImageBat.setImageResource(R.drawable.icn_not_connect_s400);
			}
		}
		// Battery is requested right away, firmware after 500 ms, and battery again plus volume
		// after 1000 ms, so the commands go out one at a time.
		getBatValue();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getFirmwareVersion();
			}
		}, 500);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getBatValue();
				getMediaVolume();
			}
		}, 1000);

		// Re-checks the headset and A2DP profiles on every resume when Bluetooth is on; the result
		// may open a dialog and redraws the icon.
		if (mBTChecker != null && isBluetoothEnable()) {
			mBTChecker.checkStart();
		}


		// Config.CheckLoadding is raised by onBackPressed and cleared just below, so this block
		// runs at most once per raise. With a Japanese locale the walkie-talkie mode is turned
		// off, a stop broadcast is sent, and if a matching bonded device exists the connection is
		// marked on. Otherwise the radio screen is opened directly.
		if (Config.CheckLoadding && mPref.getBoolean("preference_zello_onoff", false)) {
			if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ja")) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_zello_onoff", false);
				editor.commit();
				sendBroadcast(new Intent("com.gt.mobifren.sppstop"));
				if (isDeviceConnected(this)) {
					setConnectStateOn();
				}
			}
			else{
				mCurrentState = RADIO_ON;
				changeMode(mCurrentState);
				startMode(mCurrentState);
			}
		}
		Config.CheckLoadding = false;
		// One-shot request: the flag is cleared before the broadcast, so each true value sends
		// exactly one SppOn broadcast.
		if (mPref.getBoolean("preference_external_spp_onoff", false)) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("preference_external_spp_onoff", false);
			editor.commit();
			sendBroadcast(new Intent("com.gt.android.BTService.SppOn"));
		}
	}

    /**
     * Returns false when the device has no Bluetooth adapter, so callers need no separate null
     * check.
     */
    private boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;

        return bluetoothAdapter.isEnabled();
    }

    /**
     * Returns the startDiscovery result, or false when the adapter is missing or off. The
     * smart-pairing path ignores the return value.
     */
    private boolean startBluetoothDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;

        if (bluetoothAdapter.isEnabled())
            return bluetoothAdapter.startDiscovery();
        return false;
    }

	/**
	 * Marks the first-run window open and highlights the smart-pairing button as the default mode.
	 */
	private void initValue() {
		mFirst = true;
		getS500Mode();
		changeMode(mCurrentState);
	}

	/**
	 * Non-forced draw: may start a profile check that redraws later with isForce true.
	 */
	private void setBatIcn(int value) {
		setBatIcn(value, false);
	}

	/**
	 * Values 0 to 5 select a battery icon (0 and 1 both give the blinking low icon), and any other
	 * value, such as -1, gives the not-connected icon. When a checker exists and the call is not
	 * forced, a value above -1 only starts the checker. Example: setBatIcn(3) on a newer device
	 * starts mBTChecker and leaves the icon as it is. Once both proxies answer, tryCheckHspA2dp
	 * calls setBatIcn(stored level, true), and a stored 3 draws icn_bat_1.
	 */
	private void setBatIcn(int value, boolean isForce) {
		// Clears any earlier low-battery blink, so only a new 0 or 1 value restarts it.
		if (mImageBat.getAnimation() == mAlpha) {
			mImageBat.clearAnimation();
		}

		if (value > -1 && isForce == false) {
			if (mBTChecker != null && isBluetoothEnable()) {
				mBTChecker.checkStart();
			}
		}
		
		boolean isZelloOn = mPref.getBoolean("preference_zello_onoff", false);
		boolean isConnected =  mPref.getBoolean("preference_sys_connected", false);
		// The walkie-talkie preference overrides the battery level, and a disconnected state
		// overrides it next.
		if(isZelloOn){
			mImageBat.setImageResource(R.drawable.icn_not_connect_walkietalkie);
		}else{
			if(!isConnected){
				mImageBat.setImageResource(R.drawable.icn_not_connect_s400);
			}else{
				switch (value) {
					case 0:
					case 1:
						if (mBTChecker == null || isForce == true) {
							mImageBat.setImageResource(R.drawable.icn_bat_low);
							mImageBat.startAnimation(mAlpha);
						}
						break;
					case 2:
						if (mBTChecker == null || isForce == true) {
							mImageBat.setImageResource(R.drawable.icn_bat_0);
						}
						break;
					case 3:
						if (mBTChecker == null || isForce == true) {
							mImageBat.setImageResource(R.drawable.icn_bat_1);
						}
						break;
					case 4:
						if (mBTChecker == null || isForce == true) {
							mImageBat.setImageResource(R.drawable.icn_bat_2);
						}
						break;
					case 5:
						if (mBTChecker == null || isForce == true) {
							mImageBat.setImageResource(R.drawable.icn_bat_3);
						}
						break;
					default:
						mImageBat.setImageResource(R.drawable.icn_not_connect_s400);
						break;
				}
			}
		}

	}

    /**
     * Reads the SPP connection flag once, highlights the tapped button, and opens its screen.
     * Media, SD card and settings also need a live connection with Bluetooth on; otherwise the
     * profile checker or the pairing dialog explains what is missing.
     */
    @Override
	public void onClick(View v) {
		boolean connected;

        connected = mPref.getBoolean("preference_sys_connected", false);
		if(D) Log.v(TAG, "onClick Connected..." + connected);

		switch (v.getId()) {
			case R.id.btn_smartpairing:
				mCurrentState = SMART_PAIRING_ON;
				changeMode(mCurrentState);
				startMode(mCurrentState);
				break;
			case R.id.btn_functions:
				mCurrentState = FUNCTIONS_ON;
				changeMode(mCurrentState);
				startMode(mCurrentState);
				break;
			case R.id.btn_media:
				mCurrentState = MEDIA_ON;
				changeMode(mCurrentState);
				// The highlight changes even when the screen does not open, so the button still
				// shows as chosen while the dialog is up.
				if (connected && isBluetoothEnable()) {
					startMode(mCurrentState);
				} else {
					if (mBTDialogChecker != null) {
						mBTDialogChecker.checkStart();
					} else {
						BluetoothDialogBox();
					}
				}
				break;
			case R.id.btn_sdcard:
				mCurrentState = SDCARD_ON;
				changeMode(mCurrentState);
				if (connected && isBluetoothEnable()) {
					startMode(mCurrentState);
				} else {
					if (mBTDialogChecker != null) {
						mBTDialogChecker.checkStart();
					} else {
						BluetoothDialogBox();
					}
				}
				break;
			case R.id.btn_pedometer:
				// A missing device name defaults to the model that supports the pedometer. The two
				// names checked here get an explanatory dialog instead of the screen.
				String latest = mPref.getString("preference_sys_latest_device", "GBH-S700");
				if (latest.equals("GBH-S710") || latest.equals("Headphone for Vibration Game")) {
					PedometerDialogBox(latest);
				} else {
					mCurrentState = PEDOMETER_ON;
					changeMode(mCurrentState);

					// Sends the "CSTATE" command before the pedometer screen is opened.
					new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "CSTATE");

					startMode(mCurrentState);
				}
				break;
			case R.id.btn_settings:
				mCurrentState = SETTINGS_ON;
				changeMode(mCurrentState);
				if (connected && isBluetoothEnable()) {
					startMode(mCurrentState);
				} else {
					if (mBTDialogChecker != null) {
						mBTDialogChecker.checkStart();
					} else {
						BluetoothDialogBox();
					}
				}
				break;
			case R.id.btn_manual:
				mCurrentState = MANUAL_ON;
				changeMode(mCurrentState);
				startMode(mCurrentState);
				break;
			case R.id.btn_radio:
				mCurrentState = RADIO_ON;
				changeMode(mCurrentState);
				startMode(mCurrentState);
				break;
		}
	}

	/**
	 * Exits only when a second press comes within FINSH_INTERVAL_TIME of the first. Example:
	 * presses at t and t+1500 ms exit, but a press at t+2500 ms only re-arms the timer and shows
	 * the toast. A negative interval (clock set back) also only re-arms.
	 */
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		long intervalTime = currentTime - mBackPressedTime;

		if (intervalTime >= 0 && FINSH_INTERVAL_TIME >= intervalTime) {
			// Raised before leaving so that the next onResume runs its one-time
			// walkie-talkie/radio block.
			Config.CheckLoadding = true;

			super.onBackPressed();
		} else {
			mBackPressedTime = currentTime;
			Toast.makeText(getApplicationContext(), getString(R.string.main_exit_message), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param mode
	 */
	private void startMode(int mode) {
		// Smart pairing starts discovery and opens the system Bluetooth settings. The media and SD
		// card screens get a "loadingPopup" extra that is true when the headset's current phone
		// mode differs from the screen being opened.
		switch (mode) {
			case SMART_PAIRING_ON:
				startBluetoothDiscovery();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case FUNCTIONS_ON:
				startActivity(new Intent(this, FunctionsActivity.class));
				break;
			case MEDIA_ON:
				boolean mediaLoading = false;
				if (MICRO_SD_MODE == mMode) {
					mediaLoading = true;
				}
				Intent mediaIntent = new Intent(this, MediaActivity.class);
				mediaIntent.putExtra("loadingPopup", mediaLoading);
				startActivity(mediaIntent);
				break;
			case SDCARD_ON:
				boolean sdCardLoading = false;
				if (EXTERNAL_MODE == mMode) {
					sdCardLoading = true;
				}
				Intent sdCardIntent = new Intent(this, SdCardActivity.class);
				sdCardIntent.putExtra("loadingPopup", sdCardLoading);
				startActivity(sdCardIntent);
				break;
			case PEDOMETER_ON:
				startActivity(new Intent(this, PedometerMainActivity.class));
				break;
			case SETTINGS_ON:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case MANUAL_ON:
				startActivity(new Intent(this, ManualActivity.class));
				break;
			case RADIO_ON:
				startActivity(new Intent(this, SPPTabActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Row i of the table holds button i's normal and reversed images. The chosen mode gets the
	 * reversed background and image, and every other button the normal pair. Example: mode 2
	 * reverses only the media button. A mode outside 0 to 7 leaves all buttons normal.
	 */
	private void changeMode(int mode) {
		int[][] drawble = { { R.drawable.ani_button_pairing, R.drawable.ani_button_pairing_reverse }, { R.drawable.ani_button_special, R.drawable.ani_button_special_reverse },
				{ R.drawable.ani_button_external, R.drawable.ani_button_external_reverse }, { R.drawable.ani_button_sdcard, R.drawable.ani_button_sdcard_reverse },
				{ R.drawable.ani_button_pedometer, R.drawable.ani_button_pedometer_reverse }, { R.drawable.ani_button_settings, R.drawable.ani_button_settings_reverse },
				{ R.drawable.ani_button_manual, R.drawable.ani_button_manual_reverse },
				{ R.drawable.ani_button_radio, R.drawable.ani_button_radio_reverse },

		};

		for (int i = 0; i < mButtons.length; i++) {
			if (mButtons[i] != null) {
				if (mode == i) {
					mButtons[i].setBackgroundResource(R.drawable.ani_button_main_reverse);
					mButtons[i].setImageResource(drawble[i][1]);
				} else {
					mButtons[i].setBackgroundResource(R.drawable.ani_button_main);
					mButtons[i].setImageResource(drawble[i][0]);
				}
			}
		}
	}

	/**
	 * Asks the headset for its media volume ("GVOL"); the reply is handled outside this class.
	 */
	private void getMediaVolume() {
		new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "GVOL");
	}

	/**
	 * Sets the default mode to smart pairing without querying the headset.
	 */
	private void getS500Mode() {
		mCurrentState = SMART_PAIRING_ON;
	}

	/**
	 * Requests the battery level ("GBAT"); the answer is expected back through
	 * "preference_sys_bat", which onSharedPreferenceChanged draws.
	 */
	private void getBatValue() {
		if (D) {Log.d(TAG, "getBatValue");}
		new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
	}

	/**
	 * Requests the firmware data with the "GDAT" command.
	 */
	private void getFirmwareVersion() {
		if (D) {Log.d(TAG, "getFirmwareVersion");}
		new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "GDAT");
	}

    /**
     * Reads this package's versionName from PackageManager; onCreate compares it with the stored
     * value.
     */
    private String getSWVersion() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi.versionName;
    }

	/**
	 * Pairing-error dialog. Its OK button opens Bluetooth settings through
	 * startMode(SMART_PAIRING_ON), and Cancel only closes it.
	 */
	private void BluetoothDialogBox() {
		if (mBTDialog != null) {
			mBTDialog.show();
			return;
		}

		mBTDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pairing_error_title)).setMessage(getString(R.string.pairing_error_message))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startMode(SMART_PAIRING_ON);
					}
				}).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Shown when the headset is attached over a profile but the SPP link is not up and
	 * walkie-talkie mode is off; OK only closes it.
	 */
	private void SPPDialogBox() {
		if (mSPPDialog != null) {
			mSPPDialog.show();
			return;
		}
		
		mSPPDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pairing_error_title))
				.setMessage(getString(R.string.spp_dialog_not_walkietalkie)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Shown when the SPP link is down while walkie-talkie mode is on; OK highlights and opens the
	 * radio screen.
	 */
	private void WTDialogBox() {
		if (mWTDialog != null) {
			mWTDialog.show();
			return;
		}

		mWTDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pairing_error_title)).setMessage(getString(R.string.spp_dialog_in_walkietalkie))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentState = RADIO_ON;
						changeMode(mCurrentState);
						startMode(mCurrentState);
						dialog.dismiss();
					}
				}).show();

	}
	
	/**
	 * Update notice built from the need_update layout. Ticking the checkbox before "yes" stores
	 * "preference_sys_dialogbox" true, which blocks later notices until onCreate sees a new app
	 * version.
	 */
	private void needUpdateDialogBox(){
		LinearLayout linear = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.need_update, null);
		final CheckBox checkbox = (CheckBox) linear.findViewById(R.id.checkbox_update_info);
		String device = mPref.getString("preference_sys_latest_device", "GBH-S700");
		// For this model the info text is replaced with its own manual message.
		if(device.equals("GBH-S710"))
			((TextView)linear.findViewById(R.id.info_url)).setText(R.string.manual_version_alert_s710);
		
		new AlertDialog.Builder(this).setIcon(R.drawable.icn_settings_title1).setTitle("Update Infomation").setView(linear)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (checkbox.isChecked()) {
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_sys_dialogbox", true);
							editor.commit();
						}

						dialog.dismiss();

					}
				}).show();

	}

	/**
	 * Puts the device name into the pedometer error message; the OK handler is empty, so the
	 * button just closes the dialog.
	 */
	private void PedometerDialogBox(String latest) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.pedometer_error_title))
				.setMessage(String.format(getString(R.string.pedometer_error_message), latest))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Decides which dialog to show when a tap needs the headset. It requests HEADSET and A2DP
	 * proxies, waits for both callbacks, checks them, and then releases both proxies.
	 */
	class BTDialogChecker {
		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;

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
		 * Returns true at the first device that passes Utils.isOwnModel and reports
		 * STATE_CONNECTED; devices that fail either check are skipped.
		 */
		private boolean isConnectedHsp() {
			List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
			if (devices != null && devices.size() > 0) {
				Iterator<BluetoothDevice> iterator = devices.iterator();
				while (iterator.hasNext()) {
					BluetoothDevice device = iterator.next();
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothHeadset.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED) {
							if (D) Log.d(TAG, "isConnectedHsp : true");
							return true;
						}
					}
				}
			}
			if (D) Log.d(TAG, "isConnectedHsp : false");
			return false;
		}

		/**
		 * Same scan over A2DP. A match also stores "preference_a2dp_connected" true; this method
		 * never writes false.
		 */
		private boolean isConnectedA2dp() {
			List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
			if (devices != null && devices.size() > 0) {
				Iterator<BluetoothDevice> iterator = devices.iterator();
				while (iterator.hasNext()) {
					BluetoothDevice device = iterator.next();
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothA2dp.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED) {
							if (D) {Log.d(TAG, "isConnectedA2dp : true");}
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_a2dp_connected", true);
							editor.commit();
							return true;
						}
					}
				}
			}

			if (D) {Log.d(TAG, "isConnectedA2dp : false");}
			return false;
		}

		/**
		 * Uses the application context for the proxies. With the adapter off it skips the profiles
		 * and shows the pairing dialog at once.
		 */
		void checkStart() {
			if (mBluetoothAdapter.isEnabled()) {
				boolean proxyHsp = mBluetoothAdapter.getProfileProxy(getApplicationContext(),
						mHspProfileListener, BluetoothProfile.HEADSET);
				boolean proxyA2dp = mBluetoothAdapter.getProfileProxy(getApplicationContext(),
                        mA2dpProfileListener, BluetoothProfile.A2DP);
                Log.d(TAG, "proxyreturnhsp : " + proxyHsp + " proxyreturna2dp : " + proxyA2dp);
			} else {
				BluetoothDialogBox();
			}

		}

		/**
		 * Releases both proxies and clears the fields, so a later checkStart has to wait for fresh
		 * callbacks.
		 */
		private void checkEnd() {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}

		/**
		 * Each proxy callback calls this, but only the call that finds both proxies set does
		 * anything. A matching device on either profile without an SPP connection gives the
		 * walkie-talkie or SPP dialog; no match gives the pairing dialog.
		 */
		private void tryCheckHspA2dp() {
			if (mBluetoothHeadset != null && mBluetoothA2dp != null) {
				boolean isHsp = isConnectedHsp();
				boolean isA2dp = isConnectedA2dp();
				if (isHsp || isA2dp) {
					if (!mPref.getBoolean("preference_sys_connected", false)) {
						if (mPref.getBoolean("preference_zello_onoff", false)) {
							WTDialogBox();
						} else {
							SPPDialogBox();
						}
					}
				} else {
					BluetoothDialogBox();
				}
				
				checkEnd();
			}
		}
	}

	/**
	 * Same profile discovery as BTDialogChecker, but the result redraws the battery icon with
	 * isForce true, and the SPP dialog is shown only when walkie-talkie mode is off.
	 */
	class BTConnectionChecker {
		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;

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

		private boolean isConnectedHsp() {
			List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
			if (devices != null && devices.size() > 0) {
				Iterator<BluetoothDevice> iterator = devices.iterator();
				while (iterator.hasNext()) {
					BluetoothDevice device = iterator.next();
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothHeadset.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED) {
							if (D) {Log.d(TAG, "isConnectedHsp : true");}
							return true;
						}
					}
				}
			}
			
			if (D) {Log.d(TAG, "isConnectedHsp : false");}
			return false;
		}

		private boolean isConnectedA2dp() {
			List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
			if (devices != null && devices.size() > 0) {
				Iterator<BluetoothDevice> iterator = devices.iterator();
				while (iterator.hasNext()) {
					BluetoothDevice device = iterator.next();
					if (Utils.isOwnModel(device.getName())) {
						if (mBluetoothA2dp.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED) {
							if (D) {Log.d(TAG, "isConnectedA2dp : true");}
							SharedPreferences.Editor editor = mPref.edit();
							editor.putBoolean("preference_a2dp_connected", true);
		    				editor.commit();
							return true;
						}
					}
				}
			}
			
			if (D) {Log.d(TAG, "isConnectedA2dp : false");}
			return false;
		}

		/**
		 * Does not check whether the adapter is enabled; the callers in onResume and setBatIcn
		 * check isBluetoothEnable first.
		 */
		void checkStart() {
			mBluetoothAdapter.getProfileProxy(MainMenuActivity.this, mHspProfileListener, BluetoothProfile.HEADSET);
			mBluetoothAdapter.getProfileProxy(MainMenuActivity.this, mA2dpProfileListener, BluetoothProfile.A2DP);
		}

		private void checkEnd() {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}

		/**
		 * With a connected device, the stored battery level is drawn; a missing level reads as 0
		 * and blinks as low. With none, the pairing dialog is shown and -1 forces the
		 * not-connected icon.
		 */
		private void tryCheckHspA2dp() {
			if (mBluetoothHeadset != null && mBluetoothA2dp != null) {
				boolean isHsp = isConnectedHsp();
				boolean isA2dp = isConnectedA2dp();
				if (isHsp || isA2dp) {
					setBatIcn(mPref.getInt("preference_sys_bat", 0), true);
					if(!mPref.getBoolean("preference_sys_connected", false) && !mPref.getBoolean("preference_zello_onoff", false)){
						SPPDialogBox();
					}
				} else {
					BluetoothDialogBox();
					setBatIcn(-1, true);
				}
				checkEnd();
			}
		}
	}

	/**
	 * Checks bonded devices only, not live links. Returns true as soon as any bonded device passes
	 * Utils.isOwnModel, and false when the adapter is missing or none match.
	 */
	private boolean isDeviceConnected(Context context) {

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String deviceAddres = "";

		if (bluetoothAdapter == null)
			return false;

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (Utils.isOwnModel(device.getName())) {
					if(D) Log.d(TAG, "device.getBondState() : " + device.getBondState());
					deviceAddres = device.getAddress();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Writing the connected flag also reaches onSharedPreferenceChanged while the listener is
	 * registered, which sends a battery request. BTConnectionService is then started.
	 */
	private void setConnectStateOn() {
		if (D) {
			Log.d(TAG, "setConnectStateOn");
		}
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("preference_sys_connected", true);
		editor.commit();
		startService(new Intent(this, BTConnectionService.class));
	}

	/**
	 * Posted with a 1500 ms delay from onCreate when Bluetooth is off, so the toast can be seen
	 * before the settings screen opens.
	 */
	class splashhandler implements Runnable {
		public void run() {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Fetches this package's store information with a GET request on a background thread and hands
	 * the trimmed response body to onPostExecute.
	 */
	public class GetAppInfo extends AsyncTask<String, Integer, String> {
		String TAG = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			String value = null;
			try {
				// The package name is sent as the query parameter; the base comes from
				// Config.server.
				String address = Config.server("http://appinfo.example") + "/game_list/inc/getPlayStoreInfo.php?pkgname="+ getPackageName();
				Log.d(TAG, address);
				URL url = new URL(address);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Both connect and read time out after 3000 ms; a timeout lands in the catch
				// below.
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(3000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.connect();

				int responseCode = conn.getResponseCode();
				InputStream is = null;
				// On a non-200 status the error stream is read instead, so that body also reaches
				// the JSON parse.
				if (responseCode == HttpURLConnection.HTTP_OK) { is = conn.getInputStream(); } 
				else { is = conn.getErrorStream(); }

				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);

				StringBuilder sba = new StringBuilder();
				String buffer = null;
				// Lines are joined without separators, which is enough for a single JSON object.
				while(true) {
					buffer = br.readLine();
					if(buffer == null) { break; }
					sba.append(buffer);
				}
				br.close();
				conn.disconnect();

				value = sba.toString();
				value = value.trim();
			}
			catch(Exception e) { value = e.toString(); }
			return value;
		}

		@Override
		protected void onPostExecute(String value) {
			// Reads "appVer" and compares it case-insensitively with the installed versionName.
			// Any difference opens the prompt: "2.1" against an installed "2.0" prompts, and so
			// would "1.9". A missing key or bad JSON is swallowed.
			if (value != null) {
				try {
					JSONObject root = new JSONObject(value);
					String latest = root.getString("appVer");
					String current = "1.0";
					try {
						PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						current = packageInfo.versionName;
					} catch (NameNotFoundException e) { }
					
					if(!current.equalsIgnoreCase(latest)) {
						needAppUpdateDialogBox(current, latest); 
					}
				} catch (Exception e) { }
			}
			super.onPostExecute(value);
		}
	}	

	/**
	 * "Yes" opens the market details page for this package through an ACTION_VIEW intent; "no"
	 * only closes the dialog.
	 */
	private void needAppUpdateDialogBox(String current, String latest){
		new AlertDialog.Builder(this).setTitle("Application Updated")
				.setMessage(String.format(getString(R.string.need_app_update), current, latest))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()  {   
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent appUpdate = new Intent(Intent.ACTION_VIEW);
						appUpdate.setData(Uri.parse("market://details?id=" + getPackageName()));
						startActivity(appUpdate);
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();

	}
}

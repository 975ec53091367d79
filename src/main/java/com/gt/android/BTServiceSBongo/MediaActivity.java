/*
 * Drives the media control screen for the connected headset. onCreate builds the equalizer list
 * from one of two resource array pairs, chosen by the firmware EQ mode preference, and sets up the
 * playback and volume buttons and the volume seek bar. EQ and volume changes go out as SPP command
 * strings through BTServiceReceiver.sendSPPCmd. Incoming state arrives as changes to the SYS_Pref
 * preferences, which onSharedPreferenceChanged applies while the screen is resumed. Music player
 * broadcasts update the track title. When the device is not connected, BTDialogChecker queries the
 * HEADSET and A2DP profile proxies to pick which error dialog to show.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The newer-API calls in this class (profile proxies, overlay permission) are each guarded by a
 * Build.VERSION check where they are made.
 */
@SuppressLint("NewApi")
public class MediaActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "MediaActivity";

	/**
	 * Index of the checked EQ row, kept equal to preference_a2dp_eq; every rejected click
	 * re-checks this row to undo the list's own selection change.
	 */
	private int mEQValue;
	
	private ListView mEQListview;
	/**
	 * Parallel to mEQItemsInfo: row i shows mEQItems[i] with mEQItemsInfo[i], so the info array
	 * must be at least as long as the names array.
	 */
	private String[] mEQItems;
	private String[] mEQItemsInfo;
	
	ImageButton mImageButtonPlay;
	ImageButton mImageButtonBack;
	ImageButton mImageButtonNext;
	ImageButton mImageButtonVolumeUp;
	ImageButton mImageButtonVolumeDown;
	TextView mMusicTitle;
	private SeekBar mSeekbarVolume;
	private TextView mVolume;
	/**
	 * Static, so the last volume survives recreation of the activity; updateVolume keeps it within
	 * 0..15, and the buttons and seek bar keep it at 1 or more.
	 */
	public static int sMediaVolume;
	
	private SharedPreferences mPref;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Time in seconds (as a double) of the last accepted EQ change; onCreate seeds it, so a preset
	 * picked within 2.3 s of opening the screen is rejected.
	 */
	private double lLastSec = 0;

    private AlertDialog mBTDialog;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Stays null below Honeycomb, where callers fall back to showing BluetoothDialogBox directly.
     */
    private BTDialogChecker mBTDialogChecker;
	
 	/*
	 * Listening for media state changes
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Updates the title only when the broadcast says playing and carries both track and
		// artist; paused or incomplete broadcasts leave the previous title shown.
		@Override
		public void onReceive(Context context, Intent intent) {
			String track = intent.getStringExtra("track");
			String artist = intent.getStringExtra("artist");
			Boolean playing = intent.getBooleanExtra("playing", false);
			Bundle bnd = intent.getExtras();
			if(BTServiceConstants.D) Log.d(TAG, intent+"");
			if(BTServiceConstants.D) Log.d(TAG, bnd+"");

			if(playing && track != null && artist != null) {
				if(BTServiceConstants.D) Log.d(TAG, "Music info: "+artist+"::"+track);

				// Stored in MainMenuActivity's statics so that onResume can restore the title
				// after the screen comes back.
				MainMenuActivity.sArtist = artist;
				MainMenuActivity.sTrack = track;
				
				if(track != null && artist != null)
					mMusicTitle.setText(track+"-"+artist);
				else 
					mMusicTitle.setText("");
			}
		}
	};
    	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	  
		// Every setting read or written in this class lives in the private SYS_Pref preference
		// file.
		mPref = getSharedPreferences("SYS_Pref",MODE_PRIVATE);
		
		// When set, a progress dialog stays up while createThreadAndDialog waits for A2DP to
		// report connected.
		boolean profileLoading = getIntent().getBooleanExtra("loadingPopup", false);
		
		// Mode 0 selects the standard preset lists; any other value selects the bass lists.
		// onSharedPreferenceChanged repeats the same choice when the mode changes.
		if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0 )
		{
			mEQItems = getResources().getStringArray(R.array.phone_eq_array);
			mEQItemsInfo = getResources().getStringArray(R.array.media_eq_info);
		}
		else
		{
			mEQItems = getResources().getStringArray(R.array.phone_eq_array_bass);
			mEQItemsInfo = getResources().getStringArray(R.array.media_eq_info_bass);
		}

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> hmap;

		int count = mEQItems.length;

		for (int i = 0; i < count; i++) {
			hmap = new HashMap<String, String>();
			hmap.put("eq1", mEQItems[i]);
			hmap.put("eq2", mEQItemsInfo[i]);
			list.add(hmap);
		}
		String[] from = { "eq1", "eq2" };
		int[] to = { R.id.eq_name, R.id.eq_info };

		// Keys eq1 and eq2 fill the eq_name and eq_info views of each mediaeqitem row.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.mediaeqitem, from, to);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_media);
		
		View footer = getLayoutInflater().inflate(R.layout.mediae_eq_footer, null);
		
		mEQListview = (ListView)findViewById(R.id.media_eq_listView);
		// The footer is added before setAdapter and takes the position just past the last preset,
		// which onItemClick has to ignore.
		mEQListview.addFooterView(footer);
		mEQListview.setAdapter(adapter);
		mEQListview.setItemsCanFocus(false);
		mEQListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mEQValue = mPref.getInt("preference_a2dp_eq", 0);
		// In single-choice mode this marks the stored preset, index 0 by default, as the one
		// checked row.
		mEQListview.setItemChecked(mEQValue, true);
		
		mMusicTitle = (TextView) findViewById(R.id.txt_media_title);
		mImageButtonPlay = (ImageButton) findViewById(R.id.imgBtnMedia_play);
		mImageButtonBack = (ImageButton) findViewById(R.id.imgBtnMedia_back);
		mImageButtonNext = (ImageButton) findViewById(R.id.imgBtnMedia_next);
		mImageButtonPlay.setOnClickListener(this);
		mImageButtonBack.setOnClickListener(this);
		mImageButtonNext.setOnClickListener(this);
		  
		mImageButtonVolumeDown = (ImageButton) findViewById(R.id.media_volume_down);
		mImageButtonVolumeUp = (ImageButton) findViewById(R.id.media_volume_up);
		mSeekbarVolume = (SeekBar) findViewById(R.id.seekBar_media_volume);
		mVolume = (TextView) findViewById(R.id.txt_media_volume);
		mImageButtonVolumeDown.setOnClickListener(this);
		mImageButtonVolumeUp.setOnClickListener(this);
		mSeekbarVolume.setOnSeekBarChangeListener(this);

		mEQListview.setOnItemClickListener(this);
		
		BTServiceReceiver receiver = new BTServiceReceiver();
		// Sends SMOD:0 to the main menu target each time the screen is created.
		receiver.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu", "SMOD:0");
		
		init();
		
		if (profileLoading)
			createThreadAndDialog();
		
		// Register for all possible intents related to media state change
	 	// These are sent by media players to notify any event processors (us)
	 	IntentFilter iF = new IntentFilter();
	 	// The receiver is registered for these player actions here and unregistered in onDestroy,
	 	// so the two calls must stay paired.
	 	iF.addAction("com.android.music.metachanged");
	 	iF.addAction("com.android.music.playstatechanged");
	 	iF.addAction("com.android.music.playbackcomplete");
	 	iF.addAction("com.lge.music.metachanged");
	 	iF.addAction("com.lge.music.playstatechanged");
	 	iF.addAction("com.lge.music.playbackcomplete");
	 	
	 	iF.addAction("com.pantech.app.music.skt.metachanged");
	 	iF.addAction("com.pantech.app.music.skt.playstatechanged");
	 	iF.addAction("com.pantech.app.music.skt.playbackcomplete");
		iF.addAction("com.pantech.app.music.metachanged");
	 	iF.addAction("com.pantech.app.music.playstatechanged");
	 	iF.addAction("com.pantech.app.music.playbackcomplete");
	 	
	 	iF.addAction("com.android.music.asyncopencomplete");
	 	iF.addAction("com.htc.music.metachanged");
	 	iF.addAction("fm.last.android.metachanged");
	 	iF.addAction("com.sec.android.app.music.metachanged");
	 	iF.addAction("com.nullsoft.winamp.metachanged");
	 	iF.addAction("com.amazon.mp3.metachanged");
	 	iF.addAction("com.miui.player.metachanged");
	 	iF.addAction("com.real.IMP.metachanged");
	 	iF.addAction("com.sonyericsson.music.metachanged");
	 	iF.addAction("com.rdio.android.metachanged");
	 	iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
	 	iF.addAction("com.andrew.apollo.metachanged");
	 	
	 	// Register the receiver for the above actions
	 	registerReceiver(mReceiver, iF);
	 	
 		// Prevent rapid repeated clicks
 		double msec = System.currentTimeMillis();
 		// Converts milliseconds to fractional seconds, the unit the debounce in onItemClick
 		// compares against.
 		msec = msec/1000;
 		lLastSec = msec;
 		
 		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
 		// The Bluetooth profile proxy API used by BTDialogChecker needs Honeycomb.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
 			mBTDialogChecker = new BTDialogChecker();

	}
	  
	/**
	 * Shows a progress dialog, then a background thread checks preference_a2dp_connected once a
	 * second, up to five times, before asking the handler to dismiss the dialog. If the flag turns
	 * true on the third check, the dialog closes after about 3 s; otherwise it closes after about
	 * 5 s. An interrupt ends the wait early.
	 */
	private void createThreadAndDialog() {
		mProgressDialog = ProgressDialog.show(this, null,  Html.fromHtml("<big>" + getBaseContext().getString(R.string.mode_change) + "</big>"));

		Thread thread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
			boolean a2dpConnected = false;
			int a2dpCount = 0;

			while(!a2dpConnected && a2dpCount < 5) {
				try {
					Thread.sleep(1000);
					a2dpCount++;
					if (!mPref.getBoolean("preference_a2dp_connected", false)) {
						continue;
					} else
						a2dpConnected = true;
				} catch(InterruptedException ex) {
					break;
				}
			}
			// Sent whether or not A2DP connected, so the dialog never outlives the wait.
			handler.sendEmptyMessage(0);
			          }
		});

		thread.start();
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread, where the
	 * dialog may be dismissed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
        @Override
			public void handleMessage(Message msg)
        {
        	if (mProgressDialog != null)
        		mProgressDialog.dismiss();
        }
	};
	
	
	/**
	 * Shows the remembered static volume on the seek bar and label as soon as the views exist.
	 */
	private void init()
	{
		updateVolume(sMediaVolume);
		mMusicTitle.setSelected(true);
	}
	
	
	public void onResume()
	{
		// Registered here and removed in onPause, so preference-driven updates reach the views
		// only while the screen is in the foreground.
		mPref.registerOnSharedPreferenceChangeListener(this);
		
		super.onResume();
		
		// request the current equalizer and volume from the device

		Thread thread = new Thread(new Runnable() {
			// Asks the device for its current EQ and then its volume, 100 ms apart so the two
			// commands are not sent back to back. Any exception is swallowed, and the answers come
			// back only as preference changes.
			@Override
			public void run() {
				try {
					getEqualization();
					Thread.sleep(100);
					
					getMediaVolume();
					} catch (Exception ex) {}
			}
		});

		thread.start();
		
		// The title shows as track-artist and is cleared when either part is missing.
		if (MainMenuActivity.sTrack != null && MainMenuActivity.sArtist != null)
			mMusicTitle.setText(MainMenuActivity.sTrack+"-"+MainMenuActivity.sArtist);
		else
			mMusicTitle.setText("");
		
	}

	protected void onPause() {
		// Unregister the listener on this shared preference
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	
	public void onDestroy() 
	{
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	
	/**
	 * Saves the preset first and then sends it. For value 2 the command is S_EQ:A2P:2. commit
	 * writes synchronously, and while the listener is registered it triggers
	 * onSharedPreferenceChanged, which re-checks the same row.
	 */
	public void setEqualization(int value) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("preference_a2dp_eq",value);
		ed.commit();
		
		String msg = "S_EQ:A2P:" + String.valueOf(value);
		BTServiceReceiver receiver = new BTServiceReceiver();
		receiver.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.EQmain", msg);
	}
	
	/**
	 * Only sends the G_EQ request; the list changes only when preference_a2dp_eq changes.
	 */
	public void getEqualization(){
		BTServiceReceiver receiver = new BTServiceReceiver();
		receiver.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.EQmain", "G_EQ");	
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// An EQ change re-checks the matching row without sending anything back to the device.
		if( key.equals("preference_a2dp_eq") ){
			mEQValue = sharedPreferences.getInt(key, 0);
			mEQListview.setItemChecked(mEQValue, true);
		}
		else if ( key.equals("preference_sys_volume") ) {
			updateVolume(sharedPreferences.getInt(key,0));
		}
		else if ( key.equals("preference_sys_firmwareEqMode")) {
			if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0)
			{
				mEQItems = getResources().getStringArray(R.array.phone_eq_array);
				mEQItemsInfo = getResources().getStringArray(R.array.media_eq_info);
			}
			else
			{
				mEQItems = getResources().getStringArray(R.array.phone_eq_array_bass);
				mEQItemsInfo = getResources().getStringArray(R.array.media_eq_info_bass);
			}

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> hmap;

			for (int i = 0; i < mEQItems.length; i++) {
				hmap = new HashMap<String, String>();
				hmap.put("eq1", mEQItems[i]);
				hmap.put("eq2", mEQItemsInfo[i]);
				list.add(hmap);
			}
			String[] from = { "eq1", "eq2" };
			int[] to = { R.id.eq_name, R.id.eq_info };

			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.mediaeqitem, from, to);
			mEQListview = (ListView)findViewById(R.id.media_eq_listView);
			mEQListview.setAdapter(adapter);

			mEQValue = sharedPreferences.getInt("preference_a2dp_eq", 0);
			mEQListview.setItemChecked(mEQValue, true);
		}

	}
		
	/**
	 * Simple holder pairing a preset name with its description text.
	 */
	class mediaEqItem{
		String eq_name;
		String eq_name_info;
		
		public mediaEqItem(String name, String info){	
			eq_name = name;
			eq_name_info = info;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// A tap on the footer falls here; the list has already moved the check to that row, so the
		// saved preset is re-checked instead.
		if (position >= mEQItems.length)
		{
			mEQListview.setItemChecked(mEQValue, true);
			return;
		}
		
		// Without a device connection, the click is undone and a dialog is shown, either after the
		// profile check or directly on old platforms.
		if(	!mPref.getBoolean("preference_sys_connected", false)) {
			mEQListview.setItemChecked(mEQValue, true);
			if (mBTDialogChecker != null) 
		    	mBTDialogChecker.checkStart();
		    else
		    	BluetoothDialogBox();
			return;
		}

		// In speaker mode no preset may be changed, so the click is undone and a notice is shown.
		if (mPref.getBoolean("preference_sys_speakermode", false))
		{
			mEQListview.setItemChecked(mEQValue, true);
			SpeakerModeDialogBox();
			return;
		}

		// Rejects presets picked less than 2.3 s after the last accepted one. With the last change
		// at 100.0 s, a click at 101.5 gives 1.5, which is rejected with a toast; a click at 102.5
		// gives 2.5 and goes through. The inner test is false only when lLastSec is 0.
		double msec = System.currentTimeMillis();
		msec = msec/1000;
		double dDiff = msec - lLastSec;

		if (dDiff < 2.3) {
			if( dDiff != msec ) {
				Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				mEQListview.setItemChecked(mEQValue, true);
				return;
			}
		}

		// Only accepted changes move the timestamp, so rejected clicks do not extend the wait.
		lLastSec = msec;

		mEQValue = position;		
		setEqualization(position);
		
		Toast.makeText(this, mEQItems[position].toString(), Toast.LENGTH_SHORT).show();

		// Starts the floating EQ service when overlays need no runtime permission (before M) or
		// are already allowed. Otherwise it opens this app's overlay permission screen with
		// request code 1234.
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
				Settings.canDrawOverlays(this) )
			startService(new Intent(this, FloatingEQService.class));
		else {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 1234);
		}
	}


	@Override
	public void onClick(View v) {
	
		// Every button needs the device connection; without it the same dialog path as onItemClick
		// runs.
		if(	!mPref.getBoolean("preference_sys_connected", false)) {
			if (mBTDialogChecker != null) 
		    	mBTDialogChecker.checkStart();
		    else
		    	BluetoothDialogBox();
			return;
		}

		int id = v.getId();
		switch (id) {
			case R.id.imgBtnMedia_play: 
				controlMusic(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				break;
			case R.id.imgBtnMedia_back: 
				controlMusic(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
				break;
			case R.id.imgBtnMedia_next: 
				controlMusic(KeyEvent.KEYCODE_MEDIA_NEXT);
				break;
			case R.id.media_volume_down :
				// Volume down stops at 1 and volume up at 15. Each press sends SVOL and updates
				// the view. At 2, down sends SVOL:1; at 15, up does nothing.
				if(sMediaVolume > 1){
					setMediaVolume(sMediaVolume-1);
 					updateVolume(sMediaVolume-1);
				}
				break;
			case R.id.media_volume_up :
				if(sMediaVolume < 15) {
					setMediaVolume(sMediaVolume+1);
					updateVolume(sMediaVolume+1);
				}
				break;
		}

	}
	

	/**
	 * Values above 15 are ignored outright, and negatives clamp to 0. setProgress(0) then fires
	 * onProgressChanged, which pushes the bar to 1. So -3 finally shows Vol.1, while 20 leaves
	 * everything unchanged.
	 */
	private void updateVolume(int volume){
		if(volume>15)
			return;
		
		if(volume<0){
			sMediaVolume=0;
		}else{
			sMediaVolume=volume;
		}

		mSeekbarVolume.setProgress(sMediaVolume);
		mVolume.setText("Vol." + Integer.toString(sMediaVolume));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar's effective minimum is 1. Moving it to 0 re-sets it to 1, which calls this
		// method again with progress 1 and fromUser false.
		if(progress == 0) {
			mSeekbarVolume.setProgress(1);
			return;
		}
		sMediaVolume=progress;
		mVolume.setText("Vol." + Integer.toString(sMediaVolume));
		// Only user drags send SVOL. Programmatic updates from updateVolume and the device's own
		// reports are not echoed back.
		if(fromUser){
			setMediaVolume(sMediaVolume);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	
	/**
	 * First tries to hand the key to the audio service directly, using reflection on the hidden
	 * ServiceManager and IAudioService classes. If any step throws, it falls back to an ordered
	 * ACTION_MEDIA_BUTTON broadcast that carries the same event.
	 */
	public void handleMediaKeyEvent(KeyEvent key) {
		Boolean success = false;
		try {
		 IBinder b = (IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("checkService",String.class).invoke(null, Context.AUDIO_SERVICE);
			Object a = Class.forName("android.media.IAudioService$Stub").getDeclaredMethod("asInterface", IBinder.class).invoke(null, b);
			Class.forName("android.media.IAudioService").getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class).invoke(a, key);
		success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		if(!success) {
		try {
			Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, key);
			sendOrderedBroadcast(keyIntent, null);
	 } catch (Exception e) {
			e.printStackTrace();
		}   
		}
	}

	/**
	 * A key down followed by a key up makes one complete press for the player.
	 */
	public void controlMusic(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		handleMediaKeyEvent(event);
		event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		handleMediaKeyEvent(event);
	}
	
	/**
	 * For value 7 the command sent is SVOL:7.
	 */
	private void setMediaVolume(int value){
		String msg = "SVOL:"+String.valueOf(value);
		BTServiceReceiver receiver = new BTServiceReceiver();
		receiver.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu", msg);	
	}
	
	private void getMediaVolume(){
		BTServiceReceiver receiver = new BTServiceReceiver();
		receiver.sendSPPCmd(this,"com.gt.android.BTServiceSBongo.MainMenu", "GVOL");	
	}
	
    /**
     * Checks whether one of the product's devices is connected over HSP or A2DP. checkStart
     * requests both profile proxies. Each listener stores its proxy and calls tryCheckHspA2dp,
     * which acts only once both proxies have arrived. It then shows a dialog and closes both
     * proxies via checkEnd, so the next checkStart waits for both again.
     */
    class BTDialogChecker { 
		protected BluetoothHeadset mBluetoothHeadset;
		protected BluetoothA2dp mBluetoothA2dp;
	 	
		private BluetoothProfile.ServiceListener mHspProfileListener = new BluetoothProfile.ServiceListener() {
			
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
			   if(profile == BluetoothProfile.HEADSET) {
			      mBluetoothHeadset = (BluetoothHeadset) proxy;
			      tryCheckHspA2dp();
			   } 
			}
			
			 public void onServiceDisconnected(int profile) {
			     if(profile == BluetoothProfile.HEADSET) {
			         mBluetoothHeadset = null;
			     }
			 }
		};
		
		private BluetoothProfile.ServiceListener mA2dpProfileListener = new BluetoothProfile.ServiceListener() {
			
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
	          if(profile == BluetoothProfile.A2DP) {
	             mBluetoothA2dp = (BluetoothA2dp) proxy;
	             tryCheckHspA2dp();
	          } 
	      }
	
	      public void onServiceDisconnected(int profile) {
	          if(profile == BluetoothProfile.A2DP) {
	              mBluetoothA2dp = null;
	          }
	      }
		};
		
		/**
		 * Counts a device only if Utils.isOwnModel accepts its name and the headset proxy reports
		 * it as STATE_CONNECTED.
		 */
		private boolean isConnectedHsp() {
			boolean isConnected = false;
							
			List<BluetoothDevice> connectedHsp = mBluetoothHeadset.getConnectedDevices();
			
			if(connectedHsp != null && connectedHsp.size() > 0) {
				for(BluetoothDevice device : connectedHsp) {
					if(Utils.isOwnModel(device.getName())) { 
						if(mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
							isConnected = true;
							break;
		}
					}
				}
			}
				
			if(BTServiceConstants.D) Log.d(TAG, "isConnectedHsp : " + isConnected);
			return isConnected;
			}
	 
		private boolean isConnectedA2dp() {
			boolean isConnected = false;
			
			List<BluetoothDevice> connectedA2dp = mBluetoothA2dp.getConnectedDevices();
				
			if(connectedA2dp != null && connectedA2dp.size() > 0) {
				for(BluetoothDevice device : connectedA2dp) {
					if(Utils.isOwnModel(device.getName())) { 
						if(mBluetoothA2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
							isConnected = true;
							break;
						}
					}
				}
			}
			
			// Only ever sets the flag to true. The wait loop in createThreadAndDialog polls this
			// same flag.
			if (isConnected) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("preference_a2dp_connected",true);
				editor.commit();
			}
			
			if(BTServiceConstants.D) Log.d(TAG, "isConnectedA2dp : " + isConnected);
			return isConnected;
		}
		
		
		void checkStart() {
			boolean proxyReturnHsp = false;
			boolean proxyReturnA2dp = false;
			
			// With the adapter off, no proxies are requested and the pairing error shows at once.
			if (mBluetoothAdapter.isEnabled()) {
				proxyReturnHsp = mBluetoothAdapter.getProfileProxy(getApplicationContext(), mHspProfileListener, BluetoothProfile.HEADSET);
				proxyReturnA2dp = mBluetoothAdapter.getProfileProxy(getApplicationContext(), mA2dpProfileListener, BluetoothProfile.A2DP);
				
				Log.d(TAG,"proxyreturnhsp : "+proxyReturnHsp+" proxyreturna2dp : "+proxyReturnA2dp);
			} else 
				BluetoothDialogBox();
			
		}
		
		private void checkEnd() {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			
			mBluetoothHeadset = null;
			mBluetoothA2dp = null;
		}
		
		private void tryCheckHspA2dp() {
			if ((mBluetoothHeadset != null) && (mBluetoothA2dp != null)) {
				boolean isHspConnected = isConnectedHsp(); /* check hsp connected */
				boolean isA2dpConnected = isConnectedA2dp(); /* check a2dp connected */
				
				// If a profile link exists but the SPP flag is false, one of two SPP dialogs is
				// chosen by the on/off preference checked below. With no profile link at all, the
				// pairing error dialog shows.
				if (isHspConnected || isA2dpConnected) {
					if(!mPref.getBoolean("preference_sys_connected", false)) {
						if(mPref.getBoolean("preference_zello_onoff", false)) {
				         		WTDialogBox();
						} else { SPPDialogBox(); }
					}														
				} else {
					BluetoothDialogBox();
				}
				checkEnd();
			}
		}
	}
    
	/**
	 * The dialog is built and shown on the first call and only re-shown later. Its OK button needs
	 * no code, because the dialog closes itself on a button click.
	 */
	private void BluetoothDialogBox() {
		if (mBTDialog != null)
			mBTDialog.show();
		else {
			mBTDialog = (new AlertDialog.Builder(this))
		   	    .setTitle( getString(R.string.pairing_error_title) )
		   	    .setMessage( getString(R.string.pairing_error_message) )
		   	    .setPositiveButton( getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		   	    			public void onClick(DialogInterface dialog, int whichButton) {
		   	    			}
		   	    		})
		   	    .show();
		}
	}
	
    private AlertDialog mSPPDialog;
    /**
     * Built once and re-shown on later calls; used when a profile is connected but the SPP link is
     * not and the walkie-talkie setting is off.
     */
    private void SPPDialogBox() {
    	if (mSPPDialog != null)
	    	mSPPDialog.show();
	    else {
    	    mSPPDialog = (new AlertDialog.Builder(this))
    	   	    .setTitle( getString(R.string.pairing_error_title) )
    	   	    .setMessage(getString(R.string.spp_dialog_not_walkietalkie))
    	   	    .setPositiveButton( getString(android.R.string.ok), new DialogInterface.OnClickListener() {
    	   	    			public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
    	   	    			}
    	   	    		})
    	   	    .show();
	    }
    }
   
    private AlertDialog mWTDialog;
    /**
     * Same caching as SPPDialogBox, with the message for the case where the walkie-talkie setting
     * is on.
     */
    private void WTDialogBox() {
    	if (mWTDialog != null)
	    	mWTDialog.show();
	    else {
    	    mWTDialog = (new AlertDialog.Builder(this))
    	   	    .setTitle( getString(R.string.pairing_error_title) )
    	   	    .setMessage(getString(R.string.spp_dialog_in_walkietalkie))
    	   	    .setPositiveButton( getString(android.R.string.ok), new DialogInterface.OnClickListener() {
    	   	    			public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
    	   	    			}
    	   	    		})
    	   	    .show();
	    }
	}

	/**
	 * Unlike the other dialogs, a new speaker-mode notice is built on every call.
	 */
	private void SpeakerModeDialogBox() {
		AlertDialog.Builder dialog = (new AlertDialog.Builder(this))
			.setTitle(getString(R.string.speakermode_error_title))
			.setMessage(getString(R.string.speakermode_error_message))
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		dialog.show();
	}
}

/*
 * Drives an SD-card MP3 player over a Bluetooth serial link. Each button sends a short text
 * command through BTServiceReceiver.sendSPPCmd, and the screen changes when keys in the "SYS_Pref"
 * or "EQ_MP3_Pref" preference files change, through onSharedPreferenceChanged. Unless the activity
 * is returning from the number picker, onResume polls the counter, the full status and the folder
 * name in that order on a background thread. The shared fields currentIndex, totalCounter,
 * folder_total and isFolderSearch feed updateCounter, which redraws the current, next and back
 * labels with wrap-around. Timed progress dialogs cover mode changes and folder moves, and onClick
 * drops taps that come within one second of the last accepted one or while a loading timer runs.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class SdCardActivity extends Activity
implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	
	private static final String TAG = SdCardActivity.class.getSimpleName(); 
	/**
	 * Codes passed to showLoadingDlg to pick its message and timeout; NEXT_FOLDER and BACK_FOLDER
	 * also pick the command that moveToFolder sends.
	 */
	public static final int FOLDER_SEARCH_ON = 0;
	public static final int FOLDER_SEARCH_OFF = 1;
	public static final int NEXT_FOLDER = 2;
	public static final int BACK_FOLDER = 3;
	
	/**
	 * Equalizer modes. changeEQMode cycles through 0 to 4 and wraps, and the value also indexes
	 * mEQItems for the toast text, so both string arrays need at least five entries.
	 */
	static final int EQ_MOBIFREN = 0;
	static final int EQ_KMODE = 1;
	static final int EQ_IMODE = 2;
	static final int EQ_XMODE = 3;
	static final int EQ_SMODE = 4;
	
	/**
	 * Last value of preference_mp3_sdcard; showInfo gives text only for 0 and 1, and for those it
	 * closes the activity once acknowledged.
	 */
	private int SDCardState;	
	
	SharedPreferences		mPref;
	SharedPreferences		mp3_pref;
	private int 		playState;
	/**
	 * One-based track or folder position shown to the user. preference_mp3_filenum is read with +1
	 * added, and onActivityResult compares currentIndex-1 against the picker index.
	 */
	private int 		currentIndex=1;
	private int 		totalCounter;
	private int 		set_EQMode;
	
	/**
	 * Player states kept in playState. NEXT and BACK are passed to updatePlayer, but they match
	 * none of its cases, so they leave playState and the search button as they are.
	 */
	static final int PAUSE = 0;
	static final int PLAY = 1;
	static final int NEXT = 2;
	static final int BACK = 3;
	
	/**
	 * Play modes, sent to the device as SPMD:<value> by setPlayMode.
	 */
	static final int PLAY_MODE_OFF = 0;
	static final int PLAY_MODE_RANDOM = 1;
	
	private int 		set_playMode;
	/**
	 * True while folder search is on. It makes folder_total, not totalCounter, the range for the
	 * counters and for the number picker's maximum.
	 */
	private boolean		isFolderSearch;
	
	private int 		volume = 10;	
	/**
	 * Becomes true once updateCounter sees a nonzero song total. While it is false, the play
	 * button requests the song count instead of sending PLAY.
	 */
	private boolean		flag_sync = false;
	/**
	 * Cleared the first time updatePlayer(PLAY) runs; until then the play button starts the
	 * rotating sync animation.
	 */
	private boolean		isFirst = true;
	/**
	 * Set before the number picker opens so that the next onResume skips its status poll.
	 */
	private boolean		fromQuickSearch = false;
	
	private String[] 	mEQItems;

	private TextView 	txt_folderName; 
	private TextView 	txt_folderCounter;
	private TextView 	txt_currentCounter,txt_nextCounter,txt_backCounter;
	private TextView 	txt_songSubject;
	private ImageView 	img_folder_counter;
	private TextView 	txt_volume;    
	private SeekBar   	seek_volume;    
	
	private ImageButton btn_play;
	private ImageButton btn_back;
	private ImageButton btn_next;
	private ImageButton btn_volume_up;
	private ImageButton btn_volume_down;
	private ImageButton btn_play_eq;
	private ImageButton btn_search;
	private ImageButton btn_mode;
	private ImageButton btn_folderSearch_OnOff;
	private ImageButton btn_folderSearch_right;
	private ImageButton btn_folderSearch_left;
		
	private int			folder_total;    
	
	private boolean		requestCheckFavoriteValid;
	private String		selectedFavoriteName;
	private int 		selectedFavoriteIndex;
	
	private Animation	mAnirotate;
	private boolean		isNeedUpdateFolderName = false;
	
	private ProgressDialog  mProgressDialog;    
	/**
	 * Timer thread behind the folder loading dialog; while it is alive, onClick ignores every tap.
	 */
	Thread showLoadingThread = null;
	
    /**
     * Created on the main thread, so its messages run there; this lets the background timer in
     * createThreadAndDialog close the dialog. Any message dismisses it.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(mProgressDialog  != null)
				mProgressDialog.dismiss();
		};
	}; 	
	
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.activity_sdcard);
		
		// The "loadingPopup" extra decides whether the three-second mode-change dialog appears.
		boolean showDialog = getIntent().getBooleanExtra("loadingPopup", false);
		
		mPref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
		mp3_pref = getSharedPreferences("EQ_MP3_Pref", MODE_PRIVATE);
		
		// A firmware EQ mode of 0 selects the standard labels and any other value the bass labels;
		// changeEQMode and getEQMode use the same test to pick the icons for modes 3 and 4.
		if(mPref.getInt("preference_sys_firmwareEqMode", 0) == 0) {
			mEQItems = getResources().getStringArray(R.array.phone_eq_array);
		} else {
			mEQItems = getResources().getStringArray(R.array.phone_eq_array_bass);
		}
				
		btn_play = (ImageButton) findViewById(R.id.imageButton_play);
		btn_back = (ImageButton) findViewById(R.id.imageButton_back);
		btn_next = (ImageButton) findViewById(R.id.imageButton_next);
		btn_volume_up = (ImageButton) findViewById(R.id.imageButton_volume_up);
		btn_volume_down = (ImageButton) findViewById(R.id.imageButton_volume_down);
		txt_currentCounter = (TextView) findViewById(R.id.txt_currentcounter);
		txt_nextCounter = (TextView) findViewById(R.id.txt_nextcounter);
		txt_backCounter = (TextView) findViewById(R.id.txt_backcounter);		
		txt_volume = (TextView) findViewById(R.id.txt_volume);
		btn_play_eq = (ImageButton) findViewById(R.id.imageButton_eq);
		btn_search = (ImageButton) findViewById(R.id.imageButton_search);
		btn_mode = (ImageButton) findViewById(R.id.imageButton_mode);
		btn_folderSearch_OnOff = (ImageButton) findViewById(R.id.imageButton_foldersearch_onoff);
		btn_folderSearch_right = (ImageButton) findViewById(R.id.imageButton_folder_search_right);
		btn_folderSearch_left  = (ImageButton) findViewById(R.id.imageButton_folder_search_left);
		img_folder_counter  = (ImageView)findViewById(R.id.imageView_folder_counter);
		txt_folderCounter = (TextView)findViewById(R.id.textView_folder_counter);
		txt_folderName = (TextView) findViewById(R.id.txt_foldersubject);		
		
		btn_play.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_play_eq.setOnClickListener(this);
		btn_volume_up.setOnClickListener(this);
		btn_volume_down.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_mode.setOnClickListener(this);
		btn_folderSearch_OnOff.setOnClickListener(this);
		btn_folderSearch_right.setOnClickListener(this);
		btn_folderSearch_left.setOnClickListener(this);
		
		seek_volume = (SeekBar) findViewById(R.id.seekBar_volume);
		seek_volume.setOnSeekBarChangeListener(SdCardActivity.this);
		
		BTServiceReceiver btSend = new BTServiceReceiver();
		// Sends SMOD:1 to the MainMenu target once, at creation.
		btSend.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", "SMOD:1");
		
		// init writes to the views found above, so it has to come after the findViewById calls.
		init();
		
		if(showDialog) {
			createThreadAndDialog();
		}
		
		// The listeners are registered after init, so the defaults set there are not overwritten
		// by callbacks during setup.
		mp3_pref.registerOnSharedPreferenceChangeListener(this);
		mPref.registerOnSharedPreferenceChangeListener(this);
	}
	
	/* Shows the mode change dialog for three seconds. */
	private void createThreadAndDialog() {	
		

		// The dialog opens on the main thread; the worker sleeps 3000 ms and then posts to
		// handler, which dismisses it.
		mProgressDialog    = ProgressDialog.show(this, null, Html.fromHtml("<big>" + getBaseContext().getString(R.string.mode_change)+ "</big>"));
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * A progress of 0 is pushed back to 1. That re-enters this callback with progress 1 and
	 * fromUser false, so volume never falls below 1 and the correction itself sends no command.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {                      		

	            if(progress == 0){
	                seek_volume.setProgress(1);
	            }
	            else{
	            	volume = progress;
	                txt_volume.setText("Vol." + Integer.toString(volume));
	                // Only drags by the user send SVOL. setProgress calls from init, updateVolume
	                // or a preference change only refresh the label, so a volume reported by the
	                // device is not echoed back.
	                if(fromUser) {
	                	setVolume(volume);
	                }
	            }
		
	}


	private void init() {
		// Falls back to 10 when no volume has been stored yet.
		volume = mp3_pref.getInt("preference_mp3_volume", 10);
		seek_volume.setProgress(volume);
		txt_volume.setText("Vol." + Integer.toString(volume));		 
		
		// Local modes start at off and the first EQ; preference_mp3_mode and preference_mp3_eq
		// replace them when those keys change.
		set_playMode = PLAY_MODE_OFF;
		set_EQMode = EQ_MOBIFREN;
		btn_play_eq.setImageResource(R.drawable.ani_btn_eq_mobifren);			

		requestCheckFavoriteValid = false;
		isFolderSearching = false;

		
		txt_currentCounter.setSelected(true);
		
		txt_songSubject = (TextView) findViewById(R.id.txt_songsubject);
		// Rotating animation on the play button that marks syncing. Other methods compare
		// btn_play.getAnimation() with it to decide whether to clear it.
		mAnirotate = AnimationUtils.loadAnimation(this, R.anim.rotate);        
		mAnirotate.setAnimationListener(new Animation.AnimationListener() {

			
			public void onAnimationStart(Animation anim) { 
				
			}

			
			public void onAnimationRepeat(Animation animation) {
				
			}

			
			public void onAnimationEnd(Animation animation) {
				
			} 
		});
		
		// With totalCounter still 0, this hides the neighbour labels and leaves flag_sync false.
		updateCounter();
		
		// Passing true turns folder search off, so the screen starts in all-folder mode.
		setFolderSearchMode(true);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from the number picker skips the poll. Otherwise the three requests go out 400
		// ms apart on a background thread, so the main thread is not blocked by the sleeps.
		if (fromQuickSearch) {
			fromQuickSearch = false;
		} else {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(400);
						getMP3Counter();
						Thread.sleep(400);
						getAllStatus();
						Thread.sleep(400);
						getFolderName();						
					} catch (InterruptedException e) {
					}
				}
			}.start();
		}
	}
	
	@Override
	protected void onPause() {
		if ((null != btn_play) && (btn_play.getAnimation() == mAnirotate)) {
			btn_play.clearAnimation();
		}

		// Closing the dialog and interrupting its timer wakes the timer at once; its own dismiss
		// then finds the dialog already closed.
		if (mFolderSearchDlg != null) {
			mFolderSearchDlg.dismiss();
			showLoadingThread.interrupt();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Both listeners are removed so a destroyed activity no longer reacts to preference
		// changes.
		mPref.unregisterOnSharedPreferenceChangeListener(this);
		mp3_pref.unregisterOnSharedPreferenceChangeListener(this);
		if(mProgressDialog  != null)
			mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	private ProgressDialog mFolderSearchDlg;

	
	static final int OverIndexDialog=1;
	static final int InvalidFavoriteDialog=0;
	/**
	 * One toast is reused, so repeated rejected taps update a single toast instead of queueing
	 * several.
	 */
	private Toast mToast;
	public void onClick(View v) {
		// While the folder loading timer is alive, taps on every button are dropped, not only taps
		// on folder buttons.
		if (null != showLoadingThread) {
			if (showLoadingThread.isAlive()) return; 
		}
		
		// Debounce in seconds. lLastSec starts at 0, so on the first tap gap equals lSec and the
		// tap passes. A tap 0.6 s after the last accepted one is rejected with a toast and does
		// not move lLastSec.
		double lSec = new Date().getTime() / 1000d;
		double gap = lSec - lLastSec;
		
		if (gap < 1 && gap != lSec) {
			String msg = getResources().getString(R.string.try_again);
			if (null == mToast) {
				mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
			}
			mToast.show();
			
			return;
		} else {
			lLastSec = lSec;
		}
		
		
		switch(v.getId()) {
		
		case R.id.imageButton_play:
			
			// Clearing this lets the next folder move show its loading dialog again.
			isFolderSearching = false;
			
			if(!flag_sync) {   
				/* 음악 목록이 동기화되지 않은 경우 */                        
				if (btn_play.getAnimation() == mAnirotate) {
					btn_play.clearAnimation();
				}
				if(isFirst) {         			
					/* 처음 SYNC 진행 */
					btn_play.setImageResource(R.drawable.ani_button_sdcard_sync);           		
					btn_play.startAnimation(mAnirotate);
					// On the first sync with the player paused, PLAY is sent and the state is
					// assumed to be PLAY; otherwise only the song count is requested.
					if(playState == PAUSE) {
						txt_songSubject.setText(R.string.sdcard_click_syncing);
						playS400();
						playState = PLAY; 
					}
					else {
						txt_songSubject.setText(R.string.sdcard_click_syncing);
						getMP3Counter();
					}
				} 
				else {
					/* 재 SYNC 진행 */
					txt_songSubject.setText(R.string.sdcard_click_syncing);
					getMP3Counter();
				}     
			}
			else
			{
				// Once synced, every press sends PLAY; the displayed state changes only when
				// preference_mp3_status reports back.
				playS400();
			}            
			break;

		case R.id.imageButton_back:
			
			// Sends BACK; updatePlayer(BACK) changes nothing, and the counter moves when
			// preference_mp3_filenum arrives.
			sendMP3Broadcast("BACK");
			updatePlayer(BACK);        
			break;

		case R.id.imageButton_next:
			
			sendMP3Broadcast("FORW");
			updatePlayer(NEXT);
			break;        

		case R.id.imageButton_volume_up:
			// updateVolume ignores values outside 1..15, so pressing up at 15 or down at 1 does
			// nothing.
			updateVolume(volume + 1);
			break;
			
		case R.id.imageButton_volume_down:            	
			updateVolume(volume - 1);
			break;

		case R.id.imageButton_eq:
			// In speaker mode only the error dialog shows. Otherwise the EQ advances one step, is
			// stored and sent, and the floating EQ service is started.
			if(mPref.getBoolean("preference_sys_speakermode", false)) {            		
				SpeakerModeDialogBox();
				break;
			}
			else
				changeEQMode();            		            		
			setEqualization(set_EQMode);
			
			// From API 23, drawing over other apps needs a user grant. Without it, the settings
			// screen opens and the floating EQ service is not started on this tap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//Check if the permission is already available.
				if (!Settings.canDrawOverlays(this)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + this.getPackageName()));
					startActivityForResult(intent, 1234);
					return; 
				}
			}
			
			startService(new Intent(this, FloatingEQService.class));
			break;

		case R.id.imageButton_search:
			// Search is disabled while paused; returning here also leaves fromQuickSearch
			// untouched.
			if( playState == PAUSE ) return;
			
			fromQuickSearch = true;
			
			Intent intent = new Intent(this, NumberPickerActivity.class);
			// The maximum is folder_total in folder mode and totalCounter otherwise, never below
			// 1; cur is the one-based currentIndex.
			if(isFolderSearch) {
				intent.putExtra("max", (folder_total>0) ? folder_total : 1);
			}
			else {
				intent.putExtra("max", (totalCounter>0) ? totalCounter : 1);
			}
			
			intent.putExtra("cur", currentIndex);            		
			startActivityForResult(intent, REQUEST_NUMBERPICKER);
			break;

		case R.id.imageButton_mode:
			changePlayMode();
			break;

		case R.id.imageButton_foldersearch_onoff:
			// setFolderSearchMode takes true to mean off, so passing the current flag toggles it.
			// SFOL then tells the device, and the new flag picks the 9 s or the 1 s dialog.
			setFolderSearchMode(isFolderSearch);
			sendMP3Broadcast("SFOL");
			if(isFolderSearch) {
				txt_songSubject.setText("Song title");
				showLoadingDlg(FOLDER_SEARCH_ON);
				currentIndex = 1;
				updateCounter();
			}
			else
				showLoadingDlg(FOLDER_SEARCH_OFF);
			

			break;
			
		case R.id.imageButton_folder_search_right:
			txt_songSubject.setText("Song title");
			// Sends FFOR; the 9 s dialog shows only for the first move since play was last
			// pressed. Random mode is cleared locally and its icon redrawn without sending SPMD.
			moveToFolder(NEXT_FOLDER);
			if (!isFolderSearching) {
				isFolderSearching = true;
				showLoadingDlg(NEXT_FOLDER);				
			}
			set_playMode = PLAY_MODE_OFF;
			getPlayMode();
			currentIndex = 1;
			updateCounter();
			break;
			
		case R.id.imageButton_folder_search_left:
			txt_songSubject.setText("Song title");
			moveToFolder(BACK_FOLDER);
			if (!isFolderSearching) {
				isFolderSearching = true;
				showLoadingDlg(BACK_FOLDER);
			}
			set_playMode = PLAY_MODE_OFF;
			getPlayMode();
			currentIndex = 1;
			updateCounter();
			break;

		default : break;
		}  
	}
	
	/**
	 * True after a folder move until play is pressed, so repeated folder taps show the dialog only
	 * once.
	 */
	private boolean isFolderSearching = false;
	private double lLastSec = 0;
	/**
	 * Timeouts are 9 s for turning folder search on or moving folders and 1 s for turning it off.
	 * An unknown mode leaves loadingTime 0: no dialog is created, but a timer still starts and at
	 * once dismisses any earlier dialog.
	 */
	private void showLoadingDlg(int mode) {
		String text = null;
		
		int loadingTime = 0; 
		
		switch(mode) {
		case FOLDER_SEARCH_ON:
			text = getBaseContext().getString(R.string.sdcard_change_foldersearch_mode_on);
			loadingTime = 9000;
			break;
		case FOLDER_SEARCH_OFF:
			text = getBaseContext().getString(R.string.sdcard_change_foldersearch_mode_off);
			loadingTime = 1000;
			break;
		case NEXT_FOLDER:
		case BACK_FOLDER:
			text = getBaseContext().getString(R.string.sdcard_change_get_foldersearch_mode);
			loadingTime = 9000;
			break;
		}
		
		// A final copy is needed because loadingTime is reassigned and the anonymous thread cannot
		// capture it.
		final int loadTime = loadingTime;

		if(loadingTime != 0) {
			mFolderSearchDlg = ProgressDialog.show(this, null, 
					Html.fromHtml("<big>" + text + "</big>"));
		}

		/* Dismiss the loading dialog after the timeout. */
		showLoadingThread = new Thread() { 
			public void run() {
				try {
					// onPause or the arrival of a folder name interrupts this sleep, which ends
					// the wait early.
					Thread.sleep(loadTime);
				} catch (Exception e) {
				}
				if (mFolderSearchDlg != null) {
					mFolderSearchDlg.dismiss();
				}
			}
		};
		showLoadingThread.start(); 
}
	/**
	 * Sends FFOR or FBAC; any other direction sends nothing.
	 */
	private void moveToFolder(int direction) {
		switch(direction) {

		

		case NEXT_FOLDER:
			sendMP3Broadcast("FFOR");
			break;

		case BACK_FOLDER:
			sendMP3Broadcast("FBAC");
			break;
		}        
	}

	/**
	 * true turns folder search off: it hides the arrows and the folder count and shows the
	 * all-folder label. false shows them, and if random play is on it calls changePlayMode, which
	 * with isFolderSearch already true can only select off and sends SPMD:0.
	 */
	private void setFolderSearchMode(boolean onoff) {

		/* Folder search mode on or off request. */

		if(onoff) {
			/* Folder mode off */
			isFolderSearch = false;
			btn_folderSearch_right.setVisibility(View.INVISIBLE);
			btn_folderSearch_right.setEnabled(false);
			btn_folderSearch_left.setVisibility(View.INVISIBLE);
			btn_folderSearch_left.setEnabled(false);            
			img_folder_counter.setVisibility(View.INVISIBLE);
			txt_folderCounter.setVisibility(View.INVISIBLE);
			txt_folderName.setText(R.string.all_folder);
			btn_folderSearch_OnOff.setImageResource(R.drawable.ani_btn_folder_off);

		}
		else {
			/* Folder mode on */
			isFolderSearch = true;
			btn_folderSearch_right.setVisibility(View.VISIBLE);
			btn_folderSearch_right.setEnabled(true);
			btn_folderSearch_left.setVisibility(View.VISIBLE);
			btn_folderSearch_left.setEnabled(true);            
			img_folder_counter.setVisibility(View.VISIBLE);
			txt_folderCounter.setVisibility(View.VISIBLE);
			btn_folderSearch_OnOff.setImageResource(R.drawable.ani_btn_folder_on);
			if(set_playMode == PLAY_MODE_RANDOM) {
				changePlayMode();
			}

		}     
	}

	/**
	 * The picker index is treated as zero-based, since currentIndex-1 is compared with it.
	 * Example: totalCounter 20, currentIndex 5, picker returns 7. Then 7 < 20 and 4 != 7, so
	 * SELE:7 is sent and the play button spins until the counter updates.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (reqCode == REQUEST_NUMBERPICKER) {
			if (resultCode == RESULT_OK)
			{				
				int selectIndex = data.getIntExtra("index", -1);
				if ((selectIndex < totalCounter || selectIndex < folder_total) && currentIndex-1 != selectIndex) {
					if (btn_play.getAnimation() == mAnirotate) {
						btn_play.clearAnimation();
					}

					btn_play.setImageResource(R.drawable.ani_button_sdcard_sync);           		
					btn_play.startAnimation(mAnirotate);
					txt_songSubject.setText(R.string.sdcard_click_syncing);
					
					playS400(selectIndex);
					// A paused player is marked as playing locally, which re-enables the search
					// button.
					if(playState == PAUSE) { 
						updatePlayer(PLAY);
					}
				}
			}
		}
	}

	public void checkFavoriteVaild()
	{
		// Checks once per request: if the current index is the chosen favourite but the title
		// differs, the InvalidFavoriteDialog is shown. The flag is cleared either way.
		if (requestCheckFavoriteValid == true) {
			if(currentIndex == selectedFavoriteIndex) {
				if(!txt_songSubject.getText().toString().equals(selectedFavoriteName)) {
					showDialog(InvalidFavoriteDialog);    			                		
				}
			}             
			requestCheckFavoriteValid = false;
		}

	}
	static final int REQUEST_FAVORITE = 100;
	/**
	 * Request code for NumberPickerActivity, matched in onActivityResult.
	 */
	static final int REQUEST_NUMBERPICKER = 101;
	
	
	
	/**
	 * In range, the slider, the label and the device all get the new level. setProgress reaches
	 * onProgressChanged with fromUser false, so SVOL goes out once, from setVolume below.
	 */
	private void updateVolume(int val) {
		if(val > 15) {
			return;
		}
		else if(val < 1){
			return;
		}
			volume = val;
			seek_volume.setProgress(volume);
			txt_volume.setText("Vol." + Integer.toString(volume));
			setVolume(volume);
	}	

	/**
	 * Search is enabled only in PLAY; PAUSE disables it, and other values change nothing.
	 */
	private void updatePlayer(int state) {
		switch(state) {
		case PAUSE:
			playState = PAUSE; 
			btn_search.setEnabled(false);
			break;

		case PLAY:
			playState = PLAY;
			isFirst = false;
			btn_search.setEnabled(true);
			break;

		}
	}

	/**
	 * Only states 0 and 1 get message text; 2 and 3, which onSharedPreferenceChanged also passes
	 * here, show an empty message. OK then calls onResume directly, which reruns the status poll
	 * without a lifecycle change.
	 */
	private void showInfo() {
		String str="";
		switch(SDCardState) {
		case 0:
		case 1:
			str = getString(R.string.sdcard_not_exist_mp3);
			break;

		}
		new AlertDialog.Builder(SdCardActivity.this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.sdcard_not_exist_mp3_title)
		.setMessage(str)
		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int whichButton) {
				if(SDCardState <= 1) {
					finish();
				}
				else {
					/* Request MP3 synchronization information for a refresh. */
					onResume();
				}
			}
		})
		.create()
		.show();

	}

	/**
	 * With no songs, the neighbour labels hide and flag_sync drops to false, so the play button
	 * asks for a resync. Otherwise the labels wrap: with totalCounter 12 and currentIndex 12, next
	 * shows 1 and back shows 11; at index 1, back shows 12. In folder mode folder_total is the
	 * range, but txt_totalcount still shows totalCounter.
	 */
	private void updateCounter() {                
		if( totalCounter == 0 ) {
			txt_nextCounter.setVisibility(View.INVISIBLE);
			txt_backCounter.setVisibility(View.INVISIBLE);

			if( totalCounter != 0 && currentIndex != 1 && btn_play.getAnimation() == mAnirotate) {
				btn_play.clearAnimation();
			}
			flag_sync = false;
		}
		else {
			((TextView)findViewById(R.id.txt_totalcount)).setText(Integer.toString(totalCounter));
			txt_nextCounter.setVisibility(View.VISIBLE);
			txt_backCounter.setVisibility(View.VISIBLE);

			if (btn_play.getAnimation() == mAnirotate) {
				btn_play.clearAnimation();
			}
			btn_play.setImageResource(R.drawable.ani_button_sdcard_play);

			if(isFolderSearch) {

				if(currentIndex >= folder_total)
					txt_nextCounter.setText("1");
				else
					txt_nextCounter.setText(Integer.toString(currentIndex+1));

				if(currentIndex <= 1)
					txt_backCounter.setText(Integer.toString(folder_total));
				else
					txt_backCounter.setText(Integer.toString(currentIndex-1));
			}
			else {
				if(currentIndex >= totalCounter)
					txt_nextCounter.setText("1");
				else
					txt_nextCounter.setText(Integer.toString(currentIndex + 1));

				if(currentIndex <= 1)
					txt_backCounter.setText(Integer.toString(totalCounter));
				else
					txt_backCounter.setText(Integer.toString(currentIndex - 1));
			}
			txt_currentCounter.setText(Integer.toString(currentIndex));
			flag_sync = true;
		}                
	}

	/*   Equalization mode setting changes. */

	private void changeEQMode() {
		// Cycles 0, 1, 2, 3, 4 and back to 0, toasting the label at the new index. It changes only
		// the local value; the click handler then stores and sends it through setEqualization.
		switch(set_EQMode) {
		case EQ_MOBIFREN:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_kmode);
			set_EQMode = EQ_KMODE;
			showToast(mEQItems[set_EQMode].toString());
			break;

		case EQ_KMODE:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_imode);
			set_EQMode = EQ_IMODE;
			showToast(mEQItems[set_EQMode].toString());
			break;

		case EQ_IMODE:
			if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0) {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_xmode);
			} else {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_bassboost);
			}
			set_EQMode = EQ_XMODE;
			showToast(mEQItems[set_EQMode].toString());
			break;

		case EQ_XMODE:
			if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0) {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_smode);
			} else {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_ultrabass);
			}
			set_EQMode = EQ_SMODE;
			showToast(mEQItems[set_EQMode].toString());
			break;	

		case EQ_SMODE:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_mobifren);
			set_EQMode = EQ_MOBIFREN;
			showToast(mEQItems[set_EQMode].toString());
			break;	

		}   
	}

	/**
	 * Redraws the icon without a toast or a command, so a preference change cannot loop back to
	 * the device. Values outside 0..4 leave the icon unchanged.
	 */
	private void getEQMode() {
		switch(set_EQMode) {
		case EQ_MOBIFREN:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_mobifren);
			break;
		case EQ_KMODE:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_kmode);
			break;
		case EQ_IMODE:
			btn_play_eq.setImageResource(R.drawable.ani_btn_eq_imode);
			break;
		case EQ_XMODE:
			if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0) {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_xmode);
			} else {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_bassboost);
			}
			break;
		case EQ_SMODE:
			if (mPref.getInt("preference_sys_firmwareEqMode", 0) == 0) {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_smode);
			} else {
				btn_play_eq.setImageResource(R.drawable.ani_btn_eq_ultrabass);
			}
			break;	

		}   
	}

	/**
	 * Random goes to off. Off goes to random, except in folder mode, where it stays off and still
	 * toasts "off". SPMD is sent with the result either way.
	 */
	private void changePlayMode() {
		switch(set_playMode) {
		case PLAY_MODE_RANDOM:
			btn_mode.setImageResource(R.drawable.ani_button_sdcard_mode_off);
			set_playMode = PLAY_MODE_OFF;
			showToast(R.string.sdcard_play_mode_off);
			break;

		case PLAY_MODE_OFF:
			if(isFolderSearch) {
				btn_mode.setImageResource(R.drawable.ani_button_sdcard_mode_off);
				set_playMode = PLAY_MODE_OFF;
				showToast(R.string.sdcard_play_mode_off);
			}
			else {
				btn_mode.setImageResource(R.drawable.ani_button_sdcard_mode_random);
				set_playMode = PLAY_MODE_RANDOM;
				showToast(R.string.sdcard_play_mode_random);
			}
			break;
		}
		setPlayMode(set_playMode);
	}


	/**
	 * Redraws the mode icon only; nothing is sent.
	 */
	private void getPlayMode() {
		switch(set_playMode) {
		case PLAY_MODE_OFF:
			btn_mode.setImageResource(R.drawable.ani_button_sdcard_mode_off);
			break;
		case PLAY_MODE_RANDOM:
			btn_mode.setImageResource(R.drawable.ani_button_sdcard_mode_random);
			break;
		}
	}

	/**
	 * Selecting the view lets a marquee-ellipsized TextView scroll a long title.
	 */
	private void updateSongSubject(String val) {
		txt_songSubject.setSelected(true);
		txt_songSubject.setText(val);
	}

	private void getMP3Counter() {
		sendMP3Broadcast("GMAX");
	}

	private void playS400() {
		sendMP3Broadcast("PLAY");
	}

	/**
	 * Overload that sends SELE with the picker's index instead of PLAY.
	 */
	private void playS400(int selectIndex) {
		sendMP3Broadcast("SELE:"+selectIndex);
	}

	private void setPlayMode(int val) {
		sendMP3Broadcast("SPMD:"+val);
	}

	private void setVolume(int val) {
		sendMP3Broadcast("SVOL:"+String.valueOf(val));
	}

	/**
	 * Stores the mode first. commit writes synchronously and, when the value changes, triggers
	 * onSharedPreferenceChanged for preference_mp3_eq, which redraws the icon for the same mode.
	 * It then sends S_EQ:MP3:<id> to the EQmain target.
	 */
	public void setEqualization(int id) 
	{		
		SharedPreferences.Editor pEdit = mp3_pref.edit(); 
		pEdit.putInt("preference_mp3_eq", id);	    	
		pEdit.commit();
		String strSet = "S_EQ:MP3:"+String.valueOf(id);
		BTServiceReceiver btSend = new BTServiceReceiver();
		btSend.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.EQmain", strSet);
	}     

	public void getAllStatus() {
		sendMP3Broadcast("ALL");	            
	}	

	public void getEqualization()
	{ 
		BTServiceReceiver btSend = new BTServiceReceiver();
		btSend.sendSPPCmd(this, "com.gt.android.BTServiceSBongo.EQmain", "G_EQ");
	}
	private void getFolderName() {
		sendMP3Broadcast("GFOL");
	}



	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * One listener serves both files and dispatches on the key, so a key is handled the same way
	 * whichever file changed; keys not listed are ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		/* Initial value to get the mp3 SDCard connection status. */

		if(key.equals("preference_mp3_sdcard")) {      		
			SDCardState = sharedPreferences.getInt(key, -1);
			// Only states 0 to 3 open the dialog; the default of -1 for a removed key is ignored.
			if(SDCardState >= 0 && SDCardState <= 3) {
				showInfo();
			}
		}
		/* Get EQ mode value. */

		else if(key.equals("preference_mp3_eq")) {
			set_EQMode = sharedPreferences.getInt(key, 0);
			getEQMode();
		}

		else if(key.equals("preference_sys_firmwareEqMode")) {
			// Re-reads the stored EQ mode so that modes 3 and 4 switch between their standard and
			// bass icons.
			set_EQMode = mp3_pref.getInt("preference_mp3_eq", 0);
			getEQMode();
		}
		/* Gets the volume level, save. */

		else if(key.equals("preference_mp3_volume")) {
			// setProgress refreshes the label through onProgressChanged, without sending the level
			// back.
			volume = sharedPreferences.getInt(key, 1);   
			seek_volume.setProgress(volume);
		}
		
		/* Update the total number of songs. */

		else if(key.equals("preference_mp3_total")) {      		
			totalCounter = sharedPreferences.getInt(key, 0);
			// updateCounter resets flag_sync to false if the reported total is 0.
			flag_sync = true;
			updateCounter();
		}                
		/* Update the status of the SDCard player. */

		else if(key.equals("preference_mp3_status")) {
			// 1 marks playing. 2 turns folder search off and then falls into case 3, which pauses.
			// Any other value is ignored.
			switch( sharedPreferences.getInt(key, -1) ) {
			
			case 1:
				updatePlayer(PLAY);
				return;
		
			case 2: // finish folder search
				setFolderSearchMode(true);
			case 3: // finish normal search
				updatePlayer(PAUSE);
				return;
			default:
				return;
			}
		}
		/* Update the playback mode setting value. */

		else if(key.equals("preference_mp3_mode")) {    		
			set_playMode = sharedPreferences.getInt(key, 0);
			getPlayMode();
		}                
		/* Update the Song index. (bottom left indicator text) */

		
		else if(key.equals("preference_mp3_filenum")) {
			// The device number is zero-based: filenum 0 shows as track 1.
			currentIndex = sharedPreferences.getInt(key, 0) + 1;
			updateCounter();
		}   
		
		/* Update the song file Title. */

		else if(key.equals("preference_mp3_title")) {
			String title = sharedPreferences.getString(key, "");
			// An empty title keeps the previous text and state, but the favourite check below
			// still runs.
			if( !title.isEmpty() ) {
				updateSongSubject(title); 
				updatePlayer(PLAY);
			}

			checkFavoriteVaild();


			if (isNeedUpdateFolderName) {
				isNeedUpdateFolderName = false;
				getFolderName();
			}

		}   
		

		else if(key.equals("preference_mp3_folder_total")) {
			int value = sharedPreferences.getInt(key, -1);
			// Negative values, including the default of -1 for a missing key, leave folder_total
			// unchanged.
			if(value >= 0 ) {
				folder_total = value ;
				updateCounter();
			}
		}

		else if(key.equals("preference_mp3_foldername")) {            	
			// A folder name arriving closes the loading dialog early and wakes its timer.
			String value = sharedPreferences.getString(key,"").trim();
			txt_folderName.setText(value);

			if (mFolderSearchDlg != null) {
				mFolderSearchDlg.dismiss();
				showLoadingThread.interrupt();
			}
		}
		/* Update the folder search state. */

		else if(key.equals("preference_mp3_folder_state")) {
			// 0 turns folder mode off, a positive value turns it on and shows folder_total as the
			// folder count, and a negative value is ignored.
			int folderState = sharedPreferences.getInt(key, 0);
			if( folderState == 0) {
				/* Mode can not be converted to folder search. */
				setFolderSearchMode(true);   
			}
			else if( folderState > 0) {
				/* Switch to the folder search mode. */
				txt_folderCounter.setText(Integer.toString(folder_total));
				setFolderSearchMode(false);
				updateCounter();
			}             
		}
		/* Result of the previous command; nothing is done with it. */

		else if(key.equals("preference_mp3_result")) {
			sharedPreferences.getString(key,"").contentEquals("MP3INI");

		}                
	}   

	/*    Status update Function to send SPP(Serial Port Profile) packet. */

	public void sendMP3Broadcast(String cmd) {
		BTServiceReceiver btSend = new BTServiceReceiver();
		btSend.sendSPPCmd(SdCardActivity.this, "com.gt.android.BTServiceSBongo.SdCard", cmd);
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	private void showToast(int idx) {
		showToast(getResources().getString(idx));
	}	
	
	/**
	 * Shown instead of changing the EQ while speaker mode is set; OK only closes the dialog.
	 */
	private void SpeakerModeDialogBox() {       
		String title = getString(R.string.speakermode_error_title);
		String message = getString(R.string.speakermode_error_message);
		String buttonText = getString(android.R.string.ok);	          
		new AlertDialog.Builder(SdCardActivity.this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {             
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
}

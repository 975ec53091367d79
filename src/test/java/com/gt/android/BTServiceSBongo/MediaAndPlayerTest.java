/*
 * Tests the media screen, the floating EQ bar and the micro-SD player screens against the
 * simulated headset in Phone. The media screen is reached from the main menu, so the volume it
 * shows is the one the menu stored in SYS_Pref. EQ changes are spaced by real waits because the
 * screen refuses presets set less than 2.3 s apart. Player tests open SdCardActivity through
 * player() and press buttons through press(), which spaces the presses a second apart. Results are
 * read back from the headset fields and from the screens' text views. setUp grants the overlay
 * permission the floating bar needs, and one test withdraws it.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.gt.android.BTServiceSBongo.host.Phone.clickRow;
import static com.gt.android.BTServiceSBongo.host.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaAndPlayerTest {
	/**
	 * A new Phone for each test; sys is its SYS_Pref, which the code under test also reads and
	 * writes.
	 */
	private Phone phone;
	private SharedPreferences sys;

	@Before
	public void setUp() {
		phone = new Phone();
		sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		// Granted by default so that starting FloatingEQService does not divert to the permission
		// screen; one test turns it off to check that path.
		ShadowSettings.setCanDrawOverlays(true);
	}



	/** The media screen as a user opens it: from the main menu, which has asked the volume already. */
	private MediaActivity media() {
		// Reset so the volume shown must come from what the menu stored, not from a static value
		// left over by an earlier test.
		MediaActivity.sMediaVolume = 0; // a new process
		// Mode 1 lets the test check that the media screen switches the headset to mode 0.
		phone.headset.mode = 1;
		phone.headset.volume = 9;
		phone.headset.a2dpEq = 2;
		MainMenuActivity menu = phone.show(MainMenuActivity.class);
		phone.wait(1500);
		// The menu must have stored the headset's volume of 9 before the media screen opens.
		assertEquals(9, sys.getInt("preference_sys_volume", -1));
		menu.findViewById(R.id.btn_media).performClick();
		phone.settle();
		MediaActivity media = (MediaActivity) phone.current();
		phone.realWait(2400); // EQ changes are 2.3 s apart at least, counted from the screen's start
		return media;
	}

	@Test
	public void mediaScreenSwitchesToThePhoneAndChangesVolumeAndEq() {
		MediaActivity media = media();
		// The headset started in mode 1, and opening the screen switched it to 0.
		assertEquals(0, phone.headset.mode);
		assertEquals("Vol.9", text(media, R.id.txt_media_volume));
		ListView eq = media.findViewById(R.id.media_eq_listView);
		// The headset's a2dpEq of 2 shows as checked row 2 in the EQ list.
		assertEquals(2, eq.getCheckedItemPosition());

		media.findViewById(R.id.media_volume_up).performClick();
		phone.settle();
		// Each click moves the headset volume by one step: 9 up to 10, then down twice to 8.
		assertEquals(10, phone.headset.volume);
		media.findViewById(R.id.media_volume_down).performClick();
		media.findViewById(R.id.media_volume_down).performClick();
		phone.settle();
		assertEquals(8, phone.headset.volume);
		((SeekBar) media.findViewById(R.id.seekBar_media_volume)).setProgress(4);
		assertEquals("Vol.4", text(media, R.id.txt_media_volume));

		// Row 4 is sent to the headset and stored as preference_a2dp_eq, and the floating EQ bar
		// service starts.
		clickRow(eq, 4);
		phone.settle();
		assertEquals(4, phone.headset.a2dpEq);
		assertEquals(4, sys.getInt("preference_a2dp_eq", -1));
		// the floating EQ bar comes up with the new preset
		FloatingEQService bar = phone.service(FloatingEQService.class);
		assertNotNull(bar);

		// a change within 2.3 s is refused
		clickRow(eq, 1);
		phone.settle();
		assertEquals(media.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(4, phone.headset.a2dpEq);
	}

	@Test
	public void leavingTheMediaScreenWhileTheHeadsetSwitchesClosesItsDialog() {
		MainMenuActivity menu = phone.show(MainMenuActivity.class);
		phone.wait(1500);
		// With the stored mode set to 1, opening the media screen shows a dialog while the headset
		// is being switched; pressing back must dismiss it so the dialog does not outlive its
		// screen.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "SMOD:1"); // the player's mode
		phone.settle();
		menu.findViewById(R.id.btn_media).performClick();
		phone.settle();
		Dialog switching = ShadowDialog.getLatestDialog();
		assertTrue(switching.isShowing());
		phone.back();
		assertFalse(switching.isShowing());
	}

	@Test
	public void volumeStaysWithinItsBounds() {
		// At 15, the upper bound here, volume up must change neither the headset nor the label.
		phone.headset.volume = 15;
		MediaActivity media = phone.show(MediaActivity.class);
		phone.wait(500);
		media.findViewById(R.id.media_volume_up).performClick();
		phone.settle();
		assertEquals(15, phone.headset.volume);
		assertEquals("Vol.15", text(media, R.id.txt_media_volume));
	}

	@Test
	public void eqIsRefusedInSpeakerModeAndWithoutOverlayPermissionTheSettingsOpen() {
		phone.headset.speaker = true;
		// GMAE is sent after the speaker flag is set, so the app picks up speaker mode before the
		// screen opens.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GMAE");
		MediaActivity media = media();
		ListView eq = media.findViewById(R.id.media_eq_listView);
		clickRow(eq, 3);
		phone.settle();
		// In speaker mode the preset is refused with an alert, and the headset stays on preset 2.
		assertEquals(media.getString(R.string.speakermode_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, phone.headset.a2dpEq);

		phone.headset.speaker = false;
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GMAE");
		// A real wait so the next preset falls outside the 2.3 s spacing.
		phone.realWait(2400);
		// Without overlay permission the preset is still sent (3), but the screen starts
		// ACTION_MANAGE_OVERLAY_PERMISSION for a result, and no floating bar starts.
		ShadowSettings.setCanDrawOverlays(false);
		clickRow(eq, 3);
		phone.settle();
		assertEquals(3, phone.headset.a2dpEq);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(media).getNextStartedActivityForResult().intent.getAction());
		assertNull(phone.service(FloatingEQService.class));
	}

	@Test
	public void mediaKeysAndTrackTitle() {
		MediaActivity media = media();
		// One click of next must yield two ACTION_MEDIA_BUTTON broadcasts with KEYCODE_MEDIA_NEXT,
		// gathered from every broadcast the app sent.
		media.findViewById(R.id.imgBtnMedia_next).performClick();
		List<Integer> keys = new ArrayList<Integer>();
		for (Intent i : shadowOf(phone.app).getBroadcastIntents())
			if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction()))
				keys.add(((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), keys);

		// A metachanged broadcast with track and artist must show in the title as track-artist.
		phone.app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Yesterday")
				.putExtra("artist", "Beatles").putExtra("playing", true));
		phone.settle();
		assertEquals("Yesterday-Beatles", text(media, R.id.txt_media_title));
	}

	@Test
	public void floatingEqFollowsTheModeDragsAndCloses() {
		MediaActivity media = media();
		// The bar's views live in windows added by the service, not in the activity, so they are
		// looked up with findInWindows.
		media.startService(new Intent(media, FloatingEQService.class));
		phone.settle();
		FloatingEQService bar = phone.service(FloatingEQService.class);
		View kmode = findInWindows(R.id.eqButton_kmode);
		View popup = kmode.getRootView();
		// The bar opens with imode selected, matching the a2dp preset 2 set by media().
		assertTrue(findInWindows(R.id.eqButton_imode).isSelected());

		phone.realWait(2400);
		kmode.performClick();
		phone.settle();
		// kmode sets a2dp preset 1 on the headset and becomes the selected button.
		assertEquals(1, phone.headset.a2dpEq);
		assertTrue(kmode.isSelected());

		// micro-SD mode: the bar shows and sets the player's EQ
		phone.headset.mp3Eq = 3;
		// SMOD:1 and S_EQ:MP3:3 switch the bar to player EQ 3, shown as xmode; smode then sets
		// mp3Eq to 4 and leaves a2dpEq at 1.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "SMOD:1");
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_EQS, "S_EQ:MP3:3");
		phone.settle();
		assertTrue(findInWindows(R.id.eqButton_xmode).isSelected());
		phone.realWait(2400);
		findInWindows(R.id.eqButton_smode).performClick();
		phone.settle();
		assertEquals(4, phone.headset.mp3Eq);
		assertEquals(1, phone.headset.a2dpEq);

		// drag, then close
		android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
		int y = params.y;
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertTrue(((android.view.WindowManager.LayoutParams) popup.getLayoutParams()).y != y);
		// Close stops the service and removes its window, so no window holds the close button any
		// more.
		findInWindows(R.id.eqButton_close).performClick();
		phone.settle();
		assertNull(phone.service(FloatingEQService.class));
		assertNull(findInWindows(R.id.eqButton_close));
	}

	/**
	 * Searches each root view registered with WindowManagerGlobal, which covers windows added by a
	 * service as well as activity windows, and returns the first match or null.
	 */
	private static View findInWindows(int id) {
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	// ---- micro-SD player

	private SdCardActivity player() {
		SdCardActivity player = phone.show(SdCardActivity.class);
		phone.wait(3500); // the mode change dialog
		phone.realWait(1500); // the player asks for its state 0.4, 0.8 and 1.2 s after it opens
		return player;
	}

	private void press(Activity a, int id) {
		phone.realWait(1100); // the player takes one press a second
		a.findViewById(id).performClick();
		phone.settle();
	}

	@Test
	public void playerSyncsPlaysAndSteps() {
		SdCardActivity player = player();
		// Opening the player switches the headset to mode 1, and txt_totalcount shows 5 songs on
		// the card.
		assertEquals(1, phone.headset.mode);
		assertEquals("5", text(player, R.id.txt_totalcount));

		// Play starts the headset and shows the first song, Sunny Day, as number 1.
		press(player, R.id.imageButton_play);
		assertTrue(phone.headset.playing);
		assertEquals("Sunny Day", text(player, R.id.txt_songsubject));
		assertEquals("1", text(player, R.id.txt_currentcounter));

		// Next moves to song 2, Night Drive, and back returns to 1.
		press(player, R.id.imageButton_next);
		assertEquals("Night Drive", text(player, R.id.txt_songsubject));
		assertEquals("2", text(player, R.id.txt_currentcounter));
		press(player, R.id.imageButton_back);
		assertEquals("1", text(player, R.id.txt_currentcounter));

		// Each press changes one headset setting by one step: mp3 volume to 11, play mode to 1,
		// and mp3 EQ to 1.
		press(player, R.id.imageButton_volume_up);
		assertEquals(11, phone.headset.mp3Volume);
		press(player, R.id.imageButton_mode);
		assertEquals(1, phone.headset.playMode);
		press(player, R.id.imageButton_eq);
		assertEquals(1, phone.headset.mp3Eq);
	}

	@Test
	public void playerFoldersAndSongNumber() {
		SdCardActivity player = player();
		press(player, R.id.imageButton_play);
		// Folder search shows the current folder, Pop, with a count of 3; right moves to Rock and
		// its song Thunder.
		press(player, R.id.imageButton_foldersearch_onoff);
		phone.wait(1000);
		assertEquals("Pop", text(player, R.id.txt_foldersubject));
		assertEquals("3", text(player, R.id.textView_folder_counter));
		press(player, R.id.imageButton_folder_search_right);
		assertEquals("Rock", text(player, R.id.txt_foldersubject));
		assertEquals("Thunder", text(player, R.id.txt_songsubject));

		// the song number through the number picker
		press(player, R.id.imageButton_search);
		// The search button opens NumberPickerActivity with a maximum of 2 here; choosing 2 plays
		// Stone Road as number 2.
		NumberPickerActivity picker = (NumberPickerActivity) phone.current();
		net.simonvt.widget.NumberPicker number = picker.findViewById(R.id.number_main);
		assertEquals(2, number.getMaxValue());
		number.setValue(2);
		picker.findViewById(R.id.set_index_btn).performClick();
		phone.settle();
		assertEquals("Stone Road", text(player, R.id.txt_songsubject));
		assertEquals("2", text(player, R.id.txt_currentcounter));

		// an index past the songs is not sent
		player.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("index", 7));
		phone.settle();
		assertEquals(1, phone.headset.song);
	}

	@Test
	public void numberPickerTakesATypedNumber() {
		// The max and cur extras set the picker's range and start value: it counts from 1 and
		// shows 3.
		NumberPickerActivity picker = phone.show(new Intent(phone.app, NumberPickerActivity.class).putExtra("max", 40).putExtra("cur", 3));
		net.simonvt.widget.NumberPicker number = picker.findViewById(R.id.number_main);
		assertEquals(1, number.getMinValue());
		assertEquals(3, number.getValue());
		// The input button gives focus to the picker's EditText, which is found by scanning the
		// picker's children.
		picker.findViewById(R.id.input_index_btn).performClick();
		android.widget.EditText input = null;
		for (int i = 0; i < number.getChildCount(); i++)
			if (number.getChildAt(i) instanceof android.widget.EditText)
				input = (android.widget.EditText) number.getChildAt(i);
		assertTrue(input.hasFocus());
		input.setText("27");
		picker.findViewById(R.id.set_index_btn).performClick();
		// The typed 27 comes back as index 26: the result is zero-based while the picker counts
		// from 1.
		assertEquals(26, shadowOf(picker).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void playerEqIsRefusedInSpeakerMode() {
		phone.headset.speaker = true;
		// Speaker mode is read before the player opens; the EQ press then shows the error alert
		// and mp3Eq stays at 0.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GMAE");
		SdCardActivity player = player();
		press(player, R.id.imageButton_eq);
		assertEquals(player.getString(R.string.speakermode_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, phone.headset.mp3Eq);
	}

	@Test
	public void noCardShowsItsDialogAndLeavesThePlayer() {
		// With no card, the player shows sdcard_not_exist_mp3, and its neutral button finishes the
		// player.
		phone.headset.cardInserted = false;
		SdCardActivity player = player();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.sdcard_not_exist_mp3), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		phone.settle();
		assertTrue(player.isFinishing());
	}
}

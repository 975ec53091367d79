/*
 * Drives the main menu on a simulated phone and checks what it does: which screen each button
 * opens, the battery icon for each headset level, the firmware update notice and its opt-out box,
 * the app update offer from a version server, and the two-press exit. Each test builds its own
 * Phone, whose headset fields set what the simulated headset reports. The helper mainMenu shows
 * the menu and waits before the test acts on it. Tests that point the btservice.server property at
 * a server rely on tearDown to clear it and stop the StubServer.
 */
package com.gt.android.BTServiceSBongo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.gt.android.BTServiceSBongo.host.Phone;
import com.gt.android.BTServiceSBongo.pedometer.PedometerMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Set only by the version-server test; tearDown stops it when it is non-null.
	 */
	private StubServer mServer;

	@After
	public void tearDown() {
		// Cleared after every test so a server address set by one test does not reach the next
		// test's menu.
		System.clearProperty("btservice.server");
		if (mServer != null)
			mServer.stop();
	}

	/**
	 * Shows the menu and waits 1.5 s, the same delay most tests in this suite give the menu before
	 * asserting on it.
	 */
	private MainMenuActivity mainMenu(Phone phone) {
		MainMenuActivity menu = phone.show(MainMenuActivity.class);
		phone.wait(1500);
		return menu;
	}

	@Test
	public void eachButtonOpensItsScreen() {
		Phone phone = new Phone();
		MainMenuActivity menu = mainMenu(phone);
		// Pairs of a button id and the activity class its click should open; the loop tries each
		// one from the same menu.
		Object[][] buttons = { { R.id.btn_functions, FunctionsActivity.class }, { R.id.btn_media, MediaActivity.class },
				{ R.id.btn_sdcard, SdCardActivity.class }, { R.id.btn_pedometer, PedometerMainActivity.class },
				{ R.id.btn_settings, SettingsActivity.class }, { R.id.btn_manual, ManualActivity.class },
				{ R.id.btn_radio, SPPTabActivity.class } };
		for (Object[] b : buttons) {
			menu.findViewById((Integer) b[0]).performClick();
			phone.wait(3500);
			assertSame(b[1], phone.current().getClass());
			// Finishing the opened screen and settling must bring back the original menu instance,
			// so every button is clicked on that menu.
			phone.current().finish();
			phone.settle();
			assertSame(menu, phone.current());
		}
		// Smart pairing opens no screen of this app, so it is checked through the last intent
		// recorded in phone.outside.
		menu.findViewById(R.id.btn_smartpairing).performClick();
		phone.settle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
	}

	@Test
	public void batteryIconFollowsTheHeadsetLevel() {
		Phone phone = new Phone();
		MainMenuActivity menu = mainMenu(phone);
		ImageView icon = menu.findViewById(R.id.icn_bat_main);
		// Indexed by battery level 0 to 5. Levels 0 and 1 share the low icon, so level 3, for
		// example, expects icn_bat_1.
		int[] icons = { R.drawable.icn_bat_low, R.drawable.icn_bat_low, R.drawable.icn_bat_0, R.drawable.icn_bat_1,
				R.drawable.icn_bat_2, R.drawable.icn_bat_3 };
		// Counts down from 5 to 0 so that each pass is a change from the previous level.
		for (int level = 5; level >= 0; level--) {
			phone.headset.battery = level;
			// Sends GBAT through the receiver as a RECEIVE_SYS command so that the menu picks up
			// the new level.
			new BTServiceReceiver().sendSPPCmd(menu, BTServiceConstants.RECEIVE_SYS, "GBAT");
			phone.settle();
			assertEquals("level " + level, icons[level], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// only the low level blinks
			assertEquals(level <= 1, icon.getAnimation() != null);
		}
		// After the headset leaves, the icon must switch to the not-connected one and stop
		// blinking.
		phone.headset.leave();
		phone.settle();
		assertEquals(R.drawable.icn_not_connect_s400, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertNull(icon.getAnimation());
	}

	@Test
	public void oldFirmwareShowsTheUpdateNoticeUntilTheBoxIsTicked() {
		Phone phone = new Phone();
		// A firmware date the test treats as old, so the menu should show the update notice.
		phone.headset.firmware = "Sep 01 2015";
		mainMenu(phone);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertEquals("Update Infomation", shadowOf(notice).getTitle());
		((CheckBox) notice.findViewById(R.id.checkbox_update_info)).setChecked(true);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		// Ticking the box and pressing OK must store preference_sys_dialogbox as true in SYS_Pref.
		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		assertTrue(sys.getBoolean("preference_sys_dialogbox", false));

		// the next report of the old firmware shows nothing
		ShadowAlertDialog.reset();
		// With the dialog record reset and needupdate set to false, the reopened menu must show no
		// notice at all.
		sys.edit().putBoolean("preference_sys_needupdate", false).commit();
		mainMenu(phone);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void currentFirmwareShowsNoUpdateNotice() {
		Phone phone = new Phone();
		mainMenu(phone);
		// With the default headset, the menu must write needupdate as false; reading the default
		// of true would mean nothing was written.
		assertFalse(phone.app.getSharedPreferences("SYS_Pref", 0).getBoolean("preference_sys_needupdate", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerAppOnTheVersionServerOffersTheUpdate() throws Exception {
		// The stub's url() becomes btservice.server so that the menu's version check reaches it.
		mServer = new StubServer(0).start();
		System.setProperty("btservice.server", mServer.url());
		Phone phone = new Phone();
		phone.show(MainMenuActivity.class);
		// The offer arrives asynchronously, so the test polls for up to 5 s instead of waiting a
		// fixed time.
		assertTrue(phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application Updated", shadowOf(offer).getTitle());
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		Intent store = phone.outside.get(phone.outside.size() - 1);
		// The positive button must open this package's store page through a market: URI.
		assertEquals("market://details?id=com.gt.android.BTServiceSBongo", store.getDataString());
	}

	@Test
	public void noVersionServerMeansNoOffer() {
		// A local address where no version server answers; the menu must stay in front and show no
		// dialog.
		System.setProperty("btservice.server", "http://127.0.0.1:9");
		Phone phone = new Phone();
		phone.show(MainMenuActivity.class);
		phone.wait(3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(phone.current() instanceof MainMenuActivity);
	}

	@Test
	public void backTwiceLeaves() {
		Phone phone = new Phone();
		MainMenuActivity menu = mainMenu(phone);
		// The first back press only shows the exit toast and leaves the menu running; the second
		// finishes it.
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.main_exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
}

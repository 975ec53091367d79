/*
 * Exercises the SPP settings tab's mode list, where row 0 turns walkie-talkie mode on and row 1
 * turns it off. Each mode change is checked against the SYS_Pref flags and whether
 * BTConnectionService is running. Other tests cover walkie-talkie broadcasts from other apps, the
 * walkie-talkie app button, the game vibration link, the game list fetched from a stub server, and
 * the game list database. Each test gets a fresh Phone and SYS_Pref handle from setUp. Only the
 * game-list test starts a server, which tearDown stops.
 */
package com.gt.android.BTServiceSBongo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.host.Phone;
import com.gt.android.BTServiceSBongo.host.PhoneTabs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import server.StubServer;

import static com.gt.android.BTServiceSBongo.host.Phone.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkieTalkieTest {
	private Phone phone;
	private SharedPreferences sys;
	/**
	 * Stays null unless a test starts a stub server.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		phone = new Phone();
		sys = phone.app.getSharedPreferences("SYS_Pref", 0);
	}

	@After
	public void tearDown() {
		// System properties outlive a test in the same JVM, so leaving this set would point later
		// tests at a stopped server.
		System.clearProperty("btservice.server");
		if (server != null)
			server.stop();
	}


	/**
	 * Opens the tab host first, because the settings screen exists only as a tab inside it;
	 * PhoneTabs.tab then returns that embedded activity.
	 */
	private SPPSettingsActivity sppTab() {
		phone.show(SPPTabActivity.class);
		return PhoneTabs.tab(SPPSettingsActivity.class);
	}

	@Test
	public void walkieTalkieModeStopsTheLinkAndOffBringsItBack() {
		SPPSettingsActivity spp = sppTab();
		ListView mode = spp.findViewById(R.id.sppmode_list);
		// The screen starts in row 1 (mode off) with the connection service running, so the
		// changes asserted below come from the clicks.
		assertEquals(1, mode.getCheckedItemPosition());
		assertNotNull(phone.service(BTConnectionService.class));

		clickRow(mode, 0);
		phone.settle();
		assertTrue(sys.getBoolean("preference_zello_onoff", false));
		assertFalse(sys.getBoolean("preference_sys_connected", true));
		assertNull(phone.service(BTConnectionService.class));
		// commands wait while walkie-talkie mode is on
		int handled = phone.headset.handled();
		new BTServiceReceiver().sendSPPCmd(spp, BTServiceConstants.RECEIVE_SYS, "GBAT");
		phone.settle();
		assertNull(phone.service(BTConnectionService.class));
		assertEquals(handled, phone.headset.handled());

		clickRow(mode, 1);
		phone.settle();
		// Switching back to off must broadcast BROADCAST_SPP_OFF before the link is rebuilt.
		assertTrue(shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(i -> BTServiceConstants.BROADCAST_SPP_OFF.equals(i.getAction())));
		// 3500 ms covers the three seconds the app allows for the link to come back, after which
		// the help text switches to the off wording.
		phone.wait(3500);
		assertFalse(sys.getBoolean("preference_zello_onoff", true));
		assertTrue(sys.getBoolean("preference_sys_connected", false));
		assertEquals(spp.getString(R.string.setting_spp_modehelp_off), ((TextView) spp.findViewById(R.id.sppmodehelp)).getText().toString());
	}

	@Test
	public void noLinkWithinThreeSecondsGoesBackToWalkieTalkieMode() {
		SPPSettingsActivity spp = sppTab();
		ListView mode = spp.findViewById(R.id.sppmode_list);
		clickRow(mode, 0);
		phone.settle();
		// the headset does not answer the next link
		ShadowBluetoothDevice.reset();
		try {
			shadowOf(phone.app.device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
					.setConnectException(new IOException("no answer"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		clickRow(mode, 1);
		// Past the three-second limit with no link, the app turns walkie-talkie mode back on,
		// rechecks row 0 and shows the error toast.
		phone.wait(3500);
		assertTrue(sys.getBoolean("preference_zello_onoff", false));
		assertEquals(0, mode.getCheckedItemPosition());
		assertEquals(spp.getString(R.string.walkietalkie_mode_error_contents), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheScreenBeforeTheLinkComesUpRevertsNothing() {
		// Walkie-talkie mode is turned on by broadcast before the screen exists, so the screen
		// opens in that mode and row 1 is a real switch to off.
		phone.app.sendBroadcast(new Intent(BTServiceConstants.RECEIVE_WKTK_ON));
		phone.settle();
		ActivityController<SPPSettingsActivity> screen = Robolectric.buildActivity(SPPSettingsActivity.class).setup();
		phone.settle();
		clickRow(screen.get().findViewById(R.id.sppmode_list), 1);
		// the screen is closed before the phone has started the link (the host links at once)
		screen.pause().stop().destroy();
		phone.wait(3500);
		assertFalse(sys.getBoolean("preference_zello_onoff", true));
		assertTrue(sys.getBoolean("preference_sys_connected", false));
	}

	@Test
	public void walkieTalkieAppsRunOnlyInTheirModeElseTheirStorePageOpens() {
		SPPSettingsActivity spp = sppTab();
		spp.findViewById(R.id.zelloapp).performClick();
		// With the walkie-talkie app not installed, the button opens its store page instead.
		assertEquals("market://details?id=com.loudtalks", shadowOf(spp).getNextStartedActivity().getDataString());

		PackageInfo zello = new PackageInfo();
		zello.packageName = BTServiceConstants.PACKAGE_NAME_ZELLO;
		shadowOf(phone.app.getPackageManager()).installPackage(zello);
		// Installing the package alone is not enough; a launcher activity is registered so the app
		// can resolve an intent to start it.
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(BTServiceConstants.PACKAGE_NAME_ZELLO), FunctionsAndSettingsTest.resolve(BTServiceConstants.PACKAGE_NAME_ZELLO));
		spp.findViewById(R.id.zelloapp).performClick();
		// Installed but with the mode off, the button shows a dialog asking to turn the mode on
		// rather than launching the app.
		assertEquals(spp.getString(R.string.need_activate_walkietalkie_mode), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickRow(spp.findViewById(R.id.sppmode_list), 0);
		phone.settle();
		spp.findViewById(R.id.zelloapp).performClick();
		// Once row 0 is chosen, the same button launches the installed package.
		assertEquals(BTServiceConstants.PACKAGE_NAME_ZELLO, shadowOf(spp).getNextStartedActivity().getPackage());
	}

	@Test
	public void walkieTalkieRequestsFromOtherAppsReachTheReceiver() {
		phone.app.sendBroadcast(new Intent(BTServiceConstants.RECEIVE_WKTK_ON));
		phone.settle();
		assertTrue(sys.getBoolean("preference_zello_onoff", false));
		assertNull(phone.service(BTConnectionService.class));

		phone.app.sendBroadcast(new Intent(BTServiceConstants.RECEIVE_WKTK_OFF));
		phone.settle();
		assertFalse(sys.getBoolean("preference_zello_onoff", true));
		assertNotNull(phone.service(BTConnectionService.class));
		assertTrue(sys.getBoolean("preference_sys_connected", false));

		// The external SPP flag is forced on first, so the false asserted below must come from the
		// RECEIVE_SPP_ON broadcast.
		sys.edit().putBoolean("preference_external_spp_onoff", true).commit();
		phone.app.sendBroadcast(new Intent(BTServiceConstants.RECEIVE_SPP_ON));
		phone.settle();
		assertFalse(sys.getBoolean("preference_external_spp_onoff", true));
	}

	@Test
	public void gameVibrationLinksOpenInAViewer() {
		SPPTabActivity tabs = phone.show(SPPTabActivity.class);
		// Tab index 1 of the SPP tab host holds the game vibration screen.
		tabs.getTabHost().setCurrentTab(1);
		GameVibrationActivity games = PhoneTabs.tab(GameVibrationActivity.class);
		games.findViewById(R.id.iv_sample).performClick();
		Intent view = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("https://youtu.be/"));
	}

	@Test
	public void gameListComesFromItsServerWithIconsSearchAndStorePage() throws Exception {
		server = new StubServer(0).start();
		System.setProperty("btservice.server", server.url());
		GameListActivity list = phone.show(GameListActivity.class);
		ListView games = list.findViewById(R.id.game_list);
		// The list fills only once the server's reply arrives, so the test polls for the three
		// served games with a 5000 ms limit.
		assertTrue(phone.until(() -> games.getAdapter().getCount() == 3, 5000));
		phone.wait(100);
		// Icons arrive after the rows, so a second poll waits until the first row's image is a
		// decoded bitmap.
		assertTrue(phone.until(() -> {
			View row = games.getAdapter().getView(0, null, games);
			return ((ImageView) row.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
		}, 5000));
		View first = games.getAdapter().getView(0, null, games);
		assertEquals("Racer", ((TextView) first.findViewById(R.id.name)).getText().toString());

		((EditText) list.findViewById(R.id.txt_search)).setText("drum");
		list.findViewById(R.id.game_search).performClick();
		ListView found = list.findViewById(R.id.game_list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, found.getAdapter().getItemId(0));
		assertEquals("market://details?id=com.example.drums", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void listUpdateDeletesGamesNoLongerServed() throws Exception {
		GameListDBAdapter db = new GameListDBAdapter(phone.app).open();
		// The three placeholders fill the id, the package suffix and the title suffix:
		// format(game, 2, 2, 2) gives id "2", pkgname "p2" and title "T2".
		String game = "{\"id\":\"%s\",\"pkgname\":\"p%s\",\"title\":\"T%s\",\"en_title\":\"T\",\"icon\":\"\",\"memo\":\"\",\"en_memo\":\"\","
				+ "\"regdate\":\"2016-01-01\",\"last_update\":\"2016-01-01\",\"isDelete\":\"0\"}";
		db.updateAll(new JSONArray("[" + String.format(game, 1, 1, 1) + "," + String.format(game, 2, 2, 2) + "]"));
		assertEquals(2, db.getCount());
		// A second update that serves only game 2 must delete game 1, leaving one row and a null
		// package for id 1.
		db.updateAll(new JSONArray("[" + String.format(game, 2, 2, 2) + "]"));
		assertEquals(1, db.getCount());
		assertEquals("p2", db.getPkgname(2));
		assertNull(db.getPkgname(1));
		db.close();
	}
}

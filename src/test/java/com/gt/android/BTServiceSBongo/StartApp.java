package com.gt.android.BTServiceSBongo;

import android.app.Activity;

import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.StubServer;

/**
 * The start command (see README): runs the app in Robolectric as a phone would, from the launcher
 * to the main menu showing the headset's battery level, and saves a PNG of each screen it passes.
 * The stub version and game-list server runs beside it, and the app is pointed at it, unless
 * -Dbtservice.server names another.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0).start();
		if (System.getProperty("btservice.server") == null)
			System.setProperty("btservice.server", server.url());
		Phone phone = new Phone();
		Activity loading = phone.launch();
		phone.screenshot("1-" + loading.getClass().getSimpleName());
		for (int i = 0; i < 20 && !(phone.current() instanceof MainMenuActivity); i++)
			phone.wait(500);
		phone.wait(1500);
		phone.screenshot("2-" + phone.current().getClass().getSimpleName());
		System.out.println("Screen: " + phone.current().getClass().getSimpleName() + ", battery "
				+ phone.app.getSharedPreferences("SYS_Pref", 0).getInt("preference_sys_bat", -1));
		for (File f : phone.screens)
			System.out.println("Saved " + f.getAbsolutePath());
		server.stop();
	}
}

/*
 * Checks a cold start with the headset reporting battery level 5. The launcher must open
 * LoadingActivity and then hand over to MainMenuActivity. The link must be recorded as connected
 * with level 5 in SYS_Pref, and the main menu's battery icon must be drawn from icn_bat_3, so both
 * the stored value and the icon are asserted.
 */
package com.gt.android.BTServiceSBongo;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherAsksPermissionsThenMainMenuShowsTheHeadsetBattery() {
		Phone phone = new Phone();
		phone.headset.battery = 5;
		assertTrue(phone.launch() instanceof LoadingActivity);
		phone.settle();
		phone.wait(1500);

		assertTrue(phone.current() instanceof MainMenuActivity);
		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		assertTrue(sys.getBoolean("preference_sys_connected", false));
		assertEquals(5, sys.getInt("preference_sys_bat", -1));
		ImageView battery = phone.current().findViewById(R.id.icn_bat_main);
		assertEquals(R.drawable.icn_bat_3, shadowOf(battery.getDrawable()).getCreatedFromResId());
	}
}

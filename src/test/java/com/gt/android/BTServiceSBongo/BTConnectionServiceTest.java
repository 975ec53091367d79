/*
 * Checks the service end to end through the Phone test host. A command sent with sendSPPCmd comes
 * back as headset reports that are written to SYS_Pref. It also checks isOlderFirmware's strict
 * date comparison and that the connected flag is cleared when the link drops.
 */
package com.gt.android.BTServiceSBongo;

import android.content.SharedPreferences;

import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BTConnectionServiceTest {
	@Test
	public void commandReachesTheHeadsetAndItsAnswerLandsInThePrefs() {
		Phone phone = new Phone();
		phone.headset.volume = 11;
		phone.headset.firmware = "Oct 02 2015";
		// The headset answers GVOL and GDAT with the volume and firmware set just above, and
		// onSystemReport stores them as the volume, the firmware date and the model.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GVOL");
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GDAT");
		phone.settle();

		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		assertEquals(11, sys.getInt("preference_sys_volume", -1));
		assertEquals("Oct 02 2015", sys.getString("preference_sys_firmwareVersion", ""));
		assertEquals("GBH-S700", sys.getString("preference_sys_latest_device", ""));
		assertTrue(sys.getBoolean("preference_sys_needupdate", false));
	}

	@Test
	public void firmwareOlderThanTheCurrentOneNeedsAnUpdate() {
		// Adjacent days pin the boundary: before() is strict, so the current firmware's own day is
		// not older. Unparsable text falls into the ParseException branch and gives false.
		assertTrue(BTConnectionService.isOlderFirmware("Nov 12 2015"));
		assertFalse(BTConnectionService.isOlderFirmware("Nov 13 2015"));
		assertFalse(BTConnectionService.isOlderFirmware("Dec 21 2015"));
		assertFalse(BTConnectionService.isOlderFirmware("not a date"));
	}

	@Test
	public void droppedLinkMarksTheHeadsetNotConnected() {
		Phone phone = new Phone();
		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		assertTrue(sys.getBoolean("preference_sys_connected", false));
		phone.headset.leave();
		phone.settle();
		assertFalse(sys.getBoolean("preference_sys_connected", true));
	}
}

/*
 * Tests the home-screen battery widget and the manual screen. The widget must show level 3 when
 * created. Pressing refresh shows the progress bar and then the new level, 1, as the low icon.
 * Firing the app's scheduled refresh alarm re-reads level 5. A -1 level broadcast after the
 * headset leaves shows the disconnected icon, and tapping the icon opens the main menu. The manual
 * must show the app and firmware versions, the update note for the given firmware date, and the EQ
 * text for the given mode.
 */
package com.gt.android.BTServiceSBongo;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.appwidget.BTServiceWidgetProvider;
import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndManualTest {
	/**
	 * Returns the drawable resource the widget's battery image was created from, so each state can
	 * be compared to an expected resource id.
	 */
	private static int icon(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.batIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetShowsTheLevelRefreshesAndOpensTheApp() throws Exception {
		Phone phone = new Phone();
		phone.headset.battery = 3;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		int id = widgets.createWidget(BTServiceWidgetProvider.class, R.layout.btwidget_layout);
		phone.settle();
		assertEquals(R.drawable.wgt_bat_3, icon(widgets.getViewFor(id)));

		// refresh: the progress shows and the level is asked again
		phone.headset.battery = 1;
		widgets.getViewFor(id).findViewById(R.id.wgt_refresh).performClick();
		// Running only the pending main-looper work catches the progress bar while it is still
		// visible, before settle lets the new level arrive.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progressBarLL).getVisibility());
		phone.settle();
		assertEquals(R.drawable.wgt_bat_low, icon(widgets.getViewFor(id)));

		// the 5-minute alarm asks again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
		phone.headset.battery = 5;
		boolean refreshed = false;
		// Scans every scheduled alarm for the refresh action and fires it; refreshed fails the
		// test if no such alarm was set.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(BTServiceConstants.ALARM_REFRESH_ACTION)) {
				alarm.operation.send();
				refreshed = true;
			}
		assertTrue(refreshed);
		phone.settle();
		assertEquals(R.drawable.wgt_bat_5, icon(widgets.getViewFor(id)));

		// the headset drops: no level
		phone.headset.leave();
		phone.settle();
		// The -1 level is sent straight to the widget provider, standing for a headset with no
		// reading.
		phone.app.sendBroadcast(new android.content.Intent(BTServiceConstants.BATTERY_RECEIVED)
				.setClass(phone.app, BTServiceWidgetProvider.class).putExtra(android.content.Intent.EXTRA_TEXT, -1));
		phone.settle();
		assertEquals(R.drawable.wgt_disconnected, icon(widgets.getViewFor(id)));

		widgets.getViewFor(id).findViewById(R.id.batIcon).performClick();
		phone.settle();
		assertTrue(phone.current() instanceof MainMenuActivity);
	}

	@Test
	public void manualShowsVersionsUpdateNoteAndTheEqTexts() {
		Phone phone = new Phone();
		// These headset values feed the texts checked below: the firmware date appears in the
		// version line and leads to the update note, and EQ mode 1 leads to the bass text.
		phone.headset.firmware = "Sep 01 2015";
		phone.headset.eqMode = 1;
		phone.show(MainMenuActivity.class);
		phone.wait(1500);
		// The command is routed through the receiver to the headset before the manual opens.
		new BTServiceReceiver().sendSPPCmd(phone.app, BTServiceConstants.RECEIVE_SYS, "GMAE");
		phone.settle();
		phone.current().findViewById(R.id.btn_manual).performClick();
		phone.settle();
		ManualActivity manual = (ManualActivity) phone.current();

		assertEquals("Ver.1.0", ((TextView) manual.findViewById(R.id.txt_sw_version)).getText().toString());
		assertEquals("Ver.Sep 01 2015", ((TextView) manual.findViewById(R.id.txt_firmware_version)).getText().toString());
		assertEquals(manual.getString(R.string.manual_version_alert) + manual.getString(R.string.manual_version_alert_1),
				((TextView) manual.findViewById(R.id.txt_version_alert)).getText().toString());
		assertEquals(manual.getString(R.string.manual_media_eq_bass), ((TextView) manual.findViewById(R.id.txt_manual_media_eq)).getText().toString());
		// Switching to the second tab must make its content visible.
		manual.getTabHost().setCurrentTab(1);
		assertEquals(View.VISIBLE, manual.findViewById(R.id.tab2).getVisibility());
	}
}

/*
 * Tests the pedometer: counting the simulated headset's steps, storing them in pedometer_hour and
 * pedometer_day through PedometerDBHandler, the day list, the charts, the settings screen, and the
 * three-minute alarm and boot handling. State is shared through the Pedometer_Pref preferences,
 * the database and the static PedometerUtil.writingOnHeadset flag, which setUp clears because it
 * outlives a single test. Rows are keyed by date strings built from the current clock, yyyyMMdd
 * for days and yyyyMMddHH for hours, so tests insert rows for today or the current hour and query
 * them back. Tests that change the default time zone rely on tearDown to restore it.
 */
package com.gt.android.BTServiceSBongo;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.host.Phone;
import com.gt.android.BTServiceSBongo.pedometer.PedometerBean;
import com.gt.android.BTServiceSBongo.pedometer.PedometerChartActivity;
import com.gt.android.BTServiceSBongo.pedometer.PedometerCustomAdapter;
import com.gt.android.BTServiceSBongo.pedometer.PedometerDBHandler;
import com.gt.android.BTServiceSBongo.pedometer.PedometerMainActivity;
import com.gt.android.BTServiceSBongo.pedometer.PedometerSettingActivity;
import com.gt.android.BTServiceSBongo.pedometer.PedometerTextListActivity;
import com.gt.android.BTServiceSBongo.pedometer.PedometerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static com.gt.android.BTServiceSBongo.host.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {
	private Phone phone;
	private SharedPreferences pdm;
	/**
	 * Captured when the test object is built, so tearDown can restore the zone a test replaced.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		phone = new Phone();
		pdm = phone.app.getSharedPreferences("Pedometer_Pref", 0);
		// Static, so a value left by an earlier test would otherwise carry over into this one.
		PedometerUtil.writingOnHeadset = false;
		// Setting the dbg system property sends Robolectric's log to standard output.
		if (System.getProperty("dbg") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}


	private static String today() {
		// Day key as yyyyMMdd in the default time zone, the prefix that hour keys also start with.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static String thisHour() {
		// Hour key: the day key followed by the two-digit hour, matching date_hour in
		// pedometer_hour.
		return new SimpleDateFormat("yyyyMMddHH").format(new Date());
	}

	/** A row for the current hour, so a count report doesn't store the hour (or, at 00, start the day) now. */
	private void hourStored(int count) {
		// The values are date_hour, count, distance, calories and the reset flag.
		new PedometerDBHandler(phone.app).executeQuery("insert into pedometer_hour values (" + thisHour() + ", " + count + ", 0, 0, 0);");
	}

	private Cursor query(String sql) {
		// A new handler on each call; callers close the returned cursor.
		return new PedometerDBHandler(phone.app).selectQuery(sql);
	}

	private PedometerMainActivity openFromTheMainMenu() {
		// Opened through the menu so the connect state is set the same way as when a user opens
		// it.
		MainMenuActivity menu = phone.show(MainMenuActivity.class);
		phone.wait(1500);
		menu.findViewById(R.id.btn_pedometer).performClick();
		phone.settle();
		return (PedometerMainActivity) phone.current();
	}

	@Test
	public void mainScreenCountsTheHeadsetsStepsAndStoresThemByHour() {
		PedometerMainActivity main = openFromTheMainMenu();
		// The screen records the headset as connected in Pedometer_Pref.
		assertTrue(pdm.getBoolean("preference_pedometer_connect_state", false));
		// The start button toggles counting: on here, and off again at the end of the test.
		main.findViewById(R.id.imagebutton_start).performClick();
		phone.settle();
		assertTrue(phone.headset.counting);
		assertEquals("start", pdm.getString("preference_pedometer_status", ""));

		// walk adds steps on the headset: 10 now, then 1224 more to make 1234.
		phone.headset.walk(10);
		phone.wait(1500); // it asks for the count every second while counting
		// the first report of an hour stores the hour's row (at 00 it also starts the day at 0)
		Cursor hour = query("select * from pedometer_hour where date_hour = " + thisHour() + ";");
		assertTrue(hour.moveToFirst());
		assertEquals(10, hour.getInt(hour.getColumnIndex("count")));
		hour.close();

		phone.headset.walk(1224);
		phone.wait(1500);
		assertEquals("1234", text(main, R.id.textview_count));
		// At the defaults of 0.7 km and 46 kcal per 1000 steps, 1234 steps give 0.8638, shown as
		// 0.86 km, and 56.76, shown as 57 kcal.
		assertEquals("0.86 km", text(main, R.id.textview_distance));
		assertEquals("57 kcal", text(main, R.id.textview_calorie));
		// Storing the count also records today as the last saved day.
		assertEquals(today(), pdm.getString("preference_pedometer_last_saved_time", ""));

		main.findViewById(R.id.imagebutton_start).performClick();
		phone.settle();
		assertFalse(phone.headset.counting);
	}

	@Test
	public void resetZeroesTheHeadsetAndKeepsTheStepsInTheHourRow() {
		PedometerMainActivity main = openFromTheMainMenu();
		// Row for the current hour with count 0 and reset 0; the reset below must raise it to 300
		// and set reset to 1.
		hourStored(0);
		phone.headset.counting = true;
		phone.headset.walk(300);
		// GCNT, sent as a pedometer command, reads the headset's 300 steps into
		// preference_pedometer_cnt.
		new BTServiceReceiver().sendSPPCmd(main, BTServiceConstants.RECEIVE_PMT, "GCNT");
		phone.settle();
		assertEquals(300, pdm.getInt("preference_pedometer_cnt", 0));

		// Reset asks for confirmation in a dialog; yes zeroes the headset and the screen and
		// leaves writingOnHeadset cleared.
		main.findViewById(R.id.button_reset).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.reset_dialog_yes_button).performClick();
		phone.settle();
		assertEquals(0, phone.headset.steps);
		assertFalse(PedometerUtil.writingOnHeadset);
		assertEquals("0", text(main, R.id.textview_count));
		Cursor hour = query("select * from pedometer_hour where date_hour = " + thisHour() + ";");
		assertTrue(hour.moveToFirst());
		assertEquals(300, hour.getInt(hour.getColumnIndex("count")));
		assertEquals(1, hour.getInt(hour.getColumnIndex("reset")));
		hour.close();
	}

	@Test
	public void todaysTotalIsItsResetRowsFrom01ToTomorrows00PlusTheLiveCount() {
		// The expected 180 is the reset rows from today's 01 through tomorrow's 00, 100 + 60, plus
		// the live count of 20; today's 00 row (999) and the non-reset 02 row (40) are left out.
		String today = today();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String next = new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime());
		PedometerDBHandler db = new PedometerDBHandler(phone.app);
		db.executeQuery("insert into pedometer_hour values (" + today + "00, 999, 0.7, 45, 1);"); // closes yesterday
		db.executeQuery("insert into pedometer_hour values (" + today + "01, 100, 0.07, 5, 1);");
		db.executeQuery("insert into pedometer_hour values (" + today + "02, 40, 0.03, 2, 0);"); // not a reset row
		db.executeQuery("insert into pedometer_hour values (" + next + "00, 60, 0.04, 3, 1);"); // closes today
		pdm.edit().putInt("preference_pedometer_cnt", 20).commit();
		PedometerTextListActivity list = phone.show(new Intent(phone.app, PedometerTextListActivity.class));
		ListView days = list.findViewById(R.id.listView_pedometer);
		assertEquals(180, ((PedometerBean) rowBean(days, 0)).getCount());
	}

	/**
	 * Reads the bean behind a row from the private mArrayList field of PedometerCustomAdapter; a
	 * missing or inaccessible field fails the test with IllegalStateException.
	 */
	private static Object rowBean(ListView list, int row) {
		try {
			java.lang.reflect.Field f = PedometerCustomAdapter.class.getDeclaredField("mArrayList");
			f.setAccessible(true);
			return ((ArrayList<?>) f.get(list.getAdapter())).get(row);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void distanceAndCaloriesFollowStrideAndWeight() {
		// Distance is steps times stride in cm: at the default, 1000 steps give 0.7 km, and with a
		// stride of 80, 1000 × 80 cm gives 0.8 km. Calories go from 46 at the default weight to 71
		// at 100 kg, and zero steps give zero for both.
		assertEquals(0.7f, PedometerUtil.calculateDistance(1000, pdm), 0.001);
		assertEquals(46, PedometerUtil.calculateCalorie(1000, pdm));
		pdm.edit().putString("preference_pedometer_stride", "80").putString("preference_pedometer_weight", "100").commit();
		assertEquals(0.8f, PedometerUtil.calculateDistance(1000, pdm), 0.001);
		assertEquals(71, PedometerUtil.calculateCalorie(1000, pdm));
		assertEquals(0f, PedometerUtil.calculateDistance(0, pdm), 0);
		assertEquals(0, PedometerUtil.calculateCalorie(0, pdm));
	}

	@Test
	public void dayListShowsTheMonthAndDeletesADay() {
		String month = today().substring(0, 6);
		// A day of this month other than today: the 14th if today is the 15th, otherwise the 15th.
		String other = today().endsWith("15") ? month + "14" : month + "15";
		new PedometerDBHandler(phone.app).executeQuery("insert into pedometer_day values (" + other + ", 4000, 2.8, 184);");
		// The menu is shown first, as a user would reach the list; the list then holds two rows,
		// with the inserted day at position 1.
		phone.show(MainMenuActivity.class);
		phone.wait(1500);
		PedometerTextListActivity list = phone.show(new Intent(phone.app, PedometerTextListActivity.class));
		ListView days = list.findViewById(R.id.listView_pedometer);
		assertEquals(2, days.getAdapter().getCount());
		View row = days.getAdapter().getView(1, null, days);
		assertEquals("4000 steps", ((TextView) row.findViewById(R.id.textview_count)).getText().toString());

		// Delete asks for confirmation; OK removes the day from the adapter and from
		// pedometer_day.
		row.findViewById(R.id.imageview_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals(1, days.getAdapter().getCount());
		Cursor c = query("select * from pedometer_day where day = " + other + ";");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void deletingTodayResetsTheHeadsetAndAnEmptyTodayCannotBeDeleted() {
		phone.show(MainMenuActivity.class);
		phone.wait(1500);
		PedometerTextListActivity list = phone.show(new Intent(phone.app, PedometerTextListActivity.class));
		ListView days = list.findViewById(R.id.listView_pedometer);
		View today = days.getAdapter().getView(0, null, days);
		// Today with no steps has its delete icon disabled.
		assertFalse(today.findViewById(R.id.imageview_delete).isEnabled());

		// a row view reused for another day is enabled again
		ArrayList<PedometerBean> beans = new ArrayList<PedometerBean>();
		PedometerBean empty = new PedometerBean();
		empty.setDate(Integer.valueOf(today()));
		PedometerBean walked = new PedometerBean();
		walked.setDate(Integer.valueOf(today()));
		walked.setCount(500);
		beans.add(empty);
		beans.add(walked);
		PedometerCustomAdapter adapter = new PedometerCustomAdapter(list, R.layout.pedometer_list_item, beans);
		View reused = adapter.getView(0, null, days);
		assertFalse(reused.findViewById(R.id.imageview_delete).isEnabled());
		// The first view is passed back as convertView, as a scrolling list does, so getView must
		// set the enabled state in both directions.
		reused = adapter.getView(1, reused, days);
		assertTrue(reused.findViewById(R.id.imageview_delete).isEnabled());

		// Deleting today's row also zeroes the headset's 500 steps and the stored count.
		phone.headset.counting = true;
		phone.headset.walk(500);
		reused.findViewById(R.id.imageview_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals(0, phone.headset.steps);
		assertEquals(0, pdm.getInt("preference_pedometer_cnt", -1));
		assertFalse(PedometerUtil.writingOnHeadset);
	}

	@Test
	public void chartsShowTheStoredStepsAndATapShowsItsPoint() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // November has a 25-hour day
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		PedometerDBHandler db = new PedometerDBHandler(phone.app);
		// Today's 01 row gives the day chart its 1500 steps; last year's rows give the swipe and
		// the year view a day with steps.
		db.executeQuery("insert into pedometer_hour values (" + today() + "01, 1500, 1.05, 69, 1);");
		db.executeQuery("insert into pedometer_hour values (" + lastYear + "061510, 800, 0.56, 37, 1);");
		db.executeQuery("insert into pedometer_day values (" + lastYear + "0615, 800, 0.56, 37);");
		db.executeQuery("insert into pedometer_day values (" + lastYear + "1130, 200, 0.14, 9);");
		PedometerChartActivity chart = phone.show(new Intent(phone.app, PedometerChartActivity.class));
		phone.wait(500);
		assertTrue(text(chart, R.id.daysumvalue).contains("Steps 1500,"));
		FrameLayout graphics = chart.findViewById(R.id.day_graphics);
		View view = graphics.getChildAt(0);
		assertNotNull(view);
		// The chart view is the first child of day_graphics and must have been given a width.
		assertTrue(view.getWidth() > 0);

		// a tap in the middle of the chart shows the toast of the point under it
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		assertNotNull(ShadowToast.getLatestToast());

		// a left-to-right swipe over the screen opens the previous day with steps
		chart.onTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 20, 300, 0));
		chart.onTouchEvent(MotionEvent.obtain(1000, 1030, MotionEvent.ACTION_MOVE, 150, 300, 0));
		chart.onTouchEvent(MotionEvent.obtain(1000, 1060, MotionEvent.ACTION_UP, 300, 300, 0));
		assertTrue(text(chart, R.id.day_title_txt).startsWith(String.valueOf(lastYear)));

		// Each tab is opened in turn, ending on the year tab, which is the only one checked.
		for (String tab : new String[] { "pedometer_tabtitle_week", "pedometer_tabtitle_month", "pedometer_tabtitle_year" })
			chart.getTabHost().setCurrentTabByTag(tab);
		assertTrue(text(chart, R.id.yearsumvalue).contains("Steps "));
		// The left arrow moves to last year, whose total is 800 + 200 = 1000 steps from its two
		// pedometer_day rows.
		chart.findViewById(R.id.year_leftarrow_btn).performClick();
		assertTrue(text(chart, R.id.year_title_txt).startsWith(String.valueOf(lastYear)));
		assertTrue(text(chart, R.id.yearsumvalue).contains("Steps 1000,"));
	}

	/** Taps a chart and returns the date its toast shows. The host draws no chart, so a tap reads as its first slot. */
	private String tapFirstSlot(PedometerChartActivity chart, int graphics) {
		phone.wait(100); // laid out
		View view = ((FrameLayout) chart.findViewById(graphics)).getChildAt(0);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// The date is read from TextViewDate in the toast's custom view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewDate)).getText().toString();
	}

	@Test
	public void tappedBarsShowTheirDayOrMonth() {
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		new PedometerDBHandler(phone.app).executeQuery("insert into pedometer_day values (" + lastYear + "0615, 800, 0.56, 37);");
		PedometerChartActivity chart = phone.show(new Intent(phone.app, PedometerChartActivity.class));
		phone.wait(500);

		// a week's first bar is its Sunday
		chart.getTabHost().setCurrentTabByTag("pedometer_tabtitle_week");
		chart.findViewById(R.id.week_leftarrow_btn).performClick();
		Calendar sunday = new java.util.GregorianCalendar(lastYear, Calendar.JUNE, 15);
		// Moves back to that week's Sunday: DAY_OF_WEEK counts Sunday as 1, so a Wednesday (4)
		// goes back 3 days.
		sunday.add(Calendar.DATE, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(sunday.getTime()), tapFirstSlot(chart, R.id.week_graphics));

		chart.getTabHost().setCurrentTabByTag("pedometer_tabtitle_month");
		chart.findViewById(R.id.month_leftarrow_btn).performClick();
		// The month's first bar is the 1st, and the year's first bar is January.
		assertEquals(lastYear + "/06/01", tapFirstSlot(chart, R.id.month_graphics));

		chart.getTabHost().setCurrentTabByTag("pedometer_tabtitle_year");
		chart.findViewById(R.id.year_leftarrow_btn).performClick();
		assertEquals(lastYear + "/01", tapFirstSlot(chart, R.id.year_graphics));
	}

	@Test
	public void thisWeekReachedByTheArrowCountsTodaysLiveSteps() {
		// a zone where today is no Sunday, so this week has a day before today
		for (String id : new String[] { "Etc/GMT+12", "Etc/GMT-14" }) {
			TimeZone.setDefault(TimeZone.getTimeZone(id));
			// The two zones are 26 hours apart, so their dates never match and at least one of
			// them is not on a Sunday.
			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				break;
		}
		Calendar day = Calendar.getInstance();
		// Yesterday falls in this week and the day eight days back falls in last week, whatever
		// today is apart from Sunday.
		day.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		day.add(Calendar.DATE, -7);
		PedometerDBHandler db = new PedometerDBHandler(phone.app);
		db.executeQuery("insert into pedometer_day values (" + yesterday + ", 300, 0.21, 14);");
		db.executeQuery("insert into pedometer_day values (" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + ", 100, 0.07, 5);");
		// This week totals 300 stored plus 700 live, making 1000; last week shows only its 100.
		pdm.edit().putInt("preference_pedometer_cnt", 700).commit();
		PedometerChartActivity chart = phone.show(new Intent(phone.app, PedometerChartActivity.class));
		phone.wait(500);
		chart.getTabHost().setCurrentTabByTag("pedometer_tabtitle_week");
		assertTrue(text(chart, R.id.weeksumvalue).contains("Steps 1000,"));
		chart.findViewById(R.id.week_leftarrow_btn).performClick();
		assertTrue(text(chart, R.id.weeksumvalue).contains("Steps 100,"));
		// Coming back with the right arrow must add the live 700 again, not only the stored rows.
		chart.findViewById(R.id.week_rightarrow_btn).performClick();
		assertTrue(text(chart, R.id.weeksumvalue).contains("Steps 1000,"));
	}

	@Test
	public void settingsKeepWeightStrideAndGoalWithinTheirBounds() {
		PedometerSettingActivity settings = phone.show(PedometerSettingActivity.class);
		TextView weight = settings.findViewById(R.id.textview_weight_value);
		// 65 kg and 10000 steps are what the screen shows before anything is set.
		assertEquals("65 kg", weight.getText().toString());
		assertEquals("10000 steps", text(settings, R.id.textview_step_value));

		// 5 is refused with a toast and leaves 65 stored; 80 is saved and shown.
		for (String typed : new String[] { "5", "80" }) {
			weight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.dialog_input)).setText(typed);
			input.findViewById(R.id.input_dialog_save_button).performClick();
			phone.settle();
			if (typed.equals("5")) {
				assertEquals(settings.getString(R.string.pedometer_settings_wrong_weight), ShadowToast.getTextOfLatestToast());
				assertEquals("65", pdm.getString("preference_pedometer_weight", "65"));
			}
		}
		assertEquals("80", pdm.getString("preference_pedometer_weight", ""));
		assertEquals("80 kg", weight.getText().toString());

		TextView goal = settings.findViewById(R.id.textview_step_value);
		// 60000 is refused and keeps 10000; 7300 is stored as 7000 and shown with 396 kcal.
		enter(goal, "60000");
		assertEquals("10000", pdm.getString("preference_pedometer_aim_step", ""));
		enter(goal, "7300");
		assertEquals("7000", pdm.getString("preference_pedometer_aim_step", ""));
		assertEquals("396 kcal", text(settings, R.id.textview_calorie_value));
		// a goal, or calories, that come to the same rounded goal keep it
		enter(goal, "7400");
		assertEquals("7000", pdm.getString("preference_pedometer_aim_step", ""));
		enter(settings.findViewById(R.id.textview_calorie_value), "400");
		assertEquals("7000", pdm.getString("preference_pedometer_aim_step", ""));
		assertEquals("7000 steps", text(settings, R.id.textview_step_value));
	}

	/** Taps a setting and saves the value typed into its dialog. */
	private static void enter(TextView setting, String typed) {
		// A touch down opens the setting's input dialog; there is no settle after the save, so
		// callers check the preference right away.
		setting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_input)).setText(typed);
		input.findViewById(R.id.input_dialog_save_button).performClick();
	}

	@Test
	public void threeMinuteAlarmAsksTheLinkedHeadsetAndStoresTheHour() throws Exception {
		phone.show(MainMenuActivity.class);
		phone.wait(1500);
		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		// The menu stores the simulated headset's name as the latest linked device.
		assertEquals("GBH-S700", sys.getString("preference_sys_latest_device", ""));
		PedometerUtil.registerEvrey3MinuteAlarm(phone.app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 180000 ms, which is three minutes.
		assertEquals(180000L, alarm.interval);

		pdm.edit().putBoolean("preference_pedometer_connect_state", true).commit();
		new PedometerDBHandler(phone.app).executeQuery("delete from pedometer_hour;");
		// handled() is read before and after, so the difference counts the commands the headset
		// received.
		int asked = phone.headset.handled();
		// Fires the alarm's PendingIntent directly instead of waiting for it.
		alarm.operation.send();
		phone.settle();
		// no row held this hour: the headset was asked and the hour is stored
		assertEquals(1, phone.headset.handled() - asked);
		Cursor hour = query("select * from pedometer_hour where date_hour = " + thisHour() + ";");
		assertEquals(1, hour.getCount());
		hour.close();

		// once the hour is stored the alarm asks nothing more
		alarm.operation.send();
		phone.settle();
		assertEquals(1, phone.headset.handled() - asked);
	}

	@Test
	public void bootAndAlarmAfterTheDayChangedStartTheCountAgain() {
		SharedPreferences sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		// The last saved day is long before today and the count is 777, so boot must zero the
		// count, set reset_at_24_oclock and schedule the alarm.
		sys.edit().putString("preference_sys_latest_device", "GBH-S700").commit();
		pdm.edit().putString("preference_pedometer_last_saved_time", "20200101").putInt("preference_pedometer_cnt", 777).commit();
		new PedometerDBHandler(phone.app).executeQuery("insert into pedometer_hour values (" + today() + "00, 0, 0, 0, 1);");
		new BTServiceReceiver().onReceive(phone.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, pdm.getInt("preference_pedometer_cnt", -1));
		assertTrue(pdm.getBoolean("preference_pedometer_reset_at_24_oclock", false));
		assertNotNull(shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

		// the alarm with the headset away: the day change zeroes the count and the hour is stored
		new PedometerDBHandler(phone.app).executeQuery("delete from pedometer_hour;");
		// connect_state false stands for the headset being away; 555 must drop to 0 because the
		// last saved day is still old.
		pdm.edit().putInt("preference_pedometer_cnt", 555).putBoolean("preference_pedometer_connect_state", false).commit();
		new BTServiceReceiver().onReceive(phone.app, new Intent(BTServiceConstants.RECEIVE_PMT_REPEAT_3MINUTE));
		assertEquals(0, pdm.getInt("preference_pedometer_cnt", -1));
		Cursor hour = query("select * from pedometer_hour where date_hour = " + thisHour() + ";");
		assertEquals(1, hour.getCount());
		hour.close();
	}
}

/*
 * Drives the function and settings screens through the Phone test host and checks what reaches
 * SYS_Pref and the headset's settings map. It covers the hot-call contact and mode, the
 * missing-phone and missing-headset alerts, and the camera launcher. It also covers the speaker,
 * vibration and EQ settings and the read-out choices. Tabbed screens are reached with
 * PhoneTabs.tab, list rows are chosen with clickRow, and dialogs are read through
 * ShadowAlertDialog. phone.settle() runs before any headset-side value is checked.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.host.Phone;
import com.gt.android.BTServiceSBongo.host.PhoneTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.gt.android.BTServiceSBongo.host.Phone.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionsAndSettingsTest {
	private Phone phone;
	private SharedPreferences sys;

	@Before
	public void setUp() {
		phone = new Phone();
		sys = phone.app.getSharedPreferences("SYS_Pref", 0);
	}


	/**
	 * Returns the message text of the most recent alert dialog, which tells which validation or
	 * result message was shown.
	 */
	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Opens the functions screen and returns its hot-call tab.
	 */
	private HotCallSettingsActivity hotCall() {
		phone.show(FunctionsActivity.class);
		return PhoneTabs.tab(HotCallSettingsActivity.class);
	}

	@Test
	public void hotCallContactTypedInTurnsHotCallOnAtTheHeadset() {
		HotCallSettingsActivity hot = hotCall();
		hot.findViewById(R.id.inputman).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = input.findViewById(R.id.editName);
		EditText number = input.findViewById(R.id.editPhone);

		// Registering with an empty name shows the input_name message, and a two-digit number is
		// refused with input_phone; nothing is stored while input is refused.
		input.findViewById(R.id.reg).performClick();
		assertEquals(hot.getString(R.string.input_name), latestDialogMessage());
		name.setText("Mom");
		number.setText("01");
		input.findViewById(R.id.reg).performClick();
		assertEquals(hot.getString(R.string.input_phone), latestDialogMessage());
		assertEquals("", sys.getString("preference_hotcall_number", ""));

		// A full number is accepted with its hyphens and stored with the name; this turns hot call
		// on and sends SHOT 1 to the headset.
		number.setText("010-555-1234");
		input.findViewById(R.id.reg).performClick();
		phone.settle();
		assertEquals("Mom", sys.getString("preference_hotcall_name", ""));
		assertEquals("010-555-1234", ((TextView) hot.findViewById(R.id.textNumber)).getText().toString());
		assertTrue(sys.getBoolean("preference_hotcall_onoff", false));
		assertEquals("1", phone.headset.settings.get("SHOT"));

		// last call and Note2 mode reach the headset
		hot.findViewById(R.id.checkbox_last_call).performClick();
		clickRow(hot.findViewById(R.id.note2mode_list), 1);
		phone.settle();
		assertEquals("1", phone.headset.settings.get("SLST"));
		assertEquals("1", phone.headset.settings.get("SHLM"));
	}

	@Test
	public void hotCallWithoutContactIsRefusedAndDeletingTheContactTurnsItOff() {
		HotCallSettingsActivity hot = hotCall();
		ListView mode = hot.findViewById(R.id.sosmode_list);
		// Row 0 of the mode list turns hot call on. Without a stored contact it is refused: the
		// list falls back to row 1 and the headset gets SHOT 0.
		clickRow(mode, 0);
		phone.settle();
		assertEquals(hot.getString(R.string.sos_contacts_empty), latestDialogMessage());
		assertFalse(sys.getBoolean("preference_hotcall_onoff", true));
		assertEquals(1, mode.getCheckedItemPosition());
		assertEquals("0", phone.headset.settings.get("SHOT"));

		hot.addContact("0105551234", "Dad");
		clickRow(mode, 0);
		phone.settle();
		assertEquals("1", phone.headset.settings.get("SHOT"));

		// Deleting after confirming clears the number to an empty string, hides the delete button
		// and turns hot call off at the headset too.
		hot.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals("", sys.getString("preference_hotcall_number", "x"));
		assertEquals(View.GONE, hot.findViewById(R.id.btnDelete).getVisibility());
		assertFalse(sys.getBoolean("preference_hotcall_onoff", true));
		assertEquals("0", phone.headset.settings.get("SHOT"));
	}

	/** The phonebook: one contact, for ACTION_PICK and number look-ups. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers every query with a single row whatever the uri or selection: the phone-number
		 * column gets a hyphenated number and each other requested column gets the contact name.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "010-777-8888" : "Grandma";
			c.addRow(row);
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Writes change nothing and report no rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void hotCallContactPickedFromThePhonebook() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HotCallSettingsActivity hot = hotCall();
		hot.findViewById(R.id.phonebook).performClick();
		// The phonebook button starts an ACTION_PICK for a result. The result hands back a phone
		// data uri, and the stored name and number match what the provider above returns for it.
		Intent pick = shadowOf(hot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(hot).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
		phone.settle();
		assertEquals("Grandma", sys.getString("preference_hotcall_name", ""));
		// The number is stored as the provider returns it, hyphens included.
		assertEquals("010-777-8888", sys.getString("preference_hotcall_number", ""));
		assertEquals("1", phone.headset.settings.get("SHOT"));
	}

	@Test
	public void missingAlertsAndCameraLauncher() {
		FunctionsActivity functions = phone.show(FunctionsActivity.class);
		functions.getTabHost().setCurrentTab(FunctionsActivity.FINDPHONE_Setting);
		FindPhoneSettingsActivity find = PhoneTabs.tab(FindPhoneSettingsActivity.class);
		CheckBox phoneAlert = find.findViewById(R.id.checkbox_defence_missing_phone);
		// The missing-phone alert starts ticked, and unticking it sends SLOS 0 to the headset. The
		// missing-headset alert is stored in the preferences.
		assertTrue(phoneAlert.isChecked());
		phoneAlert.performClick();
		find.findViewById(R.id.checkbox_defence_missing_headset).performClick();
		phone.settle();
		assertEquals("0", phone.headset.settings.get("SLOS"));
		assertTrue(sys.getBoolean("preference_defence_missing_headset_onoff", false));

		functions.getTabHost().setCurrentTab(FunctionsActivity.CAMERA_Setting);
		CameraSettingsActivity camera = PhoneTabs.tab(CameraSettingsActivity.class);
		Button run = camera.findViewById(R.id.btnExecCamera);
		// Without the camera package installed, the button offers to install it and opens the
		// store page for that package.
		assertEquals(camera.getString(R.string.settings_camera_install), run.getText().toString());
		run.performClick();
		assertEquals("market://details?id=com.gttelecom.camera", shadowOf(camera).getNextStartedActivity().getDataString());

		// Installing the package and a launcher activity for it, then calling onResume, switches
		// the button to running the app; a click then starts an intent for that package.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BTServiceConstants.PACKAGE_NAME_CAMERA);
		PackageInfo app = new PackageInfo();
		app.packageName = BTServiceConstants.PACKAGE_NAME_CAMERA;
		shadowOf(phone.app.getPackageManager()).installPackage(app);
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(launcher, resolve(BTServiceConstants.PACKAGE_NAME_CAMERA));
		camera.onResume();
		assertEquals(camera.getString(R.string.settings_camera_run), run.getText().toString());
		run.performClick();
		assertEquals(BTServiceConstants.PACKAGE_NAME_CAMERA, shadowOf(camera).getNextStartedActivity().getPackage());
	}

	/**
	 * Builds a resolve entry naming an activity in the given package, so a launcher query for that
	 * package finds something to start.
	 */
	static android.content.pm.ResolveInfo resolve(String pkg) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		return info;
	}

	@Test
	public void etcSettingsFollowTheHeadsetAndChangeIt() {
		// The headset's speaker and vibration are set before the screen opens. Once settled, the
		// lists show speaker on at row 1 and vibration 2 at row 2.
		phone.headset.speaker = true;
		phone.headset.vibration = 2;
		phone.show(SettingsActivity.class);
		ETCSettingsActivity etc = PhoneTabs.tab(ETCSettingsActivity.class);
		phone.settle();
		ListView speaker = etc.findViewById(R.id.spk_list);
		ListView vibration = etc.findViewById(R.id.vibration_list);
		assertEquals(View.GONE, etc.findViewById(R.id.lleqm1).getVisibility()); // firmware before the EQ mode
		assertEquals(1, speaker.getCheckedItemPosition());
		assertEquals(2, vibration.getCheckedItemPosition());

		// Speaker row 0 turns the headset's speaker off and vibration row 1 sets level 1, which
		// also lands in preference_sys_vibration.
		clickRow(speaker, 0);
		clickRow(vibration, 1);
		phone.settle();
		assertFalse(phone.headset.speaker);
		assertEquals(1, phone.headset.vibration);
		assertEquals(1, sys.getInt("preference_sys_vibration", -1));

		// After the confirmed factory reset, the done message is shown, the headset still has
		// vibration 1 and the speaker list shows row 0.
		etc.findViewById(R.id.btn_reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals(etc.getString(R.string.factory_reset_after_ok), latestDialogMessage());
		assertEquals(1, phone.headset.vibration);
		assertEquals(0, speaker.getCheckedItemPosition());
	}

	@Test
	public void eqModeShowsForFirmwareThatHasItAndReachesTheHeadset() {
		// With this firmware date the EQ mode row is visible, unlike with the default firmware in
		// the test above. Choosing row 1 sets the headset's EQ mode to 1.
		phone.headset.firmware = "Jan 05 2016";
		MainMenuActivity menu = phone.show(MainMenuActivity.class);
		phone.wait(1500);
		menu.findViewById(R.id.btn_settings).performClick();
		phone.settle();
		ETCSettingsActivity etc = PhoneTabs.tab(ETCSettingsActivity.class);
		assertEquals(View.VISIBLE, etc.findViewById(R.id.lleqm1).getVisibility());
		clickRow(etc.findViewById(R.id.eqm_list), 1);
		phone.settle();
		assertEquals(1, phone.headset.eqMode);
	}

	@Test
	public void etcSettingsWithoutTheHeadsetChangeNothing() {
		phone.show(SettingsActivity.class);
		ETCSettingsActivity etc = PhoneTabs.tab(ETCSettingsActivity.class);
		// The headset leaves after the screen has opened, so the link is already dropped when the
		// row is clicked.
		phone.headset.leave();
		phone.settle();
		clickRow(etc.findViewById(R.id.spk_list), 1);
		phone.settle();
		assertFalse(phone.headset.speaker);
		// onSystemReport writes the speaker preference only from the headset's GMAE or SSPK
		// reports. So without a link the click changes neither the headset nor the stored value.
		assertFalse(sys.getBoolean("preference_sys_speakermode", false));
	}

	/**
	 * Shows the settings screen, clicks its second tab and returns the read-out settings tab.
	 */
	static TTSSettingsActivity ttsTab(Phone phone) {
		SettingsActivity settings = phone.show(SettingsActivity.class);
		settings.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		phone.settle();
		return PhoneTabs.tab(TTSSettingsActivity.class);
	}

	@Test
	public void ttsSettingsStoreTheReadOutChoices() {
		TTSSettingsActivity tts = ttsTab(phone);
		CheckBox caller = tts.findViewById(R.id.checkbox_callertts_phone);
		assertTrue(caller.isEnabled());
		caller.performClick();
		assertTrue(sys.getBoolean("preference_caller_phone_onoff", false));

		((Spinner) tts.findViewById(R.id.spinner_sms_delay)).setSelection(2);
		phone.settle();
		assertEquals(2, sys.getInt("preference_tts_sms_delay", 0));

		// Row 1 of the mode list is manual mode: preference_tts_auto turns false and the
		// description text changes.
		clickRow(tts.findViewById(R.id.tts_manual_list), 1);
		assertFalse(sys.getBoolean("preference_tts_auto", true));
		assertEquals(tts.getString(R.string.settings_not_auto_description),
				((TextView) tts.findViewById(R.id.textview_auto_description)).getText().toString());
	}

	@Test
	public void notificationReadOutNeedsNotificationAccess() {
		TTSSettingsActivity tts = ttsTab(phone);
		CheckBox kakao = tts.findViewById(R.id.checkbox_kakaotalk);
		kakao.performClick();
		// without access the listener settings open and nothing is stored yet
		ShadowActivity.IntentForResult access = shadowOf(tts).getNextStartedActivityForResult();
		// Access is judged from the enabled_notification_listeners secure setting, which the test
		// sets below to this package's listener component.
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());
		assertFalse(sys.getBoolean("preference_tts_kakaotalk_notification", false));

		// access granted there: the result turns it on
		Settings.Secure.putString(tts.getContentResolver(), "enabled_notification_listeners",
				tts.getPackageName() + "/" + NotificationListenService.class.getName());
		shadowOf(tts).receiveResult(access.intent, Activity.RESULT_OK, null);
		assertTrue(sys.getBoolean("preference_tts_kakaotalk_notification", false));
		assertEquals(View.VISIBLE, tts.findViewById(R.id.layout_kakaotalk_detail).getVisibility());

		// with access, LINE is stored at once
		tts.findViewById(R.id.checkbox_line).performClick();
		assertNull(shadowOf(tts).getNextStartedActivityForResult());
		assertTrue(sys.getBoolean("preference_tts_line_notification", false));
	}
}

/*
 * Checks the caller read-out, the hot-call key, the notification read-out in auto and manual mode,
 * the find-phone, camera and read-out keys, and the missing-headset notice. Each test gets a fresh
 * Phone test host with the ringer at normal. It then injects broadcasts, notifications or headset
 * key presses and calls phone.settle() before asserting. The assertions cover preferences, running
 * services, the activity in front, spoken text and sent broadcasts. Spoken text is read from the
 * services' own TextToSpeech fields through Robolectric shadows.
 */
package com.gt.android.BTServiceSBongo;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.gt.android.BTServiceSBongo.appwidget.BTServiceWidgetProvider;
import com.gt.android.BTServiceSBongo.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsAndKeysTest {
	private Phone phone;
	private SharedPreferences sys;
	private AudioManager audio;

	@Before
	public void setUp() {
		phone = new Phone();
		sys = phone.app.getSharedPreferences("SYS_Pref", 0);
		audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts at normal so the tests know which mode onSharedPreferenceChanged
		// records before it silences the ringer.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	/**
	 * Sends the platform's phone-state broadcast; the incoming-number extra is added only when one
	 * is given, as for ringing calls.
	 */
	private void callState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null)
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		phone.app.sendBroadcast(intent);
		phone.settle();
	}

	/**
	 * Returns, in order, the actions of all broadcasts the app has sent that equal the given one,
	 * so the list size counts how often it was sent.
	 */
	private List<String> broadcasts(String action) {
		return shadowOf(phone.app).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).collect(Collectors.toList());
	}

	/**
	 * Reads the named private TextToSpeech field of a service by reflection and returns its
	 * shadow's last spoken text, which stays null while nothing has been spoken.
	 */
	private static String spoken(Object service, String field) {
		TextToSpeech tts = org.robolectric.util.ReflectionHelpers.getField(service, field);
		return shadowOf(tts).getLastSpokenText();
	}

	/** Another app's notification, as the phone hands it to the app's listener. */
	private void post(String app, String ticker) {
		// A freshly created listener service is handed the notification directly, with the app's
		// package as tag and package, id 1, and the ticker text that ends up in the read-out.
		NotificationListenService listener = Robolectric.buildService(NotificationListenService.class).create().get();
		Notification note = new Notification.Builder(phone.app, "chat").setTicker(ticker).build();
		listener.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, note,
				UserHandle.CURRENT, null, System.currentTimeMillis()));
	}

	@Test
	public void ringingCallIsReadOutWithTheRingerSilencedUntilAnswered() {
		sys.edit().putBoolean("preference_caller_phone_onoff", true).commit();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		// With the setting on, a ringing state stored in the SYS preferences reaches
		// onSharedPreferenceChanged. That method saves the ringer mode, silences the ringer and
		// starts CallerTTSService.
		callState(TelephonyManager.EXTRA_STATE_RINGING, "010-1234");
		CallerTTSService readOut = phone.service(CallerTTSService.class);
		assertNotNull(readOut);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, sys.getInt("preference_caller_saved_mode", -1));
		// Each digit of the number is spoken as a word after the caller prefix, and the hyphen
		// becomes a space between the digit groups.
		assertEquals("Calling from, Zero,One,Zero, One,Two,Three,Four,", spoken(readOut, "_tts"));

		callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertNull(phone.service(CallerTTSService.class));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Answering stops the read-out and puts back the saved ringer mode. It also writes -1 into
		// the saved-mode key, since the default 0 would be returned if the key were absent.
		assertEquals(-1, sys.getInt("preference_caller_saved_mode", 0));

		// the read-out's loud alarm volume is undone a second after the call
		callState(TelephonyManager.EXTRA_STATE_IDLE, null);
		phone.wait(1000);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// a later outgoing call leaves the alarm volume the user has set since
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// An OFFHOOK with no ringing before it is an outgoing call: no read-out runs, so the
		// user's new alarm volume of 5 is left alone.
		callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		callState(TelephonyManager.EXTRA_STATE_IDLE, null);
		phone.wait(1000);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void noReadOutWhenTheSettingIsOff() {
		// preference_caller_phone_onoff is never set here, so onSharedPreferenceChanged returns
		// early, yet the caller's number is still stored.
		callState(TelephonyManager.EXTRA_STATE_RINGING, "010-1234");
		assertNull(phone.service(CallerTTSService.class));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("010-1234", sys.getString("preference_caller_number", ""));
	}

	@Test
	public void hotCallKeyReadsTheContactThenDials() {
		// The phonebook provider answers any query with one contact, and CALL_PHONE is granted
		// before the key is pressed so the dial intent can be checked afterwards.
		Robolectric.setupContentProvider(FunctionsAndSettingsTest.Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(phone.app).grantPermissions(Manifest.permission.CALL_PHONE);
		sys.edit().putBoolean("preference_hotcall_onoff", true).putString("preference_hotcall_number", "0107778888")
				.putString("preference_hotcall_name", "Grandma").commit();
		// The HOTC report starts CalleeTTSService only because both the on/off flag and a
		// non-empty number are stored above.
		phone.headset.pressHotCall();
		phone.settle();
		phone.wait(2500);
		phone.realWait(300);
		// The stored contact name is read out, the service has stopped, and the last intent sent
		// outside the app dials the stored number.
		assertEquals("Grandma", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertNull(phone.service(CalleeTTSService.class));
		Intent call = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0107778888", call.getDataString());
	}

	@Test
	public void notificationIsReadOutAfterItsDelayWithTheHeadsetVibrating() {
		// The stored delay is 1, yet the headset is asked to vibrate for 5000 ms. So readOut
		// received a 5-second delay and multiplied it by 1000.
		sys.edit().putBoolean("preference_tts_kakaotalk_notification", true).putBoolean("preference_tts_kakaotalk_vib", true)
				.putInt("preference_tts_kakaotalk_delay", 1).commit();
		post("com.kakao.talk", "Mom : dinner?");
		phone.settle();
		assertEquals(List.of(5000), phone.headset.vibrations);
		BTConnectionService link = phone.service(BTConnectionService.class);
		// Nothing is spoken yet, because readOut posted the speech on mReadOutTimer to run only
		// after the delay.
		assertNull(spoken(link, "mTts"));
		phone.wait(5000);
		// The spoken text is the app's label string, a spaced comma, then the notification's
		// ticker.
		assertEquals(phone.app.getString(R.string.settings_kakaotalk_text) + " , Mom : dinner?", spoken(link, "mTts"));
	}

	@Test
	public void readOutStopsOnRequest() {
		BTConnectionService link = phone.service(BTConnectionService.class);
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(phone.app);
		// STOP runs stopReadOut, which removes any speech still waiting on mReadOutTimer and stops
		// the engine, so nothing is spoken even after the 3-second delay.
		local.sendBroadcast(new Intent("com.gt.android.BTServiceSBongo.TTS.SNS").putExtra("message", "first").putExtra("delay", 3));
		local.sendBroadcast(new Intent("com.gt.android.BTServiceSBongo.TTS.STOP"));
		phone.wait(4000);
		assertNull(spoken(link, "mTts"));
	}

	@Test
	public void manualModeKeepsTheMessageForTheHeadsetsReadOutKey() {
		BTConnectionService link = phone.service(BTConnectionService.class);
		TTSSettingsActivity tts = FunctionsAndSettingsTest.ttsTab(phone);
		// Notification access is granted first so that ticking LINE stores it at once; row 1 of
		// the manual list turns preference_tts_auto off.
		Settings.Secure.putString(tts.getContentResolver(), "enabled_notification_listeners",
				tts.getPackageName() + "/" + NotificationListenService.class.getName());
		Phone.clickRow(tts.findViewById(R.id.tts_manual_list), 1);
		tts.findViewById(R.id.checkbox_line).performClick();

		// nothing kept: the key speaks nothing
		phone.headset.pressReadOut();
		phone.settle();
		assertNull(spoken(link, "mTts"));

		// In manual mode readOut only stores the text as the last message and returns, so waiting
		// past any delay speaks nothing.
		post("jp.naver.line.android", "Ann : lunch?");
		phone.wait(5000);
		assertNull(spoken(link, "mTts"));
		phone.headset.pressReadOut();
		phone.settle();
		// The TTSR report speaks the stored message, which starts with the app label LINE.
		assertEquals("LINE , Ann : lunch?", spoken(link, "mTts"));
	}

	@Test
	public void findPhoneKeyRingsUntilPressedAgainOrACallComes() {
		phone.headset.pressFindPhone();
		phone.settle();
		assertNotNull(phone.service(FindPhoneSoundService.class));
		assertTrue(phone.current() instanceof StopFindPhoneActivity);
		// A second FIND report stops the ringing service and closes the stop screen.
		phone.headset.pressFindPhone();
		phone.settle();
		assertNull(phone.service(FindPhoneSoundService.class));
		assertFalse(phone.current() instanceof StopFindPhoneActivity);

		phone.headset.pressFindPhone();
		phone.settle();
		assertNotNull(phone.service(FindPhoneSoundService.class));
		callState(TelephonyManager.EXTRA_STATE_RINGING, "0101");
		assertNull(phone.service(FindPhoneSoundService.class));
	}

	/**
	 * Broadcasts a connection-state change from connected to disconnected for the app's device.
	 * BTConnectionReceiver hands it to onBTConnectionStateChange, which posts dropped() on the
	 * link thread.
	 */
	private void headsetDisconnects() {
		BluetoothDevice device = phone.app.device;
		phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		phone.settle();
	}

	@Test
	public void lostHeadsetShowsTheNoticeAndResetsWidgetAndPedometer() {
		phone.show(MainMenuActivity.class);
		phone.settle();
		sys.edit().putBoolean("preference_defence_missing_headset_onoff", true).commit();
		SharedPreferences pdm = phone.app.getSharedPreferences("Pedometer_Pref", 0);
		pdm.edit().putBoolean("preference_pedometer_connect_state", true).commit();
		headsetDisconnects();
		assertTrue(phone.current() instanceof NoticeDefenceMissingActivity);
		assertFalse(broadcasts(BTServiceConstants.RECEIVE_BT_STATE).isEmpty());
		assertFalse(pdm.getBoolean("preference_pedometer_connect_state", true));
		assertFalse(sys.getBoolean("preference_sys_connected", true));
		// reduce((a, b) -> b) keeps the last BATTERY_RECEIVED broadcast; after the disconnect it
		// carries level -1 and is addressed to the widget provider class.
		Intent widget = shadowOf(phone.app).getBroadcastIntents().stream()
				.filter(i -> BTServiceConstants.BATTERY_RECEIVED.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(-1, widget.getIntExtra(Intent.EXTRA_TEXT, 0));
		assertEquals(BTServiceWidgetProvider.class.getName(), widget.getComponent().getClassName());
	}

	@Test
	public void noNoticeWhenTheHeadsetWasJustPoweredOff() {
		phone.show(MainMenuActivity.class);
		phone.settle();
		sys.edit().putBoolean("preference_defence_missing_headset_onoff", true).commit();
		phone.headset.powerOff();
		phone.settle();
		// The POFF report makes onSystemReport store the current time in the power-off key, hence
		// a value greater than 0.
		assertTrue(sys.getLong("preference_sys_poweroff_time", 0) > 0);
		headsetDisconnects();
		// With a recent power-off time, the disconnect shows no notice, so the main menu stays in
		// front.
		assertTrue(phone.current() instanceof MainMenuActivity);
	}

	@Test
	public void cameraKeyTakesAPictureOnlyWhileTheCameraAppIsOn() {
		phone.headset.pressCamera();
		phone.settle();
		// preference_camera_state is still false, so the CAMR report sends no ACTION_CAMERA
		// broadcast.
		assertTrue(broadcasts(BTServiceConstants.ACTION_CAMERA).isEmpty());
		phone.app.sendBroadcast(new Intent(BTServiceConstants.CAMERA_ON));
		phone.settle();
		assertTrue(sys.getBoolean("preference_camera_state", false));
		phone.headset.pressCamera();
		phone.settle();
		assertEquals(1, broadcasts(BTServiceConstants.ACTION_CAMERA).size());
		phone.app.sendBroadcast(new Intent(BTServiceConstants.CAMERA_OFF));
		phone.headset.pressCamera();
		phone.settle();
		// After CAMERA_OFF the state is false again, so the third press adds no broadcast and the
		// count stays at 1.
		assertEquals(1, broadcasts(BTServiceConstants.ACTION_CAMERA).size());
	}
}

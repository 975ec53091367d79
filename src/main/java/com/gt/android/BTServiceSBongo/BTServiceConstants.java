/*
 * Gathers the app's shared strings in one place: preference file names and the keys stored in
 * them, intent action names, package names, model names and two fixed text values. It also holds
 * the mutable flag D, which gates the debug Log.d calls. Intent actions and preference keys are
 * matched as exact strings, so every sender, receiver or reader must use the very same constant.
 * Changing a key's quoted text makes data saved under the old text unreachable.
 */
package com.gt.android.BTServiceSBongo;

/**
 * Has only static members; callers read the fields directly and never need an instance.
 */
public class BTServiceConstants {
	// 디버깅 개발용 true/false
	public static boolean D = true;
	
	/**
	 * Intent action strings. Some use the prefix com.gt.android.BTService. instead of
	 * com.gt.android.BTServiceSBongo., for example both FINISH_ actions, RECEIVE_SPP_ON and
	 * RECEIVE_SPP_OFF. A sender must therefore copy the constant rather than build the string from
	 * the package name.
	 */
	public static final String RECEIVE_SYS = "com.gt.android.BTServiceSBongo.MainMenu";
	public static final String RECEIVE_WKTK_ON = "com.gt.android.walkietalkie.request.on";
	public static final String RECEIVE_WKTK_OFF = "com.gt.android.walkietalkie.request.off";
	
	// 폰/헤드셋 부재 발생시 동작 및 설정 전용
	public static final String FINISH_NOTICEDEFENCEMISSING_ACTIVITY_ACTION = "com.gt.android.BTService.FINISH_NOTICEDEFENCEMISSING_ACTIVITY";
	// 전화기 찾기 컨트롤용 액트비티 종료
	public static final String FINISH_STOPFINDPHONE_ACTIVITY_ACTION = "com.gt.android.BTService.FINISH_STOPFINDPHONE_ACTIVITY";
	
	public static final String RECEIVE_EQS = "com.gt.android.BTServiceSBongo.EQmain";
	public static final String PEDOMETER_WIDGET_CLICK = "com.gt.android.BTServiceSBongo.pedometer.Click";
	public static final String PEDOMETER_WIDGET_START_STOP = "com.gt.android.BTServiceSBongo.pedometer.StartStop";
	public static final String PEDOMETER_WIDGET_UPDATE = "com.gt.android.BTServiceSBongo.pedometer.UpdateClick";
	
	/**
	 * When a connection drops, BTConnectionReceiver sends this action to BTServiceWidgetProvider
	 * with an int -1 in Intent.EXTRA_TEXT, which resets the widget battery display.
	 */
	public static final String BATTERY_RECEIVED = "com.gt.android.BTServiceSBongo.appwidget.BATTERY_RECEIVED";
	// MP3 재생 설정
	public static final String RECEIVE_MP3 = "com.gt.android.BTServiceSBongo.SdCard";	
	public static final String RECEIVE_SPP_DISCONNECTED = "com.gt.android.BTServiceSBongo.Disconnected";
	public static final String RECEIVE_SPP_ON = "com.gt.android.BTService.SppOn";	
	public static final String RECEIVE_SPP_OFF = "com.gt.android.BTService.SppOff";
	public static final String RECEIVE_SPP_CONNECTED  = "com.gt.android.BTServiceSBongo.Connected";
	/**
	 * Equals the platform's SMS-received action string, unlike the app-defined actions around it.
	 */
	public static final String RECEIVE_SMS = "android.provider.Telephony.SMS_RECEIVED";
		
	// 전제 BT 연결 메시지
	public static final String RECEIVE_BT_STATE = "com.gt.android.BTServiceSBongo.btstate";
		
	/**
	 * Names three separate preference files. A key is found only in the file it was written to.
	 * For example, PREFERENCE_A2DP_CONNECTED lives in SYS_PREF and
	 * PREFERENCE_PEDOMETER_CONNECT_STATE lives in PEDOMETER_PREF, and reading either one from the
	 * other file returns the caller's default.
	 */
	public static final String SYS_PREF = "SYS_Pref";
	public static final String EQ_MP3_PREF = "EQ_MP3_Pref";
	public static final String PEDOMETER_PREF = "Pedometer_Pref";
	
	/**
	 * Preference key names. The quoted strings are what identify stored data, so renaming a Java
	 * constant is harmless, but editing its text loses previously saved values.
	 */
	public static final String PREFERENCE_SYS_VOLUME = "preference_sys_volume";
	public static final String PREFERENCE_SYS_EAR = "preference_sys_earphone";
	public static final String PREFERENCE_SYS_VIB = "preference_sys_vibration";
	public static final String PREFERENCE_SYS_BAT = "preference_sys_bat";	
	public static final String PREFERENCE_SYS_MODE = "preference_sys_mode";	
	public static final String PREFERENCE_SYS_SPEAKERMODE = "preference_sys_speakermode";	
	
	/**
	 * BTConnectionReceiver reads this with getLong and a default of 0, then subtracts it from new
	 * Date().getTime(). The stored value must therefore be wall-clock milliseconds. When it is
	 * absent the gap is huge, so the ten-second guard passes.
	 */
	public static final String PREFERENCE_SYS_POWEROFF_TIME = "preference_sys_poweroff_time";
		
	public static final String PREFERENCE_SYS_DIALOGBOX = "preference_sys_dialogbox";
	
	public static final String PREFERENCE_SYS_SWVERSION = "preference_sys_swversion";
	public static final String PREFERENCE_SYS_FIRMWAREVERSION = "preference_sys_firmwareVersion";
	public static final String PREFERENCE_SYS_FIRMWARE_EQMODE = "preference_sys_firmwareEqMode";	
	
	public static final String PREFERENCE_SYS_NEEDUPDATE = "preference_sys_needupdate";
	public static final String PREFERENCE_MP3_VOLUME = "preference_mp3_volume";
	
	public static final String PREFERENCE_SYS_MIC = "preference_sys_mic";

	public static final String PREFERENCE_SYS_LATEST_ADDRESS = "preference_sys_latest_address";
	public static final String PREFERENCE_SYS_LATEST_DEVICE = "preference_sys_latest_device";

	public static final String CurrentFirmwareVersion = "Nov 13 2015";
	public static final String UnifideEQFirmwareVersion = "Dec 21 2015";
	
	public static final String PREFERENCE_MP3_MODE = "preference_mp3_mode";
	public static final String PREFERENCE_MP3_EQ = "preference_mp3_eq";
	public static final String PREFERENCE_A2DP_EQ = "preference_a2dp_eq";
	
	public static final String PREFERENCE_MP3_TITLE = "preference_mp3_title";
	
	public static final String PREFERENCE_MP3_RESULT = "preference_mp3_result";
	
	public static final String PREFERENCE_EXTERNAL_SPP_ONOFF = "preference_external_spp_onoff";
	
	public static final String PREFERENCE_SYS_CONNECTED = "preference_sys_connected";

	public static final String PREFERENCE_CAMMERA_STATE = "preference_camera_state";

	public static final String ACTION_CAMERA = "com.gt.android.BTService.TAKE_PICTURE";
	public static final String CAMERA_ON = "com.gttelecom.camera.cameraon";
	public static final String CAMERA_OFF = "com.gttelecom.camera.cameraoff";

	public static final String PREFERENCE_MP3_SDCARD = "preference_mp3_sdcard";
	public static final String PACKAGE_NAME_CAMERA = "com.gttelecom.camera";
	public static final String PACKAGE_NAME_VOBEE = "com.vobee.android";
	public static final String PACKAGE_NAME_ZELLO = "com.loudtalks";
	
	public static final String PREFERENCE_TTS_AUTO = "preference_tts_auto";
	public static final String PREFERENCE_NOTE2MODE_ONOFF = "preference_note2mode_onoff";

	public static final String PREFERENCE_HELP_READ = "preference_help_read";

	/**
	 * Written by BTA2dpChecker once per instance. It is true only if a matching device was
	 * A2DP-connected when that instance's proxy answered.
	 */
	public static final String PREFERENCE_A2DP_CONNECTED = "preference_a2dp_connected";

	public static final String PREFERENCE_DEFENCE_MISSING_PHONE_ONOFF = "preference_defence_missing_phone_onoff";
	/**
	 * BTConnectionReceiver reads this with a default of false, so the missing-headset notice stays
	 * off until true is stored.
	 */
	public static final String PREFERENCE_DEFENCE_MISSING_HEADSET_ONOFF = "preference_defence_missing_headset_onoff";
	
	public static final String PREFERENCE_CALLER_SAVED_MODE = "preference_caller_saved_mode";
	public static final String PREFERENCE_CALLER_NUMBER = "preference_caller_number";
	public static final String PREFERENCE_CALLER_CALL_STATE = "preference_caller_call_state";	
	
	public static final String PREFERENCE_CALLER_HEADSET_ONOFF = "preference_caller_headset_onoff";
	public static final String PREFERENCE_CALLER_PHONE_ONOFF = "preference_caller_phone_onoff";
	
	public static final String PREFERENCE_CALLER_SAVED_ALARMVOLUME = "preference_caller_saved_alarmvolume";

	public static final String PREFERENCE_CALLER_RUNNING = "preference_caller_running";
	
	public static final String PREFERENCE_FINDPHONE_ONOFF = "preference_findphone_onoff";
	public static final String PREFERENCE_FINDPHONE_URI = "preference_findphone_uri";

	public static final String PREFERENCE_MP3_STATUS = "preference_mp3_status";
	public static final String PREFERENCE_MP3_TOTAL = "preference_mp3_total";
	public static final String PREFERENCE_MP3_FILENUM = "preference_mp3_filenum";
	// folder 관련 추가 변수 
	public static final String PREFERENCE_MP3_FOLDERNAME = "preference_mp3_foldername";
	public static final String PREFERENCE_MP3_FOLDER_STATE = "preference_mp3_folder_state";
	public static final String PREFERENCE_MP3_FOLDER_TOTAL = "preference_mp3_folder_total";

	public static final String PREFERENCE_TTS_KAKAOTALK = "preference_tts_kakaotalk_notification";
	public static final String PREFERENCE_TTS_KAKAOTALK_VIB = "preference_tts_kakaotalk_vib";
	public static final String PREFERENCE_TTS_KAKAOTALK_DELAY = "preference_tts_kakaotalk_delay";

	public static final String PREFERENCE_TTS_LINE = "preference_tts_line_notification";
	public static final String PREFERENCE_TTS_LINE_VIB = "preference_tts_line_vib";
	public static final String PREFERENCE_TTS_LINE_DELAY = "preference_tts_line_delay";
	
	
	public static final String PREFERENCE_TTS_AUTO_LAST_DATA = "preference_tts_auto_last_data";
	
	public static final String PREFERENCE_LASTCALL_ONOFF = "preference_lastcall_onoff";

	public static final String PREFERENCE_HOTCALL_ONOFF = "preference_hotcall_onoff";
	public static final String PREFERENCE_HOTCALL_NUMBER = "preference_hotcall_number";
	public static final String PREFERENCE_HOTCALL_NAME = "preference_hotcall_name";

	public static final String CLICK_OPEN_ACTION = "com.gt.android.BTServiceSBongo.appwidget.CLICK_OPEN";
	public static final String CLICK_REFRESH_ACTION = "com.gt.android.BTServiceSBongo.appwidget.CLICK_REFRESH";
	public static final String ALARM_REFRESH_ACTION = "com.gt.android.BTServiceSBongo.appwidget.ALARM_REFRESH";
	public static final String ALARM_STOP_PROGRESS_ACTION = "com.gt.android.BTServiceSBongo.appwidget.ALARM_STOP_PROGRESS";
	
	public static final String PREFERENCE_TTS_SMS = "preference_tts_sms";
	public static final String PREFERENCE_TTS_SMS_VIB = "preference_tts_sms_vib";
	public static final String PREFERENCE_TTS_SMS_DELAY = "preference_tts_sms_delay";

	/**
	 * The key text alone does not choose a file. BTConnectionReceiver writes
	 * PREFERENCE_PEDOMETER_CONNECT_STATE to PEDOMETER_PREF, so each pedometer value must be read
	 * from whichever file it was written to.
	 */
	public static final String PREFERENCE_PEDOMETER_STATUS = "preference_pedometer_status";

	public static final String PREFERENCE_PEDOMETER_STRIDE = "preference_pedometer_stride";
	public static final String PREFERENCE_PEDOMETER_WEIGHT = "preference_pedometer_weight";
	public static final String PREFERENCE_PEDOMETER_AIM_STEP = "preference_pedometer_aim_step";
	
	public static final String PREFERENCE_PEDOMETER_CNT = "preference_pedometer_cnt";
	
	public static final String PREFERENCE_PEDOMETER_START_TIME = "preference_pedometer_start_time";
	public static final String PREFERENCE_PEDOMETER_WALIKING_TIME = "preference_pedometer_walking_time";
	
	public static final String RECEIVE_PMT = "com.gt.android.BTServiceSBongo.Pedometer";
	public static final String RECEIVE_PMT_REPEAT_3MINUTE = "com.gt.android.BTServiceSBongo.Pedometer.Repeat.3Minutes";
	public static final String RECEIVE_PMT_RESET_AT_24 = "com.gt.android.BTServiceSBongo.Pedometer.Reset.At.24";
	
	/**
	 * BTConnectionReceiver sets this to false on each disconnect that passes its filter, together
	 * with PedometerUtil.writingOnHeadset.
	 */
	public static final String PREFERENCE_PEDOMETER_CONNECT_STATE = "preference_pedometer_connect_state";
	
	public static final String PREFERENCE_PEDOMETER_RESET_AT_24_OCLOCK = "preference_pedometer_reset_at_24_oclock";
	public static final String PREFERENCE_PEDOMETER_LAST_SAVED_TIME = "preference_pedometer_last_saved_time";
	// 헤드셋 모델명
	public static final String GBH_S700 = "GBH-S700";
	public static final String GBH_S710 = "GBH-S710";
	public static final String GBH_S730 = "GBH-S730";
	
	public static final String PREFERENCE_ZELLO_ONOFF = "preference_zello_onoff";
	
	/**
	 * BROADCAST_SPP_OFF and RECEIVE_SPP_OFF are different strings, so a receiver that listens for
	 * one does not get the other.
	 */
	public static final String BROADCAST_SPP_OFF = "com.gt.mobifren.sppstop";
}

/*
 * Listens for posted notifications and classifies them by the posting package: KakaoTalk, LINE, or
 * the default SMS app. For those it extracts the text and drops any that arrive within one second
 * of the previous one. It then checks the per-app switches in "SYS_Pref" and sends a local
 * broadcast carrying the message, delay and vibration flag for speech. Both onNotificationPosted
 * overloads go through the same ttsSBN path.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("NewApi")
public class NotificationListenService extends NotificationListenerService {
	/**
	 * Holds the time of the last matched notification that had text. It starts at 0, so the first
	 * such notification always passes the throttle.
	 */
	private long mLastTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
		ttsSBN(sbn);		
	}
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		ttsSBN(sbn);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	private static final class ApplicationPackageNames {
		public static final String KAKAOTALK_PACK_NAME = "com.kakao.talk";
		public static final String LINE_PACK_NAME = "jp.naver.line.android";
		public static final String WHATSAPP_PACK_NAME = "com.whatsapp";
	}

	public static final class InterceptedNotificationCode {
		public static final int KAKAOTALK_CODE = 1;
		public static final int LINE_CODE = 2;
		public static final int WHATSAPP_CODE = 3;
		public static final int SMSAPP_CODE = 4;
		public static final int OTHER_NOTIFICATIONS_CODE = 0;
	}

	/**
	 * The default SMS package is looked up on every call. Any package that is not matched gets
	 * OTHER_NOTIFICATIONS_CODE, which is 0.
	 */
	private int matchNotificationCode(StatusBarNotification sbn) {
		String packageName = sbn.getPackageName();

		if (packageName.equals(ApplicationPackageNames.KAKAOTALK_PACK_NAME)) {
			return (InterceptedNotificationCode.KAKAOTALK_CODE);
		} else if (packageName.equals(ApplicationPackageNames.LINE_PACK_NAME)) {
			return (InterceptedNotificationCode.LINE_CODE);
		} else if (packageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
			return (InterceptedNotificationCode.SMSAPP_CODE);
		}

		return (InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE);
	}

	private void speakMessage(String message, int delay, boolean bVib) {
		Intent intent = new Intent("com.gt.android.BTServiceSBongo.TTS.SNS");
		intent.putExtra("message", message);
		intent.putExtra("delay", delay);
		intent.putExtra("vibration", bVib);
		// Sent through LocalBroadcastManager, so only receivers registered with it inside this
		// process get the message.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void ttsSBN(StatusBarNotification sbn) {
		String sbnText;
		int noticationCode = matchNotificationCode(sbn);
		if (noticationCode != InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE) {
			// Ticker text is used first. Otherwise the title and text extras are joined as "title
			// : text", and the notification is dropped if either one is missing.
			if (sbn.getNotification().tickerText != null) {
				sbnText = sbn.getNotification().tickerText.toString();
			} else {
				Bundle extras = sbn.getNotification().extras;
				CharSequence sbnTitle = extras.getCharSequence("android.title");					
				CharSequence sbnTextCs = extras.getCharSequence("android.text");
				if (sbnTitle == null || sbnTextCs == null)
					return;
				sbnText = sbnTitle + " : " + sbnTextCs.toString();
			}
			if (sbnText != null) {
				// ignore notifications arriving within one second of the previous one
				long now = System.currentTimeMillis();
				// mLastTime is updated even when a notification is skipped. For example, with the
				// previous one at 10000 ms, one at 10600 gives 600 and is skipped. A third at
				// 11400 then gives 800 and is skipped too.
				long minus = (now - mLastTime);
				mLastTime = now;
				if (minus >= 1000) {
					SharedPreferences pref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
					boolean bTTSKakaotalk = pref.getBoolean("preference_tts_kakaotalk_notification", false);
					boolean bTTSLine = pref.getBoolean("preference_tts_line_notification", false);
					boolean bTTSSms = pref.getBoolean("preference_tts_sms", false);

					// Each app needs its own switch to be on. The stored delay goes through
					// Utils.getTTSDelay, and the message is prefixed with that app's label and " ,
					// ".
					if (bTTSKakaotalk && noticationCode == InterceptedNotificationCode.KAKAOTALK_CODE) {
						int nDelay = Utils.getTTSDelay (pref.getInt("preference_tts_kakaotalk_delay", 0));
						boolean bVib = pref.getBoolean("preference_tts_kakaotalk_vib", false);
						speakMessage(getString(R.string.settings_kakaotalk_text) + " , " + sbnText, nDelay, bVib);
					} else if (bTTSLine && noticationCode == InterceptedNotificationCode.LINE_CODE) {
						int nDelay = Utils.getTTSDelay(pref.getInt("preference_tts_line_delay", 0));
						boolean bVib = pref.getBoolean("preference_tts_line_vib", false);
						speakMessage(getString(R.string.settings_line_text) + " , " + sbnText, nDelay, bVib);
					} else if (bTTSSms && noticationCode == InterceptedNotificationCode.SMSAPP_CODE) {
						int nDelay = Utils.getTTSDelay(pref.getInt("preference_tts_sms_delay", 0));
						String strTitle = getString(R.string.settings_sms_text);
						boolean bVib = pref.getBoolean("preference_tts_sms_vib", false);
						speakMessage(strTitle + " , " + sbnText, nDelay, bVib);
					}
				}
			}
		}
	}

}

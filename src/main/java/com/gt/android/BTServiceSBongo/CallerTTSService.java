/*
 * Announces an incoming caller by speech. onStartCommand picks a speech locale from the device
 * language, resolves the "number" extra to a contact name, spells its digits out as words in that
 * language and starts a TextToSpeech engine. When the engine reports ready, onInit wraps the text
 * in a phrase for that language, raises the alarm stream to full volume in alarm mode, and speaks.
 * The "normal" extra picks the mode: true speaks once on the music stream and then stops the
 * service. False speaks on the alarm stream and repeats after a one-second pause until onDestroy
 * shuts the engine down.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class CallerTTSService extends Service  implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener{

	/**
	 * Log tag taken from the simple name of the runtime class.
	 */
	public String  TAG = this.getClass().getSimpleName();

	/**
	 * Engine for the current start. It is replaced on every onStartCommand and set to null in
	 * onDestroy, which is what ends the repeat loop in onDone.
	 */
	TextToSpeech _tts;
	Locale locale ;
	/**
	 * Parameters passed to every speak call: an utterance id, without which the progress callbacks
	 * are not invoked, and the audio stream.
	 */
	HashMap<String, String> params;
	/**
	 * True means one pass on the music stream followed by stopSelf; false means repeated passes on
	 * the alarm stream.
	 */
	private boolean bNormal;

	/**
	 * Set in onStartCommand to the spelled-out name or number, wrapped once in onInit, then spoken
	 * unchanged on every repeat.
	 */
	String callerText;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is driven only through start commands.
		return null;
	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	    public void onAudioFocusChange(int focusChange) {
	    	if(BTServiceConstants.D)Log.d(TAG, "onAudioFocusChange focusChange : " + focusChange);
	    }
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onInit reads locale, bNormal, params and callerText, so all of them are set later in
		// this method, after the engine is created. A second call replaces the engine of the
		// first.
		if(_tts!=null)
			_tts.shutdown();
		_tts = new TextToSpeech(getApplicationContext(), this);

		// A device set to ko_KR gets Locale.KOREA, and zh_TW gets the language-only
		// Locale.CHINESE. Any other language, such as fr_FR, is kept as it is.
		Locale my_locale = getResources().getConfiguration().locale;
		String lan = my_locale.getLanguage();
		if(lan.equalsIgnoreCase("ko"))
			locale = Locale.KOREA;
		else if(lan.equalsIgnoreCase("ja"))
			locale = Locale.JAPAN;
		else if(lan.equalsIgnoreCase("zh"))
			locale = Locale.CHINESE;
		else
			locale = my_locale; //기타경우는 언어설정 default값으로 사용
		// A missing extra reads as false, so the repeating alarm-stream mode is the default.
		bNormal = intent.getBooleanExtra("normal", false);

		params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "dummyId");
		if(bNormal)
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		else
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));

		callerText = intent.getStringExtra("number");
		callerText = findPB(callerText);
		// Each digit becomes a word followed by a comma, which acts as a pause. A contact name
		// returned by findPB also passes through here, so any digits inside a name are spelled out
		// too.
		if(lan.equalsIgnoreCase("ko"))
			callerText = changeHangul(callerText);
		else if(lan.equalsIgnoreCase("ja"))
			callerText = changeJapanese(callerText);
		else if(lan.equalsIgnoreCase("zh"))
			callerText = changeChinese(callerText);
		else
			callerText = changeEnglish(callerText);
		// For example, 010-12 expands to Zero,One,Zero,-One,Two, and then becomes Zero,One,Zero,
		// One,Two,. A null text stays null and later selects the private-number phrase.
		if(callerText!=null)
			callerText = callerText.replaceAll("-", " ");
		// Not restarted after its process is killed: a restart would bring no caller.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		getSharedPreferences("SYS_Pref", MODE_PRIVATE);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int mode = am.getMode();
		if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus getMode: " + mode);

		if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus setMode(AudioManager.MODE_NORMAL) ");

		mode = am.getMode();
		if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus getMode: " + mode);

		try
		{
			// Calling stop before shutdown cuts off speech that is already playing. Clearing the
			// field makes a pending repeat in onDone skip its next speak.
			if(_tts!=null){
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}

		}catch(Exception ex){}

		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// With any other status, nothing is spoken.
		if (status == TextToSpeech.SUCCESS) {
			_tts.isLanguageAvailable(locale);

			_tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					if(BTServiceConstants.D)Log.d(TAG, "tts onStart utteranceId is " + utteranceId);
				}

				@Override
				public void onError(String utteranceId) {
					if(BTServiceConstants.D)Log.d(TAG, "tts onError utteranceId is " + utteranceId);
				}

				@Override
				public void onDone(String utteranceId) {
					if(BTServiceConstants.D)Log.d(TAG, "tts onDone utteranceId is " + utteranceId);
					// In normal mode the single pass is over, so the service stops. Otherwise the
					// same text is spoken again after a one-second sleep, a loop that runs until
					// onDestroy clears _tts.
					if(bNormal)
						stopSelf();
					else
					{
						// repeat the announcement after a short pause
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// the service may have been destroyed during the pause, on the main thread
						TextToSpeech tts = _tts;
						if(tts!=null)
							tts.speak(callerText, TextToSpeech.QUEUE_FLUSH, params );
					}
				}
			});
			_tts.setLanguage(locale);
			// The device language is read again here rather than taken from the locale field, so
			// these branches follow the same split as onStartCommand.
			Locale my_locale = getResources().getConfiguration().locale;
			String lan = my_locale.getLanguage();

			// Normal mode speaks only one pass, so it repeats the name once more after the phrase.
			// A null text gets a fixed phrase instead.
			if(lan.equalsIgnoreCase("ko")) {
				if( callerText != null ){
					if(bNormal)
						callerText = callerText + "\ub2d8\uc73c\ub85c \ubd80\ud130 \uc804\ud654\uac00 \uc654\uc2b5\ub2c8\ub2e4." + callerText;
					else
						callerText = callerText + "\ub2d8\uc73c\ub85c \ubd80\ud130 \uc804\ud654\uac00 \uc654\uc2b5\ub2c8\ub2e4.";
				} else {
					if(bNormal)
						callerText = "\ubc1c\uc2e0\ubc88\ud638 \ud45c\uc2dc\uc81c\ud55c\uc73c\ub85c \uc804\ud654\uac00 \uc654\uc2b5\ub2c8\ub2e4.\ubc1c\uc2e0\ubc88\ud638 \ud45c\uc2dc\uc81c\ud55c";
					else
						callerText = "\ubc1c\uc2e0\ubc88\ud638 \ud45c\uc2dc\uc81c\ud55c\uc73c\ub85c \uc804\ud654\uac00 \uc654\uc2b5\ub2c8\ub2e4.";
				}
			} else if (lan.equalsIgnoreCase("ja")) {
				if( callerText != null ){
					if(bNormal)
						callerText = callerText + "\u3055\u3093\u304b\u3089\u96fb\u8a71\u304c\u304d\u307e\u3057\u305f." + callerText;
					else
						callerText = callerText + "\u3055\u3093\u304b\u3089\u96fb\u8a71\u304c\u304d\u307e\u3057\u305f.";
				} else {
					if(bNormal)
						callerText = "\u767a\u4fe1\u8005\u8868\u793a\u306e\u5236\u9650\u304b\u3089\u96fb\u8a71\u304c\u304d\u307e\u3057\u305f.\u767a\u4fe1\u8005\u8868\u793a\u306e\u5236\u9650";
					else
						callerText = "\u767a\u4fe1\u8005\u8868\u793a\u306e\u5236\u9650\u304b\u3089\u96fb\u8a71\u304c\u304d\u307e\u3057\u305f.";
				}
			} else if (lan.equalsIgnoreCase("zh")) {
				if( callerText != null ){
					if(bNormal)
						callerText = callerText + "\u6765\u7535\u8bdd." + callerText;
					else
						callerText = callerText + "\u6765\u7535\u8bdd";
				} else {
					if(bNormal)
						callerText = "\u65e0\u540d\u6765\u7535\u8bdd.\u65e0\u540d";
					else
						callerText = "\u65e0\u540d\u6765\u7535\u8bdd";
				}
			} else {
				// A caller found as Kim gives "Calling from, Kim. Kim" in normal mode and "Calling
				// from, Kim" otherwise.
				if( callerText != null ){
					if(bNormal)
						callerText = "Calling from, " + callerText + ". " + callerText;
					else
						callerText = "Calling from, " + callerText;
				} else {
					if(bNormal)
						callerText = "Calling from, private number. private number";
					else
						callerText = "Calling from, private number.";
				}
			}

			if( bNormal == false )	// raise the alarm stream to full volume
			{
				AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
				// The A2DP state, audio mode and routing are read only for logging; none of them
				// affect the steps that follow.
				int result = am.isBluetoothA2dpOn() ? 1 : 0;

				if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus isBluetoothA2dpOn(): " + result);

				Log.d(TAG, " requestAudioFocus result: " + result);

				int mode = am.getMode();

				if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus getMode: " + mode);

				mode = am.getRouting(mode);
				Log.d(TAG, " requestAudioFocus getRouting: " + mode);

			    int MAXvOLUME = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			    if(BTServiceConstants.D)Log.d(TAG, " requestAudioFocus MAXvOLUME: " + MAXvOLUME);
				// Flags of 0 set the volume without showing the volume panel or playing a sound.
				am.setStreamVolume(AudioManager.STREAM_ALARM, MAXvOLUME, 0);
			}

			// QUEUE_FLUSH drops anything still queued on this engine before speaking.
			_tts.speak(callerText,TextToSpeech.QUEUE_FLUSH, params);
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if(bNormal)
			stopSelf();
		else
		{
			if(_tts!=null)
				_tts.speak(callerText,TextToSpeech.QUEUE_FLUSH, params);
		}
	}

	/**
	 * No replacement word contains a digit, so the ten passes cannot rewrite each other's output
	 * and their order does not matter. Null is returned as null.
	 */
	public String changeHangul(String caller)
	{
		if(caller != null)
		{
			caller = caller.replaceAll("0", "\uacf5,");
			caller = caller.replaceAll("1", "\uc77c,");
			caller = caller.replaceAll("2", "\uc774,");
			caller = caller.replaceAll("3", "\uc0bc,");
			caller = caller.replaceAll("4", "\uc0ac,");
			caller = caller.replaceAll("5", "\uc624,");
			caller = caller.replaceAll("6", "\uc721,");
			caller = caller.replaceAll("7", "\uce60,");
			caller = caller.replaceAll("8", "\ud314,");
			caller = caller.replaceAll("9", "\uad6c,");
		}
		return caller;
	}
	/**
	 * Uses the same digit-to-word rule as changeHangul, with this language's words.
	 */
	public String changeJapanese(String caller)
	{
		if(caller != null)
		{
			caller = caller.replaceAll("0", "\u30bc\u30ed,");
			caller = caller.replaceAll("1", "\u3044\u3061,");
			caller = caller.replaceAll("2", "\u306b,");
			caller = caller.replaceAll("3", "\u3055\u3093,");
			caller = caller.replaceAll("4", "\u3088\u3093,");
			caller = caller.replaceAll("5", "\u3054,");
			caller = caller.replaceAll("6", "\u308d\u304f,");
			caller = caller.replaceAll("7", "\u306a\u306a,");
			caller = caller.replaceAll("8", "\u306f\u3061,");
			caller = caller.replaceAll("9", "\u304d\u3085\u3046,");
		}
		return caller;
	}
	/**
	 * Uses the same digit-to-word rule as changeHangul, with this language's words.
	 */
	public String changeChinese(String caller)
	{
		if(caller != null)
		{
			caller = caller.replaceAll("0", "\u96f6,");
			caller = caller.replaceAll("1", "\u5e7a,");
			caller = caller.replaceAll("2", "\u4e8c,");
			caller = caller.replaceAll("3", "\u4e09,");
			caller = caller.replaceAll("4", "\u56db,");
			caller = caller.replaceAll("5", "\u4e94,");
			caller = caller.replaceAll("6", "\u516d,");
			caller = caller.replaceAll("7", "\u4e03,");
			caller = caller.replaceAll("8", "\u516b,");
			caller = caller.replaceAll("9", "\u4e5d,");
		}
		return caller;
	}
	/**
	 * Uses the same digit-to-word rule as changeHangul, with English words.
	 */
	public String changeEnglish(String caller)
	{
		if(caller != null)
		{
			caller = caller.replaceAll("0", "Zero,");
			caller = caller.replaceAll("1", "One,");
			caller = caller.replaceAll("2", "Two,");
			caller = caller.replaceAll("3", "Three,");
			caller = caller.replaceAll("4", "Four,");
			caller = caller.replaceAll("5", "Five,");
			caller = caller.replaceAll("6", "Six,");
			caller = caller.replaceAll("7", "Seven,");
			caller = caller.replaceAll("8", "Eight,");
			caller = caller.replaceAll("9", "Nine,");
		}
		return caller;
	}
	/**
	 * Looks the number up through ContactsContract.PhoneLookup and returns the display name of the
	 * first match. With no match or a null cursor, the input comes back unchanged.
	 */
	public String findPB( String lookupNumber) {
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(lookupNumber));

	    String[] columns = { ContactsContract.PhoneLookup.DISPLAY_NAME };

	    Cursor cursor = getBaseContext().getContentResolver ().query(uri, columns, null, null, null);

	    if(cursor!=null){
		    if (cursor.moveToFirst ()) {
		        lookupNumber = cursor.getString(0);
		    }

		    // Closed whether or not a row matched, so the provider cursor is released.
		    cursor.close ();
	    }
	    return lookupNumber;
	}
}

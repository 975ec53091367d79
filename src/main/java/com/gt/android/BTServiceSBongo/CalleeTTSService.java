/*
 * Speaks a contact's name and then dials that contact's number when the service is destroyed.
 * onStartCommand looks up the number from the "number" extra in the contacts, spells the digits in
 * the name as words in the device language and starts a TextToSpeech engine. Speech begins only
 * after both onInit and a two-second timer have happened, in either order, and the ttsStarted flag
 * keeps it to one utterance. Completion of the utterance, a failure or a missing name leads to
 * stopSelf. onDestroy then shuts the engine down and, if the phone is idle and CALL_PHONE is
 * granted, starts a call to the number.
 */
package com.gt.android.BTServiceSBongo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class CalleeTTSService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    public String TAG = getClass().getSimpleName();
	
	/**
	 * Shut down and recreated on every start command, so only the latest start's engine stays
	 * alive.
	 */
	TextToSpeech _tts;
	
	HashMap<String, String> params;
	
	Locale locale;
	
	String speechText;
	
	/**
	 * Set by the two-second runnable; onInit speaks right away only when this is already true.
	 */
	boolean timerExpired;
	
	/**
	 * Set by a successful onInit; the runnable speaks only when this is true.
	 */
	boolean ttsInited;
    
	/**
	 * Set just before speak is called, from whichever side gets there first, so the same text is
	 * never spoken twice.
	 */
	boolean ttsStarted;
	
	/**
	 * Created in onCreate, so the delayed runnable runs on the thread that created the service.
	 */
	private Handler mHandler;
	
    String phone;
    
    /**
     * Only logs focus changes; nothing in this class reacts to them.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
       
    	@Override
    	public void onAudioFocusChange(int focusChange) {
        	if(BTServiceConstants.D) Log.d(TAG, "onAudioFocusChange focusChange : " + focusChange);
        }
    	
    };
 
    
	@Override
    public IBinder onBind(Intent arg) {
        return null;
    }
	
    @Override
    public void onCreate() {
    	super.onCreate();
        
        this.mHandler = new Handler();
        
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// All three flags are reset before the timer is posted, so a second start does not reuse
		// the previous start's state.
		ttsStarted = false;
		timerExpired = false;
		ttsInited = false;
    	//#########################################################################   
    	this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timerExpired = true;
				if(speechText != null && _tts != null) {
					if(!ttsStarted && ttsInited) {
						ttsStarted = true;
						_tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params);
					}
				}else {
					stopSelf();
				}
			}
		}, 2000);
		//#########################################################################
		
		//#########################################################################
		//TTS 초기화
		if(_tts != null) _tts.shutdown();
		_tts = new TextToSpeech(getApplicationContext(), this);
		
		//Device Language에 따라 TTS 언어 변경
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		Locale loc = conf.locale;
		String language = loc.getLanguage();
		
		// Korean, Japanese and Chinese map to fixed locales; any other language keeps the device
		// locale as is, so de_DE stays de_DE.
		if (language.equalsIgnoreCase("ko")) {
			locale = Locale.KOREA;
		}else if (language.equalsIgnoreCase("ja")) {
			locale = Locale.JAPAN;
		}else if (language.equalsIgnoreCase("zh")) { //CHINESE(zh): 간체/번체 CN/CHT
			locale = Locale.CHINESE;
		}else {
			locale = loc;
		}
		
		params = new HashMap<String, String>();
		// An utterance id is required for the completion callbacks to fire, and those callbacks
		// are what stop the service after speaking.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "dummyId");
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		
		//#########################################################################
		phone = intent.getStringExtra("number");
		
		// The contact's name is spoken, not the number; with no matching contact the service stops
		// at once.
		speechText = findPB(phone);
		if(speechText == null) {
			//call service stop
			 stopSelf();
		}else {
			// Digits in the name are spelt out per language; for example, with English, "Room-12"
			// becomes "Room-One,Two," and the dash replacement below then gives "Room One,Two,".
			if(language.equalsIgnoreCase("ko")) {
				speechText = changeHangul(speechText);
			}else if(language.equalsIgnoreCase("ja")) {
				speechText = changeJapanese(speechText);
			}else if(language.equalsIgnoreCase("zh")) {
				speechText = changeChinese(speechText);
			}else {
				speechText = changeEnglish(speechText);
			}
			if(speechText != null) speechText = speechText.replaceAll("-", " ");
		}
		//#########################################################################
		    
        // Not restarted after its process is killed: a restart would bring no number.
        return START_NOT_STICKY;
	}
	
	
    @Override
    public void onDestroy() {
    	SharedPreferences pref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
        AudioManager am= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
   	  	int modePrev = am.getMode();
   	  	if(BTServiceConstants.D) Log.d(TAG, " requestAudioFocus getMode: " + modePrev);
   	  	if(BTServiceConstants.D) Log.d(TAG, " requestAudioFocus setMode(AudioManager.MODE_NORMAL) ");
   		    	
   	  	modePrev = am.getMode();
   	  	if(BTServiceConstants.D) Log.d(TAG, " requestAudioFocus getMode: " + modePrev);
   	    
        // Speech is stopped and the engine released before dialing; any exception is swallowed so
        // the dialing step below still runs.
        try {
			if(_tts != null) {
				_tts.stop();
				_tts.shutdown();
				_tts = null;
			}
			
		} catch (Exception e) { }
        
        // ACTION_CALL places the call directly instead of opening the dialer, and NEW_TASK is
        // needed because a service has no activity task to start it in.
        if(((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
	        //통화 중이 아니면 전화걸기
	        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                
	        // Without CALL_PHONE the method returns here and no call is started.
	        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	            return;
	        }
	        startActivity(intent);
        }
        
        super.onDestroy();
    }
    
    
	@Override
	public void onInit(int status) {
		
	    //#########################################################################
		if (status == TextToSpeech.SUCCESS && _tts != null) {
			

			// isLanguageAvailable returns LANG_* codes: a non-negative value means the locale is
			// at least partly supported, and a negative one (missing data or unsupported) stops
			// the service below.
			int result = _tts.isLanguageAvailable(locale);
        	
        	// When the utterance finishes, this listener stops the service, which leads to the
        	// dialing in onDestroy.
        	_tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    stopSelf();
                }
            });
			
			_tts.setLanguage(locale);
			
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			Locale loc = conf.locale;
			String language = loc.getLanguage();
			
			String text;
			if(language.equalsIgnoreCase("ko")) {
				text = speechText;
			}else  if(language.equalsIgnoreCase("ja")) {
				text = speechText;
			}else  if(language.equalsIgnoreCase("zh")) {
				text = speechText;
			}else {
				text = speechText;
			}

            AudioManager am= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean isBlueAudioDevice = am.isBluetoothA2dpOn();
		    if(BTServiceConstants.D) Log.d(TAG, " requestAudioFocus isBluetoothA2dpOn(): " + isBlueAudioDevice);
			ttsInited = true;
			if(result >= 0) {
				// If the timer has not fired yet, nothing is spoken here; the runnable speaks when
				// it fires and sees ttsInited.
				if(timerExpired) {
					if(speechText != null) {
						if(!ttsStarted) {
							ttsStarted = true;
							_tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params);
						}
					}
					else {
						//call service stop
						stopSelf();
					}
				} 
			}else {
				//call service stop
				stopSelf();
			}
		}else {
			//call service stop
			stopSelf();
			
		}
		//#########################################################################
		
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onUtteranceCompleted(String utteranceId) {
	    stopSelf();
	}
	
	/**
	 * Replaces each digit with its Korean reading plus a comma so the engine pauses between
	 * digits; for example, "A10" becomes "A1공," after the first replacement and "A일,공," after the
	 * second.
	 */
	public String changeHangul(String speechText) {
		if(speechText != null) {
			speechText = speechText.replaceAll("0", "공,");
			speechText = speechText.replaceAll("1", "일,");
			speechText = speechText.replaceAll("2", "이,");
			speechText = speechText.replaceAll("3", "삼,");
			speechText = speechText.replaceAll("4", "사,");
			speechText = speechText.replaceAll("5", "오,");
			speechText = speechText.replaceAll("6", "육,");
			speechText = speechText.replaceAll("7", "칠,");
			speechText = speechText.replaceAll("8", "팔,");
			speechText = speechText.replaceAll("9", "구,");
		}
		return speechText;
	}
	
	/**
	 * Same scheme with Japanese readings; for example, "7" becomes "なな,".
	 */
	public String changeJapanese(String speechText) {
		if(speechText != null) {
			speechText = speechText.replaceAll("0", "ゼロ,");
			speechText = speechText.replaceAll("1", "いち,");
			speechText = speechText.replaceAll("2", "に,");
			speechText = speechText.replaceAll("3", "さん,");
			speechText = speechText.replaceAll("4", "よん,");
			speechText = speechText.replaceAll("5", "ご,");
			speechText = speechText.replaceAll("6", "ろく,");
			speechText = speechText.replaceAll("7", "なな,");
			speechText = speechText.replaceAll("8", "はち,");
			speechText = speechText.replaceAll("9", "きゅう,");
		}
		return speechText;
	}
	
	/**
	 * Same scheme with Chinese digit characters, each followed by a comma.
	 */
	public String changeChinese(String speechText) {
		if(speechText != null) {
			speechText = speechText.replaceAll("0", "零,");
			speechText = speechText.replaceAll("1", "幺,");
			speechText = speechText.replaceAll("2", "二,");
			speechText = speechText.replaceAll("3", "三,");
			speechText = speechText.replaceAll("4", "四,");
			speechText = speechText.replaceAll("5", "五,");
			speechText = speechText.replaceAll("6", "六,");
			speechText = speechText.replaceAll("7", "七,");
			speechText = speechText.replaceAll("8", "八,");
			speechText = speechText.replaceAll("9", "九,");
		}
		return speechText;
	}
	
	/**
	 * Same scheme with English words; for example, "09" becomes "Zero,Nine,".
	 */
	public String changeEnglish(String speechText) {
		if(speechText != null) {
			speechText = speechText.replaceAll("0", "Zero,");
			speechText = speechText.replaceAll("1", "One,");
			speechText = speechText.replaceAll("2", "Two,");
			speechText = speechText.replaceAll("3", "Three,");
			speechText = speechText.replaceAll("4", "Four,");
			speechText = speechText.replaceAll("5", "Five,");
			speechText = speechText.replaceAll("6", "Six,");
			speechText = speechText.replaceAll("7", "Seven,");
			speechText = speechText.replaceAll("8", "Eight,");
			speechText = speechText.replaceAll("9", "Nine,");
		}
		return speechText;
	}
	
	/**
	 * Returns the display name of the first contact matching the number, or null when the query
	 * yields no cursor or no rows.
	 */
	public String findPB(String strPhNum) {
		    //Caller number->Name
			Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhNum));
			String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
			
			Cursor contactCursor = getBaseContext().getContentResolver().query(contactUri, projection, null, null, null);
			String contactName = null;
		    if(contactCursor != null) {
		        if(contactCursor.moveToFirst()) {
			        	
	    	      contactName = contactCursor.getString(0);
		        }
		        contactCursor.close();
		    }
		    
		return contactName;
	}

	/**
	 * Copies the string up to and including its third Hangul character, with a comma after each of
	 * those three, and drops the rest. For example, "가A나다라" gives "가,A나,다,". A null input gives
	 * null, and an empty one gives an empty string.
	 */
	static public String addComma2Hangul(String strKor) {
		String text = null;
		char ch;
		int nLength;
		int count = 0;
		int k = 0;
		if(strKor != null) { 
			text = "";
			nLength = strKor.length();
			// 앞쪽 한글 3글자까지만 글자 뒤에 쉼표를 붙임
			while(k < nLength && count<3) {
			
				ch = strKor.charAt(k);
				if(CalleeTTSService.isHangul(ch)) {
					text += ch;
					text += ",";
					
					count++;
				} else {
					text += ch;
				}
				k++;
			}
		}
		
		return text;
	}
	
	/**
	 * True only for characters in the Hangul syllables, Hangul jamo and compatibility jamo Unicode
	 * blocks; characters in any other block, including other Hangul jamo blocks, return false.
	 */
	static public boolean isHangul(char ch) {
		
	   Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
	   return (Character.UnicodeBlock.HANGUL_SYLLABLES == block
	         || Character.UnicodeBlock.HANGUL_JAMO == block 
	         || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO == block);
	}    
}

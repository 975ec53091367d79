package com.gt.android.BTServiceSBongo.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The phone's text-to-speech engine: like an installed engine it reports itself ready to each new
 * TextToSpeech (Robolectric's shadow never calls onInit), speaks the phone's language, and reports
 * each utterance done from its own thread a moment after it starts (Robolectric's shadow reports it
 * on the main thread, where a listener that waits before speaking again would hold up the phone).
 */
@Implements(TextToSpeech.class)
public class PhoneTextToSpeech extends ShadowTextToSpeech {
	@Implementation
	protected int initTts() {
		ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getOnInitListener() != null)
				getOnInitListener().onInit(TextToSpeech.SUCCESS);
		});
		return TextToSpeech.SUCCESS;
	}

	@Override
	@Implementation
	protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
		int result = super.speak(text, queueMode, params, null);
		Thread engine = new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			UtteranceProgressListener listener = getUtteranceProgressListener();
			if (listener != null && utteranceId != null && !isShutdown()) {
				listener.onStart(utteranceId);
				listener.onDone(utteranceId);
			}
		}, "tts-engine");
		engine.setDaemon(true);
		engine.start();
		return result;
	}
}

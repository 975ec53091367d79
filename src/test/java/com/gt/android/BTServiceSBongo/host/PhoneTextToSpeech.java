package com.gt.android.BTServiceSBongo.host;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The phone's text-to-speech engine: like an installed engine it reports itself ready to each new
 * TextToSpeech (Robolectric's shadow never calls onInit) and speaks the phone's language.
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
}

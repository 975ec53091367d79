/*
 * Compile-time switches and starting values shared across the app. They cover boolean feature
 * flags, defaults for the TTS toggles with their vibration and delay settings, a fixed SOS message
 * text, and a server override read from system properties.
 */
package com.gt.android.BTServiceSBongo;

public class Config {
    public final static boolean CheckBTConnection = true;
    public static final boolean DefalutTTSAUTO = true;
    public static final boolean DefalutTTSSMS = false;
    public static final boolean DefalutTTSKakao = false;
    public static final boolean DefalutTTSLine =false;
    public static final boolean DefalutCallerHeadsetOnOff = false;
    public static final boolean DefalutCallerPhoneOnOff = false;

    public static final boolean DefalutTTSSMSVib = false;
    public static final boolean DefalutTTSKakaoVib = false;
    public static final boolean DefalutTTSLineVib =false;

    public static final int DefalutTTSSMSDelay = 0;
    public static final int DefalutTTSKakaoDelay = 0;
    public static final int DefalutTTSLineDelay =0;
    /**
     * The text holds a literal \n, so a message built from it spans two lines.
     */
    public final static String SOSSMS = "[SOS]\ub3c4\uc640\uc8fc\uc138\uc694. \uae34\uae09\uc0c1\ud669\uc785\ub2c8\ub2e4.\n[\uc704\uce58\uc694\uccad\ubc29\ubc95]\"?\" \uc785\ub825\ud6c4 \ubb38\uc790 \uc804\uc1a1";
    public final static boolean DirectSPPCommand = true;
    public static final boolean UseSPPQueue = true;
    /**
     * This is the only field that is not final, so it can change at run time; the primitive and
     * String constants are inlined into callers when compiled.
     */
    public static boolean CheckLoadding =true;
    public static final boolean DefalutZelloOnOff =false;

    /**
     * The version and game-list servers. The system property "btservice.server" (for example
     * http://127.0.0.1:8080) points their requests at another host; unset, they go to the given one.
     */
    public static String server(String own) {
        return System.getProperty("btservice.server", own);
    }

    public final static boolean MapURLWithoutAddress = false;
    public final static int WebADTime = 2;
}

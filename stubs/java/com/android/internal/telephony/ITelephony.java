// Compile stand-in: the platform's hidden telephony interface, as CallStateListener calls it.
// android-all's own ITelephony (without endCall) is the one loaded at run time.
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}

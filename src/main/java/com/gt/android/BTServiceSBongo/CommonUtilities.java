/*
 * Final holder of displayMessage, a package-private static helper taking a Context.
 */
package com.gt.android.BTServiceSBongo;

import android.content.Context;

public final class CommonUtilities {
    static void displayMessage(Context context, String message) {
    }
}

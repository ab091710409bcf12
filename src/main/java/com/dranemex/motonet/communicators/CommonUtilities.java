/*
 * Holds a log tag and the keys for an in-app broadcast. displayMessage sends an Intent with
 * DISPLAY_MESSAGE_ACTION, carrying the text under EXTRA_MESSAGE, to any receiver registered for
 * that action.
 */
package com.dranemex.motonet.communicators;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
    static final String TAG = "GCM_Cityapp";

    public static final String EXTRA_MESSAGE = "message";
    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.cityapp.app.DISPLAY_MESSAGE";

    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // If no receiver is registered for the action, the broadcast is simply dropped.
        context.sendBroadcast(intent);
    }
}

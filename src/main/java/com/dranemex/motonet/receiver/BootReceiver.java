/*
 * Broadcast receiver whose onReceive leaves the delivered context and intent untouched.
 */
package com.dranemex.motonet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

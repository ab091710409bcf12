/*
 * Broadcast receiver whose onReceive takes no action on the delivered context or intent.
 */
package com.dranemex.motonet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context,Intent intent) {

    }
}

/*
 * Small working replacement for the GCM client helper library's GCMBroadcastReceiver: it hands
 * each broadcast from the device's GCM service to the app's own GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // Unlike the GCM library's receiver, this stub takes no wake lock before starting the
        // service.
        context.startService(intent);
    }
}

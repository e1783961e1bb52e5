/*
 * Receives the replies and messages that the device's GCM service sends through the GCM library. A
 * registration result is logged under Constants.TAG, and it is passed to Unity's GCM object only
 * while the shared flag Constants.GCM_REGISTER is set. Errors and unregistrations are only logged.
 * Each push message becomes a notification that opens the app.
 */
package com.zenlenix.street.racing.slots;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

/** The GCM library hands the GCM service's replies and messages to this class, by its name. */
public class GCMIntentService extends GCMBaseIntentService {
    /** MyService posts under 1, 2, 4, 5 and 6. */
    private static final int PUSH_ID = 3;

    public GCMIntentService() {
        super(Constants.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(Constants.TAG, "Registered: " + registrationId);
        // Only an id that InitGCM asked for goes to Unity, as InitGCM sends a stored one.
        if (Constants.GCM_REGISTER) {
            UnityPlayer.UnitySendMessage(Constants.UnityGCMObject, "RegisterGCM", registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(Constants.TAG, "Unregistered: " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(Constants.TAG, "Error: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Without a "message" extra this is null, and the notification shows its title with no
        // text.
        String message = intent.getStringExtra("message");
        // This is the app's own launch intent, so tapping the notification starts its launcher
        // activity.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(Constants.PACKAGE_NAME);
        // Request code PUSH_ID with FLAG_CANCEL_CURRENT cancels the previous push's PendingIntent
        // before making this one, and auto-cancel removes the notification once it is tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(Constants.APP_NAME)
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, PUSH_ID, open,
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new push replace the one still shown instead of adding another.
        manager.notify(PUSH_ID, notification);
    }
}

/*
 * A walkthrough that prints rather than asserts. It acts as Unity, Android and the GCM service
 * through the same static helpers as PushManagerTest, and prints a header for each step followed
 * by the Android log lines that step produced. It covers registration before and after the GCM
 * service exists, a push message, a full MyService countdown, a stop, and re-registration after
 * GCMRegisterFailed, then lists the notifications and timers left. The system properties "timers"
 * and "message" change the countdown input and the pushed text.
 */
package com.melviren.PushManager;

import static com.melviren.PushManager.PushManagerTest.REGISTRATION;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlenix.street.racing.slots.Constants;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The start: plays Unity, Android and the GCM service, and prints the log (see README). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Streaming ShadowLog to stdout prints each Log call as it happens, so log lines fall
        // under the header of the step that caused them.
        ShadowLog.stream = System.out;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Six comma-separated ints in appExit's argument order; per PushManagerTest, the first
        // counts down by 1000 each second and the others by 1.
        String timers = System.getProperty("timers", "3000,2,4,1,5,6");
        String message = System.getProperty("message", "Your race is about to start!");

        step("Android creates MainActivity");
        Robolectric.buildActivity(MainActivity.class).setup();
        step("Unity: InitGCM, before the device has its GCM service");
        MainActivity.InitGCM();
        step("the device gets its GCM service; Unity: InitGCM");
        PushManagerTest.installGcmService();
        MainActivity.InitGCM();
        // Taking the REGISTER request off the queue makes later reads return later intents.
        Intent request = app.getNextStartedService();
        step("GCM answers " + request.getAction() + ", sender " + request.getStringExtra("sender"));
        PushManagerTest.gcmReplies(new Intent(REGISTRATION)
                .putExtra("registration_id", UUID.randomUUID().toString()));
        step("Unity: InitGCM, GCMRegisterSuccessfull, InitGCM");
        MainActivity.InitGCM();
        MainActivity.GCMRegisterSuccessfull();
        MainActivity.InitGCM();
        step("GCM service delivers: " + message);
        PushManagerTest.gcmReplies(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message));

        step("Unity: appExit(" + timers + "); Android starts MyService");
        appExit(timers);
        ServiceController<MyService> service = PushManagerTest.startMyService();
        int seconds = 0;
        // Each pass advances one second, so seconds ends as the number of ticks MyService ran
        // before stopping itself.
        while (!shadowOf(service.get()).isStoppedBySelf()) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            seconds++;
        }
        step("MyService stopped after " + seconds + " s, timers " + PushManagerTest.storedTimers());
        step("Unity: appExit; Android starts MyService; Unity: StopService; a second passes");
        appExit(timers);
        PushManagerTest.startMyService();
        // StopService takes effect on MyService's next tick, which the following second supplies.
        MainActivity.StopService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        step("Unity: GCMRegisterFailed; GCM service answers unregistered; Unity: InitGCM");
        MainActivity.GCMRegisterFailed();
        // This discards the UNREGISTER request, so the read below shows the request that InitGCM
        // sends after the unregistered reply.
        app.getNextStartedService();
        PushManagerTest.gcmReplies(new Intent(REGISTRATION)
                .putExtra("unregistered", Constants.PACKAGE_NAME));
        MainActivity.InitGCM();
        step("GCM service gets " + app.getNextStartedService().getAction());

        step("notifications");
        PushManagerTest.shown().forEach(System.out::println);
        step("stored timers: " + PushManagerTest.storedTimers());
    }

    private static void appExit(String timers) {
        // Fewer than six values, or a value that is not an int, makes this throw and ends the run.
        int[] t = Arrays.stream(timers.split(",")).mapToInt(Integer::parseInt).toArray();
        MainActivity.appExit(t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    private static void step(String what) {
        System.out.println("== " + what);
    }
}

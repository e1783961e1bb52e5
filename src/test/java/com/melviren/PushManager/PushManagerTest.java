/*
 * Robolectric tests that call MainActivity's static entry points the way Unity does, and that act
 * as the device's GCM service by broadcasting its replies. Before each test, MainActivity is
 * created and Constants.GCM_REGISTER is cleared. Results are read from log messages by tag, from
 * the queue of services the app asked to start, from the six ints in the "TimeToNotify"
 * preferences, and from the notifications shown. Robolectric only records started services, so
 * gcmReplies and startMyService take the queued intent and run GCMIntentService or MyService on it
 * by hand. UnityHostExample reuses the static helpers.
 */
package com.melviren.PushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.zenlenix.street.racing.slots.Constants;
import com.zenlenix.street.racing.slots.GCMIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /**
     * These are the names of the six stored ints, in the same order as appExit's arguments, so
     * appExit(60000, 2, 3, 4, 5, 6) reads back as "60000 2 3 4 5 6".
     */
    private static final String[] TIMERS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void createHostActivity() {
        // InitGCM sets this static (see the second test), and it decides whether onRegistered
        // forwards an id to Unity, so each test starts with it cleared.
        Constants.GCM_REGISTER = false;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void initGcmWithoutGcmServiceIsLoggedAndSendsNothing() {
        MainActivity.InitGCM();

        assertTrue(logged("GCM").contains("Exception java.lang.UnsupportedOperationException:"
                + " Device does not have package com.google.android.gsf"));
        // The failed device check leaves no REGISTER request queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void initGcmRequestsAnIdWhoseReplyReachesUnityUntilRegisteredOnServer() {
        installGcmService();
        MainActivity.InitGCM();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals(Constants.SENDER_ID, request.getStringExtra("sender"));
        assertTrue(Constants.GCM_REGISTER);

        gcmReplies(new Intent(REGISTRATION).putExtra("registration_id", "id-1"));
        MainActivity.InitGCM();
        MainActivity.GCMRegisterSuccessfull();
        MainActivity.InitGCM();

        // The reply to InitGCM's own request is forwarded once by onRegistered, and the second
        // InitGCM sends the stored id-1 again. After GCMRegisterSuccessfull, the third InitGCM
        // sends nothing, so exactly two identical lines appear.
        assertEquals(List.of("GCMManager.RegisterGCM(id-1)", "GCMManager.RegisterGCM(id-1)"),
                logged("Unity"));
        // The third InitGCM also asked GCM for no new id.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void registerFailedClearsIdOnceGcmConfirms() {
        installGcmService();
        gcmReplies(new Intent(REGISTRATION).putExtra("registration_id", "id-1"));
        // @Before left GCM_REGISTER false, so this unrequested id is not forwarded.
        assertTrue("InitGCM did not ask for it", logged("Unity").isEmpty());
        MainActivity.GCMRegisterFailed();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER",
                shadowOf(app).getNextStartedService().getAction());

        // Once GCM confirms the unregistration, InitGCM has no id and requests one again.
        gcmReplies(new Intent(REGISTRATION).putExtra("unregistered", Constants.PACKAGE_NAME));
        MainActivity.InitGCM();

        assertEquals("com.google.android.c2dm.intent.REGISTER",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void pushMessageIsShownAsNotificationThatOpensTheGame() {
        gcmReplies(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Go"));

        assertEquals(List.of("3 " + Constants.APP_NAME + ": Go"), shown());
        // Id 3 is PUSH_ID, and the content intent must name MainActivity, which is the launcher
        // activity here.
        Notification push = shadowOf(notificationManager()).getNotification(3);
        assertEquals(MainActivity.class.getName(),
                shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appExitStoresTimersAndStartsServiceWhichLoadsThemOnEachCall() {
        MainActivity.appExit(60000, 2, 3, 4, 5, 6);

        assertEquals("60000 2 3 4 5 6", storedTimers());
        // Peeking leaves the intent queued so that startMyService can still take it.
        assertEquals(MyService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        ServiceController<MyService> service = startMyService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one tick the values are 59000 1 2 3 4 5. Overwriting them and sending a second
        // start command makes the service reload, so one more tick gives 8000 8 8 8 8 8 rather
        // than continuing from 59000.
        MainActivity.appExit(9000, 9, 9, 9, 9, 9);
        service.startCommand(0, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("8000 8 8 8 8 8", storedTimers());
    }

    @Test
    public void countdownPostsEachNotificationOnceAtItsTickThenStops() {
        MainActivity.appExit(1000, 0, 2, 3, 4, 5);
        ServiceController<MyService> service = startMyService();
        // Row t lists the showPush log lines expected at tick t, and the empty seventh row checks
        // that nothing is posted after the sixth tick.
        String[][] postedAt = {{"Come Back!"}, {"Fuel is Full"}, {"Car repaired"},
                {"Daily competition has ended"}, {"Weekly competition has ended"},
                {"Monthly competition has ended"}, {}};
        for (int tick = 1; tick <= postedAt.length; tick++) {
            ShadowLog.clear();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("tick " + tick, List.of(postedAt[tick - 1]), logged("showPush"));
            // Each tick takes 1000 from the first timer and 1 from each of the others, even below
            // zero; at tick 2 this expects "-1000 -2 0 1 2 3".
            assertEquals(1000 - 1000 * tick + " " + (0 - tick) + " " + (2 - tick) + " " + (3 - tick)
                    + " " + (4 - tick) + " " + (5 - tick), storedTimers());
        }

        // Five notifications remain, under ids 1, 2, 4, 5 and 6 in shown()'s order. "Fuel is Full"
        // was logged at tick 2 but is not among them.
        assertEquals(List.of("1 Car repaired: Its time to race!",
                "2 Come Back!: Your car needs some running!",
                "4 Daily competition has ended: Click to Claim Your Reward.",
                "5 Weekly competition has ended: Click to Claim Your Rewards",
                "6 Monthly competition has ended: Click to Claim Your Rewards"), shown());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopServiceZeroesTimersOnNextTickAndStops() {
        MainActivity.appExit(60000, 10, 10, 10, 10, 10);
        ServiceController<MyService> service = startMyService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        MainActivity.StopService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Without StopService this tick would have left 58000 8 8 8 8 8; instead every timer reads
        // 0 and the service has stopped itself.
        assertEquals("0 0 0 0 0 0", storedTimers());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    // The host's part, shared with UnityHostExample.

    static void installGcmService() {
        // checkDevice only looks this package up by name, so a bare PackageInfo is enough to make
        // it pass.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
    }

    /** The device's GCM service broadcasts; Android starts the service the receiver asks for. */
    static void gcmReplies(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        // Idling delivers the broadcast to the manifest's receiver, which asks to start
        // GCMIntentService; that request is only recorded.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs onHandleIntent on the test thread, so the reply is fully handled by
        // the time gcmReplies returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    /** Android starts MyService from the intent that appExit sent. */
    static ServiceController<MyService> startMyService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // This uses startId 1; a later start command on the same controller passes 2, as the
        // appExit test does.
        return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    static String storedTimers() {
        List<String> values = new ArrayList<>();
        for (String name : TIMERS) {
            values.add(String.valueOf(RuntimeEnvironment.getApplication()
                    .getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE)
                    .getInt(name, Integer.MIN_VALUE)));
        }
        return String.join(" ", values);
    }

    /** "id title: text" of each notification shown, by id. */
    static List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            shown.add(n.getId() + " " + extras.get(Notification.EXTRA_TITLE) + ": "
                    + extras.get(Notification.EXTRA_TEXT));
        }
        // This is natural string order, which sorts by id only while ids are single digits; "10
        // ..." would come before "2 ...".
        shown.sort(null);
        return shown;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages come in logging order, covering the whole test unless ShadowLog.clear was
            // called.
            messages.add(item.msg);
        }
        return messages;
    }
}

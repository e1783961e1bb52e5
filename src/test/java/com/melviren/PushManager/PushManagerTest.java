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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.service.notification.StatusBarNotification;

import com.google.android.gcm.GCMRegistrar;
import com.zenlenix.street.racing.slots.Constants;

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
    private static final String[] TIMERS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

    private Application app;

    @Before
    public void createHostActivity() {
        Constants.GCM_REGISTER = false;
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void installGcmService() {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    @Test
    public void initGcmWithoutGcmServiceIsLoggedAndSendsNothing() {
        MainActivity.InitGCM();

        assertTrue(logged("GCM").contains("Exception java.lang.UnsupportedOperationException:"
                + " Device does not have package com.google.android.gsf"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void initGcmAsksGcmServiceForAnId() {
        installGcmService();
        MainActivity.InitGCM();

        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals(Constants.SENDER_ID, request.getStringExtra("sender"));
        assertTrue(Constants.GCM_REGISTER);
    }

    @Test
    public void registerSuccessfullMarksIdRegisteredOnServer() {
        MainActivity.GCMRegisterSuccessfull();

        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void registerFailedUnregistersFromGcm() {
        MainActivity.GCMRegisterFailed();

        assertEquals("com.google.android.c2dm.intent.UNREGISTER",
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void appExitStoresTimersAndStartsService() {
        MainActivity.appExit(60000, 2, 3, 4, 5, 6);

        assertEquals("60000 2 3 4 5 6", storedTimers());
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void countdownPostsEachNotificationOnceAtItsTickThenStops() {
        MainActivity.appExit(1000, 0, 2, 3, 4, 5);
        ServiceController<MyService> service = startService();
        String[][] postedAt = {{"Come Back!"}, {"Fuel is Full"}, {"Car repaired"},
                {"Daily competition has ended"}, {"Weekly competition has ended"},
                {"Monthly competition has ended"}, {}};
        for (int tick = 1; tick <= postedAt.length; tick++) {
            ShadowLog.clear();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("tick " + tick, List.of(postedAt[tick - 1]), logged("showPush"));
            assertEquals(1000 - 1000 * tick + " " + (0 - tick) + " " + (2 - tick) + " " + (3 - tick)
                    + " " + (4 - tick) + " " + (5 - tick), storedTimers());
        }

        List<String> shown = new ArrayList<>();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            shown.add(n.getId() + " " + n.getNotification().extras.get(Notification.EXTRA_TITLE));
        }
        shown.sort(null);
        assertEquals(List.of("1 Car repaired", "2 Come Back!", "4 Daily competition has ended",
                "5 Weekly competition has ended", "6 Monthly competition has ended"), shown);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopServiceZeroesTimersOnNextTickAndStops() {
        MainActivity.appExit(60000, 10, 10, 10, 10, 10);
        ServiceController<MyService> service = startService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        MainActivity.StopService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("0 0 0 0 0 0", storedTimers());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private ServiceController<MyService> startService() {
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    private String storedTimers() {
        SharedPreferences timers = app.getSharedPreferences("TimeToNotify", 0);
        List<String> values = new ArrayList<>();
        for (String name : TIMERS) {
            values.add(String.valueOf(timers.getInt(name, Integer.MIN_VALUE)));
        }
        return String.join(" ", values);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}

/*
 * Counts down six timers in a started service and posts a notification as each one runs out. A
 * Handler reposts mUpdateTime every second. On the first tick after a start, updateTime loads the
 * timers from the TimeToNotify preferences that MainActivity.appExit wrote. Each later tick lowers
 * the timers, writes them back and checks each one against its firing window. The static
 * StopService flag, set from MainActivity, makes the next tick zero the stored timers and stop the
 * service; otherwise the service stops on its own once every timer has passed its window.
 */
package com.melviren.PushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zenlenix.street.racing.slots.Constants;

public class MyService extends Service 
{
	/**
	 * Created while the service is constructed, on the main thread, so every tick runs on that one
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Milliseconds, lowered by 1000 per tick; the other five timers are lowered by 1 per tick.
	 */
	int energyPushTimeLeft ;
	int reminderTimeLeft ;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weaklyTimeLeft;
	int monthlyTimeLeft;
	
	
	/**
	 * False means the next tick reloads all timers from preferences. Because it is static, it
	 * outlives a single service instance, which is why onCreate and onStartCommand reset it.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;

	public static String ReminderText,EnergyText,PackageName;

	

	/**
	 * Clears both static flags left by an earlier instance and any pending tick, then schedules
	 * the first tick one second later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		stopTimer();
		Log.e("" ," Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	//We want this service to continue running until it is explicitly
	//stopped, so return sticky.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start from appExit makes the next tick reload the timers it stored.
		isServiceActive = false;
		// If the process is killed, the system may recreate the service; isServiceActive is then
		// false, so the countdown resumes from the values last written on a tick.
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) 
	{
	    return null;
	}
	

	
	
	/**
	 * An exception in updateTime stops the service, and because only updateTime reposts this
	 * runnable, no further tick runs.
	 */
	Runnable mUpdateTime = new Runnable()
    {
		public void run()
        {
			try {
				updateTime();
			} catch (Exception e) {
				MyService.this.stopSelf();
			}
        }
    };

    void updateTime()
    {
        Log.e(""," timer started ");
        // Checked before any countdown, so a stop request takes effect within one tick and no push
        // fires on that tick.
        if(StopService)
        {
	        mHandler.removeCallbacks(mUpdateTime);
	        Log.e(""," pause service called");
	      //get shared preferences and set the time to 0
			SharedPreferences settings = this.getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0); 
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();



	        
	        
	        
	        // Left false so that a later start reloads timers from preferences.
	        isServiceActive = false;
	        MyService.this.stopSelf();
        }
        else
        {		
        	// Timers load only on the first tick after a start. After that the fields are the
        	// source of truth, and preferences hold a copy.
        	if(!isServiceActive)
        	{
        		isServiceActive = true;
	
	    
				SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		    	int energyPushTime = settings.getInt("TimeInMilis",0);
		    	Log.e(""," energyPushTime = " + energyPushTime);
		    	
		    	int timeReminder = settings.getInt("ReminderCallDuration", 0);
		    	Log.e(""," timeReminder = " + timeReminder);
		    		
		    	//also get pushtime out of prefs
		    	energyPushTimeLeft = energyPushTime;
		    	reminderTimeLeft = timeReminder;
		    	healthTimeLeft = settings.getInt("healthTimer", 0);
		    	dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
		    	weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
		    	monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
		    	
	        }
        	
	        energyPushTimeLeft = energyPushTimeLeft - 1000;
	        Log.e("",""+energyPushTimeLeft);
	        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();
			
			//update reminder time in prefs
			reminderTimeLeft--;
			Log.e("",""+reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
	        
			//update health days left
			healthTimeLeft--;
			Log.e("",""+healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
			
			//update daily days left
			dailyTimeLeft--;
			Log.e("",""+dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			
			//update weekly days left
			weaklyTimeLeft--;
			Log.e("",""+weaklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
			prefEditor.commit();
			
			//update monthly days left
			monthlyTimeLeft--;
			Log.e("",""+monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();
			
			// Each window is exactly one step wide, so within one countdown each push fires on one
			// tick at most. For example, energy stored as 2500 reads 1500, 500, -500 and fires on
			// the third tick. A timer stored as 3 reads 2, 1, 0, -1 and fires on the fourth tick.
			// A timer stored below its window never fires.
			if(energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000)
			{
				showPush("Fuel is Full","Come back! Your fuel has been refilled!",1);
			}
			
			if(reminderTimeLeft < 0 && reminderTimeLeft >= -1)
			{
				showPush("Come Back!","Your car needs some running!",2);
			}
			
			if(healthTimeLeft < 0 && healthTimeLeft >= -1)
			{
				// Uses the same id 1 as the fuel push, so a fuel notification still showing is
				// replaced and its pending intent is cancelled.
				showPush("Car repaired","Its time to race!",1);
			}
			
			
			if(dailyTimeLeft < 0 && dailyTimeLeft >=-1)
			{
				showPush("Daily competition has ended","Click to Claim Your Reward.",4);
			}
			
			if(weaklyTimeLeft < 0 && weaklyTimeLeft >=-1)
			{
				showPush("Weekly competition has ended","Click to Claim Your Rewards",5);
			}
			
			if(monthlyTimeLeft < 0 && monthlyTimeLeft >=-1)
			{
				showPush("Monthly competition has ended","Click to Claim Your Rewards",6);
			}
			
			// Stops only once every timer is past its window, one tick after the last push. If
			// monthly holds the largest value, 10, the service stops on tick 12, when monthly
			// reads -2.
			if(monthlyTimeLeft < -1 && weaklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft< -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000)
			{
				Log.e("" ," Stopping Service ");
				MyService.this.stopSelf();
			}
			else
	        {
				mHandler.postDelayed(mUpdateTime, 1000);
	        }
        }
    }
    
    
   
    
    
    /**
     * nID serves as both the notification id and the PendingIntent request code, so a repeated id
     * replaces the earlier notification. The notification opens the launch activity of
     * Constants.PACKAGE_NAME, cancels itself when tapped, and uses the default sound and
     * vibration.
     */
    void showPush(CharSequence header,CharSequence disc,int nID)
    {
		Log.e("showPush",header.toString());
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = getResources();
		
		int icon=0;
		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(Constants.PACKAGE_NAME, 0);
			 icon = app.icon;
		} catch (PackageManager.NameNotFoundException e) {
		// Fallback when the package lookup fails; getIdentifier returns 0 if no drawable named
		// app_icon exists either.
		icon = res.getIdentifier("app_icon", "drawable", Constants.PACKAGE_NAME);
		e.printStackTrace();
		}

		
		
		Notification notification = new Notification(icon, header, System.currentTimeMillis());

		

		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(Constants.PACKAGE_NAME);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, nID, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

		
		notification.setLatestEventInfo(this, header, disc, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		
		if (mNotificationManager != null)
		mNotificationManager.notify(nID, notification);
    }
    
    
    
	/**
	 * Removes only a queued tick; a tick that is already running still finishes.
	 */
	public void stopTimer() {
		try {
            mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {
		}
	}
}

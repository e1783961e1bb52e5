/*
 * Connects the Unity activity to GCM registration and to MyService through static methods that use
 * the application context of UnityPlayer.currentActivity. InitGCM starts a registration when no id
 * is stored. If an id is stored but not yet marked as known to the server, it sends that id to the
 * Unity object named by Constants.UnityGCMObject. The two GCMRegister methods then record the
 * outcome. appExit stores six timers in the TimeToNotify preferences and starts MyService, and
 * StopService halts that service through a shared static flag.
 */
package com.melviren.PushManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zenlenix.street.racing.slots.Constants;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set by the constructor to the newest instance; the static methods below go through
     * UnityPlayer.currentActivity instead.
     */
    static MainActivity currentMainActvity= null;

    
    public MainActivity() {
    	currentMainActvity  =  MainActivity.this;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

	@Override
	protected void onStart() {
		super.onStart();
	}
    
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
    
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	public static void InitGCM() {
			Log.e("GCM", "Trying to init GCM");
			settingUpGCM();
	}
	
    static private  void settingUpGCM() {
		try {
			
			//Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(UnityPlayer.currentActivity.getApplicationContext());
			
			//Make sure the manifest permissions was properly set 
			GCMRegistrar.checkManifest(UnityPlayer.currentActivity.getApplicationContext());
	        String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity.getApplicationContext());
	        
			// An empty id means none is stored on the device; register only sends the request, so
			// no id comes back to this method.
			if (regId.equals("")){
				GCMRegistrar.register(UnityPlayer.currentActivity.getApplicationContext(), Constants.SENDER_ID);
				Constants.GCM_REGISTER = true;
			}
				
			else{
				// Once GCMRegisterSuccessfull has set this flag, later calls do nothing for an
				// existing id.
				if (!GCMRegistrar.isRegisteredOnServer(UnityPlayer.currentActivity.getApplicationContext())) {
				    Log.e("GCM","Trying to send register call for GCM");

					UnityPlayer.UnitySendMessage(Constants.UnityGCMObject, "RegisterGCM", regId);
					
				}
				
			}
		
		} catch (Exception e) {
			  // checkDevice and checkManifest throw when a check fails, which skips the rest of
			  // registration; the error is only logged.
			  Log.e("GCM","Exception " + e.toString());
		}
    }
    
	
	public static void GCMRegisterSuccessfull(){
		GCMRegistrar.setRegisteredOnServer(UnityPlayer.currentActivity.getApplicationContext(), true);
	}
	
	/**
	 * Asks GCM to drop the current registration after the server side reported failure.
	 */
	public static void GCMRegisterFailed(){
		GCMRegistrar.unregister(UnityPlayer.currentActivity.getApplicationContext());
	}
	

	
    /**
     * MyService subtracts 1000 from timeToPush and 1 from each other timer per one-second tick, so
     * timeToPush is in milliseconds and the other five are in seconds.
     */
    public static void appExit(int timeToPush,int reminderCallDuration,int healthTimer,int dailyLeaderBoardTimer,int weaklyLeaderBoardTimer,int monthlyLeaderBoardTimer) {
		Log.e("" ," app Exit ______ Time To Push "+ timeToPush) ;
				// Cleared first, or the service's next tick would zero all stored timers and stop.
				MyService.StopService = false;
				SharedPreferences settings = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				Log.e("" ," SharedPreferences settings  ");

				SharedPreferences.Editor prefEditor = settings.edit();
				Log.e("" ," prefEditor");

				// store the timers for the service to count down
				prefEditor.putInt("TimeInMilis", timeToPush);
				// commit writes synchronously, so every value is stored before the service is
				// started below.
				prefEditor.commit();
				prefEditor.putInt("ReminderCallDuration",reminderCallDuration);
				prefEditor.commit();
				prefEditor.putInt("healthTimer", healthTimer);
				prefEditor.commit();
				prefEditor.putInt("dailyLeaderBoardTimer", dailyLeaderBoardTimer);
				prefEditor.commit();
				prefEditor.putInt("weaklyLeaderBoardTimer", weaklyLeaderBoardTimer);
				prefEditor.commit();
				prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyLeaderBoardTimer);
				prefEditor.commit();
				
				// If MyService is already running, only onStartCommand is called, and it makes the
				// next tick reload these values.
				Intent serviceIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), MyService.class);
				Log.e("" ," starting service ");
				UnityPlayer.currentActivity.getApplicationContext().startService(serviceIntent);


	}

	/**
	 * Takes effect on the service's next tick, up to one second later, not at once.
	 */
	public static void StopService(){
		MyService.StopService = true;
	}
}

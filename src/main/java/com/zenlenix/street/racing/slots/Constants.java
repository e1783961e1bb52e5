/*
 * Values shared by the push code: the package used for icon and launch-intent lookup, the GCM
 * sender id, the Unity receiver object and a registration flag.
 */
package com.zenlenix.street.racing.slots;

public class Constants {

    static public final String PACKAGE_NAME = "com.zenlenix.street.racing.slots";
        
    static public final String APP_NAME = "Racing Slots";
    
    static public final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
    
    static public final String TAG = "GCM";

    static public final String UnityGCMObject = "GCMManager"; 
    
    /**
     * Set to true by MainActivity when it starts a GCM registration.
     */
    static public  boolean GCM_REGISTER = false;
}

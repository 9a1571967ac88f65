/*
 * Stores two app-wide values in one private SharedPreferences file named EVT_SETTINGS: the active
 * user id and whether write-storage permission was already requested. Every getter and setter goes
 * through getEvtSettings, which opens the file lazily from the context saved by init, so init has
 * to be called first.
 */
package nl.cytelio.android.evt_leveranciers_app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the EVT_SETTINGS preferences. init must run before any getter or setter;
 * otherwise applicationContext is null.
 */
public class PrefUtils {
    protected static SharedPreferences evtSettingsPref = null;
    protected static String EVT_SETTINGS = "EVT_SETTINGS";
    protected static String ACTIVE_USER_ID = "ACTIVE_USER_ID";
    protected static String REQUESTED_PERMISSION_WRITE_EXTERNAL_STORAGE = "REQUESTED_PERMISSION_WRITE_EXTERNAL_STORAGE";
    protected static Context applicationContext = null;
    public static void init(Activity activity){
        // Only the application context of the first activity passed in is kept. Later calls do nothing.
        if(applicationContext == null) { applicationContext = activity.getApplicationContext(); }
    }
    protected static SharedPreferences getEvtSettings(){
        // The preferences are loaded once and cached.
        if(evtSettingsPref == null){ evtSettingsPref = applicationContext.getSharedPreferences(EVT_SETTINGS, Context.MODE_PRIVATE); }
        return evtSettingsPref;
    }
    /**
     * Returns 0 when no user id has ever been stored.
     */
    public static Long getActiveUserId(){
        SharedPreferences evtSettings = getEvtSettings();
        return evtSettings.getLong(ACTIVE_USER_ID,0);
    }
    /**
     * commit writes synchronously and reports failure, which is turned into an exception; a null
     * userId fails with NullPointerException when it is unboxed for putLong.
     */
    public static void setActiveUserId(Long userId) throws Exception{
        SharedPreferences.Editor evtSettingsEditor = getEvtSettings().edit();
        evtSettingsEditor.putLong(ACTIVE_USER_ID, userId);
        if(!evtSettingsEditor.commit()){
            throw new Exception("SharedPreferences commit error");
        }
    }

    /**
     * Stays false until setRequestedPermissionWriteExternalStorage has committed.
     */
    public static Boolean getRequestedPermissionWriteExternalStorage(){
        SharedPreferences evtSettings = getEvtSettings();
        return evtSettings.getBoolean(REQUESTED_PERMISSION_WRITE_EXTERNAL_STORAGE, false);
    }

    /**
     * Only ever stores true; nothing in this class resets the flag.
     */
    public static void setRequestedPermissionWriteExternalStorage() throws Exception {
        SharedPreferences.Editor evtSettingsEditor = getEvtSettings().edit();
        evtSettingsEditor.putBoolean(REQUESTED_PERMISSION_WRITE_EXTERNAL_STORAGE, true);
        if(!evtSettingsEditor.commit()){
            throw new Exception("SharedPreferences commit error");
        }
    }
}

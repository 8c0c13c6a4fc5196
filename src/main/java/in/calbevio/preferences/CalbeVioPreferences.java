/*
 * Keeps the app's settings in one private SharedPreferences file, with a typed getter and setter
 * per key, and every setter commits synchronously. The registration id is tied to the app's
 * version code: storing the id also stores the current version, and reading it gives an empty
 * string once the stored version differs. That empty result is what makes a caller register again
 * after an update. Notification and sound flags default to true, the drawer and login flags to
 * false, and the strings to empty.
 */
package in.calbevio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CalbeVioPreferences {

    public static final String tag = CalbeVioPreferences.class.getSimpleName();

    private static final String PREFERENCES = "mall_app_preferences";
    private static final String GCM_DEVICE_REG_ID = "gcm_device_reg_id";
    private static final String MALL_NOTIFICATION = "mall_notification";
    private static final String OFFER_NOTIFICATION = "offer_notification";
    private static final String EVENT_NOTIFICATION = "event_notification";
    private static final String SOUND = "sound";
    private static final String APP_VERSION = "appVersion";
    private static final String FIRST_TIME = "first_time";
    private static final String CITY = "city";
    private static final String LOGGED_IN = "logged_in";
    private static final String FACEBOOK_PROFILE = "facebook_profile";
    /**
     * Static, so all instances share one handle, and each constructor call replaces it; the file
     * name is the same every time, so the data read and written is the same.
     */
    private static SharedPreferences mSharedPreferences;
    private Context mContext;

    public CalbeVioPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * The id is committed before the version. getGcmDeviceRegId needs both keys, and a version
     * left from an older save would make a new id read as stale.
     */
    public void setGcmDeviceRegId(String gcmDeviceRegId) {
        mSharedPreferences.edit().putString(GCM_DEVICE_REG_ID, gcmDeviceRegId).commit();
        int appVersion = getAppVersion(mContext);
        Log.i(tag, "Saving regId on app version " + appVersion);
        setAppVersion(appVersion);
    }

    public String getGcmDeviceRegId() {
        // An empty string is treated as "no registration", whether the key is missing or an empty
        // id was saved.
        String registrationId = mSharedPreferences.getString(GCM_DEVICE_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(tag, "Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE stands for "no version saved", so an id stored without a version is
        // rejected unless the current version code is that same value. Example: id saved under
        // version 3, app now at 4, so "" is returned.
        int registeredVersion = mSharedPreferences.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(mContext);
        if (registeredVersion != currentVersion) {
            Log.i(tag, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public boolean getMallNotification() {
        return mSharedPreferences.getBoolean(MALL_NOTIFICATION, true);
    }

    public void setMallNotification(boolean status) {
        mSharedPreferences.edit().putBoolean(MALL_NOTIFICATION, status).commit();
    }

    public boolean getOfferNotification() {
        return mSharedPreferences.getBoolean(OFFER_NOTIFICATION, true);
    }

    public void setOfferNotification(boolean status) {
        mSharedPreferences.edit().putBoolean(OFFER_NOTIFICATION, status).commit();
    }

    public boolean getEventNotification() {
        return mSharedPreferences.getBoolean(EVENT_NOTIFICATION, true);
    }

    public void setEventNotification(boolean status) {
        mSharedPreferences.edit().putBoolean(EVENT_NOTIFICATION, status).commit();
    }

    public boolean getSound() {
        return mSharedPreferences.getBoolean(SOUND, true);
    }

    public void setSound(boolean status) {
        mSharedPreferences.edit().putBoolean(SOUND, status).commit();
    }

    /**
     * Reads versionCode from this package's own PackageInfo with no flags; a NameNotFoundException
     * is rethrown unchecked, so callers get no checked failure path.
     */
    public int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void setAppVersion(int appVersion) {
        mSharedPreferences.edit().putInt(APP_VERSION, appVersion).commit();
    }

    /**
     * Stored under the FIRST_TIME key; the default false means the drawer has not been shown yet.
     */
    public boolean getNavDrawerShown() {
        return mSharedPreferences.getBoolean(FIRST_TIME, false);
    }

    public void setNavDrawerShown(boolean status) {
        mSharedPreferences.edit().putBoolean(FIRST_TIME, status).commit();
    }

    public void setCurrentCity(String cityName) {
        mSharedPreferences.edit().putString(CITY, cityName).commit();
    }

    /**
     * Returns whatever string was stored, which HomeActivity writes as City JSON; "" means no city
     * was saved.
     */
    public String getCurrentCity() {
        return mSharedPreferences.getString(CITY, "");
    }

    public void setLoggedIn(boolean loggedIn) {
        mSharedPreferences.edit().putBoolean(LOGGED_IN, loggedIn).commit();
    }

    public boolean getLoggedIn() {
        return mSharedPreferences.getBoolean(LOGGED_IN, false);
    }

    public void setFacebookProfile(String profile) {
        mSharedPreferences.edit().putString(FACEBOOK_PROFILE, profile).commit();
    }

    /**
     * Returns the raw stored string, which HomeActivity parses as FacebookProfile JSON; "" when
     * nothing was saved.
     */
    public String getFacebookProfile() {
        return mSharedPreferences.getString(FACEBOOK_PROFILE, "");
    }
}

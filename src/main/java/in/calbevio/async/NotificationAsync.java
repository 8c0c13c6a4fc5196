/*
 * Registers the device for push messages, reports the registration to the app's server, then keeps
 * the registration id in preferences. doInBackground gets a registration id from
 * GoogleCloudMessaging, passes it with the android id to the manager and returns the server's
 * response. onPostExecute reads the manager's last status code. A 201 stores the id, and a 422
 * stores it only when the error text says the id is already taken.
 */
package in.calbevio.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.calbevio.manager.NotificationManager;
import in.calbevio.preferences.CalbeVioPreferences;

import java.io.IOException;

import org.json.JSONException;

public class NotificationAsync extends AsyncTask<String, Void, String> {
    private NotificationManager mManager;
    private CalbeVioPreferences mPreferences;

    GoogleCloudMessaging gcm;

    String SENDER_ID="YOUR_GCM_SENDER_ID";

    String msg;
    /**
     * Written on the background thread and read in onPostExecute, which stores it in preferences.
     */
    String regid;

    private Context mContext;
    public NotificationAsync(Context context) {
        mManager = new NotificationManager();
        mPreferences = new CalbeVioPreferences(context);
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        String androidId = params[0];


        try {
            gcm = GoogleCloudMessaging.getInstance(mContext);
            regid = gcm.register(SENDER_ID);
            msg = "Device registered, registration ID=" + regid;
            // If register throws, this call is skipped and response stays null.
            response = mManager.registerDeviceOnServer(androidId, regid);
        } catch (IOException e) {
            msg = "Error: " + e.getMessage();
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        int responseStatusCode = mManager.getResponseCode();
        if (responseStatusCode == 201) {
            mPreferences.setGcmDeviceRegId(regid);
        } else {
            try {
                // An already registered id is still stored locally
                if (responseStatusCode == 422) {
                    if (mManager.getError(response).equalsIgnoreCase("[\"Gcm reg has already been taken\"]")) {
                        mPreferences.setGcmDeviceRegId(regid);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

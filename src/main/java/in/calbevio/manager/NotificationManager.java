/*
 * Builds a form body from the device id and the registration id, each URL-encoded as UTF-8. It
 * posts the body through the inherited mApiClient and returns the server's response body, or
 * throws an IOException.
 */
package in.calbevio.manager;

import java.io.IOException;
import java.net.URLEncoder;

import in.calbevio.database.Manager;

/**
 * Registers this device's messaging id with the app's server.
 */
public class NotificationManager extends Manager {

    public String registerDeviceOnServer(String androidId, String regId) throws IOException {
        // String.valueOf turns a null id into the text "null", so a missing id is sent rather than
        // causing a failure.
        String body = "android_id=" + URLEncoder.encode(String.valueOf(androidId), "UTF-8")
                + "&gcm_reg=" + URLEncoder.encode(String.valueOf(regId), "UTF-8");
        return mApiClient.executeHttpPost("http://api.mallguide.example/api/v1/devices", body);
    }
}

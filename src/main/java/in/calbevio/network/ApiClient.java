/*
 * Both public calls go through execute. It maps the URL through resolve, sends the request,
 * records the status code and reads the whole reply as UTF-8 text. The status is kept in an
 * instance field, so getResponseStatusCode reports the last request made with this client and must
 * be read after that call returns.
 */
package in.calbevio.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the app's requests and keeps the status of the last one. Where the system property
 * "calbevio.api" is set (e.g. http://127.0.0.1:8089), requests to the app's hosts go to that base.
 */
public class ApiClient {

    private static final String[] HOSTS = {"http://api.mallguide.example", "http://api.retail-directory.example"};

    /**
     * Overwritten by every request, including one whose status is an error.
     */
    private int mResponseStatusCode;

    //Method to get the body of a url, also for an error status; "" for an empty body
    public String executeHttpGet(String url) throws IOException {
        return execute("GET", url, null);
    }

    //Method to post a form encoded body to a url
    public String executeHttpPost(String url, String formBody) throws IOException {
        return execute("POST", url, formBody);
    }

    public int getResponseStatusCode() {
        return mResponseStatusCode;
    }

    private String execute(String method, String url, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setRequestMethod(method);
            // The connect and read limits are 15 seconds each. A timeout surfaces as an
            // IOException to the caller, and disconnect still runs in the finally block.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(formBody.getBytes("UTF-8"));
                out.close();
            }
            mResponseStatusCode = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and above, so those statuses read the
            // error stream instead. For example, a 404 returns its error body as a normal result,
            // and the caller must check the status code.
            InputStream in = mResponseStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in chunks of up to 8192 bytes until read returns -1 at end of
            // stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A URL starting with one of HOSTS keeps everything after the host and gets the configured
     * base in front. For example, the first host followed by /api/v1/devices becomes base +
     * /api/v1/devices. URLs without such a prefix, or calls made with no property set, are
     * returned unchanged.
     */
    private static String resolve(String url) {
        String base = System.getProperty("calbevio.api");
        if (base != null && !base.isEmpty()) {
            for (String host : HOSTS) {
                if (url.startsWith(host)) {
                    return base + url.substring(host.length());
                }
            }
        }
        return url;
    }
}

/*
 * Base for the data managers: its constructor creates the ApiClient that subclasses use for HTTP
 * requests.
 */
package in.calbevio.database;

import in.calbevio.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {


    protected ApiClient mApiClient;

    //Constructor
    public Manager()
    {
        mApiClient = new ApiClient();
    }

    //Method to get the response code from the server
    public int getResponseCode()
    {
       return mApiClient.getResponseStatusCode();
    }

    //Method to get the error message form the server
    public String getError(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getString("error");
    }

}

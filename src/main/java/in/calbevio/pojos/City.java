/*
 * Gson fills id and name from the JSON keys city_id and city_name. A key that is missing leaves 0
 * or null in its field.
 */
package in.calbevio.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A city as saved in the preferences: the JSON of its row in the Cities table.
 */
public class City {

    @SerializedName("city_id")
    private int id;

    @SerializedName("city_name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

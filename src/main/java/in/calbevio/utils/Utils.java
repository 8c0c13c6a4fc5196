/*
 * Static helpers shared by the screens: ordinal suffixes for floor labels, intents that hand a
 * phone number or email address to other apps, and JSON built from a cursor row or a push payload.
 */
package in.calbevio.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    //Method to give the ordinal of a number: 1st, 2nd, 3rd, 4th, 11th, 21st
    public static String ordinal(int number) {
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // For example, 112 has last two digits 12 and gives "112th"; 122 has 22, falls through and
        // takes suffixes[2] to give "122nd".
        int lastTwoDigits = number % 100;
        if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
            return number + "th";
        }
        return number + suffixes[number % 10];
    }

    public static void openDialer(Context context, String number) {
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void openWhatsAppChat(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // setPackage limits the smsto intent to that one app, so startActivity throws
        // ActivityNotFoundException when that app is not installed.
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }

    //Method to open the email apps with the address and the subject filled in
    public static void openEmailClients(Context context, String subject, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Wrapped in a chooser with an empty title, so the user picks the mail app each time.
        context.startActivity(Intent.createChooser(intent, ""));
    }

    //Method to make a json object of a cursor's row, a key for each column
    public static JSONObject getJsonFromCursor(Cursor cursor, int position) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Moving the cursor changes the caller's position too. Every column is read with
        // getString, so numbers come back as strings.
        cursor.moveToPosition(position);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return jsonObject;
    }

    //Method to get the message json of a push's data
    public static String getGcmMessage(String data) throws JSONException {
        // Throws JSONException when the data is not a JSON object or has no message key.
        return new JSONObject(data).getString("message");
    }
}

/*
 * First decides from the type's Settings switch whether to notify at all. It then reads "name"
 * from the message to use as both title and text, and wraps the extras in a PendingIntent for
 * NotificationActivity. On Android 8 and later it moves the notification onto a sound or silent
 * channel, and finally posts it under an id derived from the data.
 */
package in.calbevio.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import in.calbevio.R;
import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.NotificationActivity;
import in.calbevio.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messaging service's push. Extras: "type" ("mall", "offer" or "event") and "data", a
 * JSON string whose "message" is the record. Where that kind is switched on in Settings, it posts
 * a notification whose tap opens NotificationActivity with the same two extras.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * There are two ids because a channel's sound cannot be changed once it has been created.
     * Switching Sound off must therefore use a separate channel.
     */
    private static final String CHANNEL_ID = "push_messages";
    private static final String SILENT_CHANNEL_ID = "push_messages_silent";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String data = intent.getStringExtra("data");
        CalbeVioPreferences preferences = new CalbeVioPreferences(context);

        boolean enabled;
        if ("mall".equals(type)) {
            enabled = preferences.getMallNotification();
        } else if ("offer".equals(type)) {
            enabled = preferences.getOfferNotification();
        } else if ("event".equals(type)) {
            enabled = preferences.getEventNotification();
        } else {
            // A missing or unknown type counts as switched off, so it never produces a
            // notification.
            enabled = false;
        }
        if (!enabled || data == null) {
            return;
        }

        String name;
        try {
            // getString throws when "name" is absent. In that case the method returns without
            // posting anything.
            name = new JSONObject(Utils.getGcmMessage(data)).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The same message replaces its notification; different ones each keep their own intent.
        int id = data.hashCode();
        Intent open = new Intent(context, NotificationActivity.class);
        open.putExtra("type", type);
        open.putExtra("data", data);
        // The request code is the same id. Equal data therefore shares one PendingIntent, whose
        // extras FLAG_UPDATE_CURRENT refreshes, while different data gets its own.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_local_mall_grey600_24dp)
                .setContentTitle(name)
                .setContentText(name)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (preferences.getSound()) {
            // Only below Android 8 does this setting decide the sound; from 8 on the channel
            // decides it.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // SDK 26+ drops a notification without a channel; support 25.3.1's builder cannot set one.
        // There the channel decides the sound, so with Sound off a channel without sound is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(preferences.getSound() ? CHANNEL_ID : SILENT_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (!preferences.getSound()) {
                channel.setSound(null, null);
            }
            // Creating a channel whose id already exists leaves it as it is, so calling this on
            // every push is harmless.
            manager.createNotificationChannel(channel);
            // recoverBuilder rebuilds a platform builder from the finished notification, because
            // only that builder can set the channel id.
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(channel.getId()).build();
        }
        manager.notify(id, notification);
    }
}

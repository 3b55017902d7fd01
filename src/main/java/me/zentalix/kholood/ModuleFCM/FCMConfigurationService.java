package me.zentalix.kholood.ModuleFCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import me.zentalix.kholood.Configuration.Configuration;

/**
 * Bound, in-process service that keeps the notification channel of obituary pushes in step with
 * the tone chosen on the profile screen. A channel's sound cannot change once the channel exists,
 * so a new tone means deleting the old channel and creating one under a new id.
 */
public class FCMConfigurationService extends Service {

    /**
     * Preference key of the sound that obituary notifications play, kept beside the channel id
     * stored under Configuration.ChannelIdKey.
     */
    private static final String NotificationSoundKey = "NOTIFICATION_SOUND";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Clients run in the same process, so the binder simply hands back the service itself.
     */
    public class LocalBinder extends Binder {
        public FCMConfigurationService getService() {
            return FCMConfigurationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Removes the channel with the given id. Deleting an id that does not exist does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void deleteNotificationChannel(String channelId) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.deleteNotificationChannel(channelId);
    }

    /**
     * Creates the obituary channel with the given sound and records its id under
     * Configuration.ChannelIdKey, so pushes are posted to the channel that plays the chosen tone.
     * The importance is high so the sound is actually played.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createObituaryNotificationChannel(String channelId, String channelName, Uri sound) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        channel.setSound(sound, audioAttributes);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        Configuration.SaveToSharedPreferences(this, Configuration.ChannelIdKey, channelId);
    }

    /**
     * Stores the sound that obituary notifications play, as the string form of its URI.
     */
    public void setSound(Uri sound) {
        Configuration.SaveToSharedPreferences(this, NotificationSoundKey, sound.toString());
    }
}

package com.melvovio.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.melvovio.nbcuus300000594.R;

/**
 * Notifications in the status bar that open the app with the given intent.
 */
public class Notifications {

	/** The channel the app's notifications are posted to. */
	public static final String CHANNEL = "default";

	/** Makes the notification channel, which Android 8 and later need before anything shows; the app does it when it starts. */
	public static void createChannel(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** Shows a notification under the tag; a later one with the same tag and id replaces it. */
	public static void createNotification(Context context, Intent intent, String tag, String title, String message, int icon, int id) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 31 * tag.hashCode() + id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManagerCompat.from(context).notify(tag, id, notification);
	}
}

package com.melvovio.app.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notifications in the status bar that open the app with the given intent.
 */
public class Notifications {

	/** Shows a notification under the tag; a later one with the same tag and id replaces it. */
	public static void createNotification(Context context, Intent intent, String tag, String title, String message, int icon, int id) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, "default")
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

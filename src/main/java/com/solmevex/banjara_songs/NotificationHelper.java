/*
 * Posts the app's notifications on one low-importance channel, "songs". The tap intent, and the
 * optional Close action, are broadcasts aimed at AudioPlayerBroadcastReceiver. The song-info
 * notification always uses id 1000000, so each new song replaces the previous one, and
 * clearNotification cancels that id. NotifyService uses ids that count up from 1.
 */
package com.solmevex.banjara_songs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solmevex.banjara_songs.util.AudioPlayerBroadcastReceiver;

public class NotificationHelper {
	private Context mContext;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	// Every notification of the app: its tap and Close send their intent to AudioPlayerBroadcastReceiver.
	public static void notify(Context context, int id, String strTitle, Intent intentTap, Intent intentClose) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists again does not add a second one, so calling this
		// on every notify is harmless.
		notificationManager.createNotificationChannel(new NotificationChannel("songs", "Songs", NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(context, "songs").setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(strTitle).setContentIntent(getBroadcast(context, intentTap, id));
		// A null intentClose gives a notification with no Close button, as NotifyService posts
		// them.
		if (intentClose != null) {
			builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", getBroadcast(context, intentClose, id));
		}
		notificationManager.notify(id, builder.build());
	}

	private static PendingIntent getBroadcast(Context context, Intent intent, int id) {
		// setClass makes the broadcast explicit and changes the caller's intent in place. The tap
		// and Close intents carry different actions, so they stay separate PendingIntents even
		// though both use the notification id as the request code. FLAG_UPDATE_CURRENT puts the
		// newest extras into a matching PendingIntent.
		return PendingIntent.getBroadcast(context, id, intent.setClass(context, AudioPlayerBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// song: {title, url}
	public void createNotification(String[] song) {
		// A tap sends ACTION_PLAY_SONGINFONOTI with from, song_url and song_title, and Close sends
		// CLOSENOTI.
		notify(mContext, 1000000, song[0], new Intent("com.solmevex.banjara_songs.ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification")
				.putExtra("song_url", song[1]).putExtra("song_title", song[0]), new Intent("com.solmevex.banjara_songs.CLOSENOTI"));
	}

	public void clearNotification() {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000000);
	}
}

/*
 * A started service that fetches GETNOTIFICATIONS on a worker thread and posts one notification
 * per row of the first record set, with no Close action. Tapping a notification broadcasts
 * ACTION_PLAY_NOTIFICATION carrying the whole row as noti_songDetails, the {title, url} array that
 * MainActivity.onCreate plays.
 */
package com.solmevex.banjara_songs.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solmevex.banjara_songs.Constants;
import com.solmevex.banjara_songs.NotificationHelper;
import com.solmevex.banjara_songs.reemparser.ReemParser;

import java.util.ArrayList;

public class NotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String[][]> arrRecords = new ReemParser().getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETNOTIFICATIONS", NotifyService.this);
				// A null result, from a failed fetch whose error was already broadcast, posts
				// nothing. Ids start at 1 on every run, so row i replaces the notification an
				// earlier run posted for the same row.
				for (int i = 0; arrRecords != null && i < arrRecords.get(0).length; i++) {
					String[] song = arrRecords.get(0)[i];
					NotificationHelper.notify(NotifyService.this, i + 1, song[0], new Intent("com.solmevex.banjara_songs.ACTION_PLAY_NOTIFICATION")
							.putExtra("noti_songDetails", song).putExtra("noti_songTitle", song[0]), null);
				}
				// stopSelf runs on the worker thread once posting ends, while onStartCommand has
				// long since returned.
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}
}

/*
 * A started service that, when the intent carries a downloadNextSong extra, queues a download of
 * the first song in player_queue that is not yet in the app's external Music folder. It then stops
 * itself. At most one download is queued per start.
 */
package com.solmevex.banjara_songs.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.solmevex.banjara_songs.Constants;

import java.io.File;

public class DownloadServices8 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("downloadNextSong") != null) {
			for (String[] song : Constants.player_queue) {
				String strFileName = Uri.parse(song[1]).getLastPathSegment();
				if (!new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), strFileName).exists()) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song[1])).setTitle(song[0]);
					request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_MUSIC, strFileName);
					((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
					break;
				}
			}
		}
		// The service stops after this one pass whether or not it queued a download, and
		// START_NOT_STICKY keeps the system from restarting it.
		stopSelf();
		return START_NOT_STICKY;
	}
}

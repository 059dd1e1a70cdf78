/*
 * Queries the system download manager for the download id carried by the broadcast, reads the
 * status column of the first matching row if there is one, and closes the cursor.
 */
package com.solmevex.banjara_songs.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		   long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		    DownloadManager.Query query = new DownloadManager.Query();
		    query.setFilterById(referenceId);

		    Cursor c = dm.query(query);
		    int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

		    // moveToFirst is false for an empty result, so the status is read only when the id
		    // matched a download.
		    if (c.moveToFirst()) {
		    	int status = c.getInt(statusIndex);
		    	switch (status) {
		    		case DownloadManager.STATUS_SUCCESSFUL:
		    			break;
		    	}
		    }
		    c.close();
		  }
	}

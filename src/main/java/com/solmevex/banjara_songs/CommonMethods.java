/*
 * Keeps a local SQLite cache of songs and reads it back as {title, url} pairs, fills the shared
 * song list, queues APK downloads and shows alerts. ReemParser.saveSongs writes rows through
 * openSongsDatabase, and getSongs reads them back. CallSongListAdapter links the list's rows to
 * MainActivity.PlaySong. openAlert keeps Constants.ERR_MSG_SHOWN true from the moment an alert is
 * shown until it is dismissed.
 */
package com.solmevex.banjara_songs;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class CommonMethods {

	/**
	 * Creates songs.db and its table on first use, so a reader can query before any fetch without
	 * a missing-table error. The column "list" holds a program id, because ReemParser.getListItems
	 * passes strProgramId as the list. Each caller closes the handle it gets.
	 */
	public static SQLiteDatabase openSongsDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("songs.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS songs (list TEXT, title TEXT, url TEXT)");
		return db;
	}

	/**
	 * The result array is sized from getCount, so index i never passes the last row. No match
	 * gives null instead of an empty array, so callers test for null. strColumn goes into the SQL
	 * text as it is, and callers here pass only the literals "list" and "url".
	 */
	private static String[][] getSongs(Context context, String strColumn, String strValue) {
		SQLiteDatabase db = openSongsDatabase(context);
		Cursor c = db.query("songs", new String[]{"title", "url"}, strColumn + " = ?", new String[]{strValue}, null, null, null);
		String[][] songs = new String[c.getCount()][];
		for (int i = 0; c.moveToNext(); i++) {
			songs[i] = new String[]{c.getString(0), c.getString(1)};
		}
		c.close();
		db.close();
		return songs.length == 0 ? null : songs;
	}

	/**
	 * The title match ignores case, and the lookup uses the entry's program id at index 2. For
	 * example, "folk songs" matches "Folk songs", and the query becomes list = '2'. An unknown
	 * title gives null, as does a list with no cached rows.
	 */
	public static String[][] getProgramSongListFromDatabase(String strTitle, Context context) {
		for (String[] list : Constants.astrListTitle) {
			if (list[Constants.LIST_TITLE].equalsIgnoreCase(strTitle)) {
				return getSongs(context, "list", list[2]);
			}
		}
		return null;
	}

	public static String[] getSongDetails(String strUrl, Context context) {
		// When several lists hold the same url, the first row the query returns is used.
		String[][] songs = getSongs(context, "url", strUrl);
		return songs == null ? null : songs[0];
	}

	public static boolean CheckSongExistsinPlayerQueue(String[] song) {
		// Entries match on url (index 1) alone, so the same song under another title still counts
		// as queued. Every queued entry needs a non-null url.
		for (String[] queued : Constants.player_queue) {
			if (queued[1].equals(song[1])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The click listener indexes the same songs array by row position, so row i plays songs[i]. A
	 * null songs gives an empty list. HomeFragment.onCreateView must have run first, or
	 * lv_SongList is still null.
	 */
	public static void CallSongListAdapter(Context context, final String[][] songs) {
		ArrayList<String> arrTitles = new ArrayList<>();
		for (int i = 0; songs != null && i < songs.length; i++) {
			arrTitles.add(songs[i][0]);
		}
		HomeFragment.lv_SongList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arrTitles));
		HomeFragment.lv_SongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.PlaySong(songs[position]);
			}
		});
	}

	public static void UpdateApp(String strUrl, Context context) {
		// No destination is set on the request, so DownloadManager saves to its default location.
		// Nothing here waits for the download or installs the file.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strUrl));
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	public static void openConnectionTimeoutAlert(Context context) {
		openAlert(context, "Connection timed out.");
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, "Server error.");
	}

	public static void openNetworkAlert(Context context) {
		openAlert(context, "No network connection.");
	}

	private static void openAlert(Context context, String strMessage) {
		Constants.ERR_MSG_SHOWN = true;
		// The OK button passes a null listener, so it only dismisses the dialog, and that
		// dismissal still runs the listener that clears the flag.
		new AlertDialog.Builder(context).setMessage(strMessage).setPositiveButton("OK", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Constants.ERR_MSG_SHOWN = false;
					}
				}).show();
	}
}

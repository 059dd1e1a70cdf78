/*
 * Fetches gateway replies over HTTP, splits them into record sets and caches song lists in SQLite.
 * getListItems builds the GETLISTITEMS url, getPlainRecord fetches and parses the reply, and
 * saveSongs replaces the cached rows for the program id. On failure getPlainRecord broadcasts one
 * of the error actions that MainActivity's receiver listens for, and returns null.
 */
package com.solmevex.banjara_songs.reemparser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.solmevex.banjara_songs.CommonMethods;
import com.solmevex.banjara_songs.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

// The gateway's replies: record sets parted by an empty line, a row a line, fields parted by '|'.
public class ReemParser {

	/**
	 * A reply of "A|u1\nB|u2\n\nC|u3" gives [[[A,u1],[B,u2]],[[C,u3]]]. Any status other than 200
	 * broadcasts ERR_SERVER. A timeout broadcasts ERR_TIMEOUT, and any other IOException
	 * broadcasts ERR_NETWORK.
	 */
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {
		String strError = Constants.ERR_SERVER;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
			// The 15-second limit covers the connection and each read separately, and exceeding
			// either throws SocketTimeoutException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				ArrayList<String[][]> arrRecords = new ArrayList<>();
				ArrayList<String[]> arrRows = new ArrayList<>();
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					if (strLine.length() == 0) {
						// toArray copies the rows, so clearing arrRows afterwards does not touch
						// the stored set. Two blank lines in a row add an empty set.
						arrRecords.add(arrRows.toArray(new String[0][]));
						arrRows.clear();
					} else {
						// A limit of -1 keeps trailing empty fields, so "Title|" gives ["Title",
						// ""] and not ["Title"].
						arrRows.add(strLine.split("\\|", -1));
					}
				}
				// The last set is added after the loop, so a successful result always holds at
				// least one set. An empty body gives one empty set.
				arrRecords.add(arrRows.toArray(new String[0][]));
				reader.close();
				return arrRecords;
			}
		} catch (IOException e) {
			strError = e instanceof SocketTimeoutException ? Constants.ERR_TIMEOUT : Constants.ERR_NETWORK;
		}
		context.sendBroadcast(new Intent(strError));
		return null;
	}

	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strList, Context context) {
		// A null or empty first set returns null without touching the database, so the rows cached
		// by an earlier fetch survive. Only the first record set is stored, and each of its rows
		// needs at least two fields.
		if (arrRecords == null || arrRecords.get(0).length == 0) {
			return null;
		}
		SQLiteDatabase db = CommonMethods.openSongsDatabase(context);
		// Deleting before inserting makes the cache match the latest reply, so songs the gateway
		// dropped disappear.
		db.delete("songs", "list = ?", new String[]{strList});
		for (String[] song : arrRecords.get(0)) {
			ContentValues values = new ContentValues();
			values.put("list", strList);
			values.put("title", song[0]);
			values.put("url", song[1]);
			db.insert("songs", null, values);
		}
		db.close();
		return arrRecords.get(0);
	}

	public String[][] getListItems(String strListType, String strProgramId, Context context) {
		// The program id becomes the cached list key, which is the value
		// CommonMethods.getProgramSongListFromDatabase queries by.
		return saveSongs(getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETLISTITEMS&m::p1=" + strListType + "&m::p2=" + strProgramId, context), strProgramId, context);
	}
}

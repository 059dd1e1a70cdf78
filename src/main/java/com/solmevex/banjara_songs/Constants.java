/*
 * Static state shared across the app: the list definitions, the play queue and current song, the
 * gateway base URL, the broadcast action names and the result of each list fetch. The splash
 * worker thread writes these fields, and activities, receivers and services read them.
 */
package com.solmevex.banjara_songs;

import java.util.ArrayList;

public class Constants {
	/**
	 * Index of the title in each astrListTitle row.
	 */
	public static final int LIST_TITLE = 0;
	// {title, list type, program id}
	public static String[][] astrListTitle = {{"Top songs", "top", "1"}, {"Folk songs", "folk", "2"}, {"Devotional", "devotional", "3"}};
	public static String strCurrentListSelectedItem;
	public static ArrayList<String[]> player_queue = new ArrayList<>();
	public static String strCurrentSong_URL;
	public static boolean bIsSongNoti;
	/**
	 * Gateway and APK urls are built by appending a path to this value, so it must end with "/".
	 * AppTest points it at its local server.
	 */
	public static String strBaseUrl = "http://203.0.113.10:8080/";
	public static String apkName = "BanjaraSongs.apk";
	public static final String RELOAD = "com.solmevex.banjara_songs.RELOAD";
	public static final String ERR_TIMEOUT = "com.solmevex.banjara_songs.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.solmevex.banjara_songs.ERR_SERVER";
	public static final String ERR_NETWORK = "com.solmevex.banjara_songs.ERR_NETWORK";
	/**
	 * Set and cleared by CommonMethods.openAlert around each alert's lifetime.
	 */
	public static boolean ERR_MSG_SHOWN;
	/**
	 * Holds one slot per astrListTitle row, in the same order, and a slot is null where the fetch
	 * failed. Each failed row is also listed in arrDirtyProgramList as "index,listType,programId",
	 * for example "2,devotional,3".
	 */
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<>();
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<>();
}

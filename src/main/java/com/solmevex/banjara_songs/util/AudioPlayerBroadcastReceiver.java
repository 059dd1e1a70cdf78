/*
 * Dispatches incoming broadcasts by action string to the player, background services, alarms and
 * alerts. When the activity's static context is missing or the app has exited, four
 * notification-style actions relaunch the splash activity with their extras and return early. Any
 * other action falls through a chain of independent checks, so more than one block can react. The
 * download and notify service actions start their service on a worker thread and, on one
 * manufacturer, reschedule themselves by alarm. The reload action refetches each dirty program
 * list on its own thread, and the results are posted back to a handler.
 */
package com.solmevex.banjara_songs.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmevex.banjara_songs.CommonMethods;
import com.solmevex.banjara_songs.Constants;
import com.solmevex.banjara_songs.GenericOnTouchListner;
import com.solmevex.banjara_songs.MainActivity;
import com.solmevex.banjara_songs.SplashActivity;
import com.solmevex.banjara_songs.reemparser.ReemParser;
import com.solmevex.banjara_songs.services.DownloadServices8;
import com.solmevex.banjara_songs.services.NotifyService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Receives player, notification and service broadcasts.
 */
public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {


	/**
	 * Millisecond timestamps used to throttle error alerts; they belong to this receiver instance
	 * and start at zero.
	 */
	private long lCurrentTime = 0;
	private long lLastTime = 0;
	private String[][] data;
	/**
	 * Context of the latest broadcast, reused by the worker threads, the reload handler and the
	 * alarm setup below.
	 */
	private Context cContext;
	private String strItem;

	/**
	 * Form-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c"; every Java platform
	 * supports UTF-8, so the checked exception is rethrown as unchecked.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		cContext = context;
		Log.e("I m in Action", intent.getAction());
		Log.e("I m in App Exited",MainActivity.appExited ? "true":"false");
		if(action!=null){
			Log.e("In play song","In play song"+action);
			Log.e("In play song","In play song"+intent.getExtras());
			// Relaunch path, taken when the activity's static context is missing or the app is
			// flagged as exited; only the four actions below return here, and other actions fall
			// through to the general checks.
			if(MainActivity.cContext==null || cContext==null  || (MainActivity.cContext!=null && MainActivity.appExited)){
				Log.e("I m in null context","I m in null context ok");
				if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_PLAY_NOTIFICATION")){
					Log.e("I m in play noti","I m in play noti ok");
					Bundle b = intent.getExtras();
					Intent i = new Intent();
					i.setClassName("com.solmevex.banjara_songs","com.solmevex.banjara_songs.SplashActivity");
					// A receiver's context is not an activity, so starting an activity from it
					// needs the new-task flag.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_songDetails",b.getStringArray("noti_songDetails"));
					i.putExtra("fromNotification","1");
					cContext.startActivity(i);
					return;
				}else if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_OPEN_ALBUM")){
					Bundle b = intent.getExtras();
					Log.e("com.solmevex.banjara_songs","I m in display album noti ok");
					Intent i = new Intent();
					i.setClassName("com.solmevex.banjara_songs","com.solmevex.banjara_songs.SplashActivity");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_item_id",b.getString("noti_item_id"));
					i.putExtra("fromAlbumNotification","1");
					cContext.startActivity(i);
					return;
				}
				else if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_UPGRADE")){
					Intent intentNewUpgrade = new Intent(cContext, SplashActivity.class);
					intentNewUpgrade.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentNewUpgrade.putExtra("upgrade", "upgrade");
					cContext.startActivity(intentNewUpgrade);
					return;
				}else if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_PLAY_SONGINFONOTI")){
					Log.e("In play song","In play song");
					String strFrom = intent.getStringExtra("from");
					String strSongUrl = intent.getStringExtra("song_url");
					Log.e("In play song","Song url "+strSongUrl+" From "+strFrom);
					if (strSongUrl==null){
						strSongUrl = "";
					}
					if(strFrom!=null && strFrom.equalsIgnoreCase("songInfoNotification")) {
						Intent intentNewSongInfoNoti = new Intent(cContext, SplashActivity.class);
						intentNewSongInfoNoti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentNewSongInfoNoti.putExtra("from1",strFrom);
						intentNewSongInfoNoti.putExtra("song_url",strSongUrl);
						cContext.startActivity(intentNewSongInfoNoti);
					}
					// Returns even when the source does not match, so this action does nothing
					// more while the app is away.
					return;
				}
			}

			// The own-package comparison fails only when the running application id differs; then
			// music-service pause and play commands drive the player, and play uses the stored
			// current song URL.
			if (!context.getApplicationInfo().packageName.equalsIgnoreCase("com.solmevex.banjara_songs")){   //FOR MP3 PLAYERS
				if (action.equalsIgnoreCase("com.android.music.musicservicecommand")) {
					String strCommand = intent.getStringExtra("command");
					if (strCommand != null){
						if (strCommand.equalsIgnoreCase("pause")){
							MainActivity.firePauseButtonTouch();
						}
						if (strCommand.equalsIgnoreCase("play")){
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
						}
					}
				}
			}

			if(action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)){                // Starts the notify service after reboot
				System.out.println("You are in boot completed");
				Log.e("In boot completed","In boot completed");
				Intent serviceLauncher = new Intent(context, NotifyService.class);
				context.startService(serviceLauncher);
			}

			if(action.equalsIgnoreCase("com.solmevex.banjara_songs.START_DOWNLOAD_SERVICE")){
				Log.e("Download Service","Download Service");
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intentNew = new Intent(cContext, DownloadServices8.class);
						intentNew.putExtra("downloadNextSong", "downloadNext");
						cContext.startService(intentNew);
					}
				}).start();
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){// On Xiaomi devices, schedule this broadcast again via an alarm
					AlarmManager alarmManager = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);				 
					Intent onTime = new Intent(cContext, AudioPlayerBroadcastReceiver.class); 
					onTime.setAction("com.solmevex.banjara_songs.START_DOWNLOAD_SERVICE");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(cContext, 0, onTime, 
					        PendingIntent.FLAG_CANCEL_CURRENT);
					// RTC counts wall-clock time and does not wake the device; FLAG_CANCEL_CURRENT
					// with request code 0 replaces any pending alarm for this same action, so one
					// alarm stays queued and the action repeats about every 100 seconds while
					// alarms keep arriving.
					alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pendingIntent);
				}
			}

			if(action.equalsIgnoreCase("com.solmevex.banjara_songs.START_NOTIFY_SERVICE")){
				Log.e("Notify Service","Notify Service");
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intentNew = new Intent(cContext, NotifyService.class);     
						cContext.startService(intentNew);
					}
				}).start();
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){// On Xiaomi devices, schedule this broadcast again via an alarm
					AlarmManager alarmManager = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);				 
					Intent onTime = new Intent(cContext, AudioPlayerBroadcastReceiver.class); 
					onTime.setAction("com.solmevex.banjara_songs.START_NOTIFY_SERVICE");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(cContext, 0, onTime, 
					        PendingIntent.FLAG_CANCEL_CURRENT);
					// Same 100-second self-rescheduling as the download action, applied to the
					// notify action.
					alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pendingIntent);
				}
			}

			if(action.equalsIgnoreCase("com.solmevex.banjara_songs.CLOSENOTI")){								// Pauses playback and clears the song notification.
				// Without the notification helper, the close action is ignored entirely, including
				// the pause.
				if(MainActivity.mNotificationHelper!=null){
					MainActivity.firePauseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}

			if(action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)){
				if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying()){
					MainActivity.firePauseButtonTouch();
				}
			} 

			if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_PLAY")){
				String strFrom = intent.getStringExtra("from");
				if(strFrom!=null && strFrom.equalsIgnoreCase("downloadNotification")) {
					String strUrl = intent.getStringExtra("song_url");
					String[] data = CommonMethods.getSongDetails(strUrl, context);
					// Song details are looked up from the URL even with no live activity, but
					// playback needs the activity's static context.
					if (MainActivity.cContext!=null){
						MainActivity.PlaySong(data);
					}
				}
			}
			if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_PLAY_SONGINFONOTI")){
				String strFrom = intent.getStringExtra("from");
				if(strFrom!=null && strFrom.equalsIgnoreCase("songInfoNotification")){
					// Acts only when a media player already exists; the drawer is opened through
					// the activity's static reference right after the activity is started.
					if(GenericOnTouchListner.mediaPlayer!=null ){
						Intent i = new Intent(MainActivity.cContext, MainActivity.class);
						MainActivity.cContext.startActivity(i);
						MainActivity.mainPlayerDrawer.open();
					}
				}
			}

			else {
				// This block is the else branch of the song-info check, so it runs for every other
				// action.
				if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_LOUNGE_PLAY_SONG")){
					ReemParser parser = new ReemParser();
					// A missing grid extra returns from onReceive, which also skips every later
					// check for this broadcast.
					if(intent == null || intent.getStringExtra("grid") == null){
						return;
					}
					// The grid value is form-encoded so that spaces or "&" cannot split the query;
					// saveSongs turns the records into song rows, and only the first row is
					// played.
					ArrayList<String[][]> arrItemRecord = parser.getPlainRecord(Constants.strBaseUrl+"Gateway/GatewayServlet?RS=BRTimes&RId=GETTRACKWITHGRID&m::p3="+encodeQueryValue(intent.getStringExtra("grid")), context);
					String[][] strSongDetails = parser.saveSongs(arrItemRecord, "banner", context);
					if(strSongDetails != null){
						MainActivity.PlaySong(strSongDetails[0]);
					}
				}
				if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_PLAY_NOTIFICATION")){
					Bundle b = intent.getExtras();
					if(b!=null) {
						String[] arrSongDetails = b.getStringArray("noti_songDetails");
						if (arrSongDetails != null) {
							MainActivity.PlaySong(arrSongDetails);
							MainActivity.mainPlayerDrawer.open();
						}
					}
				}
				if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_OPEN_ALBUM")){
					String strItemId = intent.getStringExtra("noti_item_id");
					if(strItemId!=null){
					}
				}
				if(action.equalsIgnoreCase("com.solmevex.banjara_songs.ACTION_UPGRADE")){
					// Builds the APK address from the base URL and the APK name, and passes it to
					// the update routine with the activity's static context.
					CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName , MainActivity.cContext);
				}

				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
					System.out.println("PHONE LOCK");
				}

				if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
					System.out.println("PHONE UNLOCK");
				}

				if(action.equalsIgnoreCase(Constants.RELOAD) ){
					// The handler is bound to the looper of the receiver's thread, so worker
					// results are applied there: arg1 of 1 marks a result, arg2 is the list index,
					// and the data bundle holds the entry text.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if(msg.arg1 == 1){
								if(msg.obj != null){
									if(Utilities.isNetworkAvailable(cContext)){
										// A result for an index past the current list size is not
										// stored.
										if(Constants.astrProgramListSong.size()>msg.arg2){
											
											
												Constants.astrProgramListSong.set(msg.arg2, (String[][])msg.obj);
											
										}
										// An entry leaves the dirty list only after a non-null
										// result with the network available, so failed fetches
										// stay listed for the next reload.
										int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("strItem"));
										if(iIndex!=-1 && iIndex<Constants.arrDirtyProgramList.size()){
											Constants.arrDirtyProgramList.remove(iIndex);
										}
									}
								}
							}
						}
					};

					final Iterator<String> dfIter = Constants.arrDirtyProgramList.iterator();
					while (dfIter.hasNext()) {
						strItem = dfIter.next();
						// Entries have the form index,type,programId; for example "3,album,42"
						// gives index 3, type album and program id 42, and the worker's result
						// replaces list element 3.
						final String[] arr = strItem.split(",");
						final String strListItemType = arr[1];
						final String strProgramid = arr[2];
						new Thread(new Runnable() {
							public void run() {
								int iCurrent = Integer.parseInt(arr[0]);
								String[][] listItem = new ReemParser().getListItems(strListItemType,strProgramid,cContext);
								Message message = new Message();
								message.obj = listItem;
								message.arg1 = 1;
								message.arg2 = iCurrent;
								// Rejoining the parts recreates the entry text that the handler
								// looks up for removal.
								message.getData().putString("strItem", String.join(",", arr));
								handler.sendMessage(message);
							}
						}).start();
					}
				}

				lCurrentTime = new Date().getTime();
				// Everything below waits until more than 5000 ms have passed since lLastTime.
				// Alerts can show only while lLastTime is still zero, and that pass sets lLastTime
				// whatever the action was. Example: a first broadcast at time T sets lLastTime to
				// T; one at T+3000 skips this block, and one at T+6000 enters it but shows no
				// alert.
				if(lCurrentTime-lLastTime > 5000){
					if(lLastTime == 0){
						if(action.equalsIgnoreCase(Constants.ERR_TIMEOUT) && !Constants.ERR_MSG_SHOWN){
							CommonMethods.openConnectionTimeoutAlert(context);
						}
						if(action.equalsIgnoreCase(Constants.ERR_SERVER) && !Constants.ERR_MSG_SHOWN){
							if(context != null){
								CommonMethods.openInternalServerAlert(context);
							}
						}
						if(action.equalsIgnoreCase(Constants.ERR_NETWORK) && !Constants.ERR_MSG_SHOWN){
							CommonMethods.openNetworkAlert(context);
						}
						lLastTime = new Date().getTime();
					}

					if(action.equalsIgnoreCase("com.solmevex.banjara_songs.REG_CONNECTIVITY")){
						intent.getStringExtra("from");
					}
					if(action.equalsIgnoreCase("com.solmevex.banjara_songs.CLEARNOTI")){
						if(MainActivity.cContext ==null){
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);				 
							Intent onTime = new Intent(context, AudioPlayerBroadcastReceiver.class); 
							onTime.setAction("com.solmevex.banjara_songs.CLEARNOTI");
							// Cancelling matches the alarm set with an equal intent (same
							// component and action) and request code 0; notification 1000000 is
							// then removed too, and all of this happens only while the activity's
							// static context is null.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, onTime, 
							        PendingIntent.FLAG_CANCEL_CURRENT);
							alarmManager.cancel(pendingIntent);
							Log.e("Cancelled now", "Cancelled the alarm");
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(1000000);
						}
					}
				}
			}
		}
	}
}

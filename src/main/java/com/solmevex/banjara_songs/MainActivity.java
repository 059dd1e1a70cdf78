/*
 * The main player screen. onCreate stores the activity in cContext and wires the play and pause
 * buttons and a call-state listener. It then registers AudioPlayerBroadcastReceiver and acts on
 * the extras that SplashActivity forwards. The static PlaySong sets the title, starts the stream
 * through firePlayButtonTouch and posts the song notification. These statics depend on
 * tv_SongTitle, mNotificationHelper and cContext, which onCreate sets, so they fail before the
 * first onCreate.
 */
package com.solmevex.banjara_songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solmevex.banjara_songs.util.AudioFocusChange;
import com.solmevex.banjara_songs.util.AudioPlayerBroadcastReceiver;

public class MainActivity extends Activity {
	public static Context cContext;
	/**
	 * Set to false in onCreate and to true in onDestroy.
	 */
	public static boolean appExited;
	/**
	 * Set to true on every resume, and nothing in this class sets it back.
	 */
	public static boolean isOnResume;
	public static NotificationHelper mNotificationHelper;
	public static SlidingDrawer mainPlayerDrawer;
	private static TextView tv_SongTitle;
	private AudioPlayerBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cContext = this;
		appExited = false;
		setContentView(R.layout.activity_main);
		mNotificationHelper = new NotificationHelper(this);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		tv_SongTitle = findViewById(R.id.tv_SongTitle);
		GenericOnTouchListner touchListner = new GenericOnTouchListner();
		findViewById(R.id.btn_Play).setOnTouchListener(touchListner);
		findViewById(R.id.btn_Pause).setOnTouchListener(touchListner);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter filter = new IntentFilter();
		for (String strAction : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Constants.RELOAD, Constants.ERR_TIMEOUT, Constants.ERR_SERVER, Constants.ERR_NETWORK}) {
			filter.addAction(strAction);
		}
		mReceiver = new AudioPlayerBroadcastReceiver();
		// The receiver hears these actions only between here and unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);

		// The extras that SplashActivity hands on
		Intent intent = getIntent();
		// noti_songDetails is a {title, url} array, the same row NotifyService attaches, and
		// playing it also opens the drawer below.
		if (intent.hasExtra("noti_songDetails")) {
			PlaySong(intent.getStringArrayExtra("noti_songDetails"));
		}
		if (intent.hasExtra("noti_songDetails") || intent.hasExtra("from1")) {
			mainPlayerDrawer.open();
		}
		if (intent.hasExtra("upgrade")) {
			// The APK url is strBaseUrl followed by apkName.
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnResume = true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		appExited = true;
		super.onDestroy();
	}

	// song: {title, url}
	public static void PlaySong(String[] song) {
		// The notification is posted even when firePlayButtonTouch fails, because that method logs
		// its own exceptions.
		tv_SongTitle.setText(song[0]);
		firePlayButtonTouch(song[1]);
		mNotificationHelper.createNotification(song);
		Constants.bIsSongNoti = true;
	}

	/**
	 * A new MediaPlayer is built only when none exists or the url differs from strCurrentSong_URL.
	 * Otherwise start() resumes the existing player where it was paused. The old player is
	 * released before it is replaced. prepare() is synchronous, so a remote url blocks the caller
	 * until it is ready. strCurrentSong_URL changes only after prepare succeeds, so a url that
	 * failed is rebuilt in full on the next call.
	 */
	public static void firePlayButtonTouch(String strUrl) {
		try {
			if (GenericOnTouchListner.mediaPlayer == null || !strUrl.equals(Constants.strCurrentSong_URL)) {
				if (GenericOnTouchListner.mediaPlayer != null) {
					GenericOnTouchListner.mediaPlayer.release();
				}
				GenericOnTouchListner.mediaPlayer = new MediaPlayer();
				GenericOnTouchListner.mediaPlayer.setDataSource(strUrl);
				GenericOnTouchListner.mediaPlayer.prepare();
				Constants.strCurrentSong_URL = strUrl;
			}
			AudioManager audioManager = (AudioManager) cContext.getSystemService(AUDIO_SERVICE);
			// Each play requests focus with a new AudioFocusChange listener.
			audioManager.requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			GenericOnTouchListner.mediaPlayer.start();
		} catch (Exception e) {
			Log.e("MainActivity", "Cannot play " + strUrl, e);
		}
	}

	public static void firePauseButtonTouch() {
		// Pausing when no player exists or nothing is playing does nothing.
		if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()) {
			GenericOnTouchListner.mediaPlayer.pause();
		}
	}
}

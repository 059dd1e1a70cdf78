/*
 * Robolectric tests that run the app against a local HTTP gateway from stubs.Gateway. They cover
 * the splash fetch, list taps, playback, audio focus and calls, notifications, broadcasts,
 * services and error alerts. The app's statics outlive activities, so setUp resets the ones the
 * tests depend on. idle runs work queued on the main looper, and until polls for results from
 * worker threads.
 */
package com.solmevex.banjara_songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.*;

import com.solmevex.banjara_songs.reemparser.ReemParser;
import com.solmevex.banjara_songs.services.*;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stubs.Gateway;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * A {title, url} pair for tests that skip the gateway. send attaches it to every broadcast.
	 */
	static final String[] SONG = {"Dandiya Raat", "http://localhost/dandiya_raat.mp3"};
	/**
	 * Static, so a single server on a port chosen by the system (port 0) serves every test in the
	 * class.
	 */
	static HttpServer gateway;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		if (gateway == null) {
			gateway = Gateway.start(0);
		}
		// Points every gateway and APK url at the local server.
		Constants.strBaseUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
		Constants.player_queue.clear();
		// Clearing the player makes firePlayButtonTouch build a new one in each test.
		GenericOnTouchListner.mediaPlayer = null;
		MainActivity.cContext = null;
		// ShadowMediaPlayer needs media info for each data source, and this provider returns it
		// for every source, so prepare succeeds for any url.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 25 ms, up to 400 times (about 10 seconds), before failing. Idling on each pass
	 * lets main-thread work posted by worker threads run.
	 */
	static void until(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 400);
			LockSupport.parkNanos(25000000);
			idle();
		}
	}

	/**
	 * Waits for the splash worker to request MainActivity and then builds it from that exact
	 * intent, so the forwarded extras reach onCreate.
	 */
	MainActivity start(Intent intent) {
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Starts MainActivity directly, with no splash fetch.
	 */
	MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void send(String action, String... extras) {
		// A short name gets the package prefix, so "CLEARNOTI" becomes
		// "com.solmevex.banjara_songs.CLEARNOTI". A name containing a dot is used as given.
		Intent intent = new Intent(action.contains(".") ? action : "com.solmevex.banjara_songs." + action);
		// Extras come in key/value pairs, so an odd count throws at the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent.putExtra("noti_songDetails", SONG));
		idle();
	}

	/**
	 * Throws NullPointerException when no player has been created yet.
	 */
	static boolean playing() {
		return GenericOnTouchListner.mediaPlayer.isPlaying();
	}

	static TextView tapTitle(MainActivity main, int position) {
		// The grid child at position shows the title of astrListTitle[position].
		TextView title = (TextView) main.<GridView>findViewById(R.id.gv_ProgramList).getChildAt(position);
		title.performClick();
		return title;
	}

	static void touch(MainActivity main, int button) {
		// Only ACTION_UP reaches the listener's branches, so one event is enough.
		main.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Null when no notification with this id is posted or it was cancelled.
	 */
	Notification notification(int id) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * Expects the first list's second song to be "Teej Geet" and only the third list, devotional
	 * with id 3, to have failed.
	 */
	@Test
	public void startLoadsTheListsAndOpensTheMainScreen() {
		MainActivity main = start(new Intent());
		assertEquals("Teej Geet", Constants.astrProgramListSong.get(0)[1][0]);
		assertEquals(Arrays.asList("2,devotional,3"), Constants.arrDirtyProgramList);
		assertEquals("Folk songs", tapTitle(main, 1).getText());
	}

	/**
	 * Tapping the first title twice must queue its two songs only once, turn the title white and
	 * list "Kesuda Mor Rani" first. The third list shows no songs, and listNameL is black once the
	 * looper has run.
	 */
	@Test
	public void tappingATitleListsItsSongsAndQueuesThemOnce() {
		MainActivity main = start(new Intent());
		tapTitle(main, 0);
		assertEquals(Color.WHITE, tapTitle(main, 0).getCurrentTextColor());
		assertEquals("Kesuda Mor Rani", HomeFragment.lv_SongList.getAdapter().getItem(0));
		assertEquals(2, Constants.player_queue.size());
		tapTitle(main, 2);
		assertEquals(0, HomeFragment.lv_SongList.getAdapter().getCount());
		idle();
		assertEquals(Color.BLACK, main.<TextView>findViewById(R.id.listNameL).getCurrentTextColor());
	}

	/**
	 * Row 1 plays and posts its notification under 1000000. Pause and play then toggle the same
	 * player, because the url does not change.
	 */
	@Test
	public void tappingASongPlaysItAndTheButtonsPauseAndResume() {
		MainActivity main = start(new Intent());
		tapTitle(main, 0);
		HomeFragment.lv_SongList.performItemClick(null, 1, 1);
		assertTrue(playing());
		assertEquals("Teej Geet", notification(1000000).extras.getString(Notification.EXTRA_TITLE));
		touch(main, R.id.btn_Pause);
		assertFalse(playing());
		touch(main, R.id.btn_Play);
		assertTrue(playing());
	}

	/**
	 * Expects a permanent focus loss, right after a resume, to keep playing but clear isOnResume.
	 * A ringing call then pauses. A transient loss keeps playing and resets iCallStateRinging to
	 * 0. A later permanent loss pauses, and so does an outgoing call broadcast.
	 */
	@Test
	public void focusLossAndCallsPause() {
		main();
		MainActivity.PlaySong(SONG);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(playing() && !MainActivity.isOnResume);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playing());
		MainActivity.firePlayButtonTouch(SONG[1]);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(playing() && WhitePhoneStateListener.iCallStateRinging == 0);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(playing());
		MainActivity.firePlayButtonTouch(SONG[1]);
		send(Intent.ACTION_NEW_OUTGOING_CALL);
		assertFalse(playing());
	}

	/**
	 * With cContext null, CLEARNOTI must remove the song notification. With cContext set, a tap
	 * opens the drawer, and Close stops playback, clears bIsSongNoti and removes the notification.
	 */
	@Test
	public void songNotificationOpensThePlayerAndCloseClearsIt() throws Exception {
		MainActivity main = main();
		MainActivity.PlaySong(SONG);
		MainActivity.cContext = null;
		send("CLEARNOTI");
		assertNull(notification(1000000));
		MainActivity.cContext = main;
		MainActivity.PlaySong(SONG);
		notification(1000000).contentIntent.send();
		idle();
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		notification(1000000).actions[0].actionIntent.send();
		idle();
		assertFalse(playing() || Constants.bIsSongNoti);
		assertNull(notification(1000000));
	}

	/**
	 * A download-notification ACTION_PLAY switches to its url, and ACTION_LOUNGE_PLAY_SONG without
	 * a grid leaves that url current. Grid g7 plays the song that GETTRACKWITHGRID returns for it.
	 */
	@Test
	public void playBroadcastsPlayTheirSong() {
		start(new Intent());
		send("ACTION_PLAY_NOTIFICATION");
		assertTrue(playing() && MainActivity.mainPlayerDrawer.isOpened());
		send("ACTION_PLAY", "from", "downloadNotification", "song_url", "http://localhost/teej_geet.mp3");
		send("ACTION_LOUNGE_PLAY_SONG");
		assertEquals("http://localhost/teej_geet.mp3", Constants.strCurrentSong_URL);
		send("ACTION_LOUNGE_PLAY_SONG", "grid", "g7");
		assertEquals("http://localhost/holi_nangara.mp3", Constants.strCurrentSong_URL);
	}

	/**
	 * With no activity alive, ACTION_PLAY_NOTIFICATION must start SplashActivity, whose forwarded
	 * extras play the song and open the drawer. ACTION_UPGRADE with cContext cleared also goes
	 * through the splash and queues one download.
	 */
	@Test
	public void notificationTapsWhileClosedStartTheAppThatActsOnThem() {
		send("ACTION_PLAY_NOTIFICATION");
		assertEquals(SplashActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
		start(shadowOf(app).getNextStartedActivity());
		assertTrue(playing() && MainActivity.mainPlayerDrawer.isOpened());
		MainActivity.cContext = null;
		send("ACTION_UPGRADE");
		start(shadowOf(app).getNextStartedActivity());
		assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
	}

	@Test
	public void upgradeDownloadsTheApk() {
		main();
		send("ACTION_UPGRADE");
		assertEquals(Uri.parse(Constants.strBaseUrl + Constants.apkName), shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0)).getUri());
	}

	/**
	 * After a MANUFACTURER value is set, START_NOTIFY_SERVICE must start a service and schedule an
	 * alarm. Boot leads to NotifyService, whose first notification has id 1. With one queued song,
	 * START_DOWNLOAD_SERVICE queues one download.
	 */
	@Test
	public void bootAndAlarmsStartTheServices() {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
		send("START_NOTIFY_SERVICE");
		until(() -> shadowOf(app).getNextStartedService() != null);
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		send(Intent.ACTION_BOOT_COMPLETED);
		Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// The service posts from its worker thread, so the test polls.
		until(() -> notification(1) != null);
		Constants.player_queue.add(SONG);
		send("START_DOWNLOAD_SERVICE");
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Robolectric.buildService(DownloadServices8.class, shadowOf(app).getNextStartedService()).startCommand(0, 1);
		assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
	}

	/**
	 * Marks list 1 dirty and empties its slot. RELOAD must fetch that list again and leave only
	 * the devotional entry dirty.
	 */
	@Test
	public void reloadFetchesTheDirtyListsAgain() {
		start(new Intent());
		Constants.astrProgramListSong.set(1, null);
		Constants.arrDirtyProgramList.add(0, "1,folk,2");
		send(Constants.RELOAD);
		until(() -> Constants.astrProgramListSong.get(1) != null);
		assertEquals(Arrays.asList("2,devotional,3"), Constants.arrDirtyProgramList);
	}

	/**
	 * Gateway.start answers an unknown RId with 500, which leads to the "Server error." alert. The
	 * refused connection on port 1 comes while that alert is still showing, so no second dialog
	 * may appear.
	 */
	@Test
	public void gatewayErrorsShowTheirAlertOnce() {
		MainActivity main = main();
		assertNull(new ReemParser().getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RId=X", main));
		idle();
		assertEquals("Server error.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		new ReemParser().getPlainRecord("http://127.0.0.1:1/", main);
		idle();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}
}

/*
 * Fetches each list of astrListTitle from the gateway on a worker thread and then starts
 * MainActivity, passing on this activity's extras, and finishes. The lists load one after another,
 * so each slow list delays the main screen by up to its own timeouts.
 */
package com.solmevex.banjara_songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmevex.banjara_songs.reemparser.ReemParser;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps the slots of astrProgramListSong aligned with astrListTitle
				// when the splash runs again.
				Constants.astrProgramListSong.clear();
				Constants.arrDirtyProgramList.clear();
				for (int i = 0; i < Constants.astrListTitle.length; i++) {
					String[] list = Constants.astrListTitle[i];
					String[][] songs = new ReemParser().getListItems(list[1], list[2], SplashActivity.this);
					Constants.astrProgramListSong.add(songs);
					if (songs == null) {
						// For example, a failed third list records "2,devotional,3".
						Constants.arrDirtyProgramList.add(i + "," + list[1] + "," + list[2]);
					}
				}
				// Copies extras such as noti_songDetails, from1 and upgrade, which
				// MainActivity.onCreate reads.
				startActivity(new Intent(SplashActivity.this, MainActivity.class).putExtras(getIntent()));
				finish();
			}
		}).start();
	}
}

/*
 * Routes finger-up touches on the play and pause buttons to MainActivity and holds the single
 * MediaPlayer that MainActivity creates, replaces and releases.
 */
package com.solmevex.banjara_songs;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

public class GenericOnTouchListner implements View.OnTouchListener {
	public static MediaPlayer mediaPlayer;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.btn_Play) {
				MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
			} else if (v.getId() == R.id.btn_Pause) {
				MainActivity.firePauseButtonTouch();
			}
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
}

/*
 * Pauses the shared media player when audio focus is lost, unless a ringing-call flag is set, in
 * which case that one event is ignored and the flag is reset.
 */
package com.solmevex.banjara_songs.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.solmevex.banjara_songs.GenericOnTouchListner;
import com.solmevex.banjara_songs.MainActivity;
import com.solmevex.banjara_songs.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener{

	@Override
	public void onAudioFocusChange(int focusChange) {
		System.out.println("Focus "+ focusChange);
		if(WhitePhoneStateListener.iCallStateRinging == 0){
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				if(GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()){
					Log.e("InAudio", "InAudio loss");
					AudioManager audioManager = (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.abandonAudioFocus(this);
					// A permanent loss that arrives while the resume flag is set clears the flag
					// and skips the pause, but focus has still been abandoned above.
					if(MainActivity.isOnResume){
						MainActivity.isOnResume = false;
						break;
					}
					MainActivity.firePauseButtonTouch();
				}
				break;
			// Transient loss pauses playback without abandoning focus.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.e("InAudio", "InAudio loss transient");
				if(GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying()){
					MainActivity.firePauseButtonTouch();
				}
				break;
			}
		}else{
			WhitePhoneStateListener.iCallStateRinging = 0;
		}
	}
}

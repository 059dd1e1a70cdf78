/*
 * Pauses playback when the phone starts ringing and sets iCallStateRinging to 1. Other call states
 * are ignored, so nothing in this class sets the flag back to 0.
 */
package com.solmevex.banjara_songs;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener {
	public static int iCallStateRinging = 0;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			iCallStateRinging = 1;
			MainActivity.firePauseButtonTouch();
		}
	}
}

/*
 * Reduces phone state broadcasts to one end-of-call signal, using a flag kept between calls to
 * onReceive.
 */
package com.seldavo.sleepy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone state during the alarm call. When the call goes back to idle after being off
 * the hook, it tells MainActivity with the "CALL_ENDED" broadcast, once per call.
 */
public class CallStateReceiver extends BroadcastReceiver {

	/**
	 * False on a new instance, so idle states seen before any off hook send nothing.
	 */
	private boolean offHook = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ringing, or a missing extra, matches neither branch and changes nothing.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			offHook = true;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && offHook) {
			offHook = false;
			context.sendBroadcast(new Intent("CALL_ENDED"));
		}
	}
}

/*
 * Static helpers that read and write one string in the private sleepy preferences file.
 */
package com.seldavo.sleepy.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the number to call in the app's "sleepy" preferences, so it is there on the next launch.
 */
public class SharedPrefencesManager {

	private static final String CONTACT_NUMBER = "contactNumber";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sleepy", Context.MODE_PRIVATE);
	}

	public static String getContactNumber(Context context) {
		// Null until a number has been saved.
		return prefs(context).getString(CONTACT_NUMBER, null);
	}

	public static void saveContactNumber(Context context, String number) {
		// apply updates memory at once and disk later, so a read straight after already sees the
		// number.
		prefs(context).edit().putString(CONTACT_NUMBER, number).apply();
	}
}

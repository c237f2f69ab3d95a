/*
 * Imitates Firebase Analytics; getInstance makes a new object per call, unlike Firebase's single
 * instance.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Firebase Analytics service, which no registry here serves: logEvent only writes
 * the event to the log.
 */
public final class FirebaseAnalytics {

	public static final class Param {
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final class Event {
		public static final String VIEW_ITEM_LIST = "view_item_list";
		public static final String SELECT_CONTENT = "select_content";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}

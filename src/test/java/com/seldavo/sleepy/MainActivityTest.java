/*
 * Drives MainActivity under Robolectric with a fake microphone whose every sample equals the
 * shared amplitude field, so a test picks the decibel reading by setting one number. Most tests
 * reach the listening state through listening(), then use tick to let the meter's timer run in
 * real time and to run what it posted on the main looper. Permission prompts are answered by
 * calling onRequestPermissionsResult directly. Calls, notifications and broadcasts are checked
 * through Robolectric shadows. Every launched activity is remembered, so tearDown can stop any
 * meter still running.
 */
package com.seldavo.sleepy;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.seldavo.sleepy.api.SharedPrefencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The order in which starting asks for permissions, one request at a time.
	 */
	private static final String[] CHAIN = {RECORD_AUDIO, CALL_PHONE, READ_PHONE_STATE};
	private static final String NUMBER = "5550100";

	/** Every sample the microphone gives. */
	private static volatile short amplitude;

	private Application app;
	private NotificationManager notifications;
	private AudioManager audio;
	/**
	 * Every activity built by launch, kept for tearDown.
	 */
	private final List<MainActivity> launched = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		audio = app.getSystemService(AudioManager.class);
		// Granted by default, because without it launch shows a toast and opens the settings
		// screen, as policyAccessIsAskedForUntilGranted checks.
		shadowOf(notifications).setNotificationPolicyAccessGranted(true);
		// The field is static, so it is reset here; otherwise a loud value would carry over from
		// the previous test.
		amplitude = 0;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Fills the whole requested range and reports all of it read, so each read's peak
				// is the absolute value of amplitude; for example, 1000 reads as 60 dB.
				Arrays.fill(buffer, offset, offset + size, amplitude);
				return size;
			}
		});
	}

	/** Stops the meters still running, so their timers post nothing into the next test. */
	@After
	public void tearDown() {
		for (MainActivity activity : launched) {
			// Only a running meter is clicked, because the button toggles and would start a
			// stopped one.
			if (activity.isRunning) {
				activity.startToggle.performClick();
			}
		}
	}

	private ActivityController<MainActivity> launch() {
		// Launches through the package's launcher intent, as the home screen would.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.seldavo.sleepy");
		// setup runs create, start and resume, so the activity is resumed and visible on return.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		launched.add(controller.get());
		return controller;
	}

	private ActivityController<MainActivity> listening() {
		// With a saved number and all three permissions granted, one click on start begins
		// listening with no prompt.
		SharedPrefencesManager.saveContactNumber(app, NUMBER);
		shadowOf(app).grantPermissions(CHAIN);
		ActivityController<MainActivity> controller = launch();
		controller.get().startToggle.performClick();
		return controller;
	}

	/** Lets the meter's timer post a few readings, then runs them. */
	private static void tick() throws InterruptedException {
		// The wait is in real time; idle then runs whatever readings were posted meanwhile.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void alarm() throws InterruptedException {
		// Full scale, about 90.3 dB: the first tick arms the alarm, and the second, a second
		// later, places the call.
		amplitude = Short.MAX_VALUE;
		tick();
		Thread.sleep(1000);
		tick();
	}

	/**
	 * Resolves a colour resource to the int that CircleView stores, for comparison with its color
	 * field.
	 */
	private int color(int id) {
		return app.getResources().getColor(id);
	}

	private void grant(MainActivity activity, int answer) {
		// Answers the most recent request with one result; it throws if the activity has requested
		// nothing.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
	}

	private void phoneState(String state) {
		// Sends the system's phone state broadcast to any receiver the activity has registered for
		// it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling the main looper delivers the broadcast before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheSavedNumberWithSaveHidden() {
		SharedPrefencesManager.saveContactNumber(app, NUMBER);
		MainActivity activity = launch().get();

		assertEquals(NUMBER, activity.contactPhoneField.getText().toString());
		assertEquals(View.GONE, activity.saveContact.getVisibility());
		assertTrue(activity.startToggle.isEnabled());
	}

	@Test
	public void savedNumberIsBackOnTheNextLaunch() {
		MainActivity activity = launch().get();
		activity.contactPhoneField.requestFocus();
		assertEquals(View.VISIBLE, activity.saveContact.getVisibility());
		assertFalse(activity.startToggle.isEnabled());

		activity.contactPhoneField.setText("5550101");
		activity.saveContact.performClick();

		assertEquals(View.GONE, activity.saveContact.getVisibility());
		assertTrue(activity.startToggle.isEnabled());
		// A second activity must load the number from preferences, because the first one's field
		// is not shared.
		assertEquals("5550101", launch().get().contactPhoneField.getText().toString());
	}

	@Test
	public void pickedContactFillsAndSavesTheNumber() {
		// Registers the fake provider under the contacts authority, so the activity's contact
		// query lands in it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity activity = launch().get();

		activity.selectContact.performClick();
		// Granted on the app before the callback, so any later permission check by the activity
		// also passes.
		shadowOf(app).grantPermissions(READ_CONTACTS);
		grant(activity, PERMISSION_GRANTED);

		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
		// The row address is arbitrary: Contacts answers every query with the same row, so the
		// number is always 5550102.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));

		assertEquals("5550102", activity.contactPhoneField.getText().toString());
		assertEquals("5550102", SharedPrefencesManager.getContactNumber(app));
	}

	@Test
	public void startAsksEachPermissionThenListensInSilence() throws Exception {
		MainActivity activity = launch().get();
		activity.startToggle.performClick();
		assertEquals("Enter a phone number first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		activity.contactPhoneField.setText(NUMBER);
		activity.startToggle.performClick();
		// Each pass checks that the pending request names only the next permission in CHAIN, then
		// grants it, which leads to the following request.
		for (String permission : CHAIN) {
			assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
			shadowOf(app).grantPermissions(permission);
			grant(activity, PERMISSION_GRANTED);
		}

		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
		assertEquals("Stop", activity.startToggle.getText().toString());
		// Amplitude 1000 reads as 20 × log10(1000) = 60 dB, and the expected radius is that
		// reading plus 64 dp.
		amplitude = 1000;
		tick();
		assertEquals(MainActivity.DPtoPX(60 + 64, activity), activity.volumeCircle.radius);
	}

	@Test
	public void eachDenialShowsItsToastAndEndsTheChain() {
		SharedPrefencesManager.saveContactNumber(app, NUMBER);
		MainActivity activity = launch().get();
		String[] toasts = {"Access to microphone is required", "Permission to call is required",
				"Permission to detect call ending is required"};
		int[] codes = {MainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO,
				MainActivity.MY_PERMISSIONS_REQUEST_CALL_PHONE, MainActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE};
		for (int i = 0; i < CHAIN.length; i++) {
			// Each denial goes straight to the callback under its own request code, with no prompt
			// pending.
			activity.onRequestPermissionsResult(codes[i], new String[]{CHAIN[i]}, new int[]{PERMISSION_DENIED});
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Null shows that no denial went on to request another permission.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertFalse(activity.isRunning);

		// Once refused, the phone state permission is asked again on the next start.
		shadowOf(app).grantPermissions(RECORD_AUDIO, CALL_PHONE);
		// Marks the permission as one the system would explain, as it reports after a refusal.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
		activity.startToggle.performClick();
		assertEquals(READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void loudAgainAfterArmingCallsTheSavedNumber() throws Exception {
		MainActivity activity = listening().get();
		// Amplitude 100 is 40 dB, quiet enough to leave the circle in its ok colour.
		amplitude = 100;
		tick();
		assertEquals(color(R.color.ok), activity.volumeCircle.color);

		// About 90.3 dB: one loud reading only arms the alarm, shown by the warning colour and no
		// call yet.
		amplitude = Short.MAX_VALUE;
		tick();
		assertEquals(color(R.color.warning), activity.volumeCircle.color);
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		// A second loud reading, at least a second later, is what triggers the call.
		Thread.sleep(1000);
		tick();
		Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + NUMBER, call.getDataString());
		assertFalse(activity.isRunning);
	}

	@Test
	public void armedCalmsDownAfterTenSeconds() throws Exception {
		MainActivity activity = listening().get();
		amplitude = Short.MAX_VALUE;
		tick();
		amplitude = 0;
		// Advances the looper's clock ten seconds without a second loud reading, so the armed
		// state times out and its counter resets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(color(R.color.ok), activity.volumeCircle.color);
		assertEquals(0, activity.loudCounter);
	}

	@Test
	public void listeningResumesFiveSecondsAfterTheCall() throws Exception {
		MainActivity activity = listening().get();
		alarm();
		Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled result from the call screen still resets the circle to ok.
		shadowOf(activity).receiveResult(call, Activity.RESULT_CANCELED, null);
		assertEquals(color(R.color.ok), activity.volumeCircle.color);

		// Off hook followed by idle is the only order that makes CallStateReceiver send
		// CALL_ENDED.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("Resuming monitor in 5 seconds...", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("CALL_ENDED")));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));

		// Five seconds of looper time run the delayed restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isRunning);
	}

	@Test
	public void stopRestoresTheRingerModeAndResetsTheScreen() throws Exception {
		// A mode other than the default is set before starting, which shows that stop restores the
		// earlier mode rather than setting normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		MainActivity activity = listening().get();
		// Posted so that the count of zero below shows stop clears notifications.
		notifications.notify(1, new Notification());

		activity.startToggle.performClick();
		// A reading after stop must not move the circle; 1000 would give 60 + 64 dp if the meter
		// were still running.
		amplitude = 1000;
		tick();

		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
		assertEquals("Start", activity.startToggle.getText().toString());
		assertEquals(MainActivity.DPtoPX(60, activity), activity.volumeCircle.radius);
		assertEquals(color(R.color.primary_dark), activity.thresholdCircle.color);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void listeningInTheBackgroundPostsANotice() {
		ActivityController<MainActivity> controller = listening();
		MainActivity activity = controller.get();

		// Pausing while listening is what posts the background notice.
		controller.pause();
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Running. Tap to open.", shadowOf(notice).getContentText());
		assertEquals("notify_001", notice.getChannelId());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.resume();
		assertEquals(0, shadowOf(notifications).size());
		activity.onBackPressed();
		assertTrue(activity.isRunning);

		// Destroying stops the meter and puts the ringer back to normal, the mode it had before
		// the test.
		controller.pause().stop().destroy();
		assertFalse(activity.isRunning);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void policyAccessIsAskedForUntilGranted() {
		// Withdraws the access that setUp grants, for this test only.
		shadowOf(notifications).setNotificationPolicyAccessGranted(false);
		MainActivity activity = launch().get();
		assertEquals("Sleepy requires this permission to mute sounds and vibration", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		// Start without access asks for it again and leaves the phone as it was.
		shadowOf(app).grantPermissions(CHAIN);
		activity.contactPhoneField.setText(NUMBER);
		activity.startToggle.performClick();
		assertFalse(activity.isRunning);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		// The system's broadcast on access changes, sent twice: once while access is still denied
		// and once after it is granted.
		Intent changed = new Intent(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED);
		app.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sleepy needs that permission, to mute your phone", ShadowToast.getTextOfLatestToast());

		shadowOf(notifications).setNotificationPolicyAccessGranted(true);
		app.sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sweet!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thresholdFollowsTheReadings() {
		MainActivity activity = listening().get();
		// threshold before, amplitude (its reading in dB), threshold after
		double[][] cases = {
				{40, 317, 55},   // 50 above the threshold: up by 30% of the reading
				{75, 317, 74},   // 50 below, threshold over the floor of 70: down by 2% of the reading
				{50, 100, 63},   // 40 below, threshold under the floor of 63: up to the floor
				{75, 3163, 59},  // 70, at or above 59: pinned to 59
		};
		// Each case sets the threshold itself, so no case depends on the one before.
		for (double[] c : cases) {
			activity.noiseThreshold = c[0];
			amplitude = (short) c[1];
			// Called directly to process one reading from the amplitude just set, without waiting
			// on the timer.
			activity.getSound();
			assertEquals(c[2], activity.noiseThreshold, 1e-9);
		}
	}

	@Test
	public void soundMeterGivesThePeakInDecibels() {
		SoundMeter meter = new SoundMeter();
		meter.start();
		// Negative samples count by magnitude, so -1000 gives 20 × log10(1000) = 60.
		amplitude = -1000;
		assertEquals(60, meter.getNoiseLevel(), 1e-9);
		amplitude = 0;
		// Silence gives exactly 0, not log10(0), which is negative infinity.
		assertEquals(0, meter.getNoiseLevel(), 0);
		meter.stop();
	}

	@Test
	public void callEndedIsSentOncePerCallAfterOffHook() {
		CallStateReceiver receiver = new CallStateReceiver();
		// The first idle finds no off hook and ringing is ignored; the idle after off hook sends
		// the signal and clears the flag, so the last idle sends nothing.
		String[] states = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
				TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE,
				TelephonyManager.EXTRA_STATE_IDLE};
		for (String state : states) {
			receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra(TelephonyManager.EXTRA_STATE, state));
		}
		// Counts only CALL_ENDED among everything the app broadcast during the test.
		long ended = shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> "CALL_ENDED".equals(intent.getAction())).count();
		assertEquals(1, ended);
	}

	/** The host's contacts, holding one phone entry. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the address, projection and selection, and always answers with this one row.
			MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
			cursor.addRow(new Object[]{"5550102", "Ann"});
			return cursor;
		}

		/**
		 * The remaining operations do nothing, because the tests only read contacts.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

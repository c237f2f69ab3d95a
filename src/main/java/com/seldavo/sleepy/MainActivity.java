/*
 * Lets the user pick or type a phone number, then listens to the microphone and calls that number
 * when the room stays loud. The start button runs a chain of permission checks (record audio, then
 * call phone, then read phone state). Each denied step asks the user, and
 * onRequestPermissionsResult resumes the chain, which ends in startMonitor. startMonitor silences
 * the ringer and interruptions, starts a SoundMeter and a Timer whose task posts getSound to the
 * main thread every 50 ms. getSound adapts noiseThreshold, arms on a first loud reading, then
 * stops the monitor and places the call on a later one; a receiver for the "CALL_ENDED" action
 * schedules startMonitor again five seconds later.
 */
package com.seldavo.sleepy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldavo.sleepy.api.SharedPrefencesManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Static, so every instance shares it; onResume and onPause set it, and startMonitor and the
	 * call-end receiver read it to decide whether to post a status notification.
	 */
	private static boolean activityVisible;

	/**
	 * In dp; stopMonitor converts it with DPtoPX to reset both circles.
	 */
	public static int circleRadiusDefault = 60; // used for circle display

	//phone number input
	public Button startToggle, saveContact;
	public ImageButton selectContact;
	TextView contactName;
	/**
	 * Filled from SharedPrefencesManager in onCreate only to prefill the field; the start check
	 * and the call both read the field's text instead.
	 */
	public String contactNumber;
	public EditText contactPhoneField;

	// SOUND
	SoundMeter soundmeter = null;
	/**
	 * Set true by startMonitor and false by stopMonitor; it picks the start button's action and
	 * makes getSound do nothing once stopped.
	 */
	Boolean isRunning = false;
	private Timer myTimer;
	private TimerTask myTimerTask;
	/**
	 * Timer period in ms, so getSound runs about 20 times a second while monitoring.
	 */
	int delay = 50;
	AudioManager audiomanage;
	/**
	 * Loud readings since the last reset: 1 means armed, above 1 can raise the alarm;
	 * startMonitor, the 10 s disarm and the return from the call reset it to 0.
	 */
	int loudCounter = 0;
	/**
	 * Time the monitor was armed; an alarm needs a loud reading at least 1000 ms after it.
	 */
	long lastTriggerTime;
	long newTriggerTime;
	/**
	 * Read once in onCreate and restored by stopMonitor after monitoring had set silent mode.
	 */
	int userRingerMode  = AudioManager.RINGER_MODE_NORMAL;
	/**
	 * The interruption filter found when listening starts; stopMonitor restores it.
	 */
	int userInterruptionFilter;
	/**
	 * Tested in getSound's alarm branch; the three checks there leave it false at the end of each
	 * pass.
	 */
	boolean alarm  = false;

	/**
	 * A reading at or above this counts as loud; getSound moves it after every reading.
	 */
	double noiseThreshold = 75;
	/**
	 * getSound pins the threshold at 89 - 30 = 59 whenever a reading reaches 59.
	 */
	int systemMaxNoiseValue = 89;

	/**
	 * Same view as startToggle (same id), used to switch its label between start and stop.
	 */
	TextView toggleButton;
	/**
	 * getSound sets both radii to their level plus 64 dp, so the volume circle outgrows the
	 * threshold circle once the reading passes the threshold.
	 */
	CircleView thresholdCircle, volumeCircle;

	// NOTIFICATIONS
	NotificationManager mNotificationManager;

	//SETTINGS
	SharedPreferences prefs;

	//GOOGLE ANALYTICS
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceive;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//FIREBASE ANALYTICS
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//SETTINGS
		prefs = getSharedPreferences("sleepy", Context.MODE_PRIVATE);

		// Init ui
		startToggle = findViewById(R.id.startToggle);
		selectContact = findViewById(R.id.selectContact);
		contactPhoneField = findViewById(R.id.contactPhone);
		saveContact = findViewById(R.id.saveContact);
		toggleButton = findViewById(R.id.startToggle);
		contactName = findViewById(R.id.contactName);
		volumeCircle = findViewById(R.id.volumeCircle);
		thresholdCircle = findViewById(R.id.thresholdCircle);
		thresholdCircle.setColor(getResources().getColor(R.color.primary_dark));
		// An absent saved number leaves the field empty, which the start button then refuses.
		contactNumber = SharedPrefencesManager.getContactNumber(this);
		contactPhoneField.setText(contactNumber);

		// typefaces
		Typeface Book = Typeface.createFromAsset(getAssets(), "fonts/GothamRnd-Book.otf");
		Typeface Medium = Typeface.createFromAsset(getAssets(), "fonts/GothamRnd-Medium.otf");
		startToggle.setTypeface(Medium);
		contactPhoneField.setTypeface(Book);
		saveContact.setTypeface(Medium);
		contactName.setTypeface(Medium);
		// Hidden until the phone field gets focus; its click handler hides it again.
		saveContact.setVisibility(View.GONE);

		// listen for changes to the app's permission to interfere with sounds/vibration
		mReceive = new NotificationPolicyChangeReceiver();
		// Registered for the life of the activity, onDestroy unregisters it; the filter matches
		// only changes to do-not-disturb policy access.
		IntentFilter intentFilter = new IntentFilter(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED);
		registerReceiver(mReceive, intentFilter);

		//SELECT CONTACT -----------------
		selectContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					// Without READ_CONTACTS both branches ask for it; onRequestPermissionsResult
					// clicks this button again on grant, so the picker opens then.
					if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
								android.Manifest.permission.READ_CONTACTS)) {
							// explain why, then request
							Toast.makeText(MainActivity.this, "Required to access contacts", Toast.LENGTH_SHORT).show();

							ActivityCompat.requestPermissions(MainActivity.this,
									new String[]{android.Manifest.permission.READ_CONTACTS},
									MY_PERMISSIONS_REQUEST_READ_CONTACTS);
						} else {
							// Request permission
							ActivityCompat.requestPermissions(MainActivity.this,
									new String[]{android.Manifest.permission.READ_CONTACTS},
									MY_PERMISSIONS_REQUEST_READ_CONTACTS);
						}
					} else {
						// Picking by the phone content type returns a phone data row, which
						// onActivityResult reads under PICK_CONTACT.
						Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						intent1.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
						startActivityForResult(intent1, PICK_CONTACT);
						//GA
						Bundle bundle1 = new Bundle();
						bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "contacts");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		if(contactNumber != null){
			if(contactNumber == ""){
			}
		}


		// listeners for number input
		contactPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Editing starts: focusContactPhoneField disables start until the save button is
				// tapped.
				if (hasFocus) {
					focusContactPhoneField();
				}
			}
		});

		saveContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide keyboard
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard and clearing focus lets the next tap on the field fire the
				// focus listener again.
				mgr.hideSoftInputFromWindow(contactPhoneField.getWindowToken(), 0);
				contactPhoneField.clearFocus();

				saveContact.setVisibility(View.GONE);
				volumeCircle.animate().alpha(1.0f).setDuration(2000);
				thresholdCircle.animate().alpha(1.0f).setDuration(300);
				startToggle.animate().alpha(1.0f).setDuration(300);
				startToggle.setEnabled(true);

				// Saved exactly as typed, empty included; the start button rejects an empty or
				// blank field.
				String phone = contactPhoneField.getText().toString();
				SharedPrefencesManager.saveContactNumber(MainActivity.this, phone);

				//GA
				Bundle bundle3 = new Bundle();
				bundle3.putString(FirebaseAnalytics.Param.ITEM_ID, "done button");
				bundle3.putString(FirebaseAnalytics.Param.ITEM_NAME, "done button");
				bundle3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle3);
			}
		});


		//get phone ringer setting silent or vibrate
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read once at creation; stopMonitor restores this value.
		switch( audiomanage.getRingerMode() ){
		case AudioManager.RINGER_MODE_SILENT:
			userRingerMode = AudioManager.RINGER_MODE_SILENT;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			userRingerMode = AudioManager.RINGER_MODE_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			userRingerMode = AudioManager.RINGER_MODE_NORMAL;
			break;
		}

		//START BUTTON ---------------
		startToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {

				// Running means stop; otherwise a number is required, then the permission chain
				// runs before startMonitor.
				if (isRunning) {
					stopMonitor();

					//GA STOP CLICK
					Bundle bundle4 = new Bundle();
					bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "startToggle");
					bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "stop button");
					bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle4);

				}else{

					// Trimmed, so a field of only spaces counts as empty.
					if (contactPhoneField.getText().toString().trim().length() == 0 ) {
						Toast.makeText(MainActivity.this, "Enter a phone number first", Toast.LENGTH_SHORT).show();

						//GA: if pressed before contact is set
						Bundle bundle4 = new Bundle();
						bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "no contact toast");
						bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "start pressed without contact defined");
						bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "toast");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle4);
						return;
					}

					//GA: if pressed when contact is set
					Bundle bundle4 = new Bundle();
					bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "startToggle");
					bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "start button");
					bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle4);

					//CHECK RECORD AUDIO PERMISSION
					if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO)
							!= PackageManager.PERMISSION_GRANTED) {
						// Both branches ask; the answer continues under
						// MY_PERMISSIONS_REQUEST_RECORD_AUDIO in onRequestPermissionsResult.
						if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
								android.Manifest.permission.RECORD_AUDIO)) {
							ActivityCompat.requestPermissions(MainActivity.this,
									new String[]{android.Manifest.permission.RECORD_AUDIO},
									MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
						} else {
							// Request permission
							ActivityCompat.requestPermissions(MainActivity.this,
									new String[]{android.Manifest.permission.RECORD_AUDIO},
									MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
						}
					} else {
						// Microphone already granted, so go straight to the next step of the
						// chain.
						checkPermissionToCall();
					}

				}
			}
		});
	}

	//PERMISSION TO CALL GUIDES --------------------

		private void checkPermissionToCall(){
			//CHECK CALL PERMISSION
			if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Second step of the chain: a denied CALL_PHONE is asked for and resumed in
				// onRequestPermissionsResult, a granted one moves on to the phone-state check.
				if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
						android.Manifest.permission.CALL_PHONE)) {
					// explain why, then request
					Toast.makeText(MainActivity.this, "Required to call your contact", Toast.LENGTH_SHORT).show();

					ActivityCompat.requestPermissions(MainActivity.this,
							new String[]{android.Manifest.permission.CALL_PHONE},
							MY_PERMISSIONS_REQUEST_CALL_PHONE);
				} else {
					// Request permission
					ActivityCompat.requestPermissions(MainActivity.this,
							new String[]{android.Manifest.permission.CALL_PHONE},
							MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}
			} else {
				checkPermissionToReadCallState();
			}
		}

		/**
		 * Checks CALL_PHONE without asking the user; true only when granted.
		 */
		private boolean doesAppHavePermissionToCall(){
			int res = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE);
			return (res == PackageManager.PERMISSION_GRANTED);
		}

		//PERMISSION TO READ STATE GUIDE -----------------

		private void checkPermissionToReadCallState(){
			//CHECK READ PHONE STATE PERMISSION
				if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {

					// Last step of the chain; phone state is asked for here, and startMonitor runs
					// once it is granted, here or in onRequestPermissionsResult.
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
							android.Manifest.permission.READ_PHONE_STATE)) {
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[]{android.Manifest.permission.READ_PHONE_STATE},
								MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
					} else {
						// Request permission
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[]{android.Manifest.permission.READ_PHONE_STATE},
								MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
					}
				} else {
					startMonitor();
				}
			}

	//UTIL FUNCTIONS -------

	private void focusContactPhoneField(){
		// While the number is edited the start button is disabled and faded and both circles are
		// hidden; the save button's handler undoes all of it.
		saveContact.setVisibility(View.VISIBLE);
		startToggle.setEnabled(false);
		startToggle.animate().alpha(0.1f).setDuration(200);
		volumeCircle.animate().alpha(0f).setDuration(0);
		thresholdCircle.animate().alpha(0f).setDuration(0);

		//GA
		Bundle bundle0 = new Bundle();
		bundle0.putString(FirebaseAnalytics.Param.ITEM_ID, "contact textfield");
		bundle0.putString(FirebaseAnalytics.Param.ITEM_NAME, "contact textfield pressed");
		bundle0.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "textfield");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle0);
}

	// asks the user for access to the do-not-disturb policy if not granted; true when access is there
    private boolean checkSilentModePermission(){
        NotificationManager n = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Marshmallow no do-not-disturb access is needed, so it returns true. Since onResume
        // calls this too, each resume without access opens the settings screen again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!n.isNotificationPolicyAccessGranted()) {
                Toast.makeText(MainActivity.this, "Sleepy requires this permission to mute sounds and vibration", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

	public void startMonitor() {

		Log.e("[CLICK]", "START");
		// Silencing below needs do-not-disturb access, so without it the user is sent to grant it.
		if (!checkSilentModePermission()) {
			return;
		}
		// Drops a restart still pending from the call-end receiver, so a manual start is not
		// followed by a second startMonitor.
		handlerResume.removeCallbacksAndMessages(null);

		// The number cannot change while monitoring; stopMonitor re-enables both.
		contactPhoneField.setEnabled(false);
		selectContact.setEnabled(false);

		contactPhoneField.animate().alpha(0.2f).setDuration(150);
		selectContact.animate().alpha(0.2f).setDuration(150);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			startToggle.setBackground(getResources()
					.getDrawable(R.drawable.button_stop));
		}

		//change our phone setting to silent
		audiomanage.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		// Silencing needs the do-not-disturb access checked at the top on Marshmallow and later.
		audiomanage.setRingerMode(AudioManager.RINGER_MODE_SILENT);


		//interruption filter only exists from Marshmallow on
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

			//block all interruptions
				NotificationManager n = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Saved before it is overwritten so stopMonitor can put it back.
				userInterruptionFilter = n.getCurrentInterruptionFilter();
				n.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
		}

		// Turn on sound monitor
		soundmeter = new SoundMeter();
		// A new SoundMeter is made on each start; stopMonitor stops it.
		soundmeter.start();

		// Set up listeners for the sound monitor
		startTimer();

		// Set up the UI
		isRunning = true;
		toggleButton.setText(getResources().getString(R.string.stop));
		// A fresh start is never already armed.
		loudCounter = 0;

		// The restart after a call can run while the activity is in the background, so a
		// notification tells the user the monitor is live.
		if(!isActivityVisible()){
			Log.e("DEBUG", "- - - - - - - IS NOT VISIBLE - - - - - - -");
			generateNotification(getApplicationContext(), "Running. Tap to open.");
		}
	}

	private void stopMonitor() {
		Log.e("[CLICK]", "STOP");

		contactPhoneField.setEnabled(true);
		selectContact.setEnabled(true);

		contactPhoneField.animate().alpha(1.0f).setDuration(150);
		selectContact.animate().alpha(1.0f).setDuration(150);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			startToggle.setBackground(getResources()
					.getDrawable(R.drawable.button_round));
		}

		//change phone setting back to normal
		audiomanage.setRingerMode(userRingerMode);
		// Restores the filter saved by startMonitor; the ringer line above restores the mode read
		// in onCreate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(userInterruptionFilter);
		}

		// Stopping the timer ends new readings; isRunning = false then makes any getSound already
		// posted to the handler do nothing.
		stopTimer();
		soundmeter.stop();
		isRunning = false;

		// Both circles go back to the 60 dp default, converted to pixels.
		volumeCircle.setRadius(DPtoPX(circleRadiusDefault, getApplicationContext()));
		thresholdCircle.setRadius(DPtoPX(circleRadiusDefault, getApplicationContext()));

		volumeCircle.setColor(getResources().getColor(R.color.ok));
		thresholdCircle.setColor(getResources().getColor(R.color.primary_dark));

		toggleButton.setText(getResources().getString(R.string.start));

		//End *all* notifications
		if (mNotificationManager == null){
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);};
		// Removes the "Running" notification posted by generateNotification.
		mNotificationManager.cancelAll();

	}

	/**
	 * A cancelled Timer cannot be scheduled again, which is why startTimer builds a new one.
	 */
	private void stopTimer() {
		// Stop all timers
		if (myTimer != null) {
			myTimer.cancel();
			// purge drops the cancelled task from the timer's queue.
			myTimer.purge();
		}

		Log.e("devlog", "TIMER stopped");
	}

	private void startTimer() {
		myTimer = new Timer();

		// Set up a timer task
		myTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread; posting to myTimerHandler, made on
				// the main thread, moves getSound to the main thread, where the views can be
				// changed.
				myTimerHandler.post(new Runnable() {
					public void run() {
                        getSound();
                    }
				});
			}
		};

		// First run at once, then one every delay (50) ms.
		myTimer.schedule(myTimerTask, 0, delay);
		Log.e("devlog", "TIMER started");
	}

	/**
	 * Takes one reading, redraws both circles, decides loudness against the current threshold,
	 * adapts the threshold, then moves through armed and alarm states. Only meaningful while
	 * isRunning.
	 */
	public void getSound() {

		if (isRunning) {

			// get the level of the microphone
			int dbreading = (int) soundmeter.getNoiseLevel();
            // The 64 dp offset is shared with the threshold circle; a reading of 40 gives 104 dp,
            // which at density 2.0 is 208 px.
            int dbreadingPixels = DPtoPX(dbreading + 64, getApplicationContext());

			// draw these levels into the ui
			volumeCircle.setRadius(  dbreadingPixels  );
			thresholdCircle.setRadius(  DPtoPX((int)noiseThreshold + 64, getApplicationContext() ));

			//check if this level to set a state of loud
			Boolean loud;
			// Loudness is decided before the threshold moves, so an adjustment only affects the
			// next reading.
			if (dbreading >= noiseThreshold) {
				loud = true;
			}else{
				loud = false;
			}

			//adjust threshold as a response to this loudness
			if (dbreading >= (systemMaxNoiseValue - 30)){
				noiseThreshold = systemMaxNoiseValue - 30;
			}
			else if(dbreading >= systemMaxNoiseValue){
				noiseThreshold = systemMaxNoiseValue;
			}
			else if(dbreading > noiseThreshold){
				// Rises by 30% of the reading: threshold 50 and reading 55 give 50 + 16.5 = 66.5.
				noiseThreshold = noiseThreshold + (dbreading * 0.3);
			}
			else if(dbreading < noiseThreshold){
				// A floor of reading + 35 - 0.3 × reading. Reading 40 gives 63, so threshold 62
				// jumps to 63, while threshold 75 falls by 40 × 0.02 = 0.8 to 74.2.
				if(noiseThreshold < (dbreading + 35) - ((dbreading * 0.1) * 3)){
					noiseThreshold = (dbreading + 35) - ( (dbreading * 0.1) * 3);
				}else{
					noiseThreshold = noiseThreshold - (dbreading * 0.02);
				}
			}else{
				Log.e("devlog", "getSound > isRunning > else do nothing");
			}

			if (loud) {
				newTriggerTime = System.currentTimeMillis();
				loudCounter ++;

				//if loud again at least a second after being armed
				if(loudCounter > 1 && newTriggerTime >= lastTriggerTime + 1000){
					Log.d("[getSound]", "--- ALARM! ---");

					//GA ALARM
					Bundle bundle5 = new Bundle();
					bundle5.putString(FirebaseAnalytics.Param.ITEM_ID, "status alarm");
					bundle5.putString(FirebaseAnalytics.Param.ITEM_NAME, "alarm on " + dbreading );
					bundle5.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "monitor status");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle5);

					if(alarm == false){
						// Stopping first restores the ringer and interruption filter and ends the
						// timer before the call starts.
						stopTimer();
						stopMonitor();
						// ACTION_CALL dials at once; CALL_PHONE was granted earlier in the
						// permission chain.
						Intent intentCall = new Intent(Intent.ACTION_CALL);
						intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						String phone = contactPhoneField.getText().toString();
                        intentCall.setData(Uri.parse("tel:" + phone));
						Log.d("[Sleepy]", "Calling -> " + phone);

						// Set up a listener for the phone call
						IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
						// br follows phone state during the call; broadcastReceiver waits for
						// "CALL_ENDED", unregisters both and schedules the restart.
						registerReceiver(br, intentFilter);
						registerReceiver(broadcastReceiver, new IntentFilter("CALL_ENDED"));
						try {
							// If the call is refused with a SecurityException, the call receivers
							// are dropped and the monitor stays stopped.
							startActivityForResult(intentCall, RETURN_FROM_CALL);
						} catch (SecurityException e) {
							unregisterReceiver(br);
							unregisterReceiver(broadcastReceiver);
						}

						//GA CALL
						Bundle bundle6 = new Bundle();
						bundle6.putString(FirebaseAnalytics.Param.ITEM_ID, "call initiated");
						bundle6.putString(FirebaseAnalytics.Param.ITEM_NAME, "call initiated");
						bundle6.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "call activity");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle6);

						alarm = true;
					}if(alarm == false){

						alarm = true;
						volumeCircle.setColor(getResources().getColor(R.color.alarm));

					}if(alarm == true){
						volumeCircle.setColor(getResources().getColor(R.color.alarm));
						alarm = false;
					}
				} else if(loudCounter == 1){
					Log.d("[EVENT]", "Armed!");
					Log.d("[EVENT]", "TRIGGER VALUE: " + dbreading);

					volumeCircle.setColor(getResources().getColor(R.color.warning));

					//GA ARMED
					Bundle bundle7 = new Bundle();
					bundle7.putString(FirebaseAnalytics.Param.ITEM_ID, "status armed");
					bundle7.putString(FirebaseAnalytics.Param.ITEM_NAME, "armed on " + dbreading );
					bundle7.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "monitor status");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle7);

					// disarm after 10 seconds
					// Runs on the main thread, and fires even if the monitor stopped in the
					// meantime.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Log.d("[EVENT]", "Back to calm");

							volumeCircle.setColor(getResources().getColor(R.color.ok));
							loudCounter = 0;
						}
					}, 10000);
					// The 1000 ms wait before an alarm is counted from here.
					lastTriggerTime = System.currentTimeMillis();
				}
			}
		}else{
			Log.e("devlog", "getSound > is not running. Do nothing.");
		}
	}


	/**
	 * A CallStateReceiver, registered only from placing the call until the call-end receiver or
	 * onDestroy unregisters it.
	 */
	BroadcastReceiver br = new CallStateReceiver();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Requests are routed by the codes defined below, which are distinct so each result
		// reaches its own case.
		switch (requestCode) {
			case PICK_CONTACT:
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					// Queries the phone row chosen in the picker; if the cursor is empty, nothing
					// changes.
					Cursor c = managedQuery(contactData, null, null, null, null);
					if (c.moveToFirst()) {
						String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						contactPhoneField.setText(phone);

						// Saved at once, so the picked number survives a restart without tapping
						// the save button.
						SharedPrefencesManager.saveContactNumber(this, phone);

						//GA
						Bundle bundle2 = new Bundle();
						bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "contact selected");
						bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "contact selected from contacts");
						bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "contact");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);
					}
				}
				break;

			// Back from the call: clears the armed state; the restart itself comes from the
			// "CALL_ENDED" receiver.
			case RETURN_FROM_CALL:
				Log.d("DEBUG", "- - - - - - - - - - Requestcode RETURN_FROM_CALL - - - - - - - - -");
				volumeCircle.setColor(getResources().getColor(R.color.ok));
				loudCounter = 0;
				break;


		}

	}

	//UTILS

	private boolean noContact(EditText contactPhone){
		// True for empty or blank text, the same test the start button makes inline.
		if(contactPhone.getText().toString().trim().length() == 0 ) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * applyDimension scales dp by the display density; the cast truncates, so 60 dp at density 1.5
	 * gives 90 px and 61 dp gives 91 px (91.5 cut down).
	 */
	public static int DPtoPX(int dipValue, Context thisContext) {
		Resources r = thisContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue,
				r.getDisplayMetrics()
		);
		return (int) px;
	}


	public static final int PICK_CONTACT = 1;
	public static final int RETURN_FROM_CALL = 2;
	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
	public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 5;
	public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
	public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 7;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// An empty result means the request was cancelled; on grant, performClick reruns the
			// picker listener, which now opens the picker.
			case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, open the contact picker
					selectContact.performClick();

				}
				return;
			}

			case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {

				// Microphone granted: continue the chain with the call permission.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					checkPermissionToCall();

				} else {
					Toast.makeText(MainActivity.this, "Access to microphone is required", Toast.LENGTH_LONG).show();
				}
				return;

			}

			// Call granted: continue with the phone-state permission.
			case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //check the read call state permission next
                    checkPermissionToReadCallState();
				} else {
					Toast.makeText(MainActivity.this, "Permission to call is required", Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Last permission granted: the chain ends by starting the monitor.
			case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startMonitor();
				} else {
					Toast.makeText(MainActivity.this, "Permission to detect call ending is required", Toast.LENGTH_LONG).show();
				}
				return;
			}

		}
	}

    /**
     * Holds the 5 s restart posted after a call; startMonitor and onDestroy clear it.
     */
    final Handler handlerResume = new Handler();

	public static boolean isActivityVisible()
	{
		return activityVisible;
	}

	public static void activityResumed()
	{
		activityVisible = true;
	}

	public static void activityPaused()
	{
		activityVisible = false;
	}


	@Override
	public void onPause() {
		super.onPause();
		Log.e("devlog", "onPause");

		// Marked not visible before the running check, so monitoring in the background is
		// announced.
		activityPaused();

		// The notification's tap brings this activity back.
		if(isRunning){
			Log.e("devlog", "Monitor is running. Notify.");
			generateNotification(getApplicationContext(), "Running. Tap to open.");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("devlog", "onResume");

		activityResumed();
        // Re-checked on each return, so missing access sends the user to settings again.
        checkSilentModePermission();

		if(isRunning){

		}


		if (mNotificationManager == null){
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);};
		// Removes the running notification now that the activity is in front.
		mNotificationManager.cancelAll();

	}

	@Override
	public void onBackPressed() {
		// Backgrounds the task instead of finishing the activity, so monitoring continues after
		// Back.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("devlog", "onDestroy");

		// Stopping restores the ringer and the interruption filter before the activity goes away.
		if(isRunning){
			stopMonitor();
		}

		// The receivers and a pending restart go with the activity; the call receivers are
		// registered only until the call ends.
		unregisterReceiver(mReceive);
		handlerResume.removeCallbacksAndMessages(null);
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught here.
		try {
			unregisterReceiver(br);
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

    //CATCH CALL END FOR STARTING MONITOR AGAIN
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

			// Runs once per call: it schedules the restart and unregisters itself and br.
			Toast.makeText(context, "Resuming monitor in 5 seconds...", Toast.LENGTH_LONG).show();

			// The restart goes through startMonitor, which checks do-not-disturb access again.
			handlerResume.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMonitor();
				}
			}, 5000);

			unregisterReceiver(br);
			unregisterReceiver(broadcastReceiver);

			// If the app is in the background, the user is told the monitor is running again.
			if(!isActivityVisible()) {
                Log.e("DEBUG", "- - - - - - - IS NOT VISIBLE - - - - - - -");
                generateNotification(getApplicationContext(), "Running. Tap to open.");
            }
        }
    };

	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private Handler myTimerHandler = new Handler();

	// status bar notification
	private void generateNotification(Context context, String message) {

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses the running instance instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0,
				notificationIntent,
				0);

		// The "notify_001" channel id must match the channel created below on Oreo and later.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, "notify_001")
						.setSmallIcon(R.drawable.ic_status)
						.setColor(getResources().getColor(R.color.primary))
						.setContentTitle(context.getString(R.string.app_name))
						.setContentIntent(contentIntent)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setContentText(message)
						.setAutoCancel(true)
						.setOngoing(true)
						.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

		// This local variable hides the mNotificationManager field, which stays unchanged.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "notify_001";
			NotificationChannel channel = new NotificationChannel(channelId,
					"Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			// Created on every call; reusing the same channel id is allowed.
			mNotificationManager.createNotificationChannel(channel);
		}

		// Fixed id 0: each call replaces the previous notification, and cancelAll removes it.
		mNotificationManager.notify(0, mBuilder.build());

	}
}

/*
 * Reacts to a broadcast by asking the system NotificationManager whether the app holds
 * notification policy access. When that access is missing it shows a toast asking for it;
 * otherwise it shows a confirmation toast and opens the launch activity of the named package.
 */
package com.seldavo.sleepy;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public class NotificationPolicyChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationChange";

    public NotificationPolicyChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android M the version test fails first, so the access check, which needs API level
        // 23, is skipped and the else branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            Toast.makeText(context, "Sleepy needs that permission, to mute your phone", Toast.LENGTH_LONG).show();
        } else {
            // Just open the app
            Toast.makeText(context, "Sweet!", Toast.LENGTH_LONG).show();
            // Looks up the launch intent registered for this package name, then starts it from the
            // receiver's context.
            Intent openAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.seldavo.sleepy");
            openAppIntent.putExtra("some_data", "value");
            context.startActivity(openAppIntent);
        }
    }
}

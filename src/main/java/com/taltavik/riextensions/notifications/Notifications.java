/*
 * Reads an action from JSON and either runs it now or posts it as a notification. Tapping the
 * notification launches the app with the action text in the "notification" extra;
 * processNotification parses that text and runs it with notify off, so an action is never posted
 * twice. Unreadable JSON, unknown types, missing activities and failed playback are logged, not
 * thrown. ExtensionManager.context must hold an Android Context before any action runs.
 */
package com.taltavik.riextensions.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Log2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions handed out with promos and notifications ("url" opens a link, "sound" plays an asset),
 * done at once or posted as an Android notification. A tapped notification starts the app with
 * the action in its "notification" extra, which ExtensionManager hands to processNotification.
 */
public class Notifications {
    public static final String CHANNEL_ID = "riextensions";

    public static void setConsent(boolean consent) {
        Log2.log("Notifications consent " + consent);
    }

    public static void processNotification(String message) {
        if (message == null) {
            return;
        }
        try {
            perform(new JSONObject(message), false);
        } catch (JSONException e) {
            Log2.log("Notification not readable: " + message);
        }
    }

    /**
     * With notify set the action is posted as a notification ("title", "message") for the player
     * to tap; otherwise it is done now.
     */
    public static void perform(JSONObject action, boolean notify) {
        Context context = (Context) ExtensionManager.context;
        if (notify) {
            post(context, action);
            return;
        }
        // A missing or unknown type reaches the final branch and is only logged.
        String type = action.optString("type");
        if (type.equals("url")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.optString("url")));
            // NEW_TASK is required when the context used to start the activity is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log2.log("Notification link not opened: " + action);
            }
        } else if (type.equals("sound")) {
            playSound(context, action.optString("file"));
        } else {
            Log2.log("Notification action not known: " + action);
        }
    }

    private static void playSound(Context context, String file) {
        try {
            // Asset paths are relative to the assets folder, so a leading slash is dropped:
            // "/sfx/ding.ogg" opens "sfx/ding.ogg".
            AssetFileDescriptor descriptor = context.getAssets().openFd(file.startsWith("/") ? file.substring(1) : file);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // The player releases itself when playback ends, because no reference to it is kept
            // after this method returns.
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log2.log("Notification sound not played: " + file + " " + e);
        }
    }

    private static void post(Context context, JSONObject action) {
        // The package's launch intent makes a tap open the app's main screen; a bare MAIN intent
        // for the package is used when none is declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        launch.putExtra("notification", action.toString());
        // The action's hash serves as both request code and notification id, so posting the same
        // action again replaces its notification and updates the extra; FLAG_IMMUTABLE stops the
        // receiver from changing the intent.
        PendingIntent tap = PendingIntent.getActivity(context, action.toString().hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 26 a notification needs a channel, here the one Service.initialize creates
        // under CHANNEL_ID.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Falls back to the system's default app icon when the application declares none (icon id
        // 0).
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(action.optString("title"))
                .setContentText(action.optString("message"))
                .setContentIntent(tap)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(action.toString().hashCode(), builder.build());
    }
}

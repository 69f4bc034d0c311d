/*
 * Creates the channel that Notifications posts to, named after the app's label, with default
 * importance. Below API 26 channels do not exist, so nothing is done. Calling it again with the
 * same id updates the existing channel instead of adding one. ExtensionManager.context must
 * already be set.
 */
package com.taltavik.riextensions.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.notifications.Notifications;

/**
 * The extension's standing service on the device: the notification channel that Notifications
 * posts to.
 */
public class Service {
    public static void initialize() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Context context = (Context) ExtensionManager.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        manager.createNotificationChannel(new NotificationChannel(Notifications.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
    }
}

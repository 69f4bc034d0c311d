/*
 * Each public method passes a sharing app's package and that network's web share address. share
 * builds a plain-text send of the app's label and its Play Store link, aimed at that package. If
 * no activity in the package can take the send, the link opens at the web address instead, and a
 * failure there is only logged. All of this runs on the UI thread.
 */
package com.taltavik.riextensions.social.sharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.Log2;

/**
 * Shares the game's store link through a social app, or through the network's web page when the
 * app is not installed.
 */
public class Social {
    public static void openFacebook() {
        share("com.facebook.katana", "https://www.facebook.com/sharer/sharer.php?u=");
    }

    public static void openGooglePlus() {
        share("com.google.android.apps.plus", "https://plus.google.com/share?url=");
    }

    public static void openTwitter() {
        share("com.twitter.android", "https://twitter.com/intent/tweet?text=");
    }

    private static void share(final String appPackage, final String webShare) {
        DeviceUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = (Context) ExtensionManager.context;
                String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, name + " " + link);
                intent.setPackage(appPackage);
                // resolveActivity gives null when the app is not installed or has no activity that
                // takes a plain-text send.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    // The link is encoded because it becomes a query parameter, so characters such
                    // as ':', '/' and '?' are escaped.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webShare + Uri.encode(link)));
                }
                // NEW_TASK is set because ExtensionManager.context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log2.log("Nothing to share with: " + e);
                }
            }
        });
    }
}

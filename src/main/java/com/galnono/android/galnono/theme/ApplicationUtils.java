/*
 * Wraps package manager lookups and activity starts so that a missing package or a missing handler
 * gives the caller a plain result instead of an exception. The methods share no state and can be
 * called in any order. Each failure has its own result: installed gives false, getAppLabel gives
 * null, getAppIcon gives the caller's default and findApplication gives false. openWebUrl catches
 * nothing, so a URL with no handler throws to its caller.
 */
package com.galnono.android.galnono.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

public class ApplicationUtils {

    /**
     * True when the package is installed at minVersionCode or above; a zero minimum takes any
     * installed version.
     */
    public static boolean installed(Context context, String packageName, int minVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The long version code is compared with the widened int minimum, so a package at
            // 14128 fails a minimum of 14129.
            return PackageInfoCompat.getLongVersionCode(info) >= minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The label CharSequence is flattened to a String, which drops any styling.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable getAppIcon(Context context, String packageName, Drawable defaultIcon) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultIcon;
        }
    }

    /**
     * Opens the store's page of the package, in storePackage when one is named, with the referrer
     * when one is given. False when no app on the device can open it.
     */
    public static boolean findApplication(Context context, String packageName, String storePackage, String referrer) {
        String uri = "market://details?id=" + packageName;
        if (referrer != null) {
            uri += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A null storePackage clears the restriction, so any app that handles market links can
        // open the page.
        intent.setPackage(storePackage);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openWebUrl(Context context, String url) {
        // No catch here, so ActivityNotFoundException reaches the caller when nothing opens the
        // URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

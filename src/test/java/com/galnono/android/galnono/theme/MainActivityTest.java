/*
 * Robolectric tests that drive MainActivity through its launcher intent against a shadow package
 * manager. install and handle fill the device before launch builds the activity, so each test
 * first sets up what is installed and then launches. The tests check which supported apps are
 * listed and in what order, how the confirm button enables and what it launches, the store and web
 * fallbacks when nothing is installed, cancel, the hidden build time, and the dialog width.
 */
package com.galnono.android.galnono.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new test instance is made per test, and Robolectric resets the application between tests,
     * so no installed packages carry over.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();

    /**
     * The package gets a version, a label, a launcher activity and an icon, like a real installed
     * app. The icon is returned so that tests can check by identity that a row shows this exact
     * drawable.
     */
    private Drawable install(String packageName, String label, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel lets the label resolve without any resources in the fake package.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        // The colour only makes a distinct drawable object; the cast truncates large version
        // codes, which is harmless here.
        Drawable icon = new ColorDrawable((int) versionCode);
        shadowOf(pm).setApplicationIcon(packageName, icon);
        return icon;
    }

    /** An app that opens the links of a scheme, such as a store or a browser. */
    private void handle(String scheme) {
        // The handler lives in its own package, for example "market.app" for the market scheme.
        ComponentName open = new ComponentName(scheme + ".app", scheme + ".app.Open");
        shadowOf(pm).addActivityIfNotPresent(open);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only URIs of this scheme match, so a test can offer http without a store.
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(open, filter);
    }

    /** Starts the dialog as the launcher does, with what the device has installed by then. */
    private MainActivity launch() {
        // The launcher intent from the app's own manifest, so the activity starts as it would from
        // the home screen.
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted work so the list rows are laid out before tests read them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        // getChildAt counts laid-out views, so position matches list position only while every row
        // is on screen, which holds for these short lists.
        return ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean checked(MainActivity activity, int position) {
        return ((RadioButton) row(activity, position).findViewById(R.id.rb_check)).isChecked();
    }

    /**
     * Five packages are installed but only three rows appear. The unsupported package is dropped,
     * and so is the one at version 14128; the test at 212 shows it listed at 14129. The row order
     * differs from the install order, so the order comes from the activity.
     */
    @Test
    public void opensWithTheInstalledSupportedAppsInOrder() {
        install(MainActivity.FV_VIDEO_PLAYER_PACKAGE_NAME, "Video player", 134);
        install(MainActivity.FV_TRANSSION_PACKAGE_NAME, "Transsion", 14128);
        Drawable icon = install(MainActivity.GALNONO_PACKAGE_NAME, "Galnono", 1);
        install(MainActivity.FVLITE_PACKAGE_NAME, "Lite", 1);
        install("com.example.other", "Other", 1);
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();

        assertEquals("Plasticine theme", text(root, R.id.tv_title));
        assertEquals("Version 1.5.5", text(root, R.id.tv_subtitle));
        assertEquals(activity.getString(R.string.action_choose), text(root, R.id.tv_message));
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        assertEquals("Galnono", text(row(activity, 0), R.id.tv_name));
        assertEquals("Lite", text(row(activity, 1), R.id.tv_name));
        assertEquals("Video player", text(row(activity, 2), R.id.tv_name));
        assertSame(icon, ((ImageView) row(activity, 0).findViewById(R.id.iv_icon)).getDrawable());
    }

    /**
     * Before any choice, confirm is disabled at half alpha and a click neither starts anything nor
     * finishes the activity.
     */
    @Test
    public void withSeveralAppsConfirmWaitsForAChoiceThenLaunchesIt() {
        install(MainActivity.GALNONO_PACKAGE_NAME, "Galnono", 1);
        install(MainActivity.FVFILE_PACKAGE_NAME, "File", 1);
        MainActivity activity = launch();
        TextView confirm = activity.findViewById(R.id.tv_confirm);

        assertEquals("Apply", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
        assertEquals(0.5f, confirm.getAlpha(), 0f);
        confirm.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.rb_check).getVisibility());

        row(activity, 1).performClick();
        // Lets the selection change render before the radio states are read; choosing row 1
        // unchecks row 0.
        ShadowLooper.idleMainLooper();
        assertTrue(checked(activity, 1));
        assertFalse(checked(activity, 0));
        assertTrue(confirm.isEnabled());
        assertEquals(1f, confirm.getAlpha(), 0f);

        confirm.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.FVFILE_PACKAGE_NAME, started.getComponent().getPackageName());
        // The launched app receives this theme's package under the theme_package_name extra.
        assertEquals("com.galnono.android.galnono.theme.plasticine", started.getStringExtra("theme_package_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOneAppItIsPreselectedAndLaunched() {
        // With a single supported app there is no radio button, and confirm is ready at once.
        install(MainActivity.FV_TRANSSION_PACKAGE_NAME, "Transsion", 14129);
        MainActivity activity = launch();
        TextView confirm = activity.findViewById(R.id.tv_confirm);

        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.rb_check).getVisibility());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.FV_TRANSSION_PACKAGE_NAME, started.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    private MainActivity launchWithNoAppAndInstall() {
        // Makes startActivity throw when no activity resolves, as on a device; without this,
        // Robolectric would record any intent and the fallback could never be reached.
        shadowOf(context).checkActivities(true);
        MainActivity activity = launch();
        View row = row(activity, 0);
        // With nothing supported installed, one placeholder row with a resource icon stands in,
        // and confirm reads Install.
        assertEquals("galnoNo", text(row, R.id.tv_name));
        Drawable placeholder = ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable();
        assertEquals(R.drawable.theme_foo_icon, shadowOf(placeholder).getCreatedFromResId());
        TextView confirm = activity.findViewById(R.id.tv_confirm);
        assertEquals("Install", confirm.getText().toString());
        confirm.performClick();
        return activity;
    }

    @Test
    public void withNoAppInstallOpensTheStorePage() {
        // With a store present, Install opens the store page of the package.
        handle("market");
        handle("http");
        Intent started = shadowOf(launchWithNoAppAndInstall()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.galnono.android.galnono"), started.getData());
    }

    @Test
    public void withNoAppAndNoStoreInstallOpensTheWebPage() {
        // Without a market handler the store intent cannot start, so the recorded start is the web
        // page.
        handle("http");
        Intent started = shadowOf(launchWithNoAppAndInstall()).getNextStartedActivity();
        assertEquals(Uri.parse("http://appmaker.example/"), started.getData());
    }

    @Test
    public void cancelClosesTheDialog() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveQuickTapsOnTheVersionShowTheBuildTime() {
        MainActivity activity = launch();
        View version = activity.findViewById(R.id.tv_subtitle);
        TextView buildTime = activity.findViewById(R.id.tv_build_time);
        for (int i = 0; i < 5; i++) {
            version.performClick();
            // Advancing the looper clock is what spaces the taps in time.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, buildTime.getVisibility());
        for (int i = 0; i < 5; i++) {
            version.performClick();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, buildTime.getVisibility());
        assertEquals(BuildConfig.BUILD_TIME, buildTime.getText().toString());
    }

    @Test
    public void theDialogTakesSixSeventhsOfTheDisplayWidth() {
        MainActivity activity = launch();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Multiplying before dividing keeps precision; a 480-pixel display gives 2880 / 7 = 411
        // after integer truncation.
        assertEquals(size.x * 6 / 7, activity.getWindow().getAttributes().width);
    }
}

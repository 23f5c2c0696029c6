/*
 * Drives the main TWBusActivity under Robolectric from start to finish. It covers the startup
 * database copy and launch count, the rate button and AppRate prompt, push dialogs, region
 * buttons, theme and menu items, the update check and the native ad slot. Every test starts the
 * activity through launch or launchAgain, which drain the main looper so that posted work and
 * dialogs have already happened before the assertions run. Tests share the app's default
 * preferences and the DataServer, which starts once per class; reset restores the server's newest
 * version after each test, because one test raises it.
 */
package com.valnolix.twbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.DataServer;
import tw.valnolix.bus.activity.PublicBike;
import tw.valnolix.bus.activity.RouteList;
import tw.valnolix.bus.app.MyApplication;
import tw.valnolix.bus.app.ThemeChooserDialog;
import tw.valnolix.bus.fcm.NotificationViewer;

@RunWith(RobolectricTestRunner.class)
public class TWBusActivityTest {
    /**
     * The activity writes to these default preferences, so tests seed them before a launch and
     * read them back afterwards.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so static server state such as newestVersion is shared
        // by every test in it.
        DataServer.start();
    }

    @After
    public void reset() {
        // The update test sets 68; putting 67 back means every test starts with the same server
        // version, whatever order they run in.
        DataServer.newestVersion = "67";
    }

    TWBusActivity launch(Intent intent) {
        // setup runs create, start, resume and visible; idling afterwards runs anything the
        // activity posted, such as dialogs shown from a handler.
        TWBusActivity a = Robolectric.buildActivity(TWBusActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A later launch: the first-run tip has been seen and the update check is not due. */
    TWBusActivity launchAgain() {
        // yearDay counts from zero; storing one past today's value puts the check day ahead of
        // today.
        Time now = new Time();
        now.setToNow();
        // commit, not apply, so the values are written before the activity reads them during
        // setup.
        prefs.edit().putBoolean("ShoudPromptNewCityBusTip", false).putInt("checkDay", now.yearDay + 1).commit();
        return launch(null);
    }

    /** AppCompat's dialog buttons answer through a handler. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without this idle the click's handler message stays queued and the listener never runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // root holds no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpCopiesTheDatabaseCountsLaunchesAndTipsOnce() {
        // A fresh launch with empty preferences: the database is copied and stored as version 1,
        // LaunchTimes goes from 0 to 1, and the first-run tip is the latest dialog.
        TWBusActivity a = launch(null);
        assertTrue(app.getDatabasePath("routes.db").exists());
        assertEquals(1, prefs.getInt("currentRouteDB", 0));
        assertEquals(1, prefs.getInt("LaunchTimes", 0));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.NewCityBusTip), text(tip.getWindow().getDecorView(), android.R.id.message));
        // The tracker's &cd field has been set to the main screen's name during launch.
        assertEquals("主畫面", ((MyApplication) app).getTracker().get("&cd"));

        // The bundled database is copied again only when it is newer than the stored one.
        app.getDatabasePath("routes.db").delete();
        // Counting every shown dialog, rather than looking at the latest one, proves that the
        // second launch shows no tip at all.
        int shown = ShadowDialog.getShownDialogs().size();
        launch(null);
        // currentRouteDB is already 1, so the deleted file is not copied back: the copy depends on
        // the stored version, not on whether the file exists.
        assertFalse(app.getDatabasePath("routes.db").exists());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(2, prefs.getInt("LaunchTimes", 0));
    }

    @Test
    public void rateButtonShowsFromThe25thLaunchAndStoresTheAnswer() {
        // With 23 stored, the next launch makes 24 and the button stays gone; the launch after
        // makes 25 and shows it.
        prefs.edit().putInt("LaunchTimes", 23).commit();
        assertEquals(View.GONE, launchAgain().findViewById(R.id.btnRate).getVisibility());
        TWBusActivity a = launchAgain();
        View rate = a.findViewById(R.id.btnRate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        // The rating dialog offers five choices; picking position 1 stores 1 as Satisfaction67 and
        // sets ShouldPromptRate67.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, options.getCount());
        shadowOf(options).performItemClick(1);
        assertEquals(1, prefs.getInt("Satisfaction67", -1));
        assertTrue(prefs.getBoolean("ShouldPromptRate67", false));
        // Answering hides the button at once, without waiting for a relaunch.
        assertEquals(View.GONE, rate.getVisibility());
        // After an answer, later launches keep the button hidden even though LaunchTimes keeps
        // rising past 25.
        assertEquals(View.GONE, launchAgain().findViewById(R.id.btnRate).getVisibility());
    }

    @Test
    public void ratePromptShowsToSatisfiedUsersAndRecordsTheAnswer() throws Exception {
        // AppRate keeps one instance per process; this test's process starts with none.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Backdates the install by 20 days (1,728,000,000 ms) and stores 40 launches in AppRate's
        // own preference file, so the library's date and count conditions are met and only the
        // app's own flag decides.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 20L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 40).commit();
        launchAgain();
        // AppRate's conditions are met but ShouldPromptRate67 is unset, so no prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        prefs.edit().putBoolean("ShouldPromptRate67", true).commit();
        launchAgain();
        // AppRate shows a framework AlertDialog rather than an AppCompat one, hence
        // ShadowAlertDialog and the android.app button constant.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative answer is recorded as state 3 under AppRateState.
        assertEquals(3, prefs.getInt("AppRateState", 0));
    }

    @Test
    public void aPushOpensItsDialogAndItsDetailsOpenTheViewer() {
        // Turning the first-run tip off makes sure the push dialog is the latest dialog.
        prefs.edit().putBoolean("ShoudPromptNewCityBusTip", false).commit();
        // The extras take the shape of a delivered push message: its id, plus the title, detail
        // text and url as its payload.
        Intent push = new Intent(app, TWBusActivity.class).putExtra("google.message_id", "1")
                .putExtra("title", "改道通知").putExtra("detail", "307 改道").putExtra("url", "http://example.com/n/1");
        TWBusActivity a = launch(push);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("改道通知", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button starts NotificationViewer; building that activity from the exact
        // started intent checks that the title and url were passed on.
        Intent viewer = shadowOf(a).getNextStartedActivity();
        NotificationViewer page = Robolectric.buildActivity(NotificationViewer.class, viewer).setup().get();
        assertEquals("改道通知", page.getTitle());
        // The viewer's only content child is a WebView, whose shadow records the last URL loaded.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/n/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void regionButtonsOpenTheirRouteLists() {
        TWBusActivity a = launchAgain();
        // Each row holds the button id, the region extra it should pass and the activity it should
        // start; Taoyuan, Taichung and Kaohsiung have their own screens, the other regions share
        // RouteList, and the other-region button passes 0.
        Object[][] buttons = {{R.id.btnTaipei, 1, RouteList.class}, {R.id.btnTaoyuan, 3, Taoyuan.class},
                {R.id.btnTaichung, 5, Taichung.class}, {R.id.btnTainan, 7, RouteList.class},
                {R.id.btnKaohsiung, 8, Kaohsiung.class}, {R.id.btnHighway, 10, RouteList.class},
                {R.id.btnOtherRegion, 0, RouteList.class}};
        for (Object[] b : buttons) {
            a.findViewById((Integer) b[0]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only its
            // own button's intent.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) b[2]).getName(), intent.getComponent().getClassName());
            assertEquals(b[1], intent.getIntExtra("region", -1));
        }
    }

    @Test
    public void themeChooserStoresTheThemeAndTheRestartedScreenWearsIt() {
        TWBusActivity a = launchAgain();
        shadowOf(a).clickMenuItem(R.id.changeTheme);
        ThemeChooserDialog dialog = (ThemeChooserDialog) ShadowDialog.getLatestDialog();
        ListView themes = dialog.findViewById(R.id.listThemes);
        assertEquals(6, themes.getCount());
        // Position 0 stores theme 0, then the activity finishes and starts itself again so that
        // the new theme takes effect.
        shadowOf(themes).performItemClick(0);
        assertEquals(0, prefs.getInt("theme", -1));
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        // The restart intent is built into a fresh activity to read the toolbar colour that the
        // stored theme produces.
        TWBusActivity red = Robolectric.buildActivity(TWBusActivity.class, restart).setup().get();
        Drawable bar = red.findViewById(R.id.toolbar).getBackground();
        // The cast holds only while the toolbar background is a plain ColorDrawable.
        assertEquals(ContextCompat.getColor(app, R.color.theme_color_red), ((ColorDrawable) bar).getColor());
    }

    @Test
    public void menuOpensPublicBikeAndTheFacebookPage() {
        TWBusActivity a = launchAgain();
        shadowOf(a).clickMenuItem(R.id.publicBike);
        assertEquals(PublicBike.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With no app for the page installed, the menu item opens the web address.
        shadowOf(a).clickMenuItem(R.id.openFbPage);
        assertEquals("https://www.facebook.com/ExampleBusPage", shadowOf(a).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // installPackage only registers the package with the shadow package manager; after that,
        // the same menu item opens the page through the app's own URI scheme instead.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        shadowOf(a).clickMenuItem(R.id.openFbPage);
        assertEquals("fb://page/100000000000000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckOffersTheStoreOnlyForANewerVersion() throws Exception {
        final TWBusActivity a = launchAgain();
        // The check runs off the main thread against DataServer, so the test polls until its toast
        // appears.
        shadowOf(a).clickMenuItem(R.id.menuUpdate);
        LegacyQueryTest.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("目前已是最新版本", ShadowToast.getTextOfLatestToast());

        // Once the server reports 68, the check shows a dialog instead of a toast, and its
        // positive button opens the store entry for the app's package.
        DataServer.newestVersion = "68";
        shadowOf(a).clickMenuItem(R.id.menuUpdate);
        LegacyQueryTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=tw.valnolix.bus", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeAdSlotHidesOnNoFillAndShowsADeliveredAd() {
        // Nothing is queued for the ad loader, so no ad arrives and the slot stays gone.
        assertEquals(View.GONE, launchAgain().findViewById(R.id.nativeAd).getVisibility());

        // A one-element array lets the anonymous ad record its destroy call, since locals captured
        // by an inner class must be effectively final.
        final boolean[] destroyed = {false};
        // The queued ad goes to the next load, which is the activity built below; only the members
        // the slot reads, and destroy, are overridden.
        AdLoader.deliverOnNextLoad(new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "公車通 Pro"; }
            public CharSequence getBody() { return "免費下載"; }
            public NativeAd.Image getIcon() {
                return new NativeAd.Image() {
                    public Drawable getDrawable() { return new ColorDrawable(0xFF1976D2); }
                };
            }
            public CharSequence getCallToAction() { return "安裝"; }
            public void destroy() { destroyed[0] = true; }
        });
        // Keeping the controller, not just the activity, lets the test drive destroy, which must
        // in turn destroy the delivered ad.
        ActivityController<TWBusActivity> controller = Robolectric.buildActivity(TWBusActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View slot = controller.get().findViewById(R.id.nativeAd);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("公車通 Pro", text(slot, R.id.txtNadTitle));
        assertEquals("安裝", text(slot, R.id.btnCallToAction));
        controller.destroy();
        assertTrue(destroyed[0]);
    }
}

/*
 * Main menu screen. onCreate sets up crash reporting and Firebase, wires the region buttons,
 * copies the bundled route database when a newer one ships, and loads a native ad. It also runs
 * the rating, satisfaction-survey and notice flows, which keep their state in the default
 * SharedPreferences. Region and menu taps open other screens and pass along the result of
 * shouldShowInterstitial, which combines a 30-minute cooldown, a grace period right after install
 * and a per-instance call counter. A push payload in the launching intent is shown as a dialog,
 * and onDestroy releases the native ad that was kept.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tw.valnolix.bus.activity.BaseActivity;
import tw.valnolix.bus.activity.PublicBike;
import tw.valnolix.bus.activity.RouteList;
import tw.valnolix.bus.api.AnalyticsHelper;
import tw.valnolix.bus.api.AppConfig;
import tw.valnolix.bus.app.MyApplication;
import tw.valnolix.bus.app.ThemeChooserDialog;
import tw.valnolix.bus.app.UpdateChecker;
import tw.valnolix.bus.fcm.NotificationViewer;

public class TWBusActivity extends BaseActivity {
    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        // The layout must be set before setupRegionButtons and the ad and rate-button lookups
        // below, since they all find views in it.
        setContentView(R.layout.main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        setupRegionButtons();
        // The database copy, and the update-check scheduling that follows it, run synchronously on
        // the main thread before the ad request is made.
        loadRouteDatabase(R.raw.twbus);


        //原生廣告載入
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.ad_key_main_menu_native))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // The loaded ad is kept in nativeAd so that onDestroy can release it;
                        // whichever listener fires last decides which ad is kept.
                        nativeAd = ad;
                        ViewGroup adContainer = (ViewGroup) findViewById(R.id.nativeAd);
                        populateAppInstallAd(adContainer,ad);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        nativeAd = ad;
                        ViewGroup adContainer = (ViewGroup) findViewById(R.id.nativeAd);
                        populateContentAd(adContainer,ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("原生廣告","onAdFailedToLoad errorCode = "+ errorCode);
                        // On failure the ad slot is removed from the layout instead of being left
                        // empty.
                        findViewById(R.id.nativeAd).setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(1)
                        .build()).build();
        // The request is asynchronous: the listeners above run later and fill the container in
        // place.
        adLoader.loadAd(new AdRequest.Builder().build());
        // setupAppRate reads ShouldPromptRate67, which the survey dialog below writes, so a survey
        // answer affects the rate dialog only from the next onCreate.
        setupAppRate();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // One-time reset: the key defaults to true, so on the first run that sees it, AppRate's
        // agree state is cleared. The flag is then stored as false with commit, which writes
        // synchronously, so later launches skip this step.
        if(prefs.getBoolean("SouldClearRateState67",true))
        {
            AppRate.with(this).clearAgreeShowDialog();
            prefs.edit().putBoolean("SouldClearRateState67",false).commit();
        }
        Time now =new Time();
        now.setToNow();
        // -1 marks a missing value. The day of year of the first run is stored once and never
        // overwritten, and shouldShowInterstitial compares today against it.
        if(prefs.getInt("InstallDay",-1) == -1) {
            prefs.edit().putInt("InstallDay", now.yearDay).commit();
        }

        int launchTimes = prefs.getInt("LaunchTimes",0);
        // apply updates the in-memory preferences at once, so the read on the next line already
        // sees the new count. Example: with 24 earlier launches this stores 25, and 25 < 25 is
        // false, so the button is shown unless a survey answer is already stored.
        prefs.edit().putInt("LaunchTimes",launchTimes+1).apply();

        final Button btnRate = (Button) findViewById(R.id.btnRate);

        // Satisfaction67 stays -1 until an option is chosen; once an answer is saved, the button
        // is hidden on every later launch.
        if(prefs.getInt("LaunchTimes",0) < 25 || prefs.getInt("Satisfaction67",-1) != -1)
            btnRate.setVisibility(View.GONE);
        else
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TWBusActivity.this);
                    builder.setTitle("請問您對於公車通的滿意度？");
                    builder.setCancelable(false);
                    builder.setItems(R.array.rateOptions,  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btnRate.setVisibility(View.GONE);
                            prefs.edit().putInt("Satisfaction67",which).apply();
                            // which is the index of the chosen entry in R.array.rateOptions;
                            // indexes 0 and 1 turn the rate-prompt flag on, and any other index
                            // turns it off.
                            if(which <= 1)
                            {
                                prefs.edit().putBoolean("ShouldPromptRate67",true).apply();
                            }
                            else
                            {
                                prefs.edit().putBoolean("ShouldPromptRate67",false).apply();
                            }
                            // The same array is read again so that the chosen option's text, not
                            // its index, becomes the event label.
                            String[] optionTexts = getResources().getStringArray(R.array.rateOptions);
                            AnalyticsHelper.sendEvent(TWBusActivity.this,"意見調查","滿意度(2.4.0)",optionTexts[which]);
                        }
                    });
                    builder.show();
                }
            });

        // The FCM token is only requested and logged when Play services report SUCCESS.
        if (checkGooglePlayServices()) {
            Log.i("推播系統", "FCM Token：" + FirebaseInstanceId.getInstance().getToken());
        } else {
            Log.i("推播系統", "尚未安裝Google Play Services");
        }

        // A google.message_id extra means the activity was opened from a push notification, so its
        // payload is shown as a dialog.
        if(getIntent().getExtras() != null && getIntent().getExtras().get("google.message_id") != null) {
            showPushNotification();
        }

        // The notice appears once: the flag defaults to true and is stored as false as soon as the
        // dialog is shown, whether or not it is acknowledged.
        if(prefs.getBoolean("ShoudPromptNewCityBusTip",true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("[New] 已收錄全台公車！");
            builder.setMessage(getString(R.string.NewCityBusTip));
            builder.setCancelable(false);
            builder.setPositiveButton("知道了",null);
            builder.show();
            prefs.edit().putBoolean("ShoudPromptNewCityBusTip",false).apply();
        }

    }

    /**
     * In this file it is only called after the extras are checked for null. Every extra is logged
     * as a key->value line. Then title, detail and url build a dialog that cannot be cancelled, so
     * the user must press one of its buttons.
     */
    void showPushNotification() {
        Bundle bundle = getIntent().getExtras();
        String pushValues = "";
        for (String key : bundle.keySet()) {
            pushValues = pushValues + key + "->" + bundle.get(key) + "\n";
        }
        Log.i("推播系統", "使用者點擊通知：" + pushValues);

        final String title = bundle.getString("title");
        final String detail = bundle.getString("detail");
        final String url = bundle.getString("url");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setNegativeButton("關閉", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.sendEvent(TWBusActivity.this, "推播系統", "使用者不看詳情", title);
            }
        });
        builder.setTitle(title);
        builder.setMessage(detail);
        // The detail button is added only when the payload has a url; without one, the close
        // button is the only way to leave the dialog.
        if(url != null) {
            builder.setPositiveButton("查看詳情", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsHelper.sendEvent(TWBusActivity.this, "推播系統", "使用者查看詳情", title);
                    Intent webintent = new Intent(TWBusActivity.this,NotificationViewer.class);
                    webintent.putExtra("title", title);
                    webintent.putExtra("url", url);
                    startActivity(webintent);
                }
            });
        }
        builder.show();

    }

    /**
     * Any status other than ConnectionResult.SUCCESS counts as unavailable, including statuses the
     * user could resolve.
     */
    private boolean checkGooglePlayServices(){
        boolean isAvailable;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            Log.i("MainActivity","No Google Play Service");
            isAvailable = false;
        }
        else {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Because the screen view is sent in onStart, a hit is recorded each time the screen becomes
     * visible again, for example on return from a route list.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Get tracker.
        Tracker t = ((MyApplication) this.getApplication()).getTracker();

        // Set screen name.
        t.setScreenName("主畫面");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * checkDay holds the day of year until which no automatic check runs. Example: a check on day
     * 100 stores 103. On day 101, 101 < 103 and 103 <= 104, so the method returns early. On day
     * 103, 103 < 103 fails, so a check runs and stores 106. With no stored value, 0 is never
     * greater than today, so the check runs.
     */
    private void scheduleUpdateCheck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Time now =new Time();
        now.setToNow();
        int nextUpdateDay = prefs.getInt("checkDay", 0);

        if (now.yearDay < nextUpdateDay && nextUpdateDay <= now.yearDay + 3)
            return;

        SharedPreferences.Editor editor = prefs.edit();

        // The next day is saved before the check starts, so a failed check is not retried for
        // three days.
        editor.putInt("checkDay", now.yearDay + 3);
        editor.apply();

        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkForUpdate(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Each recognized item starts its action, and then control still falls through to super,
        // whose result is returned for every item, handled or not.
        int id = item.getItemId();
        if (id == R.id.menuUpdate) {
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.checkForUpdate(true);
        }
        else if(id == R.id.changeTheme)
        {
            ThemeChooserDialog dialog = new ThemeChooserDialog(this);
            dialog.show();
        }
        else if(id == R.id.publicBike)
        {
            // shouldShowInterstitial is evaluated on each tap, so the tap also adds to
            // adCheckCount.
            PublicBike.start(this,shouldShowInterstitial());
        }
        else if (id == R.id.openFbPage) {
            Tracker t = ((MyApplication) getApplication()).getTracker();
            //Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("行銷").setAction("開啟FB專頁").setLabel("從主畫面").build());
            try {
                // getPackageInfo throws when that package is not installed, and the catch then
                // opens the web page instead. Because the catch takes any Exception, a failure to
                // start the app intent also falls back to the browser.
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                startActivity(facebookIntent);
            } catch (Exception e) {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleBusPage"));
                startActivity(web);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One listener serves all seven region buttons. It maps the tapped view's id to the region
     * number passed to RouteList.start, and an unmatched id does nothing. Each matched tap calls
     * shouldShowInterstitial once.
     */
    private void setupRegionButtons()
    {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if(id == R.id.btnTaipei)
                    RouteList.start(TWBusActivity.this, 1,shouldShowInterstitial());
                else if(id == R.id.btnTaoyuan)
                    RouteList.start(TWBusActivity.this, 3,shouldShowInterstitial());
                else if(id == R.id.btnTaichung)
                    RouteList.start(TWBusActivity.this, 5,shouldShowInterstitial());
                else if(id == R.id.btnTainan)
                    RouteList.start(TWBusActivity.this, 7,shouldShowInterstitial());
                else if(id == R.id.btnKaohsiung)
                    RouteList.start(TWBusActivity.this, 8,shouldShowInterstitial());
                else if(id == R.id.btnHighway)
                    RouteList.start(TWBusActivity.this, 10,shouldShowInterstitial());
                else if(id == R.id.btnOtherRegion)
                    RouteList.start(TWBusActivity.this, 0,shouldShowInterstitial());

            }
        };

        findViewById(R.id.btnHighway).setOnClickListener(listener);
        findViewById(R.id.btnTaipei).setOnClickListener(listener);
        findViewById(R.id.btnTaoyuan).setOnClickListener(listener);
        findViewById(R.id.btnTaichung).setOnClickListener(listener);
        findViewById(R.id.btnTainan).setOnClickListener(listener);
        findViewById(R.id.btnKaohsiung).setOnClickListener(listener);
        findViewById(R.id.btnOtherRegion).setOnClickListener(listener);
    }

    /**
     * Copies the raw resource over the app's route database only when the version saved in
     * currentRouteDB is lower than the number in R.string.includedRouteDB. Example: a fresh
     * install has 0 stored, so any positive bundled number triggers a copy. Afterwards the bundled
     * number is stored, so the next launch finds the two equal and skips the copy. An exception
     * inside the try leaves the stored version unchanged, so the copy is tried again on the next
     * launch.
     */
    public void loadRouteDatabase(int resourceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int routeDbVersion = prefs.getInt("currentRouteDB",0);
        // This is parsed outside the try, so a string that is not an integer throws
        // NumberFormatException out of this method.
        int includedDbVersion = Integer.valueOf(this.getString(R.string.includedRouteDB));

        if(routeDbVersion < includedDbVersion)
        {
            try
            {
                File outDb = this.getDatabasePath(AppConfig.getDatabaseName(this) + ".db"); // my shared file name
                if (!outDb.getParentFile().exists())
                    outDb.getParentFile().mkdir();

                FileOutputStream output = new FileOutputStream(outDb);
                InputStream input = getResources().openRawResource(resourceId); // my resource raw id
                int size = 0;
                byte[] buffer = new byte[8*1024];
                // read returns -1 at end of stream, and the > 0 test also stops on a zero-length
                // read. Each chunk of up to 8 KB is written and flushed.
                while ((size = input.read(buffer))>0)
                {
                    output.write(buffer,0,size);
                    output.flush();
                }

                // Errors while closing are only printed and do not stop the version from being
                // saved.
                try {
                    input.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                prefs.edit().putInt("currentRouteDB",includedDbVersion).apply();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The update check is scheduled on every call, whether the copy ran, was skipped or
        // failed.
        scheduleUpdateCheck();

    }

    /**
     * Counts the calls to shouldShowInterstitial on this activity instance; the count is not
     * saved, so it starts at 0 each time the activity is created.
     */
    int adCheckCount = 0;
    /**
     * Returns false in three cases, checked in order. First, the time saved under
     * InterstitialAdLastShownMs is within the past 30 minutes (1,800,000 ms). A missing value is
     * -1, and -1 + 1,800,000 is far below the current time, so that test does not block. Second,
     * today is the install day or one of the two days after it. Third, OldUser is true and this is
     * the first call on this instance, since the counter is incremented before the test. This
     * method reads these keys but writes none of them.
     */
    protected boolean shouldShowInterstitial()
    {
        adCheckCount++;

        Time now =new Time();
        now.setToNow();

        long unixTime = System.currentTimeMillis();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The second condition means a saved time later than the current time does not block the
        // interstitial.
        if(prefs.getLong("InterstitialAdLastShownMs", -1) + (30*60*1000) >= unixTime && prefs.getLong("InterstitialAdLastShownMs",-1) <= unixTime)
            return false;

        // Example: with InstallDay 40 this returns false on days 40, 41 and 42, and the later
        // checks run from day 43 on.
        if(prefs.getInt("InstallDay",-1) == now.yearDay
                || prefs.getInt("InstallDay",-1) + 1 == now.yearDay
                || prefs.getInt("InstallDay",-1) + 2 == now.yearDay)
        {
            return false;
        }

        if(prefs.getBoolean("OldUser",false) && adCheckCount < 2)
        {
            return false;
        }

        return true;
    }

    /**
     * Sets AppRate's conditions (15 install days, 30 launches, remind interval 2) and a listener
     * that records the rate-dialog button as AppRateState 1 for positive, 2 for neutral or 3 for
     * negative, along with a tracker event. monitor() runs on each onCreate. Even when the flag
     * allows it, showRateDialogIfMeetsConditions still applies those conditions before showing
     * anything.
     */
    void setupAppRate()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        AppRate.with(this)
                .setInstallDays(15)
                .setLaunchTimes(30)
                .setRemindInterval(2)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {

                    @Override
                    public void onClickButton(int which) {
                        Tracker t = ((MyApplication)getApplication()).getTracker();
                        //Build and send an Event.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                        {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("評分")
                                    .setAction("同意評分")
                                    .build());
                            prefs.edit().putInt("AppRateState", 1).apply();
                        }
                        else if(which == DialogInterface.BUTTON_NEUTRAL)
                        {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("評分")
                                    .setAction("稍後提醒")
                                    .build());
                            prefs.edit().putInt("AppRateState", 2).apply();
                        }
                        else if(which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("評分")
                                    .setAction("拒絕評分")
                                    .build());
                            prefs.edit().putInt("AppRateState", 3).apply();
                        }
                    }
                }).monitor();
        // The prompt goes to users who answered the survey as satisfied (ShouldPromptRate67).
        if (prefs.getBoolean("ShouldPromptRate67", false))
            AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Holds the most recently loaded native ad of either format, kept only so that onDestroy can
     * release it; it stays null until a load succeeds.
     */
    NativeAd nativeAd = null;

    /**
     * inflate with a non-null root attaches the layout to container and returns container itself,
     * so the lookups below search the whole container. Each asset view is both filled and
     * registered with the ad view, and setNativeAd is called only after all of them are
     * registered.
     */
    private void populateAppInstallAd( ViewGroup container, NativeAppInstallAd ad) {
        LayoutInflater inflater = (LayoutInflater)container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup inflated = (ViewGroup)inflater.inflate(R.layout.nad_main_a, container);

        NativeAppInstallAdView adView = (NativeAppInstallAdView) inflated.findViewById(R.id.appInstallAdView);
        TextView textView = (TextView) adView.findViewById(R.id.txtNadTitle);
        textView.setText(ad.getHeadline());
        adView.setHeadlineView(textView);
        textView = (TextView) adView.findViewById(R.id.txtNadSubtitle);
        textView.setText(ad.getBody());
        adView.setBodyView(textView);
        ImageView imageView = (ImageView) adView.findViewById(R.id.imgNadIcon);
        adView.setImageView(imageView);
        imageView.setImageDrawable(ad.getIcon().getDrawable());


        Button button = (Button) adView.findViewById(R.id.btnCallToAction);


        button.setText(ad.getCallToAction());
        adView.setCallToActionView(button);

        adView.setNativeAd(ad);
    }

    /**
     * Follows the same flow as populateAppInstallAd, using the nad_main_c layout. The image view
     * is filled and registered only when getLogo() returns non-null; otherwise it keeps what the
     * layout gives it.
     */
    private void populateContentAd(ViewGroup container, NativeContentAd ad) {

        LayoutInflater inflater = (LayoutInflater)container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup inflated = (ViewGroup)inflater.inflate(R.layout.nad_main_c, container);

        NativeContentAdView adView = (NativeContentAdView) inflated.findViewById(R.id.appInstallAdView);
        TextView textView = (TextView) adView.findViewById(R.id.txtNadTitle);
        textView.setText(ad.getHeadline());
        adView.setHeadlineView(textView);
        textView = (TextView) adView.findViewById(R.id.txtNadSubtitle);
        textView.setText(ad.getBody());
        adView.setBodyView(textView);
        if(ad.getLogo() != null)
        {
            ImageView imageView = (ImageView) adView.findViewById(R.id.imgNadIcon);
            adView.setImageView(imageView);
            imageView.setImageDrawable(ad.getLogo().getDrawable());
        }

        adView.setNativeAd(ad);
    }

    /**
     * The field is cast to the format it was loaded as before destroy is called, and
     * super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            if(nativeAd instanceof  NativeAppInstallAd)
                ((NativeAppInstallAd) nativeAd).destroy();
            else if(nativeAd instanceof NativeContentAd)
                ((NativeContentAd) nativeAd).destroy();
        }
        super.onDestroy();
    }
}

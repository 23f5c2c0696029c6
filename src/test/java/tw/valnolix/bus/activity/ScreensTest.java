/*
 * Checks the screens reached from the main activity: RouteList for one region, PublicBike with a
 * location and station data from DataServer, and when the time of an interstitial is stored.
 * routeList builds the main activity first so that the database exists, starts RouteList through
 * its static start method, and builds the intent that call produced. Screens that load over the
 * network are awaited with waitFor, which alternates draining the main looper with short sleeps.
 * DataServer starts once per class, and the faults injected into it are cleared after each test.
 */
package tw.valnolix.bus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.InterstitialAd;
import com.valnolix.twbus.TWBusActivity;

import server.DataServer;
import tw.valnolix.bus.api.PrefsHelper;

/** RouteList and PublicBike, the screens the region buttons and the bike menu open, and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.start();
    }

    @After
    public void clearFaults() {
        // Faults persist in the static server, so leaving them in place would make later tests
        // fail at their nodes.
        DataServer.faults.clear();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, then it returns without failing; the
        // caller's assertions report the timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything that was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(ListAdapter adapter, int position, int id) {
        // Passing null for convertView and parent makes the adapter inflate a fresh row on each
        // call.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /** The main screen, which copies the bundled database where BusDatabase opens it. */
    static TWBusActivity main() {
        return Robolectric.buildActivity(TWBusActivity.class).setup().get();
    }

    ListAdapter routeList(int region) throws Exception {
        TWBusActivity main = main();
        // start only fires an intent from main; the test captures that intent from the shadow and
        // builds the screen itself.
        RouteList.start(main, region, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteList.class.getName(), intent.getComponent().getClassName());
        RouteList screen = Robolectric.buildActivity(RouteList.class, intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The screen's content is a single ListView, the first child of android.R.id.content.
        return ((ListView) content.getChildAt(0)).getAdapter();
    }

    @Test
    public void routeListShowsTheRegionsRoutesStickyFirst() throws Exception {
        // With this sticky entry set, 藍1 moves to the front, ahead of the region's other two
        // routes.
        PrefsHelper.setStickyRoutes(app, "1,10201|");
        ListAdapter routes = routeList(1);
        assertEquals(3, routes.getCount());
        assertEquals("[台北]藍1", routes.getItem(0));
        assertEquals("[台北]307", routes.getItem(1));
        assertEquals("[新北]綠1", routes.getItem(2));
    }

    @Test
    public void routeListOfARegionWithoutRoutesIsEmpty() throws Exception {
        // Region 4 has no routes in the database, so the adapter exists but is empty.
        assertEquals(0, routeList(4).getCount());
    }

    @Test
    public void publicBikeListsStationsWithDistanceCountsAndLevels() throws Exception {
        // Granting coarse location lets the screen read the last known network fix, which is set
        // just below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(25.0308);
        here.setLongitude(121.5645);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        final PublicBike screen = Robolectric.buildActivity(PublicBike.class).setup().get();
        // Station data arrives asynchronously from DataServer, so the test waits until the screen
        // has set its adapter.
        waitFor(() -> screen.list.getAdapter() != null);
        ListAdapter stations = screen.list.getAdapter();
        assertEquals(2, stations.getCount());
        assertEquals("市府站(距離：1.11 公里)", text(stations, 0, android.R.id.text1));
        assertEquals("車輛：12　空位：8", text(stations, 0, android.R.id.text2));
        View first = stations.getView(0, null, null), second = stations.getView(1, null, null);
        // The first station's count line takes the color for level 5.
        assertEquals(PublicBike.levelColor(5),
                ((TextView) first.findViewById(android.R.id.text2)).getCurrentTextColor());
        // 大安站 is disabled
        assertEquals(Color.RED, ((TextView) second.findViewById(android.R.id.text2)).getCurrentTextColor());
    }

    @Test
    public void publicBikeSaysSoWhenTheServerIsDown() throws Exception {
        // All four nodes answer 503, so every node the screen might try fails.
        for (int node = 0; node < 4; node++)
            DataServer.faults.put("node" + node + ".transit.example", "503");
        final PublicBike screen = Robolectric.buildActivity(PublicBike.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("無法取得公共自行車資料，請稍後再試", ShadowToast.getTextOfLatestToast());
        // On failure only the toast appears; no adapter is ever set.
        assertNull(screen.list.getAdapter());
    }

    @Test
    public void interstitialTimeIsStoredOnlyWhenOneIsShown() throws Exception {
        TWBusActivity main = main();
        shadowOf(Looper.getMainLooper()).idle();
        RouteList.start(main, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // No interstitial was filled for the RouteList start, so none was shown and the key is
        // still absent, reading as the -1 default.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("InterstitialAdLastShownMs", -1));

        // The clock is read before the fill, so a time stored when the ad is shown must be at or
        // after this value.
        long before = System.currentTimeMillis();
        InterstitialAd.fillNextLoad();
        PublicBike.start(main, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("InterstitialAdLastShownMs", -1) >= before);
    }
}

/*
 * Checks BusDatabase's queries against the bundled database, copied afresh into the app's database
 * path before each test so every test starts from the same rows. Routes, stops and prices come
 * back as model objects, and the region number passed in picks which city's rows a query reads.
 * Sticky routes come from PrefsHelper, so a test stores them before calling getRoutes.
 */
package tw.valnolix.bus.api;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.valnolix.bus.R;
import tw.valnolix.bus.model.BusInfo;
import tw.valnolix.bus.model.Route;
import tw.valnolix.bus.model.Stop;
import tw.valnolix.bus.model.StopList;

/** BusDatabase's calls on the bundled database (res/raw/twbus), copied where the app keeps it. */
@RunWith(RobolectricTestRunner.class)
public class BusDatabaseTest {
    Context context;
    BusDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(AppConfig.getDatabaseName(context) + ".db");
        // The databases folder may not exist yet in a fresh app, and Files.copy won't create it.
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets each test overwrite the copy left by the one before.
        Files.copy(context.getResources().openRawResource(R.raw.twbus), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Built only after the copy, so the file it reads is in place.
        db = new BusDatabase(context);
    }

    static String names(ArrayList<Route> routes) {
        StringBuilder s = new StringBuilder();
        // A trailing * marks a sticky route, so order and sticky flags are checked in one string.
        for (Route r : routes) s.append(r.routeName).append(r.sticky ? "*" : "").append(' ');
        return s.toString().trim();
    }

    @Test
    public void getRoutesListsARegionWithStickyRoutesFirst() {
        // Region 1 takes Taipei (1) and New Taipei (2) together, by name.
        assertEquals("307 綠1 藍1", names(db.getRoutes(1, null)));
        // The second argument filters by name: "3" keeps only 307, while null and "" both list the
        // whole region.
        assertEquals("307", names(db.getRoutes(1, "3")));
        // The key is region and routeId, 1 and 10201, which is 藍1; that route moves to the front
        // and the rest keep their order.
        PrefsHelper.setStickyRoutes(context, "1,10201|");
        ArrayList<Route> routes = db.getRoutes(1, "");
        assertEquals("藍1* 307 綠1", names(routes));
        Route blue = routes.get(0);
        assertArrayEquals(new int[]{2001, 2002, 2003}, blue.codes);
        assertEquals("中和", blue.startStop);
        assertEquals("捷運西門站", blue.endStop);
        assertEquals("[台北]藍1", blue.getTitle());

        // Other cities: a null routeId becomes -1, and the sticky key by uid also counts.
        PrefsHelper.setStickyRoutes(context, "0,HSZ1|");
        Route other = db.getRoutes(0, null).get(0);
        assertEquals(-1, other.routeId);
        assertTrue(other.sticky);
        assertEquals("新竹市", other.cityName);
        assertArrayEquals(new int[]{9001}, other.codes);
        // A region with no rows gives an empty list, not null.
        assertTrue(db.getRoutes(7, "X").isEmpty());
    }

    @Test
    public void getNearbyStopsGroupsStopsWithin500mByName() {
        Location here = new Location("test");
        here.setLatitude(25.0462);
        here.setLongitude(121.5171);
        // The point lies beside 臺北車站; its four stops, one per route, come back as a single list
        // because they share a name.
        ArrayList<StopList> lists = db.getNearbyStops(here);
        assertEquals(1, lists.size());
        StopList station = lists.get(0);
        assertEquals(4, station.size());
        // sorted by the route's name
        assertEquals("307", station.get(0).sortKey);
        assertEquals("藍1", station.get(3).sortKey);
        assertEquals("臺北車站", station.get(3).stopName);
        assertEquals(-50, station.get(0).stopStatus);
        assertTrue(station.get(0).distance < 100);
        // a locale that writes a decimal comma
        Locale locale = Locale.getDefault();
        // A decimal comma in the default locale must not change the result; finally puts the old
        // locale back for the tests after.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1, db.getNearbyStops(here).size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void getRouteFindsARouteByCode() {
        // 2001 is one of 藍1's codes, not its routeId 10201, so the lookup goes through the codes.
        Route r = db.getRoute(1, 2001);
        assertEquals(10201, r.routeId);
        assertEquals("藍1", r.routeName);
        assertArrayEquals(new int[]{2001, 2002, 2003}, r.codes);
        // an empty extra-codes column leaves the main code alone
        assertArrayEquals(new int[]{307}, db.getRoute(1, 307).codes);
        // An unknown code gives null.
        assertNull(db.getRoute(1, 9999));
    }

    @Test
    public void getStopsByNameSearchesTaipeiAndNewTaipeiTogether() {
        StopList stops = db.getStopsByName(1, "臺北車站");
        assertEquals(4, stops.size());
        // 綠1 is a type 2 route, found in the same search as the type 1 ones.
        assertEquals("綠1", stops.get(2).sortKey);
        assertEquals(2, stops.get(2).type);
        assertEquals(2, db.getStopsByName(8, "高雄車站").size());
        // A name with no stop in the region gives null, unlike getRoutes, which gives an empty
        // list.
        assertNull(db.getStopsByName(8, "臺北車站"));
    }

    @Test
    public void loadStopsSplitsARouteByDirectionWithItsHeading() {
        Route r = db.getRoute(1, 307);
        assertTrue(db.loadStops(r));
        assertEquals(3, r.forwardStops.size());
        assertEquals(2, r.backwardStops.size());
        // Each direction's stops carry that direction's own heading.
        assertEquals("撫遠街", r.forwardStops.get(0).heading);
        assertEquals("板橋", r.backwardStops.get(0).heading);
        assertEquals("臺北車站", r.findStopBySeq(true, 2).stopName);

        // Taichung counts goBack 1 as its base direction.
        Route tc = db.getRoute(5, 501);
        assertTrue(db.loadStops(tc));
        assertEquals(502, tc.forwardStops.get(0).stopId);
        assertEquals("新烏日", tc.forwardStops.get(0).heading);

        Route none = new Route(7);
        none.routeId = 1;
        // With no rows for type 7, loadStops returns false and leaves allStops empty.
        assertFalse(db.loadStops(none));
        assertTrue(none.allStops.isEmpty());
    }

    @Test
    public void getStopMatchesABusByItsRegionsKeys() {
        // A type 2 bus is matched by routeId and stopId alone, with no direction.
        BusInfo taipei = new BusInfo(2);
        taipei.routeId = 10307;
        taipei.stopId = 102;
        assertEquals("臺北車站", db.getStop(taipei).stopName);

        BusInfo taichung = new BusInfo(5);
        taichung.routeId = 50001;
        taichung.stopId = 502;
        taichung.direction = 0;
        // For Taichung the direction is part of the key: 0 finds nothing, 1 finds stop 502.
        assertNull(db.getStop(taichung));
        taichung.direction = 1;
        Stop s = db.getStop(taichung);
        assertEquals(502, s.stopId);
        assertEquals("新烏日", s.heading);

        BusInfo kaohsiung = new BusInfo(8);
        kaohsiung.routeId = 80001;
        kaohsiung.direction = 1;
        // Kaohsiung matches on stopIdOld with direction, leaving stopId unset.
        kaohsiung.stopIdOld = 8102;
        assertEquals("高雄車站", db.getStop(kaohsiung).stopName);
    }

    @Test
    public void getTaichungPricesListsRouteNamesAndCodes() {
        ArrayList<HashMap<String, String>> prices = db.getTaichungPrices();
        assertEquals(3, prices.size());
        // RouteName joins the price code and the route's name with a space; PriceCode holds the
        // code alone.
        assertEquals("12 台中刑務所演武場-明德高中", prices.get(0).get("RouteName"));
        assertEquals("12", prices.get(0).get("PriceCode"));
    }
}

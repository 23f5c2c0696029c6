/*
 * Checks RouteInfo's lookups from a route's type and id to its operator's name and colour, and
 * that AnalyticsHelper writes to the tracker MyApplication holds.
 */
package tw.valnolix.bus.api;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.valnolix.bus.app.MyApplication;

/** RouteInfo's operator names and colours, and AnalyticsHelper's hits on the app's tracker. */
@RunWith(RobolectricTestRunner.class)
public class RouteInfoTest {
    @Test
    public void routeInfoNamesOperatorsPerAgency() {
        // The third argument picks the full operator name (true) or the short one (false).
        assertEquals("臺北客運", RouteInfo.getRouteName(1, 100, true));
        assertEquals("北客", RouteInfo.getRouteName(2, 100, false));
        assertEquals("豐原客運", RouteInfo.getRouteName(5, 6, true));
        assertEquals("港都", RouteInfo.getRouteName(8, 10360, false));
        assertEquals("公路客運", RouteInfo.getRouteName(10, 12345, false));
        // An id or type with no operator gives an empty string rather than null.
        assertEquals("", RouteInfo.getRouteName(5, 100, true));
        assertEquals("", RouteInfo.getRouteName(3, 100, false));
    }

    @Test
    public void routeInfoColoursOperatorsAndFallsBackToBlack() {
        assertEquals(Color.rgb(255, 102, 153), RouteInfo.getRouteColor(1, 1000));
        assertEquals(Color.rgb(255, 102, 153), RouteInfo.getRouteColor(8, 10250));
        assertEquals(Color.RED, RouteInfo.getRouteColor(5, 2));
        assertEquals(Color.BLACK, RouteInfo.getRouteColor(10, 6100));
        // An id with no colour entry falls back to black.
        assertEquals(Color.BLACK, RouteInfo.getRouteColor(1, 1));
    }

    @Test
    public void analyticsScreenNameStaysOnTheSharedTracker() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AnalyticsHelper.sendScreen(app, "路線列表");
        AnalyticsHelper.sendEvent(app, "評分", "同意評分", null);
        assertSame(app.getTracker(), app.getTracker());
        // sendEvent after sendScreen leaves the screen name under "&cd" as set, on the same
        // tracker getTracker returns each time.
        assertEquals("路線列表", app.getTracker().get("&cd"));
    }
}

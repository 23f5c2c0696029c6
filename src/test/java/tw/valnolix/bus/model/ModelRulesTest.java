/*
 * Tests the model classes' own rules with no server or database: how Route and the group classes
 * file stops, how titles get their region tag, how stops compare, sort and equal one another, and
 * the flags and text BusInfo and ArrivalInfo derive from their fields. The stop helper sets only
 * id, sequence and direction, the fields these rules read.
 */
package tw.valnolix.bus.model;

import static org.junit.Assert.*;

import android.location.Location;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.valnolix.bus.api.RouteGroups;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    static Stop stop(int type, int id, int seq, int direction) {
        Stop s = new Stop(type);
        s.stopId = id;
        s.stopSeq = seq;
        s.direction = direction;
        return s;
    }

    @Test
    public void addStopPlacesStopsByTheirTypesBaseDirection() {
        Route taipei = new Route(1);
        // Type 1's base direction is 0, so direction 0 goes forward and 1 backward.
        taipei.addStop(stop(1, 10, 1, 0));
        taipei.addStop(stop(1, 11, 1, 1));
        taipei.addStop(stop(1, 10, 2, 0));
        // The lists keep every stop added, the repeated id 10 included.
        assertEquals(2, taipei.forwardStops.size());
        assertEquals(1, taipei.backwardStops.size());
        assertEquals(3, taipei.allStops.size());
        // a repeated id replaces the earlier map entry
        assertEquals(2, taipei.findStopById(true, 10).stopSeq);
        assertEquals(11, taipei.findStopBySeq(false, 1).stopId);
        // Lookups are per direction: id 10 is only forward, and seq 9 was never added.
        assertNull(taipei.findStopById(false, 10));
        assertNull(taipei.findStopBySeq(true, 9));

        Route kaohsiung = new Route(8);
        // Kaohsiung's directionFlag 1 flips the split, so direction 1 goes forward.
        assertEquals(1, kaohsiung.directionFlag);
        kaohsiung.addStop(stop(8, 20, 1, 1));
        kaohsiung.addStop(stop(8, 21, 1, 0));
        assertEquals(20, kaohsiung.forwardStops.get(0).stopId);
        assertEquals(21, kaohsiung.backwardStops.get(0).stopId);
    }

    @Test
    public void routeTitlesCarryTheRegion() {
        String[] expected = {"[市區]", "[台北]", "[新北]", "[桃園]", "[台中]", "[台南]", "[高雄]"};
        int[] types = {0, 1, 2, 3, 5, 7, 8};
        for (int i = 0; i < types.length; i++) {
            Route r = new Route(types[i]);
            r.routeName = "9";
            assertEquals(expected[i] + "9", r.getTitle());
        }
        // Type 10 has no fixed tag; its title puts cityName in the brackets.
        Route highway = new Route(10);
        highway.routeName = "1611";
        highway.cityName = "公路客運";
        assertEquals("[公路客運]1611", highway.getTitle());
    }

    static Stop eta(int eta, String text) {
        Stop s = new Stop(1);
        s.estimatedTime = eta;
        s.etaText = text;
        return s;
    }

    @Test
    public void stopComparators() {
        // Sorted, the positive times rise from 30 to 120, then the stop with only a text time, and
        // -3 comes last.
        Stop[] stops = {eta(-3, null), eta(120, null), eta(-1, "12:30"), eta(30, null)};
        Arrays.sort(stops, Stop.etaComparator);
        assertEquals(30, stops[0].estimatedTime);
        assertEquals(120, stops[1].estimatedTime);
        assertEquals("12:30", stops[2].etaText);
        assertEquals(-3, stops[3].estimatedTime);
        // Two text-only stops compare equal whatever their codes and texts, so the stable object
        // sort keeps their input order.
        assertEquals(0, Stop.etaComparator.compare(eta(-1, "12:30"), eta(-2, "13:00")));

        StopList list = new StopList();
        for (String key : new String[]{"藍1", "307", "綠1"}) {
            Stop s = new Stop(1);
            s.sortKey = key;
            list.add(s);
        }
        list.sortByName();
        assertEquals("307", list.getFirst().sortKey);
        assertEquals("藍1", list.getLast().sortKey);
        list.getFirst().sortKey = null;
        try {
            // A null sortKey makes sorting throw NullPointerException, so every stop needs one
            // before sortByName.
            list.sortByName();
            fail();
        } catch (NullPointerException expected) {
        }

        LinkedList<Stop> near = new LinkedList<Stop>(), far = new LinkedList<Stop>();
        near.add(new Stop(1));
        far.add(new Stop(1));
        far.getFirst().distance = 300;
        // Lists compare by their first stop, and near's unset distance sorts before 300.
        assertEquals(-1, Stop.distanceComparator.compare(near, far));
        // An empty list compares equal even to a list holding a stop.
        assertEquals(0, Stop.distanceComparator.compare(new LinkedList<Stop>(), far));
    }

    @Test
    public void stopsAreEqualByIdDirectionAndOrder() {
        Stop a = stop(1, 5, 1, 0), b = stop(2, 5, 7, 0);
        b.stopName = "other";
        // Equality ignores type, sequence and name: a and b share only stopId 5, direction 0 and
        // their unset order.
        assertEquals(a, b);
        b.order = 1;
        assertNotEquals(a, b);
        // A String is never equal, even one matching the stopId.
        assertNotEquals(a, "5");
    }

    @Test
    public void groupsIndexTheirStopsAndRouteGroupsTheirGroups() {
        StopGroup group = new StopGroup(3, "台北車站");
        // Two stops with the same id: the group's list keeps both, and findStopById gives the
        // later one.
        group.addStop(stop(10, 1, 1, 0));
        group.addStop(stop(10, 1, 2, 0));
        assertEquals(2, group.stops.size());
        assertEquals(2, group.findStopById(1).stopSeq);
        assertNull(group.findStopById(2));
        assertEquals(1, group.getStopAt(0).stopSeq);
        try {
            // getStopAt indexes the list directly, so an index past the end throws rather than
            // giving null.
            group.getStopAt(2);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }

        RouteGroups route = new RouteGroups(1611, null);
        route.addStop(group);
        // A second group with id 3 replaces the first in the id lookup, but both stay in the list,
        // so getStop and getStopAt can disagree.
        route.addStop(new StopGroup(3, "again"));
        assertEquals(2, route.stops.size());
        assertEquals("again", route.getStop(3).groupName);
        assertEquals("台北車站", route.getStopAt(0).groupName);
        assertNull(route.getStop(4));
    }

    @Test
    public void busInfoRules() {
        BusInfo taoyuan = new BusInfo(3), taipei = new BusInfo(1);
        // Taoyuan's typeFlag is 1 and Taipei's 0; both read as forward here, Taoyuan with
        // direction 1 and Taipei with its unset direction.
        assertEquals(1, taoyuan.typeFlag);
        assertEquals(0, taipei.typeFlag);
        taoyuan.direction = 1;
        assertTrue(taoyuan.isForward());
        assertTrue(taipei.isForward());

        // Pairs are statusCode and flagCode: 0/0 and 1/3 count as active, 2/0 and 0/1 do not.
        int[][] active = {{0, 0}, {1, 3}};
        int[][] inactive = {{2, 0}, {0, 1}};
        for (int[] c : active) {
            taipei.statusCode = c[0];
            taipei.flagCode = c[1];
            assertTrue(taipei.isActive());
        }
        for (int[] c : inactive) {
            taipei.statusCode = c[0];
            taipei.flagCode = c[1];
            assertFalse(taipei.isActive());
        }
        for (int code = 0; code <= 17; code++) {
            taipei.typeCode = code;
            // Visible typeCodes are 1 to 3 and 11 to 16; 0, 4 to 10 and 17 are not.
            boolean visible = (code >= 1 && code <= 3) || (code >= 11 && code <= 16);
            assertEquals(visible, taipei.isVisibleType());
        }
    }

    @Test
    public void arrivalInfoRules() {
        ArrivalInfo a = new ArrivalInfo(1);
        a.stopName = "市府站";
        a.latitude = 25.01;
        a.longitude = 121.5;
        a.upCount = 12;
        a.downCount = 3;
        a.enabled = 1;
        assertEquals("車輛：12　空位：3", a.getSummary());
        assertEquals("市府站", a.describeAt(null));
        Location here = new Location("test");
        here.setLatitude(25.0);
        here.setLongitude(121.5);
        // 0.01 degrees of latitude is about 1112 m, shown as 1.11 km with two decimals.
        assertEquals("市府站(距離：1.11 公里)", a.describeAt(here));
        assertEquals(1112, ArrivalInfo.distanceMeters(25.0, 121.5, 25.01, 121.5), 1);

        // true gives upCount and false gives downCount, as plain numbers while enabled.
        assertEquals("12", a.countText(true));
        assertEquals("3", a.countText(false));
        assertEquals(5, a.getDisplayLevel(true));
        // With upCount 12 and downCount 3 the levels are 5 and 7; a downCount of 0 drops the false
        // side to 3.
        assertEquals(7, a.getDisplayLevel(false));
        a.downCount = 0;
        assertEquals(3, a.getDisplayLevel(false));
        a.enabled = 0;
        // Disabled, the count reads 停用 and the true side's level is 3 even with upCount 12.
        assertEquals("停用", a.countText(true));
        assertEquals(3, a.getDisplayLevel(true));
    }
}

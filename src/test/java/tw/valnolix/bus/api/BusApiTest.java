/*
 * Drives BusApi end to end against DataServer, which is started once for the whole class and
 * answers every host name the pool hands out. Each test builds its own BusApi, either with a
 * random host choice (api) or with a fixed one (inOrder), and checks how replies land in Route,
 * Stop, BusInfo, ArrivalInfo and RouteGroups. Fault strings in the shared DataServer.faults map
 * make one node answer wrongly, and the later tests count what is left in hostPool to see which
 * hosts a call used up.
 */
package tw.valnolix.bus.api;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DataServer;
import tw.valnolix.bus.model.ArrivalInfo;
import tw.valnolix.bus.model.BusInfo;
import tw.valnolix.bus.model.Route;
import tw.valnolix.bus.model.Stop;
import tw.valnolix.bus.model.StopGroup;

/** BusApi's calls through the data-server stand-in (stubs/server, its data.txt), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BusApiTest {
    Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.start();
    }

    @After
    public void clearFaults() {
        // Faults are keyed by host in a static map, so without this a node set to fail in one test
        // would still fail in the next.
        DataServer.faults.clear();
    }

    BusApi api(int mode) {
        return new BusApi(context, mode);
    }

    /** A BusApi whose pool hands out its hosts in list order: node1, node2, node3, node0. */
    BusApi inOrder(int mode) {
        BusApi api = new BusApi(context, mode);
        // nextInt always giving 0 makes the pool take its first remaining host each time, so a
        // test knows node1 answers first and node0 last.
        api.hostPool.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        return api;
    }

    static void fault(int node, String fault) {
        // Host names follow nodeN.transit.example, so fault(1, ...) hits the first host inOrder
        // hands out.
        DataServer.faults.put("node" + node + ".transit.example", fault);
    }

    static Route route(int type, int id, String startStop) {
        Route r = new Route(type);
        r.routeId = id;
        r.startStop = startStop;
        return r;
    }

    static Stop stop(int type, int routeId, int direction, int stopId) {
        Stop s = new Stop(type);
        s.routeId = routeId;
        s.direction = direction;
        s.stopId = stopId;
        // Status 3 is preset so a test can see whether updateArrivals keeps or overwrites it.
        s.stopStatus = 3;
        return s;
    }

    static BusInfo bus(int type, String plate) {
        BusInfo b = new BusInfo(type);
        // The plate goes in stationName, the field updateStops finds each bus by.
        b.stationName = plate;
        return b;
    }

    @Test
    public void loadRouteByIdGivesStopsByDirectionAndBuses() {
        Route asked = route(1, 307, null);
        // cityName and endStop are set because loadRoute copies them into each stop's destination:
        // cityName on the forward side (stop 1002), endStop on the backward side (stop 1101).
        asked.cityName = "臺北";
        asked.endStop = "撫遠街";
        Route r = api(1).loadRoute(asked);
        assertEquals(2, r.forwardStops.size());
        assertEquals(1, r.backwardStops.size());
        Stop s = r.findStopById(true, 1002);
        assertEquals("TPE1002", s.code);
        assertEquals(2, s.sequence);
        assertEquals("未發車", s.etaText);
        assertEquals(307, s.routeId);
        assertEquals("臺北", s.destination);
        assertEquals("撫遠街", r.findStopById(false, 1101).destination);
        assertEquals(121.4718, s.longitude, 1e-9);
        assertEquals(25.0209, s.latitude, 1e-9);
        // infos keeps the reply's bus order, so index 1 is the second bus, and each bus gets the
        // route's id 307.
        BusInfo b = r.infos.get(1);
        assertEquals("KKA-5678", b.stationName);
        assertEquals(12, b.typeCode);
        assertEquals(80, b.distance);
        assertEquals(307, b.routeId);
        assertEquals(2, r.infos.size());
    }

    @Test
    public void loadRouteByStartStopAndUnknownRoute() {
        // With routeId -1 the route is asked for by its startStop; its stops keep routeId -1
        // rather than taking an id from the reply, and no buses come back.
        Route r = api(1).loadRoute(route(5, -1, "干城站"));
        assertEquals(2, r.forwardStops.size());
        assertEquals(5001, r.forwardStops.get(0).stopId);
        assertEquals(5101, r.backwardStops.get(0).stopId);
        assertEquals(-1, r.forwardStops.get(0).routeId);
        assertTrue(r.infos.isEmpty());
        // An unknown route id gives null, not an empty Route.
        assertNull(api(1).loadRoute(route(1, 999, null)));
    }

    @Test
    public void loadRouteBriefGivesIdsEtasAndBuses() {
        // The brief load fills ids, etas and buses but no stop codes, and only stops with a status
        // text get etaText.
        Route r = api(1).loadRouteBrief(route(1, 307, null));
        assertEquals(3, r.allStops.size());
        Stop s = r.findStopById(true, 1002);
        assertEquals(-1, s.estimatedTime);
        assertEquals("未發車", s.etaText);
        assertNull(r.findStopById(true, 1001).etaText);
        assertNull(s.code);
        assertEquals(2, r.infos.size());
    }

    @Test
    public void updateArrivalsAnswersEachStopInOrder() {
        // Answers come back in the order asked, whatever the mix of types (1, 5 and 2 here).
        Stop[] etas = api(1).updateArrivals(new Stop[] { stop(1, 307, 1, 1101), stop(5, 160, 1, 5002), stop(2, 936, 0, 9361) });
        assertEquals(600, etas[0].estimatedTime);
        // The 3 preset by stop() survives, so this answer leaves stopStatus alone.
        assertEquals(3, etas[0].stopStatus);
        assertEquals(-3, etas[1].estimatedTime);
        assertEquals("末班駛離", etas[1].etaText);
        assertEquals(-50, etas[2].estimatedTime);
        // A type 2 stop also gets its sequence filled, here 1.
        assertEquals(1, etas[2].sequence);
        // One stop the reply can't match, 1101 asked for in direction 0, makes the whole call give
        // null rather than a partial array.
        assertNull(api(1).updateArrivals(new Stop[] { stop(1, 307, 0, 1101) }));
    }

    @Test
    public void updateStopsFindsEachBusOrGivesLevelAlone() {
        BusInfo[] buses = api(1).updateStops(new BusInfo[] { bus(1, "KKA-1234"), bus(1, "HWA-100"), bus(1, "AAA-000") });
        assertEquals(307, buses[0].routeId);
        assertEquals(2, buses[0].sequence);
        assertEquals(120, buses[0].distance);
        assertEquals(3, buses[0].minutes);
        assertEquals(121.4681, buses[0].longitude, 1e-9);
        assertEquals(1, buses[0].busType);
        assertEquals(9102, buses[1].routeId);
        assertEquals(10, buses[1].busType);
        // AAA-000 is not in the reply: it keeps its plate, routeId stays 0 and busType is 1.
        assertEquals(0, buses[2].routeId);
        assertEquals(1, buses[2].busType);
        assertEquals("AAA-000", buses[2].stationName);
    }

    @Test
    public void loadRegionsGivesACitysBikeStations() {
        ArrivalInfo[] bikes = api(1).loadRegions(1);
        assertEquals(2, bikes.length);
        assertEquals("市府站", bikes[0].stopName);
        assertEquals("信義區", bikes[0].direction);
        assertEquals(12, bikes[0].upCount);
        assertEquals(8, bikes[0].downCount);
        assertEquals(25.0408, bikes[0].latitude, 1e-9);
        assertEquals(0, bikes[1].enabled);
        // type is the city asked for, 1.
        assertEquals(1, bikes[1].type);
        // A city with no stations, 9, gives null instead of an empty array.
        assertNull(api(1).loadRegions(9));
    }

    @Test
    public void loadRouteGroupsGivesGroupsWithStopsAndBuses() {
        RouteGroups groups = api(1).loadRouteGroups(9102);
        assertEquals(2, groups.stops.size());
        // getStop takes a group id (1 or 2), not a list position.
        StopGroup g = groups.getStop(1);
        assertEquals("往臺北", g.groupName);
        assertEquals("HWY91022", g.findStopById(91022).code);
        // A stop inside a group carries the group's id as routeId, 1 here, while a bus keeps the
        // route's 9102 and carries the group id as stopId.
        assertEquals(1, g.findStopById(91022).routeId);
        assertEquals(121.3011, g.getStopAt(0).longitude, 1e-9);
        BusInfo b = g.infos.getFirst();
        assertEquals("HWA-100", b.stationName);
        assertEquals(9102, b.routeId);
        assertEquals(1, b.stopId);
        assertTrue(groups.getStop(2).infos.isEmpty());
    }

    @Test
    public void loadRouteGroupsBriefStaysBriefWhenItRetries() {
        // node1 sends a broken reply, so the call falls through to node2; the asserts check that
        // the retry still made the brief request, with etas but no codes.
        fault(1, "OK_,2_,2_,2_,2\nERROR");
        RouteGroups groups = inOrder(1).loadRouteGroupsBrief(9102);
        Stop s = groups.getStop(2).findStopById(91031);
        assertEquals(7, s.estimatedTime);
        assertEquals(1, s.direction);
        assertNull(s.code);
        assertEquals(1, groups.getStop(1).infos.size());
    }

    @Test
    public void fetchPageMovesOnFromEachFaultUntilNoHostIsLeft() {
        // node1, node2 and node3 each fail in a different way; inOrder makes the call try them in
        // turn until node0, the last host, answers with all three stops.
        fault(1, "503");
        fault(2, "BUSY_,2_,2_,2_,2");
        fault(3, "OK_,2_,0_,2_,2");
        BusApi api = inOrder(1);
        assertEquals(3, api.loadRoute(route(1, 307, null)).allStops.size());
        // Every host handed out is gone from the pool afterwards, node0 included.
        assertFalse(api.hostPool.hasHosts());
        // node1 to node3 still fail, as faults are cleared only after the test, so with node0
        // failing too a new BusApi runs out of hosts and loadRoute gives null.
        fault(0, "500");
        assertNull(inOrder(1).loadRoute(route(1, 307, null)));
    }

    @Test
    public void dataVersionsAreCheckedAsTheModeNeeds() {
        // The same node1 reply is accepted in some modes and passed over in others: three hosts
        // left means node1 answered (modes 5 and 0), two means node2 did (modes 1, 2 and 8).
        fault(1, "OK_,2_,0_,2_,0");
        int[][] hostsLeft = { { 1, 2 }, { 2, 2 }, { 5, 3 }, { 8, 2 }, { 0, 3 } };
        for (int[] modeAndLeft : hostsLeft) {
            BusApi api = inOrder(modeAndLeft[0]);
            // The call succeeds in every mode; only the host count tells the modes apart.
            assertEquals(2, api.loadRegions(1).length);
            assertEquals("mode " + modeAndLeft[0], modeAndLeft[1], api.hostPool.hosts.size());
        }
    }

    @Test
    public void malformedRowsFailOnlyTheirRowOrTheWholeCall() {
        // FAA-002's row in the reply is malformed, so only that bus is marked with routeId -1
        // while FAA-001 still gets 936.
        BusInfo[] buses = api(1).updateStops(new BusInfo[] { bus(2, "FAA-001"), bus(2, "FAA-002") });
        assertEquals(936, buses[0].routeId);
        assertEquals(-1, buses[1].routeId);
        Stop[] etas = api(1).updateArrivals(new Stop[] { stop(2, 936, 0, 9362), stop(1, 307, 0, 1001) });
        assertEquals(-50, etas[0].estimatedTime);
        // The bad row for stop 9362 leaves etaText as the literal string "null", and the next stop
        // is still answered.
        assertEquals("null", etas[0].etaText);
        assertEquals(185, etas[1].estimatedTime);
        BusApi api = api(1);
        // City 5's reply fails as a whole on every host, so the call tries all four, empties the
        // pool and gives null.
        assertNull(api.loadRegions(5));
        assertFalse(api.hostPool.hasHosts());
    }

    @Test
    public void etasAreSecondsOrMinutesByTypeAsEachCallReadsThem() {
        // loadRoute and loadRouteBrief: types 0 and 1 in seconds, the others in minutes; codes stay
        assertEquals(5, api(1).loadRoute(route(0, 21, null)).allStops.get(0).estimatedTime);
        // 185 here matches what updateArrivals gives stop 1001 below, so both paths read type 1 as
        // seconds.
        assertEquals(185, api(1).loadRouteBrief(route(1, 307, null)).allStops.get(0).estimatedTime);
        Route taichung = api(1).loadRouteBrief(route(5, 160, null));
        assertEquals(180, taichung.findStopById(true, 5001).estimatedTime);
        assertEquals(-3, taichung.findStopById(true, 5002).estimatedTime);
        assertEquals(-99, taichung.findStopById(false, 5101).estimatedTime);
        // updateArrivals: only type 1 in seconds
        Stop[] etas = api(1).updateArrivals(new Stop[] { stop(1, 307, 0, 1001), stop(0, 21, 0, 2101), stop(5, 160, 1, 5001) });
        assertEquals(185, etas[0].estimatedTime);
        assertEquals(300, etas[1].estimatedTime);
        assertEquals(180, etas[2].estimatedTime);
        // route groups: as sent
        assertEquals(4, api(1).loadRouteGroups(9102).getStop(1).getStopAt(0).estimatedTime);
    }
}

/*
 * Holds a numbered, named route's stop groups twice: in a map for lookup by groupId and in a list
 * that keeps the order they were added.
 */
package tw.valnolix.bus.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import tw.valnolix.bus.model.StopGroup;

public class RouteGroups implements Serializable {
    public String name;
    public int number;

    public HashMap<Integer, StopGroup> stopsById;
    public LinkedList<StopGroup> stops;



    public RouteGroups(int number, String name) {
        this.number = number;
        this.name = name;
        stopsById = new HashMap<Integer, StopGroup>();
        stops = new LinkedList<StopGroup>();
    }

    /**
     * Adding a second stop with the same groupId replaces the map entry but appends to the list
     * again, so the list can then hold more entries than the map.
     */
    public void addStop(StopGroup stop) {
        stopsById.put(stop.groupId, stop);
        stops.add(stop);
    }

    /**
     * Returns null for a groupId that was never added.
     */
    public StopGroup getStop(int id) {
        return stopsById.get(id);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public StopGroup getStopAt(int i) {
        // LinkedList.get walks the list, so indexed access costs O(i).
        return stops.get(i);
    }
}

/*
 * Collects stops under a named group, keeping them in insertion order for index access and in a
 * map sorted by stop id for lookup.
 */
package tw.valnolix.bus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentSkipListMap;

public class StopGroup implements Serializable
{
	public String groupName;	//群組名稱
	public int groupId;			//群組識別號碼
	public ArrayList<Stop> stops = new ArrayList<Stop>();	//此群組中的所有站牌資訊
	public ConcurrentSkipListMap<Integer, Stop> stopsById = new ConcurrentSkipListMap<Integer, Stop>(); //依據ＩＤ找到站資訊
	public LinkedList<BusInfo> infos = new LinkedList<BusInfo>();

    public StopGroup(int id,String name) {
        groupId = id;
        groupName = name;
    }

    public void addStop(Stop stop) {
    	stops.add(stop);
    	// A repeated stopId replaces the map entry while the list keeps both stops, so getStopAt
    	// and findStopById can then disagree.
    	stopsById.put(stop.stopId, stop);
    }
    
    public Stop findStopById(int stopId) {
    	return stopsById.get(stopId);
    }
    
    public Stop getStopAt(int index)
    {
    	return stops.get(index);
    }
}

/*
 * Models a bus route with its stops split into forward and backward directions. addStop files each
 * stop into a direction list and two lookup maps, keyed by stop id and by sequence, which serve
 * the findStop methods. It also appends every stop to allStops, and getTitle prefixes the route
 * name with a bracketed region label chosen by type.
 */
package tw.valnolix.bus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class Route implements Serializable {
	public int type;
	public String cityName;	
	
	public int routeId;
	public String routeName;
	public String alias;
	public String code;
	public String startStop;
	public String endStop;
	public String od;
	public String uid;
	public int[] codes;
	public boolean sticky = false;
	
	public boolean loaded = false;
	
	public int directionFlag; //1 for 桃園、台中、高雄, 0 for others
	
	private HashMap<Integer, Stop> forwardById = new HashMap<Integer, Stop>();
	private HashMap<Integer, Stop> backwardById = new HashMap<Integer, Stop>();
	private HashMap<Integer, Stop> forwardBySeq = new HashMap<Integer, Stop>();
	private HashMap<Integer, Stop> backwardBySeq = new HashMap<Integer, Stop>();
	public ArrayList<Stop> forwardStops = new ArrayList<Stop>();	// 去站
	public ArrayList<Stop> backwardStops = new ArrayList<Stop>();	// 返站
	public LinkedList<Stop> allStops = new LinkedList<Stop>();
	
	public LinkedList<BusInfo> infos = new LinkedList<BusInfo>();

	public int[] orderIndexes;
	
	public Route(int type)
	{
    	this.type = type;
    	directionFlag = (type==3 || type==5 || type==8)? 1 : 0; // 桃園、台中、高雄
	}

	public void addStop(Stop stop) {
		
		// The direction test uses the stop's own typeFlag, not this route's directionFlag. A
		// second stop with the same id or sequence in one direction replaces the map entry, while
		// both stay in the list.
		if (stop.direction == stop.typeFlag) {
			forwardById.put(stop.stopId, stop);
			forwardBySeq.put(stop.stopSeq, stop);
			forwardStops.add(stop);
		}
		else {
			backwardById.put(stop.stopId, stop);
			backwardBySeq.put(stop.stopSeq, stop);
			backwardStops.add(stop);
		}
		allStops.add(stop);
	}
	
	public Stop findStopById(boolean forward, int stopId) {
    	// Returns null when no stop in that direction has the id.
    	return forward? forwardById.get(stopId) : backwardById.get(stopId);
    }
		
	public Stop findStopBySeq(boolean forward, int stopSeq)
	{
		return forward? forwardBySeq.get(stopSeq) : backwardBySeq.get(stopSeq);
	}
	
	public String getTitle() {
	    // Types 0, 1, 2, 3, 5, 7 and 8 have fixed labels; any other type, such as 4, falls back to
	    // cityName in brackets.
	    return (type==1)? "[台北]"+routeName : ((type==2)? "[新北]"+routeName : 
		    ((type==3)? "[桃園]"+routeName : ((type==5)? "[台中]"+routeName : 
		    ((type==7)? "[台南]"+routeName : ((type==8)? "[高雄]"+routeName : 
		    ((type==0)? "[市區]"+routeName : ("["+cityName+"]"+routeName)	) ) ) ) ) ); 	
	}
}

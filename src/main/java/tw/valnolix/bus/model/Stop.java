/*
 * Holds one stop on a route with its live bus records, plus three comparators used to order stops
 * and groups of stops. Equality is by stopId, direction and order only.
 */
package tw.valnolix.bus.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;

public class Stop implements Serializable {
	public int type;

	public int stopId;
	public int routeId;
	public int stopIdOld;
	public String code;
	public int stopSeq;
	public int sequence;
	public int order;
	public int direction;
	public int stopKind;
	
	public int stopStatus;
	public String stopName;
	public String routeName;
	public String destination;
	public String departure;
	public String heading;
	public String city;
	public String info;
	
	public int estimatedTime;
	public double distance;
	public String alias;
	
	public double longitude;
	public double latitude;
	
	public LinkedList<BusInfo> infos = new LinkedList<BusInfo>();
	public int routeIndex;	

	public int typeFlag;
	public String etaText; // ETA 時間顯示
	public String sortKey; // 排序鍵
	
	public Stop(int type)
	{
		this.type = type;
    	// typeFlag is 1 for types 3, 5 and 8 and 0 otherwise; Route.addStop compares direction
    	// with it to pick the forward list.
    	typeFlag = (type==3 || type==5 || type==8)? 1 : 0; // 桃園、台中、高雄
	}
	
	public void addInfo(BusInfo info) { infos.add(info); }	
	public void clearInfos() { if (infos != null) infos.clear(); }

	public static Comparator<Stop> etaComparator = new Comparator<Stop>(){
	    public int compare(Stop s1, Stop s2) {
	    	// Non-negative times sort ascending and any negative time sorts after them, so 120
	    	// comes before 300, which comes before -1. Between two negatives, the one whose
	    	// etaText contains a colon comes first.
	    	int i1 = s1.estimatedTime, i2 = s2.estimatedTime;
	    	if (i1 < 0 && i2 < 0) {
	    		// 兩者皆為負值時，etaText 含 ":" 者排在前面，兩者皆含時相等
	    		if (s1.etaText!=null && s1.etaText.contains(":"))
	    			return s2.etaText!=null && s2.etaText.contains(":") ? 0 : -1;
	    		if (s2.etaText!=null && s2.etaText.contains(":"))
	    			return 1;	    		
	    		return 0;
	    	}
	    	
	    	// 負值排在非負值的後面
	    	if (i1 < 0)
	    		return 1;
	    	if (i2 < 0)
	    		return -1;
	    	return i1>i2? 1 : (i1<i2? -1 : 0);
	    }
	};
	public static Comparator<Stop> nameComparator = new Comparator<Stop>(){
	    public int compare(Stop s1, Stop s2) {
	        // Both stops need a non-null sortKey, since compareTo is called on it directly.
	        return s1.sortKey.compareTo(s2.sortKey);
	    }
	};
	public static Comparator<LinkedList<Stop>> distanceComparator = new Comparator<LinkedList<Stop>>(){
	    public int compare(LinkedList<Stop> s1, LinkedList<Stop> s2) {
	    	// Lists compare by the distance of their first stop; an empty list compares equal to
	    	// any list.
	    	if (s1.size() == 0 || s2.size()==0)
	    		return 0;
	    	double mDist1 = s1.getFirst().distance;
	    	double mDist2 = s2.getFirst().distance;
	        return mDist1>mDist2? 1 : (mDist1<mDist2? -1 : 0);
	    }
	};

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Stop) {
			Stop s = (Stop)obj;
			return s.stopId==stopId && s.direction==direction && s.order==order;
		}
		return false;
	}
}

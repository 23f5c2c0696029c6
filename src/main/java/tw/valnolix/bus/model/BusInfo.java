/*
 * Describes one bus record whose direction, status and type codes are tested by small predicates.
 */
package tw.valnolix.bus.model;

import java.io.Serializable;

public class BusInfo implements Serializable {
	public int typeCode;
	public int statusCode;
	public int flagCode;
	public int routeId;
	public int mode;
	public int minutes;
	public int distance;
	public int typeFlag;
	
	public double longitude;
	public double latitude;
	
	public String note1;
	public String note2;
	
	public int busType;
	public Stop stop;
	public int stopId;
	public int stopIdOld;
	public int kind;
	public int direction;
	public boolean selected = false;
	public String stationName;
	public int sequence;

	
    public BusInfo(int type)
    {
    	busType = type;
    	// typeFlag is 1 only for bus types 3, 5 and 8, and isForward compares direction against
    	// it, so direction 1 is forward for type 5 and direction 0 is forward for type 1.
    	typeFlag = (busType==3 || busType==5 || busType==8)? 1 : 0; // 桃園、台中、高雄
    }
    
	/**
	 * Active requires both statusCode 0 or 1 and flagCode 0 or 3.
	 */
	public boolean isActive() {
		return (statusCode==0 || statusCode==1) && (flagCode==0 || flagCode==3);
	}

	public boolean isForward() {
		return direction == typeFlag;
	}
	
	public boolean isVisibleType() {
		switch (typeCode) {
			case 1:
            case 2:
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            	return true;
		}
		return false;
	}
}

/*
 * Holds one stop's arrival counts and formats them for display, with the outbound flag choosing
 * between upCount and downCount.
 */
package tw.valnolix.bus.model;

import android.location.Location;

public class ArrivalInfo {
	public int sequence;
	public int type;
	public int state;
	public int upCount;
	public int downCount;
	public String stopName;
	public String direction;
	public double latitude;
	public double longitude;
	public int enabled;
	
	public ArrivalInfo(int type) {
		this.type = type;
	}
	
	public String getSummary()
	{
		StringBuilder s = new StringBuilder();
		s.append("車輛：").append(upCount).append("　空位：").append(downCount);
		return s.toString();
	}
	
	public String describeAt(Location location) 
	{
		StringBuilder s = new StringBuilder();
		s.append(stopName);
		if (location != null) {
			double distance = distanceMeters(location.getLatitude(), location.getLongitude(), latitude, longitude);
			// Distance is converted to kilometres with two decimals, so 1234.5 m prints as 1.23.
			s.append(String.format("(距離：%.2f 公里)", distance/1000));
		}
		return s.toString();
	}
	
	public String countText(boolean outbound)
	{
		if (outbound)
			return (enabled==0)? "停用" : Integer.toString(upCount);
		else
			return (enabled==0)? "停用" : Integer.toString(downCount);
	}
	
	public int getDisplayLevel(boolean outbound)
	{
		// Returns 3 when disabled or the count is 0, 7 for counts under 10, and 5 for 10 or more.
		// For example, upCount 4 gives 7 and 12 gives 5; a negative count also falls in the
		// under-10 case and gives 7.
		if (outbound) {
			if (enabled == 0 || upCount == 0)
				return 3;
			return (upCount < 10)? 7:5;
		}
		else {
			if (enabled == 0 || downCount == 0)
				return 3;
			return (downCount < 10)? 7:5;
		}
	}
	
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371 km; one degree of
	 * latitude along a meridian comes to about 111195 m.
	 */
	static double distanceMeters(double startLat, double startLong, double endLat, double endLong) {
	    
		double R = 6371000; // m
	    double dLat = Math.toRadians(endLat-startLat);
	    double dLong = Math.toRadians(endLong-startLong);
	    double lat1 = Math.toRadians(startLat);
	    double lat2 = Math.toRadians(endLat);

	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	            Math.sin(dLong/2) * (Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLong/2)); 
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
	    return R * c; //distance m
	}
}

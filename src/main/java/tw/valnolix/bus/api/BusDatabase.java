/*
 * Reads bus routes, stops and fare rows from a local SQLite file and turns them into Route, Stop
 * and StopList objects. Every public query first calls open(), which opens the file once and keeps
 * the handle in the database field for later calls until close(). Columns are read by fixed
 * position rather than by name, so each method relies on the Routes and Stops tables keeping their
 * column order. Errors are caught and printed, and the method then returns null or false instead
 * of throwing.
 */
package tw.valnolix.bus.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import tw.valnolix.bus.app.DatabaseHelper;
import tw.valnolix.bus.model.BusInfo;
import tw.valnolix.bus.model.Route;
import tw.valnolix.bus.model.Stop;
import tw.valnolix.bus.model.StopList;

public class BusDatabase{
	/**
	 * Supplies the database name, database mode and sticky-route preferences used by the queries.
	 */
	Context context;
	/**
	 * Stays null until open() succeeds; all queries share this one read-only handle.
	 */
	SQLiteDatabase database;
	
	public BusDatabase(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true at once when a handle already exists. If opening throws, the field stays null,
	 * so the next query tries to open the file again.
	 */
	boolean open(){
		if(this.database != null){
			return true;
		}
		
		try{
			// The file name comes from AppConfig plus ".db" and is opened through DatabaseHelper
			// with schema version 1.
			String dbName = AppConfig.getDatabaseName(this.context) + ".db";
			this.database = new DatabaseHelper(this.context, dbName, null, 1).getReadableDatabase();
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// 取得縣市中所有路線
	public ArrayList<Route> getRoutes(int region, String query){
		// A null result means the database could not be opened or the query failed, which callers
		// can tell apart from an empty list.
		if(!this.open()){
			return null;
		}
		
		try{
			ArrayList<Route> resultRoutes = new ArrayList<Route>();
			int index = 0;

			// Keys are stored as "type,routeId" or "type,uid" and are checked after each row is
			// built.
			HashSet<String> routesSticky = PrefsHelper.getStickyRoutes(this.context);
			
			if(query == null)
				query = "";

			String q;
			
			// Region 1 also pulls in region 2 rows. Any mode other than 0 adds region 10 rows, and
			// the CASE ordering puts regions 1 and 2 before region 10.
			if(AppConfig.getDatabaseMode(this.context) == 0){
				if(region == 1)
					q = "SELECT * FROM Routes WHERE (region = '1' OR region = '2') AND (name LIKE ?) ORDER BY (CASE region WHEN 1 THEN 1 WHEN 2 THEN 1 WHEN 10 THEN 2 END), name ASC";
				else
					q = "SELECT * FROM Routes WHERE region = '%d' AND (name LIKE ?) ORDER BY region ASC, id ASC";
			}else{
				if(region == 1)
					q = "SELECT * FROM Routes WHERE (region = '1' OR region = '2' OR region = '10') AND (name LIKE ?) ORDER BY (CASE region WHEN 1 THEN 1 WHEN 2 THEN 1 WHEN 10 THEN 2 END), name ASC";
				else
					q = "SELECT * FROM Routes WHERE (region = '%d' OR region = '10') AND (name LIKE ?) ORDER BY region ASC, id ASC";
			}
			String sql = "";
			// Only the non-region-1 queries contain a %d placeholder, so only they go through
			// String.format.
			if(region == 1)
				sql = q;
			else
				sql = String.format(q, region);
			// prefix match on the route name
			Cursor c = this.database.rawQuery(sql, new String[]{query + "%"});
			c.moveToFirst();
			
			int od = c.getColumnIndex("od");
			int uid = c.getColumnIndex("uid");
			int city = c.getColumnIndex("city");
			
			int position = 0;
			while(position < c.getCount()){
				// Column 7 holds the route type; column 6 holds the route id, and a null id
				// becomes -1.
				Route r = new Route(c.getInt(7));

				if(!c.isNull(6))
					r.routeId = c.getInt(6);
				else
					r.routeId = -1;
					
				r.routeName = c.getString(1);
				r.startStop = c.getString(4);
				r.endStop = c.getString(5);
				
				// The od, uid and city columns may be missing from older tables, so they are
				// looked up by name and skipped when getColumnIndex returns -1.
				if(od != -1)
					r.od = c.getString(od);
				if(uid != -1 && !c.isNull(uid))
					r.uid = c.getString(uid);
				if(city != -1 && !c.isNull(city))
					r.cityName = c.getString(city);
				
				// Column 2 holds the main code and column 3 an optional comma list of extra codes.
				// For example, "12" and "34,56" merge into codes [12, 34, 56]. A non-numeric entry
				// makes parseInt throw, and the whole call returns null.
				if(c.getString(3) == null || c.getString(3).equals("")){
					r.codes = new int[1];
					r.codes[0] = c.getInt(2);
				}else{
					String mergeIds = c.getString(2) + "," + c.getString(3);
					String[] ids = mergeIds.split(",");

					r.codes = new int[ids.length];

					for(int i = 0 ; i<ids.length; i++){
						r.codes[i] = Integer.parseInt(ids[i]);
					}
				}

				//check if this route is a sticky one or not
				if (routesSticky.contains(r.type + "," + Integer.toString(r.routeId))) {
					// Sticky routes are inserted at a growing front index, which keeps them in
					// query order ahead of the others. For example, rows A, B, C with only B
					// sticky give [B, A, C].
					resultRoutes.add(index, r);
					r.sticky = true;
					index++;
				} else if (routesSticky.contains(r.type + "," + r.uid)) {
					resultRoutes.add(index, r);
					r.sticky = true;
					index++;
				} else {
					resultRoutes.add(r);
				}
				
				c.moveToNext();
				position++;
			}
			c.close();
			
			return resultRoutes;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Gives one StopList per distinct stop name within 500 m of the location, in the order the
	 * names are first met.
	 */
	public ArrayList<StopList> getNearbyStops(Location location){
		if(!this.open()){
			return null;
		}
		
		try{
			ArrayList<StopList> stopLists = new ArrayList<StopList>();
			
			double myLat = location.getLatitude();
			double myLong = location.getLongitude();
			// This is a cheap longitude band of ±0.02° (about 2.2 km at the equator). The query
			// has no latitude bound, so the exact distance check below does the real filtering.
			double diff = 0.02;
			
			String sql = String.format(Locale.US, "SELECT * FROM Stops WHERE longitude between %f and %f;", myLong-diff, myLong+diff);
			
			Cursor c = this.database.rawQuery(sql, null);
			c.moveToFirst();
			HashMap<String, StopList> nameStopList = new HashMap<String, StopList>();
			
			for(int i = 0; i < c.getCount(); i++){
				double thisLat = c.getDouble(12);
				double thisLong = c.getDouble(11);
				
				double distance = distanceMeters(myLat, myLong, thisLat, thisLong);
				
				// Rows inside the band but 500 m or more away are skipped. Only the cursor
				// advances for them.
				if(distance < 500){
					Stop s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.departure = c.getString(3);
					s.destination = c.getString(4);
					s.info = c.getString(5);
					s.stopSeq = c.getInt(6);
					s.stopIdOld = c.getInt(7);
					s.stopName = c.getString(8);
					s.sortKey = c.getString(9); // the route's name, as BusApi sets it
					s.direction = c.getInt(10);
					s.latitude = c.getDouble(12);
					s.longitude = c.getDouble(11);
					s.stopStatus = -50;
					s.distance = distance;

					// Stops with the same name from different routes are grouped into one shared
					// list.
					StopList stopList = nameStopList.get(s.stopName);
					if(stopList == null){
						stopList = new StopList();
						nameStopList.put(s.stopName, stopList);
						stopLists.add(stopList);
					}
					stopList.add(s);
				}
				
				c.moveToNext();
			}
			c.close();
			
			Iterator<StopList> itr = stopLists.iterator();
			while(itr.hasNext()){
				StopList sl = itr.next();
				sl.sortByName();
			}
			
			return stopLists;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the first Routes row matching region and code, or null when none matches or the
	 * query fails.
	 */
	public Route getRoute(int region, int code){
		if(!this.open()){
			return null;
		}
		
		try{
			String sql = String.format("SELECT * FROM Routes WHERE region = '%d' AND code = '%d';", region, code);
			Cursor c = this.database.rawQuery(sql, null);
			int od = c.getColumnIndex("od");
			
			if(c.getCount() > 0){
				c.moveToFirst();
				Route r = new Route(c.getInt(7));
				r.routeId = c.getInt(6);
				r.routeName = c.getString(1);
				r.startStop = c.getString(4);
				r.endStop = c.getString(5);
				
				if(od != -1)
					r.od = c.getString(od);
				
				// Unlike getRoutes, only null is checked here. An empty column 3 still works,
				// because "12,".split(",") drops the trailing empty string and yields [12].
				if(c.getString(3) == null){
					r.codes = new int[1];
					r.codes[0] = c.getInt(2);
				}else{
					String mergeIds = c.getString(2) + "," + c.getString(3);
					String[] ids = mergeIds.split(",");

					r.codes = new int[ids.length];

					for(int i = 0 ; i<ids.length; i++){
						r.codes[i] = Integer.parseInt(ids[i]);
					}
				}
				
				c.close();
				return r;
			}
			c.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Regions 1 and 2 share stop names, so a request for either searches both.
	 */
	public StopList getStopsByName(int region, String name){
		if(!this.open()){
			return null;
		}
		
		try{
			StopList stopList = new StopList();
			String sql = "";
			if(region == 1 || region == 2)
				sql = "SELECT * FROM Stops WHERE (region = '1' OR region = '2') AND name = ?";
			else
				sql = String.format("SELECT * FROM Stops WHERE region = '%d' AND name = ?", region);
			Cursor c = this.database.rawQuery(sql, new String[]{name});
			
			// When no stop has this name the result is null rather than an empty list.
			if(c.getCount() > 0){
				c.moveToFirst();
			
				for(int i =0 ; i<c.getCount(); i++){
					Stop s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.departure = c.getString(3);
					s.destination = c.getString(4);
					s.info = c.getString(5);
					s.stopSeq = c.getInt(6);
					s.stopIdOld = c.getInt(7);
					s.stopName = c.getString(8);
					s.sortKey = c.getString(9); // the route's name, as BusApi sets it
					s.direction = c.getInt(10);
					s.latitude = c.getDouble(12);
					s.longitude = c.getDouble(11);
					s.stopStatus = -50;
				
					stopList.add(s);
				
					c.moveToNext();
				}
			
				stopList.sortByName();
			
				c.close();
				return stopList;
			}
			c.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	/**
	 * Appends the route's stops to it in seqNo order and returns true only if at least one stop
	 * was found.
	 */
	public boolean loadStops(Route route){
		if(!this.open()){
			return false;
		}
		
		try{
			String sql = String.format("SELECT * FROM Stops WHERE region = '%d' AND routeId = '%d' ORDER BY seqNo ASC;", route.type, route.routeId);
			Cursor c = this.database.rawQuery(sql, null);
			
			if(c.getCount() > 0){
				c.moveToFirst();
				
				for(int i = 0; i < c.getCount(); i++){
					Stop s = new Stop(c.getInt(14));
					s.stopId = c.getInt(1);
					s.routeId = c.getInt(2);
					s.departure = c.getString(3);
					s.destination = c.getString(4);
					s.info = c.getString(5);
					s.stopSeq = c.getInt(6);
					s.stopIdOld = c.getInt(7);
					s.stopName = c.getString(8);
					s.direction = c.getInt(10);
					s.longitude = c.getDouble(11);
					s.latitude = c.getDouble(12);
					
					// When the direction equals the stop's typeFlag, the heading shows the
					// destination; otherwise it shows the departure.
					if(s.direction == s.typeFlag)
						s.heading = s.destination;
					else
						s.heading = s.departure;
					
					route.addStop(s);
					
					c.moveToNext();
				}
					
				c.close();
				return true;
			}
			c.close();
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	public Stop getStop(BusInfo bi){
		if(!this.open()){
			return null;
		}
		
		try{
			String sql = "";
			
			// Bus types 1 and 2 match by stopId across both regions. Type 5 also requires goBack
			// to equal the direction. Type 8 matches on stopIdOld instead of stopId.
			if(bi.busType == 1 || bi.busType == 2){
				sql = String.format("SELECT * FROM Stops WHERE routeId = '%d' AND stopId = '%d' AND (region = '1' OR region = '2')", bi.routeId, bi.stopId);
			}else if(bi.busType == 5){
				sql = String.format("SELECT * FROM Stops WHERE routeId = '%d' AND goBack = '%d' AND stopId = '%d' AND region = '5'", bi.routeId, bi.direction, bi.stopId);
			}else if(bi.busType == 8){
				sql = String.format("SELECT * FROM Stops WHERE routeId = '%d' AND goBack = '%d' AND stopIdOld = '%d' AND region = '8'", bi.routeId, bi.direction, bi.stopIdOld);
			}
			
			Cursor c = this.database.rawQuery(sql, null);
			
			if(c.getCount() > 0){
				c.moveToFirst();
				
				Stop s = new Stop(c.getInt(14));
				s.stopId = c.getInt(1);
				s.routeId = c.getInt(2);
				s.departure = c.getString(3);
				s.destination = c.getString(4);
				s.info = c.getString(5);
				s.stopName = c.getString(8);
				s.direction = c.getInt(10);
				// Coordinates are read with getFloat here, so they carry float precision, while
				// the other stop queries use getDouble.
				s.longitude = c.getFloat(11);
				s.latitude = c.getFloat(12);
				
				if(s.direction == s.typeFlag)
					s.heading = s.destination;
				else
					s.heading = s.departure;
				
				c.close();
				return s;
			}
			c.close();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	
		return null;
	}
	
	/**
	 * Each row becomes a map with the keys RouteName (column 1) and PriceCode (column 2), ordered
	 * by id. The result stays null when the table is empty or the query throws.
	 */
	public ArrayList<HashMap<String, String>> getTaichungPrices(){
		if(!this.open()){
			return null;
		}
		
		ArrayList<HashMap<String, String>> taichungPrices = null;
		
		try{
			String sql = "SELECT * FROM TaichungPrice ORDER BY id ASC";
			Cursor c = this.database.rawQuery(sql, null);
	
			if(c.getCount() > 0){
				c.moveToFirst();
				taichungPrices = new ArrayList<HashMap<String, String>>();
				for(int i = 0; i<c.getCount(); i++){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("RouteName", c.getString(1));
					item.put("PriceCode", c.getString(2));
					
					taichungPrices.add(item);
					
					c.moveToNext();
				}
			}
			c.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return taichungPrices;
	}
	
	/**
	 * Closes the handle only if open() ever succeeded.
	 */
	public void close(){
		if(this.database != null)
			this.database.close();
	}
	
	/**
	 * Haversine great-circle distance on a sphere of radius 6,371,000 m. For example, a pure 0.01°
	 * change in latitude gives 6371000 × 0.01 × π/180 ≈ 1112 m.
	 */
	public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
	    double radiusEarth = 6371000; 
	    double dLat = Math.toRadians(lat2 - lat1);
	    double dLng = Math.toRadians(lng2 - lng1);
	    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
	    // c is the central angle in radians; atan2 keeps it stable when a is near 0 or 1.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	    return radiusEarth * c;
	}
}

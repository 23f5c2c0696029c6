/*
 * Talks to a bus-data service over HTTP and turns its delimited text replies into Route, Stop,
 * BusInfo, ArrivalInfo and RouteGroups objects. Every request goes through fetchPage, which picks
 * a host from the pool, checks the status line and the data versions it carries, and hands back
 * only the payload line. The parsing methods build a command from requestPrefix, a command number
 * and arguments, then split the payload on markers such as "_@", "_|" and "_,". On failure,
 * fetchPage and the parsing methods call themselves again while hostPool.hasHosts() is true and
 * return null otherwise; loadNewestVersion returns -1 instead.
 */
package tw.valnolix.bus.api;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tw.valnolix.bus.R;
import tw.valnolix.bus.model.ArrivalInfo;
import tw.valnolix.bus.model.BusInfo;
import tw.valnolix.bus.model.Route;
import tw.valnolix.bus.model.Stop;
import tw.valnolix.bus.model.StopGroup;

public class BusApi {
	Context context;
	ApiHostPool hostPool;
	/**
	 * Chooses which data versions isUpToDate demands: 1 and 2 check the route and stop versions, 5
	 * the line version, 8 the time version, and any other value checks none.
	 */
	int mode;
	
	/**
	 * routeVersion, stopVersion, lineVersion and timeVersion start at -1 and are overwritten from
	 * the status line of each reply that contains OK.
	 */
	int routeVersion = -1, stopVersion = -1, lineVersion = -1, timeVersion = -1, extraVersion = -1;
	
	String statusMessage = "";
	
	/**
	 * Leads every command: the app_abbr string, a comma, the installed versionCode and a comma, so
	 * with an abbreviation of X and versionCode 7, loadRegions(4) sends "X,7,5,4".
	 */
	String requestPrefix;
	
	public BusApi(Context _context, int mode)
	{
		context = _context;
		this.mode = mode;
		hostPool = new ApiHostPool(_context);
		
		try
		{
			requestPrefix = context.getResources().getString(R.string.app_abbr) + ","
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ",";
		}
		catch(Exception ex)
		{
			// If the resource or package lookup throws, requests still go out with this fixed
			// prefix.
			requestPrefix = "UNKNOWN_APP,0,";
		}
	}
	
	public String fetchPage(String cmd)
	{
		try
		{
			// hostPool.nextHost() is called once per attempt, so each retry by recursion asks the
			// pool for its next host.
			String url = String.format("http://%s/%s/%s", hostPool.nextHost(), context.getString(R.string.app_abbr), cmd);
			System.out.println("URL = " + url);
			HttpGet httpRequest = new HttpGet(url);
			 
			httpRequest.setHeader(new BasicHeader("Cache-Control", "no-cache"));
			
			// While the pool reports more hosts, a slow host is given up after 10 seconds for both
			// connect and read; otherwise 0 is passed, which HttpConnectionParams treats as no
			// timeout, so that attempt waits without limit.
			int wait = hostPool.hasHosts() ? 10000 : 0;
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, wait);
			HttpConnectionParams.setSoTimeout(httpParameters, wait);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				System.out.println(strResult);
				// first line: status and data versions, second line: payload
				String[] result = strResult.split("\n");
				
				// Example status line "OK_,1_,2_,1_,1": statusMessage becomes "OK" and the route,
				// stop, line and time versions become 1, 2, 1 and 1. The check is a substring
				// match, and a status line with fewer than five fields or a reply with no second
				// line throws and is handled by the catch below.
				if(result[0].contains("OK"))
				{
					String[] info = result[0].split("_,");
					statusMessage = info[0];
					routeVersion = Integer.parseInt(info[1]);
					stopVersion = Integer.parseInt(info[2]);
					lineVersion = Integer.parseInt(info[3]);
					timeVersion = Integer.parseInt(info[4]);
					
					// A reply whose versions isUpToDate rejects for the current mode is discarded
					// like an error, and another host is tried.
					if(!isUpToDate())
					{
						return hostPool.hasHosts() ? fetchPage(cmd) : null;
					}
					else
						return result[1];
				}
				else
				{
					return hostPool.hasHosts() ? fetchPage(cmd) : null;
				}
				
			}
			else
			{
				return hostPool.hasHosts() ? fetchPage(cmd) : null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Every failure path, including parse errors, falls back to the same recursion; each
			// level adds a stack frame, and the method gives up only when hasHosts() returns
			// false.
			return hostPool.hasHosts() ? fetchPage(cmd) : null;
		}
	}
	
	private boolean isUpToDate()
	{
		// Mode 0 and any mode not listed accept every version; a listed mode fails when one of its
		// versions is not valid, e.g. mode 5 fails on lineVersion 3 or on the initial -1.
		if(mode == 1 || mode == 2)
		{
			if(!isValidVersion(routeVersion) || !isValidVersion(stopVersion))
				return false;
		}
		
		else if(mode == 5)
		{
			if(!isValidVersion(lineVersion))
				return false;
		}
		
		else if(mode == 8)
		{
			if(!isValidVersion(timeVersion))
				return false;
		}
		
		else if(mode == 0)
		{
		}
		
		return true;
	}
	
	/**
	 * Only versions 1 and 2 count as valid.
	 */
	private boolean isValidVersion(int version)
	{
		return version == 1 || version == 2;
	}
	
	/**
	 * Requests command 1 for the route's type and id, or for its startStop when routeId is -1.
	 * Returns a new Route that copies r's identity fields and holds the parsed stops and buses,
	 * leaving r itself unassigned. On failure it retries through itself while hosts remain and
	 * returns null otherwise, so callers must handle null.
	 */
	public Route loadRoute(Route r)
	{
		Route result = new Route(r.type);
		
		result.routeId = r.routeId;
		result.routeName = r.routeName;
		result.endStop = r.endStop;
		result.cityName = r.cityName;
		result.alias = r.alias;
		result.startStop = r.startStop;
		
		try
		{
			String cmd;
			if(r.routeId != -1)
				cmd = requestPrefix + "1," + r.type + "," + r.routeId;
			else
				cmd = requestPrefix + "1," + r.type + "," + r.startStop;
			
			String packedData = fetchPage(cmd);

			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			// The payload is split on "_@" into a stop section and an optional bus section; rows
			// inside each are separated by "_|" (escaped because split takes a regex) and fields
			// by "_,".
			String[] packs = packedData.split("_@");
			String[] row1 = packs[0].split("_\\|");
			
			String[] info = null;
			for(int i = 0; i < row1.length; i++)
			{
				info = row1[i].split("_,");
				// Each stop row needs at least seven fields; a missing or non-numeric required
				// field aborts the whole route, not just that row.
				Stop s = new Stop(r.type);
				s.stopId = Integer.parseInt(info[0]);
				s.direction = Integer.parseInt(info[1]);
				s.sequence = Integer.parseInt(info[2]);
				s.code = info[3];
				s.routeId = r.routeId;
				s.etaText = info[5];
				s.stopSeq = Integer.parseInt(info[6]);
				s.alias = r.endStop;
				s.city = r.cityName;
				s.sortKey = r.routeName;
				
				// Stops whose direction equals typeFlag take the route's cityName as destination,
				// and the others take r.endStop.
				if(s.direction == s.typeFlag)
					s.destination = s.city;
				else
					s.destination = s.alias;
				
				try
				{
					// Negative values pass through unchanged for every type. For example, type 3
					// with 4 becomes 240 and -3 stays -3; an unparsable value becomes -99.
					int v = Integer.parseInt(info[4]);
					
					// types 0 and 1 are sent as-is, the others in minutes
					if(r.type == 0 || r.type == 1)
						s.estimatedTime = v;
					else
						s.estimatedTime = v < 0 ? v : v * 60;
				}
				catch(Exception ex)
				{
					s.estimatedTime = -99;
				}
				
				try
				{
					// Coordinates are optional; any failure while reading them is swallowed and
					// leaves longitude and latitude unset by this code.
					if(info.length >= 8)
					{
						s.longitude = Double.parseDouble(info[7]);
						s.latitude = Double.parseDouble(info[8]);
					}
				}
				catch(Exception ex)
				{
				}
				
				result.addStop(s);
			}
			
			// Bus rows need nine required fields followed by two coordinates, whose failures are
			// swallowed.
			if(packs.length > 1)
			{
				String[] row2 = packs[1].split("_\\|");
				for(int i = 0; i < row2.length; i++)
				{
					info = row2[i].split("_,");
					BusInfo b = new BusInfo(r.type);
					b.stationName = info[0];
					b.mode = Integer.parseInt(info[1]);
					b.typeCode = Integer.parseInt(info[2]);
					b.statusCode = Integer.parseInt(info[3]);
					b.sequence = Integer.parseInt(info[4]);
					b.distance = Integer.parseInt(info[5]);
					b.direction = Integer.parseInt(info[6]);
					b.flagCode = Integer.parseInt(info[7]);
					b.minutes = Integer.parseInt(info[8]);
					b.routeId = r.routeId;
					
					try
					{
						b.longitude = Double.parseDouble(info[9]);
						b.latitude = Double.parseDouble(info[10]);
					}
					catch(Exception ex)
					{
					}
					
					result.infos.add(b);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The retry starts over with a new fetchPage call, which itself may already have
			// walked through several hosts.
			return hostPool.hasHosts() ? loadRoute(r) : null;
		}
		
		return result;
	}
	
	/**
	 * Lighter form using command 2: stop rows carry only id, direction, an estimate and an
	 * optional etaText, and the returned Route keeps only r's type, with none of r's name, city or
	 * stop fields copied. Bus rows and the retry-or-null behaviour match loadRoute.
	 */
	public Route loadRouteBrief(Route r)
	{
		Route result = new Route(r.type);

		try
		{
			String cmd;
			if(r.routeId != -1)
				cmd = requestPrefix + "2," + r.type + "," + r.routeId;
			else
				cmd = requestPrefix + "2," + r.type + "," + r.startStop;
			
			String packedData = fetchPage(cmd);
			
			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			String[] packs = packedData.split("_@");
			String[] row1 = packs[0].split("_\\|");
			
			String[] info = null;
			for(int i = 0; i < row1.length; i++)
			{
				info = row1[i].split("_,");
				Stop s = new Stop(r.type);
				s.stopId = Integer.parseInt(info[0]);
				s.direction = Integer.parseInt(info[1]);
				s.routeId = r.routeId;
				
				try
				{
					int v = Integer.parseInt(info[2]);
					
					if(r.type == 0 || r.type == 1)
						s.estimatedTime = v;
					else
						s.estimatedTime = v < 0 ? v : v * 60;
				}
				catch(Exception ex)
				{
					s.estimatedTime = -99;
				}
				
				if(info.length >= 4)
				{
					s.etaText = info[3];
				}
				
				result.addStop(s);
			}

			if(packs.length > 1)
			{
				String[] row2 = packs[1].split("_\\|");
				for(int i = 0; i < row2.length; i++)
				{
					info = row2[i].split("_,");
					BusInfo b = new BusInfo(r.type);
					b.stationName = info[0];
					b.mode = Integer.parseInt(info[1]);
					b.typeCode = Integer.parseInt(info[2]);
					b.statusCode = Integer.parseInt(info[3]);
					b.sequence = Integer.parseInt(info[4]);
					b.distance = Integer.parseInt(info[5]);
					b.direction = Integer.parseInt(info[6]);
					b.flagCode = Integer.parseInt(info[7]);
					b.minutes = Integer.parseInt(info[8]);
					b.routeId = r.routeId;
					
					try
					{
						b.longitude = Double.parseDouble(info[9]);
						b.latitude = Double.parseDouble(info[10]);
					}
					catch(Exception ex)
					{
					}
					
					result.infos.add(b);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? loadRouteBrief(r) : null;
		}
		
		return result;
	}

	/**
	 * Sends one batched command 3 for all given stops and returns fresh Stop objects in the same
	 * order. Each carries the type and stopStatus of the matching input plus the newly parsed
	 * estimate and extra field; route, stop id and direction are not copied. Null is returned once
	 * no host is left.
	 */
	public Stop[] updateArrivals(Stop[] input)
	{
		try
		{
			String data = "";
			for(int i = 0; i < input.length; i++)
			{
				// Each stop contributes four fields and a trailing comma, e.g. type 2, route 15,
				// direction 0 and stop 301 give "2,15,0,301,".
				data += input[i].type
						+ "," + input[i].routeId
						+ "," + input[i].direction
						+ ","+ input[i].stopId + ",";
			}

			System.out.println(data);
			
			String packedData = fetchPage(requestPrefix + "3," + data);

			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			String[] data1 = packedData.split("_\\|");
			String[] d = null;
			
			// Rows are matched to input by index; a reply with more rows than input throws on
			// input[i] and the whole batch is retried, while fewer rows give a shorter array.
			Stop[] result = new Stop[data1.length];
			
			for(int i = 0; i < result.length; i++)
			{
				d = data1[i].split("_,");
				Stop s = new Stop(input[i].type);
				s.stopStatus = input[i].stopStatus;
				
				try
				{
					int v = Integer.parseInt(d[0]);
					
					// Unlike loadRoute, only type 1 is kept as sent here; type 0 is converted from
					// minutes too, e.g. 2 becomes 120.
					if(input[i].type == 1)
						s.estimatedTime = v;
					else
						s.estimatedTime = v < 0 ? v : v * 60;
				}
				catch(Exception ex)
				{
					s.estimatedTime = -99;
				}
				
				try
				{
					if(d.length > 1)
					{
						// The second field is read as a sequence for type 2 only when the estimate
						// is -50, and as etaText for types 5 and 8; other types ignore it.
						if(input[i].type == 2)
						{
							if(s.estimatedTime == -50)
								s.sequence = Integer.parseInt(d[1]);
						}
						else if(input[i].type == 5 || input[i].type == 8)
						{
							s.etaText = d[1];
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// A bad second field keeps the estimate but sets sequence to 0 and etaText to
					// the literal string "null".
					s.sequence = 0;
					s.etaText = "null";
				}

				result[i] = s;
			}
			
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? updateArrivals(input) : null;
		}
	}
	
	/**
	 * Reply rows are matched to input by position. A row with a single field updates only routeId.
	 */
	public BusInfo[] updateStops(BusInfo[] input)
	{
		try
		{
			String data = "";
			for(int i = 0; i < input.length; i++)
			{
				// For example, busType 2 and stationName AB-12 add "2,AB-12," to the argument
				// list.
				data += input[i].busType + "," + input[i].stationName + ",";
			}

			System.out.println(data);
			
			String packedData = fetchPage(requestPrefix + "4," + data);

			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			String[] data1 = packedData.split("_\\|");
			String[] d = null;
			
			BusInfo[] result = new BusInfo[data1.length];
			
			for(int i = 0; i < result.length; i++)
			{
				d = data1[i].split("_,");
				// Each result keeps the input's busType and stationName unless the reply's twelfth
				// field replaces busType.
				BusInfo b = new BusInfo(input[i].busType);
				b.stationName = input[i].stationName;
				
				try
				{
					// Full rows need twelve fields: routeId, direction, sequence, mode, typeCode,
					// statusCode, distance, flagCode, minutes, two coordinates and busType. This
					// field order differs from the bus rows parsed in loadRoute.
					b.routeId = Integer.parseInt(d[0]);
					
					if(d.length > 1)
					{
						b.direction = Integer.parseInt(d[1]);
						b.sequence = Integer.parseInt(d[2]);
						b.mode = Integer.parseInt(d[3]);
						b.typeCode = Integer.parseInt(d[4]);
						b.statusCode = Integer.parseInt(d[5]);
						b.distance = Integer.parseInt(d[6]);
						b.flagCode = Integer.parseInt(d[7]);
						b.minutes = Integer.parseInt(d[8]);
						
						try
						{
							b.longitude = Double.parseDouble(d[9]);
							b.latitude = Double.parseDouble(d[10]);
						}
						catch(Exception ex)
						{
						}
						
						b.busType = Integer.parseInt(d[11]);
					}
				}
				catch(Exception ex)
				{
					// Route id -1 marks a row that could not be parsed, while the rest of the batch
					// is still returned.
					ex.printStackTrace();
					b.routeId = -1;
				}
				result[i] = b;
			}
			
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? updateStops(input) : null;
		}
	}
	
	/**
	 * Sends command 5 with the given id. Each row must have nine fields: sequence, direction text,
	 * stop name, state, up and down counts, longitude, latitude and enabled. Any bad row makes the
	 * whole list be fetched again rather than being marked as in updateStops.
	 */
	public ArrivalInfo[] loadRegions(int id)
	{
		try
		{
			String cmd = requestPrefix + "5," + id;
			String packedData = fetchPage(cmd);

			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			String[] data1 = packedData.split("_\\|");
			String[] d = null;
			
			ArrivalInfo[] result = new ArrivalInfo[data1.length];
			
			for(int i = 0; i < result.length; i++)
			{
				d = data1[i].split("_,");
				ArrivalInfo a = new ArrivalInfo(id);
				a.sequence = Integer.parseInt(d[0]);
				a.direction = d[1];
				a.stopName = d[2];
				a.state = Integer.parseInt(d[3]);
				a.upCount = Integer.parseInt(d[4]);
				a.downCount = Integer.parseInt(d[5]);
				a.longitude = Double.parseDouble(d[6]);
				a.latitude = Double.parseDouble(d[7]);
				a.enabled = Integer.parseInt(d[8]);
				
				result[i] = a;
			}
			
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? loadRegions(id) : null;
		}
	}
	

	/**
	 * Fetches type 10 data for one route as command 1 and returns a RouteGroups of StopGroups,
	 * each holding its stops and optional buses.
	 */
	public RouteGroups loadRouteGroups(int routeID)
	{
		RouteGroups r = null;
		
		try
		{
			String cmd = requestPrefix + "1,10," + routeID;
			
			String packedData = fetchPage(cmd);

			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			// Groups are separated by "_||". This split must come before the "_|" row split, since
			// splitting on "_|" first would also cut every group boundary and leave stray "|"
			// characters.
			String[] packs = packedData.split("_\\|\\|");
			String[] row2;
			String[] info = null;
			
			r = new RouteGroups(routeID, null);
			
			for(String pack : packs)
			{
				// Each group splits on "_@" into id, name, stop rows and an optional fourth part
				// of bus rows; fewer than three parts throws and retries the whole request.
				String[] header = pack.split("_@");
				
				StopGroup sg = new StopGroup(Integer.parseInt(header[0]), header[1]);
				r.addStop(sg);
				
				row2 = header[2].split("_\\|");
				for(int i = 0; i < row2.length; i++)
				{
					info = row2[i].split("_,");
					Stop s = new Stop(10);
					s.stopId = Integer.parseInt(info[0]);
					s.direction = Integer.parseInt(info[1]);
					s.sequence = Integer.parseInt(info[2]);
					s.code = info[3];
					// Stops take the group id as their route and buses as their stop, while a bus's
					// routeId keeps the requested route id.
					s.routeId = sg.groupId;
					
					try
					{
						// Estimates for type 10 are kept as sent, with no minutes conversion.
						s.estimatedTime = Integer.parseInt(info[4]);
					}
					catch(Exception ex)
					{
						s.estimatedTime = -99;
					}
					
					try
					{
						// Coordinates sit at fields 7 and 8; fields 5 and 6 are not read here.
						s.longitude = Double.parseDouble(info[7]);
						s.latitude = Double.parseDouble(info[8]);
					}
					catch(Exception ex)
					{
					}
					
					sg.addStop(s);
				}
				
				if(header.length > 3)
				{
					String[] row3 = header[3].split("_\\|");
					for(int i = 0; i < row3.length; i++)
					{
						info = row3[i].split("_,");
						BusInfo b = new BusInfo(10);
						b.stationName = info[0];
						b.mode = Integer.parseInt(info[1]);
						b.typeCode = Integer.parseInt(info[2]);
						b.statusCode = Integer.parseInt(info[3]);
						b.sequence = Integer.parseInt(info[4]);
						b.distance = Integer.parseInt(info[5]);
						b.direction = Integer.parseInt(info[6]);
						b.flagCode = Integer.parseInt(info[7]);
						b.minutes = Integer.parseInt(info[8]);
						b.routeId = r.number;
						b.stopId = sg.groupId;
						
						try
						{
							b.longitude = Double.parseDouble(info[9]);
							b.latitude = Double.parseDouble(info[10]);
						}
						catch(Exception ex)
						{
						}
						
						sg.infos.add(b);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? loadRouteGroups(routeID) : null;
		}
		
		return r;
	}
	
	/**
	 * Brief form of loadRouteGroups using command 2: stops carry only id, direction and the raw
	 * estimate, while groups and bus rows are parsed the same way.
	 */
	public RouteGroups loadRouteGroupsBrief(int routeID)
	{
		RouteGroups r = null;
		try
		{
			String cmd = requestPrefix + "2,10," + routeID;
			
			String packedData = fetchPage(cmd);
			
			if(packedData == null || packedData.contains("ERROR"))
				throw new Exception();
			
			String[] packs = packedData.split("_\\|\\|");
			String[] row2;
			String[] info = null;
			
			r = new RouteGroups(routeID, null);
			
			for(String pack : packs)
			{
				String[] header = pack.split("_@");
				
				StopGroup sg = new StopGroup(Integer.parseInt(header[0]), header[1]);
				r.addStop(sg);
				
				row2 = header[2].split("_\\|");
				for(int i = 0; i < row2.length; i++)
				{
					info = row2[i].split("_,");
					Stop s = new Stop(10);
					s.stopId = Integer.parseInt(info[0]);
					s.direction = Integer.parseInt(info[1]);
					s.routeId = sg.groupId;
					
					try
					{
						s.estimatedTime = Integer.parseInt(info[2]);
					}
					catch(Exception ex)
					{
						s.estimatedTime = -99;
					}
					
					sg.addStop(s);
				}
				
				if(header.length > 3)
				{
					String[] row3 = header[3].split("_\\|");
					for(int i = 0; i < row3.length; i++)
					{
						info = row3[i].split("_,");
						BusInfo b = new BusInfo(10);
						b.stationName = info[0];
						b.mode = Integer.parseInt(info[1]);
						b.typeCode = Integer.parseInt(info[2]);
						b.statusCode = Integer.parseInt(info[3]);
						b.sequence = Integer.parseInt(info[4]);
						b.distance = Integer.parseInt(info[5]);
						b.direction = Integer.parseInt(info[6]);
						b.flagCode = Integer.parseInt(info[7]);
						b.minutes = Integer.parseInt(info[8]);
						b.routeId = r.number;
						b.stopId = sg.groupId;
						
						try
						{
							b.longitude = Double.parseDouble(info[9]);
							b.latitude = Double.parseDouble(info[10]);
						}
						catch(Exception ex)
						{
						}
						
						sg.infos.add(b);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return hostPool.hasHosts() ? loadRouteGroupsBrief(routeID) : null;
		}
		
		return r;
	}

	
	
	
	/**
	 * The newest version code of the app, or -1 when no host answered.
	 */
	public int loadNewestVersion()
	{
		try
		{
			// A non-numeric payload also ends in -1. Whether fetchPage accepts the reply still
			// depends on the versions isUpToDate checks for this instance's mode.
			return Integer.parseInt(fetchPage(requestPrefix + "0").trim());
		}
		catch(Exception ex)
		{
			return -1;
		}
	}
}

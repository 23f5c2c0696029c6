/*
 * Loads estimated arrival times for a Taichung route into the two stop lists of a RouteQuery
 * screen. It first tries one XML endpoint and falls back to a second if the request fails, returns
 * a non-OK status or yields no outbound stops. Parsing runs on a worker thread, while every change
 * to the lists and adapters is posted to routeQuery.handler so it happens in order on that
 * handler's thread. The queryType field is shared by consecutive Query threads and decides which
 * endpoint the next thread calls.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaichungQuery implements RouteRequester {
	RouteQuery routeQuery;
	Intent intent;
	/**
	 * Saved string of low-floor bus ids, matched against a car id by substring search; it is empty
	 * when no value is stored.
	 */
	String lowFloorBus;
	int queryType;
	
	TaichungQuery(RouteQuery rq) {
		routeQuery = rq;
		intent = rq.getIntent();
		rq.initAD("YOUR_VPON_QUERY_BANNER_ID");
		
		SharedPreferences prefs = rq.getSharedPreferences("twbus", Context.MODE_PRIVATE);
		lowFloorBus = prefs.getString("tcLowFloorBus", "");
	}

	@Override
	public void getBusTimes() {
		// Resets the choice to the first endpoint for every new refresh, including after an
		// earlier fallback.
		queryType = 1;
		new Query().start();
	}
	
	@Override
	public String[] getDests() {
		// Returns the two direction labels from the intent, followed by a fixed third string.
		return new String[]{intent.getStringExtra("dest1"), intent.getStringExtra("dest2"), "往 "};
	}
	
	class Query extends Thread { 
		public void run() {
			Log.i("TaichungQuery", "Query Start: queryType = " + queryType);
	        String urlGet;
	        
	        if (queryType == 1) {
	        	urlGet = "http://citybus.taichung.gov.tw/xmlbus2/GetEstimateTime.xml?routeIds=";
	        } else {
	        	urlGet = "http://citybus.taichung.gov.tw/APIs/getxml.ashx?h=EstimateTime&routeids=";
	        }
	        
	        urlGet += intent.getStringExtra("route");
	        HttpGet httpGetRequest = new HttpGet(urlGet);
	        
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String HTMLData = EntityUtils.toString(httpResponse.getEntity());
					int startIndex = 0;
			        int endIndex = 0;
			        String goBack, time1, time2;
			        int count = 0;
			        
					// Posted before any item is added, so the clear always runs ahead of the adds
					// queued below.
					routeQuery.handler.post(new Runnable() {
						public void run() {
					    	routeQuery.stopList1.clear();
					    	routeQuery.stopList2.clear();
						}
					});
					
					// Car id for each parsed stop, kept so each stop can be compared with the
					// previous one. Up to 400 stops are stored.
					String[] car = new String[400];
					
			        while (HTMLData.indexOf("StopName", startIndex) != -1) {
			        	// 站名
			        	startIndex = HTMLData.indexOf("StopName", startIndex) + 10;
			        	// Each value is read as an attribute of the form name="value": the offset
			        	// is the name's length plus 2, and the value ends at the next quote.
			        	endIndex = HTMLData.indexOf("\"", startIndex);
			        	final String stopName = HTMLData.substring(startIndex, endIndex);
			        	
			        	// 是否為去程
			        	startIndex = HTMLData.indexOf("GoBack", startIndex) + 8;
			        	endIndex = HTMLData.indexOf("\"", startIndex);
			        	goBack = HTMLData.substring(startIndex, endIndex);
			        	
			        	// 預估時間
			        	startIndex = HTMLData.indexOf("Value", startIndex) + 7;
			        	endIndex = HTMLData.indexOf("\"", startIndex);
			        	time1 = HTMLData.substring(startIndex, endIndex);
			        	startIndex = HTMLData.indexOf("comeTime", startIndex) + 10;
			        	endIndex = HTMLData.indexOf("\"", startIndex);
			        	time2 = HTMLData.substring(startIndex, endIndex);
			        	
			        	// 進站公車
			        	startIndex = HTMLData.indexOf("carId", startIndex) + 7;
			        	endIndex = HTMLData.indexOf("\"", startIndex);
			        	car[count] = HTMLData.substring(startIndex, endIndex);
			        	
			        	final HashMap<String, String> item = new HashMap<String, String>();
			        	
			        	item.put("stopName", stopName);
			        	// Times of 0 or 1 minute show as arriving. A literal "null" falls back to
			        	// the comeTime text, and if that is empty too, the stop shows as having no
			        	// data.
			        	if (time1.equals("0") || time1.equals("1")) {
		        			item.put("time", "即將進站");
			        	} else if (!time1.equals("null")) {
			        		item.put("time", time1 + "分");
			        	} else if (!time2.equals("")) {
			        		item.put("time", time2);
			        	} else {
			        		item.put("time", "無資料");
			        	}
			        	
			        	// A bus is labelled only where its id differs from the previous stop's id,
			        	// so each vehicle appears once. The first stop is never labelled.
			        	if (count > 0 && !car[count].equals(car[count-1]) && !car[count].equals("")) {
			        		if (lowFloorBus.indexOf(car[count]) != -1) {
			        			item.put("car", car[count] + "\n低地板");
			        		} else {
			        			item.put("car", car[count]);
			        		}
			        	}
			        	
				        // A GoBack value of "1" puts the stop in the first list; any other value
				        // puts it in the second.
				        if (goBack.equals("1")) {
				        	routeQuery.handler.post(new Runnable() {
								public void run() {
							        routeQuery.stopList1.add(item);
								}});
				        } else {
				        	routeQuery.handler.post(new Runnable() {
								public void run() {
							        routeQuery.stopList2.add(item);
								}});
				        }
				        
				        count++;
			        }
					
					routeQuery.handler.post(new Runnable() {
						public void run() {
					        if (routeQuery.stopList2.isEmpty()) {
						        HashMap<String, String> item = new HashMap<String, String>();
						        item.put("stopName", "無返程路線");
						        routeQuery.stopList2.add(item);
					        }
					        
					        // Try another source
					        if (routeQuery.stopList1.isEmpty() && queryType == 1) {
					        	queryType = 2;
					        	new Query().start();
					        } else {
						        routeQuery.adapter1.notifyDataSetChanged();
						        routeQuery.adapter2.notifyDataSetChanged();
						        routeQuery.setTabTitle();
						        routeQuery.progressDialog.dismiss();
					        }
						}});
				} else {
					// Try another source
					if (queryType == 1) {
			        	queryType = 2;
			        	new Query().start();
			        } else {
			        	// HTTP does not return OK
			        	throw new Exception("");
			        }
				}
			} catch (Exception e) {
				// No retry or error message is shown once the screen is closing.
				if (!routeQuery.isFinishing()) {
					// Try another source
			        if (queryType == 1) {
			        	queryType = 2;
			        	new Query().start();
			        } else {
			        	routeQuery.showErrorMessage();
			        }
				}
			}
		}
	}
}

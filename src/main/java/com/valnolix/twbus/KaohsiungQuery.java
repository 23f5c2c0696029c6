/*
 * Fetches live arrival estimates for one Kaohsiung route and fills the RouteQuery screen's two
 * stop lists, one per direction. getBusTimes starts a Query thread that downloads an XML feed and
 * scans it. If that request throws, returns a non-OK status or yields no first-list stops, a
 * Query2 thread tries a second endpoint that uses a delimited text format. If Query2 fails, the
 * screen's error message is shown. Both threads touch the lists and adapters only through
 * runnables posted to the screen's handler, so the updates run in posting order.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class KaohsiungQuery implements RouteRequester {
	RouteQuery routeQuery;
	Intent intent;
	String host;
	
	KaohsiungQuery(RouteQuery rq) {
		routeQuery = rq;
		intent = rq.getIntent();
		rq.initAD("YOUR_AD_APP_ID");
		// The kaohsiungHost entry in the twbus preferences can override the server address;
		// otherwise the built-in default is used.
		host = rq.getSharedPreferences("twbus", Context.MODE_PRIVATE).getString("kaohsiungHost", "122.146.229.210");
	}
	
        public void getBusTimes() {
            new Query().start();
        }
        
        /**
         * The direction names come from the extras the route list put in the intent, followed by a
         * fixed third string.
         */
        public String[] getDests() {
            return new String[]{intent.getStringExtra("dest1"), 
        	intent.getStringExtra("dest2"), "往 "};	
        }

	class Query extends Thread {
        public void run() {
        	Log.i("KaohsiungQuery","Query Start: queryType = 1");
        	String urlGet = "http://" + host + "/xmlbus2/GetEstimateTime.xml?routeIds=";
        	urlGet += intent.getStringExtra("route");
                HttpGet httpGetRequest = new HttpGet(urlGet);
        	try {
        		HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
        	
        		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        			String result = EntityUtils.toString(httpResponse.getEntity());
        			int index=0;
        			int count = 0;
        			String stopName, time1, time2, goBack;
        			
        			// The clear is posted rather than run here because the lists are used on the
        			// handler's thread. Being posted first, it runs before any of the adds below.
        			routeQuery.handler.post(new Runnable() {
        			    public void run() {
        			    	routeQuery.stopList1.clear();
        	                routeQuery.stopList2.clear();
        			    }
        			});
        			
        			final String[] car = new String[400];
        			// Scans the text attribute by attribute rather than parsing XML. Each offset
        			// skips the name plus =" ; for example, StopName has 8 characters, so +10
        			// lands on the value, which runs to the next quote. Each record must list
        			// StopName, GoBack, Value, comeTime and carId in that order.
        			while (result.indexOf("StopName", index) != -1) {
        				index = result.indexOf("StopName", index) + 10;
        				stopName = result.substring(index, result.indexOf("\"", index));
        				
        				index = result.indexOf("GoBack", index) + 8;
        				goBack = result.substring(index, result.indexOf("\"", index));
        				
        				index = result.indexOf("Value", index) + 7;
        				time1 = result.substring(index, result.indexOf("\"", index));
        				
        				index = result.indexOf("comeTime", index) + 10;
        				time2 = result.substring(index, result.indexOf("\"", index));
        				
        				index = result.indexOf("carId", index) + 7;
        				car[count] = result.substring(index, result.indexOf("\"", index));
        				
        				if(stopName.indexOf(" ") != -1) {
        					stopName = stopName.replaceAll(" ", "");
	        			}
        				
        				final HashMap<String, String> item = new HashMap<String, String>();
                        item.put("stopName", stopName);
        				// A Value of 0 or 1 shows the arriving-soon label. The text null falls
        				// back to comeTime, or to the no-data label when that is empty. Any other
        				// value is shown as minutes, so 7 becomes 7分.
        				if(time1.equals("0") || time1.equals("1")) {
        					item.put("time", "即將進站");
        				} else if(time1.equals("null")) {
        					if(!time2.equals("")) {
        						item.put("time", time2);
        					} else {
        						item.put("time", "無資料");
        					}
        				} else {
        					item.put("time", time1+"分");
        				}
        				// A car id is shown only where it differs from the previous stop's id and
        				// is not empty, so the first stop never gets one here.
        				if(count>0 && !car[count].equals(car[count-1]) && !car[count].equals("")) 
        					item.put("car", car[count]);
        				
        				// GoBack 1 goes to the first list; any other value goes to the second.
        				if(goBack.equals("1")) {
                            routeQuery.handler.post(new Runnable() {
                            	public void run() {
                                	routeQuery.stopList1.add(item);
                            	}
                            });
         				} else {
         					routeQuery.handler.post(new Runnable() {
         					     public void run() {
         					     	routeQuery.stopList2.add(item);
         					     }
         					});
                        }
        				count++;
        			}

                    // This is posted after all the adds, so both lists are complete when it runs.
                    // An empty first list counts as a failure and hands over to Query2. Otherwise,
                    // a placeholder row marks a missing return direction and the views refresh.
                    routeQuery.handler.post(new Runnable() {
        				public void run() {
        					if(routeQuery.stopList1.size() == 0) {
                                new Query2().start();
                            } else {
    	        				if(routeQuery.stopList2.isEmpty()) {
    		                        final HashMap<String, String> item = new HashMap<String, String>();
    		                        item.put("stopName", "無返程路線");
    		                        routeQuery.stopList2.add(item);
    	        				}

    		                    routeQuery.adapter1.notifyDataSetChanged();
    		                    routeQuery.adapter2.notifyDataSetChanged();
    		                    routeQuery.setTabTitle();
    		                    routeQuery.progressDialog.dismiss();
        					}
        				}
                    });
        		} else {
        			// A non-OK status is routed into the same fallback as a network error.
        			throw new Exception();
        		}
        	} catch(Exception e) {
                routeQuery.handler.post(new Runnable() {
                    public void run() {
                        new Query2().start();
                    }
                });
        	}
        }
    }

	class Query2 extends Thread {
        public void run() {
        	Log.i("KaohsiungQuery","Query Start: queryType = 2");
        	// Records from this endpoint end in '|' and hold comma-separated fields, each value
        	// ending at '_'.
        	String urlGet = "http://" + host + "/bus/API/GetEstimateTime.aspx?type=android&RouteId=";
	        urlGet += intent.getStringExtra("route");
	        HttpGet httpGetRequest = new HttpGet(urlGet);
	        HttpResponse httpResponse;
	        try {
	        	httpResponse = new DefaultHttpClient().execute(httpGetRequest);
	        	
	        	if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        		String result = EntityUtils.toString(httpResponse.getEntity());
	        		
		            int index=0;
		            int count = 0;
		            String stopName, time1, time2;
		            final String[] car = new String[400];
		            
		            // Discards anything Query had added before it fell back.
		            routeQuery.handler.post(new Runnable() {
        			    public void run() {
        			    	routeQuery.stopList1.clear();
        	                routeQuery.stopList2.clear();
        			    }
        			});
		            
					// Fields per record are: stop name, GoBack, a skipped field, time1, time2 and
					// car id; the index then moves past the '|'. For example, "S_,1_,x_,5_,t_,C_|"
					// yields stop S, direction 1, time 5 and car C.
					while(result.indexOf("|", index) != -1) {
						stopName = result.substring(index, result.indexOf("_", index));

						index = result.indexOf(",", index) + 1;
						final String goBack = result.substring(index, result.indexOf("_", index));

						index = result.indexOf(",", index) + 1;
						index = result.indexOf(",", index) + 1;
						time1 = result.substring(index, result.indexOf("_", index));
			    		
						index = result.indexOf(",", index) + 1;
			    		time2 = result.substring(index, result.indexOf("_", index));
			    		
			    		index = result.indexOf(",", index) + 1;
			    		car[count] = result.substring(index, result.indexOf("_", index));
			    		
			    		index = result.indexOf("|", index) +1;
			    		
			    		if(stopName.indexOf(" ") != -1) {
		        			stopName = stopName.replaceAll(" ", "");
		        		}	
			    		
	        			final HashMap<String, String> item = new HashMap<String, String>();
			            item.put("stopName", stopName);
	        			// Here the null check comes first, and time2 is used unless it is also the
	        			// text null. A value of 0 or 1 means arriving soon; anything else is shown
	        			// as minutes.
	        			if(time1.equals("null")) {
	        				if(time2.equals("null")) {
	        					item.put("time", "無資料");
	        				} else {
	        					item.put("time", time2);
	        				}
	        			}else if(time1.equals("0") || time1.equals("1")) {
	        				item.put("time", "即將進站");
	        			}else {
	        				item.put("time", time1+"分");
	        			}
	        			
	        			// Unlike Query, the first record keeps a non-empty car id. Later records
	        			// show the id only when it differs from the previous one.
	        			if((count != 0 && car[count].equals(car[count-1])) 
	        					|| car[count].equals("")) {
	        			} else {  
	        			 	item.put("car", car[count]);
	        			}
	        			
	        			if(goBack.equals("1")) {
	                        routeQuery.handler.post(new Runnable(){
	                        	public void run() {
	                                routeQuery.stopList1.add(item);
	                            }
	                        });
	        			} else {
	        				routeQuery.handler.post(new Runnable(){
	                        	public void run() {
	                                routeQuery.stopList2.add(item);
	                            }
	                        });
	        			}
		            	count++;
	        		}
		            
                    // This is the last step and no fallback remains, so an empty first list is
                    // shown as it is.
                    routeQuery.handler.post(new Runnable() {
        				                public void run() {
        					if(routeQuery.stopList2.isEmpty()) {
		                        final HashMap<String, String> item = new HashMap<String, String>();
		                        item.put("stopName", "無返程路線");
		                        routeQuery.stopList2.add(item);
	        				}
        					routeQuery.adapter1.notifyDataSetChanged();
        		            routeQuery.adapter2.notifyDataSetChanged();
                            routeQuery.progressDialog.dismiss();
        				}
        		    });
	        	} else {
	        		throw new Exception("");
	        	}
	        	
	        } catch (Exception e) {
            	// Any failure here, including a non-OK status, ends the lookup with the screen's
            	// error message.
            	routeQuery.showErrorMessage();
	        }
	               
        }
    }
}

/*
 * Fetches real-time arrival estimates for one Taipei route on background threads and tries three
 * sources in turn: Query, then Query2 if Query throws, then Query3, which reports an error through
 * RouteQuery if it also fails. Each source splits a pipe-separated response into stop records,
 * turns the time field into a display label, and posts the clearing, adding and refresh steps to
 * routeQuery.handler, so the two stop lists change only in that handler's posted order. After a
 * successful load, getCar is started from the handler to add bus numbers to stops with a separate
 * request. dest1 and dest2 keep the last stop name seen for each direction, and getDests uses
 * them.
 */
package com.valnolix.twbus;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaipeiQuery implements RouteRequester{
	Intent intent;
	/**
	 * Both start empty, so getDests shows the generic labels until a query has set both of them.
	 */
	String dest1="";
	String dest2="";
	RouteQuery routeQuery;
	
	TaipeiQuery(RouteQuery rq){
		routeQuery=rq;
		intent=routeQuery.getIntent();
		routeQuery.initAD("TAIPEI_AD_ID_PLACEHOLDER");
	}
	public void getBusTimes() {
		// Only the first source starts here; the fallbacks are started from each query's catch
		// block.
		new Query().start();
	}
	
	public String[] getDests(){
		// Both names must be non-empty; a route whose response has stops in only one direction
		// keeps the generic labels. The third element is the same in both cases.
		if(!dest1.equals("") && !dest2.equals(""))
			return new String[]{dest1,dest2,"往 "};
		else
			return new String[]{"去程","返程","往 "};
	}

	class Query extends Thread{
		public void run() {
			// The route extra is appended as is, with no URL encoding.
			String urlGet="http://www.5284.com.tw/Asp/start21.aspx?Glid="+
			intent.getStringExtra("route");
			HttpGet httpGetRequest=new HttpGet(urlGet);
			httpGetRequest.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) " +
					"AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
			try{
				HttpClient httpClient=new DefaultHttpClient();
				HttpResponse httpResponse=httpClient.execute(httpGetRequest);
				// A non-200 status or a body of exactly "_&" throws, which hands over to Query2.
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
					throw new Exception("");
				String result=EntityUtils.toString(httpResponse.getEntity());
				if(result.equals("_&"))
					throw new Exception("");
				// Parsing starts just past the first "|", so everything before it is skipped.
				int pos=result.indexOf("|")+1;
				// The clear is posted before any add, and the handler runs posts in order, so old
				// entries are gone before new ones arrive.
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.stopList1.clear();
						routeQuery.stopList2.clear();
					}
				});
				// Each record is read as name up to "_", skip two commas, time up to "_", one
				// comma, direction up to "_", then past the next "|". For example
				// "A_p,q,120_r,0_s|" gives name "A", time "120" and direction "0".
				while(result.indexOf("&",pos)!=-1){
					String stopName=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					pos=result.indexOf(",",pos)+1;
					String time=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String goBack=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf("|",pos)+1;
					final HashMap<String,String> item=new HashMap<String,String>();
					item.put("stopName",stopName);
					if(time.equals("-1"))
						item.put("time","尚未發車");
					else if(time.equals("-2"))
						item.put("time","不停靠");
					else if(time.equals("-3"))
						item.put("time","末班駛離");
					else
					{
						// Time is in seconds and integer division rounds down: 90 gives 1, which
						// shows the arriving-soon label, and 150 gives "2分". Text that is not a
						// number throws, and the catch block falls back to Query2.
						int min=Integer.valueOf(time)/60;
						if(min==0 || min==1)
							item.put("time","即將進站");
						else
							item.put("time",min+"分");
					}
					// This source files direction "0" under stopList1, while Query2 and Query3 use
					// "1" for that list.
					if(goBack.equals("0")){
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList1.add(item);
							}
						});	
						dest1=stopName;
					}
					else{
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList2.add(item);
							}
						});
						dest2=stopName;
					}
				}
				// This post runs after every add, then refreshes both lists, starts getCar,
				// updates the tab titles and closes the progress dialog.
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.adapter1.notifyDataSetChanged();
						routeQuery.adapter2.notifyDataSetChanged();
						new getCar().start();
						routeQuery.setTabTitle();
						routeQuery.progressDialog.dismiss();
					}
				});	
			}
			catch(Exception e){
				// Any failure here, including a parse error, falls through to the second source.
				new Query2().start();
			}
		}
	}
	
	/**
	 * Second source: parsing starts at 0 and runs while a "|" remains, with name, time and
	 * direction each one comma apart. Time here is already in minutes.
	 */
	class Query2 extends Thread{
		public void run() {
			String urlGet="http://itsapi.taipei.gov.tw/TPBusAPI/AddServerForStop2.aspx?Route="+
			intent.getStringExtra("route");
			urlGet+="&ShowS=1&phone=android";
			HttpGet httpGetRequest=new HttpGet(urlGet);
			try{
				HttpClient httpClient=new DefaultHttpClient();
				HttpResponse httpResponse=httpClient.execute(httpGetRequest);
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
					throw new Exception("");
				String result=EntityUtils.toString(httpResponse.getEntity());
				// A body of exactly this error string counts as a failure and moves on to Query3.
				if(result.equals("Err_200,-1,1|"))
					throw new Exception("");
				int pos=0;
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.stopList1.clear();
						routeQuery.stopList2.clear();
					}
				});
				while(result.indexOf("|",pos)!=-1){
					String stopName=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String time=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String goBack=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf("|",pos)+1;
					final HashMap<String,String> item=new HashMap<String,String>();
					item.put("stopName",stopName);
					// Minute values "0" and "1" show the arriving-soon label, and any other text
					// gets the minutes suffix without being parsed.
					if(time.equals("-1"))
						item.put("time","尚未發車");
					else if(time.equals("-2"))
						item.put("time","不停靠");
					else if(time.equals("-3"))
						item.put("time","末班駛離");
					else if(time.equals("0") || time.equals("1"))
						item.put("time","即將進站");
					else
						item.put("time",time+"分");
					// For this source, "1" files the stop under stopList1 and anything else under
					// stopList2.
					if(goBack.equals("1")){
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList1.add(item);
							}
						});	
						dest1=stopName;
					}
					else{
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList2.add(item);
							}
						});	
						dest2=stopName;
					}
				}
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.adapter1.notifyDataSetChanged();
						routeQuery.adapter2.notifyDataSetChanged();
						new getCar().start();
						routeQuery.setTabTitle();
						routeQuery.progressDialog.dismiss();
					}
				});	
			}
			catch(Exception e){
				new Query3().start();
			}
		}
	}
	
	/**
	 * Same request and parsing as Query2 against a third host, without the phone parameter.
	 * Failure here is final.
	 */
	class Query3 extends Thread{
		public void run() {
			String urlGet="http://i84.1968.com.tw/TPBusAPI/AddServerForStop2.aspx?Route="+
			intent.getStringExtra("route");
			urlGet+="&ShowS=1";
			HttpGet httpGetRequest=new HttpGet(urlGet);
			try{
				HttpClient httpClient=new DefaultHttpClient();
				HttpResponse httpResponse=httpClient.execute(httpGetRequest);
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
					throw new Exception("");
				String result=EntityUtils.toString(httpResponse.getEntity());
				if(result.equals("Err_200,-1,1|"))
					throw new Exception("");
				int pos=0;
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.stopList1.clear();
						routeQuery.stopList2.clear();
					}
				});
				while(result.indexOf("|",pos)!=-1){
					String stopName=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String time=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String goBack=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf("|",pos)+1;
					final HashMap<String,String> item=new HashMap<String,String>();
					item.put("stopName",stopName);
					if(time.equals("-1"))
						item.put("time","尚未發車");
					else if(time.equals("-2"))
						item.put("time","不停靠");
					else if(time.equals("-3"))
						item.put("time","末班駛離");
					else if(time.equals("0") || time.equals("1"))
						item.put("time","即將進站");
					else
						item.put("time",time+"分");
					if(goBack.equals("1")){
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList1.add(item);
							}
						});
						dest1=stopName;
					}
					else{
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList2.add(item);
							}
						});	
						dest2=stopName;
					}
				}
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.adapter1.notifyDataSetChanged();
						routeQuery.adapter2.notifyDataSetChanged();
						new getCar().start();
						routeQuery.setTabTitle();
						routeQuery.progressDialog.dismiss();
					}
				});	
			}
			catch(Exception e){
				// The last fallback has failed, so the user sees the error message.
				routeQuery.showErrorMessage();
			}
		}
	}
	
	/**
	 * Fetches bus positions on the route and writes the bus number into the matching stop entry of
	 * the already loaded lists.
	 */
	class getCar extends Thread{
		public void run() {
			String urlGet="http://itsapi.taipei.gov.tw/TPBusAPI/AddServerForRoute.aspx?Route=";
			byte[] b=null;
			try {
				b = intent.getStringExtra("route").getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// route name is sent as comma-separated unsigned UTF-8 byte values
			String RouteUTF8="";
			
			// Bytes are signed in Java, so 256 is added to negative ones: -26 becomes 230, and the
			// route "1" becomes "49,".
			for (int i=0; i<b.length; i++){
				int temp=b[i];
				if(temp<0)
					RouteUTF8+=Integer.toString(temp+256)+",";
				else
					RouteUTF8+=Integer.toString(temp)+",";
				}
			urlGet+=RouteUTF8;
			
			urlGet+="&ShowS=1&phone=android";
			HttpGet httpGetRequest=new HttpGet(urlGet);
			try{
				HttpClient httpClient=new DefaultHttpClient();
				HttpResponse httpResponse=httpClient.execute(httpGetRequest);
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
					throw new Exception("");
				final String result=EntityUtils.toString(httpResponse.getEntity());
				// Any "Err_" in the body counts as a failure; failures here are ignored, and the
				// lists keep showing no bus numbers.
				if(result.indexOf("Err_")!=-1)
					throw new Exception("");
				// Parsing runs on the handler so that the stop indexes are matched against the
				// list contents as they are at that moment.
				routeQuery.handler.post(new Runnable() {
					public void run() {
						try{
							int pos=0;
							// Records are car,nonStep,stop| where stop counts across both lists:
							// with 10 entries in stopList1, "12" maps to stopList2 index 2.
							// Indexes past both lists are skipped.
							while(result.indexOf("|",pos)!=-1){
								String car=result.substring(pos,result.indexOf(",",pos));
								pos=result.indexOf(",",pos)+1;	
								String nonStep=result.substring(pos,result.indexOf(",",pos));
								pos=result.indexOf(",",pos)+1;
								String stop=result.substring(pos,result.indexOf("|",pos));
								pos=result.indexOf("|",pos)+1;
								HashMap<String,String> item;
								if(Integer.valueOf(stop)<routeQuery.stopList1.size())
									item=routeQuery.stopList1.get(Integer.valueOf(stop));
								else{
									if(Integer.valueOf(stop)-routeQuery.stopList1.size()>=routeQuery.stopList2.size())
										continue;
									item=routeQuery.stopList2.get(Integer.valueOf(stop)-routeQuery.stopList1.size());
								}
								// nonStep "1" adds a second line to the bus number, marking it as
								// low-floor.
								if(nonStep.equals("1"))
									item.put("car", car+"\n低地板");
								else
									item.put("car", car);
								if(Integer.valueOf(stop)<routeQuery.stopList1.size())
									routeQuery.stopList1.set(Integer.valueOf(stop), item);
								else if(Integer.valueOf(stop)-routeQuery.stopList1.size()<routeQuery.stopList2.size())
									routeQuery.stopList2.set(Integer.valueOf(stop)-routeQuery.stopList1.size(), item);
							}
							// One refresh after all records are applied; a parse exception skips
							// it.
							routeQuery.adapter1.notifyDataSetChanged();
							routeQuery.adapter2.notifyDataSetChanged();
						}
						catch(Exception e){
						
						}
					}
				});
				
			}
			catch(Exception e){
			}
		}
	}
	
}

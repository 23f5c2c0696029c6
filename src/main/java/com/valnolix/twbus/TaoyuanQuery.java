/*
 * Loads Taoyuan arrival estimates on one background thread from a host kept in shared preferences.
 * The response is parsed into the two stop lists through handler posts. When no return stops
 * arrive, the route is marked as a loop. getDests then takes its labels from the launching intent,
 * or a single loop label once circleLine is set.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaoyuanQuery implements RouteRequester{
	boolean circleLine=false;
	RouteQuery routeQuery;
	Intent intent;
	String address;
	
	TaoyuanQuery(RouteQuery rq){
		routeQuery=rq;
		intent=routeQuery.getIntent();
		routeQuery.initAD("TAOYUAN_AD_ID_PLACEHOLDER");
		// The host comes from the "taoyuanHost" key in the "twbus" preferences, with a fallback;
		// each query appends the route id.
		address="http://"+rq.getSharedPreferences("twbus",Context.MODE_PRIVATE).getString("taoyuanHost","124.199.77.90")+
		"/Taoyuan/API/GetEstimateTime.aspx?type=android&RouteId=";
	}
	public void getBusTimes() {
		new Query().start();
	}
	/**
	 * circleLine is set only in Query's final post, so until then the intent labels are returned.
	 * The "往 " prefix is added only when the title has "-", which is the case where Taoyuan took
	 * the labels from the title.
	 */
	public String[] getDests(){
		if(circleLine)
			return new String[]{"循環線","",""};
		else if(intent.getStringExtra("title").contains("-"))
			return new String[]{intent.getStringExtra("dest1"),intent.getStringExtra("dest2"),"往 "};
		else
			return new String[]{intent.getStringExtra("dest1"),intent.getStringExtra("dest2"),""};
	}
	
	class Query extends Thread{
		public void run() {
			String urlGet=address;
			urlGet+=intent.getStringExtra("route");
			HttpGet httpGetRequest=new HttpGet(urlGet);
			try{
				HttpClient httpClient=new DefaultHttpClient();
				HttpResponse httpResponse=httpClient.execute(httpGetRequest);
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
					throw new Exception("");
				final String result=EntityUtils.toString(httpResponse.getEntity());
				int pos=0,i=0;
				routeQuery.handler.post(new Runnable() {
					public void run() {
						routeQuery.stopList1.clear();
						routeQuery.stopList2.clear();
					}
				});
				String[] car=new String[400];
				// Field order is name, direction, one skipped field, time1, time2, car, each value
				// ending at "_". For example "S_a,1_b,c,5_d,x_e,7_f|" gives name "S", direction
				// "1", time1 "5" and car "7".
				while(result.indexOf("|",pos)!=-1){
					String stopName=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String goBack=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					pos=result.indexOf(",",pos)+1;
					String time1=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					String time2=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf(",",pos)+1;
					car[i]=result.substring(pos,result.indexOf("_",pos));
					pos=result.indexOf("|",pos)+1;
					final HashMap<String,String> item=new HashMap<String,String>();
					item.put("stopName",stopName);
					
					// Numeric minutes in time1 win; otherwise time2 is shown as given, and the
					// literal "null" in both gives the no-data label.
					if(!time1.equals("null"))
					{
						if(time1.equals("0") || time1.equals("1"))
							item.put("time","即將進站");
						else
							item.put("time",time1+"分");
					}
					else if(!time2.equals("null"))
					{
						item.put("time",time2);
					}
					else 
						item.put("time","無資料");
					
					// A bus number is shown only if it is non-empty and differs from the previous
					// record's, so a bus repeated on consecutive records appears once; i counts
					// records across both directions.
					if(i==0 || !car[i].equals(car[i-1]))
						if(!car[i].equals(""))
							item.put("car", car[i]);
					
					// Direction "1" goes to stopList1, anything else to stopList2.
					if(goBack.equals("1"))
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList1.add(item);
							}
						});	
					else{
						routeQuery.handler.post(new Runnable() {
							public void run() {
								routeQuery.stopList2.add(item);
							}
						});
					}
					i++;
				}
				routeQuery.handler.post(new Runnable() {
					public void run() {
						// An empty return list means a loop route: a placeholder row is added and
						// circleLine is set before setTabTitle runs in the same post.
						if(routeQuery.stopList2.isEmpty()){
							final HashMap<String,String> item=new HashMap<String,String>();
							item.put("stopName","循環線，無返程路線");
							routeQuery.stopList2.add(item);
							circleLine=true;
						}
						routeQuery.adapter1.notifyDataSetChanged();
						routeQuery.adapter2.notifyDataSetChanged();
						routeQuery.setTabTitle();
						routeQuery.progressDialog.dismiss();
					}
				});
			}
			catch(Exception e){
				// This query has no fallback; any failure shows the error message.
				routeQuery.showErrorMessage();
			}
		}
	}	
}

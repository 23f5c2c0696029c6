/*
 * Fetches Kinmen stop estimates for one route and fills the list of a RouteQueryS screen. The
 * constructor takes the screen's intent and calls initAD on it. getBusTimes starts a Query thread
 * that downloads, parses and posts the stop rows to the screen's handler, while getDests returns
 * an empty array.
 */
package com.valnolix.twbus;

import android.content.Intent;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//金門查詢
public class KinmenQuery implements RouteRequester
{
	Intent intent;
	RouteQueryS routeQuery;
	String address = "http://ebus.kinmen.gov.tw/Kinmen/aspx/dyBus/BusXMLLine.aspx?Mode=2&Line=";

	KinmenQuery(RouteQueryS query)
	{
		routeQuery = query;
		intent = query.getIntent();
		query.initAD("YOUR_VPON_BANNER_ID");
	}
	
	public void getBusTimes()
	{
		new Query().start();
	}

	public String[] getDests()
	{
		return new String[]{};
	}
	
	class Query extends Thread
	{
		@Override
		public void run()
		{
			
			String url = address;
			url += intent.getStringExtra("route");
			// Only the GoBack=1 direction is requested.
			url += "&GoBack=1";
			HttpGet httpGetRequest = new HttpGet(url);

			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{

					String resultN = EntityUtils.toString(httpResponse.getEntity());
					// Keeps the response up to and including the first ",|", so parsing covers
					// only the section that ends there.
					String result = resultN.substring(0, resultN.indexOf(",|") + 2);
					int count = 0;
					int index = 0;
					int tmp = 0;

					routeQuery.handler.post(new Runnable() {

						@Override
						public void run() {
							routeQuery.stopList.clear();

						}
					});
					// 剖析XML內容
					
					String[] stopName = new String[200];
					String[] time = new String[200];

					// First pass: in each stop record the name follows the second comma, and the
					// record ends at "|". The loop runs while a "." remains from index onward, and
					// count ends as the number of names read.
					while (result.indexOf(".",index) != -1)	//站名
					{
						index = result.indexOf(",",index) + 1;
						index = result.indexOf(",",index) + 1;
						stopName[count] = result.substring(index, result.indexOf(",",index));
						index = result.indexOf("|",index) + 1;
						count += 1;
					}
					
					//從站名之後接著讀取各站時間
					tmp = 0;
					// Second pass: continues from where the names ended and takes each
					// comma-terminated value as the time for the stop at the same position.
					while (result.indexOf(",",index) != -1)
					{
						time[tmp] = result.substring(index, result.indexOf(",",index));
						index = result.indexOf(",",index) + 1;
						tmp += 1;
					}
					
					tmp = 0;
					// Pairs name and time by position: a time containing ":" is shown as a clock
					// time, "0" or "1" as 即將進站, an empty value as 無資料, and anything else as
					// minutes, so "4" gives "4分".
					while (tmp != count)
					{
						final HashMap<String, String> item = new HashMap<String, String>();
						final String name = stopName[tmp];
						final String remainTime;
						item.put("stopName", name);
						if (time[tmp].indexOf(":") == -1)	//含有":"時直接顯示時刻
						{
							if (time[tmp].equals("0") || time[tmp].equals("1"))
							{
								remainTime = "即將進站";
							}
							else if (time[tmp].equals(""))
							{
								//沒車
								remainTime = "無資料";
							}
							else
							{
								remainTime = time[tmp] + "分";
							}
						}
						else
						{
							remainTime = time[tmp];
						}
						
						item.put("time", remainTime);
						
						routeQuery.handler.post(new Runnable()
						{
							public void run(){
								routeQuery.stopList.add(item);
							}
						});
						
						tmp += 1;
					}
					
					routeQuery.handler.post(new Runnable() {
						

						@Override
						public void run() {
							routeQuery.adapter.notifyDataSetChanged();
							// The spinner is dismissed together with the list refresh, after all
							// the posted adds.
							routeQuery.progressDialog.dismiss();
						}
					});
				}
				else
				{
					throw new Exception("");
				}
			} catch (Exception e) {
				// Any failure, including the non-200 status thrown above, goes to the screen's
				// error message.
				routeQuery.showErrorMessage();
			}
			
		}
	}
}

/*
 * Fetches a route's stop page from the city bus site on a background thread and scrapes it into
 * RouteQuery's two stop lists, one per direction. Every change to those lists and adapters is
 * posted to RouteQuery's handler, so the clear, the adds and the final refresh run on that handler
 * in posting order. The last non-empty stop name seen in each column becomes that direction's
 * label for getDests. Any failure goes to RouteQuery.showErrorMessage.
 */
package com.valnolix.twbus;

import android.content.Intent;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class XinbeiQuery implements RouteRequester {

	RouteQuery routeQuery;
	Intent intent;
	/**
	 * Both start empty and are overwritten with each non-empty stop name in their column, so they
	 * end as that column's last stop.
	 */
	String dest1 = "";
	String dest2 = "";

	XinbeiQuery(RouteQuery rq) {
		routeQuery = rq;
		intent = rq.getIntent();
		rq.initAD("YOUR_XINBEI_AD_ID");
	}

	public void getBusTimes() {
		new Query().start();
	}

	/**
	 * Falls back to generic outbound and return labels unless both columns produced a stop name.
	 */
	public String[] getDests() {
		if (dest1.equals("") || dest2.equals("")) {
			return new String[] { "去程", "返程", "往 " };
		} else {
			return new String[] { dest1, dest2, "往 " };
		}
	}

	class Query extends Thread {
		public void run() {
			String urlGet = "http://e-bus.ntpc.gov.tw/pda/online.php?rid=";
			// The route code from the launching intent is appended as the rid parameter.
			urlGet = urlGet + intent.getStringExtra("route");
			HttpGet httpGetRequest = new HttpGet(urlGet);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());

					String stopName1, stopName2, time1, time2;

					// Posted before any add, so old entries are removed before new ones arrive.
					routeQuery.handler.post(new Runnable() {
						public void run() {
							routeQuery.stopList1.clear();
							routeQuery.stopList2.clear();
						}
					});

					int index = 0;
					// Each row holds four cells: stop 1, time 1, stop 2, time 2. The offsets 8 and
					// 9 are the lengths of "<tr><td>" and "</td><td>", which skip each delimiter,
					// and the fourth cell ends at "</td></tr>".
					while (result.indexOf("<tr><td>", index) != -1) {
						// A fresh pair of maps per row, declared final, so each posted runnable
						// adds its own row.
						final HashMap<String, String> item1 = new HashMap<String, String>();
						final HashMap<String, String> item2 = new HashMap<String, String>();
						index = result.indexOf("<tr><td>", index) + 8;
						stopName1 = result.substring(index, result.indexOf(
								"</td><td>", index));
						index = result.indexOf("</td><td>", index) + 9;
						time1 = result.substring(index, result.indexOf(
								"</td><td>", index));
						index = result.indexOf("</td><td>", index) + 9;
						stopName2 = result.substring(index, result.indexOf(
								"</td><td>", index));
						index = result.indexOf("</td><td>", index) + 9;
						time2 = result.substring(index, result.indexOf(
								"</td></tr>", index));
						// An empty stop name means that direction has no stop in this row. The row
						// is skipped, so the shorter direction simply gets fewer entries.
						if (!stopName1.equals("")) {
							// "約1分鐘" becomes "即將進站". Otherwise "鐘" and "約" are stripped, so "約5分鐘"
							// becomes "5分".
							time1 = time1.replaceAll("約1分鐘", "即將進站");
							time1 = time1.replaceAll("鐘", "").replaceAll("約",
									"");
							item1.put("stopName", stopName1);
							item1.put("time", time1);
							dest1 = stopName1;
							routeQuery.handler.post(new Runnable() {
								public void run() {
									routeQuery.stopList1.add(item1);
								}
							});
						}
						if (!stopName2.equals("")) {
							time2 = time2.replaceAll("約1分鐘", "即將進站");
							time2 = time2.replaceAll("鐘", "").replaceAll("約",
									"");
							item2.put("stopName", stopName2);
							item2.put("time", time2);
							dest2 = stopName2;
							routeQuery.handler.post(new Runnable() {
								public void run() {
									routeQuery.stopList2.add(item2);
								}
							});
						}
					}

					// Runs after every add has been posted, so the adapters refresh, the tab
					// titles update and the progress dialog closes once the whole page has been
					// parsed.
					routeQuery.handler.post(new Runnable() {
						public void run() {
							routeQuery.adapter1.notifyDataSetChanged();
							routeQuery.adapter2.notifyDataSetChanged();
							routeQuery.setTabTitle();
							routeQuery.progressDialog.dismiss();
						}
					});
				} else
					throw new Exception("");
			} catch (Exception e) {
				routeQuery.showErrorMessage();
			}
		}
	}
}

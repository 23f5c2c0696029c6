/*
 * Requests real-time stop data for a route code on a background thread, from a host read from
 * shared preferences. It parses the delimited reply into RouteQuery's two stop lists, using each
 * record's direction field to choose the list. List and adapter changes are posted to RouteQuery's
 * handler in order: clear, adds, then the final refresh. Destination labels come straight from the
 * extras that Yilan set.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class YilanQuery implements RouteRequester {

	RouteQuery routeQuery;
	Intent intent;
	String host;

	YilanQuery(RouteQuery rq) {
		routeQuery = rq;
		intent = rq.getIntent();
		rq.initAD("YOUR_YILAN_AD_ID");
		// Read once at construction; a "yilanHost" entry in the "twbus" preferences replaces the
		// built-in default.
		host = rq.getSharedPreferences("twbus", Context.MODE_PRIVATE).getString("yilanHost", "210.69.148.60");
	}

	public void getBusTimes() {
		new Query().start();
	}

	/**
	 * Returns dest1 and dest2 exactly as Yilan placed them in the intent.
	 */
	public String[] getDests() {
		return new String[] { intent.getStringExtra("dest1"),
				intent.getStringExtra("dest2"), "往 "};
	}

	class Query extends Thread {
		public void run() {
			String urlGet = "http://" + host + "/MobileAPI/APIS/RealInformatByRunId3.aspx?RunId=";
			urlGet = urlGet + intent.getStringExtra("route");

			HttpGet httpGetRequest = new HttpGet(urlGet);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGetRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					String goBack, stopName, time;
					int index = 0;
					final String route = intent.getStringExtra("route");
					HashMap<String, String> item;

					// Posted before any add, so the lists start empty for this reply.
					routeQuery.handler.post(new Runnable() {
						public void run() {
							routeQuery.stopList1.clear();
							routeQuery.stopList2.clear();
						}
					});

					// Each record begins with a direction field ending at "_". Skipping two commas
					// reaches the stop name (up to "_"), and skipping three more reaches the time
					// in seconds (up to "_").
					while (result.indexOf(".", index) != -1) {
						goBack = result.substring(index,
								result.indexOf("_", index));
						index = result.indexOf(",",
								result.indexOf(",", index) + 1) + 1;
						stopName = result.substring(index,
								result.indexOf("_", index));
						index = result.indexOf(",",
								result.indexOf(",",
										result.indexOf(",", index) + 1) + 1) + 1;
						time = result.substring(index, result.indexOf("_",
								index));
						// The next record starts just after "|"; the last record may have none.
						index = result.indexOf("|", index) + 1;
						// A missing "|" gives -1 + 1 = 0. Jumping to the end leaves no "." to
						// find, so the loop stops.
						if (index == 0)
							index = result.length();
						item = new HashMap<String, String>();
						item.put("stopName", stopName);
						// "-1" means not yet departed. Division truncates, so 119 s gives 1 and
						// shows "即將進站", while 150 s gives "2分". A non-numeric time throws and ends
						// in the error message.
						if (!time.equals("-1")) {
							int t = Integer.valueOf(time) / 60;
							if (t == 0 || t == 1)
								item.put("time", "即將進站");
							else
								item.put("time", t + "分");
						} else
							item.put("time", "尚未發車");

						// Records whose direction field equals the route code go to the first
						// list; all others go to the second.
						if (goBack.equals(route)) {
							final HashMap<String, String> fitem = item;
							routeQuery.handler.post(new Runnable() {
								public void run() {
									routeQuery.stopList1.add(fitem);
								}
							});
						} else {
							final HashMap<String, String> fitem = item;
							routeQuery.handler.post(new Runnable() {
								public void run() {
									routeQuery.stopList2.add(fitem);
								}
							});
						}
					}

					routeQuery.handler.post(new Runnable() {
						public void run() {
							// With no return records, a placeholder row with only a stopName key
							// is added, so the second tab is not left blank.
							if (routeQuery.stopList2.isEmpty()) {
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("stopName", "無返程路線");
								routeQuery.stopList2.add(item);
							}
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

/*
 * Looks up every stop with the typed name in region 8 of the bundled database, then fetches their
 * arrival estimates on a background thread and lists one row per stop on the UI thread. query runs
 * the lookup synchronously, so an unknown name is answered at once with a toast and an emptied
 * list, while show only runs after the network call has returned.
 */
package com.valnolix.twbus;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.valnolix.bus.activity.BaseActivity;
import tw.valnolix.bus.api.BusApi;
import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.model.Stop;
import tw.valnolix.bus.model.StopList;

/**
 * Kaohsiung's citywide quick query: the routes that stop at a stop name, with their arrival times.
 */
public class quickQuery extends BaseActivity {
	ListView listRoutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickquery);
		setTitle("全市快速查詢");
		listRoutes = (ListView) findViewById(R.id.listRoutes);
		findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				query(((EditText) findViewById(R.id.editStop)).getText().toString().trim());
			}
		});
	}

	void query(String name) {
		final StopList stops = new BusDatabase(this).getStopsByName(8, name);
		if (stops == null) {
			listRoutes.setAdapter(null);
			Toast.makeText(this, "查無此站牌：" + name, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				// show pairs arrivals with stops by index, so row i takes arrivals[i]; a null or
				// shorter result leaves the unmatched rows at 無資料.
				final Stop[] arrivals = new BusApi(quickQuery.this, 8).updateArrivals(stops.toArray(new Stop[0]));
				runOnUiThread(new Runnable() {
					public void run() {
						show(stops, arrivals);
					}
				});
			}
		}.start();
	}

	/**
	 * One row a route: its name, where it heads, and its time (minutes, arriving, or the server's
	 * text when there is no estimate).
	 */
	void show(StopList stops, Stop[] arrivals) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < stops.size(); i++) {
			Stop s = stops.get(i);
			String time = "無資料";
			if (arrivals != null && i < arrivals.length) {
				Stop a = arrivals[i];
				// Example: 300 gives "5分" by integer division, 119 gives 即將進站, and a negative
				// value falls back to the server text if that is non-empty.
				if (a.estimatedTime >= 0)
					time = (a.estimatedTime < 120) ? "即將進站" : (a.estimatedTime / 60) + "分";
				else if (a.etaText != null && a.etaText.length() > 0)
					time = a.etaText;
			}
			// A stop whose direction equals its typeFlag shows its destination, and any other
			// shows its departure.
			String heading = (s.direction == s.typeFlag) ? s.destination : s.departure;
			rows.add(s.sortKey + " 往" + heading + "　" + time);
		}
		listRoutes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}

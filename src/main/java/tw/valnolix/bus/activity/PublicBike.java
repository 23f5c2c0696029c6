/*
 * Starts a background fetch of the public bike stations, then on the UI thread fills a two-line
 * list: the first line describes each station relative to the device's last network location, the
 * second gives its counts coloured by level. A null result shows a toast and leaves the list
 * empty.
 */
package tw.valnolix.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.valnolix.bus.api.BusApi;
import tw.valnolix.bus.model.ArrivalInfo;

/**
 * The public bike stations that the data server lists, with their counts and distance.
 */
public class PublicBike extends BaseActivity {
	ListView list;

	public static void start(Context context, boolean showInterstitial) {
		context.startActivity(new Intent(context, PublicBike.class));
		if (showInterstitial)
			showInterstitial(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);

		new Thread() {
			public void run() {
				final ArrivalInfo[] stations = new BusApi(PublicBike.this, 0).loadRegions(1);
				runOnUiThread(new Runnable() {
					public void run() {
						show(stations);
					}
				});
			}
		}.start();
	}

	void show(final ArrivalInfo[] stations) {
		if (stations == null) {
			Toast.makeText(this, "無法取得公共自行車資料，請稍後再試", Toast.LENGTH_LONG).show();
			return;
		}
		// The location is read once per fill, so distances stay as they were when the list was
		// shown; it may be null, and describeAt receives it as is.
		final Location location = lastLocation();
		list.setAdapter(new ArrayAdapter<ArrivalInfo>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, stations) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and sets text1 from toString, which the
				// next lines then overwrite.
				View v = super.getView(position, convertView, parent);
				ArrivalInfo a = stations[position];
				((TextView) v.findViewById(android.R.id.text1)).setText(a.describeAt(location));
				TextView counts = (TextView) v.findViewById(android.R.id.text2);
				counts.setText(a.getSummary());
				counts.setTextColor(levelColor(a.getDisplayLevel(true)));
				return v;
			}
		});
	}

	/**
	 * getDisplayLevel: 3 none or disabled, 7 a few, 5 plenty.
	 */
	static int levelColor(int level) {
		// Any level other than 3 or 7, not only 5, comes out green.
		return level == 3 ? Color.RED : (level == 7 ? Color.rgb(0xEF, 0x6C, 0x00) : Color.rgb(0x38, 0x8E, 0x3C));
	}

	Location lastLocation() {
		try {
			// Only the network provider is asked; a SecurityException, as when location permission
			// is missing, yields null just like a missing fix.
			return ((LocationManager) getSystemService(LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}

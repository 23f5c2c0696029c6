/*
 * Opens a region's screen and, for the plain list, fills a ListView with each route's title read
 * from the bundled database. The region travels as the "region" extra in every case, so the city
 * screens that extend this class receive it too.
 */
package tw.valnolix.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnolix.twbus.Kaohsiung;
import com.valnolix.twbus.Taichung;
import com.valnolix.twbus.Taoyuan;

import java.util.ArrayList;

import tw.valnolix.bus.api.BusDatabase;
import tw.valnolix.bus.model.Route;

/**
 * A region's routes from the bundled database, sticky routes first. The older city screens extend
 * it and set their own content.
 */
public class RouteList extends BaseActivity {

	/**
	 * Regions: 1 Taipei, 3 Taoyuan, 5 Taichung, 7 Tainan, 8 Kaohsiung, 10 highway, 0 other cities.
	 * Taoyuan, Taichung and Kaohsiung open their own city screens.
	 */
	public static void start(Context context, int region, boolean showInterstitial) {
		// Example: region 5 opens Taichung, while region 1 or any number not listed opens this
		// class.
		Class<?> screen = (region == 3) ? Taoyuan.class : ((region == 5) ? Taichung.class
				: ((region == 8) ? Kaohsiung.class : RouteList.class));
		Intent intent = new Intent(context, screen);
		intent.putExtra("region", region);
		context.startActivity(intent);
		if (showInterstitial)
			showInterstitial(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses stop here once the theme is applied, so they can set their own content in
		// their own onCreate.
		if (getClass() != RouteList.class)
			return;

		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Route> routes = new BusDatabase(this).getRoutes(getIntent().getIntExtra("region", 0), null);
		// A null result leaves an empty list instead of failing.
		if (routes != null)
			for (Route r : routes)
				titles.add(r.getTitle());

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		setContentView(list);
	}
}

/*
 * Shows a fixed route list from a string-array resource. A tap sends RouteQuery the matching code
 * from a parallel array, plus two destination names cut from the row's label. Both arrays must
 * list routes in the same order and length, because the tapped position indexes both.
 */
package com.valnolix.twbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tw.valnolix.bus.activity.RouteList;

public class Yilan extends RouteList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yilan);
		setTitle("宜蘭縣");
		ListView YilanRouteList = (ListView) findViewById(R.id.YilanRouteList);
		YilanRouteList.setAdapter(ArrayAdapter.createFromResource(this,
				R.array.YilanRoutes, android.R.layout.simple_list_item_1));
		YilanRouteList.setOnItemClickListener(YilanRouteList_onClick);
	}

	private AdapterView.OnItemClickListener YilanRouteList_onClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] YilanRoutes = getResources().getStringArray(
					R.array.YilanRoutes);
			String[] YilanCodes = getResources().getStringArray(
					R.array.YilanCodes);
			// The label is read as "<id> <dest2>-<dest1>", so "X Alpha-Beta" gives dest1 "Beta"
			// and dest2 "Alpha". This needs a space before the first "-".
			String selectRoute = YilanRoutes[position];

			Intent intent = new Intent();
			intent.setClass(Yilan.this, RouteQuery.class);
			intent.putExtra("city", RouteRequester.YILAN);
			intent.putExtra("route", YilanCodes[position]);
			intent.putExtra("dest1",
					selectRoute.substring(selectRoute.indexOf("-") + 1));
			intent.putExtra("dest2",
					selectRoute.substring(selectRoute.indexOf(" ") + 1,
							selectRoute.indexOf("-")));
			// The title is the full row text, not just the destinations.
			intent.putExtra("title", (String) ((TextView) view).getText());
			startActivity(intent);

		}
	};
}

/*
 * Lists Kenting-area routes from a string-array resource and opens KentingQuery for the tapped
 * route. The route codes come from a second array that is aligned with the names by position.
 */
package com.valnolix.twbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tw.valnolix.bus.activity.RouteList;

public class Kenting extends RouteList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kenting);
		setTitle("墾丁地區");
		
		ListView KentingRouteList = (ListView) findViewById(R.id.KentingRouteList);
		KentingRouteList.setAdapter(ArrayAdapter.createFromResource(this, 
				R.array.KentingRoutes, android.R.layout.simple_list_item_1));
		KentingRouteList.setOnItemClickListener(KentingRouteList_onClick);
	}	
	
	private AdapterView.OnItemClickListener KentingRouteList_onClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String KentingRoutes[] = getResources().getStringArray(R.array.KentingRoutes);
			String KentingCodes[] = getResources().getStringArray(R.array.KentingCodes);				
			
			// Names are read as "<id> <from>-<to>". For example, "X A-B(note)" gives Dest1 "A" and
			// Dest2 "B"; anything from '(' onward is dropped from Dest2.
			String selectRoute = KentingRoutes[position];
			
			String dest2 = selectRoute.substring(selectRoute.indexOf("-") + 1);
			if(dest2.indexOf("(") != -1) dest2 = dest2.substring(0, dest2.indexOf("("));
			
			Intent intent = new Intent();
			intent.setClass(Kenting.this, KentingQuery.class);
			// These extra keys are capitalized, so they differ from the keys Kaohsiung passes to
			// RouteQuery.
			intent.putExtra("Route", KentingCodes[position]);
			intent.putExtra("Dest1", selectRoute.substring(selectRoute.indexOf(" ") + 1, 
					selectRoute.indexOf("-")));
			intent.putExtra("Dest2", dest2);
			intent.putExtra("title", KentingRoutes[position]);
			startActivity(intent);
		}
	};

}

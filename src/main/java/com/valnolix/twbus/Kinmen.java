/*
 * Lists Kinmen County route names from a string array. When a name is tapped, it opens RouteQueryS
 * for the matching route code, with the city set to KINMEN and the tapped name as the title.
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

public class Kinmen extends RouteList
{
	private AdapterView.OnItemClickListener KinmenRouteList_onClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// Codes are looked up by list position, so KinmenCodes must hold the same routes in
			// the same order as KinmenRoutes.
			String[] KinmenCodes = getResources().getStringArray(R.array.KinmenCodes);
			
			Intent intent = new Intent();
			intent.setClass(Kinmen.this, RouteQueryS.class);
			intent.putExtra("city", RouteRequester.KINMEN);
			intent.putExtra("route", KinmenCodes[position]);
			// The cast holds because the rows come from simple_list_item_1, whose row view is a
			// TextView.
			intent.putExtra("title", (String)((TextView)v).getText());
			startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kinmen);
		setTitle("金門縣");
		
		ListView KinmenRouteList = (ListView)findViewById(R.id.KinmenRouteList);
		KinmenRouteList.setAdapter(ArrayAdapter.createFromResource(Kinmen.this,R.array.KinmenRoutes,android.R.layout.simple_list_item_1));
		KinmenRouteList.setOnItemClickListener(KinmenRouteList_onClick);
	}
	
	
}

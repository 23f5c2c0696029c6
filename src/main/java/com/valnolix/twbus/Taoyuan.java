/*
 * Lists Taoyuan routes from a string-array resource; tapping one splits its text into a route id
 * and two destination labels and opens RouteQuery with those and the city code.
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

public class Taoyuan extends RouteList {
	private AdapterView.OnItemClickListener TaoyuanRouteList_onClick=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For "101 X-Y", the route is "101", dest1 is "Y" (after the last "-") and dest2 is
			// "X" (between the first space and the next "-"). Text without "-" gets the generic
			// outbound and return labels.
			String Route=(String)((TextView)view).getText();
			String dest1,dest2;	
			if(Route.indexOf("-")==-1)
				dest1="去程";
			else
				dest1=Route.substring(Route.lastIndexOf("-")+1);
			if(Route.indexOf("-")==-1)
				dest2="返程";
			else
				dest2=Route.substring(Route.indexOf(" ")+1,Route.indexOf("-",Route.indexOf(" ")));
			Intent intent=new Intent(Taoyuan.this,RouteQuery.class);
			intent.putExtra("city",RouteRequester.TAOYUAN);
			// With no space, the whole text is used as the route id.
			intent.putExtra("route",(Route.indexOf(" ")==-1)?Route:Route.substring(0,Route.indexOf(" ")));
			intent.putExtra("dest1",dest1);
			intent.putExtra("dest2",dest2);
			intent.putExtra("title",Route);
			startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taoyuan);
		setTitle("桃園縣");
		ListView TaoyuanRouteList=(ListView)findViewById(R.id.TaoyuanRouteList);
		TaoyuanRouteList.setAdapter(ArrayAdapter.createFromResource(this, R.array.TaoyuanRouteList,
					android.R.layout.simple_list_item_1));
		TaoyuanRouteList.setOnItemClickListener(TaoyuanRouteList_onClick);
	}

}

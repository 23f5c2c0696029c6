/*
 * Shows Kaohsiung bus routes from a local SQLite table, filters them with on-screen buttons and
 * opens a route query for the tapped row. onCreate calls setRouteList, which opens the database,
 * fills the list and wires the digit and category buttons. Each button press goes through search,
 * which rebuilds the list adapter from a new query once checkDB finds the database unlocked. The
 * typed filter lives in the enter field, which both button listeners share.
 */
package com.valnolix.twbus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.valnolix.bus.activity.RouteList;
import tw.valnolix.bus.app.DatabaseHelper;

public class Kaohsiung extends RouteList {
	private Cursor c = null;
	private SQLiteDatabase sqliteDB;
	private ArrayAdapter<Object> arrayAdapter;
	/**
	 * Digits typed so far. Each digit press appends to it, and any category button resets it.
	 */
	private String enter = "";
	private static String DATABASE_FILENAME = "routes.db";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaohsiung);
		setTitle("高雄市");
		setRouteList();
	}
	
	private void setRouteList() {
		try{
		    DatabaseHelper SDH = new DatabaseHelper(getApplicationContext(),
		    		DATABASE_FILENAME, null, 1);
		    sqliteDB = SDH.getWritableDatabase();
		    // Loads every row in id order. The list shows the second column of each row, copied
		    // into an array so the cursor can be closed before the adapter is built.
		    c = sqliteDB.rawQuery("SELECT * FROM KaohsiungRoutes ORDER By id ASC;", null);
		    c.moveToFirst();
		    
		    String[] routes = new String[c.getCount()];
		    for(int i=0; i<c.getCount(); i++) {
		       	routes[i] = c.getString(1);
		    	c.moveToNext();
		    }
		    c.close();
		    arrayAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1
		    		, routes);
			ListView RoutesList = (ListView) findViewById(R.id.RoutesList);
			RoutesList.setAdapter(arrayAdapter);
			RoutesList.setOnItemClickListener(ListClick);
			
		} catch(Exception e) {
			// Any failure while opening or reading the database ends here. The dialog is not
			// cancelable, and its button finishes the activity.
			AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(this);
			AlertDialog1.setCancelable(false);
			AlertDialog1.setTitle("發生錯誤");
			AlertDialog1.setMessage("開啟路線資料庫發生錯誤，請重新啟動程式，若問題仍存在請重新安裝本程式");
			AlertDialog1.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
		    });
			AlertDialog1.show();
		}
		
		    //number buttons
	    	View.OnClickListener numClick = new View.OnClickListener() {
				public void onClick(View v) {
		    	// This is a cumulative prefix search: pressing 3 then 6 lists routes starting with
		    	// "36" and puts that in the title.
		    	enter += ((Button) v).getText().toString();
		    	search(enter);
		    	setTitle("搜尋："+enter);
			}
		};
			
		findViewById(R.id.btn1).setOnClickListener(numClick);
		findViewById(R.id.btn2).setOnClickListener(numClick);
		findViewById(R.id.btn3).setOnClickListener(numClick);
		findViewById(R.id.btn4).setOnClickListener(numClick);
		findViewById(R.id.btn5).setOnClickListener(numClick);
		findViewById(R.id.btn6).setOnClickListener(numClick);
		findViewById(R.id.btn7).setOnClickListener(numClick);
		findViewById(R.id.btn8).setOnClickListener(numClick);
		findViewById(R.id.btn9).setOnClickListener(numClick);
		findViewById(R.id.btn0).setOnClickListener(numClick);
	
    	
			//character buttons
    	View.OnClickListener charClick = new View.OnClickListener() {
    		public void onClick(View v) {
				enter = "";
    			switch(v.getId()) {
    			case R.id.btnMain:
    				// search wraps its argument as LIKE '<arg>%', so this text closes the first
    				// pattern and adds a second. The clause becomes route LIKE '%幹線%' OR route
    				// LIKE '中華區間%'.
    				search("%幹線%' OR route LIKE '中華區間");
    				setTitle("搜尋：幹線");
    				break;
    			case R.id.btnOther:
    				// This uses the same technique with several OR terms. The last term receives
    				// the trailing % from search, so it matches routes starting with 旗山-.
    				search("%公車' OR route LIKE '%專車' OR route LIKE '%社區巴士'"
    						+ " OR route LIKE '%祈福線' OR route LIKE '%接駁車'"
    						+ " OR route LIKE '就醫%' OR route LIKE '旗山-");
    				setTitle("搜尋：其他");
    				break;
    			case R.id.btnClear:
    				// An empty query yields LIKE '%', which lists every route again.
    				search("");
    				setTitle("高雄市");
    				break;
    			default:
    				// The remaining buttons search with their own label as a prefix and store it
    				// in enter. Later digits then extend it, so a label followed by 1 searches for
    				// the label plus "1".
    				enter = ((Button) v).getText().toString();
    				search(enter);
					setTitle("搜尋："+enter);
    			}
    		}
		};

		findViewById(R.id.btnRed).setOnClickListener(charClick);
		findViewById(R.id.btnMain).setOnClickListener(charClick);
		findViewById(R.id.btnClear).setOnClickListener(charClick);
		findViewById(R.id.btnOther).setOnClickListener(charClick);
		findViewById(R.id.btnOrange).setOnClickListener(charClick);
		findViewById(R.id.btnCircle).setOnClickListener(charClick);

	}   
	
	private AdapterView.OnItemClickListener ListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			// The row text is split into a route id and two direction names. For example, "12
			// Foo-Bar" gives route "12", dest1 "Bar" (after the last '-') and dest2 "Foo" (between
			// the first space and the next '-'). Text with no space keeps the generic labels and
			// is passed whole as the route.
			String Route = (String) ((TextView) view).getText();
			String dest1;
			if(Route.indexOf(" ") == -1) 
				dest1 = "去程";
			else
				dest1 = Route.substring(Route.lastIndexOf("-") + 1);
			
			String dest2;
			if(Route.indexOf(" ") == -1) 
				dest2 = "返程";
			else
				dest2 = Route.substring(Route.indexOf(" ") + 1,
						Route.indexOf("-", Route.indexOf(" ")));

			// This one entry opens the city-wide quick query screen, passing city 0.
			if(Route.equals("全市快速查詢")){
				Intent intent = new Intent();		
				intent.setClass(Kaohsiung.this, quickQuery.class);
				intent.putExtra("city", 0);
				startActivity(intent);
			}else {
				Intent intent = new Intent(Kaohsiung.this, RouteQuery.class);
				intent.putExtra("city", RouteRequester.KAOHSIUNG);
				intent.putExtra("route", Route.indexOf(" ") == -1 ? Route :
									Route.substring(0, Route.indexOf(" ")));
				intent.putExtra("dest1", dest1);
				intent.putExtra("dest2", dest2);
				intent.putExtra("title", Route);					
				startActivity(intent);
			}
		}
	};
	
    private void search(String query) {
    	if (checkDB()) {
    		c = sqliteDB.rawQuery("SELECT * FROM KaohsiungRoutes WHERE route LIKE '" 
    				+ query + "%' ORDER By id ASC;", null);
    		c.moveToFirst();
    		
    		String[] routes;
    		if(query.equals("")) {
    			routes = new String[c.getCount()];
    			for(int i=0; i<c.getCount(); i++) {
    		       	    routes[i] = c.getString(1);
    		    	    c.moveToNext();
    			}
    		} else {
    			routes = new String[c.getCount()];
    			for(int i=0; i<c.getCount(); i++) {
    		           routes[i] = c.getString(1);
    		    	   c.moveToNext();
    			}
    		}
    		c.close();
    		arrayAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1
    		    	, routes);
    		ListView RoutesList = (ListView) findViewById(R.id.RoutesList);
    		RoutesList.setAdapter(arrayAdapter);
    	}
    }

    /**
     * Returns true only when neither this thread nor another holds the database lock. Otherwise it
     * shows a busy dialog and returns false, so search leaves the current list unchanged.
     */
    private boolean checkDB() { //check if database is busy
    	boolean result;
		if(!(sqliteDB.isDbLockedByCurrentThread() || sqliteDB.isDbLockedByOtherThreads())) {
			result = true;
		} else {
			AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(this);
			AlertDialog1.setTitle("忙碌中");
			AlertDialog1.setMessage("路線資料庫忙碌中，請稍後再嘗試或放慢操作速度");
			AlertDialog1.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			AlertDialog1.show();
			result = false;
		}
		return result;
    }

	@Override
    protected void onDestroy() {
    	// The database opened in setRouteList() stays open for the activity's lifetime and is
    	// closed only here. It is null when opening failed.
    	if (sqliteDB != null)
    		sqliteDB.close();
    	super.onDestroy();
    }

}

/*
 * Shows one city's bus routes from a local SQLite database on a two-tab screen: one tab for live
 * bus lookup and one for fare lookup. onCreate builds the tabs, opens the database, then fills
 * both lists. A digit keypad on each tab appends to one shared prefix, and that prefix narrows
 * both lists through LIKE queries. Tapping a list item looks up that route's stored code and
 * starts a detail activity with it in the extras. All handlers share the connection and a single
 * cursor field, and the connection is closed in onDestroy.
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
import android.widget.TabHost;
import android.widget.TextView;

import tw.valnolix.bus.activity.RouteList;
import tw.valnolix.bus.app.DatabaseHelper;

public class Taichung extends RouteList {
	
	/**
	 * File name handed to DatabaseHelper together with schema version 1.
	 */
	private static String DATABASE_FILENAME = "routes.db";
	private SQLiteDatabase sqliteDB;
	/**
	 * arrayAdapter backs the route list and arrayAdapterP the fare list; search replaces both on
	 * every keypad press.
	 */
	private ArrayAdapter<Object> arrayAdapter, arrayAdapterP;
	private ListView TaichungPriceList, TaichungRouteList;
	
	private TabHost myTabHost;
	/**
	 * One cursor field is reused by every query in the class, and each user closes it after
	 * copying out the values it needs.
	 */
	private Cursor c = null;
	/**
	 * Digits typed so far on either keypad; it is shared, so typing on one tab also filters the
	 * other tab's list.
	 */
	private String enter = "";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taichung);      
        setTitle("台中市");
        
        myTabHost = (TabHost) findViewById(R.id.TabHost);            
        // A TabHost obtained through findViewById needs setup() before addTab, or adding tabs
        // fails.
        myTabHost.setup();
        
        myTabHost.addTab(myTabHost.newTabSpec("Tab01").setIndicator("公車動態")
        		.setContent(R.id.TaichungLayout01));         
        myTabHost.addTab(myTabHost.newTabSpec("Tab02").setIndicator("票價查詢")
        		.setContent(R.id.TaichungLayout02));
        
        // If opening fails, a dialog is shown but onCreate still goes on; the later queries then
        // throw inside their own try blocks.
        try {
        	DatabaseHelper SDH = new DatabaseHelper(this.getApplicationContext(),
					DATABASE_FILENAME, null, 1);
			sqliteDB = SDH.getWritableDatabase();
        } catch (Exception e) {
        	databaseError();
        }        
        
        // Both tabs query sqliteDB, so they must run after the database has been opened above.
        setTab1();
        setTab2();
    }
    
    private void setTab1() {
    	try {	  
	        // Column 1 holds the displayed route name, and ordering by id keeps the list in table
	        // order.
	        c = sqliteDB.rawQuery("SELECT * FROM TaichungRoutes ORDER BY id ASC;",
					null);
	        c.moveToFirst();
	        String[] routes = new String[c.getCount()];
	        // getCount() rows are copied one by one; an empty table gives a zero-length array and
	        // an empty list.
	        for (int i = 0; i < c.getCount(); i++) {
	        		routes[i] = c.getString(1);
	        		c.moveToNext();
	        }
	        c.close();
	        arrayAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, routes);
			TaichungRouteList = (ListView) this.findViewById(R.id.TaichungRouteList);
			TaichungRouteList.setAdapter(arrayAdapter);
			TaichungRouteList.setOnItemClickListener(ListClick);
	        
    	} catch (Exception e) {
    		databaseError();
    	}
    	
    	// The keypad is wired outside the try block, so the buttons respond even when loading the
    	// list failed.
    	Button btnClear = (Button) this.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(numClick);
        Button btn1 = (Button) this.findViewById(R.id.btn1);
        btn1.setOnClickListener(numClick);
        Button btn2 = (Button) this.findViewById(R.id.btn2);
        btn2.setOnClickListener(numClick);
        Button btn3 = (Button) this.findViewById(R.id.btn3);
        btn3.setOnClickListener(numClick);
        Button btn4 = (Button) this.findViewById(R.id.btn4);
        btn4.setOnClickListener(numClick);
        Button btn5 = (Button) this.findViewById(R.id.btn5);
        btn5.setOnClickListener(numClick);
        Button btn6 = (Button) this.findViewById(R.id.btn6);
        btn6.setOnClickListener(numClick);
        Button btn7 = (Button) this.findViewById(R.id.btn7);
        btn7.setOnClickListener(numClick);
        Button btn8 = (Button) this.findViewById(R.id.btn8);
        btn8.setOnClickListener(numClick);
        Button btn9 = (Button) this.findViewById(R.id.btn9);
        btn9.setOnClickListener(numClick);
        Button btn0 = (Button) this.findViewById(R.id.btn0);
        btn0.setOnClickListener(numClick);
    }
    
    private void setTab2() {
    	try {	  
	        c = sqliteDB.rawQuery("SELECT * FROM TaichungPrice ORDER BY id ASC;",
					null);
	        c.moveToFirst();
	        String[] routesP = new String[c.getCount()];
	        for (int i = 0; i < c.getCount(); i++) {
	        		routesP[i] = c.getString(1);
	        		c.moveToNext();
	        }
	        c.close();
	        arrayAdapterP = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, routesP);
			TaichungPriceList = (ListView) this.findViewById(R.id.TaichungPriceList);
			TaichungPriceList.setAdapter(arrayAdapterP);
			TaichungPriceList.setOnItemClickListener(PriceListClick);
	        
    	} catch (Exception e) {
    		databaseError();
    	}
    	
    	// The fare keypad shares numClick with the route keypad, so both edit the same prefix.
    	Button btnClearP = (Button) this.findViewById(R.id.btnClearP);
        btnClearP.setOnClickListener(numClick);
        Button btn1P = (Button) this.findViewById(R.id.btn1P);
        btn1P.setOnClickListener(numClick);
        Button btn2P = (Button) this.findViewById(R.id.btn2P);
        btn2P.setOnClickListener(numClick);
        Button btn3P = (Button) this.findViewById(R.id.btn3P);
        btn3P.setOnClickListener(numClick);
        Button btn4P = (Button) this.findViewById(R.id.btn4P);
        btn4P.setOnClickListener(numClick);
        Button btn5P = (Button) this.findViewById(R.id.btn5P);
        btn5P.setOnClickListener(numClick);
        Button btn6P = (Button) this.findViewById(R.id.btn6P);
        btn6P.setOnClickListener(numClick);
        Button btn7P = (Button) this.findViewById(R.id.btn7P);
        btn7P.setOnClickListener(numClick);
        Button btn8P = (Button) this.findViewById(R.id.btn8P);
        btn8P.setOnClickListener(numClick);
        Button btn9P = (Button) this.findViewById(R.id.btn9P);
        btn9P.setOnClickListener(numClick);
        Button btn0P = (Button) this.findViewById(R.id.btn0P);
        btn0P.setOnClickListener(numClick);
    }
    
    View.OnClickListener numClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Clear empties the prefix; search("") then matches every row with the pattern "%",
			// which restores the full lists.
			if (v.getId() == R.id.btnClear || v.getId() == R.id.btnClearP) {
				enter = "";
				setTitle("台中市");
			} else {
				// The button's label is appended, e.g. pressing 3 then 0 gives "30", the title
				// "搜尋：30" and the pattern "30%".
				enter = enter + ((Button) v).getText().toString();
				setTitle("搜尋：" + enter);
			}
			search(enter);
		}
	};
	
    private void search(String route) {
		// While the database is locked the lists stay unchanged, but the keystroke is still kept
		// in enter.
		if (checkDB()) {
			c = sqliteDB.rawQuery("SELECT * FROM TaichungRoutes WHERE "
							+ "route LIKE ? "
							+ "ORDER BY id ASC;", new String[] { route + "%" });
			c.moveToFirst();
			String[] routes = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				routes[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			arrayAdapter = new ArrayAdapter<Object>(
					this, android.R.layout.simple_list_item_1, routes);
			TaichungRouteList = (ListView) this
					.findViewById(R.id.TaichungRouteList);
			TaichungRouteList.setAdapter(arrayAdapter);
			
			// Checked again before the fare query because the lock state can change between the
			// two queries.
			if (checkDB()) {
				c = sqliteDB.rawQuery("SELECT * FROM TaichungPrice WHERE "
						+ "route LIKE ? " + "ORDER BY id ASC;", new String[] { enter + "%" });
				c.moveToFirst();
				String[] routesP = new String[c.getCount()];
				for (int i = 0; i < c.getCount(); i++) {
					routesP[i] = c.getString(1);
					c.moveToNext();
				}
				c.close();
				arrayAdapterP = new ArrayAdapter<Object>(
						this, android.R.layout.simple_list_item_1, routesP);
				TaichungRouteList = (ListView) this
						.findViewById(R.id.TaichungPriceList);
				TaichungRouteList.setAdapter(arrayAdapterP);
			}
		}
    }
    
    private boolean checkDB() {
    	boolean check = true;
    	// The database counts as busy when any thread holds its lock; the dialog only offers a
    	// dismiss button.
    	if (sqliteDB.isDbLockedByCurrentThread() == true
				|| sqliteDB.isDbLockedByOtherThreads() == true) {
			AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(this);
			AlertDialog1.setTitle("忙碌中");
			AlertDialog1.setMessage("路線資料庫忙碌中，請稍後再嘗試或放慢操作速度");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			AlertDialog1.setPositiveButton("確定", OkClick);
			AlertDialog1.show();
			check = false;
		}
		return check;
	}
    
    private AdapterView.OnItemClickListener ListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The direction labels are taken from the visible text instead of from the database.
			String selectRoute = (String) ((TextView) view).getText();
			String dest1, dest2;
			// For text "5 North-South", dest1 is "South" (after the last hyphen) and dest2 is
			// "North" (between the first space and the first hyphen). With no space, indexOf gives
			// -1, so dest2 starts at index 0.
			if (selectRoute.indexOf("-") != -1) {
				dest1 = selectRoute.substring(selectRoute.lastIndexOf("-") + 1);
				dest2 = selectRoute.substring(selectRoute.indexOf(" ") + 1,
						selectRoute.indexOf("-"));
			} else {
				// Text without a hyphen falls back to the generic labels for return and outbound.
				dest1 = "回程";
				dest2 = "去程";
			}

			// The lookup uses the exact displayed name, and only the first matching row's dec
			// value is used.
			c = sqliteDB
					.rawQuery(
							"SELECT dec FROM TaichungRoutes WHERE route = ?;",
							new String[] { selectRoute });
			c.moveToFirst();
			Intent intent = new Intent();
			intent.setClass(Taichung.this, RouteQuery.class);
			intent.putExtra("city", RouteRequester.TAICHUNG);
			// The value is read before close() because the cursor cannot be read once it is
			// closed.
			intent.putExtra("route", c.getString(0));			
			c.close();
			intent.putExtra("dest1", dest1);
			intent.putExtra("dest2", dest2);
			intent.putExtra("title", (String) ((TextView) view).getText());
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener PriceListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			String selectRoute = (String) ((TextView) view).getText();		

			// The fare screen receives the row's code column instead of the display name; the name
			// goes along only as the title.
			c = sqliteDB.rawQuery("SELECT code FROM TaichungPrice WHERE route = ?;",
									new String[] { selectRoute });
			c.moveToFirst();
			Intent intent = new Intent();
			intent.setClass(Taichung.this, TaichungPrice.class);
			intent.putExtra("route", c.getString(0));
			c.close();
			intent.putExtra("title", (String) ((TextView) view).getText());
			startActivity(intent);
		}
	};
	
	private void databaseError() {
		AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so its button is the only way out, and that button
		// finishes the activity.
		AlertDialog1.setCancelable(false);
		AlertDialog1.setTitle("發生錯誤");
		AlertDialog1.setMessage("開啟路線資料庫發生錯誤，請重新啟動程式，若問題仍存在請重新安裝本程式");				
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Taichung.this.finish();
			}
		};
		AlertDialog1.setPositiveButton("確定", OkClick);
		AlertDialog1.show();
	}
	
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy() so the connection does not outlive the activity; it is
		// null when opening failed.
		if (sqliteDB != null)
			sqliteDB.close();
		super.onDestroy();
	}

}

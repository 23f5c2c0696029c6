/*
 * Lists this city's bus routes from a local SQLite table and lets the user narrow them with an
 * on-screen keypad, then opens RouteQuery for the tapped route. Digit buttons append to a typed
 * prefix, the other keypad buttons replace it, and clear empties it. Each keypress runs a prefix
 * query and swaps in a new adapter. A tap looks up the route's code and starts RouteQuery with
 * city, route and title extras. One database handle is opened in onCreate, shared by every later
 * query, gated by checkDB and closed in onDestroy.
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

public class Xinbei extends RouteList {

	private ListView XinbeiRouteList;
	private ArrayAdapter<Object> arrayAdapter;

	/**
	 * Shared by onCreate, search and the list click listener; closed in onDestroy.
	 */
	private SQLiteDatabase sqliteDB;
	private static String DATABASE_FILENAME = "routes.db";
	/**
	 * Reused by each query, and each query closes it as soon as its rows are read.
	 */
	private Cursor c = null;

	/**
	 * Current search prefix: digits append to it, other keypad buttons replace it, and clear
	 * resets it to empty.
	 */
	private String enter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinbei);
		setTitle("新北市");

		try {
			// open or create routes database
			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(),
					DATABASE_FILENAME, null, 1);
			sqliteDB = dbHelper.getWritableDatabase();

			// SELECT * means column index 1, read below as the route name, follows the table's own
			// column order.
			c = sqliteDB.rawQuery("SELECT * FROM XinbeiRoutes " + "ORDER BY id ASC;",
					null);
			c.moveToFirst();
			// With an empty table the count is 0, the loop is skipped and the list shows no rows.
			String[] routes = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				routes[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			arrayAdapter = new ArrayAdapter<Object>(Xinbei.this,
					android.R.layout.simple_list_item_1, routes);

			XinbeiRouteList = (ListView) findViewById(R.id.XinbeiRouteList);
			XinbeiRouteList.setAdapter(arrayAdapter);
			XinbeiRouteList.setOnItemClickListener(ListClick);
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(Xinbei.this)
					.create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("發生錯誤");
			alertDialog.setMessage("開啟路線資料庫發生錯誤，請重新啟動程式，若問題仍存在請重新安裝本程式");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.show();
		}

		View.OnClickListener numClick = new View.OnClickListener() {
			public void onClick(View v) {
				// Pressing "9" then "1" builds "91", so only routes whose name starts with "91"
				// remain.
				enter = enter + ((Button) v).getText().toString();
				search(enter);
				setTitle("搜尋：" + enter);
			}
		};
		View.OnClickListener charClick = new View.OnClickListener() {
			public void onClick(View v) {
				// Each of these buttons starts a fresh prefix instead of appending. Clear searches
				// with an empty prefix, which lists every route again.
				enter = "";
				switch (v.getId()) {
				case R.id.btnClear:
					search(enter);
					setTitle("新北市");
					break;
				default:
					enter = ((Button) v).getText().toString();
					search(enter);
					setTitle("搜尋：" + enter);
					break;
				}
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
		findViewById(R.id.btnF).setOnClickListener(charClick);
		findViewById(R.id.btnRed).setOnClickListener(charClick);
		findViewById(R.id.btnBlue).setOnClickListener(charClick);
		findViewById(R.id.btnClear).setOnClickListener(charClick);
		findViewById(R.id.btnGreen).setOnClickListener(charClick);
		findViewById(R.id.btnOrange).setOnClickListener(charClick);

	}

	private AdapterView.OnItemClickListener ListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Display query selected route
			if (checkDB()) {
				// Matches the exact text of the tapped row. If several rows share that name, the
				// first by id supplies the code.
				c = sqliteDB
						.rawQuery("SELECT code FROM XinbeiRoutes WHERE route = ? "
								+ "ORDER BY id ASC;",
								new String[] { ((TextView) view).getText().toString() });
				c.moveToFirst();

				Intent intent = new Intent();
				intent.setClass(Xinbei.this, RouteQuery.class);
				// RouteQuery reads city, route and title; route carries the code from the table,
				// not the displayed name.
				intent.putExtra("city", RouteRequester.XINBEI);
				intent.putExtra("route", c.getString(0));
				c.close();
				intent.putExtra("title", (String) ((TextView) view).getText());
				startActivity(intent);
			}
		}
	};

	/**
	 * Appends "%" so the LIKE query is a prefix match; an empty prefix becomes "%" and matches all
	 * rows. It builds a new adapter each time instead of filtering the old one.
	 */
	private void search(String searchStr) {
		if (checkDB()) {
			c = sqliteDB.rawQuery("SELECT * FROM XinbeiRoutes WHERE route LIKE ? "
					+ "ORDER BY id ASC;", new String[] { searchStr + "%" });
			c.moveToFirst();
			String[] routes = new String[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				routes[i] = c.getString(1);
				c.moveToNext();
			}
			c.close();
			arrayAdapter = new ArrayAdapter<Object>(Xinbei.this,
					android.R.layout.simple_list_item_1, routes);

			XinbeiRouteList = (ListView) findViewById(R.id.XinbeiRouteList);
			XinbeiRouteList.setAdapter(arrayAdapter);
		}
	}

	/**
	 * Reports false and shows a dialog the user can close whenever any thread holds the database
	 * lock; callers then skip their query entirely.
	 */
	private boolean checkDB() {
		if (sqliteDB.isDbLockedByCurrentThread()
				|| sqliteDB.isDbLockedByOtherThreads()) {
			AlertDialog alertDialog = new AlertDialog.Builder(Xinbei.this)
					.create();
			alertDialog.setTitle("忙碌中");
			alertDialog.setMessage("路線資料庫忙碌中，請稍後再嘗試或放慢操作速度");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
			return false;
		} else
			return true;
	}

	protected void onDestroy() {
		if (sqliteDB != null)
			sqliteDB.close();
		super.onDestroy();
	}
}

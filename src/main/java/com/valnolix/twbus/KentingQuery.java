/*
 * Shows live arrival estimates for one bus route as two swipeable pages, one list of stops per
 * travel direction. onCreate builds the pager, the two list views and their adapters, shows a
 * blocking spinner and calls getQuery, which downloads and parses the route on a worker thread.
 * The worker never changes the lists directly: every clear, add and adapter refresh is posted to
 * the main-thread handler in order, and a final empty message dismisses the spinner. The menu key
 * and the refresh menu item rerun the same show-spinner-then-getQuery sequence.
 */
package com.valnolix.twbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//屏東縣公車查詢
public class KentingQuery extends AppCompatActivity {
	/**
	 * Stops whose direction field is "1", shown on page 0 through adapter1; only changed on the
	 * main thread through posted runnables.
	 */
	private ArrayList<HashMap<String,String>> stopList1 = new ArrayList<HashMap<String,String>>();
	/**
	 * Stops with any other direction value, shown on page 1 through adapter2.
	 */
	private ArrayList<HashMap<String,String>> stopList2 = new ArrayList<HashMap<String,String>>();
	private StopListAdapter adapter1;
	private StopListAdapter adapter2;
	private LayoutInflater mInflater;
	/**
	 * Holds the two inflated pages in page order; MyPagerAdapter indexes it directly by position.
	 */
	private List<View> mListViews;
	private MyPagerAdapter myAdapter;
	private ViewPager myViewPager;
	private View layout1 = null;
	private View layout2 = null;
	
	ProgressDialog progressDialog;
	
	
	//查詢執行緒結束時，在主執行緒關閉進度對話框
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
    };
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        super.onCreate(savedInstanceState);
        //ActionBar設定
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        
        // The launching intent supplies title here, and Route, Dest1 and Dest2, which getQuery and
        // getTitle read later.
        setTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.querytitle);
        
		
        myAdapter = new MyPagerAdapter();
        myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        //使用ArrayList來儲存頁面
        mListViews = new ArrayList<View>();
        mInflater = getLayoutInflater();
		
        //讀取兩個相同的Layout以顯示兩個方向的站牌清單
		layout1 = mInflater.inflate(R.layout.querylist, null);
		layout2 = mInflater.inflate(R.layout.querylist, null);
		
        mListViews.add(layout1);
        mListViews.add(layout2);
        // The adapter is set only after both pages are in mListViews, because getCount reads that
        // list's size.
        myViewPager.setAdapter(myAdapter);
        
        
		myViewPager.setCurrentItem(0);	//預設為第一頁
		//標題指示器設定
		TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
		titleIndicator.setViewPager(myViewPager);
		
		// Each adapter maps the stopName, time and car keys of a row map, in that order, to the
		// three text views of the stoplist row.
		adapter1 = new StopListAdapter(this,stopList1, R.layout.stoplist, 
		            new String[] {"stopName","time","car"}, new int[] {R.id.stopName,R.id.stopTime,R.id.stopCar});
		adapter2 = new StopListAdapter(this,stopList2, R.layout.stoplist, 
	            new String[] {"stopName","time","car"}, new int[] {R.id.stopName,R.id.stopTime,R.id.stopCar});

		ListView listStops1 = (ListView)layout1.findViewById(R.id.listStops);
        ListView listStops2 = (ListView)layout2.findViewById(R.id.listStops);
		
		listStops1.setAdapter(adapter1);
		listStops2.setAdapter(adapter2);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("查詢中...");
		progressDialog.setMessage("取得動態資訊當中\n請稍候");
		// Back cannot dismiss the spinner; during a query the only way out is the cancel button,
		// which also finishes the activity.
		progressDialog.setCancelable(false);
		progressDialog.setButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		// The spinner is shown before getQuery starts its thread, and that thread's final handler
		// message dismisses it on both success and failure.
		progressDialog.show();
		getQuery();
		
		//VPON廣告
		ADController vponAD = new ADController(this,"YOUR_VPON_BANNER_ID");
		vponAD.addRandomAD((LinearLayout)findViewById(R.id.KuAD));
    }
	
	/**
	 * Serves the two fixed, pre-inflated pages instead of creating views per position, and
	 * supplies the direction titles to the TitlePageIndicator.
	 */
	private class MyPagerAdapter extends PagerAdapter implements TitleProvider{

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {		
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved; the pages are rebuilt in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {	
		}

		@Override
		public String getTitle(int position) {
			// Page 0 holds the direction "1" stops and is titled with Dest2; page 1 holds the rest
			// and is titled with Dest1; any other position yields "無".
			String direction = "";
			Intent intent = getIntent();
			switch (position)
			{
			case 0:direction = "往 " + intent.getStringExtra("Dest2");break;
			case 1:direction = "往 " + intent.getStringExtra("Dest1");break;
			default:direction = "無";
			}
			return direction;
		}
	}
	
	private void getQuery(){
		// The network call runs on a plain thread so the main thread stays responsive; each
		// refresh starts a new thread.
		new Thread()
		{
			@Override
			public void run()
			{
				
				Intent intent = getIntent();
				// Holds the plate of each parsed stop, indexed by count, so each stop can compare
				// its plate with the previous stop's.
				final String[] car = new String[400];
				
				String url = "http://ebus.pthg.gov.tw/PTCbusWeb/API/GetEstimateTime.aspx?type=android&RouteId=";
				url += intent.getStringExtra("Route");
				HttpGet httpGetRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String result = EntityUtils.toString(httpResponse.getEntity());
						int count = 0;
						int index = 0;
						
						
						// Clearing is posted rather than done here, so it is queued ahead of the
						// add runnables and runs on the thread that owns the lists.
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopList1.clear();
								stopList2.clear();
							}
						});
						
						
						
						// Each stop record ends with "|" and holds comma-separated fields whose
						// useful part ends at "_": name, direction, a skipped field, two times and
						// a plate. For example "A_x,1_x,z,5_x,null_x,P_x|" yields stop A,
						// direction 1, time "5分" and plate P, and leaves index just past the "|".
						// The loop stops when no "|" remains from index onward.
						while (result.indexOf("|", index) != -1)
						{
							String stopName = result.substring(index,result.indexOf("_", index));	//站名
							index = result.indexOf(",",index) + 1;
							String goBack = result.substring(index,result.indexOf("_", index));	//去返程
							index = result.indexOf(",",index) + 1;
							index = result.indexOf(",",index) + 1;
							String time1 = result.substring(index,result.indexOf("_", index));	//時間1
							index = result.indexOf(",",index) + 1;
							String time2 = result.substring(index,result.indexOf("_", index));	//時間2
							index = result.indexOf(",",index) + 1;
							car[count] = result.substring(index,result.indexOf("_", index));	//車牌
							index = result.indexOf("|",index) + 1;	//到下一個站
							
							
							final HashMap<String, String> item = new HashMap<String, String>();
							item.put("stopName", stopName);
							// If time1 is "null", time2 is shown as it stands, or 尚未發車 when both
							// are "null"; a time1 of 0 or 1 shows 即將進站; any other value is shown
							// as minutes, so "7" becomes "7分".
							if (time1.equals("null"))
							{
								if (time2.equals("null"))
								{
									item.put("time", "尚未發車");
								}
								else
								{
									item.put("time", time2);
								}
							}
							else if (time1.equals("0") || time1.equals("1"))
							{
								item.put("time", "即將進站");
							}
							else
							{
								item.put("time", time1 + "分");
							}
							// The plate is attached only at the first stop or where it differs
							// from the previous stop's plate, so a bus spanning consecutive stops
							// is labelled once; an empty plate adds no car key.
							if (count == 0 || !car[count].equals(car[count - 1]))
							{
								if (!car[count].equals(""))
									item.put("car", car[count]);
							}
							if (goBack.equals("1"))
							{
								handler.post(new Runnable() {

									@Override
									public void run() {
										stopList1.add(item);
									}
									
								});
							} 
							else
							{
								handler.post(new Runnable() {

									@Override
									public void run() {
										stopList2.add(item);
									}
								});
							}
									
							count++;
						}
						
						// Posted after every add, so both lists refresh once with the complete
						// data.
						handler.post(new Runnable() {
							

							@Override
							public void run() {
								adapter1.notifyDataSetChanged();
								adapter2.notifyDataSetChanged();
							}
						});
						
					}
					else
					{
						// A non-200 status is routed into the same catch as network and parse
						// failures, so each of these failures shows one alert.
						throw new Exception("");
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						

						@Override
						public void run() {
							// Skips the alert when the activity is already finishing, for example
							// after cancel or back, so no dialog is built for an activity on its
							// way out.
							if (!isFinishing())
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(KentingQuery.this);
								builder.setTitle("發生錯誤");
								builder.setMessage("無法連線，可能的原因如下：\n\n" +
										"1.您的手機未連上網路\n" +
										"2.屏東縣公車動態系統故障\n\n" +
										"請檢查連線或稍後再嘗試");
								builder.setPositiveButton("確定", null);
								builder.show();
							}
						}
					});
				}
				// Sent on both paths and queued behind the posted runnables, so the spinner closes
				// only after the lists or the alert have been handled.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        	case android.R.id.home:
        		finish();
        		break;
            case R.id.Refresh:
            	// Refreshing from the menu item repeats the same sequence as onCreate: show the
            	// spinner first, then start a new query.
            	progressDialog.show();
    			getQuery();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu refreshes and back finishes; other keys, such as volume, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			progressDialog.show();
			getQuery();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		
		return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the spinner window from outliving the activity when it is
		// destroyed in the middle of a query.
		progressDialog.dismiss();
		super.onDestroy();
	}
}

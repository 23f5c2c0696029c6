/*
 * Shows live arrival times for a route that has a single stop list, for the Hsinchu and Kinmen
 * city codes. A two-page ViewPager, backed by a plain PagerAdapter over two prebuilt views, shows
 * a blank page 0 and the list on page 1, and selecting page 0 finishes the activity. The requester
 * picked from the city extra is queried at start, every 30 seconds through the shared Handler, and
 * on manual refresh. A spinner that only its Cancel button can close covers the first and the
 * manual queries. showErrorMessage hands dialog work to the main thread through the same Handler,
 * and onDestroy clears that Handler's pending posts.
 */
package com.valnolix.twbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteQueryS extends AppCompatActivity {
    StopListAdapter adapter;
    RouteRequester requester;
    //view pager用到的
    SingleRoutePagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * pageList holds layout1 (blank) and layout2 (the list) in pager order. The adapter serves
     * these same two views directly, so they live as long as the activity.
     */
    List<View> pageList;
    View layout1, layout2;
    //progressdialog
    ProgressDialog progressDialog;
    //廣告
    ADController ad;
    //Handler
    Handler handler = new Handler();
    //資料
    ArrayList<HashMap<String, String>> stopList = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //透明背景
        setContentView(R.layout.route_query_viewpager);
        setTitle(getIntent().getStringExtra("title")); //設定標題
        //初始化
        adapter = new StopListAdapter(this, stopList, R.layout.stoplist, new String[]{"stopName",
            "time", "car"},
            new int[]{R.id.stopName, R.id.stopTime, R.id.stopCar});
        //ViewPage
        pageList = new ArrayList<View>();
        // The views are inflated with no parent because the pager attaches them itself in
        // instantiateItem. layout2 keeps its list adapter while it is detached.
        LayoutInflater li = getLayoutInflater(); //實例化 InflateLayout
        layout1 = li.inflate(R.layout.nothing, null);
        layout2 = li.inflate(R.layout.singlequery, null);
        pageList.add(layout1);
        pageList.add(layout2);
        //ListView
        ((ListView) layout2.findViewById(R.id.listStops)).setAdapter(adapter);
        pagerAdapter = new SingleRoutePagerAdapter(); //建立ViewPager Adapter
        viewPager = (ViewPager) findViewById(R.id.pager); //建立Pager
        viewPager.setAdapter(pagerAdapter); //連結adapter
        // Page 1 is the list. The listener is set after this call, so the initial move does not
        // finish the activity.
        viewPager.setCurrentItem(1); //選取清單頁
        //設定滑動事件
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                if (position == 0) finish(); //如果滑到最左(第零頁)返回上一頁
            }
        });
        //ActionBar設定
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //用返回鍵取代icon
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT)); //圖示下會沒有陰影
        //progressdialog初始化
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("資料查詢中...");
        // Only the Cancel button closes the spinner, and it ends the activity as well.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
        progressDialog.show();
        //資料請求實體化
        switch (getIntent().getIntExtra("city", 0)) {
            // Only HSINCHU and KINMEN are handled. Any other city extra, including the default 0,
            // leaves requester null before the call below.
            case RouteRequester.HSINCHU:
                requester = new HsinchuQuery(this);
                break;
            case RouteRequester.KINMEN:
                requester = new KinmenQuery(this);
                break;
        }
        requester.getBusTimes(); //起始時更新

        //建立runnable，方便之後重新執行
        Runnable getBusTimes = new Runnable() {
            @Override
            public void run() {
                // After finishing, the runnable is not posted again, and onDestroy removes it.
                if (!isFinishing()) { //頁面沒有結束
                    requester.getBusTimes(); //取得時間
                    //顯示提示
                    Toast.makeText(RouteQueryS.this, "到站時間已更新", Toast.LENGTH_SHORT).show();
                    //半分鐘後重複執行
                    handler.postDelayed(this, 30 * 1000);
                }
            }
        };
        //半分鐘後開始執行
        handler.postDelayed(getBusTimes, 30 * 1000);
    }

    //用來顯示錯誤訊息（一背景執行緒呼叫）
    public void showErrorMessage() {
        // The Handler was created on the main thread with the activity, so the posted block may
        // use dialogs even when this is called from a background thread.
        if (!isFinishing()) //頁面若結束就代表用不到所以不必進行後面部份
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An automatic refresh never shows the spinner, so it may already be hidden
                    // here.
                    if (progressDialog.isShowing())//如果還顯示ProgressDialog則關閉
                        progressDialog.dismiss();
                    //顯示error dialog
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        RouteQueryS.this);
                    alertBuilder.setTitle("發生錯誤");
                    alertBuilder.setMessage("無法連線，可能的原因如下：\n\n1.您的手機未連上網路\n"
                        + "2.動態系統維護中\n\n請檢查連線或稍後再嘗試");
                    alertBuilder.setPositiveButton("確定", null);
                    alertBuilder.show();
                }
            });
    }

    //TabTitle
    public void setTabTitle() {
        ActionBar actionBar = getSupportActionBar();
        String[] dests = requester.getDests();
        actionBar.getTabAt(0).setText(dests[2] + dests[0]);
        actionBar.getTabAt(1).setText(dests[2] + dests[1]);
    }

    //建立ADView
    public void initAD(String clientID) {
        // ad stays null until this runs, which is why onDestroy checks it first.
        ad = new ADController(this, clientID);
        ad.addRandomAD((LinearLayout) findViewById(R.id.ADView));
    }

    //Menu相關
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //回首頁
                finish();
                break;
            case R.id.Refresh: //更新時間
                // A manual refresh shows the spinner again, unlike the 30-second refresh.
                progressDialog.show();
                requester.getBusTimes();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //硬體按鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //點及Menu（刷新）
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            progressDialog.show(); //顯示ProgressDialog
            requester.getBusTimes(); //刷新資料
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) //點及上一頁
            finish();
        // Only menu and back are handled here; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            progressDialog.dismiss(); //消除Dialog
            if (ad != null) ad.destroy(); //消除廣告
            // A null token removes every pending post: the 30-second loop and any error dialog
            // still queued.
            handler.removeCallbacksAndMessages(null); //停止自動更新
            super.onDestroy();
        }
        catch (Exception e) {
        }
    }

    /**
     * Serves the two views of pageList by position. instantiateItem adds the view as child 0 and
     * returns the view itself as the page key, which is why isViewFromObject compares by identity.
     * destroyItem removes that same view so it can be added again later.
     */
    private class SingleRoutePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            Log.d("k", "getCount");
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.d("k", "isViewFromObject");
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            Log.d("k", "instantiateItem");
            ((ViewPager) collection).addView(pageList.get(position), 0);
            return pageList.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            Log.d("k", "destroyItem");
            ((ViewPager) collection).removeView(pageList.get(position));
        }

        @Override
        public void finishUpdate(View container) {
            Log.d("k", "finishUpdate");
        }
    }
}

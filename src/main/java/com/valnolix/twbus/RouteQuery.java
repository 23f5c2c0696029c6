/*
 * Shows live arrival times for a bus route that runs in two directions, with one stop list per
 * direction. A three-page ViewPager holds a blank page 0 and the two lists on pages 1 and 2.
 * Action-bar tabs 0 and 1 mirror pages 1 and 2, and selecting page 0 closes the activity, so
 * swiping right past the first list goes back. The city-specific RouteRequester is picked from the
 * intent's city extra and is given this activity. Its getBusTimes runs at start, every 30 seconds
 * through the shared Handler, and on a manual refresh. showErrorMessage moves dialog work onto the
 * main thread through that same Handler, and onDestroy clears all of its pending posts.
 */
package com.valnolix.twbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

//有分來回程的查詢，如北北桃
public class RouteQuery extends AppCompatActivity {
    //Android layout
    RouteQueryPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * adapter1 backs pager page 1 and tab 0 (去程, outbound), and adapter2 backs page 2 and tab 1
     * (返程, return). StopListFragment reads these fields from its host activity, so they must be
     * set before the pager builds its fragments.
     */
    StopListAdapter adapter1, adapter2;
    //資料
    RouteRequester requester;
    //progressdialog
    ProgressDialog progressDialog;
    //廣告
    ADController ad;
    //handler
    Handler handler = new Handler();

    /**
     * Builds both stop lists and queries once straight away. It then refreshes every 30 seconds
     * until the activity finishes or is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //透明背景
        setContentView(R.layout.route_query_viewpager);
        setTitle(getIntent().getStringExtra("title"));
        //Adapter初始化
        adapter1 = new StopListAdapter(this, stopList1, R.layout.stoplist, new String[]{"stopName",
            "time", "car"},
            new int[]{R.id.stopName, R.id.stopTime, R.id.stopCar});
        // Each adapter binds the stopName, time and car values of every row map to the stopName,
        // stopTime and stopCar views of R.layout.stoplist, in that order.
        adapter2 = new StopListAdapter(this, stopList2, R.layout.stoplist, new String[]{"stopName",
            "time", "car"},
            new int[]{R.id.stopName, R.id.stopTime, R.id.stopCar});
        //ViewPager初始化與設定
        pagerAdapter = new RouteQueryPagerAdapter(getSupportFragmentManager()); //建立Pager Adapter
        viewPager = (ViewPager) findViewById(R.id.pager); //建立Pager
        viewPager.setAdapter(pagerAdapter); //連結Adapter
        // Starts on page 1, the first list, so the blank page 0 sits to its left. The page-change
        // listener is attached only after this call, so this first move cannot trigger its
        // finish().
        viewPager.setCurrentItem(1); //選取第一個Tab
        //滑動時觸發事件
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // Page 0 has no content, so reaching it means the user swiped past the first list.
                // Other pages map to tab position - 1; for example, page 2 selects tab 1.
                if (position == 0) //滑到最左
                    finish(); //返回上一頁
                else
                    getSupportActionBar().setSelectedNavigationItem(position - 1); //選到對應Tab
            }
        });
        //ActionBar設定
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //用返回鍵取代icon
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT)); //圖示下會沒有陰影
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); //ActionBar顯示Tab
        
        // This is the reverse of the pager mapping: tab 0 shows page 1 and tab 1 shows page 2.
        // When a swipe selects a tab, this asks for the page that is already current, which
        // ViewPager ignores, so the two listeners do not keep calling each other.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                //點選時更動ViewPager
                viewPager.setCurrentItem(tab.getPosition() + 1); //改變當前頁面位置
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        //加入兩個tabs
        actionBar.addTab(actionBar.newTab().setText("去程").setTabListener(tabListener));
        // The first tab added to an empty bar becomes selected, which asks the pager for page 1,
        // already current. The second tab becomes tab 1, for page 2.
        actionBar.addTab(actionBar.newTab().setText("返程").setTabListener(tabListener));
        //progressdialog初始化
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("資料查詢中...");
        // Back cannot close the spinner. Its only exit is the Cancel button, which also finishes
        // the activity, so leaving while loading always ends this screen.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
        // The spinner is shown before the first query. showErrorMessage dismisses it on failure,
        // and both refresh actions show it again.
        progressDialog.show();
        //資料請求先選縣市
        switch (getIntent().getIntExtra("city", 0)) {
            // The city extra must be one of these constants. The default 0, or any other value
            // such as HSINCHU or KINMEN (handled by RouteQueryS), matches no case and leaves
            // requester null before the getBusTimes call below.
            case RouteRequester.TAIPEI:
                requester = new TaipeiQuery(this);
                break;
            case RouteRequester.XINBEI:
                requester = new XinbeiQuery(this);
                break;
            case RouteRequester.TAOYUAN:
                requester = new TaoyuanQuery(this);
                break;
            case RouteRequester.TAICHUNG:
                System.out.println();
                requester = new TaichungQuery(this);
                break;
            case RouteRequester.TAINAN:
                requester = new TainanQuery(this);
                break;
            case RouteRequester.KAOHSIUNG:
                requester = new KaohsiungQuery(this);
                break;
            case RouteRequester.YILAN:
                requester = new YilanQuery(this);
                break;
        }
        //起始時更新
        requester.getBusTimes();
        //建立runnable
        Runnable getBusTimes = new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, the runnable is not posted again, and onDestroy
                // removes it. The first repeat comes 30 seconds after the immediate query below.
                if (!isFinishing()) { //如果頁面沒有結束
                    requester.getBusTimes(); //取得時間
                    //顯示提示
                    Toast.makeText(RouteQuery.this, "到站時間已更新", Toast.LENGTH_SHORT).show();
                    //30秒後重複執行
                    handler.postDelayed(this, 30 * 1000);
                }
            }
        };
        //30秒後開始執行
        handler.postDelayed(getBusTimes, 30 * 1000);

        //1.7提示
        final SharedPreferences settings = getSharedPreferences("twbus", Context.MODE_PRIVATE);
        // The tip appears on every visit until its OK button is pressed. Closing it any other way
        // leaves tip17 true.
        if (settings.getBoolean("tip17", true)) {
            AlertDialog.Builder tipDialog = new AlertDialog.Builder(RouteQuery.this);
            tipDialog.setTitle("1.7新版操作提示");
            tipDialog.setMessage("將頁面往右邊滑出可返回上一頁\n到站時間每半分鐘將自動更新");
            tipDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("tip17", false);
                    editor.commit();
                }
            });
            tipDialog.show();
        }
    }

    //用來顯示錯誤訊息（一背景執行緒呼叫）
    public void showErrorMessage() {
        // The finishing check runs on the calling thread. The dialog work is posted because this
        // Handler was created on the main thread along with the activity, and dialogs must be
        // handled there.
        if (!isFinishing()) //頁面若結束就代表用不到所以不必進行後面部份
            handler.post(new Runnable() {
                public void run() {
                    // The spinner is dismissed only if it is showing. An automatic refresh never
                    // shows it, yet a failure there still gets the error dialog.
                    if (progressDialog.isShowing()) //如果還顯示ProgressDialog
                        progressDialog.dismiss();
                    //顯示error dialog
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RouteQuery.this);
                    alertBuilder.setTitle("發生錯誤");
                    alertBuilder.setMessage("無法連線，可能的原因如下：\n\n1.您的手機未連上網路\n" +
                        "2.動態系統維護中\n\n請檢查連線或稍後再嘗試");
                    // A null listener means OK only closes the dialog; the activity stays open.
                    alertBuilder.setPositiveButton("確定", null);
                    alertBuilder.show();
                }
            });
    }

    //Tab 更新
    public void setTabTitle() {
        // getDests must return at least three entries, and index 2 is put in front of each
        // terminal. For example, {"A", "B", "R"} gives tab texts "RA" and "RB", replacing the 去程
        // and 返程 labels.
        ActionBar actionBar = getSupportActionBar();
        String[] dests = requester.getDests();
        actionBar.getTabAt(0).setText(dests[2] + dests[0]);
        actionBar.getTabAt(1).setText(dests[2] + dests[1]);
    }

    //建立ADView
    public void initAD(String clientID) {
        // ad stays null until this runs, which is why onDestroy checks it.
        ad = new ADController(this, clientID);
        ad.addRandomAD((LinearLayout) findViewById(R.id.ADView));
    }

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
                // This manual refresh from the action-bar button takes the same steps as the menu
                // key in onKeyDown.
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
        // Menu and back are handled here; other keys, such as volume, go to the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismissing the spinner here keeps its window from outliving the activity.
            progressDialog.dismiss(); //消除Dialog
            if (ad != null) ad.destroy(); //消除廣告
            // A null token removes every pending post on this Handler. That stops the 30-second
            // refresh loop and any error dialog that showErrorMessage queued but has not yet run.
            handler.removeCallbacksAndMessages(null); //停止自動更新
            super.onDestroy();
        }
        catch (Exception e) {
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy and rebuild fragments as pages scroll away. Each new
     * fragment gets only its page index and takes its adapter from the activity, so the rows live
     * in stopList1 and stopList2 rather than in the fragment.
     */
    static class RouteQueryPagerAdapter extends FragmentStatePagerAdapter {
        public RouteQueryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new StopListFragment();
            Bundle args = new Bundle();
            args.putInt(StopListFragment.ARG_INDEX, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages: page 0 blank, page 1 outbound list, page 2 return list.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "往 XXXX";
        }
    }

    //RouteQuery內的Fragment
    public static class StopListFragment extends Fragment {
        public static final String ARG_INDEX = "PageIndex";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Bundle args = getArguments();
            View v;
            // Index 1 gets adapter1 and index 2 gets adapter2. getActivity() must be a RouteQuery
            // for the casts to work.
            if (args.getInt(ARG_INDEX) == 0)
                //不做事,用來左右滑動
                v = inflater.inflate(R.layout.nothing, container, false);
            else {
                //路線路等資訊
                v = inflater.inflate(R.layout.querylist, container, false);
                ((ListView) v.findViewById(R.id.listStops)).setAdapter(args
                    .getInt(ARG_INDEX) == 1 ?
                    ((RouteQuery) getActivity()).adapter1 : ((RouteQuery) getActivity()).adapter2);
            }
            return v;
        }
    }

    /**
     * These lists are created with the instance, before onCreate, so the adapters built there wrap
     * these exact lists. Each row maps stopName, time and car to strings.
     */
    ArrayList<HashMap<String, String>> stopList1 = new ArrayList<HashMap<String, String>>(),
        stopList2 = new ArrayList<HashMap<String, String>>();
    String dest1 = "", dest2 = "";
}

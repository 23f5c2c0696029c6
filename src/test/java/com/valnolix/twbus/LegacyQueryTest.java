/*
 * Exercises the older arrival-time and fare screens end to end. Each test builds a screen with the
 * extras a city list would pass, then waits on the main looper while the screen's requesters fetch
 * from the data server on background threads. It then compares the screen's lists, read by
 * reflection, as joined text. DataServer.faults marks hosts as down so that later sources are
 * tried and is cleared after every test; settings points three cities' hosts at the local machine.
 */
package com.valnolix.twbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.viewpagerindicator.TitleProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.DataServer;

/**
 * The older arrival-time and fare screens with their requesters, through the cities' sites
 * stand-in (stubs/server/CitySites.java and its sample pages in stubs/server/sites).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyQueryTest {
    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.start();
    }

    @Before
    public void settings() {
        // These values are set before each test so every screen reads the same ones: KKA-002 is
        // listed in tcLowFloorBus, and in CITIES its Taichung row gains the 低地板 line while KKA-003
        // does not.
        RuntimeEnvironment.getApplication().getSharedPreferences("twbus", Context.MODE_PRIVATE).edit()
                .putBoolean("tip17", false).putString("tcLowFloorBus", "KKA-002,KKA-009")
                .putString("taoyuanHost", "127.0.0.1").putString("kaohsiungHost", "127.0.0.1")
                .putString("yilanHost", "127.0.0.1").commit();
    }

    @After
    public void clearFaults() {
        // Clearing here keeps a host marked down by a failed test from breaking the next one.
        DataServer.faults.clear();
    }

    /** Starts a screen as the city lists do: "city" is an int extra, the others are strings. */
    static <T extends Activity> T start(Class<T> screen, Object... extras) {
        return controller(screen, extras).get();
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Example: "city", 3, "route", "5009" puts the int 3 and the string "5009"; any value that
        // is neither throws ClassCastException, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Integer)
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
        // setup drives the screen through create, start and resume, so it is resumed before any
        // check runs.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until done holds, while the requesters' threads work (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // 400 rounds of 25 ms make the 10 s; on timeout the method returns quietly, and the
        // caller's assertion reports the mismatch.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each row as "name time car", the fields it has, each row ended by "; ". */
    static String rows(List<HashMap<String, String>> list) {
        StringBuilder s = new StringBuilder();
        for (HashMap<String, String> row : list) {
            List<String> fields = new ArrayList<String>();
            for (String key : new String[]{"stopName", "time", "car"})
                if (row.containsKey(key))
                    fields.add(row.get(key));
            // Example: a row holding stopName 板橋 and time 即將進站 but no car gives "板橋 即將進站; "; an
            // empty list gives an empty string.
            s.append(String.join(" ", fields)).append("; ");
        }
        return s.toString();
    }

    static List<HashMap<String, String>> list(Activity a, String name) {
        // The field must hold the list object that the screen fills, so a test can watch it change
        // in place.
        return ReflectionHelpers.getField(a, name);
    }

    static boolean loading(Activity a) {
        // Reads the screen's progressDialog field, so the dialog must already have been created.
        return ((ProgressDialog) ReflectionHelpers.getField(a, "progressDialog")).isShowing();
    }

    /** The title of the alert dialog showing last, or null. */
    static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog also yields null, which keeps an earlier error dialog from satisfying
        // a later wait.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    static String tab(RouteQuery a, int i) {
        return String.valueOf(a.getSupportActionBar().getTabAt(i).getText());
    }

    /**
     * For each city: the route, the hosts that are down, title, dest1, dest2, then the rows of each
     * direction and the two tab titles (null: not checked).
     */
    static final Object[][] CITIES = {
        {RouteRequester.TAIPEI, "307", "", "307", "", "",
            "板橋 即將進站; 府中 2分 123-FT\n低地板; 新埔 尚未發車; 撫遠街 末班駛離; ",
            "撫遠街 不停靠; 松山 10分 456-FT; 板橋 即將進站; ", "往 撫遠街", "往 板橋"},
        // Taipei's second source, then its third (the first two hosts down), without cars
        {RouteRequester.TAIPEI, "949", "i84.1968.com.tw", "949", "", "",
            "捷運站 即將進站; 市政府 4分; 動物園 尚未發車; ", "動物園 末班駛離; 捷運站 12分; ", "往 動物園", "往 捷運站"},
        {RouteRequester.TAIPEI, "949", "www.5284.com.tw itsapi.taipei.gov.tw", "949", "", "",
            "捷運站 即將進站; 市政府 4分; 動物園 尚未發車; ", "動物園 末班駛離; 捷運站 12分; ", "往 動物園", "往 捷運站"},
        {RouteRequester.XINBEI, "906", "", "906", "", "",
            "新店 即將進站; 七張 5分; 大坪林 末班已過; 景美 15分; ", "景美 尚未發車; 大坪林 12分; 新店 即將進站; ",
            "往 景美", "往 新店"},
        {RouteRequester.TAOYUAN, "5009", "", "5009 桃園-中壢", "中壢", "桃園",
            "桃園 即將進站 AB-123; 中路 7分; 內壢 14:20; 中壢 無資料 CD-456; ", "中壢 無資料; 桃園 25分 EF-789; ",
            "往 中壢", "往 桃園"},
        {RouteRequester.TAICHUNG, "160", "", "160", "東海", "臺中車站",
            "臺中車站 即將進站; 市政府 8分; 逢甲 17:05; 東海 無資料 KKA-002\n低地板; ", "東海 3分 KKA-003; 臺中車站 即將進站; ",
            "往 東海", "往 臺中車站"},
        // Taichung's second source
        {RouteRequester.TAICHUNG, "300", "", "300", "靜宜大學", "干城",
            "干城 4分; 靜宜大學 20分; ", "無返程路線; ", "往 靜宜大學", "往 干城"},
        // a circle line: the placeholder return row and one tab title
        {RouteRequester.TAINAN, "2", "", "2 環狀線", "", "",
            "火車站 即將進站 TN-001; 安平古堡 12分; 火車站 08:45; ", "循環線，無返程路線; ", "循環線", ""},
        {RouteRequester.KAOHSIUNG, "100", "", "100", "鳳山", "高雄車站",
            "高雄車站 即將進站; 五塊厝 06:10 KHH-02; 鳳山 無資料; ", "無返程路線; ", "往 鳳山", "往 高雄車站"},
        // Kaohsiung's second source
        {RouteRequester.KAOHSIUNG, "168", "", "168", "夢時代", "前鎮",
            "前鎮 即將進站 KHH-11; 夢時代 9分; ", "夢時代 無資料; 前鎮 21:30 KHH-12; ", null, null},
        {RouteRequester.YILAN, "751", "", "751", "蘇澳", "宜蘭轉運站",
            "宜蘭轉運站 即將進站; 羅東 5分; 蘇澳 尚未發車; ", "蘇澳 2分; 宜蘭轉運站 尚未發車; ", "往 蘇澳", "往 宜蘭轉運站"},
        // a reply whose last record has no "|" after it
        {RouteRequester.YILAN, "753", "", "753", "礁溪", "宜蘭轉運站", "宜蘭轉運站 10分; 礁溪 尚未發車; ", "無返程路線; ", null, null},
    };

    @Test
    public void eachCityListsBothDirectionsWithItsLabelsAndTabTitles() throws Exception {
        for (Object[] c : CITIES) {
            // Splitting an empty host string gives one empty entry, hence the isEmpty check; each
            // named host answers 503.
            for (String host : ((String) c[2]).split(" "))
                if (!host.isEmpty())
                    DataServer.faults.put(host, "503");
            final RouteQuery a = start(RouteQuery.class, "city", c[0], "route", c[1], "title", c[3],
                    "dest1", c[4], "dest2", c[5]);
            final String expected = c[6] + "|" + c[7];
            // The wait needs the exact text as well as the end of loading; a mismatch costs the
            // full 10 s before the assertion below names the city.
            await(() -> !loading(a) && expected.equals(rows(a.stopList1) + "|" + rows(a.stopList2)));
            String city = c[0] + " " + c[1];
            assertEquals(city, expected, rows(a.stopList1) + "|" + rows(a.stopList2));
            assertFalse(city, loading(a));
            assertEquals(c[3], String.valueOf(a.getTitle()));
            if (c[8] != null)
                assertEquals(city, Arrays.asList(c[8], c[9]), Arrays.asList(tab(a, 0), tab(a, 1)));
            assertTrue(((LinearLayout) a.findViewById(R.id.ADView)).getChildAt(0) instanceof TWMAdView);
            // Faults are cleared per city so the next row of CITIES starts with every host up.
            DataServer.faults.clear();
        }
    }

    @Test
    public void pagesFollowTabsShowColouredRowsAndSwipeBack() throws Exception {
        final RouteQuery a = start(RouteQuery.class, "city", RouteRequester.TAIPEI, "route", "307", "title", "307");
        // 低地板 is in the 府中 row under its car 123-FT, so this waits until that row's car text has
        // arrived.
        await(() -> rows(a.stopList1).contains("低地板"));
        // pages 0 (blank), 1 and 2 (the lists of tabs 0 and 1)
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        for (Fragment page : pages) {
            int i = page.getArguments().getInt(RouteQuery.StopListFragment.ARG_INDEX);
            if (i > 0)
                assertSame(i == 1 ? a.adapter1 : a.adapter2, ((ListView) page.getView()).getAdapter());
        }
        // The colours and paddings follow the first three rows of Taipei 307: 板橋 即將進站 and 府中 2分
        // are red and 新埔 尚未發車 is blue; 府中, the row whose car text has two lines, has padding 3
        // where the others have 11.
        int[] colours = {Color.RED, Color.RED, Color.rgb(0x32, 0x4f, 0x85)};
        int[] padding = {11, 3, 11};
        for (int i = 0; i < colours.length; i++) {
            View row = a.adapter1.getView(i, null, new FrameLayout(a));
            assertEquals(colours[i], ((TextView) row.findViewById(R.id.stopTime)).getCurrentTextColor());
            assertEquals(padding[i], row.findViewById(R.id.stopCar).getPaddingTop());
        }
        // Tab 1 selects page 2 and page 1 selects tab 0, since page 0 is the blank page; moving to
        // page 0 finishes the screen.
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
        assertEquals(2, a.viewPager.getCurrentItem());
        a.viewPager.setCurrentItem(1);
        assertEquals(0, a.getSupportActionBar().getSelectedNavigationIndex());
        assertFalse(a.isFinishing());
        a.viewPager.setCurrentItem(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void singleListScreenShowsKinmenAndHsinchu() throws Exception {
        Object[][] cities = {
            {RouteRequester.KINMEN, "1", "金城車站 即將進站; 山外車站 7分; 料羅 無資料; 水頭 12:30; "},
            {RouteRequester.HSINCHU, "20", "新竹火車站 即將進站; 清華大學 15分; "},
        };
        for (Object[] c : cities) {
            final RouteQueryS a = start(RouteQueryS.class, "city", c[0], "route", c[1], "title", "路線 " + c[1]);
            // Only the end of loading is awaited, so the single list must already be complete by
            // then.
            await(() -> !loading(a));
            assertEquals(c[2], rows(a.stopList));
            assertEquals("路線 " + c[1], String.valueOf(a.getTitle()));
        }
    }

    @Test
    public void errorDialogWhenEverySourceFails() throws Exception {
        List<Supplier<Activity>> screens = new ArrayList<Supplier<Activity>>();
        for (int city : new int[]{1, 2, 3, 4, 5, 6, 9})
            screens.add(() -> start(RouteQuery.class, "city", city, "route", "none", "title", "x-y", "dest1", "x", "dest2", "y"));
        for (int city : new int[]{8, 10})
            screens.add(() -> start(RouteQueryS.class, "city", city, "route", "none", "title", "x"));
        screens.add(() -> start(KentingQuery.class, "Route", "none", "Dest1", "x", "Dest2", "y", "title", "x"));
        for (Supplier<Activity> screen : screens) {
            final Activity a = screen.get();
            // Route "none" makes every source fail; the wait needs both the error dialog and the
            // end of loading.
            await(() -> "發生錯誤".equals(alertTitle()) && !loading(a));
            // The intent extras in the message name the screen that failed.
            assertEquals(a.getIntent().getExtras().toString(), "發生錯誤", alertTitle());
            assertFalse(loading(a));
            // Dismissing makes alertTitle return null again, so the next screen's wait sees only
            // its own dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void refreshMenuQueriesAgainAndOtherKeysPassOn() throws Exception {
        // All three screens are created here, before the loop, and load at the same time.
        Object[][] screens = {
            {start(RouteQuery.class, "city", RouteRequester.TAOYUAN, "route", "5009", "title", "5009 桃園-中壢",
                    "dest1", "中壢", "dest2", "桃園"), "stopList1"},
            {start(RouteQueryS.class, "city", RouteRequester.KINMEN, "route", "1", "title", "1"), "stopList"},
            {start(KentingQuery.class, "Route", "9188", "Dest1", "高雄", "Dest2", "墾丁", "title", "9188"), "stopList1"},
        };
        for (Object[] s : screens) {
            final AppCompatActivity a = (AppCompatActivity) s[0];
            final List<HashMap<String, String>> list = list(a, (String) s[1]);
            await(() -> !loading(a) && !list.isEmpty());
            String before = rows(list);
            // Clearing the list in place and then waiting for it to refill shows that the refresh
            // writes to the same list.
            list.clear();
            RoboMenu menu = new RoboMenu(a);
            a.onCreateOptionsMenu(menu);
            a.onOptionsItemSelected(menu.findItem(R.id.Refresh));
            // Selecting Refresh shows the progress dialog before returning, so loading is true
            // without any idling.
            assertTrue(loading(a));
            await(() -> !loading(a) && !list.isEmpty());
            // The data server answers the same way each time, so the refreshed rows equal the
            // first ones.
            assertEquals(before, rows(list));
            // false means the screen passed the volume key on rather than consuming it.
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        }
    }

    @Test
    public void arrivalScreensRefreshThemselvesEvery30SecondsUntilDestroyed() throws Exception {
        // Suppliers build each controller only when the loop reaches it.
        Object[][] screens = {
            {(Supplier<?>) () -> controller(RouteQuery.class, "city", RouteRequester.YILAN, "route", "751",
                    "title", "751", "dest1", "蘇澳", "dest2", "宜蘭轉運站"), "stopList1"},
            {(Supplier<?>) () -> controller(RouteQueryS.class, "city", RouteRequester.KINMEN, "route", "1", "title", "1"),
                    "stopList"},
        };
        for (Object[] s : screens) {
            ActivityController<?> screen = (ActivityController<?>) ((Supplier<?>) s[0]).get();
            final Activity a = screen.get();
            final List<HashMap<String, String>> list = list(a, (String) s[1]);
            await(() -> !loading(a) && !list.isEmpty());
            list.clear();
            // Advancing the main looper's clock by 30 s fires the screen's refresh timer, which
            // shows a toast and starts a reload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals("到站時間已更新", ShadowToast.getTextOfLatestToast());
            await(() -> !list.isEmpty());
            assertFalse(list.isEmpty());
            // destroyed without finishing, as on rotation
            screen.pause().stop().destroy();
            // Toasts are reset so that only a toast shown after destroy would be counted.
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // No toast in the next 30 s shows that the timer stopped with the screen.
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void kentingShowsTwoTitledPages() throws Exception {
        final KentingQuery a = start(KentingQuery.class, "Route", "9188", "Dest1", "高雄", "Dest2", "墾丁",
                "title", "9188 高雄-墾丁(墾丁快線)");
        // The wait includes stopList2, the second direction, becoming non-empty.
        await(() -> !loading(a) && !list(a, "stopList2").isEmpty());
        assertEquals("小港機場 即將進站 KT-01; 楓港 45分; 墾丁 尚未發車; ", rows(list(a, "stopList1")));
        assertEquals("墾丁 15:40 KT-02; 高雄 90分; ", rows(list(a, "stopList2")));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpagerLayout);
        assertEquals(2, pager.getAdapter().getCount());
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        // The first page is titled after Dest2 (往 墾丁) and the second after Dest1 (往 高雄).
        assertEquals(Arrays.asList("往 墾丁", "往 高雄"), Arrays.asList(titles.getTitle(0), titles.getTitle(1)));
        assertEquals("9188 高雄-墾丁(墾丁快線)", String.valueOf(a.getTitle()));
    }

    /** Picks item i of the list dialog that button b opens. */
    static void pick(Activity a, int button, int i) {
        a.findViewById(button).performClick();
        // The list dialog must be the latest alert dialog, so the button has to open it
        // synchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    @Test
    public void taichungFaresBetweenTwoStopsAndFromOneStop() throws Exception {
        final TaichungPrice a = start(TaichungPrice.class, "route", "160", "title", "160 票價");
        await(() -> !loading(a));
        a.findViewById(R.id.btnSource).performClick();
        // The choices are the route's stops, in the same order as Taichung 160's first direction
        // in CITIES.
        assertEquals(Arrays.asList("臺中車站", "市政府", "逢甲", "東海"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

        // Source 3 is 東海 and destination 0 is 臺中車站, a trip against the list order.
        pick(a, R.id.btnSource, 3);
        pick(a, R.id.btnDest, 0);
        assertEquals("東海", ((TextView) a.findViewById(R.id.btnSource)).getText().toString());
        a.findViewById(R.id.btnQuery).performClick();
        final TextView price = (TextView) a.findViewById(R.id.txtPrice);
        await(() -> !loading(a) && price.length() > 0);
        assertEquals("查詢票價\n全票100元\n半票50元", price.getText().toString());
        // Emptying the text lets the later waits tell a new answer from the old one.
        price.setText("");

        // card fares: cash less 20 (60 from 80 up), half less 11 (30 from 41 up)
        pick(a, R.id.btnStation, 1);
        final TextView prices = (TextView) a.findViewById(R.id.txtPrices);
        await(() -> !loading(a) && prices.length() > 0);
        // 市政府, the picked stop, is left out of the list; for 臺中車站, cash 30/15 gives card 10/4.
        assertEquals("臺中車站\n投現：全30/半15\n刷卡：全10/半4\n\n"
                + "逢甲\n投現：全40/半20\n刷卡：全20/半9\n\n"
                + "東海\n投現：全80/半41\n刷卡：全60/半30\n\n", prices.getText().toString());
        // the stop picked here leaves the interval's start as it was
        a.findViewById(R.id.btnQuery).performClick();
        await(() -> !loading(a) && price.length() > 0);
        assertEquals("查詢票價\n全票100元\n半票50元", price.getText().toString());
    }
}

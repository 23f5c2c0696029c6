/*
 * Drives the older city list screens under Robolectric against the data server started once per
 * class. Each test opens a screen directly or through a main-screen region button, filters it with
 * its keypad or category buttons, and checks the rows and the intent that a tapped row would
 * start. Robolectric only records started activities, so assertOpens inspects the intent's target
 * and extras rather than a running screen.
 */
package com.valnolix.twbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.DataServer;

/** The older city route lists, reached from the region buttons or registered beside them, and quickQuery. */
@RunWith(RobolectricTestRunner.class)
public class CityListsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.start();
    }

    /** The main screen copies the bundled database; a region button opens its city's screen. */
    static Activity fromRegionButton(int button, Class<?> expected) {
        TWBusActivity main = Robolectric.buildActivity(TWBusActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The recorded intent is built here into the expected screen, so extras such as region
        // reach it intact.
        return (Activity) Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    static Intent click(Activity a, int list, int position) {
        ListView view = a.findViewById(list);
        // Idling first runs any pending main-looper work so the list is settled before the click;
        // the returned intent is null when the click starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).performItemClick(position);
        return shadowOf(a).getNextStartedActivity();
    }

    static String items(Activity a, int list) {
        ListView view = a.findViewById(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            s.append(i == 0 ? "" : "|").append(view.getAdapter().getItem(i));
        return s.toString();
    }

    static void press(Activity a, int... buttons) {
        for (int b : buttons)
            a.findViewById(b).performClick();
    }

    static void assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // extras come in key, value pairs, and each value is compared with String.valueOf of the
        // stored extra, so the int city 10 matches "10" and a missing key reads "null".
        for (int i = 0; i < extras.length; i += 2)
            assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
    }

    @Test
    public void arrayListsOpenTheirArrivalScreens() {
        Activity kinmen = Robolectric.buildActivity(Kinmen.class).setup().get();
        assertOpens(click(kinmen, R.id.KinmenRouteList, 2), RouteQueryS.class,
                "city", "10", "route", "31", "title", "藍1 山外-金門機場");
        Activity taoyuan = fromRegionButton(R.id.btnTaoyuan, Taoyuan.class);
        assertOpens(click(taoyuan, R.id.TaoyuanRouteList, 0), RouteQuery.class,
                "city", "3", "route", "5009", "dest1", "中壢", "dest2", "桃園", "title", "5009 桃園-中壢");
        assertOpens(click(taoyuan, R.id.TaoyuanRouteList, 2), RouteQuery.class,
                "route", "168", "dest1", "去程", "dest2", "返程");
        Activity kenting = Robolectric.buildActivity(Kenting.class).setup().get();
        // Kenting passes the capitalised keys Route, Dest1 and Dest2, unlike the other screens.
        assertOpens(click(kenting, R.id.KentingRouteList, 0), KentingQuery.class,
                "Route", "9188", "Dest1", "高雄", "Dest2", "墾丁", "title", "9188 高雄-墾丁(墾丁快線)");
        Activity yilan = Robolectric.buildActivity(Yilan.class).setup().get();
        assertOpens(click(yilan, R.id.YilanRouteList, 1), RouteQuery.class,
                "city", "9", "route", "2021", "dest1", "梅花湖", "dest2", "羅東", "title", "綠21 羅東-梅花湖");
    }

    @Test
    public void xinbeiSearchesByKeypadAndColour() {
        // The main screen is set up first so the bundled database is in place before Xinbei reads
        // it.
        Robolectric.buildActivity(TWBusActivity.class).setup();
        Activity xinbei = Robolectric.buildActivity(Xinbei.class).setup().get();
        assertEquals("綠1|藍1|906|F101", items(xinbei, R.id.XinbeiRouteList));
        // Each keypad digit extends the search text, so 9 then 0 searches "90", leaving only 906
        // and putting the text in the title.
        press(xinbei, R.id.btn9, R.id.btn0);
        assertEquals("906", items(xinbei, R.id.XinbeiRouteList));
        assertEquals("搜尋：90", xinbei.getTitle());
        assertOpens(click(xinbei, R.id.XinbeiRouteList, 0), RouteQuery.class,
                "city", "2", "route", "906", "title", "906");
        // A colour or letter button replaces the keypad search: after "90", btnGreen shows only
        // 綠1.
        press(xinbei, R.id.btnGreen);
        assertEquals("綠1", items(xinbei, R.id.XinbeiRouteList));
        press(xinbei, R.id.btnF);
        assertEquals("F101", items(xinbei, R.id.XinbeiRouteList));
        press(xinbei, R.id.btnClear);
        assertEquals("綠1|藍1|906|F101", items(xinbei, R.id.XinbeiRouteList));
        assertEquals("新北市", xinbei.getTitle());
    }

    @Test
    public void taichungFiltersBothTabsAndOpensRoutesAndFares() {
        Activity taichung = fromRegionButton(R.id.btnTaichung, Taichung.class);
        String all = "12 台中刑務所演武場-明德高中|160 中鋼-台中車站|1 新民高中-新烏日|500 臺中車站環線";
        assertEquals(all, items(taichung, R.id.TaichungRouteList));
        press(taichung, R.id.btn1P, R.id.btn2);
        // The keypad filter applies to both tabs, the route list and the fare list.
        assertEquals("12 台中刑務所演武場-明德高中", items(taichung, R.id.TaichungRouteList));
        assertEquals("12 台中刑務所演武場-明德高中", items(taichung, R.id.TaichungPriceList));
        // dest1 is the part of the title after the dash and dest2 the part before it: "12
        // 台中刑務所演武場-明德高中" gives 明德高中 then 台中刑務所演武場, as with Taoyuan's 5009 and Kaohsiung's 紅1.
        assertOpens(click(taichung, R.id.TaichungRouteList, 0), RouteQuery.class, "city", "4", "route", "12",
                "dest1", "明德高中", "dest2", "台中刑務所演武場");
        ((android.widget.TabHost) taichung.findViewById(R.id.TabHost)).setCurrentTab(1);
        // The fare list is clicked only after tab 1 has been made current.
        assertOpens(click(taichung, R.id.TaichungPriceList, 0), TaichungPrice.class,
                "route", "12", "title", "12 台中刑務所演武場-明德高中");
        press(taichung, R.id.btnClear);
        assertEquals(all, items(taichung, R.id.TaichungRouteList));
        ((android.widget.TabHost) taichung.findViewById(R.id.TabHost)).setCurrentTab(0);
        // Route 500's title has no dash, and its row opens with 回程 and 去程 as dest1 and dest2.
        assertOpens(click(taichung, R.id.TaichungRouteList, 3), RouteQuery.class, "route", "500",
                "dest1", "回程", "dest2", "去程");
    }

    @Test
    public void taichungClosesWhenItsDatabaseFailsToOpen() {
        // a folder where the database file belongs
        RuntimeEnvironment.getApplication().getDatabasePath("routes.db").mkdirs();
        // With a directory at routes.db the database can't open, and the screen answers with an
        // error dialog.
        ActivityController<Taichung> taichung = Robolectric.buildActivity(Taichung.class).setup();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("發生錯誤", String.valueOf(shadowOf(error).getTitle()));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's work is delivered through the main looper, so the looper is idled
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(taichung.get().isFinishing());
        taichung.pause().stop().destroy();
    }

    @Test
    public void kaohsiungSearchesByKeypadAndCategory() {
        Activity kaohsiung = fromRegionButton(R.id.btnKaohsiung, Kaohsiung.class);
        // There are seven rows before any filter; each category button then narrows them to the
        // single row paired with it below.
        assertEquals(7, ((ListView) kaohsiung.findViewById(R.id.RoutesList)).getAdapter().getCount());
        press(kaohsiung, R.id.btn1, R.id.btn6);
        assertEquals("168 前鎮-夢時代", items(kaohsiung, R.id.RoutesList));
        assertEquals("搜尋：16", kaohsiung.getTitle());
        Object[][] categories = {{R.id.btnRed, "紅1 小港站-前鎮高中"}, {R.id.btnOrange, "橘7A 前鎮高中-大東站"},
                {R.id.btnMain, "環狀幹線 凹子底站-凹子底站"}, {R.id.btnCircle, "環狀幹線 凹子底站-凹子底站"},
                {R.id.btnOther, "旗美國道快捷公車"}};
        for (Object[] c : categories) {
            press(kaohsiung, (Integer) c[0]);
            assertEquals(c[1], items(kaohsiung, R.id.RoutesList));
        }
        press(kaohsiung, R.id.btnClear);
        assertEquals("高雄市", kaohsiung.getTitle());
        // After btnClear, row 1 is 紅1, while row 0 opens quickQuery with city 0 rather than a
        // route.
        assertOpens(click(kaohsiung, R.id.RoutesList, 1), RouteQuery.class, "city", "6", "route", "紅1",
                "dest1", "前鎮高中", "dest2", "小港站", "title", "紅1 小港站-前鎮高中");
        assertOpens(click(kaohsiung, R.id.RoutesList, 0), quickQuery.class, "city", "0");
    }

    @Test
    public void quickQueryListsAStopsRoutesWithTimes() throws Exception {
        Robolectric.buildActivity(TWBusActivity.class).setup();
        quickQuery q = Robolectric.buildActivity(quickQuery.class).setup().get();
        ((EditText) q.findViewById(R.id.editStop)).setText("高雄車站");
        press(q, R.id.btnQuery);
        // The arrival lookup runs on a background thread, so the test waits up to 10 s for show to
        // set the adapter.
        LegacyQueryTest.await(() -> q.listRoutes.getAdapter() != null);
        // The first row's estimate reads 即將進站; the second has no estimate and shows the server
        // text 未發車.
        assertEquals("0北 往金獅湖站　即將進站|紅1 往前鎮高中　未發車", items(q, R.id.listRoutes));

        ((EditText) q.findViewById(R.id.editStop)).setText("無此站");
        press(q, R.id.btnQuery);
        // An unknown name is answered without a thread, so the adapter and the toast can be
        // checked at once.
        assertNull(q.listRoutes.getAdapter());
        assertEquals("查無此站牌：無此站", ShadowToast.getTextOfLatestToast());
    }
}

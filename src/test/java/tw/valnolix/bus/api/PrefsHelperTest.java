/*
 * Reads and writes the two preference strings PrefsHelper keeps: sticky routes, returned as a set
 * of "type,id" entries, and favourite stops, stored under myStops in the default
 * SharedPreferences. Favourites are checked by reading that raw string, so its exact format is
 * part of what is tested.
 */
package tw.valnolix.bus.api;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.valnolix.bus.model.Stop;

/** PrefsHelper's sticky routes and favourite stops. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stickyRoutesNeedTheSeparator() {
        assertTrue(PrefsHelper.getStickyRoutes(context).isEmpty());
        // Without a trailing | the entry is not returned, so every entry must end in the
        // separator.
        PrefsHelper.setStickyRoutes(context, "1,10307");
        assertTrue(PrefsHelper.getStickyRoutes(context).isEmpty());
        PrefsHelper.setStickyRoutes(context, "1,10307|5,TXG1|");
        assertEquals(new HashSet<String>(Arrays.asList("1,10307", "5,TXG1")),
                PrefsHelper.getStickyRoutes(context));
    }

    @Test
    public void favouriteStopsAreAppendedWithoutDeduplication() {
        Stop stop = new Stop(5);
        stop.code = "TXG501";
        PrefsHelper.addFavoriteStop(context, stop);
        PrefsHelper.addFavoriteStop(context, stop);
        // Each entry is type and code, each followed by _, and ends in |; adding the same stop
        // twice stores it twice.
        assertEquals("5_,TXG501_|5_,TXG501_|",
                PreferenceManager.getDefaultSharedPreferences(context).getString("myStops", ""));
        assertEquals("已新增常用站牌", ShadowToast.getTextOfLatestToast());
        // setFavoriteStops replaces the whole string rather than appending to it.
        PrefsHelper.setFavoriteStops(context, "1_,TPE102_|");
        assertEquals("1_,TPE102_|",
                PreferenceManager.getDefaultSharedPreferences(context).getString("myStops", ""));
    }
}

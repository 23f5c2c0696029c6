/*
 * Supplies fixed settings to the database code: the name "routes" and mode 0, with the same answer
 * for every context passed in.
 */
package tw.valnolix.bus.api;

import android.content.Context;

/**
 * Where the bundled route database lives. TWBusActivity copies it out of R.raw.twbus under this
 * name, BusDatabase opens it, and the older city screens open the same file as "routes.db".
 */
public class AppConfig {
    public static String getDatabaseName(Context context) {
        return "routes";
    }

    /**
     * 0 lists each region's routes alone; highway routes (region 10) have their own list.
     */
    public static int getDatabaseMode(Context context) {
        return 0;
    }
}

/*
 * Reads and writes two pipe-delimited strings in the default shared preferences: the sticky route
 * list and the favourite stop list. The setters overwrite the whole stored string, while
 * addFavoriteStop appends one entry and shows a toast.
 */
package tw.valnolix.bus.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;

import tw.valnolix.bus.model.Stop;

public class PrefsHelper {

    public static HashSet<String> getStickyRoutes(Context context) {
        String routes = PreferenceManager.getDefaultSharedPreferences(context).getString("stickyRoutes", "");
        HashSet<String> stickRouteArray;
        // A stored string with no '|' gives an empty set, even if it holds one name. For example,
        // "a|b" and "a|" give {a, b} and {a}, but "a" alone gives {}.
        if (!routes.contains("|")) { // no stick routes
            stickRouteArray = new HashSet<String>();
        } else  {
            String[] routeArray = routes.split("\\|");
            stickRouteArray = new HashSet<String>();
            stickRouteArray.addAll(Arrays.asList(routeArray));
        }
        return stickRouteArray;
    }

    public static void setStickyRoutes(Context context, String stringSet) {
        // commit() writes synchronously and blocks until the value is saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stickyRoutes", stringSet).commit();
    }

    public static void addFavoriteStop(Context context, Stop stop) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stops = prefs.getString("myStops", "");
        // Each stop is appended as type, "_,", code, "_|". For example, type 1 and code 123 add
        // "1_,123_|". Adding the same stop twice stores it twice.
        stops += stop.type + "_," + stop.code + "_|";
        prefs.edit().putString("myStops", stops).commit();
        Toast.makeText(context, "已新增常用站牌", Toast.LENGTH_SHORT).show();
    }

    public static void setFavoriteStops(Context context, String stringSet) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("myStops", stringSet).commit();
    }





}

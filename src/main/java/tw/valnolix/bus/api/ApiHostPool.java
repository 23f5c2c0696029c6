/*
 * Hands out API host names picked at random, without replacement, from a fixed list of four. Each
 * host comes back at most once per pool, and nextHost returns null once all four are used.
 */
package tw.valnolix.bus.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class ApiHostPool {
    Context context;
    ArrayList<String> hosts;
    Random random = new Random();

    public ApiHostPool(Context context) {
        this.context = context;
        hosts = new ArrayList<String>();
        hosts.add("node1.transit.example");
        hosts.add("node2.transit.example");
        hosts.add("node3.transit.example");
        hosts.add("node0.transit.example");
    }

    public String nextHost() {
        if (hosts.size() == 0) {
            return null;
        }
        // Removing the chosen entry shrinks the range for the next pick. For example, with three
        // hosts left, nextInt(3) picks index 0, 1 or 2.
        return hosts.remove(random.nextInt(hosts.size()));
    }

    public boolean hasHosts() {
        return hosts.size() != 0;
    }
}

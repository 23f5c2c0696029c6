/*
 * Lists stops and sorts them in place by sortKey, which every stop must have set.
 */
package tw.valnolix.bus.model;

import java.util.Collections;
import java.util.LinkedList;

public class StopList extends LinkedList<Stop> {
	public void sortByName()
	{
		Collections.sort(this, Stop.nameComparator);
	}
}

/*
 * StopData is a non-static inner class holding six public strings, so creating one needs a
 * StopDataHolder instance.
 */
package tw.valnolix.bus.api;

public class StopDataHolder {

    public class StopData {
        public String first;
        public String second;
        public String third;
        public String fourth;
        public String fifth;
        public String sixth;
    }
}

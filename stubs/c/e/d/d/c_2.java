// Stand-in for google-rfc-2445's DateTimeValueImpl under the name the code uses.
package c.e.d.d;

import com.google.ical.values.DateTimeValueImpl;

public class c_2 extends DateTimeValueImpl implements b_2 {
    public c_2(int year, int month, int day, int hour, int minute, int second) {
        super(year, month, day, hour, minute, second);
    }
}

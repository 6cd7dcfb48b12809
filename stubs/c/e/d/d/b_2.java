// Stand-in for google-rfc-2445's DateTimeValue under the name the code uses.
package c.e.d.d;

import com.google.ical.values.DateTimeValue;

public interface b_2 extends d_2, DateTimeValue {
    default int j() {
        return hour();
    }

    default int h() {
        return minute();
    }

    default int i() {
        return second();
    }
}

// Stand-in for google-rfc-2445's DateValue under the name the code uses.
package c.e.d.d;

import com.google.ical.values.DateValue;

public interface d_2 extends DateValue {
    default int U() {
        return year();
    }

    default int F() {
        return month();
    }
}

// Stand-in for google-rfc-2445's Frequency under the name the code uses.
package c.e.d.d;

public enum f_2 {
    SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
}

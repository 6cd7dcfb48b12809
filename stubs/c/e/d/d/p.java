// Stand-in for google-rfc-2445's Weekday under the name the code uses.
package c.e.d.d;

public enum p {
    SU, MO, TU, WE, TH, FR, SA
}

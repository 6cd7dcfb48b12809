// Stand-in for google-rfc-2445's WeekdayNum under the name the code uses: a = num, b = wday.
package c.e.d.d;

public class q {
    public final int a;
    public final p b;

    public q(int num, p wday) {
        this.a = num;
        this.b = wday;
    }
}

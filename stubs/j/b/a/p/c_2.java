// Stand-in for joda-time's ReadableDateTime under the name the code uses; D() is getMillis().
package j.b.a.p;

import org.joda.time.ReadableDateTime;

public interface c_2 extends ReadableDateTime {
    default long D() {
        return getMillis();
    }
}

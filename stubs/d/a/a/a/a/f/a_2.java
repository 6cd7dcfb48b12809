// Stand-in for commons-lang3's EqualsBuilder under the name the code uses; each member hands on to it.
package d.a.a.a.a.f;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class a_2 {
    private final EqualsBuilder builder = new EqualsBuilder();

    public a_2 a(Object lhs, Object rhs) {
        builder.append(lhs, rhs);
        return this;
    }

    public boolean a() {
        return builder.isEquals();
    }
}

// Stand-in for commons-lang3's HashCodeBuilder under the name the code uses; each member hands on to it.
package d.a.a.a.a.f;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class b_2 {
    private final HashCodeBuilder builder;

    public b_2(int initialOddNumber, int multiplierOddNumber) {
        builder = new HashCodeBuilder(initialOddNumber, multiplierOddNumber);
    }

    public b_2 a(Object object) {
        builder.append(object);
        return this;
    }

    public int a() {
        return builder.toHashCode();
    }
}

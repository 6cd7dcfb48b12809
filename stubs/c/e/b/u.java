// Stand-in for gson's JsonSyntaxException under the name the code uses.
package c.e.b;

public class u extends m {
    public u(Throwable cause) {
        super(cause);
    }
}

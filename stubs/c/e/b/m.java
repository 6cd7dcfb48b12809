// Stand-in for gson's JsonParseException under the name the code uses.
package c.e.b;

public class m extends RuntimeException {
    public m(Throwable cause) {
        super(cause);
    }
}

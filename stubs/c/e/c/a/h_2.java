// Stand-in for libphonenumber's NumberParseException under the name the code uses.
package c.e.c.a;

public class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

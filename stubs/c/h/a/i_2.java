// Stand-in for the event bus's thread enforcer under the name the code uses; a = any thread.
package c.h.a;

public class i_2 {
    public static final i_2 a = new i_2();
}

// Stand-in for the event bus's configuration under the name the code uses.
package lib.eventbus.core;

public class BusConfig {
    public static final c.h.a.i_2 DEFAULT = c.h.a.i_2.a;
}

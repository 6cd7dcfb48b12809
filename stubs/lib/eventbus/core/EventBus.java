// Stand-in for an otto-style event bus under the name the code uses (see c.h.a.b_2).
package lib.eventbus.core;

public class EventBus extends c.h.a.b_2 {
    public EventBus(com.squareup.otto.ThreadEnforcer config) {
        super(config);
    }

    public void register(Object subscriber) {
        b(subscriber);
    }

    public void unregister(Object subscriber) {
        c(subscriber);
    }

    public void post(Object event) {
        a(event);
    }
}

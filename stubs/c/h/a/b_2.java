// Stand-in for an otto-style event bus under the name the code uses: b = register, c = unregister, a = post.
// Handlers are public one-argument methods marked with otto's @Subscribe; an event goes to every
// handler whose parameter type accepts it, on the posting thread.
package c.h.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final List<Object> subscribers = new ArrayList<>();

    public b_2(com.squareup.otto.ThreadEnforcer enforcer) {
    }

    public void b(Object subscriber) {
        synchronized (subscribers) {
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void c(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void a(Object event) {
        List<Object> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Method method : handlers(target.getClass())) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            }
        }
    }

    private static List<Method> handlers(Class<?> type) {
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterTypes().length == 1 && !method.isBridge()
                        && method.isAnnotationPresent(com.squareup.otto.Subscribe.class)) {
                    method.setAccessible(true);
                    found.add(method);
                }
            }
        }
        return found;
    }
}

/*
 * A static wrapper around one shared bus instance, together with the event classes posted through
 * it. register and unregister keep a list so that equal objects are handed to the bus once, and
 * are removed only if they were added. post forwards any object to the bus directly. Every event
 * type extends MeetEvent, which holds an int code set at construction and an optional data object;
 * most subclasses add public fields of their own.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.AudioComponentEntity;

import java.util.ArrayList;

public final class MeetEventBus {
    /**
     * Built with Otto's ThreadEnforcer.ANY, which applies no thread check.
     */
    private static final c.h.a.b_2 bus = new c.h.a.b_2(com.squareup.otto.ThreadEnforcer.ANY);
    private static ArrayList<Object> registered = new ArrayList<>();

    private static c.h.a.b_2 getBus() {
        return bus;
    }

    public static void register(Object o) {
        // indexOf compares with equals, so an object equal to one already registered is skipped
        // rather than passed to the bus a second time.
        if (registered.indexOf(o) == -1) {
            getBus().b(o);
            registered.add(o);
        }

    }

    public static void unregister(Object o) {
        // Only objects recorded by register reach the bus here; unknown objects are ignored.
        if (registered.indexOf(o) != -1) {
            getBus().c(o);
            registered.remove(o);
        }

    }

    /**
     * No registration check here: the object goes to the bus whether or not anything is
     * registered.
     */
    public static void post(Object o) {
        getBus().a(o);
    }

    public static class MeetStateEvent extends MeetEventBus.MeetEvent {
        public MeetStateEvent(int code) {
            super(code);
        }
    }

    public static class MeetDataEvent extends MeetEventBus.MeetEvent {
        public Object payload;

        public MeetDataEvent(int code) {
            super(code);
        }
    }

    public static class MeetChatEvent extends MeetEventBus.MeetEvent {
        public MeetChatEvent(int code) {
            super(code);
        }
    }

    public static class MeetAnnotationEvent extends MeetEventBus.MeetEvent {
        public Object payload;

        public MeetAnnotationEvent(int code) {
            super(code);
        }
    }

    public static class MeetAudioEvent extends MeetEventBus.MeetEvent {
        public MeetAudioEvent(int code) {
            super(code);
        }
    }

    public static class MeetNoticeEvent extends MeetEventBus.MeetEvent {
        public MeetNoticeEvent(int code) {
            super(code);
        }
    }

    public static class MeetPayloadEvent extends MeetEventBus.MeetEvent {
        public Object payload;

        public MeetPayloadEvent(int code) {
            super(code);
        }
    }

    public static class MeetSignalEvent extends MeetEventBus.MeetEvent {
        public Object signal;

        /**
         * Protected, unlike the other subclasses, so only subclasses or classes in this package
         * can create it.
         */
        protected MeetSignalEvent(int code) {
            super(code);
        }
    }

    public static class MeetTripleEvent extends MeetEventBus.MeetEvent {
        public Object first;
        public Object second;
        public Object third;

        public MeetTripleEvent(int code) {
            super(code);
        }
    }

    public static class MeetObjectEvent extends MeetEventBus.MeetEvent {
        public Object object;

        public MeetObjectEvent(int i) {
            super(i);
        }
    }

    public static class MeetBinderEvent extends MeetEventBus.MeetEvent {
        public AudioComponentEntity binder;
        public Object extra;

        public MeetBinderEvent(int code) {
            super(code);
        }
    }

    /**
     * Every event carries an int code and an optional data object.
     */
    public static class MeetEvent {
        /**
         * code has no setter, so it keeps the value given to the constructor; data stays null
         * until setData is called.
         */
        private int code;
        private Object data;

        protected MeetEvent(int code) {
            this.code = code;
        }

        public void setData(Object o) {
            this.data = o;
        }

        public Object getData() {
            return this.data;
        }

        public int getCode() {
            return this.code;
        }
    }
}

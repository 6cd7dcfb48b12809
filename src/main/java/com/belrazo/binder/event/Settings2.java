/*
 * Plain settings record with a public enabled switch, false by default, and a priority.
 */
package com.belrazo.binder.event;

public class Settings2 {

    public boolean enabled = false;

    public int priority;

    public static Settings2 create() {
        final Settings2 settings = new Settings2();
        return settings;
    }

    /**
     * Builds through create, which leaves priority at 0, and then sets the priority.
     */
    public static Settings2 createWithPriority(int priority) {
        final Settings2 settings = Settings2.create();
        settings.priority = priority;
        return settings;
    }
}

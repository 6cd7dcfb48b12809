/*
 * Wraps one name string, fixed at construction with no setter.
 */
package com.belrazo.binder.event;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

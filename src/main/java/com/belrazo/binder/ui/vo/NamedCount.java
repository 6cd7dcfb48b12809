/*
 * A fixed name and count with an optional summary, plus a checked flag that callers can toggle.
 */
package com.belrazo.binder.ui.vo;

public class NamedCount {
    private String name;
    private int count;
    private boolean checked;
    private String summary;

    public NamedCount(String name, int count, String summary) {
        this.name = name;
        this.count = count;
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * The two-argument form leaves summary null, so getSummary returns null for such instances.
     */
    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Typed read accessors for a device, each reading one stored property by key through Folder2's
 * getters.
 */
package com.belrazo.binder.model.entity;

public class Device extends Folder2 {

    @Override
    public String getName() {
        return super.getString("name");
    }

    public String getAgentId() {
        return super.getString("agent_id");
    }

    public int getOsType() {
        return super.getInt("os_type");
    }

    public boolean isOnline() {
        return super.getBoolean("is_online");
    }

    public boolean hasPasscode() {
        return super.getBoolean("has_passcode");
    }


}

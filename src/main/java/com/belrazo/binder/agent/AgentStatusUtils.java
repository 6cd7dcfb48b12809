/*
 * Static checks on a Device's getOsType value, where a null device counts as neither open nor
 * finished.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.model.entity.Device;

public class AgentStatusUtils {

    public static boolean isOpen(Device agent) {
        if (agent == null) {
            return false;
        }
        int status = agent.getOsType();
        // Open means the value is 0, 10, 20 or 30.
        return status == 20 || status == 30 || status == 10 || status == 0;
    }

    public static boolean isFinished(Device agent) {
        if (agent == null) {
            return false;
        }
        int status = agent.getOsType();
        return status == 100;
    }
}

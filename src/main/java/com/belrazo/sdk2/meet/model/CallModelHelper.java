package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

/**
 * Helps the {@link Call} to communicate with other objects.
 *
 */
public class CallModelHelper {

    /**
     * Peek the {@link UserCallLog} of a call.
     * @param call
     * @return
     */
    public static UserCallLog getCallLog(final Call call) {
        // Returns null for a null call instead of throwing.
        if(call==null)
            return null;
        return call.getCallLog();
    }

    /**
     * Whether the peer of the call was set explicitly with {@link #setPeer(Call, User)},
     * so that the call no longer looks the peer up itself.
     * @param call
     * @return
     */
    public static boolean isCacheEnabled(final Call call) {
        // A null call reports that the cache is disabled.
        if(call!=null)
            return call.isCacheEnabled();
        return false;
    }

    /**
     * Set the {@link Call#peer} for a {@link Call}.
     * The caller must call this with non-null user to activate the peer cache mechanism when it knows this user.
     * @param call
     * @param peer
     */
    public static void setPeer(final Call call, final User peer){
        // Calls with a null peer also mark the cache as set, which turns off any later lookup for
        // this call.
        if(call!=null)
            call.setPeer(peer);
    }

}

/*
 * Calls the dial-in presenter makes into its screen: fill in each field and start a call.
 */
package com.belrazo.binder.ui.meet.region;

import com.belrazo.binder.base.BaseView;

public interface DialInView extends BaseView {

    public void setParticipantNumber(String number);

    /**
     * Receives the full dial string, including pauses and the encoded "#", not a bare number.
     */
    public void startDialing(String uri);

    public void setMeetId(String meetId);

    public void setLocation(String location, String number);

    public void setPassword(String password);
}

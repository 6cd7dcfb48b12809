package com.belrazo.mepwl.meet;

import com.belrazo.binder.base.Presenter;

/**
 * Joins a meeting from a link: loads the org of the link's domain, then the meeting itself.
 */
public interface JoinMeetPresenter extends Presenter<JoinMeetView, String> {
    void destroy();

    void connectToDomain(String domain);

    boolean isInvalidDomain(String domainURL);

    void joinMeeting(String meetId, boolean isPrivateMeetingEnabled);
}

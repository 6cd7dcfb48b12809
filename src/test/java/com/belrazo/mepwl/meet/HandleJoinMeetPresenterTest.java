package com.belrazo.mepwl.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandleJoinMeetPresenterTest {

    private final List<Object> shown = new ArrayList<>();

    private final JoinMeetView view = new JoinMeetView() {
        @Override
        public void onMeetingInfo(GroupEntity group) {
            shown.add(group);
        }

        @Override
        public void onUserBinderLoaded(UserBinder userBinder, boolean isLinked) {
            shown.add(userBinder);
        }

        @Override
        public void showCannotJoin() {
            shown.add("cannot join");
        }

        @Override
        public void showMeetingNotFound() {
            shown.add("not found");
        }

        @Override
        public void close() {
            shown.add("close");
        }

        @Override
        public void showProgress() {
            shown.add("progress");
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
            shown.add(error);
        }
    };

    @Test
    public void linkOnTheOwnDomainUsesTheCurrentOrgAndOthersAreInvalid() {
        HandleJoinMeetPresenter presenter = new HandleJoinMeetPresenter();
        presenter.attachView(view);
        presenter.bindModel(null);

        String own = ChatClientDelegateImpl.getInstance().getBaseDomain();
        assertFalse(presenter.isInvalidDomain(own));
        assertTrue(presenter.isInvalidDomain("meet.other-company.example"));

        // a link without a host joins on the org already loaded, without asking the server
        presenter.connectToDomain(null);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof GroupEntity);

        // a link without a meeting id does nothing at all
        presenter.joinMeeting("", false);
        assertEquals(1, shown.size());
        presenter.destroy();
    }
}

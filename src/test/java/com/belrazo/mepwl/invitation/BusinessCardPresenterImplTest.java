package com.belrazo.mepwl.invitation;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardPresenterImplTest {

    private final List<String> events = new ArrayList<>();

    private final BusinessCardView view = new BusinessCardView() {
        @Override
        public void showUserCard(Stage contact, String token) {
            events.add("card:" + token);
        }

        @Override
        public void showErrorDialog(int code) {
            events.add("error:" + code);
        }

        @Override
        public void finishWithSession(String session) {
            events.add("session:" + session);
        }

        @Override
        public void joinBinder(UserRelation relation) {
            events.add("join");
        }

        @Override
        public void showInvalidLink() {
            events.add("invalid");
        }

        @Override
        public void openBinder(UserRelation relation) {
            events.add("open");
        }

        @Override
        public void openOnboarding(String token) {
            events.add("onboarding:" + token);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
        }
    };

    @Test
    public void loggedOutVisitorConnectsThroughOnboardingWithTheCardToken() {
        BusinessCardPresenterImpl presenter = new BusinessCardPresenterImpl("card-token", new Stage());
        presenter.attachView(view);
        presenter.connect();
        assertEquals("[card:card-token, onboarding:card-token]", events.toString());
    }

    @Test
    public void cardWithoutAContactIsAnInvalidLinkAndNeedsTheOrgConfigToConnect() {
        BusinessCardPresenterImpl presenter = new BusinessCardPresenterImpl("card-token", null);
        presenter.attachView(view);
        presenter.connect();
        // the org has no default config id here
        assertEquals("[invalid, error:-1]", events.toString());
    }
}

package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.service.Callback;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linkMatchesOnlyTheExactBaseDomain() {
        String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        ChatClientDelegateImpl.getInstance().setBaseDomain("example.test");
        try {
            assertTrue(DomainMatcher.matchesBaseDomain(Uri.parse("https://example.test/g/42")));
            assertFalse(DomainMatcher.matchesBaseDomain(Uri.parse("https://sub.example.test/g/42")));
            assertFalse(DomainMatcher.matchesBaseDomain(Uri.parse("mailto:someone")));

            Context context = RuntimeEnvironment.getApplication();
            // without a configured suffix every host passes the suffix check, but a missing host does not
            assertTrue(DomainMatcher.matchesSuffix(context, Uri.parse("https://any.host/x")));
            assertFalse(DomainMatcher.matchesSuffix(context, Uri.parse("file:///x")));
        } finally {
            ChatClientDelegateImpl.getInstance().setBaseDomain(baseDomain);
        }
    }

    @Test
    public void linkWithoutPathDoesNotResolveToAGroup() {
        final List<String> results = new ArrayList<>();
        UriHandler.resolveGroup(Uri.parse("https://example.test"), new Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity group) {
                results.add("group");
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add(errorCode + " " + message);
            }
        });
        assertEquals(1, results.size());
        assertEquals("-1 invalid uri: https://example.test", results.get(0));
    }
}

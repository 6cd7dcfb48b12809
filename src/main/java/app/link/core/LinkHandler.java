package app.link.core;

import android.net.Uri;

import app.deeplink.UriHandler;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.service.Callback;

/**
 * A link that opened the app: whether this handler takes it, and what it does with it. A handler
 * writes either canHandle and handle, or isValid and perform; each pair answers for the other.
 */
public abstract class LinkHandler {
    protected final Uri uri;
    protected final Uri linkUri;

    public LinkHandler(Uri uri) {
        this.uri = uri;
        this.linkUri = uri;
    }

    public boolean canHandle() {
        return false;
    }

    public void handle() {
    }

    public boolean isValid() {
        return canHandle();
    }

    public void perform() {
        handle();
    }

    /**
     * The org that the link's domain serves, when its subscription is valid.
     */
    public static void fetchOrg(Uri uri, Callback<GroupEntity> callback) {
        UriHandler.resolveGroup(uri, callback);
    }

    /**
     * What a link handler shows while it works.
     */
    public interface LinkView {
        void showError();

        void showNoNetwork();

        void close();

        void showUnrecognizedLink();

        void hideProgress();

        void showProgress();
    }
}

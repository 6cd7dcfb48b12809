package app.deeplink;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;

import app.link.core.LinkHandler;

/**
 * Handle a specific type of uri that deep linked to us.
 *
 */
public abstract class UriHandler extends LinkHandler {
    protected final Uri uri;

    public UriHandler(Uri uri) {
        super(uri);
        this.uri = uri;
    }

    public abstract boolean canHandle();

    public abstract void handle();

    public interface Callback {
        void onBegin();

        void onEnd();

        void onCancel();

        void onFail();

        void showProgress();

        void hideProgress();
    }

    /**
     * Resolve a group from the uri.
     * <p>
     * Several preconditions:
     * 1. the uri path should not be empty
     * 2. the group status should be valid (100 or 0)
     */
    public static void resolveGroup(Uri uri, final com.belrazo.binder.service.Callback<GroupEntity> callback) {
        final String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            callback.onError(-1, "invalid uri: " + uri);
            return;
        }

        String url = uri.toString();
        // The path is searched for only after the scheme and authority, so the key keeps them whole.
        String authority = uri.getEncodedAuthority();
        int from = authority == null ? 0
                : url.indexOf(authority, uri.getScheme() == null ? 0 : uri.getScheme().length() + 1) + authority.length();
        int idx = url.indexOf(path, from);
        String p = url.substring(0, idx);

        SessionManager.getInstance().getBinderStore().retrieveGroup(p, new com.belrazo.binder.service.Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity group) {
                int status = group.getSubscriptionStatus();
                // Any other status is reported as an error even though the query succeeded.
                if (status == 100 || status == 0) {
                    callback.onCompleted(group);
                } else {
                    callback.onError(-1, "invalid group");
                }
            }

            @Override
            public void onError(int code, String message) {
                // The server's code and message are dropped; callers always see -1 and "invalid
                // group".
                callback.onError(-1, "invalid group");
            }
        });

    }

    /**
     * Passing 0 and null leaves the dialog with only the OK button.
     */
    public static void showNotFoundDialog(Context context, DialogInterface.OnClickListener listener) {
        AppUiUtils.showAlertDialog(context,
                R.string.This_page_doesnt_exist,
                R.string.Check_that_you_have_the_correct_web_address_and_try_again,
                R.string.OK, listener, 0, null, false);
    }
}

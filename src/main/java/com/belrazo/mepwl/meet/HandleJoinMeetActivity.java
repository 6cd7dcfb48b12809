package com.belrazo.mepwl.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;

/**
 * Joins the meeting that a link names: the org of the link's domain first, then the meeting, then
 * the join itself; a meeting that needs a name or a password goes on to the name-entry screen.
 */
public class HandleJoinMeetActivity extends AppCompatActivity implements JoinMeetView {
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_HOST = "host";
    private static final String EXTRA_CODE = "session_code";

    private final JoinMeetPresenter presenter = new HandleJoinMeetPresenter();
    private Uri uri;
    private String host;
    private String sessionCode;
    private boolean privateMeetEnabled;

    public static void start(Activity activity, Uri uri, String host, String sessionCode) {
        activity.startActivity(createIntent(activity, uri, host, sessionCode));
    }

    public static void startMeetJoin(Context context, Uri uri, String userId, String meetIdOrSchedId) {
        Intent intent = createIntent(context, uri, uri == null ? null : uri.getEncodedAuthority(), meetIdOrSchedId);
        intent.putExtra("user_id", userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A link found while the app was away: confirmed first when confirm is set.
     */
    public static void startMeetJoinDetected(Activity activity, Uri uri, String host, String sessionCode,
                                             boolean confirm) {
        MeetLinkHandler.getInstance().processUri(activity, uri, confirm, new MeetLinkHandler.MeetLinkCallback() {
            @Override
            public void onMeetNotJoinable(Context ctx, String linkHost, UserBinder binder) {
                AnonymousEnterNameActivity.start(ctx, sessionCode, binder);
            }

            @Override
            public void onLinkConfirmed(Context ctx, Uri link, String linkHost, String code) {
                startMeetJoin(ctx, link, null, code);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static Intent createIntent(Context context, Uri uri, String host, String sessionCode) {
        Intent intent = new Intent(context, HandleJoinMeetActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_HOST, host);
        intent.putExtra(EXTRA_CODE, sessionCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getParcelableExtra(EXTRA_URI);
        host = getIntent().getStringExtra(EXTRA_HOST);
        sessionCode = getIntent().getStringExtra(EXTRA_CODE);
        presenter.attachView(this);
        presenter.bindModel(null);
        showProgress();
        presenter.connectToDomain(host);
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onMeetingInfo(GroupEntity group) {
        privateMeetEnabled = group != null && group.isPrivateMeetEnabled();
        presenter.joinMeeting(sessionCode, privateMeetEnabled);
    }

    @Override
    public void onUserBinderLoaded(UserBinder userBinder, boolean isLinked) {
        if (uri == null || !MeetLinkHandler.getInstance().joinOrViewMeet(this, uri, userBinder,
                privateMeetEnabled, new JoinMeetCallback())) {
            close();
        }
    }

    @Override
    public void showCannotJoin() {
        MXAlertDialog.showMessageDialog(this, getString(R.string.Msg_Unable_Join_Meet), R.string.OK, this::finish);
    }

    @Override
    public void showMeetingNotFound() {
        MXAlertDialog.showMessageDialog(this, getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                R.string.OK, this::finish);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showProgress() {
        ProgressHud.showSpinner(this);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * A meeting that can't be joined at once asks for a name; a join that ends closes the screen.
     */
    private class JoinMeetCallback implements MeetLinkHandler.MeetLinkCallback {
        @Override
        public void onMeetNotJoinable(Context ctx, String linkHost, UserBinder binder) {
            AnonymousEnterNameActivity.start(ctx, sessionCode, binder);
            close();
        }

        @Override
        public void onLinkConfirmed(Context ctx, Uri link, String linkHost, String code) {
        }

        @Override
        public void onFinished() {
            close();
        }
    }
}

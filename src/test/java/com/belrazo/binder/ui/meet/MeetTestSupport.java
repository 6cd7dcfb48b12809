package com.belrazo.binder.ui.meet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.login.LoginListener;
import com.belrazo.mepwl.login.LoginPresenterImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import java.lang.reflect.Field;
import java.time.Duration;

/** Signs in and out the way the program does, for the meet part's tests. */
public final class MeetTestSupport {

    private MeetTestSupport() {
    }

    public static void signIn() throws Exception {
        ShadowMxBinderSdkCoreWrapper.reset();
        Field requesting = GroupManager.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        requesting.setBoolean(SessionManager.getInstance().getBinderStore(), false);
        // Statics outlive a test here: the meet session manager heard an earlier test's client go
        // offline, and listens to its state only from the next join on.
        Field sessions = MeetSessionManager.class.getDeclaredField("instance");
        sessions.setAccessible(true);
        java.lang.reflect.Constructor<MeetSessionManager> fresh = MeetSessionManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        sessions.set(null, fresh.newInstance());
        LoginPresenterImpl presenter = new LoginPresenterImpl(null);
        presenter.attachView(new LoginListener() {
            public void onAccountSelected(String country, String phoneNum) { }
            public void onCredentialsEntered(String email, String password) { }
            public void onBiometricSwitched(boolean enable) { }
            public void onLoginCancelled() { }
            public void onResultReceived(int origin, boolean useSMS) { }
            public void showProgress() { }
            public void hideProgress() { }
            public void showError(String msg) { }
        });
        presenter.loginWithEmail(null, "ann@example.com", "secret", null, false, false);
        for (int i = 0; i < 200 && !(MEPClient.isLinked() && SdkHolder.getSdk().getConnectionState()
                == com.belrazo.isdk.BinderSdkApi.ConnectionState.CONNECTED); i++) {
            idle(250);
        }
        idle(250);
    }

    /** Opens a fragment inside MXStackActivity, as ViewUtils.startStackActivityWithTag does. */
    public static MXStackActivity open(Class<? extends Fragment> clazz, Bundle args) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra("primary_fragment_clazz", clazz.getName());
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, intent);
        MXStackActivity activity = controller.setup().get();
        idle(500);
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T primary(MXStackActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag_primary");
    }

    public static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(50);
    }

    public static void signOut() {
        MEPClient.localUnlink(new ApiCallback<Void>() {
            public void onCompleted(Void result) { }
            public void onError(int errorCode, String errorMsg) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMxBinderSdkCoreWrapper.reset();
    }
}

package com.belrazo.mepwl.umeng;

import android.app.Activity;
import android.util.Log;

import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.sdk.ChatClient;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * A PageAction that turns Umeng push on and off and registers the device token with the SDK.
 * onText stores the token and registers it with a payload that names UmengNotificationActivity as
 * the click target. execute enables push and sends the stored token again. cancel disables push.
 * onActivityAttached calls cancel when the chat client is not linked.
 */
public class UmengPushManager extends PageAction {

    public static final String TAG = "a";

    /**
     * Set only in onText. execute re-sends it after enabling, so it stays null until a token has
     * been received.
     */
    private String deviceToken;

    @Override
    public void cancel() {
        PushAgent pushAgent = PushAgent.getInstance(BinderSdkController.getAppContext());
        pushAgent.disable(new IUmengCallback() {

            @Override
            public void onSuccess() {
                // Both outcomes of disable are only logged.
                Log.e(TAG, "disabled success");
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "disabled failure");
            }
        });
    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
        // An unlinked client has push disabled whenever an activity is attached.
        if (!ChatClient.isLinked()) {
            cancel();
        }
    }

    @Override
    public void execute() {
        PushAgent pushAgent = PushAgent.getInstance(BinderSdkController.getAppContext());
        pushAgent.enable(new IUmengCallback() {

            @Override
            public void onSuccess() {
                Log.i(TAG, "enable success");
                // Re-registers the last known token, which is null if onText has not run yet.
                onText(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "enable error");
            }
        });
    }

    @Override
    public void onText(String token) {
        super.onText(token);
        deviceToken = token;
        String packageName = BinderSdkController.getInstance().getPackageName();
        // The JSON is built by concatenation. action_activity names the activity that handles
        // clicks, and the title is the app label.
        String payload = "{" +
                "\"action_activity\": " + "\"com.belrazo.mepwl.umeng.UmengNotificationActivity\"," +
                "\"notification_title\": " + "\"" + BinderSdkController.getAppLabel() + "\"" +
                "}";
        MEPClientInternal.registerUmNotification(deviceToken, packageName, payload);
    }
}

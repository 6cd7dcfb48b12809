/*
 * Application setup for push delivery through Umeng. UmengPushManager is installed as the SDK
 * context, Umeng is initialised, and the Xiaomi, Huawei, OPPO and vivo channels are registered.
 * The agent is then registered for a device token, and a successful token is forwarded to the SDK
 * context's onText. Two handlers are set. Custom messages become intent extras, and only an
 * action_loc_key of "MIA" opens the calling UI. Notification clicks turn a URL-encoded JSON
 * payload into extras and start MEPNotificationActivity.
 */
package com.belrazo.mepwl.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.WLApplication;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.net.URLDecoder;
import java.util.Iterator;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

public class UmWLApp extends WLApplication {

    /**
     * Copies each top-level key of a JSON object into the Bundle as a string, using getString, so
     * numbers and booleans arrive as their text form. On a parse error the stack trace is printed
     * and the Bundle is returned, empty when the text does not parse as an object.
     */
    private static Bundle jsonToBundle(String json){
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                bundle.putString(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before pushAgent.register, because onSuccess calls getSdkContext().onText and
        // expects this manager to be set.
        MEPClientInternal.setSdkContext(new UmengPushManager());

        //初始化组件化基础库
        UMConfigure.init(this, getResources().getString(R.string.umeng_app_key), "Umeng", 1, getResources().getString(R.string.umeng_message_secret));

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setResourcePackageName("com.belrazo.mepwl");
        /**
         * 初始化小米
         */
        MiPushRegistar.register(this, getResources().getString(R.string.xiaomi_id), getResources().getString(R.string.xiaomi_key));

        /**
         * 初始化华为
         */
        HuaWeiRegister.register(this);

        /**
         * 初始化oppo推送
         */
        OppoRegister.register(this, getResources().getString(R.string.oppo_app_key), getResources().getString(R.string.oppo_app_secret));

        /**
         * 初始化vivo推送
         */
        VivoRegister.register(this);

        // onFailure only logs; nothing is retried here.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onFailure(String s, String s1) {
                Log.e("UmWLApp", "register Failure\uff1a-------->  s:" + s + ",s1:" + s1);
            }

            @Override
            public void onSuccess(String deviceToken) {
                // Goes to UmengPushManager.onText, which stores the token and registers it with
                // the SDK along with the click payload.
                MEPClientInternal.getSdkContext().onText(deviceToken);
                //注册成功会返回device token
                Log.i("UmWLApp", "register success:deviceToken\uff1a-------->  " + deviceToken);
            }
        });

        // Custom messages are parsed as raw JSON, without the URL decoding that the click handler
        // applies. Messages without action_loc_key "MIA" are only logged.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                Log.i("UmWLApp", "customerMessge=="+msg.custom);
                Intent intent = new Intent();
                intent.putExtras(jsonToBundle(msg.custom));
                if ("MIA".equals(intent.getStringExtra("action_loc_key"))) {
                    NotificationHandler.processCallingUI(context, intent);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        // Handles clicks on notifications that carry a custom action.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Log.i("UmWLApp", "dealWithCustomAction="+msg.getRaw()+"\n"+msg.custom);

                Intent intent = new Intent(context,MEPNotificationActivity.class);
                String payload = msg.custom;
                // An empty payload returns without starting any activity.
                if (StringUtil.isNullOrEmpty(payload)) {
                    return;
                }

                try {
                    // The payload is URL-decoded before parsing. On any failure the stack trace is
                    // printed and MEPNotificationActivity is still started, holding whatever
                    // extras were copied before the error.
                    String decodedPayload = URLDecoder.decode(payload, "UTF-8");
                    JSONObject obj = new JSONObject(decodedPayload);
                    Iterator<String> itr = obj.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        intent.putExtra(key, obj.getString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // NEW_TASK is required because the activity is started from a non-Activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
                Log.i("UmWLApp", "handleMessage="+msg.getRaw()+"\n"+msg.custom);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

    }
}

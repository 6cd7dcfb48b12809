/*
 * Click target for notifications delivered through the vendor channels. Umeng's base activity
 * calls onMessage with an intent whose "body" extra holds the message JSON. The custom field of
 * that message is URL-decoded, parsed as a flat JSON object and copied into extras for
 * MEPNotificationActivity, and then this activity finishes. A missing body or custom field, or a
 * parse error, finishes without launching anything. A null intent falls back to the "payload"
 * extra of the intent that started this activity.
 */
package com.belrazo.mepwl.umeng;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.util.Log;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONObject;

public class UmengNotificationActivity extends UmengNotifyClickActivity {
    private static final String logTag = UmengNotificationActivity.class.getSimpleName();

    /**
     * Returns without starting or finishing when the payload is null or empty. If decoding or
     * parsing fails, MEPNotificationActivity is still started with any extras copied before the
     * error.
     */
    private void launchFromPayload(String payload) {
        if (StringUtil.isNullOrEmpty(payload)) {
            return;
        }
        Intent intent = new Intent(UmengNotificationActivity.this, MEPNotificationActivity.class);

        try {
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
        startActivity(intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        if (intent != null) {
            String body = intent.getStringExtra("body");
            Log.i(logTag, "onMessage" + body);
            // The do/while(false) lets each failure break out to the shared finish() below.
            do {
                if (StringUtil.isNullOrEmpty(body))
                    break;

                try {
                    UMessage msg = new UMessage(new JSONObject(body));

                    if (StringUtil.isNullOrEmpty(msg.custom)) {
                        break;
                    }

                    launchFromPayload(msg.custom);
                    // Returns here because launchFromPayload has already finished the activity.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            } while (false);
            finish();
        } else {
            launchFromPayload(getIntent().getStringExtra("payload"));
        }
    }
}

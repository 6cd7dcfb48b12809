// Stand-in for Umeng push's notification click activity: the push service that would call onMessage is absent.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {
    public void onMessage(Intent intent) {
    }
}

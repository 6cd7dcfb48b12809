package com.belrazo.binder.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.util.ActivityCallbackQueue;
import com.belrazo.binder.ui.util.ActivityStack;

/**
 * Root of the app's activities: each is on the ActivityStack from create to destroy, and the one
 * that resumes runs the callbacks queued for the activity in front.
 */
public abstract class CoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCallbackQueue.ActivityCallback callback;
        while ((callback = ActivityCallbackQueue.getInstance().dequeue()) != null) {
            callback.run(this);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}

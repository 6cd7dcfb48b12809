/*
 * Shows the activity_subscriptions layout behind a toolbar titled from the Your_Feed string, whose
 * up arrow acts like the back button. newIntent adds FLAG_ACTIVITY_NEW_TASK only for an
 * Application context.
 */
package com.belrazo.mepsdk.subscription;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;

public class SubscriptionsActivity extends BaseActivity {
    private Toolbar toolbar;

    @NonNull
    public static Intent newIntent(@NonNull Context ctx) {
        Intent intent = new Intent(ctx, SubscriptionsActivity.class);
        // An Application context has no activity task of its own, so launching an activity from it
        // requires the new-task flag.
        if (ctx instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_subscriptions);
        toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Set after the toolbar is installed as the action bar so the title appears on it.
        super.setTitle(R.string.Your_Feed);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

/*
 * Shows the detail screen for one feed entry. newIntent packs a GeneralFeedData into the intent as
 * a parcelable extra, and onCreate reads it back. The entry's name becomes the toolbar title, and
 * a GeneralFeedDetailFragment built from the same data goes into the detail_fragment container.
 * The fragment is only added when that container is empty, so after recreation the fragment
 * restored by the fragment manager is kept.
 */
package com.belrazo.mepsdk.subscription;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

public class GeneralFeedDetailActivity extends BaseActivity {

    /**
     * Key shared by newIntent and onCreate; both sides of the parcelable round trip must use it.
     */
    private static final String EXTRA_DATA = "data";
    private Toolbar toolbar;

    @NonNull
    public static Intent newIntent(@NonNull Context ctx, @NonNull GeneralFeedData data) {
        Intent intent = new Intent(ctx, GeneralFeedDetailActivity.class);
        // An Application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; activity contexts keep the default task.
        if (ctx instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_general_feed_detail);
        toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow behaves like the back button instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            // Null when the intent has no such extra; the title then stays unchanged, but the
            // fragment below is still created, with null data.
            GeneralFeedData data = getIntent().getParcelableExtra(EXTRA_DATA);
            if (data != null) {
                super.setTitle(data.getName());
            }
            // On recreation the fragment manager has already restored the fragment, and adding
            // another would stack a second copy into the same container.
            if (getSupportFragmentManager().findFragmentById(R.id.detail_fragment) == null) {
                Fragment f = GeneralFeedDetailFragment.newInstance(data);
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.detail_fragment, f);
                fragmentTransaction.commit();
            }
        }
    }
}

/*
 * Full-screen stack activity whose visible blank area closes it when tapped, with no transition
 * animation on leaving.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;

public class HalfFlowDetailActivity extends MXStackActivity {

    private View blankSpaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blankSpaceView = findViewById(R.id.blank_space);
        blankSpaceView.setVisibility(View.VISIBLE);
        // Tapping the blank space outside the content finishes the activity.
        blankSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition when the activity is paused.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }
}

/*
 * Shows mentions with its own title bar, whose back button pops the fragment off its manager's
 * back stack.
 */
package com.belrazo.binder.pinfavorite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class MentionsFragment extends MentionsFragment2 {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Unlike BookmarksFragment, this inflates the stub whether or not there is a parent
        // fragment.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View titleView = stub.inflate();
        View btnBack = titleView.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);
        ((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.Mentions);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; other clicks are not passed to the base class.
        if (view.getId() == R.id.btn_left_text) {
            goBack();
        }
    }

    private void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}

/*
 * Shows the bookmarks list and, when opened inside another fragment, adds a titled bar whose back
 * button pops it off its manager's back stack.
 */
package com.belrazo.binder.pinfavorite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class BookmarksFragment extends FavoriteListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Opened as a stack screen's own list (a conversation's bookmarks), the screen's bar titles it.
        if (getParentFragment() == null) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        // Inside a parent, the list gets its own title bar from the stub, with the back button
        // wired to onClick.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View titleView = stub.inflate();
        View btnBack = titleView.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);
        ((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.Bookmarks);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            goBack();
        } else {
            // Other clicks, such as the Close text, go to the base list's handling.
            super.onClick(view);
        }
    }

    private void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}

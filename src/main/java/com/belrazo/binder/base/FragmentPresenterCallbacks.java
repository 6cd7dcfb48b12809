/*
 * Declares fragment lifecycle hooks that take the fragment as an argument, plus attachPresenter,
 * so an implementer can react to create, view-created, resume, activity-result and destroy events
 * without subclassing.
 */
package com.belrazo.binder.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentPresenterCallbacks<T extends Presenter, V extends Fragment> {

    void onResume(V fragment);

    void onActivityResult(V fragment, int requestCode, int resultCode, Intent data);

    void onCreate(V fragment, Bundle savedInstanceState);

    void onViewCreated(V fragment, View view, Bundle savedInstanceState);

    void attachPresenter(T presenter);

    void onDestroy(V fragment);

}

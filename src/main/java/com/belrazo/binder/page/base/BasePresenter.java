package com.belrazo.binder.page.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lifecycle a page's presenter follows from the fragment V that shows it; P is the callback the
 * presenter reports back to.
 */
public interface BasePresenter<V, P> {

    void onFragmentAttached(Fragment fragment);

    void onFragmentDetached(Fragment fragment);

    void onCreate(V view, Bundle savedState);

    void onViewCreated(V view, View root, Bundle savedState);

    void onStart(V view);

    void onStop(V view);

    void onActivityResult(V view, int requestCode, int resultCode, Intent data);

    void setPresenter(P presenter);
}

/*
 * Presenter for a page toolbar tied to the location picker types. Tools load asynchronously and
 * return a PlaceData through the callback, while the other methods control visibility, content and
 * an int mode.
 */
package com.belrazo.binder.pagemenu;

import android.content.Context;

import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.location.LocationPickerPresenter;
import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.page.base.BasePresenter;
import com.belrazo.binder.service.Callback;

public interface PageToolbarPresenter extends BasePresenter<LocationPickerFragment, LocationPickerPresenter> {

    void loadTools(Context context, Callback<PlaceData> callback);

    void show();

    void hide();

    void clear();

    void setTitle(String title);

    void selectPlace(PlaceData data);

    void setMode(int mode);
}

package com.belrazo.binder.pagemenu;

import android.content.Context;

import com.belrazo.binder.page.base.BasePresenter;
import com.belrazo.binder.page.data.PlaceData;
import com.belrazo.binder.page.data.PlaceDataPresenter;
import com.belrazo.binder.page.data.PlaceDataView;
import com.belrazo.binder.service.Callback;

public interface PageToolbarPresenter extends BasePresenter<PlaceDataView, PlaceDataPresenter> {

    void loadTools(Context context, Callback<PlaceData> callback);

    void show();

    void hide();

    void clear();

    void selectPage(PlaceDataPresenter page);

    void deselectPage(PlaceDataPresenter page);

    void setTitle(String title);

    void addTool(PlaceData data);

    void setMode(int mode);
}

/*
 * Contract for a screen that shows a list of key-value entries pushed by the region presenter.
 */
package com.belrazo.binder.ui.meet.region;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.KeyValue;

import java.util.List;

/**
 * View of select region
 */
public interface RegionView extends BaseView {
    void setListItems(List<KeyValue> items);
}

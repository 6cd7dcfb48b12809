/*
 * Keeps an annotation tool view in step with the tools stored in the private "annotation_tools"
 * shared preferences. bindModel must run first: it stores the context, creates and initializes a
 * SharedPrefsToolStore, and registers this object as a preference listener. attachView then pushes
 * the stored tools to the view. Later writes to the "ids" key are parsed straight from the
 * preferences and pushed to the view again. detachView drops the view and unregisters the
 * listener, and cleanup releases the store.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolItem;
import com.belrazo.binder.ui.pageview.annotationtools.SharedPrefsToolStore;
import com.belrazo.binder.ui.pageview.annotationtools.ToolStore;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolsPresenterImpl implements AnnotationToolsPresenter, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = AnnotationToolsPresenterImpl.class.getSimpleName();

    /**
     * Tool store created in bindModel and released in cleanup; it is null before binding and after
     * cleanup.
     */
    private ToolStore presenter;
    private AnnotationToolsView view;
    private Context context;

    @Override
    public void detachView() {
        view = null;
        // Opens the same preferences file that bindModel registered on, so the same listener
        // registration is removed.
        SharedPreferences preferences = context.getSharedPreferences("annotation_tools",Context.MODE_PRIVATE);
        if(preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void attachView(AnnotationToolsView view) {
        this.view = view;
        // Relies on bindModel having created the store; the loaded list goes to the view at once.
        List<AnnotationToolItem> tools = presenter.loadTools();
        this.view.setActiveTools(tools);
    }

    @Override
    public List<AnnotationToolItem> getAnnotationTools() {
        return presenter.loadTools();
    }

    @Override
    public void bindModel(Context extra) {
        context = extra;
        // A new store is built on every bind and initialized with the context before any load.
        presenter = new SharedPrefsToolStore();
        presenter.initialize(context);

        SharedPreferences preferences = context.getSharedPreferences("annotation_tools",Context.MODE_PRIVATE);
        if(preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only the "ids" key is handled, holding tool ids joined by semicolons: "3;7" splits into
        // "3" and "7" and gives two active items with ids 3 and 7. An empty or missing value gives
        // an empty list, which is still passed to the view. A part that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        if("ids".equals(key)){
            List<AnnotationToolItem> tools = new ArrayList<>();
            String saved = sharedPreferences.getString(key, "");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(saved)) {
                String[] ids = saved.split(";");
                if (ids != null && ids.length > 0) {
                    for(String id : ids) {
                        tools.add(new AnnotationToolItem(Integer.parseInt(id), true));
                    }
                }
            }
            // The view may already be detached; in that case the parsed list is dropped.
            if(view != null){
                view.setActiveTools(tools);
            }
        }
    }
}

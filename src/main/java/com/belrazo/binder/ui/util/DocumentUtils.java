package com.belrazo.binder.ui.util;

import android.app.Activity;

import com.belrazo.binder.lifecycle.AppLifecycleTracker;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.common.NavigationHelper;

/**
 * Opens a binder's document in the page viewer from the activity in front.
 */
public class DocumentUtils {

    public static void openDocument(BoardFile file) {
        Activity activity = AppLifecycleTracker.getInstance().getCurrentActivity();
        if (file == null || activity == null) {
            return;
        }
        Binder2 binder = new Binder2();
        binder.setObjectId(file.getObjectId());
        NavigationHelper.openFile(activity, binder, file);
    }
}

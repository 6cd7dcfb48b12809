/*
 * Wraps an Intent so the picker and its caller use the same extra keys for the selected path list
 * and the original-size flag; an unset flag reads as false and an unset list as null.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;

public class PickerResult {

    private Intent intent;

    public PickerResult(Intent intent) {
        this.intent = intent;
    }
    public void setPathList(ArrayList<String> paths) {
        intent.putStringArrayListExtra("key_path_list", paths);
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isOriginalSize() {
        return intent.getBooleanExtra("key_original_size", false);
    }

    public ArrayList<String> getPathList() {
        return intent.getStringArrayListExtra("key_path_list");
    }

    public void setOriginalSize(boolean checked) {
        intent.putExtra("key_original_size", checked);
    }
}

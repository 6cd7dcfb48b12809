/*
 * Lets the user pick several gallery images and returns their file paths. Once the storage
 * permission is granted, a loader supplies the image cursor. Each delivery builds a fresh grid
 * adapter and sets it as the grid's click target and scroll listener. A tap toggles the selection
 * in the adapter and refreshes the original-size label with the total size of the selected files.
 * OK returns the paths and the checkbox state through a PickerResult intent, and onDestroy closes
 * the cursor unless the activity is only being recreated.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.common.framework.R;

import java.util.Locale;

public class MultiImagePickerActivity extends BaseActivity {

    private ImageGridAdapter adapter;
    private GridView gridView;
    private CheckBox originalSizeCheckBox;

    /**
     * Created only after the permission is granted, so it stays null if the permission is never
     * given; onDestroy checks for that.
     */
    private CursorLoaderCallbacks loaderCallbacks;

    private void loadImages() {
        mPermissionHelper.requestPermission(this, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                loaderCallbacks = new CursorLoaderCallbacks();
                // With loader id 1, initLoader reuses an existing loader and its cached cursor
                // instead of querying again.
                getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);
        gridView = (GridView) findViewById(R.id.gridView);

        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new OkClickListener());
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new CancelClickListener());
        cancelButton.setTextColor(BrandingManager.getInstance().getNavFgColor());

        View titleView = findViewById(R.id.linearlayoutTitle);
        titleView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());

        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);
        // The grid stays empty until the permission callback starts the loader.
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is cleared before the cursor is closed, so no grid binding reads from a
        // closed cursor. On a configuration change the loader keeps the cursor for the new
        // activity, so it stays open.
        ImageRecycler.recycleViews(adapter);
        adapter = null;
        if (loaderCallbacks != null && !isChangingConfigurations()) {
            loaderCallbacks.releaseCursor();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Taps that arrive before the first cursor delivery, or after onDestroy has cleared
            // the adapter, are ignored.
            if (adapter == null) {
                return;
            }
            // The position is the key, which matches how bindView decides which cells show the
            // tick.
            if (adapter.selectedPaths.containsKey(position)) {
                adapter.selectedPaths.remove(Integer.valueOf(position));
            } else {
                adapter.selectedPaths.put(position, adapter.getItem(position));
            }
            // When at least one image is selected and the device language is not "nl", the label
            // includes the total size of the selected files; otherwise it shows the plain label.
            if(adapter.getSelectedPaths().size()>0 && !Locale.getDefault().getLanguage().equals("nl"))
            {
                originalSizeCheckBox.setText(BinderSdkController.getFormattedString(R.string.ORIGINAL_SIZE_x, FileUtils.formatTotalSize(MultiImagePickerActivity.this, adapter.getSelectedPaths())));
            }
            else
            {
                originalSizeCheckBox.setText(BinderSdkController.getLocalizedString(R.string.ORIGINAL_SIZE));
            }
            // Rebinds the cells so the toggled one updates its tick and alpha.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last delivered cursor so that onDestroy can close it when the activity goes for good.
     */
    private final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Only the most recent delivery is kept here for releaseCursor.
         */
        private Cursor cursor;

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Uses the application context, so the retained loader holds no reference to a
            // destroyed activity.
            return new ImageCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The query can return null; in that case the grid is left without an adapter.
            if (cursor == null) {
                return;
            }
            this.cursor = cursor;
            // Each delivery, including the cached cursor redelivered after recreation, gets a new
            // adapter with an empty selection.
            adapter = new ImageGridAdapter(MultiImagePickerActivity.this, cursor);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener());
            gridView.setOnScrollListener(adapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void releaseCursor() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final class OkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // OK does nothing until at least one image is selected.
            if (adapter == null || !adapter.hasSelection()) {
                return;
            }
            // A blank Intent carries the result; the caller reads it back through PickerResult's
            // getters.
            PickerResult result = new PickerResult(new Intent());
            result.setPathList(adapter.getSelectedPaths());
            if (originalSizeCheckBox != null) {
                result.setOriginalSize(originalSizeCheckBox.isChecked());
            }
            setResult(RESULT_OK, result.getIntent());
            finish();
        }
    }

    private final class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finishing without calling setResult leaves the default canceled result.
            finish();
        }
    }

}

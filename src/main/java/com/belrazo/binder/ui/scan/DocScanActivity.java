/*
 * Hosts the scanning flow and owns the DocScanViewModel shared with its fragments. The view model
 * listener is registered in onCreate and cleared in onDestroy, so the view model, which can
 * outlive the activity, holds no reference to a destroyed one. Back presses and cancel requests
 * finish at once when no pages exist; otherwise they ask for confirmation. When a file is created,
 * its name is returned to the caller as the result.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.common.framework.R;

public class DocScanActivity extends BaseActivity {
    private static final String TAG = DocScanActivity.class.getSimpleName();
    /**
     * Result extra key carrying the created file name back to the starting activity.
     */
    public static final String EXTRA_FILE_NAME = "file_name";

    private DocScanViewModel mViewModel;

    private final DocScanViewModel.Listener mListener = new DocScanViewModel.Listener() {
        @Override
        public void onCanceled() {
            // With no scanned pages there is nothing to lose, so the activity closes without
            // asking.
            if (mViewModel.getPages().isEmpty()) {
                finish();
            } else {
                showCloseDialog();
            }
        }

        @Override
        public void onFileCreated(String result) {
            // An empty result finishes without calling setResult, so the caller receives the
            // default RESULT_CANCELED unless a result was set earlier.
            if (!TextUtils.isEmpty(result)) {
                Intent intent = new Intent();

                intent.putExtra(EXTRA_FILE_NAME, result);

                setResult(RESULT_OK, intent);
            }

            finish();
        }
    };

    private void showCloseDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(DocScanActivity.this);
        builder.setTitle(R.string.Leave_scanning);
        builder.setMessage(R.string.This_will_delete_all_scanned_pages);
        // The Leave button reports to this activity through onClickNegative; Stay has no listener
        // here.
        builder.setNegativeButton(R.string.Leave, DocScanActivity.this);
        builder.setPositiveButton(R.string.Stay);
        AlertDialog dialog = builder.create();
        // The dialog is tagged with TAG so onClickNegative can tell this dialog apart from others
        // the base activity shows.
        DocScanActivity.super.showDialog(dialog, TAG);
    }

    @Override
    public void onBackPressed() {
        if (mViewModel.getPages().isEmpty()) {
            finish();
        } else {
            showCloseDialog();
        }
    }

    @Override
    public void onClickNegative(AlertDialog dlg) {
        super.onClickNegative(dlg);
        // Only the leave-scanning dialog, identified by its tag, closes the activity.
        if (TAG.equals(dlg.getTag())) {
            // Clicked to leave scanning
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doc_scan);

        mViewModel = ViewModelProviders.of(this).get(DocScanViewModel.class);
        mViewModel.setListener(mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel.setListener(null);
    }
}

/*
 * Shows a scanned image file in a crop view where the user adjusts the corners, then hands the
 * crop to the activity-scoped DocScanViewModel. The file path arrives in the fragment arguments
 * during onCreate, the views are bound in onViewCreated, and the image is decoded in onResume,
 * which runs after those views exist. Done disables the action bar and calls cropPage with
 * mCallback. The callback re-enables the bar and navigates up only on success. Cancel navigates up
 * straight away.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropDocFragment extends Fragment {
    private static final String TAG = CropDocFragment.class.getSimpleName();
    /**
     * Argument key read in onCreate; its value is a file path passed to BitmapFactory.decodeFile
     * and to cropPage.
     */
    static final String ARG_CROP_FILE_NAME = "crop_file_name";

    private String mCropFileName;
    private ActionBarView mActionBar;
    private CropImageView mCropImageView;

    private DocScanViewModel mViewModel;

    private void returnManageView() {
        // Navigation finds the controller from any view inside the navigation host, so the crop
        // view, which is part of this fragment's layout, works as the anchor.
        NavController controller = Navigation.findNavController(mCropImageView);
        controller.navigateUp();
    }

    /**
     * Re-enables the action bar whatever the outcome, so after a failed crop the user stays on
     * this screen and can retry or cancel.
     */
    private final DocScanViewModel.Callback mCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean cropSuccess) {
            mActionBar.setEnabled(true);

            if (cropSuccess) {
                returnManageView();
            }
        }
    };

    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.btn_left_text) {
                final NavController controller = Navigation.findNavController(view);
                controller.navigateUp();
            } else if (id == R.id.btn_right_text) {
                // Stays disabled until mCallback runs, so repeated taps on Done cannot start a
                // second crop of the same page.
                mActionBar.setEnabled(false);
                // Passes the bitmap currently shown, the corner points the user set in the crop
                // view, and the target file name.
                mViewModel.cropPage(mCropImageView.getBitmap(), mCropImageView.getCropPoints(),
                        mCropFileName, mCallback);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            mCropFileName = bundle.getString(ARG_CROP_FILE_NAME);
        }

        final FragmentActivity activity = getActivity();
        // Scoped to the activity, so this fragment gets the same view model instance that
        // DocScanActivity registers its listener on.
        mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_doc, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing or empty argument leaves the crop view without an image. Decoding happens on
        // every resume, so returning to this fragment reloads the file.
        if (!TextUtils.isEmpty(mCropFileName)) {
            mCropImageView.setImageToCrop(BitmapFactory.decodeFile(mCropFileName));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = view.findViewById(R.id.crop_doc_title_bar);
        mActionBar.setLeftText(R.string.Cancel);
        mActionBar.setRightText(R.string.Done);
        mActionBar.setTitle(R.string.Crop);
        // One listener serves both text buttons; onClick tells them apart by view id.
        mActionBar.setOnClickListener(mActionBarClickListener);

        mCropImageView = view.findViewById(R.id.crop_doc_body);
    }
}

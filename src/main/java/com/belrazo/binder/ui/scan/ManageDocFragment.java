/*
 * Shows the scanned pages of a document in a swipeable pager and lets the user crop, delete or
 * rescan the selected page, rename the document, cancel, or send it as a PDF. The view model is
 * taken from the activity, so the scan screen works on the same page list. Changes reported
 * through mEventListener, and each resume, run onPagesUpdated, which reloads the adapter and
 * clamps mCurrentPosition. The page change listener keeps that index current for the crop and
 * delete actions. onCreate must have set mViewModel and mAdapter before onViewCreated, which uses
 * both without a null check.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Objects;

public class ManageDocFragment extends BaseFragment implements AlertDialog.AlertDialogListener {
    private final static String TAG = ManageDocFragment.class.getSimpleName();
    private static final String DLG_RENAME = "dlg_rename";
    private static final String DLG_CLOSE = "dlg_close";

    private DocScanViewModel mViewModel;

    private ActionBarView mActionBar;
    private DocPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TextView mPageInfoTextView;
    private ImageButton mCropButton;
    private ImageButton mScanButton;
    private ImageButton mDeleteButton;
    /**
     * Index of the selected page in the pager. It starts at -1, and onPagesUpdated keeps it within
     * 0..count-1 whenever pages exist. The crop and delete actions both read the page at this
     * index.
     */
    private int mCurrentPosition = -1;

    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the whole action bar and chooses by the clicked view's id: the
            // left text cancels, the right text shows progress and starts the PDF build, and the
            // title opens the rename dialog.
            int id = v.getId();
            if (id == R.id.btn_left_text) {
                mViewModel.cancel();
            } else if (id == R.id.btn_right_text) {
                showProgress();
                mViewModel.createPdf();
            } else if (id == R.id.tv_title) {
                showRenameDialog();
            }
        }
    };

    /**
     * Hands the crop destination the file name of the currently selected page, under the key
     * "crop_file_name".
     */
    private Bundle getCropBundle() {
        Bundle args = new Bundle();
        args.putString("crop_file_name", mAdapter.getPage(mCurrentPosition));
        return args;
    }

    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only asks the view model to remove the selected page. The pager changes only when
            // onPagesUpdated runs, for example from mEventListener.onPageDeleted.
            mViewModel.removePage(mAdapter.getPage(mCurrentPosition));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping to the activity rather than the fragment is what shares this instance with
            // ScanDocFragment, which looks it up the same way.
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            mViewModel.setEventListener(mEventListener);

            // The adapter is a field created once, so it outlives view recreation and is simply
            // reattached to the new ViewPager in onViewCreated.
            mAdapter = new DocPagerAdapter(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_manage_doc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mActionBar = view.findViewById(R.id.manage_doc_title_bar);
        mActionBar.setOnClickListener(mActionBarClickListener);
        mActionBar.setTitle(mViewModel.getFileName());
        mActionBar.setLeftText(R.string.Cancel);
        mActionBar.setRightText(R.string.Send);

        mCropButton = view.findViewById(R.id.manage_doc_crop);
        mCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(mCropButton)
                        .navigate(R.id.action_manageDocFragment_to_cropDocFragment, getCropBundle());
            }
        });

        mScanButton = view.findViewById(R.id.manage_doc_scan);
        mScanButton.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_manageDocFragment_to_scanDocFragment));

        mDeleteButton = view.findViewById(R.id.manage_doc_delete);
        mDeleteButton.setOnClickListener(mDeleteClickListener);

        mPageInfoTextView = view.findViewById(R.id.manage_doc_info);

        mViewPager = view.findViewById(R.id.manage_doc_page);

        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Refreshes while the page change listener is detached, so setCurrentItem inside
        // onPagesUpdated does not call back into onPageSelected. The info text is updated directly
        // there instead.
        onPagesUpdated(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private final DocScanViewModel.EventListener mEventListener = new DocScanViewModel.EventListener() {
        @Override
        public void onPageAdded(String fileName) {
            // A newly added page moves the selection to the last position. A cropped or deleted
            // page keeps the current index, clamped to the remaining pages.
            onPagesUpdated( true);
        }

        @Override
        public void onPageCropped(String fileName) {
            onPagesUpdated( false);
        }

        @Override
        public void onPageDeleted(String fileName) {
            onPagesUpdated( false);
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    Log.d(TAG, "onPageSelected: " + position);
                    updateInfoView();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    /**
     * Example: three pages with index 2 selected, and one is deleted, so count becomes 2 and the
     * index is clamped to 1. Adding a fourth page to three gives count 4 and selects index 3. With
     * no pages left, the method leaves through navigation before the adapter is touched.
     */
    private void onPagesUpdated(boolean newPageAdded) {
        final List<String> pages = mViewModel.getPages();
        final int count = pages.size();
        if (count == 0) {
            // all pages are deleted, let user take first picture
            Navigation.findNavController(mViewPager).navigate(R.id.action_manageDocFragment_to_scanDocFragment);
            return;
        }

        Log.d(TAG, "onPagesUpdated, pages count = " + count);

        mAdapter.setPages(pages);
        mAdapter.notifyDataSetChanged();

        if (newPageAdded) {
            mCurrentPosition = count - 1; // set cursor on the last page.
        } else {
            // An index of -1 is raised to 0 here. If no page was selected yet, setCurrentItem
            // receives the first page.
            if (mCurrentPosition >= count) {
                mCurrentPosition = count - 1;
            }
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
        }
        // Passing false jumps straight to the page with no scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        Log.d(TAG, "onPagesUpdated, scroll to page " + mCurrentPosition);
        updateInfoView();
    }

    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.Rename);
        builder.setListener(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel);
        showDialog(builder.build(), DLG_RENAME);
    }

    /**
     * Shows a one-based page number next to the total. For example, index 0 of 3 pages formats 1
     * and 3. An empty adapter formats 0 and 0 instead of 0 and 0+1.
     */
    private void updateInfoView() {
        int count = mAdapter.getCount();
        int pageno = mCurrentPosition + 1;
        if (count == 0) {
            pageno = 0;
        }
        String info = BinderSdkController.getFormattedString(R.string.page_count_format, pageno, count);
        mPageInfoTextView.setText(info);
    }

    @Override
    public View getView(AlertDialog dlg) {
        // For the rename dialog, this supplies a single-line edit field that is prefilled with the
        // current file name and fully selected. Any other dialog falls back to the base view.
        if (DLG_RENAME.equals(dlg.getTag())) {
            View view = Objects.requireNonNull(getActivity()).getLayoutInflater()
                    .inflate(R.layout.dialog_with_edit, null);
            EditText editText = view.findViewById(R.id.editText);
            editText.setSingleLine();
            editText.setText(mViewModel.getFileName());
            editText.selectAll();

            return view;
        }
        return super.getView(dlg);
    }

    @Override
    public void onClickPositive(AlertDialog dlg) {
        super.onClickPositive(dlg);

        // An empty name leaves both the view model and the title unchanged. The keyboard is hidden
        // in either case.
        if (DLG_RENAME.equals(dlg.getTag())) {
            EditText editText = dlg.getDialog().findViewById(R.id.editText);
            String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                mViewModel.updateFileName(name);
                mActionBar.setTitle(name);
            }
            ToastUtil.hideKeyboardForView(getActivity(), editText);
        }
    }
}

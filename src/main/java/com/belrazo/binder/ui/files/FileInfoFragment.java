/*
 * Shows read-only details of one file. onCreate rebuilds the file from the parcelled "vo" argument
 * and hands it to a new FileInfoPresenterImpl. onViewCreated looks up the text views and attaches
 * the fragment, and the presenter then calls bindFile to fill in name, uploader, type and created
 * time. The action bar carries a close button, and its click ends the stacked activity.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * Fragment of FileInfo
 */
public class FileInfoFragment extends PresenterFragment<FileInfoPresenter> implements ActionBarProvider, FileInfoView,
        View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView uploadedByView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    /**
     * Returns null when there are no arguments or the "vo" parcel unwraps to null; otherwise the
     * SignatureVO's selected flag picks its signature-file conversion over its board-file one.
     */
    private BoardFile getFileFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        SignatureVO vo = (SignatureVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        if (vo != null) {
            return (vo.isSelected()) ? vo.toSignatureFile() : vo.toBoardFile();
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean reset) {
        // Builds a fresh config on each call and ignores reset; the left text button it labels is
        // the one onClick matches by btn_left_text.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.File_Info);
                actionBarView.setLeftButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void bindFile(BoardFile file) {
        nameView.setText(FileInfoUtils.getDisplayName((EntityBase) file));

        // A file without a creator gets an empty uploader field rather than keeping whatever text
        // was there.
        if (file.getCreator() != null) {
            uploadedByView.setText(NameUtils.getDisplayName(file.getCreator()));
        } else {
            uploadedByView.setText("");
        }

        String display = FileInfoUtils.getFileDisplayName(file);
        // Falls back to the Unknown string resource when FileInfoUtils gives null or an empty type
        // name.
        if (!TextUtils.isEmpty(display)) {
            typeView.setText(display);
        } else {
            typeView.setText(R.string.Unknown);
        }
        createdView.setText(DateTimeUtil.formatTodayOrDateTime(file.getCreatedTime()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) { // Close
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is bound here, before any view exists; the presenter only pushes it to the
        // screen later, in attachView.
        BoardFile file = getFileFromArguments();
        presenter = new FileInfoPresenterImpl();
        presenter.bindModel(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        uploadedByView = (TextView) view.findViewById(R.id.tv_uploaded_by);
        typeView = (TextView) view.findViewById(R.id.tv_type);
        createdView = (TextView) view.findViewById(R.id.tv_created);
        modifiedView = (TextView) view.findViewById(R.id.tv_modified);
        // The modified field stays hidden, and bindFile never writes to it.
        modifiedView.setVisibility(View.GONE);

        // Must come after every findViewById above, because attachView calls bindFile at once and
        // bindFile writes to these fields.
        presenter.attachView(this);
    }
}

/*
 * Lists a binder's signature files, most recently updated first, with Sign and Decline buttons on
 * each row. onCreate binds a SignatureFilesPresenter to the UserBinderVO argument and
 * onViewCreated attaches the view. After that the presenter pushes files through setListItems and
 * asks for navigation through signFile and viewFile. Row buttons work only when the binder is not
 * read-only and the device is connected. Sign signs or confirms by status and closes the screen.
 * Decline opens DeclineReasonFragment with request code 125 and submits the returned reason for
 * the file kept in selectedFile. Status 20 and status 10 pick the two branches.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SignFileListFragment extends BaseFragment2<SignFileListPresenter>
        implements SignatureFilesView, ActionBarProvider, View.OnClickListener {
    /**
     * Null until onViewCreated, so setListItems ignores items pushed before then.
     */
    private SignFileAdapter adapter;
    /**
     * Remembered when the decline screen is launched, because the result Intent carries only the
     * reason back to onActivityResult.
     */
    private SignatureFile selectedFile;
    /**
     * Set on a row click or button tap; showFileNotFound names this creator.
     */
    private String creatorName;

    /**
     * Status 20 signs, status 10 confirms, and any other status skips the presenter; the screen
     * closes in every case, even with no presenter.
     */
    private void signFile(SignatureFile file) {
        if (presenter != null) {
            if (file.getStatus() == 20) {
                presenter.signFile(file);
            } else if (file.getStatus() == 10) {
                presenter.confirmFile(file);
            }
        }
        close();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean dialog) {

        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Documents_to_Sign);
                actionBarView.setRightText(R.string.Close);
            }
        };
    }

    /**
     * Finishes the hosting activity directly, while the action-bar Close uses
     * ViewUtils.finishStackActivity.
     */
    public void close() {
        getActivity().finish();
    }

    @Override
    public void showFileNotFound() {
        String message = getString(R.string.file_has_deleted, creatorName);
        MXAlertDialog.showMessageDialog(getContext(), message, R.string.OK,
                new MXAlertDialog.ActionCallback() {
                    // OK only dismisses the message; this screen stays open.
                    @Override
                    public void onAction() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125 is the request code declineFile uses to launch the decline screen.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String declineReason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                // The reason is paired with the file kept in selectedFile when the decline screen
                // was opened.
                presenter.submitDecline(selectedFile, declineReason);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the right action-bar button is handled here.
        if (id == R.id.btn_right_text) {
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SignatureFilesPresenter();

        BinderVO boVO = null;
        if (getArguments() != null) {
            Bundle parcel = getArguments();
            // The binder argument is a Parceler wrapper stored under "UserBinderVO".
            boVO = Parcels.unwrap(parcel.getParcelable("UserBinderVO"));
        }
        if (boVO != null) {
            // Without it the presenter stays unbound.
            presenter.bindModel(boVO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SignFileAdapter(getContext());
        // The adapter is installed before attachView, so items the presenter pushes on attach have
        // somewhere to go.
        setListAdapter(adapter);

        presenter.attachView(this);
    }

    @Override
    public void setListItems(List<SignatureFile> items) {
        // A null list is ignored and the old rows stay.
        if (items != null && adapter != null) {
            // The list is replaced, not merged.
            adapter.clearItems();
            adapter.addAll(items);
            adapter.sortItems(updatedTimeComparator);
        }
    }

    @Override
    public void viewFile(Binder2 binder, SignatureFile file) {
        NavigationHelper.navigateToContinuePrepareSignAtFile(getContext(), binder, file, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile signatureFile = adapter.getItem(position);
        if (signatureFile != null) {
            // Stored so a later not-found message can name this file's creator.
            creatorName = NameUtils.getDisplayName(signatureFile.getCreator());
            NavigationHelper.navigateToSignFileFromSdk(getContext(), presenter.getBinder(), signatureFile, false);
        }
    }

    /**
     * Called by the presenter to open signing: the binder goes into a TaskVO, and the file's
     * object id and id go into a SignatureVO's id and title, each wrapped under the keys the
     * signing fragment receives.
     */
    @Override
    public void signFile(Binder2 binderVO, SignatureFile file) {

        // signing
        TaskVO boVO = new TaskVO();
        boVO.setBinder(binderVO);

        IdTitlePair signatureVO = new SignatureVO();
        signatureVO.setId(file.getObjectId());
        signatureVO.setTitle(file.getId());

        Bundle parcel = new Bundle();
        parcel.putParcelable("BinderObjectVO", Parcels.wrap(boVO));
        parcel.putParcelable("BinderFileVO", Parcels.wrap(signatureVO));

        // Started from the application context rather than this fragment's activity.
        ViewUtils.startStackActivityWithFragment(BinderSdkController.getAppContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), parcel);
    }

    /**
     * Status 20 opens the decline-reason screen, status 10 asks the presenter for a preview, and
     * any other status does nothing.
     */
    private void declineFile(SignatureFile file) {

        if (file.getStatus() == 20) {
            selectedFile = file;
            if (presenter != null) {
                // Copies this fragment's arguments and adds KEY_SIGN_FILE and a wrapped TaskVO
                // under BinderObjectVO, the keys DeclineReasonFragment reads in onCreate.
                Bundle parcel = new Bundle(getArguments());
                parcel.putParcelable("KEY_SIGN_FILE", file);

                TaskVO taskVO = new TaskVO();
                taskVO.setBinder(presenter.getBinder());

                parcel.putParcelable("BinderObjectVO", Parcels.wrap(taskVO));
                // The screen opens for result with code 125 in the activity class NavigationHelper
                // returns for 8.
                ViewUtils.startFragmentForResult(getActivity(), this, 125, NavigationHelper.getActivityClass(8), DeclineReasonFragment.class.getName(), parcel);
            }
        } else if (file.getStatus() == 10) {
            if (presenter != null) {
                presenter.previewFile(file);

            }
        }
    }

    @Override
    public void onDeclineFailed() {
        // Shown when the presenter reports that a decline did not go through.
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }


    private class SignFileAdapter extends ViewItemAdapter<SignatureFile> {

        public SignFileAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            SignatureFile item = getItem(position);
            // The holder comes from the view's tag, set in createView.
            SignFileViewHolder holder = (SignFileViewHolder) view.getTag();
            holder.bind(item);
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int viewType) {
            // Each created view gets its own holder, stored in its tag.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_file_list_item, null);
            SignFileViewHolder holder = new SignFileViewHolder();
            holder.declineButton = (Button) view.findViewById(R.id.btn_decline);
            holder.signButton = (Button) view.findViewById(R.id.btn_sign);
            holder.nameView = (TextView) view.findViewById(R.id.tv_file_name);
            view.setTag(holder);
            return view;
        }

        /**
         * One listener serves both buttons; each button carries the row's file in its tag, so a
         * recycled row acts on the file last bound to it.
         */
        private class SignFileViewHolder implements View.OnClickListener {

            TextView nameView;
            Button signButton;
            Button declineButton;

            void bind(SignatureFile item) {
                // When the binder is read-only, both buttons are disabled, the decline text turns
                // grey, and the listeners are removed.
                boolean isSigner = presenter.getBinder().isReadOnly();
                nameView.setText(item.getName());
                signButton.setTag(item);
                declineButton.setTag(item);

                signButton.setEnabled(!isSigner);
                declineButton.setEnabled(!isSigner);

                declineButton.setTextColor(getContext2().getResources().getColor(isSigner ? R.color.mxGrey20 : R.color.mxColorDanger));

                // Clearing the listener, not just disabling the button, keeps taps from reaching
                // onClick.
                declineButton.setOnClickListener(isSigner ? null : this);
                signButton.setOnClickListener(isSigner ? null : this);

                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);
            }

            @Override
            public void onClick(View view) {
                // An offline tap is dropped without feedback.
                if (!AppUiUtils.isConnectedToServer(view.getContext())) {
                    return;
                }

                int id = view.getId();
                if (id == R.id.btn_sign) {
                    // The file is read from this holder's own button tag, set in bind.
                    SignatureFile signatureFile = (SignatureFile) signButton.getTag();
                    creatorName = NameUtils.getDisplayName(signatureFile.getCreator());
                    signFile(signatureFile);
                } else if (id == R.id.btn_decline) {
                    SignatureFile signatureFile = (SignatureFile) declineButton.getTag();
                    creatorName = NameUtils.getDisplayName(signatureFile.getCreator());

                    declineFile(signatureFile);
                }
            }
        }
    }

    /**
     * Sorts newest first: for updated times 200 and 100, compare returns -1, so the 200 file comes
     * first. Plain comparisons avoid the overflow that subtracting longs could cause.
     */
    private Comparator<SignatureFile> updatedTimeComparator = new Comparator<SignatureFile>() {
        @Override
        public int compare(SignatureFile o1, SignatureFile o2) {
            long time1 = o1.getUpdatedTime();
            long time2 = o2.getUpdatedTime();

            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            return 0;
        }
    };
}

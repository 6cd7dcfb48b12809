/*
 * The contact form screen, with name, email and message fields, a send button, a progress view and
 * a close toolbar, driven by ContactUsPresenterImpl. The presenter is made in onCreate, attached
 * in onViewCreated and detached in onDestroyView, which ties it to the view's lifetime. Typing in
 * any field re-checks all three, and send is enabled only when each is filled and the email is
 * valid. Sending passes the trimmed email, plus the name and message as typed, to the presenter.
 * The presenter toggles showProgress and showForm and ends in showSuccess or showError.
 */
package com.belrazo.mepwl.contactus;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.ActivityCallbackQueue;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

public class ContactUsFragment extends BaseFragment implements ContactUsView, TextWatcher {

    private ContactUsPresenter presenter;
    private View progressLayout;
    private Button sendButton;
    private EditText nameField;
    private EditText emailField;
    private EditText messageField;

    private void submitForm() {
        // When the connectivity helper returns false, nothing is sent; the lambda it receives
        // calls submitForm again from the start.
        if (!AppUiUtils.showNoInternetWithRetry(getContext(), () -> submitForm())) {
            return;
        }
        String name = nameField.getText().toString();
        // Only the email is trimmed before sending; name and message are sent exactly as typed,
        // even though the enable check trims them.
        String email = emailField.getText().toString().trim();
        String message = messageField.getText().toString();

        presenter.submit(email, name, message);
        AppUiUtils.hideSoftKeyboard(getActivity(), emailField);
    }

    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }

    @Override
    public void showForm() {
        progressLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public void showSuccess() {
        // The snackbar is queued rather than shown on this screen, which finishAllExcept below
        // closes; the queue runs it with whichever Activity it hands over.
        ActivityCallbackQueue.getInstance().enqueue(new ActivityCallbackQueue.ActivityCallback() {
            @Override
            public void run(Activity activity) {
                SnackbarUtil.makeSnackbarFromRes(activity.findViewById(android.R.id.content),
                        R.string.Message_sent, -1);
            }
        });
        // Asks the activity stack to finish all activities except OnBoardingActivity.
        ActivityStack.getInstance().finishAllExcept(OnBoardingActivity.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText nameEdit = nameField;
        // Send is enabled only when the trimmed name and message are non-empty and the trimmed
        // email passes InputValidator.isEmail. A name of only spaces, for example, keeps it
        // disabled.
        boolean enable = (nameEdit != null && nameEdit.getText().toString().trim().length() > 0) &&
                (emailField != null && InputValidator.isEmail(emailField.getText().toString().trim())) &&
                (messageField != null && messageField.getText().toString().trim().length() > 0);
        sendButton.setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContactUsPresenterImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in onViewCreated, so the presenter's view reference follows the
        // view's lifecycle.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching also creates the presenter's interactor, which submit needs.
        presenter.attachView(this);

        Toolbar mToolbar =  (Toolbar) view.findViewById(R.id.toolbar_contact_us);
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        progressLayout = view.findViewById(R.id.layout_contact_us_progressbar);

        nameField = (EditText) view.findViewById(R.id.et_contact_us_name);
        emailField = (EditText) view.findViewById(R.id.et_contact_us_email);
        messageField = (EditText) view.findViewById(R.id.et_contact_us_message);
        sendButton = (Button) view.findViewById(R.id.btn_contact_us_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
        // Starts disabled; afterTextChanged is the only place that enables it.
        sendButton.setEnabled(false);

        nameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        messageField.addTextChangedListener(this);
    }

    @Override
    public void showError() {
        Activity activity = getActivity();
        // Nothing is shown once the fragment has no activity.
        if (activity == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong);
        builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}

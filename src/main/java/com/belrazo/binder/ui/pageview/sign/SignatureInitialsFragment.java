/*
 * Collects a signer's typed initials and a drawn signature image, then asks
 * SignatureInitialsPresenter to save both. onCreate unwraps the task and the signature file from
 * the arguments, then builds and binds the presenter. onViewCreated wires the views, attaches this
 * fragment as the presenter's view and, unless the signing is anonymous, prefills the initials and
 * asks for the stored signature path. The image path is kept in the shared AnnotationStyle
 * singleton through setFontSizeText. Tapping the signature area opens SignatureFragment for a
 * result under request code 202. onDestroyView detaches the presenter and onDestroy cleans it up.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class SignatureInitialsFragment extends BaseFragment
        implements SignatureInitialsView, ActionBarProvider, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private static final String TAG = SignatureInitialsFragment.class.getSimpleName();

    private SignatureInitialsPresenter presenter;
    private TextInputEditText inputEditText;
    private ImageView signatureImage;
    private ImageView signatureDeleteImage;
    private ConstraintLayout signatureLayout;
    private BrandingBgButton acceptButton;
    private Binder2 binderObject;
    private SignatureFile signatureFile;

    private boolean signNow;
    private boolean anonymousSign;

    /**
     * Time of the last tap that opened the picker. Together with minClickIntervalMs it debounces
     * showSignatureDialog, so quick repeated taps open only one picker.
     */
    private long lastClickTime = 0;
    private int minClickIntervalMs = 2000;

    /**
     * Enables accept only when the trimmed initials are non-empty and AnnotationStyle holds a
     * signature path. For example, initials of three spaces trim to empty and keep the button
     * disabled. Text edits reach this method only indirectly: onTextChanged asks the presenter for
     * the path, and the presenter calls back showSignatureImage when it finds one.
     */
    private void updateAcceptButtonState() {
        boolean isInputValid = inputEditText != null ? !TextUtils.isEmpty(inputEditText.getText().toString().trim()) : false;
        boolean isAcceptValid = !TextUtils.isEmpty(AnnotationStyle.getInstance().getFontSizeText());
        if (acceptButton != null)
            acceptButton.setEnabled(isInputValid && isAcceptValid);
    }

    private void showSignatureDialog() {
        // A tap within 2000 ms of the last one that opened the picker is ignored. Taps at t=0 and
        // t=1500 open one picker, and a third tap at t=2500 opens another. lastClickTime is set
        // only after a launch, so ignored taps don't extend the window.
        if (System.currentTimeMillis() - lastClickTime > minClickIntervalMs) {
            Bundle bundle = new Bundle();
            // The anonymousSign flag is forwarded to SignatureFragment under the key isAnonymous.
            bundle.putBoolean("isAnonymous", anonymousSign);
            // Request code 202 is the one onActivityResult checks to pick up the path of the drawn
            // signature.
            ToastUtil.startFragmentForResult(getActivity(), this, 202, NavigationHelper.getActivityClass(8),
                    SignatureFragment.class.getName(), bundle);
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isSelected) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Sign_Document);
                actionBarView.setLeftText(R.string.Cancel);
            }
        };
    }

    @Override
    public void showRetryError() {
        Toast.makeText(BinderSdkController.getAppContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileDeleted(String userName) {
        // Dismissing the dialog finishes the whole activity, because the presenter calls this only
        // once the bound file is reported deleted.
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.file_has_deleted, userName), R.string.OK, new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onSignatureSaved() {
        // The presenter calls this after both the initials and the signature have been uploaded.
        // In sign-now mode the caller gets RESULT_OK. Otherwise the flow moves on to the
        // sign-at-file screen for the same binder and file. In both cases the stack activity is
        // finished afterwards.
        if (signNow) {
            getActivity().setResult(Activity.RESULT_OK, null);
        } else {
            NavigationHelper.navigateToSignAtFile(getActivity(), binderObject, signatureFile, false);
        }
        ToastUtil.finishStackActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        TaskVO taskVO = Parcels.unwrap(bundle.getParcelable("BinderObjectVO"));
        // A missing BinderObjectVO leaves binderObject null, and that null is passed to
        // setBinderObject unchanged.
        if (taskVO != null) {
            binderObject = taskVO.toBinder();
        }
        SignatureVO signatureVO = Parcels.unwrap(bundle.getParcelable("BinderFileVO"));
        if (signatureVO != null) {
            signatureFile = signatureVO.toSignatureFile();
        }
        signNow = getArguments().getBoolean("key_sign_now", false);
        anonymousSign = getArguments().getBoolean("key_anonymous_sign", false);
        presenter = new SignatureInitialsPresenterImpl();
        // bindModel reads the file's creator and current signee, so a missing BinderFileVO
        // argument fails here.
        presenter.bindModel(signatureFile);
        // setBinderObject registers the presenter as a signature listener. It follows bindModel
        // because the update callbacks compare against the signatureFile that bindModel stored.
        presenter.setBinderObject(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.signature_initials_fragment, container, false);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches anywhere in the root outside the initials field hide the keyboard.
                // Returning false does not consume the event, so other handlers still see it.
                if (isTouchOutsideInput(v, event)) {
                    ToastUtil.hideKeyboard(getActivity());
                }
                return false;
            }
        });
        return mRootView;
    }

    /**
     * Hit-tests in screen coordinates by comparing the field's origin from getLocationOnScreen
     * with the raw coordinates of the event. For a field at (40,300) sized 600x120, a touch at
     * (100,350) is inside, while (100,300) counts as outside because the bounds are exclusive.
     * Before the field exists, no touch counts as outside.
     */
    private boolean isTouchOutsideInput(View v, MotionEvent event) {
        if (inputEditText != null) {
            int[] viewCoord = {0, 0};
            inputEditText.getLocationOnScreen(viewCoord);
            int x = viewCoord[0];
            int y = viewCoord[1];
            int viewHeight = inputEditText.getHeight();
            int viewWidth = inputEditText.getWidth();
            return !((event.getRawX() > x) && (event.getRawX() < (x + viewWidth))
                    && (event.getRawY() > y) && (event.getRawY() < (y + viewHeight)));
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once detached, presenter callbacks that arrive after the view is destroyed find view
        // null and do nothing.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void afterTextChanged(Editable source) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke asks for the signature path again. The resulting showSignatureImage call
        // is what re-evaluates the accept button for the new initials.
        if (presenter != null) {
            presenter.getSignaturePath();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputEditText = (TextInputEditText) mRootView.findViewById(R.id.ab_editText);
        inputEditText.addTextChangedListener(this);
        signatureLayout = (ConstraintLayout) mRootView.findViewById(R.id.signature_layout);
        // Focus styling is best effort. If a drawable is missing or is not a GradientDrawable, the
        // error is logged and the default look stays, while the listeners below are still wired.
        try {
            StateListDrawable bgDrawable = new StateListDrawable();
            Drawable unfocusDrawable = BinderSdkController.getDrawable2(R.drawable.select_signer_edittext_normal);
            // States are matched in order, so any state of an unfocused window takes the unfocused
            // drawable first. The branded focus stroke applies only when the window is focused and
            // the layout has focus.
            bgDrawable.addState(new int[]{-android.R.attr.state_window_focused}, unfocusDrawable);

            GradientDrawable focusDrawable = (GradientDrawable) BinderSdkController.getDrawable2(R.drawable.select_signer_edittext_focus);
            focusDrawable.setStroke(BinderSdkController.getDimensionPixelSize2(R.dimen.dimen_2), BrandingManager.getInstance().getBrandingColor());
            bgDrawable.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
            signatureLayout.setBackground(bgDrawable);

            // The title takes the branding color while focused and the disabled title color
            // otherwise.
            ColorStateList colors = new ColorStateList(
                    new int[][] {
                            new int[] { android.R.attr.state_focused},
                            new int[] { -android.R.attr.state_focused}
                    },
                    new int[] {
                            BrandingManager.getInstance().getBrandingColor(),
                            BinderSdkController.getColor2(R.color.flow_todo_title_disable)}
            );
            TextView titleTextView = (TextView) mRootView.findViewById(R.id.signature_input_title);
            titleTextView.setTextColor(colors);
        } catch (Exception e) {
            Log.e(TAG, "set background error");
        }

        signatureLayout.setOnClickListener(this);
        signatureLayout.setOnFocusChangeListener(this);
        signatureImage = (ImageView) mRootView.findViewById(R.id.signature_image);
        signatureImage.setOnClickListener(this);
        signatureDeleteImage = (ImageView) mRootView.findViewById(R.id.signature_image_delete);
        signatureDeleteImage.setOnClickListener(this);
        acceptButton = (BrandingBgButton) mRootView.findViewById(R.id.accept_signature);
        acceptButton.setOnClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
            // Anonymous signers get no prefilled initials and no stored signature lookup. Their
            // accept state then depends only on what AnnotationStyle already holds.
            if (!anonymousSign) {
                setInitialsText(presenter.getInitialsText());
                presenter.getSignaturePath();
            }
            // Sets the initial button state. Path lookups that finish later update it again
            // through showSignatureImage.
            updateAcceptButtonState();
        }
    }

    @Override
    public void onClick(View v) {
        // The btn_left_text branch closes the activity without saving.
        if (v.getId() == R.id.btn_left_text) {
            getActivity().finish();
        } else if (v.getId() == R.id.accept_signature) {
            // The initials are sent untrimmed. anonymousSign becomes the presenter's isSign
            // argument, which decides whether signatureSource.removeMember runs on the initials
            // before they are saved.
            presenter.acceptSignature(inputEditText.getText().toString(), anonymousSign);
        } else if (v.getId() == R.id.signature_image || v.getId() == R.id.signature_image_delete
                || v.getId() == R.id.signature_layout) {
            showSignatureDialog();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void showSignatureImage(String path) {
        // The stored path is what updateAcceptButtonState checks, and for anonymous signers it is
        // also the path the presenter uploads as the signature.
        AnnotationStyle.getInstance().setFontSizeText(path);
        if (signatureImage != null) {
            GlideImageHelper.loadImageUrl(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
        }
        updateAcceptButtonState();
    }

    public void setInitialsText(String text) {
        if (inputEditText != null) {
            inputEditText.setText(text);
            // Moves the cursor to the end of any prefilled text. Null or empty text sets no
            // selection.
            if (!TextUtils.isEmpty(text)) {
                inputEditText.setSelection(text.length());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 202 picker is handled. A cancelled picker leaves the
        // previous path and button state as they were.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            String signImage = data.getStringExtra("KEY_SIGN_FILE_PATH");
            AnnotationStyle.getInstance().setFontSizeText(signImage);
            if (signatureImage != null) {
                GlideImageHelper.loadImageUrl(signImage, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
                updateAcceptButtonState();
            }
        }
    }
}

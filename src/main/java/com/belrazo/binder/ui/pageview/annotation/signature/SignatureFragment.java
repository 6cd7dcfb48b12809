package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.common.framework.R;

import java.io.File;

/**
 * Pad where the user draws a signature, or initials with "isInitials". Done saves the drawing as
 * an image, stores it as the user's own signature unless "isAnonymous" is set, and returns the
 * image path under KEY_SIGN_FILE_PATH.
 */
public class SignatureFragment extends Fragment implements SignatureCallback, View.OnClickListener,
        ColorPenPanel.PanelListener {

    public static final String KEY_SIGN_FILE_PATH = "KEY_SIGN_FILE_PATH";

    private SignatureView signatureView;
    private SignaturePresenter presenter;
    private boolean anonymous;
    private boolean initials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            anonymous = args.getBoolean("isAnonymous", false);
            initials = args.getBoolean("isInitials", false);
        }
        presenter = new SignaturePresenter();
        // bindModel reports the stored signature to the view, so the view is attached first
        presenter.attachView(this);
        presenter.bindModel(!initials);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signature_pad, container, false);
        signatureView = root.findViewById(R.id.signature_pad);
        File dir = new File(inflater.getContext().getFilesDir(), "signature");
        dir.mkdirs();
        signatureView.init(dir.getAbsolutePath() + File.separator, "me", initials);
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        return signatureView.onTouchBegin(event);
                    case MotionEvent.ACTION_MOVE:
                        return signatureView.onTouchMove(event);
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return signatureView.onTouchEnd(event);
                }
                return false;
            }
        });
        ColorPenPanel panel = root.findViewById(R.id.signature_pen_panel);
        panel.setSelectedColor(signatureView.getStrokeColor());
        panel.setStrokeWidth((int) signatureView.getStrokeWidth());
        panel.setOnPanelListener(this);
        root.findViewById(R.id.signature_clear).setOnClickListener(this);
        root.findViewById(R.id.signature_done).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signature_clear) {
            signatureView.clear();
        } else if (v.getId() == R.id.signature_done) {
            if (!signatureView.saveSignature()) {
                // nothing drawn yet
                return;
            }
            String path = signatureView.getSignatureImageFile();
            if (!anonymous) {
                if (initials) {
                    presenter.updateInitials(path);
                } else {
                    presenter.updateSignature(path);
                }
            }
            onSignatureSaved(path);
        }
    }

    @Override
    public void onSignatureSaved(String signature) {
        Activity activity = getActivity();
        // null: no stored signature to show, the pad stays open for drawing
        if (activity == null || signature == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_SIGN_FILE_PATH, signature);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void showProgress() {
        if (getView() != null) {
            getView().findViewById(R.id.signature_done).setEnabled(false);
        }
    }

    @Override
    public void hideProgress() {
        if (getView() != null) {
            getView().findViewById(R.id.signature_done).setEnabled(true);
        }
    }

    @Override
    public void showError(String error) {
        if (getContext() != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onColorChanged(int newColor) {
        signatureView.setStrokeColor(newColor);
    }

    @Override
    public void onStrokeWidthChanged(int newWidth) {
        signatureView.setStrokeWidth(newWidth);
    }
}

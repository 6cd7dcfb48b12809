package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

/**
 * Label with a closed transaction's display status; canceled ones are shown in red, stopped ones
 * in grey.
 */
public class TransactionStatusView2 extends AppCompatTextView {

    public TransactionStatusView2(Context context) {
        super(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatus(Task2.DisplayStatus status) {
        setText(status.text);
    }

    public void showCanceled() {
        setText(BinderSdkController.getLocalizedString(R.string.Canceled));
        applyCanceledStyle();
    }

    public void applyCanceledStyle() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.mxRed));
    }

    public void applyStoppedStyle() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.mxGrey60));
    }
}

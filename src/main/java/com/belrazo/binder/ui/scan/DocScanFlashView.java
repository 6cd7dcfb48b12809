/*
 * Compound flash control made of an icon and an expandable list of auto, on and off options.
 * Tapping the icon expands or collapses the list and keeps the mode; choosing an option collapses
 * the list and selects that mode. Every change goes through updateView, which restyles the
 * background, icon, tint, text colours and bold typeface, then notifies the listener only when the
 * mode actually changed. The constructors start in collapsed auto mode, but views keep their
 * layout appearance until the first updateView call.
 */
package com.belrazo.binder.ui.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class DocScanFlashView extends FrameLayout {
    /**
     * Mode values passed unchanged to OnFlashModeChangedListener and accepted by setFlashMode.
     */
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_AUTO = 3;

    /**
     * True while the option list is hidden.
     */
    private boolean mCollapsed;
    private int mMode;

    private ViewGroup mViewGroup;
    private AppCompatImageView mFlashImageView;
    private ViewGroup mFlashOptionsView;
    private TextView mFlashAutoTextView;
    private TextView mFlashOnTextView;
    private TextView mFlashOffTextView;

    private OnFlashModeChangedListener mOnFlashModeChangedListener;

    /**
     * The icon toggles the list and passes the current mode, so it never triggers a mode change on
     * its own.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (R.id.scan_flash_image == id) {
                updateView(!mCollapsed, mMode);
            } else if (R.id.scan_flash_auto == id) {
                updateView(true, FLASH_MODE_AUTO);
            } else if (R.id.scan_flash_on == id) {
                updateView(true, FLASH_MODE_ON);
            } else if (R.id.scan_flash_off == id) {
                updateView(true, FLASH_MODE_OFF);
            }
        }
    };

    public DocScanFlashView(Context context) {
        super(context);

        // The same defaults are set in every constructor before init; they are applied to views
        // only on the first updateView call.
        mCollapsed = true;
        mMode = FLASH_MODE_AUTO;

        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCollapsed = true;
        mMode = FLASH_MODE_AUTO;

        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCollapsed = true;
        mMode = FLASH_MODE_AUTO;

        init();
    }

    @TargetApi(21)
    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mCollapsed = true;
        mMode = FLASH_MODE_AUTO;

        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_scan_flash, this);

        // inflate attaches the layout to this FrameLayout and returns it, so these lookups search
        // this view's own children.
        mViewGroup = view.findViewById(R.id.scan_flash_group);
        mFlashImageView = view.findViewById(R.id.scan_flash_image);
        mFlashOptionsView = view.findViewById(R.id.scan_flash_options);
        mFlashAutoTextView = view.findViewById(R.id.scan_flash_auto);
        mFlashOnTextView = view.findViewById(R.id.scan_flash_on);
        mFlashOffTextView = view.findViewById(R.id.scan_flash_off);

        mFlashImageView.setOnClickListener(mOnClickListener);
        mFlashAutoTextView.setOnClickListener(mOnClickListener);
        mFlashOnTextView.setOnClickListener(mOnClickListener);
        mFlashOffTextView.setOnClickListener(mOnClickListener);
    }

    private void updateView(boolean collapsed, int mode) {
        boolean modeChanged = false;

        mCollapsed = collapsed;

        // Choosing the mode already active leaves modeChanged false. For example, tapping Auto
        // while in auto mode only collapses the list and does not call the listener.
        if (mMode != mode) {
            mMode = mode;
            modeChanged = true;
        }

        final boolean modeAuto = (mMode == FLASH_MODE_AUTO);
        final boolean modeOn = (mMode == FLASH_MODE_ON);
        final boolean modeOff = (mMode == FLASH_MODE_OFF);

        // Off mode gives a dark background, an mxGrey60 icon tint and white option text. Auto and
        // on give a light background, an mxGrey90 icon tint and black option text.
        final int textColor = getResources().getColor(modeOff ?
                R.color.mxGrey60 : R.color.mxGrey90);

        final int flashImageColor = getResources().getColor(modeOff ?
                R.color.color_white : R.color.color_black);

        mFlashOptionsView.setVisibility(mCollapsed ? GONE : VISIBLE);

        mViewGroup.setBackgroundResource(modeOff ?
                R.drawable.doc_scan_black_bg : R.drawable.doc_scan_white_bg);

        // Auto has its own icon; on and off share the flash drawable and differ only by tint and
        // background.
        mFlashImageView.setImageResource(modeAuto ? R.drawable.flash_auto : R.drawable.flash);
        mFlashImageView.getDrawable().setTint(textColor);
        mFlashAutoTextView.setTextColor(flashImageColor);
        mFlashOnTextView.setTextColor(flashImageColor);
        mFlashOffTextView.setTextColor(flashImageColor);

        // The bold typeface marks the current option in the list.
        mFlashAutoTextView.setTypeface(modeAuto ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOnTextView.setTypeface(modeOn ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOffTextView.setTypeface(modeOff ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // The listener runs after all views are restyled, and only when the mode changed.
        if (modeChanged && mOnFlashModeChangedListener != null) {
            mOnFlashModeChangedListener.onFlashModeSelected(mMode);
        }
    }

    void setFlashMode(int mode) {
        // Keeps the current expanded or collapsed state. The listener is notified here too when
        // the mode differs, just as for a user choice.
        updateView(mCollapsed, mode);
    }

    void setOnFlashModeChangedListener(OnFlashModeChangedListener listener) {
        mOnFlashModeChangedListener = listener;
    }

    /**
     * Receives one of the FLASH_MODE values each time the selected mode changes.
     */
    interface OnFlashModeChangedListener {
        void onFlashModeSelected(int mode);
    }
}

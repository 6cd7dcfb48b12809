package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.common.framework.R;

/**
 * The header bar of a screen: a left text or image button, a centred title and a right text or
 * image button. Its buttons carry the ids btn_left_text, btn_left_image, btn_right_text and
 * btn_right_image, and the tag given with their text, so one click listener tells them apart.
 */
public class ActionBarView extends RelativeLayout {
    private TextView leftText;
    private ImageButton leftImage;
    private TextView titleView;
    private TextView rightText;
    private ImageButton rightImage;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(8);
        int height = dp(48);
        setMinimumHeight(height);

        leftText = makeText(R.id.btn_left_text, 16);
        leftImage = makeImage(R.id.btn_left_image);
        titleView = makeText(R.id.tv_title, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        rightText = makeText(R.id.btn_right_text, 16);
        rightImage = makeImage(R.id.btn_right_image);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftText, lp);
        lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftImage, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightText, lp);
        lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImage, lp);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = height + padding;
        lp.rightMargin = height + padding;
        addView(titleView, lp);

        initLeftButton();
        initRightButton();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private TextView makeText(int id, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(Color.BLACK);
        return view;
    }

    private ImageButton makeImage(int id) {
        ImageButton view = new ImageButton(getContext());
        view.setId(id);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Both sides go back to hidden, then the screen's configuration sets them.
     */
    public void setActionBarConfiguration(ActionBarConfig config) {
        initLeftButton();
        initRightButton();
        if (config != null) {
            config.configureActionBar(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        leftText.setOnClickListener(l);
        leftImage.setOnClickListener(l);
        rightText.setOnClickListener(l);
        rightImage.setOnClickListener(l);
    }

    public void setHeaderbarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitle(int resId) {
        setTitle(resId == 0 ? null : getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void initLeftButton() {
        leftText.setText(null);
        leftText.setTag(null);
        leftText.setVisibility(View.GONE);
        leftImage.setImageDrawable(null);
        leftImage.setVisibility(View.GONE);
    }

    public void initRightButton() {
        rightText.setText(null);
        rightText.setTag(null);
        rightText.setEnabled(true);
        rightText.setAlpha(1f);
        rightText.setVisibility(View.GONE);
        rightImage.setImageDrawable(null);
        rightImage.setVisibility(View.GONE);
    }

    private void showLeft(CharSequence text, Object tag) {
        leftImage.setVisibility(View.GONE);
        leftText.setText(text);
        leftText.setTag(tag);
        leftText.setVisibility(View.VISIBLE);
    }

    public void setLeftText(int resId) {
        setLeftText(resId, null);
    }

    public void setLeftText(int resId, Object tag) {
        showLeft(resId == 0 ? null : getContext().getText(resId), tag);
    }

    public void setLeftButtonText(int resId) {
        setLeftText(resId);
    }

    /**
     * A back button: the back arrow followed by the given title, if any.
     */
    public void setLeftBackTitle(int resId) {
        setLeftBackTitle(null, resId);
    }

    public void setLeftBackTitle(Object tag, int resId) {
        CharSequence title = resId == 0 ? "" : getContext().getText(resId);
        showLeft("\u2039 " + title, tag);
    }

    /**
     * An image on the left; 0 leaves the left side empty.
     */
    public void setLeftButton(int drawableId) {
        leftText.setVisibility(View.GONE);
        if (drawableId == 0) {
            leftImage.setImageDrawable(null);
            leftImage.setVisibility(View.GONE);
        } else {
            leftImage.setImageResource(drawableId);
            leftImage.setVisibility(View.VISIBLE);
        }
    }

    public void showLeftText() {
        leftText.setVisibility(View.VISIBLE);
    }

    public void hideLeftText() {
        leftText.setVisibility(View.GONE);
    }

    public void hideLeftButton() {
        leftText.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
    }

    private void showRight(CharSequence text, Object tag, boolean bold) {
        rightImage.setVisibility(View.GONE);
        rightText.setText(text);
        rightText.setTag(tag);
        rightText.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        showRight(resId == 0 ? null : getContext().getText(resId), null, false);
    }

    public void setRightButtonText(int resId) {
        setRightText(resId);
    }

    public void showRightTextButton(int resId) {
        setRightText(resId);
    }

    public void setRightBoldText(int resId) {
        showRight(resId == 0 ? null : getContext().getText(resId), null, true);
    }

    public void setRightRegularText(int resId, Object tag) {
        showRight(resId == 0 ? null : getContext().getText(resId), tag, false);
    }

    public void setRightImage(int drawableId) {
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(drawableId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        rightText.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
    }

    public void setRightTextEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
        rightText.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setRightButtonTextEnable(boolean enabled) {
        setRightTextEnabled(enabled);
    }

    public void setRightButtonTextColor(int color) {
        rightText.setTextColor(color);
    }
}

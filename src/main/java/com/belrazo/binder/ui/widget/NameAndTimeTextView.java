package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

/**
 * One line holding a name followed by a time, each in its own color; the time is never cut, the
 * name is shortened when the line is too narrow.
 */
public class NameAndTimeTextView extends AppCompatTextView {
    private int nameColor = Color.BLACK;
    private int timeColor = Color.GRAY;
    private String name = "";
    private String time = "";
    private boolean nameBold;

    public NameAndTimeTextView(Context context) {
        super(context);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        nameColor = getCurrentTextColor();
    }

    public void setNameAndTime(String name, String time) {
        this.name = name == null ? "" : name;
        this.time = time == null ? "" : time;
        update();
    }

    public void setNameTextColor(int color) {
        nameColor = color;
        update();
    }

    public void setNameTextBold(boolean bold) {
        nameBold = bold;
        update();
    }

    public void setTimeTextColor(int color) {
        timeColor = color;
        update();
    }

    /**
     * The width the whole text needs, unshortened, in pixels.
     */
    public int getRealWidth() {
        return (int) Math.ceil(getPaint().measureText(name + " " + time))
                + getPaddingLeft() + getPaddingRight();
    }

    private void update() {
        String shownName = name;
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available > 0) {
            float timeWidth = getPaint().measureText(" " + time);
            shownName = TextUtils.ellipsize(name, getPaint(), Math.max(0, available - timeWidth),
                    TextUtils.TruncateAt.END).toString();
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(shownName);
        text.setSpan(new ForegroundColorSpan(nameColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (nameBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!time.isEmpty()) {
            int start = text.length();
            text.append(shownName.isEmpty() ? time : " " + time);
            text.setSpan(new ForegroundColorSpan(timeColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            update();
        }
    }
}

/*
 * Text view that shows an unread count as a badge. Each constructor applies the same drawable
 * background right after super, so the badge looks the same however it is created. setUnreadCount
 * then switches text color and activated state by whether the count is positive.
 */
package com.belrazo.cards.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.cards.R;

public class ExUnreadBadgeTextView extends AppCompatTextView {

    public ExUnreadBadgeTextView(Context context) {
        super(context);
        setupBackground();
    }

    public void setupBackground() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.ex_item_unread_bg));
    }

    /**
     * Positive counts turn green and activated, while zero and negative counts go grey and not
     * activated. The text is always the count itself, so 0 shows "0" and -2 shows "-2".
     */
    public void setUnreadCount(int count) {
        if (count > 0) {
            setTextColor(getResources().getColor(R.color.mxGreen));
            setActivated(true);
        } else {
            setActivated(false);
            setTextColor(getResources().getColor(R.color.mxGrey40));
        }
        setText(String.valueOf(count));
    }

    public ExUnreadBadgeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupBackground();
    }

    public ExUnreadBadgeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupBackground();
    }
}

/*
 * Builds an action bar with a left and a right slot, a title line, a signing-title container and a
 * bookmark icon; each slot holds either a text button or an image button. initViews inflates the
 * layout, applies the ProximaNova fonts and colours every control from BrandingManager. It uses
 * the navbar colours when the navbar is customized and the general branding foreground otherwise.
 * Two flags track which right button was last shown, so hideRightButtons and restoreRightButtons
 * toggle only that one. setOnClickListener spreads one listener over the bar and most of its
 * controls.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.common.framework.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private Button leftTextButton;
    private Button rightTextButton;
    private TextView signedTitleView;
    private BrandingStateImageView bookmarkView;

    /**
     * right text button is shown
     */
    private boolean rightTextShown;
    /**
     * right image button is shown
     */
    private boolean rightImageShown;

    /**
     * Holds the bar itself, because inflate with a non-null parent attaches the layout and returns
     * that parent.
     */
    private View rootView;

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from both constructors. signingTitleView and signTitleContainer are declared further
     * down but are also assigned here, and every later setter relies on these lookups.
     */
    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);

        signedTitleView = (TextView) rootView.findViewById(R.id.tv_signed_title);
        signingTitleView = (TextView) rootView.findViewById(R.id.tv_signing_title);
        // Ellipsize at the end, horizontal scrolling and a single line together keep a long title
        // on one line, cut off at its end.
        signedTitleView.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = (BrandingStateImageView) rootView.findViewById(R.id.iv_flow_book_mark);
        // Apply font family for signed title
        CalligraphyUtils.applyFontToTextView(context, signedTitleView, "fonts/ProximaNova-Bold.otf");
        signedTitleView.setHorizontallyScrolling(true);
        signedTitleView.setLines(1);

        signTitleContainer = rootView.findViewById(R.id.sign_title_container);

        rootView.setBackgroundColor(
                BrandingManager.getInstance().getNavBgColor());
        // With a customized navbar, the nav foreground colour and its filter are used; otherwise
        // the branding foreground colour is used. In both branches the same six controls are
        // coloured: four buttons and two titles.
        if (BrandingManager.getInstance().isNavbarCustomized()) {
            leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            signedTitleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
            signingTitleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
            rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            signedTitleView.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
            signingTitleView.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
        }
    }

    /**
     * Hides only the buttons the flags mark as shown, so restoreRightButtons can bring back
     * exactly those. Before any show call both flags are false and nothing changes.
     */
    public void hideRightButtons() {
        if (rightTextShown) {
            rightTextButton.setVisibility(GONE);
        }

        if (rightImageShown) {
            rightImageButton.setVisibility(GONE);
        }
    }

    public void restoreRightButtons() {
        if (rightTextShown) {
            rightTextButton.setVisibility(VISIBLE);
        }

        if (rightImageShown) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }

    /**
     * findViewById yields null when the layout lacks the id, hence the null check; true means
     * visible and false means gone.
     */
    public void setBookmarkVisible(boolean b) {
        if (null != bookmarkView) {
            bookmarkView.setVisibility(b ? VISIBLE : GONE);
        }
    }

    public void setBookmarkActivated(boolean b) {
        if (null != bookmarkView) {
            bookmarkView.setActivated(b ? true : false);
        }
    }

    /**
     * Switches the left slot to text mode: regular font, no compound drawables, the given text and
     * tag, and the left image button hidden.
     */
    private void showLeftText(int resId, Object tag) {
        Typeface typeface =
                TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(typeface, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    /**
     * Image mode for the right slot. The flags record it, so hide and restore then act on the
     * image button instead of the text button.
     */
    public void showRightImage(int resId) {
        rightTextShown = false;
        rightImageShown = true;
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    public void setLeftText(int resId) {
        showLeftText(resId, null);
    }

    /**
     * Records text mode and sets the bold font before the text; visibility is left to
     * showRightTextBold.
     */
    private void setRightTextBold(int resId, Object tag) {
        rightTextShown = true;
        rightImageShown = false;

        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(typeface, Typeface.BOLD);
        setRightText(resId, tag);
    }

    /**
     * When disabled, the text gets a fixed grey. When enabled, it gets the same branding colour
     * choice that initViews makes.
     */
    public void setRightEnabled(boolean isEnabled) {
        rightTextButton.setEnabled(isEnabled);
        if (!isEnabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxGrey20));
        } else {
            if (BrandingManager.getInstance().isNavbarCustomized()) {
                rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
            }
        }
    }

    /**
     * Sets only the text and tag; typeface, flags and visibility are left to the callers.
     */
    private void setRightText(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
    }

    /**
     * Regular-weight counterpart of setRightTextBold, also marking the text button as the shown
     * one.
     */
    private void setRightTextRegular(int resId, Object tag) {
        rightTextShown = true;
        rightImageShown = false;

        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(typeface, Typeface.NORMAL);
        setRightText(resId, tag);
    }

    /**
     * Regular text in the right slot with the image button hidden. The flags end up with text
     * shown and image not shown, which hide and restore depend on.
     */
    public void showRightText(int resId) {
        rightTextShown = true;
        rightImageShown = false;

        setRightTextRegular(resId, null);

        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * Same as showRightText but with the bold font.
     */
    public void showRightTextBold(int resId) {
        rightTextShown = true;
        rightImageShown = false;

        setRightTextBold(resId, null);

        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * The listener goes to the bar, all four buttons, the bookmark and the plain title, so a
     * handler tells them apart by the view it receives. The signing-title container is not
     * included; setSignTitleOnClickListener covers it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkView.setOnClickListener(l);
        signedTitleView.setOnClickListener(l);
    }

    private TextView signingTitleView;
    private View signTitleContainer;

    /**
     * Swaps the plain title for the signing-title container. setTitle shows the plain title again
     * but leaves the container visible.
     */
    public void setSignTitle(String title) {
        signedTitleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
        signingTitleView.setText(title);

    }

    /**
     * Toggles only the container; the plain title's visibility stays as it is.
     */
    public void setSignTitleVisible(boolean isVisible) {
        signTitleContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setSignTitleOnClickListener(OnClickListener l) {
        if (signTitleContainer != null) {
            signTitleContainer.setOnClickListener(l);
        }
    }

    public void setTitle(int resid) {
        signedTitleView.setText(resid);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitle(CharSequence text) {
        signedTitleView.setText(text);
        signedTitleView.setVisibility(VISIBLE);
    }

    public void setTitleOnClickListener(OnClickListener l) {
        if (signedTitleView != null)
            signedTitleView.setOnClickListener(l);
    }

    /**
     * Replaces, for the plain title only, the branding colour set in initViews.
     */
    public void setTitleTextColor(int color) {
        signedTitleView.setTextColor(color);
    }
}

/*
 * Builds a row of one-character input boxes for a verification code, sized and styled from XML
 * attributes. Every box reports its text, focus and key events back to this view. The view keeps
 * focus on the first empty box, rebuilds the code from all boxes and passes the old and new values
 * to the CodeChangeListener. Pasting into the first box fills every box from the clipboard, and
 * backspace clears the last filled box. setErrorEnabled swaps each box's background between a
 * state list and an error outline.
 */
package com.belrazo.mepsdk.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class MXVerifyCodeView extends LinearLayout implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

    private final int errorColor;
    private int boxWidth;
    private int boxHeight;
    /**
     * Whether any box had focus at the last focus event; the FocusChangeListener is only called
     * when this flips.
     */
    private boolean focused = false;

    public enum InputType {
        NUMBER, NUMBERPASSWORD, TEXT, TEXTPASSWORD,
    }
    private int codeLength;//验证码位数
    private int textColor;//字体颜色
    private float textSize;//字体大小
    private int boxBackgroundRes;//输入框背景
    private int cursorDrawableRes;//光标资源
    private boolean showCursor = false;
    private int borderColor;

    private InputType inputType;
    /**
     * Time of the last backspace that actually cleared a box, used to ignore a second clear within
     * 100 ms.
     */
    private long lastKeyTime;

    private Context context;
    private CodeChangeListener codeListener;
    private FocusChangeListener focusListener;
    private String code = "";
    /**
     * Snapshot of the code taken before each text change, handed to the listener as the old value.
     */
    private String lastCode = "";
    private boolean errorEnabled;
    private Drawable normalBackground;
    private Drawable errorBackground;

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastKeyTime = 0;
        borderColor = Color.parseColor("#1E767680");
        errorEnabled = false;
        errorColor = Color.parseColor("#d22a2a");


        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.verifyCodeView);
        codeLength = ta.getInteger(R.styleable.verifyCodeView_vcv_et_number,4);
        int inputType = ta.getInt(R.styleable.verifyCodeView_vcv_et_inputType, InputType.NUMBER.ordinal());
        // The attribute value indexes InputType.values() directly, so it must be an ordinal from 0
        // to 3; any other value throws here. The default is NUMBER.
        this.inputType = InputType.values()[inputType];
        // These defaults are raw pixel values (120 px boxes, 16 px text), and setupBox applies the
        // text size with COMPLEX_UNIT_PX to match.
        boxWidth = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_width, 120);
        boxHeight = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_height, 120);
        textColor = ta.getColor(R.styleable.verifyCodeView_vcv_et_text_color, Color.BLACK);
        textSize = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_text_size, 16);
        boxBackgroundRes = ta.getResourceId(R.styleable.verifyCodeView_vcv_et_bg, R.drawable.et_login_code);
        cursorDrawableRes = ta.getResourceId(R.styleable.verifyCodeView_vcv_et_cursor, R.drawable.et_cursor);
        showCursor = ta.getBoolean(R.styleable.verifyCodeView_vcv_et_cursor_visible, true);
        ta.recycle();

        // The two colours above are assigned before these calls because the background builders
        // read them. The backgrounds must exist before createBoxes, which copies normalBackground
        // into every box.
        normalBackground = createNormalBackground();
        errorBackground = createErrorBackground();

        createBoxes();
    }

    @SuppressLint("ResourceAsColor")
    private void createBoxes() {
        // Boxes are added in order, so child i is box i; fillCode, getCode and the focus logic all
        // index children this way.
        for (int i = 0; i < codeLength; i++) {
            PasteEditText box = new PasteEditText(context);
            setupBox(box, i);
            addView(box);
            // Only the first box receives the paste handler.
            if(i == 0) {

                box.setFocusable(true);
                box.setPasteListener(new PasteEditText.PasteListener() {
                    @Override
                    public void onPaste() {
                        // 获取系统剪贴板
                        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 获取剪贴板的剪贴数据集
                        ClipData clipData = clipboard.getPrimaryClip();
                        String verifyCode = "";
                        if (clipData != null &&clipData.getItemAt(0) != null &&clipData.getItemAt(0).getText() != null) {
                            verifyCode = clipData.getItemAt(0).getText().toString();
                        }
                        // The clip is used only when its length equals codeLength and
                        // Long.parseLong accepts it. Otherwise nothing is filled; a
                        // NumberFormatException is printed and dropped.
                        if(!TextUtils.isEmpty(verifyCode) && verifyCode.length() == codeLength) {
                            try {
                                Long.parseLong(verifyCode);
                                fillCode(verifyCode);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts character i into box i for every child, so verifyCode must be at least as long as the
     * child count. Each setText triggers this view's TextWatcher, so the code listener fires once
     * per box: "1234" gives four calls, the last with new code "1234".
     */
    private void fillCode(String verifyCode) {

        int count = getChildCount();
        for(int i=0; i<count; i++) {
            EditText etsInput = (EditText) getChildAt(i);
            etsInput.setText(verifyCode.substring(i, i + 1));
        }
    }

    /**
     * Walks back from the last box, clears the first non-empty box it meets and refocuses it.
     * onKey runs for both press and release of DEL, and PasteEditText sends both. The 100 ms
     * window therefore keeps one backspace from clearing two boxes. The break ends the scan even
     * when the clear is skipped. With all boxes empty nothing changes.
     */
    private void deleteLastDigit() {
        final long now = System.currentTimeMillis();
        for(int i = codeLength - 1; i >= 0; i--) {
            EditText etsInput = (EditText) getChildAt(i);
            if(etsInput.getText().length() >= 1) {
                if(now - lastKeyTime > 100) {
                    etsInput.setText("");
                    etsInput.setCursorVisible(true);
                    etsInput.requestFocus();
                    lastKeyTime = now;
                }
                break;
            }
        }
    }

    /**
     * Empties every box; focusFirstEmptyBox then moves focus back to the first box.
     */
    public void clear() {
        int count = getChildCount();
        for(int i=0; i<count; i++) {
            View view = getChildAt(i);
            if(view instanceof EditText) {
                ((EditText)view).setText("");
            }
        }
        focusFirstEmptyBox();
    }
    /**
     * Scans left to right, hiding the cursor on filled boxes and focusing the first empty one.
     * When every box is filled, no focus is requested and all cursors end up hidden.
     */
    private void focusFirstEmptyBox() {
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            EditText editText = (EditText)getChildAt(i);
            if(editText.getText().length() < 1) {
                editText.setCursorVisible(true);
                editText.requestFocus();
                break;
            } else {
                editText.setCursorVisible(false);
            }
        }
    }

    /**
     * Concatenates the first codeLength boxes. Empty boxes add nothing, so digits in boxes 1 and 3
     * of four give "13" with positions lost.
     */
    private String getCode() {
        StringBuilder code = new StringBuilder();
        for(int i=0; i<codeLength; i++) {
            EditText etsInput = (EditText) getChildAt(i);
            code.append(etsInput.getText());
        }
        return code.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastCode = getCode();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a typed character advances focus; a deletion leaves focus where deleteLastDigit put
        // it.
        if (s.length() != 0) {
            focusFirstEmptyBox();
        }


        code = getCode();
        if(codeListener != null) {
            codeListener.onCodeChanged(lastCode, code);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Boxes get this listener in setupBox while the row is still being built, so focus events
        // arrive before all children exist and are ignored until then.
        if (getChildCount() < codeLength) {
            return;
        }
        // Reduces focus to one row-level flag, so moving focus from box to box keeps it true and
        // does not call the listener.
        boolean focused = false;
        for (int i=0; i<codeLength; i++) {
            EditText editText = (EditText)getChildAt(i);
            if (editText.hasFocus()) {
                focused = true;
                break;
            }
        }

        if (focused != this.focused) {
            this.focused = focused;
            if (focusListener != null) {
                focusListener.onFocusChanged(focused);
            }
        }

        // Any box that gains focus passes it to the first empty box, so input always lands in the
        // leftmost free position.
        if (hasFocus) {
            focusFirstEmptyBox();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // DEL is consumed on both key down and key up, so the box's own deletion never runs. Every
        // other key goes to default handling.
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLastDigit();
            return true;
        }

        return false;
    }


    public int getEtHeight() {
        return boxHeight;
    }

    public int getmCursorDrawable() {
        return cursorDrawableRes;
    }

    public InputType getmEtInputType() {
        return inputType;
    }

    public int getmEtNumber() {
        return codeLength;
    }

    public int getmEtTextBg() {
        return boxBackgroundRes;
    }

    public int getmEtTextColor() {
        return textColor;
    }

    public float getmEtTextSize() {
        return textSize;
    }

    public int getmEtWidth() {
        return boxWidth;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int layoutWidth = getMeasuredWidth();
        if (codeLength > 1) {
            // Half of the free width per gap: a 560 px layout with four 120 px boxes gives (560 -
            // 480) / 6 ≈ 13.3 px per side. Margins shrink to this only when it is positive but
            // below 8 dp; otherwise the 8 dp margins from setupBox stay.
            float margin = (layoutWidth - boxWidth * codeLength) / ((codeLength - 1) * 2.0f);
            if (margin < DensityUtils.dip2px(getContext(), 8) && margin > 0) {
                int count = getChildCount();
                for (int i = 0; i < count; ++i) {
                    final View child = getChildAt(i);
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp instanceof LayoutParams) {
                        ((LayoutParams) lp).leftMargin = i == 0 ? 0 : (int)margin;
                        ((LayoutParams) lp).rightMargin = i == codeLength - 1 ? 0 : (int)margin;
                        // setLayoutParams requests another layout, so the narrowed margins take
                        // effect on the next pass.
                        child.setLayoutParams(lp);
                    }
                }
            }
        }


    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts on the boxes only. Each child's enabled state selects the disabled entry of its
        // state-list background. Its text colour switches to the disabled border colour, or back
        // to textColor.
        int count = getChildCount();
        for(int i=0; i<count; i++) {
            View view = getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof EditText) {
                if (enabled) {
                    ((EditText)view).setTextColor(textColor);
                } else {
                    ((EditText)view).setTextColor(BinderSdkController.getColor2(R.color.verify_code_border_disable));
                }
            }
        }
    }

    public void setErrorEnabled(boolean enabled) {
        // A call with the current value returns early.
        if (errorEnabled == enabled)
            return;
        int count = getChildCount();
        for(int i=0; i<count; i++) {
            View view = getChildAt(i);
            if (view instanceof EditText) {
                if (enabled) {
                    // Each box gets its own drawable from the shared constant state, so boxes do
                    // not share bounds or state. Leaving error mode restores the state list with
                    // its disabled and focused looks.
                    view.setBackground(errorBackground.getConstantState().newDrawable());
                } else {
                    view.setBackground(normalBackground.getConstantState().newDrawable());
                }
            }
        }

        errorEnabled = enabled;
    }

    /**
     * 设置验证码输入框高度
     */
    public void setEtHeight(int height) {
        this.boxHeight = height;
    }

    /**
     * 监听某位验证码输入框焦点改变
     */
    public void setOnChildFocusChangeListener(FocusChangeListener listener) {
        focusListener = listener;
    }

    /**
     * 监听验证码内容改变
     */
    public void setOnCodeChangeListener(CodeChangeListener listener) {
        codeListener = listener;
    }

    /**
     * 设置验证码输入框光标是否显示
     */
    public void setShowCursor(boolean visible) {
        showCursor = visible;
    }

    /**
     * 设置验证码输入框光标资源
     */
    public void setmCursorDrawable(int url) {
        cursorDrawableRes = url;
    }

    /**
     * 设置验证码输入框数据类型
     */
    public void setmEtInputType(InputType type) {
        inputType = type;
    }

    /**
     * 设置验证码输入框位数
     */
    public void setmEtNumber(int number) {
        // Capped at the number of existing boxes so loops over codeLength never read past the last
        // child; no boxes are added or removed here.
        codeLength = Math.min(number, getChildCount());
    }

    /**
     * 设置验证码输入框背景
     */
    public void setmEtTextBg(int bg) {
        boxBackgroundRes = bg;
    }

    /**
     * 设置验证码输入框字体颜色
     */
    public void setmEtTextColor(int color) {
        this.textColor = color;
    }

    /**
     * 设置验证码输入框字体大小
     */
    public void setmEtTextSize(float size) {
        textSize = size;
    }

    /**
     * 设置验证码输入框宽度
     */
    public void setmEtWidth(int width) {
        boxWidth = width;
    }

    public interface CodeChangeListener {
        void onCodeChanged(String oldcode, String newcode);
    }

    public interface FocusChangeListener{
        void onFocusChanged(boolean hasFocus);
    }




    private void setupBox(EditText box, int index) {


        final float leftRightMinimum = DensityUtils.dip2px(getContext(), 8);
        final float topBottomMinimum = DensityUtils.dip2px(getContext(), 8);


        LayoutParams lp = new LayoutParams(boxWidth, boxHeight);

        lp.bottomMargin = 0;
        lp.topMargin = 0;
        // Boxes sit 8 dp apart, with no margin on the outer edges of the first and last box;
        // onMeasure may narrow these gaps.
        lp.leftMargin = index == 0 ? 0 : (int) leftRightMinimum;
        lp.rightMargin = index == codeLength - 1 ? 0 : (int) leftRightMinimum;

        lp.gravity = Gravity.CENTER;

        box.setLayoutParams(lp);
        box.setGravity(Gravity.CENTER);


        // The box index doubles as its view id.
        box.setId(index);
        box.setCursorVisible(showCursor);
        box.setMaxEms(1);
        box.setTextColor(textColor);
        box.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        box.setMaxLines(1);
        // The one-character filter keeps every box to a single character, which fillCode, getCode
        // and deleteLastDigit depend on.
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});


        switch (inputType) {
            case NUMBER:
                box.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case TEXT:
                box.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case TEXTPASSWORD:
                box.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case NUMBERPASSWORD:
                box.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            default:
                box.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
        }

        box.setPadding(0,0,0,0);
        Drawable drawable = normalBackground.getConstantState().newDrawable();
        box.setBackground(drawable);


        // 通过反射设置光标资源
        try {

            // Sets TextView's private cursor drawable field by reflection; if that fails, the box
            // keeps its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(box, cursorDrawableRes);
        } catch (Exception ignored) {
        }

        // From here on, every text, focus and key event of the box runs through this view's
        // callbacks.
        box.addTextChangedListener(this);
        box.setOnFocusChangeListener(this);
        box.setOnKeyListener(this);
    }

    private Drawable createNormalBackground() {
        int disableBorderColor = borderColor;
        int borderFocusColor = BrandingManager.getInstance().getBrandingColor();
        int borderDisableColor = getContext().getResources().getColor(R.color.verify_code_border_disable);

        GradientDrawable disableGD = new GradientDrawable();
        disableGD.setColor(Color.WHITE);
        disableGD.setShape(GradientDrawable.RECTANGLE);
        disableGD.setCornerRadius(DensityUtils.dip2px(getContext(), 3));
        // Strokes are only drawn on API 21 and later; on older versions each state is a borderless
        // white rounded rectangle.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            disableGD.setStroke(DensityUtils.dip2px(getContext(), 1), borderDisableColor);
        }

        GradientDrawable targetGD = new GradientDrawable();
        targetGD.setColor(Color.WHITE);
        targetGD.setShape(GradientDrawable.RECTANGLE);
        targetGD.setCornerRadius(DensityUtils.dip2px(getContext(), 3));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            targetGD.setStroke(DensityUtils.dip2px(getContext(), 2), borderFocusColor);
        }


        GradientDrawable normalGD = new GradientDrawable();
        normalGD.setColor(Color.WHITE);
        normalGD.setShape(GradientDrawable.RECTANGLE);
        normalGD.setCornerRadius(DensityUtils.dip2px(getContext(), 3));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            normalGD.setStroke(DensityUtils.dip2px(getContext(), 1), disableBorderColor);
        }

        // A StateListDrawable uses the first matching entry. Disabled therefore wins over focused,
        // and the empty state set is the fallback for an enabled, unfocused box.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableGD);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, targetGD);
        stateListDrawable.addState(new int[] {}, normalGD);

        return stateListDrawable;
    }

    /**
     * A single drawable with no states, so in error mode a box looks the same whether it is
     * focused or disabled.
     */
    private Drawable createErrorBackground() {
        int strokeColor = errorColor;

        GradientDrawable errorGD = new GradientDrawable();
        errorGD.setColor(Color.WHITE);
        errorGD.setShape(GradientDrawable.RECTANGLE);
        errorGD.setCornerRadius(DensityUtils.dip2px(getContext(), 3));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            errorGD.setStroke(DensityUtils.dip2px(getContext(), 2), strokeColor);
        }

        return errorGD;
    }
}

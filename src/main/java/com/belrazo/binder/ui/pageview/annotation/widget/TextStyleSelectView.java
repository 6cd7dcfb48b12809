package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.common.framework.R;

/**
 * Row of controls that style annotation text: bold, italic, alignment, font, font colour, outline
 * colour and size. Every change is reported to the listener at once.
 */
public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    public interface TextStyleListener {
        void onBoldChanged(boolean isBold);

        void onItalicChanged(boolean isItalic);

        void onAlignChanged(String align);

        void onFontColorChanged(int color);

        void onOutlineColorChanged(int color);

        void onFontNameChanged(String fontName);

        void onStrokeWidthIncreased();

        void onStrokeWidthDecreased();

        /**
         * Only the page's own text style popup offers undo.
         */
        default void onUndo() {
        }

        /**
         * Called before each change, so the keyboard gets out of the way of the controls.
         */
        default void hideKeyboard() {
        }
    }

    private static final String[] ALIGNS = {"start", "center", "end"};

    private TextStyleListener listener;
    private ToggleButton boldButton;
    private ToggleButton italicButton;
    private Button alignButton;
    private Button fontButton;
    private Button fontColorButton;
    private Button outlineColorButton;
    private String align = ALIGNS[0];
    private String fontName;
    private int fontColor = Color.BLACK;
    private int outlineColor = Color.WHITE;

    public TextStyleSelectView(Context context) {
        super(context);
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void initViews() {
        if (boldButton != null) {
            return;
        }
        setOrientation(HORIZONTAL);
        boldButton = addToggle("B");
        italicButton = addToggle("I");
        alignButton = addButton(align);
        fontButton = addButton("Font");
        fontColorButton = addButton("Color");
        outlineColorButton = addButton("Outline");
        addButton("A-");
        addButton("A+");
        addButton("Undo");
        showColors();
    }

    private ToggleButton addToggle(String label) {
        ToggleButton button = new ToggleButton(getContext());
        button.setText(label);
        button.setTextOn(label);
        button.setTextOff(label);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private Button addButton(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextTagData(TextStyleData data) {
        if (data == null) {
            return;
        }
        setBold(data.isFontBold);
        setItalic(data.isFontItalic);
        setAlign(data.align);
        setFontColor(data.fontColor);
        if (data.outlineColor != null) {
            setOutlineColor(data.outlineColor);
        }
        setFontName(data.fontName);
    }

    public void setBold(boolean bold) {
        initViews();
        boldButton.setChecked(bold);
    }

    public void setItalic(boolean italic) {
        initViews();
        italicButton.setChecked(italic);
    }

    public void setAlign(String align) {
        initViews();
        this.align = align != null ? align : ALIGNS[0];
        alignButton.setText(this.align);
    }

    public void setFontColor(Integer color) {
        initViews();
        fontColor = color != null ? color : Color.BLACK;
        showColors();
    }

    public void setOutlineColor(Integer color) {
        initViews();
        outlineColor = color != null ? color : Color.WHITE;
        showColors();
    }

    public void setFontName(String fontName) {
        initViews();
        this.fontName = fontName;
        fontButton.setText(fontName != null ? fontName : "Font");
    }

    private void showColors() {
        fontColorButton.setTextColor(fontColor);
        outlineColorButton.setTextColor(outlineColor);
    }

    private static int nextColor(int color) {
        int[] colors = AnnotationStyle.COLORS;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return colors[(i + 1) % colors.length];
            }
        }
        return colors[0];
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        listener.hideKeyboard();
        if (v == boldButton) {
            listener.onBoldChanged(boldButton.isChecked());
        } else if (v == italicButton) {
            listener.onItalicChanged(italicButton.isChecked());
        } else if (v == alignButton) {
            int next = 0;
            for (int i = 0; i < ALIGNS.length; i++) {
                if (ALIGNS[i].equals(align)) {
                    next = (i + 1) % ALIGNS.length;
                }
            }
            setAlign(ALIGNS[next]);
            listener.onAlignChanged(align);
        } else if (v == fontButton) {
            String[] fonts = getResources().getStringArray(R.array.fontsList);
            int next = 0;
            for (int i = 0; i < fonts.length; i++) {
                if (fonts[i].equals(fontName)) {
                    next = (i + 1) % fonts.length;
                }
            }
            setFontName(fonts[next]);
            listener.onFontNameChanged(fontName);
        } else if (v == fontColorButton) {
            setFontColor(nextColor(fontColor));
            listener.onFontColorChanged(fontColor);
        } else if (v == outlineColorButton) {
            setOutlineColor(nextColor(outlineColor));
            listener.onOutlineColorChanged(outlineColor);
        } else {
            CharSequence label = ((Button) v).getText();
            if ("A-".contentEquals(label)) {
                listener.onStrokeWidthDecreased();
            } else if ("A+".contentEquals(label)) {
                listener.onStrokeWidthIncreased();
            } else {
                listener.onUndo();
            }
        }
    }
}

/*
 * Lays out a dial pad whose twelve DialpadKeyButton keys feed a KeypadListener. After inflation it
 * labels the keys with locale-formatted digits, blocks direct editing of the digits EditText, and
 * routes each key's touch and pressed events to onPressed. A press maps the key id to a KeyEvent
 * code. sendKeyPress then reports the digit and a tone index, gives haptic feedback and sends the
 * key event to the EditText so the digit is appended. pressedViews holds the keys currently down,
 * and onAllKeysReleased fires once the last one lifts. The inflated layout must contain every key
 * id and the digits view.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class KeypadView extends LinearLayout
        implements View.OnClickListener,
                View.OnKeyListener,
                View.OnLongClickListener,
                TextWatcher,
                DialpadKeyButton.OnPressedListener {

    /**
     * Set of dialpad keys that are currently being pressed
     */
    private final HashSet<View> pressedViews = new HashSet<>(12);
    /**
     * endButton and hideButton are looked up in onFinishInflate and stay null before it runs, or
     * if the layout lacks them.
     */
    private FancyButton endButton;
    private Button hideButton;
    private EditText digitsEditText;
    
    /**
     * updateKeyLabels uses the array index as the printed digit for the first ten entries, so zero
     * through nine must stay at indices 0 to 9, with star and pound after them.
     */
    private final int[] keyIds = new int[]{
            R.id.zero,
            R.id.one,
            R.id.two,
            R.id.three,
            R.id.four,
            R.id.five,
            R.id.six,
            R.id.seven,
            R.id.eight,
            R.id.nine,
            R.id.star,
            R.id.pound};

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cursor is hidden whatever the flag, so digits only appear through sendKeyPress.
     */
    private void setCanDigitsBeEdited(boolean canBeEdited) {
        digitsEditText.setClickable(canBeEdited);
        digitsEditText.setLongClickable(canBeEdited);
        digitsEditText.setFocusableInTouchMode(canBeEdited);
        digitsEditText.setCursorVisible(false);
    }

    /**
     * Maintain the Set of the pressed dialpad keys. When a new key is pressed, add it to the set. When a key is
     * released, remove it from the set. When the set is empty, notify the listener that all keys are released.
     *
     * @param view the pressed view.
     * @param pressed if true, the key is pressed.
     */
    @Override
    public void onPressed(View view, boolean pressed) {
        // Only a press sends a key; a release just updates the pressed set.
        if (pressed) {
            int resId = view.getId();
            if (resId == R.id.one) {
                sendKeyPress(KeyEvent.KEYCODE_1);
            }
            else if (resId == R.id.two) {
                sendKeyPress(KeyEvent.KEYCODE_2);
            }
            else if (resId == R.id.three) {
                sendKeyPress(KeyEvent.KEYCODE_3);
            }
            else if (resId == R.id.four) {
                sendKeyPress(KeyEvent.KEYCODE_4);
            }
            else if (resId == R.id.five) {
                sendKeyPress(KeyEvent.KEYCODE_5);
            }
            else if (resId == R.id.six) {
                sendKeyPress(KeyEvent.KEYCODE_6);
            }
            else if (resId == R.id.seven) {
                sendKeyPress(KeyEvent.KEYCODE_7);
            }
            else if (resId == R.id.eight) {
                sendKeyPress(KeyEvent.KEYCODE_8);
            }
            else if (resId == R.id.nine) {
                sendKeyPress(KeyEvent.KEYCODE_9);
            }
            else if (resId == R.id.zero) {
                sendKeyPress(KeyEvent.KEYCODE_0);
            }
            else if (resId == R.id.pound) {
                sendKeyPress(KeyEvent.KEYCODE_POUND);
            }
            else if (resId == R.id.star) {
                sendKeyPress(KeyEvent.KEYCODE_STAR);
            }

            // The set ignores duplicates, so reporting the same key down twice still counts it
            // once.
            pressedViews.add(view);
        }
        else {
            pressedViews.remove(view);
            // For example, press one, press two, release one: one key is left, so nothing fires.
            // Releasing two empties the set and calls onAllKeysReleased.
            if (pressedViews.isEmpty()) {
                if (null != keypadListener) {
                    keypadListener.onAllKeysReleased();
                }
            }
        }
    }

    public FancyButton getEndButton() {
        return endButton;
    }

    public Button getHideButton() {
        return hideButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // updateKeyLabels needs all twelve keys and their number views in the layout; a missing
        // one throws a NullPointerException.
        updateKeyLabels();

        digitsEditText = (EditText) super.findViewById(R.id.digits);
        setCanDigitsBeEdited(false);
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // When any accessibility service is on, the digits field is marked selected.
        final boolean announceForAccessibility = accessibilityManager.isEnabled();

        if (announceForAccessibility) {
            digitsEditText.setSelected(true);
        }

        // These handlers are empty here and return false, so the EditText keeps its default
        // handling.
        digitsEditText.setOnClickListener(this);
        digitsEditText.setOnKeyListener(this);
        digitsEditText.setOnLongClickListener(this);
        digitsEditText.addTextChangedListener(this);

        // Key listeners are wired only if the layout contains the "one" key.
        if (super.findViewById(R.id.one) != null) {
            setupKeyListeners(this);
        }

        hideButton = (Button) findViewById(R.id.hideKeypadButton);
        endButton = (FancyButton) findViewById(R.id.dialpad_floating_action_button);
    }
    
    private void updateKeyLabels() {
        final Resources resources = getContext().getResources();

        // Farsi keeps its own digits, every other language uses English digits
        final NumberFormat numberFormat = ("fa".equals(resources.getConfiguration().locale.getLanguage())) ? DecimalFormat.getInstance(resources.getConfiguration().locale) : DecimalFormat.getInstance(Locale.ENGLISH);
        
        // For example, index 5 formats to "5" under Locale.ENGLISH, while star and pound take
        // their labels from string resources instead of the formatter.
        for (int i = 0; i < keyIds.length; i++) {
            final DialpadKeyButton keyButton = (DialpadKeyButton) findViewById(keyIds[i]);
            final TextView numberView = (TextView) keyButton.findViewById(R.id.dialpad_key_number);
            final String numberString;
            if (keyIds[i] == R.id.pound) {
                numberString = resources.getString(R.string.dialpad_pound_number);
            }
            else if (keyIds[i] == R.id.star) {
                numberString = resources.getString(R.string.dialpad_star_number);
            }
            else {
                numberString = numberFormat.format(i);
            }

            numberView.setText(numberString);
            // setElegantTextHeight exists only from API 21, so it is called only on Lollipop or
            // later.
            if (AppUiUtils.isLollipopOrLater()) {
                numberView.setElegantTextHeight(false);
            }
            // The content description matches the label, so accessibility services read the same
            // digit that is shown.
            keyButton.setContentDescription(numberString);
        }        
    }

    private void setupKeyListeners(View view) {
        // This local array shadows the field. Its order differs, but only the set of ids matters
        // for wiring listeners.
        final int[] keyIds = new int[] {R.id.one,
                R.id.two,
                R.id.three,
                R.id.four,
                R.id.five,
                R.id.six,
                R.id.seven,
                R.id.eight,
                R.id.nine,
                R.id.star,
                R.id.zero,
                R.id.pound};
        // Returning false lets the button's own touch handling (pressed state, click, long click)
        // run as usual.
        final View.OnTouchListener pressedListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // KeyEvent's ACTION_DOWN and ACTION_UP have the same values as MotionEvent's, so
                // these match touch down and up. Cancel and move events do not call onPressed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onPressed(v, true);
                }
                else if (event.getAction() == KeyEvent.ACTION_UP) {
                    onPressed(v, false);
                }

                return false;
            }
        };
        for (int id : keyIds) {
            final DialpadKeyButton button = (DialpadKeyButton) view.findViewById(id);
            button.setOnPressedListener(this);
            button.setOnTouchListener(pressedListener);
        }

        // Long presses on one and zero reach onLongClick, which returns false here.
        DialpadKeyButton one = (DialpadKeyButton) view.findViewById(R.id.one);
        one.setOnLongClickListener(this);

        DialpadKeyButton zero = (DialpadKeyButton) view.findViewById(R.id.zero);
        zero.setOnLongClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
    
    private void sendKeyPress(int keyCode) {
        // Any vertical translation makes the whole press a no-op: no listener call, no haptic
        // feedback and no digit appended.
        if (this.getTranslationY() != 0) {
            // A translation is set, so don't perform the touch.
            return;
        }
        
        // The tone index is the digit's own value for 0 to 9, 10 for star and 11 for pound, and
        // direction is always -1. For example, KEYCODE_STAR gives "*" and then (10, -1).
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("1");
                    keypadListener.onKeyPressed(1, -1);
                }
                break;
            case KeyEvent.KEYCODE_2:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("2");
                    keypadListener.onKeyPressed(2, -1);
                }
                break;
            case KeyEvent.KEYCODE_3:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("3");
                    keypadListener.onKeyPressed(3, -1);
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("4");
                    keypadListener.onKeyPressed(4, -1);
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("5");
                    keypadListener.onKeyPressed(5, -1);
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("6");
                    keypadListener.onKeyPressed(6, -1);
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("7");
                    keypadListener.onKeyPressed(7, -1);
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("8");
                    keypadListener.onKeyPressed(8, -1);
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("9");
                    keypadListener.onKeyPressed(9, -1);
                }
                break;
            case KeyEvent.KEYCODE_STAR:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("*");
                    keypadListener.onKeyPressed(10, -1);
                }
                break;
            case KeyEvent.KEYCODE_0:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("0");
                    keypadListener.onKeyPressed(0, -1);
                }
                break;
            case KeyEvent.KEYCODE_POUND:
                if (keypadListener != null) {
                    keypadListener.onDigitInput("#");
                    keypadListener.onKeyPressed(11, -1);
                }
                break;
        }

        super.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Only an ACTION_DOWN event is built and sent to the EditText; no matching up event
        // follows.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsEditText.onKeyDown(keyCode, event);

        // If the cursor is at the end of the text we hide it.
        final int length = digitsEditText.length();
        // The selection is empty and at the end. For example, with "12" and the caret at 2, the
        // cursor is hidden.
        if (length == digitsEditText.getSelectionStart() && length == digitsEditText.getSelectionEnd()) {
            digitsEditText.setCursorVisible(false);
        }
    }

    /**
     * Null until setOnKeypadListener is called; each use checks for null first.
     */
    private KeypadListener keypadListener;

    public void setOnKeypadListener(KeypadListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    public interface KeypadListener {

        void onDigitInput(String digitInput);

        /**
         * toneIndex is 0 to 9 for digits, 10 for star and 11 for pound; this class always passes
         * -1 as direction.
         */
        void onKeyPressed(int toneIndex, int direction);

        void onAllKeysReleased();
    }
}

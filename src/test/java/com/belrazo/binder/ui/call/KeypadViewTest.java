package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The call keypad: each touched key is typed once, told to its listener with its tone. */
@RunWith(RobolectricTestRunner.class)
public class KeypadViewTest {

    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void eachTouchedKeyIsTypedOnceWithItsTone() {
        KeypadView keypad = (KeypadView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_keypad, null);
        final List<String> heard = new ArrayList<>();
        keypad.setOnKeypadListener(new KeypadView.KeypadListener() {
            public void onDigitInput(String digitInput) {
                heard.add(digitInput);
            }

            public void onKeyPressed(int toneIndex, int direction) {
                heard.add("tone" + toneIndex);
            }

            public void onAllKeysReleased() {
                heard.add("released");
            }
        });
        assertEquals("7", ((TextView) keypad.findViewById(R.id.seven).findViewById(R.id.dialpad_key_number)).getText().toString());

        tap(keypad.findViewById(R.id.five));
        tap(keypad.findViewById(R.id.pound));
        tap(keypad.findViewById(R.id.zero));
        assertEquals("[5, tone5, released, #, tone11, released, 0, tone0, released]", heard.toString());
        assertEquals("5#0", ((EditText) keypad.findViewById(R.id.digits)).getText().toString());
    }
}

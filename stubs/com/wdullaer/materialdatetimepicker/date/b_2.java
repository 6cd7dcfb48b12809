// Stand-in for materialdatetimepicker's DatePickerDialog under the name the code uses; each member hands on to it.
package com.wdullaer.materialdatetimepicker.date;

import java.util.Calendar;

public class b_2 extends DatePickerDialog {
    public interface d_2 extends OnDateSetListener {
        void a(b_2 view, int year, int monthOfYear, int dayOfMonth);

        @Override
        default void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            a(view instanceof b_2 ? (b_2) view : null, year, monthOfYear, dayOfMonth);
        }
    }

    public static b_2 b(d_2 callBack, Calendar initialDate) {
        b_2 dialog = new b_2();
        dialog.initialize(callBack, initialDate);
        return dialog;
    }

    public void a(boolean themeDark) {
        setThemeDark(themeDark);
    }

    public void a(Calendar minDate) {
        setMinDate(minDate);
    }

    public void b(int accentColor) {
        setAccentColor(accentColor);
    }
}

// Stand-in for the support library's AlertDialog under the name the code uses (a_2 = its Builder:
// b = title, a(items, checked, l) = single-choice items, c = positive button, a(text, l) = negative
// button, a() = create); each member hands on to the real dialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c_2 {
    private final AlertDialog dialog;

    c_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 b(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.create());
        }
    }
}

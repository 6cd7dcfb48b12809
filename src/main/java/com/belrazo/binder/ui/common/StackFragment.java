package com.belrazo.binder.ui.common;

import android.support.v4.app.DialogFragment;

/**
 * On tablets, the dialog that hosts a stack of fragments in place of MXStackActivity; dismissing
 * it closes the whole stack.
 */
public class StackFragment extends DialogFragment {
}

package com.belrazo.binder.ui.util;

/**
 * The screen launchers under the name some callers use; ToastUtil holds them.
 */
public class FragmentLauncher extends ToastUtil {
}

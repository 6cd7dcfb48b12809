package com.belrazo.binder.ui.util;

/**
 * The view helpers under the name most callers use; ToastUtil holds them.
 */
public class ViewUtils extends ToastUtil {
}

package com.belrazo.binder.ui.app;

/**
 * The app controller under the name some callers use; BinderSdkController holds it.
 */
public class AppResources extends BinderSdkController {
}

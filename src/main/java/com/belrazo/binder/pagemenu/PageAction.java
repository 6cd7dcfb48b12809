/*
 * Cancellable page action. Subclasses implement execute and cancel, and the activity, intent and
 * text hooks do nothing unless overridden.
 */
package com.belrazo.binder.pagemenu;

import android.app.Activity;
import android.content.Intent;

public abstract class PageAction {

    public abstract void execute();

    public abstract void cancel();

    public void onActivityAttached(Activity activity) {

    }

    public void onIntent(Intent intent) {

    }

    public void onText(String text) {

    }
}

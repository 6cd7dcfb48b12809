/*
 * Saves a meet fragment's mPanelId and mMeetLink into a Bundle after the superclass state, and
 * restores them before the superclass restore runs; a null bundle on restore returns at once and
 * leaves the target unchanged.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import icepick.Injector;

public class AbsMeetFragment$$Icepick<T extends AbsMeetFragment> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");

  @Override public void restore(T target, Bundle bundle) {
    if (bundle == null) {
      return;
    }
    target.mPanelId = bundleHelper.a(bundle, "mPanelId");
    target.mMeetLink = bundleHelper.d(bundle, "mMeetLink");
    super.restore(target, bundle);
  }

  @Override public void save(T target, Bundle bundle) {
    super.save(target, bundle);
    bundleHelper.a(bundle, "mPanelId", target.mPanelId);
    bundleHelper.a(bundle, "mMeetLink", target.mMeetLink);
  }
}

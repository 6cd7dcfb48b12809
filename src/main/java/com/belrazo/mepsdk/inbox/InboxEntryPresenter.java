/*
 * Declares the inbox presenter contract: it drives an InboxEntryView and takes a Void model.
 */
package com.belrazo.mepsdk.inbox;

import com.belrazo.binder.base.Presenter;

public interface InboxEntryPresenter extends Presenter<InboxEntryView, Void> {
}

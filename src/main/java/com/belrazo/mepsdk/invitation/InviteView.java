/*
 * View contract for the invite screen, adding nothing to BaseView.
 */
package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.base.BaseView;

public interface InviteView extends BaseView {
}

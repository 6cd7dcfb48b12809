/*
 * View side that receives the stored invitation message text.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.base.BaseView;

interface InvitationMessageView extends BaseView {
    void setMessage(String message);
}

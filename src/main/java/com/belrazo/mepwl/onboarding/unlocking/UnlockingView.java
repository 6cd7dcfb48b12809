/*
 * Login listener that can also display an organization id from fetchOrgId.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import com.belrazo.mepwl.login.LoginListener;

public interface UnlockingView extends LoginListener {
    void showOrgId(String orgId);
}

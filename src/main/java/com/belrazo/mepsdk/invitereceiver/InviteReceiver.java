/*
 * Relays an invite-people broadcast into InviteActivity, copying the broadcast's extras onto the
 * activity intent; a broadcast with any other action is ignored and starts nothing.
 */
package com.belrazo.mepsdk.invitereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.mepsdk.invitation.InviteActivity;

public class InviteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.invitePeopleAction.equals(action)) {
            Intent i = InviteActivity.createIntent(context);
            i.putExtras(intent.getExtras());
            context.startActivity(i);
        }
    }
}

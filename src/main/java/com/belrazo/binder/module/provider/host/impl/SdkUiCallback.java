package com.belrazo.binder.module.provider.host.impl;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.mepsdk.meet.edit.MeetDetailsFragment;

/**
 * The SDK's UI launcher: opens the meet details screen for a meet flow with the flow's arguments.
 */
public class SdkUiCallback implements NavigationHelper.Launcher {

    @Override
    public void launch(Context context, Bundle bundle) {
        NavigationHelper.navigateToFragment(context, MeetDetailsFragment.class, bundle);
    }
}

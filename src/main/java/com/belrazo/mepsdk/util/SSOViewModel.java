/*
 * Holds the SSO options in LiveData and keeps a copy in preferences as JSON under "moxo_idps" with
 * a validity flag under "idps_valid". fetchSsoOption loads options through the login interactor,
 * publishes them, saves them and then notifies the caller; loadSavedSsoOption reads the saved copy
 * back without publishing it.
 */
package com.belrazo.mepsdk.util;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class SSOViewModel extends AndroidViewModel {

    private MutableLiveData<SsoOption> ssoOptionLiveData = new MutableLiveData<>();

    private boolean ssoFetched = false;

    public SSOViewModel(Application application) {
        super(application);
    }

    /**
     * Never returns the initial null: an empty SsoOption is published first and then read back.
     * LiveData.setValue requires the main thread, so this getter does too while the value is still
     * unset.
     */
    public SsoOption getSsoOption() {
        SsoOption ssoOption = ssoOptionLiveData.getValue();
        if (ssoOption == null) {
            ssoOption = new SsoOption();
            setSsoOption(ssoOption);
        }
        return ssoOptionLiveData.getValue();
    }

    public MutableLiveData<SsoOption> getSsoOptionLiveData() {
        return ssoOptionLiveData;
    }

    public boolean isSsoFetched() {
        return ssoFetched;
    }

    /**
     * The saved JSON is parsed even when the flag is false, but the result is then replaced by an
     * empty SsoOption; with nothing saved the flag defaults to false.
     */
    public SsoOption loadSavedSsoOption() {
        Context appContext = getApplication().getApplicationContext();
        boolean idpsValid = (boolean) PreferenceUtils.getPreference(appContext, "idps_valid", false);
        String json = (String) PreferenceUtils.getPreference(appContext, "moxo_idps", "");
        SsoOption ssoOption = SsoHelper.parseSsoOptions(json);
        if (!idpsValid) {
            ssoOption = new SsoOption();
        }
        return ssoOption;
    }

    public void setSsoOption(SsoOption ssoOption) {
        ssoOptionLiveData.setValue(ssoOption);
    }

    public void fetchSsoOption(final Callback<SsoOption> callback) {
        Log.d(TAG, "fetchSsoOption()");
        InteractorFactory.getInstance().makeLoginInteractor().listAccounts(new Callback<SsoOption>() {
            @Override
            public void onCompleted(SsoOption sso) {
                Log.d(TAG, "fetchSsoOption() onCompleted, {}", sso);
                // ssoFetched turns true only here, on success; the value is published and saved
                // before the callback runs.
                ssoFetched = true;
                setSsoOption(sso);
                String json = SsoHelper.toSsoOptionsJson(sso);
                saveSsoOption(json, true);
                if (callback != null) {
                    callback.onCompleted(sso);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "fetchSsoOption() onError, errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    private void saveSsoOption(String json, boolean valid) {
        // A null JSON leaves any earlier saved JSON in place while the flag is still written.
        if (json != null) {
            PreferenceUtils.setPreference(getApplication().getApplicationContext(), "moxo_idps", json);
        }
        PreferenceUtils.setPreference(getApplication().getApplicationContext(), "idps_valid", valid);
    }

    private static final String TAG = "SSOViewModel";
}

package com.belrazo.core;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;

/**
 * Entry to the signed-in account's own settings, as the core holds them.
 */
public final class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private final AccountManager accountManager = new AccountManager();

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public static final class AccountManager {
        private AccountManager() {
        }

        public Account getAccount() {
            return new Account(SdkHolder.getSdk());
        }
    }

    /**
     * Read when asked, so it always tells the current state.
     */
    public static final class Account {
        private final BinderSdkApi sdk;

        private Account(BinderSdkApi sdk) {
            this.sdk = sdk;
        }

        /**
         * Seconds of inactivity after which the user must sign in again; 0 when the org sets none.
         */
        public long getSessionExpiredInterval() {
            String userId = sdk != null ? sdk.getUserId() : null;
            if (userId == null) {
                return 0;
            }
            long seconds = sdk.getLongValue(userId, "", "session_expired_interval");
            return seconds > 0 ? seconds : 0;
        }

        /**
         * The subscription status of the user's group: 100 normal, 200 canceled, 300 expired, 0
         * unknown.
         */
        public int getBillingStatus() {
            GroupManager groups = SessionManager.getInstance().getBinderStore();
            return groups != null ? groups.getCurrentGroup().getSubscriptionStatus() : 0;
        }
    }
}

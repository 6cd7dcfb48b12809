package app.deeplink;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

/**
 * This class provides utility methods to match a uri to a domain. The domain
 * suffix is read from resource.
 */
public final class DomainMatcher {
    private static Boolean enabledCache;
    private static String domainSuffixCache;

    public static boolean matchesBaseDomain(Uri uri) {
        // The host with its port, if the link names one, as the base domain does.
        String s = uri.getEncodedAuthority();
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        // Exact, case-sensitive comparison; a subdomain of the base domain does not match.
        return s.equals(ChatClientDelegateImpl.getInstance().getBaseDomain());
    }

    /**
     * Result of {@link AppUiUtils#isSiteNameEnabled(Context)}, computed once and cached.
     */
    public static boolean isEnabled(Context context) {
        if (enabledCache == null) {
            enabledCache = AppUiUtils.isSiteNameEnabled(context);
        }

        return enabledCache;
    }

    public static boolean matchesSuffix(Context context, Uri uri) {
        String s = uri.getHost();
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        String suffix = getDomainSuffix(context);
        return s.endsWith(suffix);
    }

    /**
     * Get domain suffix from string resource "moxo_domain_suffix". If resource
     * does not exist, return empty string "".
     *
     * @return domain suffix
     */
    private static String getDomainSuffix(Context context) {
        Resources resources = context.getResources();
        // Looked up by name at runtime so the resource may be absent; absence is cached as "" and
        // never retried.
        if (domainSuffixCache == null) {
            int id = resources.getIdentifier("moxo_domain_suffix", "string", context.getPackageName());
            if (id != 0) {
                domainSuffixCache = context.getResources().getString(id);
            } else {
                domainSuffixCache = "";
            }
        }

        return domainSuffixCache;
    }
}

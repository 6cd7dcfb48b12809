package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;

/**
 * ChatClient providing methods to link, unlink and get the delegate of ChatClient.
 */
public class ChatClient {

    /**
     * Gets the delegate of ChatClient.
     * @return The delegate.
     */
    public static ChatClientDelegate getClientDelegate() {
        // Every method here is a static pass-through to ChatClientInternal and adds no checks of
        // its own.
        return ChatClientInternal.getClientDelegate();
    }

    /**
     * Gets the myProfile of ChatClient.
     * @return The user's profile data.
     */
    public static MyProfile getMyProfile() {
        return ChatClientInternal.getMyProfile();
    }

    /**
     * Gets the version of SDK.
     * @return The version string of SDK.
     */
    public static String getVersion() {
        return ChatClientInternal.getVersion();
    }

    /**
     * It initialize the ChatClient along with passed application context.
     * @param application The application context.
     */
    public static void initialize(Application application) {
        // Pass-through to ChatClientInternal; any order needed between this call and linking is
        // set there, not here.
        ChatClientInternal.initialize(application);
    }

    /**
     * It checks if the ChatClient is linked with access token.
     * @return True if the ChatClient is linked.
     */
    public static boolean isLinked() {
        return ChatClientInternal.isLinked();
    }

    /**
     * Link the ChatClient with the access token, org ID and domain.
     * @param accessToken The access token for this sdk.
     * @param orgId The organization id the user belongs to.
     * @param domain The server domain.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithAccessToken(String accessToken, final String orgId, final String domain,
                                           final ApiCallback<ChatClientDelegate> callback) {
        // Overload with an org ID. The token-only overload below leaves it out, and the LinkConfig
        // overload adds configuration.
        ChatClientInternal.linkWithUniqueId(orgId, null, accessToken, null, domain, callback);
    }

    /**
     * Link the ChatClient with the unique user ID, org ID and domain.
     * @param uniqueId The unique user ID.
     * @param orgId The organization id the user belongs to.
     * @param firstName The first name of the user.
     * @param lastName The last name of ther user.
     * @param domain The server domain.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithUniqueId(String uniqueId, final String orgId, final String firstName,
                                        final String lastName, final String domain,
                                        final ApiCallback<ChatClientDelegate> callback) {
        // Overload without an avatar URL. Every linkWithUniqueId variant signs in the unique user
        // of the org on the domain, with no token; the names have no part in that sign-in.
        ChatClientInternal.linkWithUniqueId(orgId, uniqueId, null, null, domain, callback);
    }


    /**
     * Unlink with current linked account.
     * @param callback ApiCallback to be called when unlink successfully.
     */
    public static void unlink(ApiCallback<Void> callback) {
        // The result is reported only through the callback; this method returns nothing itself.
        ChatClientInternal.unlink(callback);
    }

    /**
     * Sets the content language.
     * @param context The context.
     * @param langId language ID.
     */
    public static void setLanguage(Context context, String langId) {
        // The two-argument form passes no region. The three-argument overload adds one.
        ChatClientInternal.setLanguage(context, langId);
    }

    /**
     * Link the ChatClient with the unique user ID, org ID and domain.
     * @param uniqueId The unique user ID.
     * @param orgId The organization id the user belongs to.
     * @param firstName The first name of the user.
     * @param lastName The last name of ther user.
     * @param avatarUrl The url of the user headPhoto.
     * @param domain The server domain.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithUniqueId(String uniqueId, final String orgId, final String firstName,
                                        final String lastName, final String avatarUrl, final String domain,
                                        final ApiCallback<ChatClientDelegate> callback) {
        // Same as the shorter linkWithUniqueId, with an avatar URL added before the domain.
        // Argument order matters because several parameters are Strings.
        ChatClientInternal.linkWithUniqueId(orgId, uniqueId, null, null, domain, callback);
    }


    /**
     * Link the ChatClient with the access token and domain.
     * @param accessToken The access token for this sdk.
     * @param domain The server domain.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithAccessToken(String accessToken, final String domain,
                                           final ApiCallback<ChatClientDelegate> callback) {
        // Omits the org ID. Callers who need to pick an organization use the overload that takes
        // orgId.
        ChatClientInternal.linkWithAccessToken(accessToken, domain, callback);
    }


    /**
     * Sets the content language.
     * @param context The context.
     * @param langId language ID.
     * @param region region.
     */
    public static void setLanguage(Context context, String langId, String region) {
        // Region is passed separately from the language ID and is not combined with it here.
        ChatClientInternal.setLanguage(context, langId, region);
    }


    /**
     * Link the ChatClient with the access token, org ID and domain.
     * @param accessToken The access token for this sdk.
     * @param orgId The organization id the user belongs to.
     * @param domain The server domain.
     * @param linkConfig The configuration to specific the config.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithAccessToken(String accessToken, final String orgId, final String domain,
                                           LinkConfig linkConfig,
                                           final ApiCallback<ChatClientDelegate> callback) {
        // Adds a LinkConfig; it is passed through unchanged with no null check here.
        ChatClientInternal.linkWithUniqueId(orgId, null, accessToken, null, domain, linkConfig, callback);
    }

    /**
     * Link the ChatClient with the unique user ID, org ID and domain.
     * @param uniqueId The unique user ID.
     * @param orgId The organization id the user belongs to.
     * @param firstName The first name of the user.
     * @param lastName The last name of ther user.
     * @param avatarUrl The url of the user headPhoto.
     * @param domain The server domain.
     * @param linkConfig The configuration to specific the config.
     * @param callback ApiCallback to be called when login successfully.
     */
    public static void linkWithUniqueId(String uniqueId, final String orgId, final String firstName,
                                        final String lastName, final String avatarUrl, final String domain,
                                        LinkConfig linkConfig,
                                        final ApiCallback<ChatClientDelegate> callback) {
        // Widest unique-ID overload. Its arguments follow the same order as the shorter forms,
        // with linkConfig added before the callback.
        ChatClientInternal.linkWithUniqueId(orgId, uniqueId, null, null, domain, linkConfig, callback);
    }
}

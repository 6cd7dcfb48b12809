/*
 * Turns account operations into SdkRequest commands sent through the BinderSdkApi taken from
 * SdkHolder at construction. Each operation builds a request with its own random UUID as request
 * id, adds only the fields it needs (many only when non-empty), and sends it with an anonymous
 * ItemCallback that reports success through onCompleted and a non-success status through onError
 * with the response's error code and description. Login operations can route success through an
 * outer callback given to the constructor. Two private helpers, registerLocalUserWithQrToken and
 * resetPassword, copy a caller-built map of fields into registration and password-reset requests.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AuthClient implements AccountService {
    private static final String TAG = "q0";
    private final BinderSdkApi sdk;
    /**
     * Outer callback set only by the one-argument constructor and null otherwise. On a successful
     * login it receives the caller's callback instead of that callback being completed, so the
     * caller hears of success only if this outer callback calls onCompleted on what it was given.
     */
    private Callback<Callback<Void>> callback = null;

    public AuthClient(Callback<Callback<Void>> callback) {
        this.callback = callback;
        // The SDK reference is read once here and kept for the object's life; where the methods
        // check it, a null SDK throws IllegalStateException on the caller's thread rather than
        // reaching any callback.
        this.sdk = SdkHolder.getSdk();
    }

    public AuthClient() {
        this.sdk = SdkHolder.getSdk();
    }



    /**
     * Token login sends LOGIN with type token. Non-success results go straight to the caller's
     * callback, while success is routed through the outer callback when one was given.
     */
    @Override
    public void setAccountKey(String token, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("LOGIN");

        // Every request carries a fresh random id, so two calls with identical data are still
        // separate requests.
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("type", "token");
        req.putData("token", token);

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "loginWithAccessToken(), response={}", sdkResponse);

                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // The caller's callback is handed over unopened here, so its onCompleted runs
                    // only if the outer callback invokes it; a null caller callback is passed
                    // along as null.
                    if (AuthClient.this.callback != null) {
                        AuthClient.this.callback.onCompleted(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        // Failure is never sent to the outer callback; only the caller's callback,
                        // if present, gets the code and description.
                        callback.onError(sdkResponse.getErrorCode(),
                                sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Local-user login sends LOGIN with type local_user and uses the same success routing as token
     * login.
     */
    @Override
    public void updateAccountSettings(String email, String phone, String password,
                                      String clientId,
                                      boolean onlyEmailSupported,
                                      final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("LOGIN");

        req.setRequestId(UUID.randomUUID().toString());
        req.putData("type", "local_user");

        // Email and phone are each added only when non-empty, so either identifier, or both, can
        // be sent; with both empty the request carries neither.
        if (!TextUtils.isEmpty(email)) {
            req.putData("email", email);
        }

        if (!TextUtils.isEmpty(phone)) {
            req.putData("phone_number", phone);
        }

        // The password is put regardless of its value, unlike the optional fields around it.
        req.putData("password", password);

        if (!TextUtils.isEmpty(clientId)) {
            req.putData("client_id", clientId);
        }

        Log.d(TAG, "loginWithLocal() called");
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "loginWithLocal(), response={}", sdkResponse);

                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

                    if (AuthClient.this.callback != null) {
                        AuthClient.this.callback.onCompleted(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(),
                                sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Client-credential login sends LOGIN with type client, client id, secret and unique id,
     * routed on success like the other logins.
     */
    @Override
    public void updateAccountName(String clientId, String secret,
                                  String orgId, String uniqueId,
                                  final Callback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("LOGIN");

        req.setRequestId(UUID.randomUUID().toString());
        req.putData("type", "client");
        req.putData("client_id", clientId);
        req.putData("secret", secret);

        req.putData("unique_id", uniqueId);
        // StringUtils.isEmpty treats null and "" alike, so org_id is left out for either; client
        // id, secret and unique id are put as given.
        if (!StringUtils.isEmpty(orgId)) {
            req.putData("org_id", orgId);
        }

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "loginWithOrgId(), response={}", sdkResponse);

                // Same success routing as token login: the caller's callback goes to the outer
                // callback when one is present.
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

                    if (AuthClient.this.callback != null) {
                        AuthClient.this.callback.onCompleted(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(),
                                sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks for a verification code over SMS with RESEND_LOCAL_VERIFICATION_CODE_SMS; success
     * completes the caller's callback directly and never uses the outer callback.
     */
    @Override
    public void setAccountPriority(String phone, String qrToken, int action, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("RESEND_LOCAL_VERIFICATION_CODE_SMS");

        req.setRequestId(UUID.randomUUID().toString());

        // Only two action codes map to a value: 1 gives register and 2 gives reset_password. Any
        // other number, for example 0 or 3, leaves actionStr null, so the request goes out with no
        // action field at all.
        String actionStr = null;
        if (action == 1) {
            actionStr = "register";
        } else if (action == 2) {
            actionStr = "reset_password";
        }

        if (!TextUtils.isEmpty(actionStr)) {
            req.putData("action", actionStr);
        }

        if (!TextUtils.isEmpty(phone)) {
            req.putData("phone_number", phone);
        }

        // Phone number and QR token are optional too, so a request may carry only the action, or
        // nothing but its id.
        if (!TextUtils.isEmpty(qrToken)) {
            req.putData("qr_token", qrToken);
        }

        Log.d(TAG, "sendLocalSmsCode: req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "sendLocalSmsCode: response={}", sdkResponse);
                // Code requests report only to the caller's callback; with a null callback the
                // result is dropped after the debug log.
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * On success with data, the callback gets the "rule" object, which may be null; on success
     * without data the callback gets null.
     */
    @Override
    public void fetchConfig(final Callback<JsonWrapper> callback) {
        // The request has no fields beyond its id.
        SdkRequest req = new SdkRequest("GET_PASSWORD_RULE");
        req.setRequestId(UUID.randomUUID().toString());

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "getPasswordRule(), response={}", sdkResponse);
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // A successful response can lack data; that case completes with null, as does
                    // a rule object that comes back null, so the caller cannot tell the two apart.
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        JsonWrapper rule = data.getObject("rule");
                        if (callback != null) {
                            callback.onCompleted(rule);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Registration sends REGISTER and completes the caller's callback directly on success, without
     * the outer callback.
     */
    @Override
    public void updateAccountProfile(String email, String phone, String passcode,
                                     String verificationCode, String firstName,
                                     String lastName, String title, String timeZoneId,
                                     final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("REGISTER");

        req.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(email)) {
            req.putData("email", email);
        }

        if (!TextUtils.isEmpty(phone)) {
            req.putData("phone_number", phone);
        }

        if (!TextUtils.isEmpty(title)) {
            req.putData("title", title);
        }

        // The verificationCode argument is sent under the key invitation_token, and only when
        // non-empty.
        if (!TextUtils.isEmpty(verificationCode)) {
            req.putData("invitation_token", verificationCode);
        }

        // Names, passcode and time zone are put regardless of value, while email, phone, title and
        // token above are optional.
        req.putData("first_name", firstName);
        req.putData("last_name", lastName);
        req.putData("passcode", passcode);
        req.putData("timezone", timeZoneId);

        Log.d(TAG, "registerWithInvitationToken() called");
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "register(), resp={}", sdkResponse);
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Registration with an invitation token for an internal user presets is_internal_user true and
     * no_relation_board false, then shares the QR-token registration helper.
     */
    @Override
    public void updateAccountDetails(String destination, boolean isPhone, String passcode,
                                     String firstName, String lastName, String title,
                                     String invitationToken, String verificationCode,
                                     final Callback<Void> callback) {
        // The map holds only the fields that differ between the two registration paths; the helper
        // copies each entry into the request before adding the shared ones.
        Map<String, Object> params = new ArrayMap<>();
        params.put("is_internal_user", true);
        params.put("no_relation_board", false);
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        // Unlike title, the invitation token is stored even when empty or null.
        params.put("invitation_token", invitationToken);
        registerLocalUserWithQrToken(params, destination, isPhone, passcode, firstName, lastName, verificationCode, callback);

    }

    /**
     * Registration through a QR token for an external user sets is_internal_user false and
     * no_relation_board true, with the token under qr_token, then uses the same helper as
     * updateAccountDetails.
     */
    @Override
    public void updateAccountAddress(String destination, boolean isPhone, String passcode,
                                     String firstName, String lastName, String token,
                                     String verificationCode, final Callback<Void> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("is_internal_user", false);
        params.put("no_relation_board", true);
        params.put("qr_token", token);
        registerLocalUserWithQrToken(params, destination, isPhone, passcode, firstName, lastName, verificationCode, callback);
    }

    /**
     * Email counterpart of setAccountPriority: sends RESEND_LOCAL_VERIFICATION_CODE_EMAIL with the
     * same 1/2 action mapping and optional email and QR token, and throws first if the SDK is
     * null.
     */
    @Override
    public void setAccountStatus(String email, String qrToken, int action, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");

        req.setRequestId(UUID.randomUUID().toString());

        String actionStr = null;
        if (action == 1) {
            actionStr = "register";
        } else if (action == 2) {
            actionStr = "reset_password";
        }

        if (!TextUtils.isEmpty(actionStr)) {
            req.putData("action", actionStr);
        }

        if (!TextUtils.isEmpty(email)) {
            req.putData("email", email);
        }

        if (!TextUtils.isEmpty(qrToken)) {
            req.putData("qr_token", qrToken);
        }

        Log.d(TAG, "sendLocalEmailCode: req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "sendLocalEmailCode: response={}", sdkResponse);
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shared body of the two QR-token registrations: sends REGISTER_LOCAL_USER_WITH_QR_TOKEN and
     * completes the caller's callback directly on success.
     */
    private void registerLocalUserWithQrToken(Map<String, Object> params, String destination,
                                              boolean isPhone, String passcode, String firstName,
                                              String lastName, String verificationCode,
                                              final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());

        // Caller-specific fields go in first; the shared fields are put after them.
        for (String key : params.keySet()) {
            req.putData(key, params.get(key));
        }

        // The destination goes under exactly one key: isPhone true puts it under phone_number,
        // false under email, and the other key is not sent.
        if (isPhone) {
            req.putData("phone_number", destination);
        } else {
            req.putData("email", destination);
        }
        req.putData("passcode", passcode);
        req.putData("first_name", firstName);
        // Last name is optional here, while passcode, first name and verification code are put as
        // given.
        if (!TextUtils.isEmpty(lastName)) {
            req.putData("last_name", lastName);
        }
        req.putData("verification_code", verificationCode);

        Log.d(TAG, "registerWithToken() called");
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "registerWithToken(), response={}", sdkResponse);
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Password reset by verification code builds a two-entry map such as {email: destination,
     * verification_code: code} when isPhone is false, or with phone_number when true, then hands
     * it to resetPassword.
     */
    @Override
    public void updateAccountPhone(String destination, boolean isPhone, String verificationCode,
                                   String password, final Callback<Void> callback) {
        Map<String, String> params = new ArrayMap<>(2);
        params.put(isPhone ? "phone_number" : "email", destination);
        params.put("verification_code", verificationCode);
        resetPassword(params, password, callback);
    }

    /**
     * Sends a CONTACT_US message with email, name and message put as given, and completes the
     * caller's callback directly.
     */
    @Override
    public void updateAccountEmail(String email, String name, String message,
                                   final Callback<Void> callback) {
        Log.d(TAG, "contactUs(), email={}, name={}, message={}", email, name, message);
        SdkRequest req = new SdkRequest("CONTACT_US");

        req.setRequestId(UUID.randomUUID().toString());

        req.putData("email", email);
        req.putData("name", name);
        req.putData("message", message);

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "contactUs(), response={}", sdkResponse.toString());
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        // The failure warning is logged only when a callback exists, so with a
                        // null callback a failed request leaves just the debug log above.
                        Log.w(TAG, "contactUs(), errorCode={}, description={}",
                                sdkResponse.getErrorCode(),
                                sdkResponse.getErrorDescription());
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Checks an SMS code with VERIFY_LOCAL_SMS_CODE and resolves a Stage from the response; phone
     * number and code are each sent only when non-empty.
     */
    @Override
    public void fetchAccountInfo(String destination, String verificationCode, final Callback<Stage> callback) {
        SdkRequest req = new SdkRequest("VERIFY_LOCAL_SMS_CODE");
        req.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(destination)) {
            req.putData("phone_number", destination);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            req.putData("verification_code", verificationCode);
        }

        Log.d(TAG, "verifyLocalSmsCode: req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "verifyLocalSmsCode: response={}", sdkResponse);
                // With no callback the response is only logged and nothing else happens.
                if (callback == null) {
                    return;
                }
                // Success here is judged by isSuccess rather than the status comparison the login
                // methods make.
                if (sdkResponse.isSuccess()) {
                    // Success does not guarantee a Stage: it is built only when data exists and
                    // both group_id and group_user_id are non-empty, otherwise onCompleted gets
                    // null, so callers must handle a null Stage on success.
                    Stage stage = null;
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String uid = data.getString("group_id");
                        String secret = data.getString("group_user_id");
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(secret)) {
                            stage = new Stage(uid, secret);
                        }
                    }
                    callback.onCompleted(stage);
                } else {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }


    /**
     * Sends RESEND_INVITATION_EMAIL for the given address, leaving email out when null or empty,
     * and completes the caller's callback directly.
     */
    @Override
    public void deleteAccount(String email, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("RESEND_INVITATION_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());

        if (!StringUtils.isEmpty(email)) {
            req.putData("email", email);
        }

        Log.d(TAG, "resendConfirmationEmail: email={}", email);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "resendConfirmationEmail: response={}", sdkResponse);
                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads single sign-on options with READ_SSO_OPTIONS and reduces the idps list to at most one
     * normal and one local provider, each as a name and id pair.
     */
    @Override
    public void listAccounts(final Callback<SsoOption> callback) {
        SdkRequest req = new SdkRequest("READ_SSO_OPTIONS");

        req.setRequestId(UUID.randomUUID().toString());

        Log.d(TAG, "retrieveSsoOptions, req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "retrieveSsoOptions, resp={}", sdkResponse.toString());

                if (sdkResponse.isSuccess()) {
                    // A null callback is checked only on the success path here; the error path
                    // checks it separately below.
                    if (callback == null) {
                        return;
                    }
                    JsonWrapper data = sdkResponse.getData();
                    // No data and an empty idps list both complete with an SsoOption built by its
                    // no-argument constructor.
                    if (data == null) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }

                    List<JsonWrapper> idps = data.getObjectList("idps");
                    if (CollectionUtils.isEmpty(idps)) {
                        callback.onCompleted(new SsoOption());
                        return;
                    }

                    String idpName = null;
                    String idpId = null;
                    String idpNameLocal = null;
                    String idpIdLocal = null;

                    for (JsonWrapper item : idps) {
                        String name = item.getString("idp_name");
                        String id = item.getString("idp_id");
                        List<String> roles = item.getStringList("idp_roles");
                        // An entry needs a name, an id and at least one role; otherwise it is
                        // logged as malformed and skipped, and later entries are still read.
                        if (TextUtils.isEmpty(name)
                                || TextUtils.isEmpty(id)
                                || CollectionUtils.isEmpty(roles)) {
                            Log.w(TAG, "retrieveSsoOptions, malformed response data ={}",
                                    sdkResponse.toString());
                            continue;
                        }

                        int len = roles.size();
                        int[] roleTypes = new int[len];
                        // The first entry with ROLE_TYPE_NORMAL fills the normal pair and the
                        // first with ROLE_TYPE_LOCAL fills the local pair; later matches do not
                        // overwrite. For idps [A: NORMAL, B: NORMAL and LOCAL], the result is
                        // normal A and local B. Unknown roles are only logged.
                        for (int i = 0; i < len; i++) {
                            if ("ROLE_TYPE_NORMAL".equals(roles.get(i))) {
                                if (TextUtils.isEmpty(idpId)) {
                                    idpName = name;
                                    idpId = id;
                                }
                            } else if ("ROLE_TYPE_LOCAL".equals(roles.get(i))) {
                                if (TextUtils.isEmpty(idpIdLocal)) {
                                    idpNameLocal = name;
                                    idpIdLocal = id;
                                }
                            } else {
                                Log.w(TAG, "retrieveSsoOptions, malformed response data ={}",
                                        sdkResponse.toString());
                            }
                        }

                        // The scan stops once both pairs are filled; if one kind never appears,
                        // its name and id stay null in the SsoOption.
                        if (!TextUtils.isEmpty(idpId) && !TextUtils.isEmpty(idpIdLocal)) {
                            //got all we needed
                            break;
                        }
                    }

                    SsoOption option = new SsoOption(idpName, idpId, idpNameLocal, idpIdLocal);
                    callback.onCompleted(option);
                } else {
                    if (callback != null) {
                        callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Email counterpart of fetchAccountInfo: sends VERIFY_LOCAL_EMAIL_CODE with email and code and
     * returns a Stage the same way, including null on success when group_id or group_user_id is
     * empty. Throws first if the SDK is null.
     */
    @Override
    public void lookupAccount(String destination, String verificationCode,
                              final Callback<Stage> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");

        }

        SdkRequest req = new SdkRequest("VERIFY_LOCAL_EMAIL_CODE");
        req.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(destination)) {
            req.putData("email", destination);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            req.putData("verification_code", verificationCode);
        }

        Log.d(TAG, "verifyLocalEmailCode: req={}", req);
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "verifyLocalEmailCode: response={}", sdkResponse);
                if (callback == null) {
                    return;
                }
                if (sdkResponse.isSuccess()) {
                    Stage stage = null;
                    JsonWrapper data = sdkResponse.getData();
                    if (data != null) {
                        String uid = data.getString("group_id");
                        String secret = data.getString("group_user_id");
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(secret)) {
                            stage = new Stage(uid, secret);
                        }
                    }
                    callback.onCompleted(stage);
                } else {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Password reset by token passes a one-entry map holding token to resetPassword with the new
     * password.
     */
    @Override
    public void linkAccount(String token, String password, final Callback<Void> callback) {
        Map<String, String> params = new ArrayMap<>(1);
        params.put("token", token);
        resetPassword(params, password, callback);
    }

    /**
     * Shared reset request: copies every map entry into a RESET_PASSWORD request, then adds the
     * password; it serves both the token and the verification-code routes.
     */
    private void resetPassword(Map<String, String> params, String passcode, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("RESET_PASSWORD");
        req.setRequestId(UUID.randomUUID().toString());

        for (String key : params.keySet()) {
            req.putData(key, params.get(key));
        }
        // The password is put after the map entries, so it is added whatever the map holds.
        req.putData("password", passcode);

        Log.d(TAG, "resetPassword() called");
        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "resetPassword(), resp={}", sdkResponse.toString());
                // A null callback ends handling after the debug log; results go only to the
                // caller, never to the outer callback.
                if (callback == null) {
                    return;
                }
                if (sdkResponse.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Logs in with a token issued for the user's unique id; org id and url suffix are sent only
     * when non-empty.
     */
    @Override
    public void loginWithUniqueId(String uniqueId, String token, String uniqueURLSuffix, String orgId,
                                  final Callback<Void> callback) {
        // The SDK is checked before the request is built, so a null SDK throws on the caller's
        // thread.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest req = new SdkRequest("LOGIN");

        req.setRequestId(UUID.randomUUID().toString());
        // Same LOGIN with type token as setAccountKey, with the unique id added; success is routed
        // through the outer callback in the same way.
        req.putData("type", "token");
        req.putData("token", token);
        req.putData("unique_id", uniqueId);
        if (!StringUtils.isEmpty(orgId)) {
            req.putData("org_id", orgId);
        }
        if (!StringUtils.isEmpty(uniqueURLSuffix)) {
            req.putData("unique_url_suffix", uniqueURLSuffix);
        }

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse sdkResponse, String s) {
                Log.d(TAG, "loginWithUniqueId(), response={}", sdkResponse);

                if (sdkResponse.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (AuthClient.this.callback != null) {
                        AuthClient.this.callback.onCompleted(callback);
                    } else if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(sdkResponse.getErrorCode(), sdkResponse.getErrorDescription());
                }
            }
        });
    }
}

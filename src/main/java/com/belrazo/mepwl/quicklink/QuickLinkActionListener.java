/*
 * Handles a tap on a quick link: it picks a handler by the link's identity, obtains the link
 * string from it, and opens QuickLinkBrowser with the result and the chat's context. "app" links
 * are handed off with no spinner and no callback. For "JWT" links, a JSON payload is first written
 * into the label; the URL is kept, and the returned token travels as an extra. For other
 * identities, a non-empty result replaces the URL. Errors dismiss the spinner and show an alert
 * built on the main thread.
 */
package com.belrazo.mepwl.quicklink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class QuickLinkActionListener implements MEPClientInternal.QuickLinkOpenListener {

    /**
     * Used to start the browser only when onOpen gets no fragment, and as the intent's context in
     * that case.
     */
    private final Context context;

    public QuickLinkActionListener(Context appContext) {
        context = appContext;
    }

    @Override
    public void onOpen(
            String binderId, Folder3 folder, final QuickLinkData data, final Fragment fragment) {
        final QuickLinkHandler handler = QuickLinkHandlerFactory.createHandler(data);
        if (handler == null) {
            return;
        }

        // The app-scheme handler never calls back, so no spinner is shown here that would need
        // dismissing.
        if ("app".equals(data.getIdentity())) {
            handler.generateLink(data, null);
        } else {
            boolean jwt = "JWT".equals(data.getIdentity());
            if (jwt) {
                // This must run before generateLink, because the JWT handler sends the label as
                // its content.
                buildJwtPayload(binderId, data);
            }

            ProgressHud.showSpinner(BinderSdkController.getCurrentActivity());

            handler.generateLink(
                    data,
                    new ApiCallback<String>() {

                        @Override
                        public void onCompleted(final String jwtToken) {
                            ProgressHud.dismiss();
                            // For non-JWT identities the result is the link itself: a server-token
                            // result with its placeholder filled, for example, replaces the stored
                            // URL. An empty result keeps the original URL.
                            if (!jwt && !TextUtils.isEmpty(jwtToken)) {
                                data.setUrl(jwtToken);
                            }

                            Context ctx =
                                    fragment != null ? fragment.getContext() : QuickLinkActionListener.this.context;
                            Intent intent = QuickLinkBrowser.createIntent(ctx, data);
                            intent.putExtra("chatId", binderId);
                            // The JWT path keeps the URL unchanged and hands the token to the
                            // browser as a separate extra.
                            if (jwt) {
                                intent.putExtra("jwt", jwtToken);
                            }
                            if (folder != null) {
                                FileVO folderVO = new FileVO();
                                folderVO.setFolder(folder);

                                intent.putExtra("folder", Parcels.wrap(folderVO));
                            }

                            // From a fragment, the browser is started for result with request code
                            // 301 and the CREATE_WEB_CLIP_FOR_FLOW action extra, so the fragment
                            // receives the outcome. Otherwise the stored context starts it with no
                            // result.
                            if (fragment != null) {
                                intent.putExtra("action", "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                                fragment.startActivityForResult(intent, 301);
                            } else {
                                QuickLinkActionListener.this.context.startActivity(intent);
                            }
                        }

                        @Override
                        public void onError(int errorCode, final String errorMsg) {
                            Log.e(
                                    "QuickLinkCallback",
                                    "onQuickLinkClick: errorCode={}, errorMsg={}",
                                    errorCode,
                                    errorMsg);
                            ProgressHud.dismiss();
                            // Posting an empty message to a main-looper Handler builds the dialog
                            // on the main thread. This matters because handlers such as the
                            // server-token one call onError from an OkHttp network thread.
                            new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    int sdkErrCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                    AlertDialogBuilder builder = new AlertDialogBuilder(BinderSdkController.getCurrentActivity());
                                    // The error is first converted to an SDK code. Only code 2
                                    // gets the no-connection text; every other code gets the
                                    // generic retry text.
                                    if (sdkErrCode == 2) {
                                        builder.setTitle(
                                                BinderSdkController.getLocalizedString(R.string.No_Internet_Connection));
                                        builder.setMessage(
                                                BinderSdkController.getLocalizedString(R.string.Please_try_again_once_you_have_a_network_connection));
                                        builder.setPositiveButton(
                                                BinderSdkController.getLocalizedString(R.string.OK),
                                                (DialogInterface dialog, int which) -> {
                                                    dialog.dismiss();
                                                });
                                    } else {
                                        builder.setTitle(BinderSdkController.getLocalizedString(R.string.Something_went_wrong));
                                        builder.setMessage(
                                                BinderSdkController.getLocalizedString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue));
                                        builder.setPositiveButton(
                                                BinderSdkController.getLocalizedString(R.string.OK),
                                                (DialogInterface dialog, int which) -> {
                                                    dialog.dismiss();
                                                });
                                    }
                                    builder.show();
                                }
                            }.sendEmptyMessage(0);
                        }
                    });
        }
    }

    /**
     * Writes a JSON payload into the data's label: binder_id when the binder id is non-empty, then
     * email if set or else unique_id if set, then org_id. For example, binder "B1" and a user with
     * an email give binder_id, email and org_id keys, while a user with neither email nor unique
     * id gives binder_id and org_id only. A JSONException is printed, and the label still receives
     * whatever was put before it.
     */
    private void buildJwtPayload(String binderId, QuickLinkData data) {
        JSONObject payload = new JSONObject();
            try {
                if (!TextUtils.isEmpty(binderId)) {
                    payload.put("binder_id", binderId);
                }
                OrgMember user = MyProfileInteractorImpl.getInstance().getSettings();
                if (!TextUtils.isEmpty(user.getEmail())) {
                    payload.put("email", user.getEmail());
                } else if (!TextUtils.isEmpty(user.getUniqueId())) {
                    payload.put("unique_id", user.getUniqueId());
                }
                payload.put("org_id", user.getOrgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        data.setLabel(payload.toString());
    }

}

/*
 * Opens a branding link in a browser and loads a branding image into an ImageView. The link comes
 * from the current group when requested, otherwise from a localized string resource. The image URL
 * comes from AppConfig and is fetched asynchronously when not yet known. While the image loads or
 * if it fails, Glide shows a grey drawable, or a white one on Android 10+ in night mode.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class PoweredByLogo {
    public static final String LOG_TAG = "o";

    public static void openPoweredByUrl(Context context, boolean fromOrg) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Resolving inside the try means an exception from the session lookup is caught below,
            // together with a missing browser.
            String logoUrl = resolveLogoUrl(context, fromOrg);
            // An empty result launches nothing and logs nothing.
            if (!StringUtil.isNullOrEmpty(logoUrl)) {
                intent.setData(Uri.parse(logoUrl));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "browser not found or url error");
        }
    }

    private static String resolveLogoUrl(Context context, boolean fromOrg) {
        String logoUrl = "";
        if (fromOrg) {
            // The group's URL takes precedence; when it is null or empty, the resource string
            // below is used instead.
            logoUrl = SessionManager.getInstance().getBinderStore().getCurrentGroup().getBelrazoLogoUrl();
        }
        if (StringUtil.isNullOrEmpty(logoUrl)) {
            logoUrl = BinderSdkController.getLocalizedString(R.string.belrazo_logo_url);
        }
        return logoUrl;
    }

    public static void showPoweredByLogo(final ImageView view, final Context context) {
        String logo = AppConfig.getInstance().getPoweredByLogoUrl();
        // With no cached URL the image loads from the fetch callback, so the view updates later. A
        // failed fetch passes an empty URL, which ends in the error drawable.
        if (TextUtils.isEmpty(logo)) {
            AppConfig.getInstance().fetchPoweredByLogoUrl(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String key, String newValue) {
                    loadLogoImage(view, context, newValue);
                }

                @Override
                public void onError(String key, int errCode, String errMsg) {
                    loadLogoImage(view, context, "");
                }

                @Override
                public void onProgress(String key, long status, long percentage) {

                }
            });
        } else {
            loadLogoImage(view, context, logo);
        }
    }

    private static void loadLogoImage(ImageView view, Context context, String url) {
        int placeResId = R.drawable.powered_by_belrazo_grey;
        // The white variant is used only on API 29+ in night mode; older versions always get the
        // grey one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(context)) {
            placeResId = R.drawable.powered_by_belrazo_white;
        }
        com.bumptech.glide.Glide.with(context).load(url).apply(com.bumptech.glide.request.RequestOptions
                .diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .error(placeResId)
                .placeholder(placeResId))
                .into(view);
    }
}

/*
 * Opens audio or video URIs, first in the app's own player activity and, if that cannot be
 * resolved, in an external app through a chooser. Each public entry point funnels into
 * launchMedia. It returns true once an activity has been started, and false for a null URI or when
 * no external handler is left. The chooser path offers each external handler as its own intent
 * pinned to that handler's package.
 */
package com.belrazo.binder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaLauncher {
    public static boolean playVideo(Context context, Uri uri, String extension, boolean fullscreen) {
        // Repeats launchMedia's null check, so a null URI returns false before any intent is
        // built.
        if (uri == null) {
            return false;
        }

        return launchMedia(context, uri, extension, "video/*", fullscreen);
    }

    /**
     * Shows a chooser over every matching handler outside packages containing "com.belrazo"; false
     * when none is left or the intent is null.
     */
    private static boolean startChooser(Context context, Intent originalIntent) {
        if (originalIntent == null) {
            return false;
        }

        List<Intent> intents = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(originalIntent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return false;
        }

        // Offer every handler except our own apps
        for (ResolveInfo resolveInfo: resolveInfos) {
            // Each handler gets a clone pinned to its package, so the chooser shows one entry per
            // app. Handlers with an empty package name, or one inside the excluded namespace, are
            // skipped.
            Intent intent = (Intent) originalIntent.clone();

            if (TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.packageName.contains("com.belrazo")) {
                continue;
            }
            intent.setPackage(resolveInfo.activityInfo.packageName);
            intents.add(intent);
        }
        if (intents.isEmpty()) {
            return false;
        }
        // The chooser needs one primary intent, so the first kept intent becomes it and the rest
        // are added as initial intents. With three handlers and one excluded, the first of the
        // remaining two is primary and the second is the only extra.
        Intent chooserIntent = Intent.createChooser(intents.remove(0), null);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        context.startActivity(chooserIntent);
        return true;
    }

    private static boolean hasActivity(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. launchMedia adds
        // that category to its intent before this check runs.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public static boolean playVideoUrl(Context context, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        return launchMedia(context, Uri.parse(videoUrl), null, "video/*", false);
    }

    public static boolean playAudio(Context context, Uri uri) {
        return launchMedia(context, uri, null, "audio/*", false);
    }

    private static boolean launchMedia(Context context, Uri uri, String extension, String type, boolean fullscreen) {
        if (uri == null) {
            return false;
        }

        // The in-app player is reached through a custom action limited to this app's own package.
        Intent intent = new Intent("com.belrazo.binder.player.action.VIEW");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extension", (String) null);
        intent.putExtra("auto_close", fullscreen);

        // On API 24 and later, a file-scheme URI is replaced by a content URI from the
        // FileProvider registered under the package name plus a fixed suffix. The rewritten URI is
        // also used by the fallback intent below.
        if (uri.getScheme().startsWith("file") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File mediaFile = new File(uri.getPath());
            uri = android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".mxfileprovider", mediaFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (hasActivity(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            // The fallback is a plain ACTION_VIEW for external apps. A video whose path ends in
            // ".mov" in any case, or whose extension argument ends in ".mov", is typed
            // video/quicktime; everything else keeps the generic type.
            intent = new Intent(Intent.ACTION_VIEW);
            if ("video/*".equals(type) && (uri.getPath().toLowerCase().endsWith(".mov") ||
                    !StringUtils.isEmpty(extension) && extension.endsWith(".mov"))) {
                intent.setDataAndType(uri, "video/quicktime");
            } else {
                intent.setDataAndType(uri, type);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return startChooser(context, intent);
        }
    }
}

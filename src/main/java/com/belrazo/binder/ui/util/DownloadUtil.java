/*
 * Turns binder files, pages, signature files and feed messages into server download paths and
 * hands them to a DownloadCallback. Separately, it enqueues URLs with Android's DownloadManager
 * into the public Downloads folder. The public entry points gather a page list and a resource and
 * pass them to dispatchDownload. That method picks one of three path builders: a single resource
 * path, a single page path, or a merged PDF path for several pages. When pages carry annotations
 * and annotations are allowed, the choice is deferred to a dialog, and the callback fires from its
 * click handler. Some branches end without any callback, such as a null resource with no pages.
 */
package com.belrazo.binder.ui.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for download different Binder types.
 */
public class DownloadUtil {
    private static final String TAG = "t";

    /**
     * Receives the server-relative path chosen by dispatchDownload; one of the two methods is
     * called once per dispatch that finds something to download, and neither is called when the
     * dialog is cancelled.
     */
    public interface DownloadCallback {

        /**
         * The call back when file download ready.
         *
         * @param downloadPath the path which can send to app server to download the file
         * @param resource     the original file resource
         */
        void onResourceReady(String downloadPath, BinderFileResource resource);

        /**
         * The call back when pages download ready.
         *
         * @param downloadPath the path which can send to app server to download the pages
         * @param pages        the download pages list
         * @param isImageType  true when a single page is downloaded, false for a merged PDF
         */
        void onPagesReady(String downloadPath, List<Page2> pages, boolean isImageType);

    }

    /**
     * Download a single file.
     *
     * @param context  The context
     * @param uri      The uri of file to download
     * @param fileName The name of the downloaded file
     */
    public static void downloadFile(Context context, Uri uri, String fileName) {
        // A null URI is reported to the user with a failure message naming the file, while
        // unavailable storage below only logs and returns without a message.
        if (uri == null) {
            Log.e(TAG, "download(), invalid path");
            ToastUtil
                    .showMessage(context,
                            context.getString(R.string.Download_failed_please_try_again, fileName));
            return;
        }

        if (!ToastUtil.isStorageAvailable(context)) {
            Log.e(TAG, "download(), sd card is not exist");
            return;
        }
        // Sanitized before use as the destination, the notification title and the MIME lookup key,
        // so all three see the same name.
        fileName = sanitizeFileName(fileName);
        final DownloadManager mgr = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setDescription(BinderSdkController.getLocalizedString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Allow download over both Wi-Fi and mobile networks
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        // The MIME type is looked up from the lowercased sanitized name, e.g. "Report.PDF" is
        // looked up as "report.pdf".
        String type = fileName.toLowerCase();
        String mimeType = MimeHelper.getMimeType(type);
        request.setMimeType(mimeType);
        // Enqueue hands the download to the system service; the toast only means it was queued,
        // not that it finished.
        mgr.enqueue(request);
        ToastUtil.showLongToastRes(context, R.string.Downloading);
    }

    private static void callbackWithResource(BinderFileResource resource, DownloadCallback callback) {
        if (resource != null) {
            StringBuilder downloadPathBuilder = new StringBuilder();
            // The path is the resource sequence between a slash and an empty d parameter, e.g.
            // sequence 42 gives "/42?d="; a null resource produces no callback.
            downloadPathBuilder.append("/").append(resource.getSequence()).append("?d=");
            String downloadPath = downloadPathBuilder.toString();
            if (callback != null) {
                callback.onResourceReady(downloadPath, resource);
            }
        }
    }

    /**
     * download the files of a feed
     *
     * @param context
     * @param itemLoader
     * @param feed
     * @param callback
     */
    public static void downloadMessageFiles(Context context, ItemLoader itemLoader, Feed feed, DownloadCallback callback) {
        if (feed == null) {
            return;
        }
        // The resource is the first non-null of the feed's original resource, its resource, and
        // its file's original resource; feeds always take the non-signature path with annotations
        // allowed.
        List<Page2> pages = feed.getPages();
        BinderFileResource resource = feed.getOriginalResource();
        if (resource == null) {
            resource = feed.getResource();
        }
        if (resource == null) {
            BoardFile file = feed.getFile();
            if (file != null) {
                resource = file.getOriginalResource();
            }
        }
        dispatchDownload(context, pages, resource, itemLoader, callback, false, true);
    }

    private static void callbackWithPages(List<Page2> pages, DownloadCallback callback) {
        if (pages == null) {
            return;
        }
        // Each page sequence is followed by a comma and the final comma is cut off, e.g. sequences
        // 3, 5 and 8 give "/download?d=&type=pdf&pages=3,5,8".
        StringBuilder paramsBuilder = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            paramsBuilder.append(pages.get(i).getSequence()).append(",");
        }
        String p = paramsBuilder.toString();
        StringBuilder downloadPathBuilder = new StringBuilder();
        downloadPathBuilder.append("/download?d=&").append("type=pdf&").append("pages=")
                .append(p.substring(0, p.length() - 1));
        String downloadPath = downloadPathBuilder.toString();
        if (callback != null) {
            // Flagged as not an image type because the pages are fetched as one merged PDF, per
            // the callback's contract.
            callback.onPagesReady(downloadPath, pages, false);
        }
    }

    private static void callbackWithPage(Page2 page, DownloadCallback callback) {
        if (page == null) {
            return;
        }
        StringBuilder downloadPathBuilder = new StringBuilder();
        // For page types 30, 70 and 20 the path uses the page's resource ID, for every other type
        // its original ID; e.g. sequence 4 with ID 17 gives "/4/17?d=".
        if (page.getPageType() == 30 || page.getPageType() == 70 ||
                page.getPageType() == 20) {
            downloadPathBuilder.append("/").append(page.getSequence()).append("/").append(page.getResourceId()).append("?d=");
        } else {
            downloadPathBuilder.append("/").append(page.getSequence()).append("/").append(page.getOriginalId()).append("?d=");
        }
        String downloadPath = downloadPathBuilder.toString();
        if (callback != null) {
            // Wrapped as a one-element list and flagged as an image type, matching the single-page
            // case of the callback's contract.
            callback.onPagesReady(downloadPath, Arrays.asList(page), true);
        }
    }

    public static void downloadBinderFile(Context context, ItemLoader itemLoader,
                                          BoardFile boardFile, DownloadCallback callback) {
        // Defaults to allowing annotations, so files with annotated pages bring up the choice
        // dialog.
        downloadBinderFileWithMode(context, itemLoader, boardFile, true, callback);
    }

    /**
     * download binder file ,which determinate to using different download flow by isAllowAnnotations value.
     *
     * @param context
     * @param itemLoader
     * @param boardFile
     * @param isAllowAnnotations determinate download file with or without annotations
     * @param callback
     */
    public static void downloadBinderFileWithMode(Context context, ItemLoader itemLoader,
                                                  BoardFile boardFile, boolean isAllowAnnotations,
                                                  DownloadCallback callback) {
        if (boardFile == null) {
            return;
        }
        // For a signature file the converted PDF replaces the original resource, and the signature
        // flag makes dispatchDownload use only that resource and ignore the pages.
        List<Page2> pages = boardFile.listPages();
        BinderFileResource resource = boardFile.getOriginalResource();
        boolean isSignature = false;
        if (boardFile instanceof SignatureFile) {
            resource = ((SignatureFile) boardFile).getConvertedPdf();
            isSignature = true;

        }
        dispatchDownload(context, pages, resource, itemLoader, callback, isSignature, isAllowAnnotations);
    }

    public static void downloadPage(Context context, ItemLoader itemLoader, Page2 page, DownloadCallback callback) {
        // Downloads the page's whole file, not the single page; the file's pages decide which path
        // is built.
        downloadPageWithMode(context, itemLoader, page, true, callback);
    }

    public static void downloadPageWithMode(Context context, ItemLoader itemLoader, Page2 page, boolean isAllowAnnotation, DownloadCallback callback) {
        if (page == null) {
            return;
        }
        // A page with no file ends at the null check in downloadBinderFileWithMode, so no callback
        // fires.
        BoardFile file = page.getFile();
        downloadBinderFileWithMode(context, itemLoader, file, isAllowAnnotation, callback);
    }

    private static void dispatchDownload(Context context, List<Page2> pages, BinderFileResource resource, ItemLoader itemLoader,
                                         DownloadCallback callback, boolean isSignatureFile, boolean isAllowAnnotation) {
        // Signature files skip all page logic; with a null converted PDF no callback fires.
        if (isSignatureFile) {
            callbackWithResource(resource, callback);
            return;
        }
        if (pages != null && pages.size() > 0) {
            // The first page's type decides for the whole list: type 0 always downloads all pages
            // as one merged PDF, regardless of annotations or resource.
            if (pages.get(0).getPageType() == 0) {
                callbackWithPages(pages, callback);
            } else {
                // The user gets a choice only if some page has annotations and annotations are
                // allowed; otherwise the original resource is preferred, then a single-page path
                // for one page, then a merged PDF.
                if (PageUtils.anyHasAnnotations(itemLoader, pages) && isAllowAnnotation) {
                    showImageTypeDialog(context, pages, resource, callback);
                } else {
                    if (resource != null) {
                        callbackWithResource(resource, callback);
                    } else {
                        if (pages.size() == 1) {
                            callbackWithPage(pages.get(0), callback);
                        } else {
                            callbackWithPages(pages, callback);
                        }
                    }
                }
            }
        } else {
            // With no pages only the resource path is possible, and a null resource here means no
            // callback.
            callbackWithResource(resource, callback);
        }
    }

    private static void showImageTypeDialog(Context context, final List<Page2> pages, final BinderFileResource resource,
                                            final DownloadCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MXAlertDialog);
        // The keys 101 and 102 are read back through getItemId in the click handler below, so they
        // must stay in step with its comparisons.
        final SparseIntArray items = new SparseIntArray();
        items.put(101, R.string.Image_with_Annotation);
        items.put(102, R.string.Image_without_Annotation);
        final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(context, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int id = (int) adapter.getItemId(which);
                if (id == 101) {
                    // "With annotation" always builds the merged-pages path, even for a single
                    // page or when an original resource exists.
                    callbackWithPages(pages, callback);
                } else if (id == 102) {
                    // "Without annotation" repeats the non-annotated fallback order used in
                    // dispatchDownload.
                    if (resource != null) {
                        callbackWithResource(resource, callback);
                    } else {
                        if (pages.size() == 1) {
                            callbackWithPage(pages.get(0), callback);
                        } else {
                            callbackWithPages(pages, callback);
                        }
                    }
                }
            }
        });
        // Cancel only dismisses the dialog; the callback is never called in that case.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Enqueue the URL to the DownloadManager to be downloaded. This method requires API 9 or above.
     *
     * @param context      The context
     * @param url          The url of the content
     * @param destFileName The name for the local file saved in the
     *                     Environment.DIRECTORY_DOWNLOADS directory on external storage. Please
     *                     refer to {@link Environment} for more information about public directory.
     * @return <code>true</code> if the download was enqueued, <code>false</code> otherwise; the
     *         app settings screen is then opened.
     */
    @SuppressLint("NewApi")
    public static boolean enqueueSystemDownload(Context context, String url, String destFileName) {
        // DownloadManager exists only from API level 9; below that this method throws instead of
        // returning false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new RuntimeException("Method requires API level 9 or above");
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Media scanning and the completion notification are set only from API level 11, where
        // these Request methods exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destFileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        try {
            try {
                // On a SecurityException the request is retried once with the notification visible
                // only while downloading; a second SecurityException is not caught here.
                downloadManager.enqueue(request);
            } catch (SecurityException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                downloadManager.enqueue(request);
            }

            // An IllegalArgumentException from either enqueue call sends the user to this app's
            // details settings and reports false.
            return true;
        } catch (IllegalArgumentException e) {
            openAppSettings(context, BinderSdkController.getAppPackageName());
            return false;
        }
    }

    /**
     * Open app settings screen
     *
     * @param packageName
     */
    @SuppressLint("NewApi")
    private static boolean openAppSettings(Context context, final String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new RuntimeException("Method requires API level 9 or above");
        }

        try {
            // 打开应用设置界面
            // Open app settings screen
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final String PACKAGE = "package";
            // Builds a URI of the form package:<name>, which the app-details settings screen uses
            // to select the app.
            Uri uri = Uri.parse(PACKAGE + ":" + packageName);
            intent.setData(uri);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Any exception while starting the settings screen is swallowed and reported as false.
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    private static String sanitizeFileName(String name) {
        // Slash, colon, quote, asterisk, question mark, angle brackets, pipe, space, backslash,
        // form feed, newline, carriage return and tab all become underscores; then only the last
        // dot is kept as the extension separator.
        name = name.replaceAll("[/:\"*?<>| \\\\\f\n\r\t]", "_");
        int dotIndex = name.lastIndexOf(".");
        // Examples: ".env" (dot at index 0) and "notes" are returned as is; "a.b." drops the
        // trailing dot and becomes "a_b"; "my report.v2.pdf" becomes "my_report_v2.pdf".
        if (dotIndex <= 0) {
            // no extension or hidden file.
            return name;
        } else if (dotIndex == name.length() - 1) {
            name = name.substring(0, dotIndex);
            return name.replace('.', '_');
        } else {
            String n = name.substring(0, dotIndex).replace('.', '_');
            String e = name.substring(dotIndex + 1);
            return n + '.' + e;
        }
    }
}

/*
 * Holds a share target of any type, the current activity and an item loader in one shared
 * instance, and turns choices in a chain of option dialogs into actions. showShareOptions offers a
 * public link and, when allowed, Open in. exportTarget saves the target to the album. Both may
 * first ask whether to include annotations. Downloads run through ResourceSaveTask or
 * ResourceDownloadTask and report back through onResult, while saves run through PageSaveTask.
 * Callers set the activity, target and loader before these calls; release cancels running tasks
 * and drops the activity.
 */
package com.belrazo.binder.fileopen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.common.framework.R;

import java.util.Arrays;
import java.util.List;

public class ShareController<T> implements DownloadListener2 {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ShareController instance;
    /**
     * Cleared by release. Every dialog and every task start returns early while it is null.
     */
    private Activity activity;
    /**
     * The single shared instance holds one target, and clicks read it when they happen, so a newly
     * set target replaces it for any dialog still open.
     */
    private T target;
    private ItemLoader fileBrowser;

    /**
     * Kept only so that release can cancel it.
     */
    private PageSaveTask saveTask;
    private ResourceDownloadTask downloadTask;
    private ResourceSaveTask loadTask;

    private ShareController() {
    }

    /**
     * The first check skips locking once the instance exists. The second check, under the class
     * lock, stops two threads from both creating one.
     */
    public static ShareController getInstance() {
        if (instance == null) {
            synchronized (ShareController.class) {
                if (instance == null) {
                    instance = new ShareController();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public void setFileBrowser(ItemLoader fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    /**
     * Empty links are dropped. A feature flag chooses between sending the link to other apps as
     * plain text and showing the link options dialog.
     */
    private void shareLink(String publicLink ,int extraLen) {
        if(TextUtils.isEmpty(publicLink)){
            return;
        }
        if (FlagManager.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
            TextShareUtils.shareText(publicLink);
        } else {
            showPublicLinkOptions(publicLink,extraLen);
        }
    }

    /**
     * Does nothing without an activity. Otherwise the dialog offers the public link (101) and, for a
     * downloadable target that is not a list, Open in (102).
     */
    public void showShareOptions(boolean isDownloadable, boolean asImage, String publicLink, int extraLen) {
        if (activity == null)
            return;
        // A list target is offered only its public link (101).
        if (target instanceof List){
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            // Maps option ids to string resources. Clicks read the id back through getItemId, so
            // they are matched by id, not by position.
            final SparseIntArray optionMap = new SparseIntArray();
            optionMap.put(101, R.string.Public_Link);
            final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(activity, optionMap);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id1 = (int) adapter.getItemId(which);
                    if(id1 == 101) {
                        shareLink(publicLink,extraLen);
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            final SparseIntArray optionMap = new SparseIntArray();
            optionMap.put(101, R.string.Public_Link);
            if(isDownloadable) {
                optionMap.put(102, R.string.Open_in);
            }
            final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(activity, optionMap);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id1 = (int) adapter.getItemId(which);
                    if(id1 == 101) {
                        shareLink(publicLink,extraLen);
                    }else if (id1 == 102) {
                        // Image targets first ask about annotations, where 106 leads to the
                        // download task. Other targets download at once without annotations.
                        if (asImage) {
                            showImageOptions(106);
                        } else {
                            startDownloadTask(false);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Asks about annotations (105) only when the target has items or annotations to draw;
     * otherwise it saves without them. Targets that are not a Feed, BoardFile or Page2 do nothing.
     */
    public void exportTarget() {
        boolean hasFilesInside;
        if(target instanceof Feed){
            Page2 page2 = ((Feed) target).getFirstPage();
            // A feed with no first page counts as empty and goes straight to saving.
            hasFilesInside = page2 != null && fileBrowser.loadItems(page2).size() > 0;
        }else if(target instanceof BoardFile){
            hasFilesInside = FileInfoUtils.hasFilesInside(fileBrowser, (BoardFile)target);
        }else if(target instanceof Page2){
            hasFilesInside = PageUtils.hasAnnotations(fileBrowser, (Page2) target);
        }else {
            return;
        }
        if(hasFilesInside){
            showImageOptions(105);
        }else{
            startSaveTask(false);
        }
    }

    /**
     * Resources, converted PDFs and original resources are saved whole through ResourceSaveTask.
     * Feeds, pages and board files without an original resource render a page through
     * ResourceDownloadTask. A signature file without a converted PDF does nothing.
     */
    private void startDownloadTask(boolean withAnnotations) {
        if (activity == null || target == null)
            return;
        if (target instanceof BinderFileResource) {
            loadTask = new ResourceSaveTask(activity, (BinderFileResource) target,
                    withAnnotations, this);
            loadTask.execute();
        } else if (target instanceof Feed) {
            Page2 page = ((Feed) target).getFirstPage();
            if (page != null) {
                downloadTask = new ResourceDownloadTask(activity, fileBrowser, page, this);
                downloadTask.execute(withAnnotations);
            }
        } else if (target instanceof Page2) {
            downloadTask = new ResourceDownloadTask(activity, fileBrowser, (Page2) target, this);
            downloadTask.execute(withAnnotations);
        } else if (target instanceof SignatureFile) {
            // This branch must come before the BoardFile one. onResult's assignment shows a
            // SignatureFile is also a BoardFile, so with the order swapped it would use the
            // original resource instead of the converted PDF.
            BinderFileResource res = ((SignatureFile) target).getConvertedPdf();
            if (res != null) {
                loadTask = new ResourceSaveTask(activity, res, withAnnotations, this);
                loadTask.execute();
            }
        } else if (target instanceof BoardFile) {
            BinderFileResource res = ((BoardFile) target).getOriginalResource();
            if (res != null) {
                loadTask = new ResourceSaveTask(activity, res, withAnnotations, this);
                loadTask.execute();
            } else {
                // Without an original resource, the first page is rendered instead.
                Page2 page = ((BoardFile) target).getFirstPage();
                downloadTask = new ResourceDownloadTask(activity, fileBrowser, page, this);
                downloadTask.execute(withAnnotations);
            }
        }
    }

    /**
     * Feeds, board files and single pages all become a page list for PageSaveTask. Other target
     * types do nothing.
     */
    private void startSaveTask(boolean withAnnotations) {
        if (activity == null || target == null)
            return;
        if (target instanceof Feed) {
            List<Page2> pages = ((Feed) target).getPages();
            saveTask = new PageSaveTask(activity, fileBrowser, pages);
            saveTask.execute(withAnnotations);
        }else if(target instanceof BoardFile){
            List<Page2> pages = ((BoardFile) target).listPages();
            saveTask = new PageSaveTask(activity, fileBrowser, pages);
            saveTask.execute(withAnnotations);
        }else if(target instanceof Page2){
            // A single page is wrapped in a one-element list.
            List<Page2> pages = Arrays.asList((Page2)target);
            saveTask = new PageSaveTask(activity, fileBrowser, pages);
            saveTask.execute(withAnnotations);
        }
    }

    @Override
    public void onResult(boolean result) {
        if (target == null)
            return;
        BoardFile boardFile = null;
        if (target instanceof BinderFileResource) {
            // a plain resource has no board file
        } else if (target instanceof Feed) {
            Feed feed = (Feed) target;
            Page2 page = feed.getFirstPage();
            if (page != null)
                boardFile = page.getFile();
        } else if (target instanceof Page2) {
            boardFile = ((Page2) target).getFile();
        } else if (target instanceof SignatureFile) {
            // Assignable to BoardFile, so a signature file is reported as its own board file.
            boardFile = (SignatureFile) target;
        } else if (target instanceof BoardFile) {
            boardFile = (BoardFile) target;
        }
        if (!result) {
            ActivityLogReporter.sendFileDownloaded(boardFile);
        }
    }

    /**
     * type picks the action after the choice: 105 saves pages and 106 downloads. Option 103
     * includes annotations and 104 leaves them out. Any other type makes both options do nothing.
     */
    private void showImageOptions(final int type) {
        if (activity == null)
            return;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.MXAlertDialog);
        final SparseIntArray optionMap = new SparseIntArray();
        optionMap.put(103, R.string.Image_with_Annotation);
        optionMap.put(104, R.string.Image_without_Annotation);
        final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(activity, optionMap);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) adapter.getItemId(which);
                if (id == 103) {
                    switch (type) {
                        case 105:
                            startSaveTask(true);
                            break;
                        case 106:
                            startDownloadTask(true);
                            break;
                        default:
                            break;
                    }
                } else if (id == 104) {
                    switch (type) {
                        case 105:
                            startSaveTask(false);
                            break;
                        case 106:
                            startDownloadTask(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * cancel(true) interrupts running tasks. With the activity cleared, later dialog and task
     * calls do nothing until setActivity is called again. The target and loader are kept.
     */
    public void release() {
        activity = null;
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Copy (107) and More (109) are always offered. Email Link (108) is offered only when its flag
     * is on.
     */
    public void showPublicLinkOptions(final String publicLink, final int extraLen) {
        if (activity == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);
        final SparseIntArray optionMap = new SparseIntArray();
        optionMap.put(107, R.string.Copy);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            optionMap.put(108, R.string.Email_Link);
        }
        optionMap.put(109, R.string.More);
        final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(activity, optionMap);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) adapter.getItemId(which);
                switch (id) {
                    case 107:
                        TextShareUtils.copyToClipboard(publicLink);
                        break;
                    case 108:
                        // The email case is handled by a local broadcast receiver for the invite
                        // action. The intent carries the link and passes extraLen as the link
                        // type.
                        Intent intent = new Intent(IntentActions.invitePeopleAction);
                        intent.putExtra("invite_type", 9);
                        intent.putExtra("email_public_link_type", extraLen);
                        intent.putExtra("email_public_link_url", publicLink);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        break;
                    case 109:
                        TextShareUtils.shareText(publicLink);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}

/*
 * Routes UI requests to the activities that show binder pages, files, signature files, flow
 * details, live meetings and calls, building each Intent with the extras its target expects. Most
 * page and file entry points check that the entity is a Page2 or BoardFile, ask PagerActivity for
 * a mode-specific intent, and hand it to check2FAAndStart, which starts it at once or only after a
 * registered second-factor listener reports success. Flow entry points funnel into navigateToFlow
 * or navigateToHalfFlow, which map the flow's base object type to a detail fragment and start a
 * host activity looked up by key in a static registry. Meeting and call methods wrap the
 * LiveMeetActivity and IncomingCallActivity factories, and many of the remaining public methods
 * are aliases that delegate to these.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.belrazo.mepsdk.chat.ConversationSettingsFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.files.FileListAdapter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageDetailsFragment;
import com.belrazo.binder.ui.flow.comment.PositionCommentFragment;
import com.belrazo.binder.ui.flow.request.RequestDetailsFragment;
import com.belrazo.binder.ui.flow.signature.SignatureDetailFragment;
import com.belrazo.binder.ui.flow.message.TextMessageFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.transaction2.TransactionDetailsFragment;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Holds only static members and state; the launching methods take a caller-supplied Context,
 * except navigateToLiveMeetTop, which uses the application context from BinderSdkController.
 */
public class NavigationHelper {
    private final static String TAG = NavigationHelper.class.getSimpleName();

    /**
     * Registry from integer view keys to activity classes, filled once by the static block below
     * and only read afterwards through getActivityClass. Keys are sparse: unlisted values such as
     * 1, 3 or 11 have no entry, so looking them up throws. Key 8 is the fragment host used by
     * navigateToFlow and navigateToFragment.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        activityClasses.put(2, MXFileBrowserActivity.class);
        activityClasses.put(4, LiveMeetActivity.class);
        activityClasses.put(5, MeetRingActivity.class);
        activityClasses.put(6, MultiImagePickerActivity.class);
        activityClasses.put(7, PagerActivity.class);
        activityClasses.put(8, MXStackActivity.class);
        activityClasses.put(9, WebClipActivity.class);
        activityClasses.put(10, WebNoteActivity.class);
        activityClasses.put(17, IncomingCallActivity.class);
        activityClasses.put(18, TodoDetailActivity.class);
    }

    /**
     * Callback shape for launching a screen from a context plus an argument bundle; navigateToFlow
     * makes a call of the same shape on the SDK UI callback for type 60 flows.
     */
    public interface Launcher {
        void launch(Context context, Bundle bundle);
    }

    /**
     * Unsorted view: the null sort type makes navigateToSortedPageView write sortType -1 and no
     * sortOrdering extra.
     */
    public static void navigateToPageView(Context context, Binder2 binderObject, EntityBase binderPage){
        navigateToSortedPageView(context, binderObject, binderPage, null, null);
    }

    /**
     * Opens a page or file in the page viewer with optional sort extras taken from getValue() of
     * the adapter enums. Entities of other types are logged and ignored, and a null context makes
     * this a no-op.
     */
    public static void navigateToSortedPageView(Context context, Binder2 binderObject,
                                                EntityBase binderPage, FileListAdapter.SortType sortType,
                                                FileListAdapter.SortOrder sortOrder) {
        Log.i(TAG, "navigateToPageView()");
        // Only Page2 and BoardFile are accepted; a null entity fails both instanceof checks and
        // returns here.
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getPageIntent(context, binderObject, binderPage);
            // With sortType set and sortOrder null, the intent carries sortType =
            // sortType.getValue() and sortOrdering = 0; with sortType null, it carries only
            // sortType = -1 and the order argument is ignored even if given.
            if (sortType != null) {
                intent.putExtra("sortType", sortType.getValue());
                if (sortOrder != null) {
                    intent.putExtra("sortOrdering", sortOrder.getValue());
                } else {
                    intent.putExtra("sortOrdering", 0);
                }
            } else {
                intent.putExtra("sortType", -1);
            }
            // The binder's object id selects which chat controller, if any, gates the launch with
            // second-factor verification.
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Same checks as the sorted variant; the refresh extra is only added when refresh is true, so
     * false leaves the intent without that extra at all.
     */
    public static void navigateToPageViewWithRefresh(Context context, Binder2 binderObject,
                                                     EntityBase binderPage, boolean refresh) {
        Log.i(TAG, "navigateToPageView()");
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getPageIntent(context, binderObject, binderPage);
            if (refresh) {
                intent.putExtra("@pageview_refresh@", true);
            }
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Starts the intent immediately unless a ChatControllerImpl registered under binderId and the
     * "ChatController" key exposes a 2FA listener. In that case the start is deferred to the
     * listener's callback and happens only if it completes with true; a false result or onError
     * leaves the screen unopened, with only a log line.
     */
    private static void check2FAAndStart(final Context context, String binderId,
                                          final Intent intent) {
        Log.i(TAG, "check2FA() called with: context = {}, binderId = {}, intent = {}", context,
                binderId, intent);
        // The cast assumes that whatever is stored under this key is a ChatControllerImpl; a null
        // lookup skips verification.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (null != chatController && null != chatController.get2FAActionListener()) {
            View view = null;
            // The listener gets the activity's content root as an anchor view; non-Activity
            // contexts, such as the application, pass null.
            if (context != null && context instanceof Activity) {
                view = ((Activity) context).findViewById(android.R.id.content);
            }
            // The callback may run after this method returns, so context and intent are captured
            // as finals and the activity is started from inside onCompleted.
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "check2FA: onCompleted() called with: result = {}", result);
                    // Only a true result starts the activity; false drops the navigation silently.
                    if (result) {
                        // Verified.
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "check2FA: onError() called with: errorCode = {}, errorMsg = {}",
                            errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "check2FA: No 2FA required");
            // No controller or no listener for this binder, so the start is immediate.
            context.startActivity(intent);
        }
    }

    /**
     * Opens the viewer through PagerActivity's auto-edit intent; autoEditWebDoc is forwarded
     * unchanged, and only Page2 or BoardFile entities are accepted.
     */
    public static void navigateToEditAtPageView(Context context, Binder2 binderObject,
                                                 EntityBase binderPage, boolean autoEditWebDoc) {
        Log.i(TAG, "navigateToEditAtPageView()");
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAutoEditWebDocIntent(context, binderObject, binderPage, autoEditWebDoc);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Unlike navigateToSignAtFile, which opens in SIGN mode, this opens the file in VIEW mode
     * without auto-enabled comments or extra params.
     */
    public static void navigateToSignFileFromSdk(Context context, Binder2 binderObject,
                                                 SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        navigateToSignAtFileWithOptions(context, binderObject, signatureFile, callFromAnnotationSDK, false, null);
    }

    /**
     * Unlike the page-view entry points, there is no entity type check here; a null context is a
     * no-op, and the gate uses the binder's object id.
     */
    public static void navigateToSignAtFile(Context context, Binder2 binderObject,
                                             SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}", context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignIntent(context, binderObject, signatureFile, PagerActivity.ViewMode.SIGN, callFromAnnotationSDK, false, null);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * VIEW-mode signature viewer; navigateToFlow reaches this for synced type 50 flows with
     * comments auto-enabled and its own args bundle as params.
     */
    public static void navigateToSignAtFileWithOptions(Context context, Binder2 binderObject,
                                                       SignatureFile signatureFile, boolean callFromAnnotationSDK, boolean autoEnableComment, Bundle params) {
        Log.i(TAG, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}, autoEnableComment = {}", context, binderObject, signatureFile, callFromAnnotationSDK, autoEnableComment);
        if (context != null) {
            Intent intent = PagerActivity.getSignIntent(context, binderObject, signatureFile, PagerActivity.ViewMode.VIEW, callFromAnnotationSDK, autoEnableComment, params);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Same as navigateToSignAtFile but with ViewMode.PREPARING.
     */
    public static void navigateToContinuePrepareSignAtFile(Context context, Binder2 binderObject,
                                                            SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToContinuePrepareSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}", context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignIntent(context, binderObject, signatureFile, PagerActivity.ViewMode.PREPARING, callFromAnnotationSDK, false, null);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    public static void navigateToAnnotationAtPageView(Context context, Binder2 binderObject,
                                                       EntityBase binderPage, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToAnnotationAtPageView()");
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAnnotationIntent(context, binderObject, binderPage, callFromAnnotationSDK);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * The three overloads differ only in the owner of the attachment (Task2, ActionItem2 or Task)
     * passed to PagerActivity.getAttachmentsIntent; each rejects an attachment that is not a Page2
     * or BoardFile before the context is used.
     */
    public static void navigateToAttachmentsPageView(Context context, Binder2 binderObject,
                                                     Task2 transaction, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof Page2) && !(openedAttachment instanceof BoardFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAttachmentsIntent(context, binderObject, transaction, openedAttachment);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    public static void navigateToAttachmentsPageView(Context context, Binder2 binderObject,
                                                     ActionItem2 baseFlow, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof Page2) && !(openedAttachment instanceof BoardFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAttachmentsIntent(context, binderObject, baseFlow, openedAttachment);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    public static void navigateToAttachmentsPageView(Context context, Binder2 binderObject,
                                                     Task task, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof Page2) && !(openedAttachment instanceof BoardFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAttachmentsIntent(context, binderObject, task, openedAttachment);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Recording-mode viewer intent from PagerActivity.getRecordingIntent, gated like the other
     * page views.
     */
    public static void navigateToAutoRecordingAtPageView(Context context, Binder2 binderObject,
                                                          EntityBase binderPage) {
        Log.i(TAG, "navigateToAutoRecordingAtPageView()");
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getRecordingIntent(context, binderObject, binderPage);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Comment view without extras; the extras variant passes the null straight to
     * PagerActivity.getFolderIntent.
     */
    public static void navigateToCommentAtPageView(Context context, Binder2 binderObject,
                                                    Folder3 folderObject, EntityBase binderPage) {
        navigateToCommentAtPageViewWithExtras(context, binderObject, folderObject, binderPage, null);
    }

    /**
     * Folder-scoped viewer; navigateToFlow reaches this for synced page and file flows, passing
     * its args bundle as extras and a folder derived from the flow's file, which may be null.
     */
    public static void navigateToCommentAtPageViewWithExtras(Context context, Binder2 binderObject,
                                                    Folder3 folderObject, EntityBase binderPage, Bundle extras) {
        Log.i(TAG, "navigateToCommentAtPageView()");
        if (!(binderPage instanceof Page2) && !(binderPage instanceof BoardFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getFolderIntent(context, binderObject, folderObject, binderPage, extras);
            check2FAAndStart(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Started directly with startActivity, so no second-factor check applies to binder clips.
     */
    public static void navigateToBinderClipAtPageView(Context context, UserBinder userBinder,
                                                       Folder3 folderObject) {
        Log.i(TAG, "navigateToBinderClipAtPageView()");
        if (context != null) {
            Intent intent = PagerActivity.getBinderClipIntent(context, userBinder, folderObject);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the ring screen only when no page is being shared and LiveMeetManager reports no
     * telephony; otherwise no screen opens and fetchMeetRecordingPublicViewUrl is called with the
     * binder's meet session key instead. The ring intent carries the binder wrapped as a Parcels
     * BinderVO, the ring type and the auto-accept flag.
     */
    public static void navigateToRing(Context context, UserBinder userBinder, RingCallManager.RingType tryToMakeCall, boolean autoAccept) {
        if (!LiveMeetManager.getSharingPage() && !LiveMeetManager.hasTelephony()) {
            Log.i(TAG, "navigateToRing");
            if (context != null) {
                Intent intent = MeetRingActivity.createIntent(context);
                // setFlags replaces any flags createIntent may have set, leaving only NEW_TASK,
                // which lets a non-Activity context start the ring screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BinderVO binderVO = new BinderVO();
                binderVO.setBinder(userBinder);
                intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
                intent.putExtra("ring_type", tryToMakeCall);
                intent.putExtra("auto_accept", autoAccept);
                context.startActivity(intent);
            }
        } else {
            Log.w(TAG, "navigateToRing: meet existing");
            LiveMeetManager.fetchMeetRecordingPublicViewUrl(userBinder.getMeetSessionKey());
        }

    }

    /**
     * Only page (20), position comment (30), signature (50) and file (70) flows, or a new position
     * comment, open in the half-height detail activity. Any other type is given a flow VO in args
     * and then silently not launched.
     */
    public static void navigateToHalfFlow(Context context, ActionItem2 baseFlow, Bundle args) {
        Log.i(TAG, "navigateToHalfFlow");
        if (baseFlow == null) {
            Log.w(TAG, "navigateToHalfFlow: no binder flow object!");
            return;
        }
        // className stays null for unmapped types, and that null is what suppresses the launch at
        // the end.
        String className = null;
        String tag = AbsFlowDetailsFragment.TAG;
        switch (baseFlow.getBaseObjectType()) {
            case 20:
                className = PageDetailsFragment.class.getName();
                tag = PageDetailsFragment.TAG;
                break;
            case 30:
                className = PositionCommentFragment.class.getName();
                tag = PositionCommentFragment.TAG;
                break;
            case 50:
                className = SignatureDetailFragment.class.getName();
                tag = SignatureDetailFragment.TAG;
                break;
            case 70:
                className = FileDetailsFragment.class.getName();
                tag = FileDetailsFragment.TAG;
                break;
            default:
                break;
        }
        // Example: a type 10 flow with an empty id and args containing "x" has no mapping from the
        // switch but still opens PositionCommentFragment because of this check.
        if (TextUtils.isEmpty(baseFlow.getId()) && args != null && args.containsKey("x")) {
            className = PositionCommentFragment.class.getName();
            tag = PositionCommentFragment.TAG;
        }
        TodoVO flowVO = new TodoVO();
        flowVO.setFlow(baseFlow);
        // args is created when null; otherwise the caller's bundle is written into, so the flow VO
        // and the flags below stay in it after the call.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        // Half-height mode: base info hidden, edit-text focus cleared and arg_flow_show_is_half
        // set for the detail fragment.
        args.putBoolean("arg_flow_show_base_info", false);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putBoolean("arg_flow_show_is_half", true);
        if (null != className) {
            ToastUtil.startStackActivityWithTag(context, HalfFlowDetailActivity.class, className, args, tag);
        }
    }

    /**
     * Feeds of type 102 also carry themselves as a Parcels-wrapped PageVO under BinderFeedVO.
     * Every feed is routed through navigateToFlow with data sync on, so page, file and signature
     * flows open in the viewer; a feed whose flow is null ends with navigateToFlow's warning,
     * while the feed itself must be non-null.
     */
    public static void navigateToFeedFlow(Context context, Feed feed, boolean showSoftKeyboard) {
        Bundle args = new Bundle();
        ActionItem2 baseFlowItem = feed.getFlow();
        if (feed.getType() == 102) {
            PageVO feedVO = new PageVO();
            feedVO.setFeed(feed);
            args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        }

        args.putBoolean("arg_flow_detail_show_keyboard", showSoftKeyboard);
        navigateToFlow(context, baseFlowItem, args, true);
    }

    /**
     * Sync on, and a fresh bundle holding only the keyboard flag.
     */
    public static void navigateToFlowWithKeyboard(Context context, ActionItem2 baseFlowItem, boolean showKeyboard) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        navigateToFlow(context, baseFlowItem, args, true);
    }

    /**
     * Binder name hidden; whether to sync is left to the caller.
     */
    public static void navigateToFlowWithKeyboardAndSync(Context context, ActionItem2 baseFlowItem, boolean showKeyboard, boolean isSyncDataFromBinder) {
        navigateToFlowWithBinderName(context, baseFlowItem, showKeyboard, isSyncDataFromBinder, false);
    }

    /**
     * A false isSyncDataFromBinder skips the viewer shortcuts in navigateToFlow, so page, file and
     * signature flows open their detail fragments instead.
     */
    public static void navigateToFlowWithBinderName(Context context, ActionItem2 baseFlowItem, boolean showKeyboard, boolean isSyncDataFromBinder, boolean showBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        navigateToFlow(context, baseFlowItem, args, isSyncDataFromBinder);
    }

    /**
     * The caller's bundle is passed on and receives the extras navigateToFlow adds; on the
     * detail-fragment path a null bundle is replaced with a new one.
     */
    public static void navigateToFlowWithBundle(Context context, ActionItem2 baseFlowItem, Bundle args) {
        navigateToFlow(context, baseFlowItem, args, true);
    }

    /**
     * Opens the screen for a flow, chosen by its base object type. With sync on, page and file
     * flows (20, 70) go to the folder-scoped page viewer and signature flows (50) to the VIEW-mode
     * signature viewer; everything else, or any flow when sync is off, goes through the
     * type-to-fragment switch. Meet flows (60) go to a registered listener or the SDK UI callback
     * instead of a fragment, and types with no fragment and no position-comment override do
     * nothing.
     */
    public static void navigateToFlow(Context context, ActionItem2 baseFlow, Bundle args, boolean isSyncDataFromBinder) {
        Log.i(TAG, "navigateToFlow");
        if (baseFlow == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return;
        }
        int flowType = baseFlow.getBaseObjectType();
        Folder3 folderObject = null;
        if (isSyncDataFromBinder) {
            // Page, file and signature flows open straight in the page viewer
            if (flowType == 20 || flowType == 70) {
                // Only the object id is set on this Binder2; it is also the key check2FAAndStart
                // uses to find a chat controller.
                Binder2 binderObject = new Binder2();
                binderObject.setObjectId(baseFlow.getObjectId());
                EntityBase entity = baseFlow.getBaseObject();
                BoardFile file;
                // A page flow reaches its folder through the page's file, and a file flow through
                // the file itself.
                if (entity instanceof Page2) {
                    file = ((Page2) entity).getFile();
                } else if (entity instanceof BoardFile) {
                    file = (BoardFile) entity;
                } else {
                    // When the base object is neither a Page nor a BoardFile, there is no folder.
                    // setObjectId is still called on the entity below, so a null base object would
                    // throw there. navigateToCommentAtPageViewWithExtras then rejects any entity
                    // that is not a Page or a BoardFile.
                    file = null;
                }
                if (file != null) {
                    // The parent folder, when present, is stamped with the flow's object id, like
                    // the binder and the entity.
                    folderObject = file.getParent();
                    if (folderObject != null) {
                        folderObject.setObjectId(baseFlow.getObjectId());
                    }
                }
                entity.setObjectId(baseFlow.getObjectId());
                navigateToCommentAtPageViewWithExtras(context, binderObject, folderObject, entity, args);
                return;
            }
            // A base object that is not a SignatureFile opens nothing, but the method still
            // returns here rather than falling through to the detail fragment.
            if (flowType == 50) {
                Binder2 binderObject = new Binder2();
                binderObject.setObjectId(baseFlow.getObjectId());
                EntityBase entity = baseFlow.getBaseObject();
                entity.setObjectId(baseFlow.getObjectId());
                if (entity instanceof SignatureFile) {
                    navigateToSignAtFileWithOptions(context, binderObject, (SignatureFile) entity, false, true, args);
                }
                return;
            }
        }
        String className = null;
        String tag;
        // Maps the base object type to a detail fragment and its tag; type 60 and any unlisted
        // value leave className null.
        switch (flowType) {
            case 0:
                className = TodoDetailsFragment.class.getName();
                tag = AbsFlowDetailsFragment.TAG;
                break;
            case 10:
                className = TextMessageFragment.class.getName();
                tag = TextMessageFragment.TAG;
                break;
            case 20:
                className = PageDetailsFragment.class.getName();
                tag = PageDetailsFragment.TAG;
                break;
            case 30:
                className = PositionCommentFragment.class.getName();
                tag = PositionCommentFragment.TAG;
                break;
            case 40:
                className = RequestDetailsFragment.class.getName();
                tag = RequestDetailsFragment.TAG;
                break;
            case 50:
                className = SignatureDetailFragment.class.getName();
                tag = SignatureDetailFragment.TAG;
                break;
            case 70:
                className = FileDetailsFragment.class.getName();
                tag = FileDetailsFragment.TAG;
                break;
            case 80:
                className = TransactionDetailsFragment.class.getName();
                tag = TransactionDetailsFragment.TAG;
                break;
            default:
                className = null;
                break;
        }
        // Same new-position-comment override as navigateToHalfFlow: an empty id plus "x" in args
        // forces PositionCommentFragment whatever the type.
        if (TextUtils.isEmpty(baseFlow.getId()) && args != null && args.containsKey("x")) {
            className = PositionCommentFragment.class.getName();
            tag = PositionCommentFragment.TAG;
        }
        TodoVO flowVO = new TodoVO();
        flowVO.setFlow(baseFlow);
        // Null args get a new bundle; a supplied bundle is written into and keeps these extras.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        // Meet flows bypass the fragment host. A listener registered under "MeetViewListener" with
        // no owner key gets a MeetImpl built from the UserBinder base object; without that
        // listener, or when the base object is not a UserBinder, the args go to the SDK UI
        // callback if one is set, and nothing happens otherwise.
        if (flowType == 60) {
            EntityBase entity = baseFlow.getBaseObject();
            ActionListener callback = (ActionListener) ActionListenerManager.getInstance().getObject(null, "MeetViewListener");
            if (callback != null && entity instanceof UserBinder) {
                Log.i(TAG, "Show meet detail: notify callback");
                callback.onAction(null, new MeetImpl((UserBinder) entity));
            } else if (BinderSdkController.getInstance().getUiCallback() != null) {
                BinderSdkController.getInstance().getUiCallback().launch(context, args);
            }
        } else if (null != className) {
            // The fragment class name and args travel as the primary_fragment_clazz and
            // primary_fragment_args extras to the host activity registered under key 8.
            Intent intent = new Intent(context, getActivityClass(8));
            if (!TextUtils.isEmpty(className)) {
                intent.putExtra("primary_fragment_clazz", className);
            }
            if (null != args) {
                intent.putExtra("primary_fragment_args", args);
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the Application.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (flowType == 20 || flowType == 70 || flowType == 30) {
                check2FAAndStart(context, baseFlow.getObjectId(), intent);
            } else {
                context.startActivity(intent);
            }
        }

    }

    /**
     * Starts the given fragment full screen in the host activity under key 8, with
     * force_fullscreen set and no 2FA check; clazz must be non-null because its name is read
     * before anything else.
     */
    public static void navigateToFragment(Context context, Class<? extends Fragment> clazz, Bundle args) {
        Intent intent = new Intent(context, getActivityClass(8));
        intent.putExtra("force_fullscreen", true);
        String className = clazz.getName();
        if (!TextUtils.isEmpty(className)) {
            intent.putExtra("primary_fragment_clazz", className);
        }
        if (null != args) {
            intent.putExtra("primary_fragment_args", args);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings LiveMeetActivity forward from the application context; CLEAR_TOP finishes any
     * activities above an existing instance in the task, and NEW_TASK lets the non-Activity
     * context start it.
     */
    public static void navigateToLiveMeetTop() {
        Intent intent = new Intent(BinderSdkController.getAppContext(), LiveMeetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BinderSdkController.getAppContext().startActivity(intent);
    }

    /**
     * The three floating variants differ only in the last createFloatingIntent argument, 0, 1 or
     * 2; meetMode is passed through unchanged, and a null context is a no-op.
     */
    public static void startLiveMeetMode0(Context context, Bundle args, int meetMode) {
        if (null != context) {
            context.startActivity(
                    LiveMeetActivity.createFloatingIntent(context, args, meetMode, 0));
        }
    }

    public static void startLiveMeetMode1(Context context, Bundle args, int meetMode) {
        if (null != context) {
            context.startActivity(
                    LiveMeetActivity.createFloatingIntent(context, args, meetMode, 1));
        }
    }

    public static void startLiveMeetMode2(Context context, Bundle args, int meetMode) {
        if (null != context) {
            context.startActivity(
                    LiveMeetActivity.createFloatingIntent(context, args, meetMode, 2));
        }
    }

    /**
     * Non-floating intent with the same trailing value 2 as startLiveMeetMode2, but without a meet
     * mode.
     */
    public static void startLiveMeetMode2Bundle(Context context, Bundle args) {
        if (null != context) {
            context.startActivity(
                    LiveMeetActivity.createIntent(context, args, 2));
        }
    }

    /**
     * Meeting sessions use createIntent with 0 and calls use it with 1; both put the session or
     * call under the same call_item extra, which is simply absent when the argument is null.
     */
    public static void startLiveMeetWithMeet(Context context, Meet meetSession, Bundle args) {
        if (null != context) {
            Intent intent = LiveMeetActivity.createIntent(context, args, 0);
            if (null != meetSession) {
                intent.putExtra("call_item", meetSession);
            }
            context.startActivity(intent);
        }
    }

    public static void startLiveMeetWithCall(Context context, Call call, Bundle args) {
        if (null != context) {
            Intent intent = LiveMeetActivity.createIntent(context, args, 1);
            if (null != call) {
                intent.putExtra("call_item", call);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Named entry points: call sessions use floating value 0, UC calls 1, and the plain
     * startLiveMeet overloads 2.
     */
    public static void startLiveMeetForCallSession(Context context, Bundle args, int meetMode) {
        startLiveMeetMode0(context, args, meetMode);
    }

    public static void startLiveMeetForUcCall(Context context, Bundle args, int meetMode) {
        startLiveMeetMode1(context, args, meetMode);
    }

    public static void startLiveMeet(Context context, Bundle args, int meetMode) {
        startLiveMeetMode2(context, args, meetMode);
    }

    public static void startLiveMeet(Context context, Bundle args) {
        startLiveMeetMode2Bundle(context, args);
    }

    /**
     * Audio calls reuse the meet-session path, so the intent is built with createIntent value 0.
     */
    public static void startAudioCall(Context context, Meet meetSession, Bundle args) {
        startLiveMeetWithMeet(context, meetSession, args);
    }

    /**
     * Same guard as navigateToRing: no screen opens while a page is shared or telephony is
     * reported, and unlike the ring path nothing else happens besides the warning. Caller args are
     * merged after createIntent, so a key in args replaces any extra of the same name that the
     * factory set.
     */
    public static void navigateToIncomingCall(Context context, Call call, Bundle args) {
        if (!LiveMeetManager.getSharingPage() && !LiveMeetManager.hasTelephony()) {
            Log.i(TAG, "navigateToIncomingCall");
            if (context != null) {
                Intent intent = IncomingCallActivity.createIntent(context, call);
                if (null != args) {
                    intent.putExtras(args);
                }
                context.startActivity(intent);
            }
        } else {
            Log.w(TAG, "navigateToIncomingCall: meet existing");
        }
    }

    public static void exitToHome(Context context) {
        ExitActivity.exit(context);
    }

    /**
     * openPage, navigateToPage, navigateToFile, navigateToFileView and the three-argument openFile
     * are aliases that all open the unsorted page view.
     */
    public static void openPage(Context context, Binder2 binderObject, EntityBase page) {
        navigateToPageView(context, binderObject, page);
    }

    public static void navigateToPage(Context context, Binder2 binderObject, EntityBase page) {
        navigateToPageView(context, binderObject, page);
    }

    public static void navigateToFile(Context context, Binder2 binderObject, EntityBase file) {
        navigateToPageView(context, binderObject, file);
    }

    public static void navigateToFileView(Context context, Binder2 binderObject, EntityBase file) {
        navigateToPageView(context, binderObject, file);
    }

    public static void openFile(Context context, Binder2 binderObject, EntityBase file) {
        navigateToPageView(context, binderObject, file);
    }

    /**
     * Sorted alias; a null sortType still yields the unsorted -1 extra.
     */
    public static void openFile(Context context, Binder2 binderObject, EntityBase file,
                                FileListAdapter.SortType sortType, FileListAdapter.SortOrder sortOrder) {
        navigateToSortedPageView(context, binderObject, file, sortType, sortOrder);
    }

    public static void navigateToPageViewRefresh(Context context, Binder2 binderObject,
                                                 EntityBase page, boolean refresh) {
        navigateToPageViewWithRefresh(context, binderObject, page, refresh);
    }

    /**
     * Opens in SIGN mode via navigateToSignAtFile, not the VIEW mode used for synced flows.
     */
    public static void openSignatureFile(Context context, Binder2 binderObject,
                                         SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        navigateToSignAtFile(context, binderObject, signatureFile, callFromAnnotationSDK);
    }

    public static void openBinderClip(Context context, UserBinder userBinder, Folder3 folderObject) {
        navigateToBinderClipAtPageView(context, userBinder, folderObject);
    }

    /**
     * These three aliases pick the attachments overload by the static type of their third
     * argument: Task2, ActionItem2 or Task.
     */
    public static void navigateToAttachmentsPageViewByTemplate(Context context, Binder2 binderObject,
                                                               Task2 transaction, EntityBase attachment) {
        navigateToAttachmentsPageView(context, binderObject, transaction, attachment);
    }

    public static void navigateToAttachmentsPageViewByFlow(Context context, Binder2 binderObject,
                                                           ActionItem2 baseFlow, EntityBase attachment) {
        navigateToAttachmentsPageView(context, binderObject, baseFlow, attachment);
    }

    public static void navigateToAttachmentsPageViewByItem(Context context, Binder2 binderObject,
                                                           Task task, EntityBase attachment) {
        navigateToAttachmentsPageView(context, binderObject, task, attachment);
    }

    /**
     * Keeps data sync on, so page, file and signature flows open in the viewer rather than in a
     * detail fragment.
     */
    public static void openFlow(Context context, ActionItem2 baseFlowItem, boolean showKeyboard) {
        navigateToFlowWithKeyboard(context, baseFlowItem, showKeyboard);
    }

    /**
     * The conversation's settings screen, in the fragment host activity.
     */
    public static void openBinderSettings(Context context, Bundle args) {
        navigateToFragment(context, ConversationSettingsFragment.class, args);
    }

    public static void startFragment(Context context, Class<? extends Fragment> clazz, Bundle args) {
        navigateToFragment(context, clazz, args);
    }

    /**
     * createTransition and getTargetActivity are both plain registry lookups and throw for
     * unregistered keys, just as getActivityClass does.
     */
    public static Class createTransition(int viewKey) {
        return getActivityClass(viewKey);
    }

    public static Class getTargetActivity(int viewKey) {
        return getActivityClass(viewKey);
    }

    /**
     * Returns the registered activity class or throws IllegalArgumentException; for example, key 8
     * yields the fragment host used by navigateToFlow, while key 3 has no entry and fails with
     * "Class not found for #3".
     */
    public static Class getActivityClass(int viewKey) {
        Class activityClass = activityClasses.get(viewKey);
        if (activityClass == null) {
            throw new IllegalArgumentException(String.format("Class not found for #%d", viewKey));
        }

        return activityClass;
    }
}

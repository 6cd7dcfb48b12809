/*
 * Carries out the comment operations for the position-comment screen through a CommentService
 * created when a view attaches. attachView starts the service on the page of baseObject,
 * subscribes to its events and triggers the first listing. Every operation does nothing while the
 * service is absent. Edits and deletes of the position comment itself report back by refreshing or
 * closing the view, while reply edits, reply deletes and new replies only log their outcome.
 * cleanup releases the service, so a later attach builds a new one.
 */
package com.belrazo.binder.ui.flow.comment;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentPresenter extends BinderFlowPresenter<PositionCommentView,CommentPosition> {
    private static final String TAG = "b";
    /**
     * Null until startCommentService runs with a page, and null again after cleanup.
     */
    private CommentService commentService;

    /**
     * Updates the text of the position comment itself with no mention list. On success, the view
     * is asked to refresh with a null list, which only redraws the current feeds; failures are
     * just logged.
     */
    public void updatePositionComment(String text) {
        if (baseObject == null) {
            Log.w(TAG, "updatePositionComment: no base object!");
            return;
        }
        if (commentService != null) {
            commentService.updateComment(baseObject, text, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.notifyFeedsChanged(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateComment - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Deletes the position comment. On success the view is closed; failures are only logged and
     * leave the screen open.
     */
    public void deletePositionComment() {
        if (baseObject == null) {
            Log.w(TAG, "deletePositionComment: no base object!");
            return;
        }
        if (commentService != null) {
            commentService.deleteComment(baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Deletes one reply; a null feed, or a feed without a page comment, is ignored. The outcome is
     * only logged.
     */
    protected void deleteFeedComment(Feed feed) {
        if (feed == null) {
            return;
        }
        BinderItem2 msg = feed.getPageComment();
        if (msg == null) {
            return;
        }
        if (commentService != null) {
            commentService.deleteComment(msg, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Creates the service once; a second call while it exists, or a call with a null page, changes
     * nothing. Of the service events, only added comments (which refresh the adapter) and page
     * deletion (which closes the view) are acted on.
     */
    private void startCommentService(Page2 page) {
        if (commentService == null) {
            if (page != null) {
                commentService = new PageRepository();
                commentService.attach(page, new CommentService.CommentServiceCallback() {
                    public void onElementsLoaded() {
                    }

                    @Override
                    public void onPageElementsCreated(List<PageElement> elements) {
                    }

                    @Override
                    public void onPageElementsUpdated(List<PageElement> elements) {
                    }

                    @Override
                    public void onPageElementsDeleted(List<PageElement> elements) {
                    }

                    @Override
                    public void onCommentsAdded(List<CommentPosition> comments) {
                        if (view != null) {
                            view.onAdapterRefresh();
                        }
                    }

                    public void onPositionCommentsAdded(List<CommentPosition> comments) {
                    }

                    @Override
                    public void onCommentsUpdated(List<CommentPosition> comments) {
                    }

                    @Override
                    public void onCommentsDeleted(List<CommentPosition> comments) {
                    }

                    @Override
                    public void onPageDeleted() {
                        if (view != null) {
                            view.onClose();
                        }
                    }
                });
                // Starts the first load, which later arrives in onCommentsAdded.
                commentService.listPositionComments(null);
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (commentService != null) {
            commentService.cleanup();
            commentService = null;
        }
    }

    /**
     * Updates the existing page comment of the reply target with the new text and mentions. A null
     * target, or a target without a page comment, makes it a no-op.
     */
    public void editComment(Feed replyTarget, String text, List<String> mentionIdList) {
        if (replyTarget == null) {
            return;
        }
        BinderItem2 msg = replyTarget.getPageComment();
        if (msg == null) {
            return;
        }
        if (commentService != null) {
            commentService.updateComment(msg, text, mentionIdList, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Creates a reply on baseObject with the given mentions, passing null and 0L for the two
     * middle arguments; the outcome is only logged.
     */
    @Override
    public void sendTextMessage(String message, List<String> mentionIdList) {
        if (commentService != null) {
            commentService.createReplyComment(message, mentionIdList, null, 0L, baseObject, new Callback<BinderItem2>() {
                @Override
                public void onCompleted(BinderItem2 comment) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void attachView(PositionCommentView view) {
        super.attachView(view);
        this.view = view;
        startCommentService(baseObject.getPage());
    }
}

/*
 * Answers whether the current user may use each binder feature, such as chatting, deleting,
 * sharing or annotating. The constructor snapshots the session account features, the chat config
 * registered for the binder, and binder states such as locked and sealed. Each can method then
 * ANDs the values it needs with checks made at call time, such as binder.isReadOnly() and
 * FlagManager flags. A ChatConfigChecker stands between the methods and the chat config, so a
 * missing config never blocks a feature.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.common.framework.R;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * A helper class which can be used to check whether a binder/binder item support some features or
 * not. Please notice: the access right can be changed when binder/item is changed or current user
 * is changed. You should create new instance of BinderFeatureChecker when it's necessary.
 */
public final class BinderFeatureChecker {
    private final Binder2 binder;
    private final boolean isSubItem;
    private final AccountFeatures session;
    private final boolean hasAccess;
    private final ChatConfigChecker chatConfig;
    private final boolean isSealed;
    private final boolean isRemoved;
    private final boolean isLocked;
    private final boolean isAllowedInSub;

    /**
     * @param isSubItem true if the binder is a binder item
     */
    public BinderFeatureChecker(Binder2 binder, boolean isSubItem) {
        this.binder = binder;
        this.isSubItem = isSubItem;
        this.session = SessionManager.getInstance().getSessionCallback();
        // The chat controller is looked up by binder id under the key ChatController; when none is
        // registered the config stays null and every chatConfig check passes.
        ChatControllerImpl controller = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(
                binder.getId(), "ChatController");
        ChatConfig chatConfig = controller == null ? null : controller.getChatConfig();
        this.chatConfig = new ChatConfigChecker(chatConfig);
        // These binder states are read once here, so later changes to the binder are not seen by
        // this instance.
        this.hasAccess = ConversationUtil.isAccessRestrictedBinder(binder);
        this.isLocked = binder.isLocked();
        this.isRemoved = ConversationUtil.hasSocialType(binder);
        this.isSealed = binder.isSealed();

        // For a sub item, the board member's role decides features such as delete and move
        if (isSubItem) {
            // The self member is preferred; when the binder has none, the self board user is used
            // instead. Either one passes when the user is an owner delegate or has restricted
            // access.
            BoardMember user = binder.getSelfMember();
            if (user != null) {
                this.isAllowedInSub = user.isOwnerDelegate() || user.isRestrictedAccess();
            } else {
                user = binder.getSelfBoardUser();
                this.isAllowedInSub = user.isOwnerDelegate() || user.isRestrictedAccess();
            }
        } else {
            // Non-sub items get true, so the (!isSubItem || isAllowedInSub) terms in the can
            // methods reduce to their other conditions.
            this.isAllowedInSub = true;
        }
    }

    public boolean canCreateTodo() {
        return hasAccess && !isRemoved && session.isCompanyVerified() &&
                FlagManager.getInstance().isEnabled(R.bool.enable_todo) && !binder
                .isTodoRestricted() && !binder.isReadOnly();
    }

    public boolean canBookmark() {
        return FlagManager.getInstance().isEnabled(R.bool.enable_bookmark);
    }

    public boolean canEditItem() {
        return !isRemoved && !binder.isReadOnly();
    }

    public boolean canCopyMessage() {
        return chatConfig.allowsCopy();
    }

    public boolean canChat() {
        return !isRemoved && !session.isMuted();
    }

    public boolean canDeleteBinderContent() {
        return hasAccess && !isRemoved && FlagManager.getInstance().isEnabled(
                R.bool.enable_delete_binder_content);
    }

    /**
     * Example: for a sub item whose self member is neither owner delegate nor restricted,
     * isAllowedInSub is false, so this returns false even when the access, flag and read-only
     * checks all pass.
     */
    public boolean canDeleteItems() {
        return hasAccess && !isRemoved && (!isSubItem || isAllowedInSub) &&
                FlagManager.getInstance().isEnabled(R.bool.enable_delete_binder_content) && !binder.isReadOnly();
    }

    public boolean canEditContent() {
        return hasAccess && !isRemoved && (!isSubItem || isAllowedInSub);
    }

    public boolean canManageContent() {
        return hasAccess && !isRemoved && (!isSubItem || isAllowedInSub);
    }

    public boolean canDownload() {
        return session.canChat() && chatConfig.allowsDownload();
    }

    /**
     * Same as canDownload, plus the requirement that the binder is not sealed.
     */
    public boolean canDownloadWithoutRestriction() {
        return !isSealed && session.canChat() && chatConfig.allowsDownload();
    }

    public boolean canOpen() {
        return hasAccess && !isRemoved;
    }

    public boolean canFavorite() {
        return !isRemoved && chatConfig.allowsFavorite() && FlagManager.getInstance().isEnabled(
                R.bool.enable_favorite);
    }

    public boolean canForwardMessage() {
        return !isRemoved && session.canShare() && chatConfig.allowsForward();
    }

    public boolean canMoveItem() {
        return hasAccess && !isRemoved && (!isSubItem || isAllowedInSub) && !binder.isReadOnly();
    }

    public boolean canRename() {
        return hasAccess && !isRemoved && !binder.isReadOnly();
    }

    public boolean canSee() {
        return hasAccess && !isRemoved;
    }

    public boolean canSign() {
        return !isRemoved && !isLocked && session.canShare();
    }

    public boolean canUseWorkFlow() {
        return !isRemoved && !isLocked && session.canShare() && FlagManager.getInstance()
                .isEnabled(R.bool.enable_work_flow);
    }

    public boolean canCommentOnSign() {
        return !isRemoved && !isLocked && session.canShare() && FlagManager.getInstance()
                .isEnabled(R.bool.enable_comment_on_sign_file);
    }

    public boolean canView() {
        return hasAccess && !isRemoved;
    }

    public boolean canShare() {
        return hasAccess && !isRemoved && session.canChat() && chatConfig.allowsShare() &&
                chatConfig.allowsDownload();
    }

    public boolean canPrint() {
        return hasAccess && !isRemoved && session.canChat() && session
                .canExport() && chatConfig.allowsShare();
    }

    /**
     * Equals canShare, with the extra requirement that the binder is not sealed.
     */
    public boolean canCopyAndShare() {
        return hasAccess && !isRemoved && !isSealed && session.canChat() && chatConfig
                .allowsShare() && chatConfig.allowsDownload();
    }

    public boolean canAnnotate() {
        // The annotation style mode is read at call time, so the result can change between calls
        // on the same instance.
        return hasAccess && !isRemoved && session.canDeleteBoard() && chatConfig.allowsESign() &&
                AnnotationStyle.getInstance().getMode() != 3 && !binder.isReadOnly();
    }

    /**
     * Only access, the annotation-on-original flag and the read-only state gate this; removed and
     * locked states are not checked.
     */
    public boolean canAnnotateOriginal() {
        return hasAccess && FlagManager.getInstance().isEnabled(R.bool.enable_annotation_when_view_original) && !binder.isReadOnly();
    }

    /**
     * Wraps a possibly null ChatConfig; each allows method returns true when the config is null
     * and otherwise asks the config.
     */
    private static class ChatConfigChecker {
        private final ChatConfig config;

        ChatConfigChecker(ChatConfig config) {
            this.config = config;
        }

        boolean allowsCopy() {
            return config == null ? true : config.isCopyMessageEnabled();
        }

        boolean allowsDownload() {
            return config == null ? true : config.isDownloadEnabled();
        }

        boolean allowsESign() {
            return config == null ? true : config.isESignEnabled();
        }

        boolean allowsFavorite() {
            return config == null ? true : config.isFavoriteEnabled();
        }

        boolean allowsForward() {
            return config == null ? true : config.isForwardMessageEnabled();
        }

        boolean allowsShare() {
            return config == null ? true : config.isShareFileEnabled();
        }
    }
}

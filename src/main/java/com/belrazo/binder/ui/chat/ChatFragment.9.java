package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.support.design.card.MaterialCardView;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Iterator;
import java.util.List;

public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener, View.OnFocusChangeListener, ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener {
    private ChatConfig chatConfig;
    private AcdStatusPresenter acdStatusPresenter;
    ListView listView;
    ChatFeedAdapter messageAdapter;
    private RelativeLayout rootLayout;
    private LinearLayout footerLayout;
    private ImageView attachmentIcon;
    private TextView newMessageBadgeText;
    private int newMessageCount = 0;
    private TextView recordTimerText;
    private PendingClientBinder pendingBinder;
    private View footerView2;
    private View emptyHeaderView;
    private TextView headerText;
    private View acdStatusLayout;
    private View loadingView;
    private View emptyView;
    private View emptyView2;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;

    /**
     * Opens at most one reference, in list order: the first Page2 that is not deleted, or the
     * first BoardFile, whichever comes first. Does nothing for a null feed, missing or deleted
     * references, or an empty list.
     */
    private void openPageForEntity(Feed intoEntity, PageType type) {
        if (intoEntity != null) {
            ReferenceFiles referenceFiles = intoEntity.getFlowReference();
            if (referenceFiles != null && !referenceFiles.isDeleted()) {
                List<EntityBase> references = referenceFiles.getReferences();
                if (references != null && !references.isEmpty()) {
                    Iterator<EntityBase> iterator = references.iterator();

                    while (iterator.hasNext()) {
                        EntityBase entity = iterator.next();
                        if (entity instanceof Page2) {
                            Page2 p = (Page2) entity;
                            // Skip deleted pages so a later reference can still be opened.
                            if (p.isDeleted()) {
                                continue;
                            }

                            this.openPage(intoEntity, type, p);
                            break;
                        }

                        if (entity instanceof BoardFile) {
                            this.openPage(intoEntity, type, (BoardFile) entity);
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void addReceipt(BinderApi.ItemUpdate args) {
        if (this.messageAdapter != null) {
            this.messageAdapter.onChatEvent(args);
        }
    }

    @Override
    public void setLoading(boolean loading, int msgCnt) {
        if (this.footerLayout != null) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.footerLayout.setVisibility(loading ? 0 : 8);
        }

        if (this.newMessageBadgeText != null) {
            if (loading) {
                // The count adds up across loading calls until loading ends. For example, msgCnt 3
                // and then 2 shows 3 and then 5.
                this.newMessageBadgeText.setText(this.getString(R.string._New_Messages, new Object[]{this.newMessageCount += msgCnt}));
            } else {
                // Resetting here makes the next loading run start counting from zero.
                this.newMessageCount = 0;
            }
        }

    }

    @Override
    public void addMessage(UserBinder message) {
        ViewUtils.showToast(BinderSdkController.getAppContext(), R.string.Move_successfully);
    }

    @Override
    public void insertMessage(UserBinder message, boolean error) {
        // Only the pending binder's state changes. Without a pending binder this does nothing.
        if (this.pendingBinder != null) {
            this.pendingBinder.setState(error ? 200 : 0);
            this.pendingBinder.updateViews();
        }

    }

    @Override
    public void updateItem(int index, UserBinder item) {
        this.showErrorDialog(item, index);
    }

    private void showErrorDialog(UserBinder message, int index) {
        AlertDialog.Builder builder = new AlertDialogBuilder(this.getActivity());
        // 3000: no network connection
        if (index == 3000) {
            builder.c(R.string.No_Internet_Connection);
            builder.b(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.c(R.string.Something_went_wrong);
            builder.b(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        builder.a(R.string.Dismiss, (DialogInterface.OnClickListener) null);
        builder.b(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ChatView) ChatFragment.this.presenter).showPopupMenu(ChatFragment.this.pendingBinder.resendView);
            }
        });
        builder.c();
    }

    @Override
    public void showBinder(Binder2 binder, boolean onEvent) {
        if (binder != null) {
            if (this.acdStatusLayout != null) {
                // 0 is View.VISIBLE and 8 is View.GONE, so the status bar shows only for ACD
                // binders.
                this.acdStatusLayout.setVisibility(binder.isAcd() ? 0 : 8);
            }

            if (!binder.isAcd()) {
                // Non-ACD binders return before the status presenter is updated. A null binder
                // skips to that update.
                return;
            }

            if (!this.presenter.isInEditMode()) {
                // The header-count check keeps the empty header from being added more than once,
                // and the inflated view is reused.
                if (this.listView != null && this.listView.getHeaderViewsCount() < 1) {
                    if (this.emptyHeaderView == null) {
                        this.emptyHeaderView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                    }

                    this.listView.addHeaderView(this.emptyHeaderView);
                }
            } else if (this.emptyView2 != null && this.emptyView2.getVisibility() != View.VISIBLE) {
                this.emptyView2.setVisibility(View.VISIBLE);
            }
        }

        if (this.acdStatusPresenter != null) {
            this.acdStatusPresenter.updateBinder(binder, onEvent);
        }

    }

    @Override
    public void setBinder(Binder2 binder) {
        if (this.presenter.isInEditMode()) {
            this.emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.mx_chat_header_view, null);
            this.listView.addHeaderView(this.emptyView);
            this.emptyView2 = this.emptyView.findViewById(R.id.pending_space);
            this.cardView = (MaterialCardView) this.emptyView.findViewById(R.id.card_mx_chat_header);
            this.richTextView = (FlexibleRichTextView) this.emptyView.findViewById(R.id.tv_chat_header_description);
            // A configured colour of 0 counts as unset, so the branding incoming-message colour is
            // used instead.
            this.cardView.setCardBackgroundColor(this.chatConfig.getIncomingChatMessageBackgroundColor() == 0 ? BrandingManager.getInstance().getIncomingMessageBgColor() : this.chatConfig.getIncomingChatMessageBackgroundColor());
            // With 0, the text keeps the colour from the layout.
            if (this.chatConfig.getIncomingChatMessageTextColor() != 0) {
                this.richTextView.setTextColor(this.chatConfig.getIncomingChatMessageTextColor());
            }
            this.richTextView.setText(binder.getDescription());
        }
    }

    private void noOp() {
    }

    @Override
    public void showErrorMessage(int errCode, String errMsg) {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }
}

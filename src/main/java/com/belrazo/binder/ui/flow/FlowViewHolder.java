/*
 * Binds one entry of a flow feed list to its row views. The constructor looks up child views that
 * may be absent in a given layout, which is why most uses check for null, and wires click and
 * long-press forwarding. onItemSelected fetches the DecoratedFeed for a position from the
 * FeedAdapter, sets the highlight, time and name, then picks one bind method from
 * FeedAdapter.getDataViewType. Most of those methods share bindHeader for the avatar, external
 * badge and actor name. Clicks on the play button and attachment name go to
 * OnFlowItemActionListener with the DecoratedFeed read from the view tag; the play layout opens a
 * meeting recording itself.
 */
package com.belrazo.binder.ui.flow;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.EntityCheckUtils;
import com.belrazo.binder.ui.util.EntityNames;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.ExternalUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StepViewUtil;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Row holder that also acts as the click listener for its own child views, so onClick tells them
 * apart by view id.
 */
public class FlowViewHolder extends ClickableViewHolder implements View.OnClickListener {
    private final static String TAG = FlowViewHolder.class.getSimpleName();

    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private ImageView externalIndicator;
    private TextView actorName;
    private TextView dateTime;
    private FlexibleRichTextView comment;
    private ImageView playButton;
    private ProgressBar sendingProgress;
    private ImageView operationIcon;
    private TextView infoText;
    private TextView subInfoText;
    private TextView deleteInfo;
    private ImageView attachmentIcon;
    private TextView attachmentName;
    private LinearLayout playLayout;
    /**
     * Public and created once per holder from the same root view; bindAttachment hands it the
     * DecoratedFeed for attachment rows.
     */
    public AudioViewHolder playbackHelper;
    /**
     * May be null, in which case play and attachment clicks are dropped in onClick.
     */
    private OnFlowItemActionListener listener;
    /**
     * Source of the DecoratedFeed that onItemSelected looks up by position.
     */
    private FeedAdapter dataSource;
    /**
     * Fixed at construction; onItemSelected highlights the row only when the selected position
     * equals it and it is not 0, so position 0 is never highlighted.
     */
    private int selectedPosition = 0;
    /**
     * 0 means the comment view's line limit is left as it is; set through setMaxLines before
     * binding.
     */
    private int maxLines;
    /**
     * null means the comment view's ellipsize mode is left as it is.
     */
    private TextUtils.TruncateAt ellipsize;

    /**
     * Init and cache all views
     * */
    public FlowViewHolder(final View rootView, OnFlowItemActionListener listener, FeedAdapter dataSource, int type, int position, boolean isSimple) {
        // The base class receives the inverse of isSimple; the same flag decides below whether
        // long-press forwarding and the play layout click are wired.
        super(rootView, !isSimple);

        this.listener = listener;
        this.dataSource = dataSource;
        nameAndTime = rootView.findViewById(R.id.tv_name_and_time);
        avatar = rootView.findViewById(R.id.iv_avatar);
        externalIndicator = rootView.findViewById(R.id.external_indicator);
        actorName = rootView.findViewById(R.id.tv_actor_name);
        dateTime = rootView.findViewById(R.id.tv_date_time);
        comment = rootView.findViewById(R.id.tv_comment);
        playButton = rootView.findViewById(R.id.iv_play_btn);
        sendingProgress = rootView.findViewById(R.id.pb_sending);
        playbackHelper = new AudioViewHolder(rootView);
        operationIcon = rootView.findViewById(R.id.iv_operation);
        infoText = rootView.findViewById(R.id.tv_info);
        subInfoText = rootView.findViewById(R.id.tv_sub_info);
        deleteInfo = rootView.findViewById(R.id.tv_delete_info);
        attachmentIcon = rootView.findViewById(R.id.iv_attachment);
        attachmentName = rootView.findViewById(R.id.tv_attachment_name);
        if (attachmentName != null) {
            // Routed to onClick, which reads the DecoratedFeed that onItemSelected stores as this
            // view's tag.
            attachmentName.setOnClickListener(this);
        }
        playLayout = rootView.findViewById(R.id.btn_play_layout);
        selectedPosition = position;
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // In simple mode the play button and attachment name still get click handling, but
        // attachment long-press forwarding and the play layout click are not installed.
        if (!isSimple) {
            if (attachmentName != null) {
                attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Forwarding to the root lets the row's own long-click handling run
                        // whichever child was pressed; returning true consumes the event so the
                        // child does nothing further.
                        rootView.performLongClick();
                        return true;
                    }
                });
            }

            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (comment != null) {
            // Color and button style are set once per holder; the text itself is set on every bind
            // by bindEditableText or bindRichText.
            comment.setTextColor(BinderSdkController.getColor2(R.color.flow_text_color_1));
            comment.setButtonStyle(201);
            comment.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onImageClick(ImageView imageView) {
                    // The image view's tag holds its source as a string; a missing or empty tag
                    // makes the click do nothing.
                    String url = (String)imageView.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        URL imageURL = null;
                        try {
                            imageURL = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.openUrl(BinderSdkController.getAppContext(), imageURL);
                    }
                }

                // Element, text and text long-press events from the rich-text view are ignored;
                // only image clicks and image long-presses act.
                @Override
                public void onElementClick(BBCodeElement element) {
                }

                @Override
                public void onTextClick(View textView) {
                }

                @Override
                public void onTextLongClick(View textView) {
                }

                @Override
                public boolean onImageLongClick(View imageView) {
                    // Image long-press goes to the row like the other long-press paths, and
                    // returning true stops the rich-text view from handling it.
                    rootView.performLongClick();
                    return true;
                }
            });

            comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootView.performLongClick();
                    return true;
                }
            });
        }
    }

    private void updateStatus(Feed binderFeed) {
        bindHeader(binderFeed);
        boolean isDeleted = false;
        EntityBase entity;
        if (binderFeed.getType() == 606) {
            entity = binderFeed.getTodoReference();
            if (entity != null) {
                isDeleted = ((FileList) entity).isDeleted();
            }
        } else {
            entity = binderFeed.getFlowReference();
            if (entity != null) {
                isDeleted = ((ReferenceFiles) entity).isDeleted();
            }
        }

        if (entity != null) {
            String name = null;
            if (entity instanceof ReferenceFiles) {
                name = EntityNames.getFirstItemName((ReferenceFiles) entity);
            } else if (entity instanceof FileList) {
                name = EntityCheckUtils.getFirstItemText((FileList) entity);
            }
            // An empty or null name skips setText, so the view keeps whatever text it already
            // shows.
            if (attachmentName != null && !TextUtils.isEmpty(name)) {
                attachmentName.setText(name);
            }
        }

        // A server feed shows the attachment icon; any other feed shows the sending spinner in its
        // place, and exactly one of the two is visible.
        if (binderFeed.isServerFeed()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        // Deleted references show the delete notice and grey text; live ones use the branding
        // color.
        if (isDeleted) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }
            attachmentName.setTextColor(BinderSdkController.getColor2(R.color.mxGrey20));
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            attachmentName.setTextColor(BrandingManager.getInstance().getBrandingColor());
            // setForceDarkAllowed exists from API 29, and turning it off keeps the system's forced
            // dark mode from recoloring the branding color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                attachmentName.setForceDarkAllowed(false);
            }
        }
    }

    /**
     * Sets avatar, external badge and actor name from the feed's actor. With no actor the avatar
     * URL stays null, and the null actor is still passed to ExternalUtils and NameUtils.
     */
    private void bindHeader(Feed binderFeed) {
        String url = null;
        BoardMember actor = binderFeed.getActor();
        if (actor != null) {
            url = AvatarUtils.getLargeAvatar(actor);
        }

        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExternalUtils.isExternalMember(actor) ? View.VISIBLE : View.GONE);
        }

        if (avatar != null) {
            avatar.showAvatar(url, NameUtils.getMemberName(actor));
        }

        if (actorName != null) {
            String name = FeedMessageText.getUserName(binderFeed);
            actorName.setText(name);
        }
    }

    /**
     * View type 106: writes the step text into infoText, then applies the attachment state through
     * updateStatus, which also binds the header.
     */
    private void bindMessage(Feed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        String text = StepViewUtil.getStepText(binderFeed);
        if (infoText != null) {
            infoText.setText(text);
        }
        updateStatus(binderFeed);
    }

    /**
     * Maps the feed type to an operation icon; types not listed leave iconRes at 0, and then the
     * icon view is not touched at all.
     */
    private void updateIcon(Feed binderFeed) {
        boolean needTint = false;
        int iconRes = 0;
        switch (binderFeed.getType()) {
            case 606:
                iconRes = R.drawable.ic_flow_remove_attachment;
                break;
            case 240:
            case 270:
            case 602:
            case 1202:
                iconRes = R.drawable.ic_flow_modify;
                needTint = true;
                break;
            case 230:
            case 271:
                iconRes = R.drawable.ic_annotation;
                break;
            case 604:
                iconRes = R.drawable.ic_user_s;
                needTint = true;
                break;
            case 607:
            case 610:
                iconRes = R.drawable.mx_ic_calendar;
                break;
            case 608:
                iconRes = R.drawable.ic_flow_todo_completed;
                needTint = true;
                break;
            case 609:
                iconRes = R.drawable.ic_flow_todo_reopened;
                needTint = true;
                break;
            case 800:
            case 802:
                iconRes = R.drawable.ic_flow_start_meeting;
                break;
            case 803: {
                iconRes = R.drawable.ic_flow_end_meeting;
                break;
            }
            case 804:
                iconRes = R.drawable.ic_flow_meeting_recording;
                break;
            case 805: {
                iconRes = R.drawable.ic_flow_canceled_meet;
                break;
            }
            case 104:
            case 262: {
                iconRes = R.drawable.ic_delete_msg;
                break;
            }
            case 806: {
                iconRes = R.drawable.ic_flow_rename_meeting;
                break;
            }
            case 801: {
                iconRes = R.drawable.ic_flow_reschedule_meeting;
                break;
            }
            case 1200: {
                iconRes = R.drawable.ic_flow_signed;
                SignatureFile signatureFile = binderFeed.getFeedSignatureFile();
                // status 40: the signee declined
                if (signatureFile != null && signatureFile.getStatus() == 40) {
                    iconRes = R.drawable.ic_flow_declined;
                }
                break;
            }
        }

        // needTint applies the meet color and otherwise clears any filter left from an earlier
        // bind. For 800 to 806 no case sets needTint, so the filter is first cleared, then
        // replaced; type 803 ends with the meet foreground color, while type 240 ends with the
        // meet color.
        if (operationIcon != null && iconRes != 0) {
            operationIcon.setImageResource(iconRes);
            if (needTint) {
                operationIcon.setColorFilter(BrandingManager.getInstance().getMeetColor());
            } else {
                operationIcon.clearColorFilter();
            }
            // meeting related feeds use the meet foreground color
            if (binderFeed.getType() >= 800 && binderFeed.getType() <= 806) {
                operationIcon.setColorFilter(BrandingManager.getInstance().getMeetForegroundColor());
            }
        }
    }

    /**
     * View type 105, reached through bindOperation after it has hidden the play layout and sub
     * info. Icon first, then per-type extras, then the step text.
     */
    private void bindDetails(Feed binderFeed) {
        if (binderFeed == null) {
            return;
        }

        updateIcon(binderFeed);

        if (infoText != null) {
            // Reset to black on each bind so the danger color set for type 610 does not carry over
            // to a reused row; this overrides the color onItemSelected set just before.
            infoText.setTextColor(BinderSdkController.getColor2(R.color.color_black));
        }
        switch (binderFeed.getType()) {
            case 610: {
                if (infoText != null) {
                    infoText.setTextColor(BinderSdkController.getColor2(R.color.mxColorDanger));
                }
                break;
            }
            case 1200: {
                SignatureFile signatureFile = binderFeed.getFeedSignatureFile();
                if (signatureFile == null) {
                    // Returns before the step text is set, so a 1200 feed without a signature file
                    // keeps infoText from its previous bind.
                    return;
                }

                int status = signatureFile.getStatus();
                // Only a declined signature shows the reason, wrapped by the double_quotation
                // format string; a blank reason keeps the sub info hidden.
                if (status == 40) {
                    SignatureRequest signatureRequest = binderFeed.getFeedSignatureSignee();
                    if (subInfoText != null && signatureRequest != null) {
                        String reason = signatureRequest.getDeclineReason();
                        if (!TextUtils.isEmpty(reason)) {
                            reason = BinderSdkController.getFormattedString(R.string.double_quotation, reason);
                            subInfoText.setText(reason);
                            subInfoText.setVisibility(View.VISIBLE);
                        } else {
                            subInfoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 804: {
                // Re-shows the play layout that bindOperation hid, so only type 804 rows offer
                // recording playback.
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
        }
        String text = StepViewUtil.getStepText(binderFeed);
        if (infoText != null) {
            infoText.setText(text);
        }
    }

    /**
     * View type 107: header plus rich-text step content. The line limit and ellipsize are applied
     * only when set, so a value applied earlier stays on the view.
     */
    private void bindRichText(Feed binderFeed) {
        bindHeader(binderFeed);

        if (comment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }

            comment.setText(StepViewUtil.getStepContent(binderFeed));
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Example: a holder built with position 3 is highlighted when position 3 is selected; any
        // other position, or a holder built with 0, clears the background.
        if (position == selectedPosition && selectedPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        DecoratedFeed decoratedFeed = dataSource.getItem(position);
        if (attachmentName != null) {
            // Stored so onClick can recover the feed when the attachment name is tapped.
            attachmentName.setTag(decoratedFeed);
        }

        Feed binderFeed = decoratedFeed.getFeed();
        if (binderFeed == null) {
            return;
        }

        // Time, info color and name-with-time are set for every feed before the per-type dispatch.
        setTime(binderFeed.getTimestamp());
        if (infoText != null) {
            infoText.setTextColor(BinderSdkController.getColor2(R.color.flow_text_color_1));
        }
        if (nameAndTime != null) {
            String userName = FeedMessageText.getUserName(binderFeed);
            nameAndTime.setNameAndTime(userName, DateTimeUtil.formatTodayOrDateTime(binderFeed.getTimestamp()));
        }

        // Only 102 to 107 bind content; any other value leaves the row with just the time, name
        // and highlight set above.
        int type = FeedAdapter.getDataViewType(binderFeed);
        switch (type) {
            case 102:
                BinderItem2 item = FeedMessageText.getContentItem(binderFeed);
                bindEditableText(binderFeed, item);
                break;
            case 103:
                bindAttachment(decoratedFeed);
                break;
            case 104:
                updateStatus(binderFeed);
                break;
            case 105:
                bindOperation(decoratedFeed);
                break;
            case 106:
                bindMessage(binderFeed);
                break;
            case 107:
                bindRichText(binderFeed);
                break;
        }

    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        // decoratedFeed stays null when the tag is not a DecoratedFeed, and the listener then
        // receives null.
        Object tag = v.getTag();
        DecoratedFeed decoratedFeed = null;
        if (tag instanceof DecoratedFeed) {
            decoratedFeed = (DecoratedFeed) tag;
        }
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (listener != null) {
                listener.onPlayClick(v, decoratedFeed);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (listener != null) {
                listener.onAttachmentClick(v, decoratedFeed);
            }
        } else if (id == R.id.btn_play_layout) {
            // The play layout needs the tag that bindOperation sets; without it nothing is played.
            if (decoratedFeed != null) {
                playMeetingRecording(decoratedFeed.getFeed());
            }
        }
    }

    /**
     * View type 102. The text comes from the item's display name, and a modified item gets the
     * marker string appended before it reaches the rich-text view. A null item leaves the comment
     * as it was.
     */
    private void bindEditableText(Feed binderFeed, BinderItem2 item) {
        bindHeader(binderFeed);

        if (comment != null && item != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String content = EntityUtils.getDisplayName(item);
            if (item.isModified()) {
                content = content + "~!@#_EDIT_TAG_~!@#";
            }
            comment.setText(content);
        }
    }

    /**
     * Stored only; takes effect on the next bind of view type 102 or 107, and 0 means leave the
     * view unchanged.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Stored only; applied on the next text bind, and null means leave the view unchanged.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Uses the same today-or-date formatting as the combined name-and-time view.
     */
    private void setTime(long time) {
        if (dateTime != null) {
            dateTime.setText(DateTimeUtil.formatTodayOrDateTime(time));
        }
    }

    /**
     * View type 103: header plus audio state, which the playback helper binds from the whole
     * DecoratedFeed.
     */
    private void bindAttachment(DecoratedFeed decoratedFeed) {
        Feed binderFeed = decoratedFeed.getFeed();
        bindHeader(binderFeed);
        if (playbackHelper != null) {
            playbackHelper.bind(decoratedFeed);
        }
    }

    private void bindOperation(DecoratedFeed decoratedFeed) {
        Feed binderFeed = decoratedFeed.getFeed();
        // Hidden and tagged on every operation bind so a reused row starts clean; bindDetails
        // shows the play layout again only for type 804 and the sub info only for a declined
        // signature with a reason.
        if (playLayout != null) {
            playLayout.setVisibility(View.GONE);
            playLayout.setTag(decoratedFeed);
        }
        if (subInfoText != null) {
            subInfoText.setVisibility(View.GONE);
        }
        bindDetails(binderFeed);
    }

    /**
     * A null feed or a null recording URL is logged and nothing opens; otherwise the URL goes to
     * ToastUtil.openFileChecked with the app context.
     */
    private void playMeetingRecording(Feed binderFeed) {
        if (binderFeed == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, binderFeed is null");
        } else {
            String recordUrl = binderFeed.getSessionRecordingUrl();
            if (recordUrl == null) {
                Log.e(TAG, "PLAY_MEET_RECORDING, recordUrl is null.");
                return;
            }
            Log.d(TAG, "PLAY_MEET_RECORDING, recordUrl: {}", recordUrl);
            ToastUtil.openFileChecked(BinderSdkController.getAppContext(), recordUrl);
        }
    }

    /**
     * Receives the clicked view and the DecoratedFeed from its tag, which can be null when no
     * DecoratedFeed was stored there.
     */
    public interface OnFlowItemActionListener {
        void onPlayClick(View v, DecoratedFeed decoratedFeed);
        void onAttachmentClick(View v, DecoratedFeed decoratedFeed);
    }
}

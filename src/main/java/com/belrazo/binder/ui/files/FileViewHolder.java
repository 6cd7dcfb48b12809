/*
 * Binds one file-list entry to its row or tile view and turns taps on that view into ItemListener
 * callbacks. The constructors look up each child view once, and most uses are null-checked, so one
 * holder class serves layouts that lack some of these views. bind then fills in the name, page
 * count, modified time, selection state, icon or thumbnail, and, for signature files, the status,
 * signee list and sign and decline buttons. bind, onClick and loadThumbnail share the item,
 * viewMode and selectable fields, so bind must run before taps or thumbnail loads act on an entry.
 * Selection state is kept by the SelectionManager passed to the superclass.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.fileselect.FileItemAdapter.ItemListener;
import com.belrazo.binder.fileselect.FileItemAdapter.ViewMode;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.vo.BitFlags;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

/**
 * The holder listens for clicks on the root view and on several child buttons, and onClick tells
 * them apart by view id.
 */
public class FileViewHolder extends ActivatableViewHolder implements View.OnClickListener {

    private final TextView nameView;
    private final TextView pageNumsView;

    private final ImageView viewModeButton;

    public final ImageView iconView;
    private final TextView detailsView;
    private final ImageView groupIndicator;
    public final ProgressBar uploadProgress;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView cancelButton;
    private final ImageView infoButton;
    private RelativeLayout fileLayout;
    private final RelativeLayout folderLayout;
    private final ImageView mediaPlayIcon;
    /**
     * Public so that code holding the holder can reach these views directly; loadThumbnail fills
     * them during bind.
     */
    public final ImageView thumbnailView;
    /**
     * Shared by both loadThumbnail calls in bind, so the later call decides its final visibility
     * and tags.
     */
    private ImageView gifPlayButton;
    private final CheckBox checkBox;
    /**
     * Null until the first bind; onClick returns early while it is null.
     */
    private FileItem item;
    private ViewMode viewMode;
    private ItemListener listener;
    /**
     * Defaults to false and changes only through setSelectable. While false, bind dims the folder
     * layout in selection mode and loadThumbnail shows plain icons outside tile mode.
     */
    private boolean selectable = false;

    private final ImageView signIndicator;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final TextView statusView;
    private View thumbnailLayout;

    /**
     * Fixed at construction. fileSelectable controls the checkbox for local items;
     * folderSelectable controls it for the other items.
     */
    private final boolean fileSelectable;
    private final boolean folderSelectable;
    /**
     * When false, bind hides the info button before the signature-status step runs. That step may
     * show the button again.
     */
    private boolean infoEnabled = true;

    /**
     * Construct a new {@link RecyclerView.ViewHolder} to display a file item.
     * @param itemView the root view of this holder.
     * @param listener item listener.
     */
    public FileViewHolder(@NonNull View itemView, @NonNull SelectionManager selectionManager,
                          @NonNull ItemListener listener,
                          @Nullable View.OnCreateContextMenuListener contextMenuListener, boolean infoEnabled) {
        // Chains to the five-argument constructor with fileSelectable false. contextMenuListener
        // is not passed on.
        this(itemView, selectionManager, false, listener, infoEnabled);
    }

    /**
     * Shows the formatted updated time of the item in detailsView, but hides detailsView in tile
     * mode. It reads the viewMode field, so bind sets viewMode before calling it.
     */
    public void showModified(FileItem item) {
        if (detailsView != null && item != null) {
            StringBuffer details = new StringBuffer();
            details.append(BinderSdkController.getFormattedString(R.string.Modified,
                    AppUiUtils.formatDateTimeFull(BinderSdkController.getAppContext(), item.getUpdatedTime())));
            detailsView.setText(details.toString());
            boolean showModified;
            if (TextUtils.isEmpty(details.toString()) || viewMode == ViewMode.TILE)
                showModified = false;
            else
                showModified = true;
            detailsView.setVisibility(showModified ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Affects only later binds and thumbnail loads. Views that are already bound keep their alpha
     * and icons until bind runs again.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void onSelectionChanged(boolean selectionMode) {

    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind carry no item and are ignored.
        if (item == null)
            return;

        int id = v.getId();
        // The info button reports itself as the anchor view through onItemLongClick, while the
        // cancel button reports the whole item view through onItemTap.
        if (id == R.id.iv_info) {
            if (listener != null) {
                listener.onItemLongClick(infoButton, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_cancel) {
            if (listener != null) {
                listener.onItemTap(itemView, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.iv_gif_play_btn) {
            // Hides the play button, then loads the page into the image view that loadThumbnail
            // stored in the button's tags, so the GIF starts only after this tap.
            v.setVisibility(View.GONE);
            Page2 page = (Page2) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
            PageUtils.loadThumbnail(page, imageView);
        } else if (id == R.id.iv_view_mode) {
            if (listener != null) {
                listener.onItemOptionClick(viewModeButton, getLayoutPosition(), getItemId());
            }
        } else if (id == R.id.btn_decline) {
            if (listener != null) {
                // The decline button's tap is forwarded as onIdle, and the sign button's tap as
                // onScrolled, each with only the layout position.
                listener.onIdle(getLayoutPosition());
            }
        } else if (id == R.id.btn_sign) {
            if (listener != null) {
                listener.onScrolled(getLayoutPosition());
            }
        }
        else {
            // A tap on the row itself. A local item that files cannot select always opens through
            // onItemClick and never reaches the selection manager.
            if (item.isLocal() && !fileSelectable) {
                if (listener != null) {
                    listener.onItemClick(itemView, getLayoutPosition(), getItemId());
                }
                return;
            }
            // When handleClick returns true and the item is signable or checkboxes are visible,
            // the tap counts as a check change. isActivated is read after handleClick, so the
            // checkbox, border and callback all show the state after the tap.
            if (selectionManager.handleClick(this)) {
                if (item.isSignable() || selectionManager.isCheckVisible()) {
                    if (checkBox != null) {
                        checkBox.setChecked(isActivated());
                    }
                    if (fileLayout != null) {
                        if (isActivated()) {
                            // The selected border is tinted with the branding color filter. The
                            // unselected border is a plain resource.
                            Drawable d = fileLayout.getContext().getResources().getDrawable(R.drawable.file_item_border_selected);
                            d.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                            fileLayout.setBackground(d);
                        } else {
                            fileLayout.setBackgroundResource(R.drawable.item_border);
                        }
                    }
                    if (listener != null) {
                        listener.onItemCheckChanged(itemView, getLayoutPosition(), getItemId(), isActivated());
                    }
                } else {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition(), getItemId());
                    }
                }
            } else {
                if (listener != null) {
                    listener.onItemClick(itemView, getLayoutPosition(), getItemId());
                }
            }
        }
    }

    public void bind(@NonNull FileItem item, int position, boolean showOptionButton, ViewMode viewMode) {
        // Binds without bit flags. For a signature file the current user must act on, the sign and
        // decline buttons are then enabled unless the read-only check disables them.
        bind(item, position, showOptionButton, viewMode, null);
    }

    public FileViewHolder(@NonNull View itemView, @NonNull SelectionManager selectionManager, boolean fileSelectable,
                          @NonNull ItemListener listener, boolean infoEnabled) {
        // Chains with folderSelectable set to true.
        this(itemView, selectionManager, fileSelectable, true, listener, infoEnabled);
    }

    public FileViewHolder(@NonNull View itemView, @NonNull SelectionManager selectionManager, boolean fileSelectable,
                          boolean folderSelectable, @NonNull ItemListener listener,
                          boolean infoEnabled) {
        // The superclass keeps selectionManager, which bind and onClick use through the inherited
        // field.
        super(itemView, selectionManager);
        this.fileSelectable = fileSelectable;
        this.folderSelectable = folderSelectable;
        this.listener = listener;
        this.infoEnabled = infoEnabled;

        // The root view's clicks fall through to the final else branch of onClick, because the
        // root's id matches none of the button ids.
        itemView.setOnClickListener(this);

        fileLayout = (RelativeLayout)itemView.findViewById(R.id.file_layout);
        folderLayout = (RelativeLayout)itemView.findViewById(R.id.folder_layout);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        pageNumsView = (TextView) itemView.findViewById(R.id.file_page_nums);
        viewModeButton = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeButton != null) {
            viewModeButton.setOnClickListener(this);
        }
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButton != null)
            infoButton.setOnClickListener(this);
        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        // The web and whiteboard indicators are hidden once here, and bind never changes them
        // again.
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }
        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }
        cancelButton = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        mediaPlayIcon = (ImageView) itemView.findViewById(R.id.iv_media_play);

        gifPlayButton = (ImageView) itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusView = (TextView) itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = (LinearLayout) itemView.findViewById(R.id.list_signee);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }

        if (signButton != null) {
            signButton.setOnClickListener(this);
        }

        signIndicator = (ImageView) itemView.findViewById(R.id.iv_sign_indicator);
        // Hidden at construction. bind shows it only for local sign-folder items whose shared flag
        // is set.
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }

        this.thumbnailLayout = itemView.findViewById(R.id.layout_thumbnail);
    }

    /**
     * Resets each view for a recycled holder. Name and page count come first, then modified time,
     * selection visuals, info and view-mode buttons, icons, upload and cancel state, and finally
     * the signature status. The signature step runs last, so it can override the info button
     * visibility chosen earlier.
     */
    public void bind(@NonNull FileItem item, int position, boolean showOptionButton, ViewMode viewMode, BitFlags bitFlags) {
        this.item = item;
        this.viewMode = viewMode;
        if (nameView != null) {
            // Item type 10 shows a fixed folder label instead of the title. The same type picks
            // the email folder icons below.
            if (item.getItemType() == 10) {
                nameView.setText(R.string.Emails_Folder);
            } else {
                nameView.setText(item.getTitle());
            }
        }

        if (pageNumsView != null) {
            if (item.getFolder() != null && item.getFolder().getOwnerFile() != null) {
                int pageCount = item.getFolder().getOwnerFile().getPageCount();
                // The page count is shown only from two pages up. With a count of 3, the _Pages
                // string is formatted with 3 and shown at 60% opacity; with a count of 1 or no
                // owner file, the view is hidden.
                if (pageCount >= 2) {
                    String pageNums = BinderSdkController.getAppContext().getString(R.string._Pages, pageCount);
                    pageNumsView.setText(pageNums);
                    pageNumsView.setAlpha(0.6f);
                    pageNumsView.setVisibility(View.VISIBLE);
                } else {
                    pageNumsView.setVisibility(View.GONE);
                }
            } else {
                pageNumsView.setVisibility(View.GONE);
            }
        }

        showModified(item);

        if (viewModeButton != null) {
            // The button shows the icon of the mode it would switch to: the collection icon while
            // in list mode, and the list icon otherwise.
            viewModeButton.setImageResource(this.viewMode == ViewMode.LIST ?
                    R.drawable.file_action_collection : R.drawable.file_action_list);
        }
        if (this.viewMode == ViewMode.LIST && folderLayout != null) {
            folderLayout.setBackgroundResource(0);
        } else if (folderLayout != null) {
            folderLayout.setBackgroundResource(R.drawable.list_selector);
        }

        if (folderLayout != null) {
            // In selection mode, a holder that is not selectable is drawn at 0.3 opacity, so
            // entries that cannot be picked look disabled. Outside selection mode, it is drawn at
            // full opacity.
            folderLayout.setAlpha(selectionManager.isSelectionMode() && !selectable ? 0.3f : 1f);
        }

        if (checkBox != null) {
            if (item.isLocal()) {
                checkBox.setVisibility(fileSelectable && selectionManager.isSelectionMode() ? View.VISIBLE : View.GONE);
            } else {
                // A remote item shows its checkbox only in selection mode, only when
                // folderSelectable is set, and only when it is signable or the manager shows
                // checks. Its border always follows the selected state of this position.
                boolean isVisible = selectionManager.isSelectionMode() && folderSelectable && (item.isSignable() || selectionManager.isCheckVisible());
                checkBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);

                if (fileLayout != null) {
                    if (selectionManager.isSelected(position, 0L)) {
                        Drawable d = fileLayout.getContext().getResources().getDrawable(R.drawable.file_item_border_selected);
                        d.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                        fileLayout.setBackground(d);
                    } else {
                        fileLayout.setBackgroundResource(R.drawable.item_border);
                    }
                }
            }
            // The checked state is reset from the manager on every bind, so a recycled holder
            // never keeps the previous row's check.
            checkBox.setChecked(selectionManager.isSelected(position, 0L));
        }
        if (infoButton != null) {
            // The info button is hidden in selection mode, for items that are not signable, for
            // sign-folder items, or when info is disabled. For example, a signable remote item
            // outside selection mode with info enabled shows it. A local item also needs
            // showOptionButton to be true.
            boolean hideInfo = selectionManager.isSelectionMode();
            if (!item.isSignable() || item.isSignFolderItem()) {
                hideInfo = true;
            }

            if (!infoEnabled) {
                hideInfo = true;
            }

            if (item.isLocal()) {
                infoButton.setVisibility(showOptionButton && !hideInfo ? View.VISIBLE : View.GONE);
            } else {
                infoButton.setVisibility(hideInfo ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeButton != null) {
            // The view-mode button appears only outside selection mode and only for items that
            // report isSelectable.
            viewModeButton.setVisibility(selectionManager.isSelectionMode() || !item.isSelectable() ? View.GONE : View.VISIBLE);
        }

        if (mediaPlayIcon != null) {
            mediaPlayIcon.setVisibility(item.isSignable() ? View.VISIBLE : View.GONE);
        }

        // Local items get static folder icons whose size depends on the view mode. Other items go
        // through loadThumbnail, once for the small icon and once for the thumbnail view.
        if (item.isLocal()) {
            if (iconView != null) {
                if (item.isSignFolderItem()) {
                    if (this.viewMode == ViewMode.LIST) {
                        iconView.setImageResource(R.drawable.sign_folder);
                    } else {
                        iconView.setImageResource(R.drawable.folder_sign_small);
                    }

                    signIndicator.setVisibility(item.isSharedFlag() ? View.VISIBLE : View.GONE);
                } else {
                    int itemType = item.getItemType();
                    if (this.viewMode == ViewMode.LIST) {
                        iconView.setImageResource(itemType == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        iconView.setImageResource(itemType == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    signIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (iconView != null) {
                loadThumbnail(iconView, true);
            }
            if (thumbnailView != null) {
                loadThumbnail(thumbnailView, false);
            }
        }

        if (uploadProgress != null) {
            // The progress bar starts hidden and is tagged with the bound item, so code that
            // updates the upload progress can check that the holder still shows that item.
            uploadProgress.setVisibility(View.GONE);
            uploadProgress.setTag(item);
        }

        if(cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        if (item.isSignatureFile()) {
            SignatureFile signatureFile = (SignatureFile)item.getItem();
            int status = signatureFile.getStatus();
            // The signature status picks one of three displays. Statuses 0 and 40 show the VOID
            // label; 20 shows the pending signees and maybe action buttons; 30 shows the Signed
            // label. Any other status leaves these views as they were.
            switch (status) {
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        showSignees(signatureFile);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    SignatureRequest signeeRequest = signatureFile.getCurrentSignee();
                    if (actionContainer != null && signeeRequest != null) {
                        // The sign and decline buttons appear only when the current signee is the
                        // user and has not yet submitted. Otherwise the action container is
                        // hidden.
                        if (signeeRequest.getActor().isMyself() && !signeeRequest.isSubmitted()) {
                            actionContainer.setVisibility(View.VISIBLE);
                            Binder2 binder2 = new Binder2();
                            binder2.setObjectId(item.getItem().getObjectId());
                            if (binder2.isReadOnly()) {
                                signButton.setEnabled(false);
                                declineButton.setEnabled(false);
                                Context context = declineButton.getContext();
                                declineButton.setTextColor(ContextCompat.getColor(context, R.color.mxGrey20));
                            } else if(bitFlags != null) {
                                // With bit flags, bit 10 enables both buttons and colors the
                                // decline text as danger. When the bit is clear, both buttons are
                                // disabled and the decline text is grey.
                                signButton.setEnabled(bitFlags.isBit10Set());
                                declineButton.setEnabled(bitFlags.isBit10Set());

                                Context context = declineButton.getContext();
                                declineButton.setTextColor(ContextCompat.getColor(context, bitFlags.isBit10Set() ? R.color.mxColorDanger : R.color.mxGrey20));
                            } else {
                                signButton.setEnabled(true);
                                declineButton.setEnabled(true);
                                Context context = declineButton.getContext();
                                declineButton.setTextColor(ContextCompat.getColor(context, R.color.mxColorDanger));
                            }
                        } else {
                            actionContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 30:
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showSignees(SignatureFile signatureFile){
        // Clears the rows from any earlier bind, because a recycled holder would otherwise add a
        // second copy of the signee list.
        signeeList.removeAllViews();
        for (SignatureRequest signeeRequest : signatureFile.getPendingSignees()) {
            LayoutInflater inflater = LayoutInflater.from(signeeList.getContext());
            // Inflated with the list as parent, so the layout parameters resolve against it. The
            // row is not attached until addView at the end of the loop.
            View convertView = inflater.inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView imageView = (MXAvatarImageView)convertView.findViewById(R.id.iv_icon);
            imageView.setShapeType(0);
            imageView.showAvatar(AvatarUtils.getLargeAvatar(signeeRequest.getActor()),
                    NameUtils.getAvatarName(signeeRequest.getActor()));
            TextView nameView = (TextView)convertView.findViewById(R.id.tv_name);
            nameView.setText(NameUtils.getDisplayName(signeeRequest.getActor()));
            TextView statusView = (TextView)convertView.findViewById(R.id.tv_status);
            TextView subTitleView = (TextView)convertView.findViewById(R.id.tv_sub_title);
            TextView reasonView = (TextView)convertView.findViewById(R.id.tv_decline_reason);
            // The subtitle and reason start hidden for every row. Only states 3 and 4 show the
            // subtitle, and only state 3 shows the reason.
            subTitleView.setVisibility(View.GONE);
            reasonView.setVisibility(View.GONE);
            int signingStatus = signeeRequest.getSigningState();
            switch (signingStatus) {
                case 0:
                    statusView.setText(R.string.VOID);
                    break;
                case 1:
                    statusView.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    // In state 2, the row reads YOUR_TURN when the signee is the user, and SIGNING
                    // otherwise.
                    if (signeeRequest.getActor().isMyself()) {
                        statusView.setText(R.string.YOUR_TURN);
                    } else {
                        statusView.setText(R.string.SIGNING);
                    }
                    break;
                case 3:
                    statusView.setText(R.string.DECLINED);
                    subTitleView.setVisibility(View.VISIBLE);
                    reasonView.setVisibility(View.VISIBLE);
                    // The declined text is followed by a relative time from the request's updated
                    // time, and the reason is wrapped by the double_quotation format.
                    subTitleView.setText(signeeList.getContext().getString(R.string.Declined_to_sign) + " "
                            + AppUiUtils.formatRelativeDateTime(subTitleView.getContext(), signeeRequest.getUpdatedTime()));
                    reasonView.setText(BinderSdkController.getFormattedString(R.string.double_quotation,
                            signeeRequest.getDeclineReason()));
                    break;
                case 4:
                    statusView.setText(R.string.Signed);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(signeeList.getContext().getString(R.string.Signed) + " "
                            + AppUiUtils.formatRelativeDateTime(subTitleView.getContext(), signeeRequest.getUpdatedTime()));
                    break;
                case 5:
                    statusView.setText(R.string.CANCELED);
                    break;
            }
            signeeList.addView(convertView);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Keeps the checkbox in line with the activated state whenever the selection logic changes
        // it.
        super.setActivated(activated);
        if (checkBox != null) {
            checkBox.setChecked(activated);
        }
    }

    private void loadThumbnail(ImageView imageView, boolean isIcon) {
        // Uses the item's folder page. A null page means there is no page image, so a large
        // file-type icon is shown.
        Page2 page = item.getFolder();
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }

        // Outside tile mode, a holder that is not selectable gets only the small file-type icon,
        // and no page image is loaded.
        boolean playSigningItem = viewMode == ViewMode.TILE ? true : false;
        if(!playSigningItem && !selectable) {
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (imageView != null) {
                EntityBase file = item.getItem();
                if (file instanceof BoardFile) {
                    imageView.setImageResource(FileUtils.getFileIconRes((BoardFile) file, false));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default);
                }
            }
        } else if (page == null) {
            // The Glide tag is cleared before a static resource is set, so a recycled view keeps
            // no tag from an earlier page load.
            imageView.setTag(R.id.glide_image_view_tag, null);

            EntityBase file = item.getItem();
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            if (file instanceof BoardFile) {
                imageView.setImageResource(FileUtils.getFileIconRes((BoardFile) file, true));
            } else {
                imageView.setImageResource(R.drawable.file_type_default_large);
            }
        } else if (page.getPageType() == 0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideImageHelper.loadPageThumbnailDefault(page, imageView);
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(BinderSdkController.getColor2(R.color.file_preview_bg_color));
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (page.isGif()) {
                // Large GIFs wait for a tap on the play button unless they load automatically
                if(!AppUiUtils.isAutoPlayGifEnabled()) {
                    // With auto-play off, a GIF loads at once if it is cached, has no original
                    // resource, or is at most 2097152 bytes long. For example, an uncached GIF of
                    // 3,000,000 bytes shows the play button instead, while one of 1,000,000 bytes
                    // loads directly.
                    if (page.isCached() || page.getOriginalResource() == null || page.getOriginalResource().getContentLength() <= 2097152L) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        PageUtils.loadThumbnail(page, imageView);
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            // The tags give onClick the page and the target image view, because
                            // one click handler serves both loadThumbnail calls.
                            gifPlayButton.setTag(R.id.tag_key_1, page);
                            gifPlayButton.setTag(R.id.tag_key_2, imageView);
                        }
                    }
                } else {
                    if (gifPlayButton != null) {
                        gifPlayButton.setVisibility(View.GONE);
                    }
                    PageUtils.loadThumbnail(page, imageView);
                }
            } else if (page.getPageType() == 60 && !page.hasThumbnail()) {
                imageView.setTag(R.id.glide_image_view_tag, null);
                imageView.setImageResource(R.drawable.file_type_url_large);
            } else {
                GlideImageHelper.loadPageThumbnailDefault(page, imageView);
            }
            if (thumbnailLayout != null) {
                thumbnailLayout.setBackgroundColor(BinderSdkController.getColor2(R.color.file_preview_bg_color));
            }
        }
    }    
}

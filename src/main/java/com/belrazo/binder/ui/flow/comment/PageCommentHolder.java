/*
 * Binds a position comment on a page into a list row: a page preview with the comment's pin drawn
 * on it, and below it an optional text block with the author's avatar, name, time and rich-text
 * comment. setArguments, when called before setEntity, lets a page id, binder id and pin
 * coordinates from a Bundle replace the entity's own page. setEntity resolves the page, and
 * onItemSelected draws everything. The preview comes from the page's cached thumbnail file or,
 * when none exists yet, from the path uploadThumbnail reports.
 */
package com.belrazo.binder.ui.flow.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.common.framework.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PageCommentHolder extends TodoViewHolder<CommentPosition> {
    /**
     * Page whose thumbnail is drawn; setEntity sets it either from the arguments Bundle or from
     * the entity.
     */
    private Page2 page;
    private PositionCommentPreview pagePreview;
    private RelativeLayout textCommentLayout;
    private MXAvatarImageView avatarView;
    private NameAndTimeTextView nameAndTimeView;
    private FlexibleRichTextView commentView;
    /**
     * Optional Bundle that is read only inside setEntity, so it must be set before setEntity to
     * have any effect.
     */
    private Bundle arguments;

    /**
     * Pin coordinates from the arguments Bundle, already truncated to whole numbers; they are used
     * only when the entity has no id.
     */
    private float pinX;
    private float pinY;
    /**
     * Picks the text block background in onItemSelected: the list item drawable when true, none
     * when false.
     */
    private boolean selected = true;

    public PageCommentHolder(Context context, View itemView,
                             TodoActionListener listener) {
        this(context, itemView, listener, false);
    }

    public PageCommentHolder(Context context, final View itemView,
                             TodoActionListener listener, boolean readOnly) {
        super(context, itemView, listener, readOnly);

        pagePreview = (PositionCommentPreview) itemView.findViewById(R.id.page_preview);
        // Read-only rows get no click handler, so tapping the preview does nothing there.
        if (!readOnly) {
            pagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (todo != null) {
                        // A new Binder2 carrying only the to-do's object id identifies the binder
                        // when opening the comment's page.
                        Binder2 binderObject = new Binder2();
                        binderObject.setObjectId(todo.getObjectId());
                        NavigationHelper.openPage(PageCommentHolder.this.context, binderObject, entity.getPage());
                    }
                }
            });
        }

        textCommentLayout = (RelativeLayout)itemView.findViewById(R.id.layout_text_comment);
        // Hidden until onItemSelected finds comment text to show.
        textCommentLayout.setVisibility(View.GONE);

        avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);

        nameAndTimeView = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);

        commentView = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImageClick(ImageView view) {
                // The image's tag holds its URL string; images with no tag or an empty one ignore
                // the click.
                String url = (String) view.getTag();
                if (!TextUtils.isEmpty(url)) {
                    URL u = null;
                    try {
                        u = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    ViewUtils.openUrl(BinderSdkController.getAppContext(), u);
                }
            }

            @Override
            public void onElementClick(BBCodeElement code) {

            }

            @Override
            public void onViewClick(View v) {

            }

            @Override
            public void onViewDoubleClick(View v) {

            }

            @Override
            public boolean onViewLongClick(View v) {
                // Long presses on the rich text are forwarded to the row, so the row's own
                // long-press handling runs wherever the user presses.
                itemView.performLongClick();
                return true;
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });
    }

    private void showPreview(String filePath) {
        // Index 0 and the argument pins are the defaults for a comment without an id; an entity
        // with an id supplies its own index and coordinates instead.
        int commentIndex = 0;

        int pinX = (int) this.pinX;
        int pinY = (int) this.pinY;
        if (!TextUtils.isEmpty(entity.getId())) {
            commentIndex = entity.getCommentIndex();
            pinX = entity.getX();
            pinY = entity.getY();
        }
        // With no file path, a bitmap is built from the page's thumbnail drawable; otherwise the
        // preview loads the file. Page width and height are truncated to int in both cases.
        if (TextUtils.isEmpty(filePath)) {
            Drawable d = PageUtils.createThumbnailDrawable(page);
            Bitmap bitmap = AppUiUtils.drawableToBitmap(d);
            pagePreview.showPositionComment(bitmap, commentIndex, (int) page.getWidth(), (int) page.getHeight(), pinX, pinY, page.getVersion());
        } else {
            pagePreview.showPositionCommentFromFile(filePath, commentIndex, (int) page.getWidth(), (int) page.getHeight(), pinX, pinY, page.getVersion());
        }
    }

    private void updateChecklist() {
        // Nothing is drawn when no page was resolved.
        if (page != null) {
            String filePath = page.getThumbnailPath();
            if (TextUtils.isEmpty(filePath)) {
                // With no local thumbnail, the preview is drawn only once the callback completes
                // with a file path; progress and errors are ignored, so a failure leaves the
                // preview as it was.
                page.uploadThumbnail(new EntityBase.EntityCallback() {
                    @Override
                    public void onCompleted(String path, String filePath) {
                        showPreview(filePath);
                    }
                    @Override
                    public void onProgress(String path, long soFar, long total) {
                    }

                    @Override
                    public void onError(String path, int errorCode, String error) {
                    }
                });
            } else {
                showPreview(filePath);
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);

        if (selected) {
            textCommentLayout.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            textCommentLayout.setBackgroundDrawable(null);
        }

        // The preview update is posted to the preview's queue, so it runs on the UI thread after
        // the current binding finishes rather than inline.
        pagePreview.post(new Runnable() {
            @Override
            public void run() {
                updateChecklist();
            }
        });

        if ((!readOnly || todo.getTotalComments() == 0) && entity != null && !TextUtils.isEmpty(entity.getText())) {

            textCommentLayout.setVisibility(View.VISIBLE);

            BoardMember user = entity.getActor();

            if (nameAndTimeView != null) {
                nameAndTimeView.setNameAndTime(NameUtils.getDisplayName(user),
                        DateTimeUtil.formatDateTime(entity.getCreatedTime()));
            }

            // A missing actor yields a null avatar path rather than an avatar lookup on null.
            String avatarPath = user == null ? null : AvatarUtils.getLargeAvatar(user);
            if (avatarView != null) {
                avatarView.showAvatar(avatarPath, NameUtils.getInitials(user));
            }

            if (commentView != null) {
                String content = EntityUtils.getDisplayName(entity);
                if (entity.isModified()) {
                    // marker appended so the text view shows the comment as edited
                    String editedTip = content + "~!@#_EDIT_TAG_~!@#";
                    commentView.setText(editedTip);
                } else {
                    commentView.setText(content);
                }
            }
        } else {
            textCommentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEntity(CommentPosition entity) {
        super.setEntity(entity);

        // The arguments are used only when all four keys are present; if any key is missing, the
        // page comes from the entity.
        if (arguments != null
                && arguments.containsKey("pageId")
                && arguments.containsKey("binderId")
                && arguments.containsKey("x")
                && arguments.containsKey("y")) {
            String binderId = arguments.getString("binderId");
            String pageId = arguments.getString("pageId");
            // The built page carries only the binder id as its object id and the page id as its
            // entity id.
            page = new Page2();
            page.setObjectId(binderId);
            page.setEntityId(pageId);
            // x and y are read as floats and truncated, e.g. 12.7 becomes 12 before being stored
            // back in the float fields.
            pinX = (int) arguments.getFloat("x");
            pinY = (int) arguments.getFloat("y");
        } else {
            // super.setEntity has just set this.entity, so this reads the new comment's page.
            page = this.entity.getPage();
        }
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}

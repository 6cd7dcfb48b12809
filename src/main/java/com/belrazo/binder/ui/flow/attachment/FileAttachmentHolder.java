package com.belrazo.binder.ui.flow.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class FileAttachmentHolder extends TodoViewHolder<Page2> implements View.OnClickListener {
    private static final String TAG = FileAttachmentHolder.class.getSimpleName();
    private TextView titleView;
    private TextView fileInfoView;
    private ImageView picImage;
    private RelativeLayout picContainer;
    private ImageView playButton;
    private ViewGroup fileInfoLayout;
    private Listener actionListener;
    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView todoTitleView;
    private View lineLayout;
    private boolean todoVisible = true;

    /**
     * Shows the picture view with a static icon chosen from the file type, or the default file
     * icon when there is no page or the page has no file. It also hides the play button, so the
     * thumbnail-loading branch of onClick cannot be reached from this row.
     */
    private void bindFileIcon(boolean isThumb) {
        Page2 page = entity;
        picImage.setVisibility(View.VISIBLE);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        BoardFile file = page != null ? page.getFile() : null;
        if (file != null) {
            picImage.setImageResource(FileUtils.getFileIconRes(file, false));
        } else {
            picImage.setImageResource(R.drawable.file_type_default);
        }
        // Overwrites the image-loading tag on the view, replacing whatever value an earlier bind
        // left there, since the icon is now set directly from a resource.
        picImage.setTag(R.id.glide_image_view_tag, "");
        // Clear background
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    protected void updateChecklist() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateTodoFields() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(todoVisible && editable
                    && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void applyEditable(boolean editable) {
        super.applyEditable(editable);
        // Runs after the base call, so the visibility check sees whatever state the base class has
        // just applied.
        updateTodoFields();
    }

    public void setTodoVisible(boolean visible) {
        todoVisible = visible;
    }

    /**
     * Setting the state here still fires the change listener set in the constructor when the state
     * actually changes, so Listener is told and the title color updates.
     */
    protected void setTodoChecked(boolean checked) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(checked);
        }
    }

    public void setActionListener(Listener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onItemSelected(int position) {
        // While editing, the first position is not bound at all, not even by the base class, so
        // that row keeps whatever it last showed.
        if (editing && position == 0) {
            return;
        }
        super.onItemSelected(position);
        if (todoVisible) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            bindFileIcon(true);

            Page2 page = this.entity;
            if (page != null) {
                // Comes from the file when there is one, else from the page's type label; it is
                // used both as the fallback title and for the info line.
                String fileExt;
                BoardFile file = page.getFile();
                if (file != null) {
                    fileExt = FileInfoUtils.getFileDisplayName(file);
                } else {
                    fileExt = PageUtils.getTypeLabel(page);
                }

                String displayName = PageUtils.getDisplayName((EntityBase) page);
                // The page's display name wins; when it is empty the type text is used. For
                // example, a nameless page whose type text is "pdf" gets the title "pdf", and its
                // info line is built from "PDF".
                String title = TextUtils.isEmpty(displayName) ? fileExt : displayName;

                titleView.setText(title);
                long msgTime = page.getCreatedTime();
                com.belrazo.binder.model.entity.User2 sender = page.getCreator();
                setNameAndTime(sender, msgTime);
                // An empty type text shows the Unknown string instead of formatting an empty
                // value.
                if (!TextUtils.isEmpty(fileExt)) {
                    fileInfoView.setText(context.getString(R.string.x_file, fileExt.toUpperCase()));
                } else {
                    fileInfoView.setText(context.getString(R.string.Unknown));
                }
            } else {
                Log.w(TAG, "onBindViewHolder: no base object!");
            }
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        if (actionListener != null) {
            actionListener.onPictureAction(view, todo, entity);
        }
    }

    @Override
    protected boolean isEditable() {
        if (editable && todo != null && !todo.isCompleted()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The play button carries its page and target image view in the tag slots tag_key_1 and
        // tag_key_2. The thumbnail is loaded and the button hidden only when the page is present
        // and its M() check passes.
        if (id == R.id.iv_play_btn) {
            Page2 page = (Page2) view.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
            if (page != null && page.M()) {
                PageUtils.loadThumbnail(page, imageView);
                view.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            Listener listener = actionListener;
            if (listener != null) {
                ActionItem2 todo = this.todo;
                Page2 entity = this.entity;
                listener.onPictureAction(view, todo, entity);
            }
        } else {
            super.onClick(view);
        }
    }

    public interface Listener {
        void onPictureAction(View view, ActionItem2 flow, Page2 page);

        void onTodoChecked(CompoundButton buttonView, boolean isChecked);
    }

    /**
     * Builds an editable, non-read-only holder.
     */
    public FileAttachmentHolder(Context context, View itemView, TodoActionListener todoListener, View.OnClickListener clickListener) {
        this(context, itemView, todoListener, clickListener, false);
    }

    /**
     * Passes readOnly and its negation to the base class. The picture and play views are used
     * without null checks, so the layout must contain them, while the other views may be missing.
     * The picture starts hidden until bindFileIcon shows it.
     */
    public FileAttachmentHolder(Context context, View itemView, TodoActionListener todoListener, View.OnClickListener clickListener, boolean readOnly) {
        super(context, itemView, todoListener, readOnly, !readOnly);
        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        picImage = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picImage.setVisibility(View.GONE);
        picImage.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) itemView.findViewById(R.id.l_pic_container);

        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);

        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        updateTodoFields();
        todoTitleView = (TextView) itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            // The title color is taken from the switch's starting state, so it matches before any
            // change event fires.
            if (todoTitleView != null) {
                todoTitleView.setTextColor(BinderSdkController.getColor2(todoSwitch.isChecked() ?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the switch turns off the title alert in the base class;
                    // returning false leaves the touch to the switch so it can still toggle.
                    titleAlertEnabled = false;
                    return false;
                }
            });

            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Listener is read at change time, so a Listener set after construction still
                    // receives switch changes.
                    if (actionListener != null) {
                        actionListener.onTodoChecked(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(BinderSdkController.getColor2(isChecked ?
                            R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = itemView.findViewById(R.id.line_layout);
    }
}

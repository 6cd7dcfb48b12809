/*
 * Binds a board file, as one row of a to-do flow list, to its views: title, a file-type icon, a
 * file-name line, creator and time, and a to-do switch. The constructor looks up the views and
 * wires the listeners. bind(position) fills them when file info is visible and hides the info
 * block otherwise. The to-do option row shows only when file info is visible, the holder is
 * editable and a feature flag is on. Switch changes and picture taps go to a FileDetailsListener,
 * and other clicks go to the parent holder.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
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
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.util.StringUtil;

/**
 * File details view holder
 */
public class FileDetailsHolder extends TodoViewHolder<BoardFile> implements View.OnClickListener {
    private TextView titleView;
    private ImageView picSourceView;
    private ImageView playButton;
    private RelativeLayout picContainer;

    private ViewGroup fileInfoLayout;
    private TextView fileInfoView;
    private RelativeLayout todoOptionLayout;
    private BrandingSwitch todoSwitch;
    private TextView todoTitleView; //todo title view

    /**
     * Starts true, and the constructor's call to updateTodoFields always sees this default because
     * the setter cannot run before construction ends.
     */
    private boolean fileInfoVisible = true;

    /**
     * Receives switch changes and picture taps; while it is null, those events are dropped without
     * error.
     */
    private FileDetailsListener actionListener;
    private View lineView;

    /**
     * Only stores the flag: the info block follows it on the next bind, and the to-do option row
     * only on the next updateTodoFields or applyEditable call.
     */
    public void setFileInfoVisible(boolean fileInfoVisible) {
        this.fileInfoVisible = fileInfoVisible;
    }

    public FileDetailsHolder(Context context, View v, TodoActionListener todoActionListener,
                             View.OnClickListener clickListener) {
        this(context, v, todoActionListener, clickListener, false);
    }

    public FileDetailsHolder(Context context, View v, TodoActionListener todoActionListener,
                             View.OnClickListener clickListener, boolean editing) {
        super(context, v, todoActionListener, editing, !editing);

        fileInfoLayout = (ViewGroup) v.findViewById(R.id.layout_file_info);
        picSourceView = (ImageView) v.findViewById(R.id.iv_pic_src);
        picSourceView.setOnClickListener(this);
        picSourceView.setVisibility(View.GONE);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        playButton = (ImageView) v.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) v.findViewById(R.id.l_pic_container);

        fileInfoView = (TextView) v.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) v.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) v.findViewById(R.id.layout_todo_option);
        updateTodoFields();
        todoTitleView = (TextView) v.findViewById(R.id.switch_todo_title);

        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Sets the first title colour from the switch's checked state as inflated, before
                // any change event can fire.
                todoTitleView.setTextColor(
                        todoSwitch.isChecked() ?
                                BinderSdkController.getColor2(R.color.flow_todo_title_enable)
                                : BinderSdkController.getColor2(R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the switch clears the inherited titleAlertEnabled flag;
                    // returning false lets the switch still handle the touch and toggle.
                    titleAlertEnabled = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton view, boolean b) {
                    // Notifies the listener first and then recolours the title, so the colour
                    // tracks the state b for both user and programmatic toggles.
                    if (actionListener != null) {
                        actionListener.onTodoChecked(view, b);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(
                                b ? BinderSdkController.getColor2(R.color.flow_todo_title_enable)
                                        : BinderSdkController.getColor2(R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineView = v.findViewById(R.id.line_layout);
    }

    @Override
    protected boolean isEditable() {
        // Editing needs all three conditions: with editable true and a completed to-do this
        // returns false, and with no to-do it also returns false.
        return editable && todo != null && !todo.isCompleted();
    }

    @Override
    public void bind(int position) {
        // In editing mode the row at position 0 is left unbound and keeps whatever the views
        // already show.
        if (editing && position == 0)
            return;
        super.bind(position);
        if (fileInfoVisible) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            updateThumbnail(false);

            //set title, icon, user info and timestamp
            BoardFile file = entity;
            String title = PageUtils.getDisplayName(file);
            long timestamp = file.getCreatedTime();
            Page2 page = file.getFirstPage();
            // The creator comes from the first page, then from the original resource, and stays
            // null if neither gives one.
            User2 creator = null;
            if (page != null) {
                creator = page.getCreator();
            }
            if (creator == null) {
                BinderFileResource resource = file.getOriginalResource();
                if (resource != null) {
                    creator = resource.getCreator();
                }
            }

            titleView.setText(title);

            String fileTitle = FileInfoUtils.getFileDisplayName(file);
            if (!StringUtil.isNullOrEmpty(fileTitle)) {
                // A name such as "report" is upper-cased to "REPORT" and then placed in the x_file
                // format string.
                fileTitle = context.getString(R.string.x_file, fileTitle.toUpperCase());
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(fileTitle);
            } else {
                // Both branches make the line visible, so an empty or null name shows the Unknown
                // string rather than hiding the line.
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.Unknown));
            }

            // A null creator is passed through unchanged when neither the page nor the resource
            // gave one.
            setNameAndTime(creator, timestamp);
        } else {
            if (fileInfoLayout != null) {
                // Only the info block is hidden here, so the title and to-do views keep their
                // earlier content.
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void updateChecklist() {
        // Hides the to-do option row and shows the divider line instead.
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the picture view, hides the play button, and sets the generic icon for the file's type
     * instead of loading a preview.
     */
    private void updateThumbnail(boolean loadHighRes) {
        BoardFile file = entity;
        if (file == null) {
            return;
        }

        if (picSourceView != null) {
            picSourceView.setVisibility(View.VISIBLE);
        }

        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        if (file != null) {
            picSourceView.setImageResource(FileUtils.getFileIconRes(file, false));
        } else {
            picSourceView.setImageResource(R.drawable.file_type_default);
        }
        // Overwrites the tag stored under glide_image_view_tag on every call.
        picSourceView.setTag(R.id.glide_image_view_tag, "");
        if (picContainer != null) {
            // Removes any container background left from an earlier bind of this recycled view.
            picContainer.setBackgroundDrawable(null);
        }
    }

    public void updateTodoFields() {
        RelativeLayout optionLayout = todoOptionLayout;
        if (optionLayout != null) {
            // For example, with file info visible and editable true but the enable_todo_option
            // flag off, the row is GONE.
            optionLayout.setVisibility(fileInfoVisible
                    && editable
                    && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void applyEditable(boolean editable) {
        // The parent updates editable first, so updateTodoFields then reads the new value.
        super.applyEditable(editable);
        updateTodoFields();
    }

    protected void setTodoChecked(boolean isCompleted) {

        if (todoSwitch != null) {
            // CompoundButton fires its change listener when setChecked changes the state, so this
            // also calls onTodoChecked and recolours the title.
            todoSwitch.setChecked(isCompleted);
        }
    }

    public void setActionListener(FileDetailsListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on the whole row reaches the listener through the same onPicClick as a tap on the
        // picture.
        if (actionListener != null) {
            actionListener.onPicClick(view, todo, entity);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            // The play button carries its page and target image view as view tags; only a GIF page
            // loads its thumbnail there and hides the button, and any other case does nothing.
            Page2 page = (Page2) view.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                PageUtils.loadThumbnail(page, imageView);
                view.setVisibility(View.GONE);
                return;
            }
        } else if (id == R.id.iv_pic_src) {
            if (actionListener != null) {
                // Passes the tapped view together with the current to-do and bound file.
                actionListener.onPicClick(view, todo, entity);
            }
        } else {
            // Any other view id goes to the parent holder's click handling.
            super.onClick(view);
        }
    }

    /**
     * Implemented by the screen that owns the list, and set through setActionListener.
     */
    public interface FileDetailsListener {
        void onTodoChecked(CompoundButton buttonView, boolean isChecked);

        void onPicClick(View view, ActionItem2 todo, BoardFile file);
    }
}

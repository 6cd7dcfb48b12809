package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A meet participant's avatar: the picture at a path, or the initials of the name without one.
 */
public class MXRosterAvatarView extends MXAvatarImageView {

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatar(String path, String name) {
        showAvatar(path, name);
    }
}

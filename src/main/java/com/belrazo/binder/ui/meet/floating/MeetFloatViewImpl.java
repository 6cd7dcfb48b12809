/*
 * Shows a small floating overlay window during a meeting that holds a shared page or screen-share
 * view, a peer avatar, or a line of text, along with chat, audio and recording indicators that
 * callers set through the MeetFloatView methods. Each constructor creates and binds the presenter,
 * which is attached to this view once inflation finishes and is detached and cleaned up when the
 * view leaves its window. Showing and hiding the view add it to and remove it from the
 * WindowManager. Touches on the mask layer drag the window, and on release it snaps to one of
 * eight screen zones, while a tap opens full screen instead.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotation.shape.SvgElement;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.annotation.view.ViewFactoryProvider;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ScreenSize;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetSdk.RecordingState;
import com.belrazo.meetsdk.screenshare.ScreenShareProvider;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

/**
 * Implements PageControl so it can be handed to the annotation page views it creates; the
 * MeetFloatView methods are the ones that change what the window shows.
 */
public class MeetFloatViewImpl extends FrameLayout implements MeetFloatView, View.OnClickListener, PageControl {

    private static final String TAG = MeetFloatViewImpl.class.getSimpleName();

    // snap zone: 0 top right, 1 top left, 2 left center, 3 bottom left,
    // 4 bottom right, 5 right center, 6 bottom center, 7 top center
    private static int orientation = 0;
    private FloatPresenter presenter;
    private TextView topicView;
    private ViewGroup pageView;
    private FrameLayout pageContainer;

    private Indicator chatIndicator;
    private ImageView audioStateView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams maskLayoutParams;
    private FrameLayout.LayoutParams pageLayoutParams;
    private ImageView avatarView;

    /**
     * Tracks whether the window manager currently holds this view; it guards the addView,
     * removeView and updateViewLayout calls.
     */
    private boolean attached = false;
    /**
     * True when the window should be 37 dp wider than its square size.
     */
    private boolean widened = false;
    /**
     * Set when a Started recording state arrives; reported and cleared by onMeetEnded.
     */
    private boolean recording = false;

    private View recIndicationView;
    /**
     * Passed along in the quit broadcast sent by onMeetEnded.
     */
    private String orgId;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Takes a third of the screen's shorter side on phones and a quarter on tablets. For example,
     * a 1080x1920 phone gives 1080 / 3 = 360 px, and a 2560x1600 tablet gives 1600 / 4 = 400 px.
     */
    private int calcViewWidth() {
        ScreenSize ss = ViewUtils.getScreenSize(getContext());
        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + ss);
        int tolerance;
        if (AppUiUtils.isTablet(getContext()))
            tolerance = 4;
        else
            tolerance = 3;
        int w = 0;
        if (ss.width > ss.height) // screen is horizontally wide
        {
            w = ss.height / tolerance;
        } else {
            w = ss.width / tolerance;
        }
        return w;
    }

    /**
     * Binds the presenter with a null model. It is attached to this view later, in onFinishInflate
     * or attachPresenter, once the child views exist.
     */
    private void initPresenter() {
        presenter = new MeetFloatPresenter();
        presenter.bindModel(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

        // The window manager is kept for the add, update and remove calls. The view then starts
        // hidden through the superclass setter, which skips the override's window logic, so it
        // enters the screen only on setVisibility(VISIBLE).
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Now initialize the layout parameters
        super.setVisibility(View.GONE);

        windowParams = new WindowManager.LayoutParams(-1, 4);
        // From Android 8.0 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus and passes touches outside its bounds to the windows
        // behind it, so the app underneath stays usable.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // FLAG_SECURE keeps the window content out of screenshots and screen recordings while the
        // screenshot feature flag is off.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_screenshot)) {
            windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_SECURE;
        }

        // The window is square, width by width, and the widened form adds 37 dp to the width only.
        // For example, 360 px plus 111 px at density 3 gives 471 x 360.
        int width = calcViewWidth();
        windowParams.width = width;
        if (widened)
            windowParams.width += ViewUtils.dpToPx(getContext(), 37.0f);

        windowParams.height = width;
        windowParams.x = 0;
        windowParams.y = 0;
        // Because orientation is static, a view inflated later reopens in the zone the previous
        // one snapped to. With x and y at 0, the gravity alone places the window against that edge
        // or corner.
        windowParams.gravity = gravityForZone(orientation);

        // Page views are added at the full square size with a 2 px margin on every side.
        pageLayoutParams = new FrameLayout.LayoutParams(width, width);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        //mask
        maskLayoutParams = new WindowManager.LayoutParams(-1, 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        maskLayoutParams.format = PixelFormat.RGBA_8888;
        maskLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        maskLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view is not in a window yet, so this only clears the flag and keeps the width
        // computed above.
        setWidened(false);

        // Attaching last means the presenter starts with a view whose children and window
        // parameters are already set up.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Looks up the child views of the inflated layout. All ids must exist, since chatIndicator and
     * the mask are used without null checks.
     */
    private void initViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);
        // Chat visibility is read once, here, from the session config; this class does not repeat
        // the check later.
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(GONE);
        }

        // loaded but not applied to the view
        AnimationUtils.loadAnimation(ApplicationDelegate.getAppContext(), R.anim.rec_indication_anim);
        recIndicationView = super.findViewById(R.id.iv_rec_indication);

        // Drag and tap both go through the mask layer. The touch listener sees each event first,
        // and the click listener fires only when handleTouch returns false for both the down and
        // the up event.
        View maskLayout = findViewById(R.id.layout_mask);
        maskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Raw screen coordinates are used because the window moves under the finger, so
                // view-relative coordinates would shift with every layout update.
                return handleTouch(motionEvent.getAction(), motionEvent.getRawX(), motionEvent.getRawY());
            }
        });
        maskLayout.setOnClickListener(this);
    }

    /**
     * Looks the session controller up by the current meeting session key. When no controller or no
     * config is found, chat counts as enabled.
     */
    private boolean isChatEnabled() {
        // check the meet setting
        boolean isChatEnabled;
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getSessionKey(), "MeetSessionController");
        if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null)
            isChatEnabled = meetSessionController.getMeetSessionConfig().isChatEnabled();
        else
            isChatEnabled = true;//default
        return isChatEnabled;
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void onClick(View v) {
        // Only the mask layer's id leads to an action, which is to ask MeetFloatManager for full
        // screen.
        if (v.getId() == R.id.layout_mask) {
            MeetFloatManager.getInstance().switchToFullScreen();
        }
    }

    /**
     * Drives the drag. Down records where the finger grabbed the window, each move sets the
     * window's absolute top-left from the finger, and up either leaves a tap to the click listener
     * or snaps the window to a zone. Returning true consumes move events and drag releases.
     */
    private boolean handleTouch(int action, float x, float y) {
        switch (action) {
            // Top-left gravity makes windowParams.x and y absolute screen offsets for the drag,
            // and the recorded offset keeps the finger over the same point of the window.
            // Returning false lets the mask's own touch handling begin a possible click.
            case MotionEvent.ACTION_DOWN:
                int x1 = (int) x;
                int y1 = (int) y;

                recordTouchOffset(x1, y1);
                Log.d(TAG, "myLps=" + getLayoutParams());
                windowParams.gravity = Gravity.LEFT | Gravity.TOP;

                // downX and downY record where the current gesture started.
                downX = x1;
                downY = y1;
                return false;
            case MotionEvent.ACTION_UP:
                // A release within the touch slop on both axes counts as a tap. With a slop of 24
                // px, a move of 10 px right and 5 px down returns false, so the click listener
                // runs and the window is not snapped.
                int ts = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                int offX = (int) x - downX;
                int offY = (int) y - downY;
                if ((Math.abs(offX) < ts) && (Math.abs(offY) < ts)) {
                    return false;
                }

                // The zone comes from the window's top-left corner where the drag left it. That
                // zone's gravity with zero offsets then pins the window to the matching edge or
                // corner.
                orientation = getSnapZone(windowParams.x, windowParams.y);
                windowParams.gravity = gravityForZone(orientation);
                windowParams.y = 0;
                windowParams.x = 0;

                // The update is skipped unless the window manager holds the view and it is
                // visible, because updating a view the window manager does not hold throws.
                if (attached && (getVisibility() == VISIBLE))
                    windowManager.updateViewLayout(this, windowParams);
                downY = 0;
                downX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a touch offset of (80, 140), a finger at raw (500, 900) puts
                // the window's top-left at (420, 760).
                windowParams.x = (int) x - touchOffsetX;
                windowParams.y = (int) y - touchOffsetY;

                if (attached && (getVisibility() == VISIBLE))
                    windowManager.updateViewLayout(this, windowParams);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * On a wide screen, the vertical half picks top or bottom, and x picks left, centre or right
     * using a band of the view width plus a quarter on each side of the centre. On a 1920x1080
     * screen with w = 360, x below 960 - 180 - 90 = 690 is left and x above 1230 is right. So
     * (100, 200) gives 1, and (800, 200) gives 7.
     */
    private int getSnapZone(int x, int y) {
        ScreenSize ss = ViewUtils.getScreenSize(getContext());
        boolean horizontalWide = (ss.width > ss.height);
        int w = getWidth();
        int h = getHeight();
        if (horizontalWide) {
            if (y < ss.height / 2) {
                if (x < ss.width / 2 - w / 2 - w / 4) {
                    return 1; // top left
                } else if (x > ss.width / 2 + w / 2 + w / 4) {
                    return 0; // top right
                }
                return 7; // top center
            } else {
                if (x < ss.width / 2 - w / 2 - w / 4) {
                    return 3; // bottom left
                } else if (x > ss.width / 2 + w / 2 + w / 4) {
                    return 4; // bottom right
                }
                return 6; // bottom center
            }
        } else {
            // In portrait, the horizontal half picks the side, and the same band around the
            // vertical centre, based on h, picks top, centre or bottom. With a 1920 px tall screen
            // and h = 360, y below 690 is top and y above 1230 is bottom.
            if (x < ss.width / 2) {
                if (y < ss.height / 2 - h / 2 - h / 4) {
                    return 1; // top left
                } else if (y > ss.height / 2 + h / 2 + h / 4) {
                    return 3; // bottom left
                }
                return 2; // left center
            } else {
                if (y < ss.height / 2 - h / 2 - h / 4) {
                    return 0; // top right
                } else if (y > ss.height / 2 + h / 2 + h / 4) {
                    return 4; // bottom right
                }
                return 5; // right center
            }
        }
    }

    /**
     * Raw position of the current gesture's down event, reset to 0 after a snap. It is used only
     * to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Distance from the window's top-left to the finger at touch down, so moves keep that grab
     * point under the finger.
     */
    int touchOffsetX = 0;
    int touchOffsetY = 0;

    /**
     * Relies on computeFloatPosition, which assumes the window still sits in its snapped zone at
     * zero offset. For example, bottom right on 1080x1920 with a 360 px window is (720, 1560), so
     * a touch at (800, 1700) gives an offset of (80, 140).
     */
    private void recordTouchOffset(int x, int y) {
        Point point = computeFloatPosition();
        touchOffsetX = x - point.x;
        touchOffsetY = y - point.y;
    }

    /**
     * Maps each zone number to its edge or corner gravity. Any number outside 0 to 7 falls back to
     * top left.
     */
    private int gravityForZone(int zone) {
        int g;
        switch (zone) {
            case 1: // top left
                g = Gravity.LEFT | Gravity.TOP;
                break;
            case 7: // top center
                g = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 0: // top right
                g = Gravity.RIGHT | Gravity.TOP;
                break;
            case 5: // right center
                g = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 4: // bottom right
                g = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 6: // bottom center
                g = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 3: // bottom left
                g = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 2: // left center
                g = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            default:
                g = Gravity.TOP | Gravity.LEFT;
                break;
        }
        return g;
    }

    /**
     * Returns the top-left pixel the window occupies when snapped in the current zone with x and y
     * at 0, using the view's laid-out size. Before layout, getWidth and getHeight are 0, so
     * centred zones land exactly on the screen centre line.
     */
    private Point computeFloatPosition() {
        int w = getWidth();
        int h = getHeight();

        ScreenSize ss = ViewUtils.getScreenSize(getContext());

        Point position = new Point(0, 0);
        switch (orientation) {
            case 1: // top left
                break;
            case 7: // top center
                position.x = ss.width / 2 - w / 2;
                break;
            case 0: // top right
                position.x = ss.width - w;
                break;
            case 5: // right center
                position.y = ss.height / 2 - h / 2;
                position.x = ss.width - w;
                break;
            case 4: // bottom right
                position.y = ss.height - h;
                position.x = ss.width - w;
                break;
            case 6: // bottom center
                position.y = ss.height - h;
                position.x = ss.width / 2 - w / 2;
                break;
            case 3: // bottom left
                position.y = ss.height - h;
                break;
            case 2: // left center
                position.y = ss.height / 2 - h / 2;
                break;
            default:
                break;
        }

        return position;
    }

    @Override
    public void setVisibility(int visibility) {
        // Ties visibility to window membership. VISIBLE adds the view once, guarded by attached
        // because adding a view twice throws. Any other value removes the view only if it was
        // visible and attached. The super call comes last, so getVisibility still reports the old
        // state in these checks.
        if (visibility == View.VISIBLE) {
            if (!attached) {
                windowManager.addView(this, windowParams);
                attached = true;
            }
        } else {
            if (pageView != null) {
                boolean isAnnotationView = pageView instanceof AnnotationView2;
            }

            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                // Hiding also asks for the recording indicator to be turned off.
                setShowRecording(false);
            }
        }
        super.setVisibility(visibility);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Before attach, this only records the flag, which onFinishInflate and onAttachedToWindow
     * apply later. Once attached, the width is compared with the base square width so the 37 dp
     * step is added or removed at most once. With a base of 360 and a step of 111, widening 360
     * gives 471, and a second widen sees 471 > 360 and changes nothing.
     */
    public void setWidened(boolean widen) {
        widened = widen;

        if (!attached)
            return;

        int oldww = calcViewWidth();
        if (widened) {
            if (windowParams.width <= oldww) {
                windowParams.width += ViewUtils.dpToPx(getContext(), 37.0f);
            }
        } else {
            if (windowParams.width > oldww) {
                windowParams.width -= ViewUtils.dpToPx(getContext(), 37.0f);
            }
        }

        windowManager.updateViewLayout(this, windowParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        // Clearing attached stops later visibility changes from updating or removing a view the
        // window no longer holds. attachPresenter can attach the presenter again afterwards.
        attached = false;
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        attached = true;
        if (getVisibility() == VISIBLE) {
            // Reapplies the stored flag now that the window holds the view, so a widen requested
            // before attach takes effect.
            setWidened(widened);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged height={}", getHeight());
        getVisibility();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Attaches the same presenter instance again, for example after onDetachedFromWindow detached
     * it.
     */
    public void attachPresenter() {
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setSessionInfo(Page2 page) {
        Log.d(TAG, "showSharingPage()");
        // A null page, or a layout without the container, leaves the window unchanged. When no
        // view can be built for the page, the container is left empty.
        if (page == null || pageContainer == null)
            return;

        topicView.setVisibility(GONE);
        removeAvatar();
        pageView = null;
        pageView = createPageView(getContext(), page);
        pageContainer.removeAllViews();
        if (pageView != null) {
            pageContainer.addView(pageView, pageLayoutParams);
        }
    }

    @Override
    public void setUserName(String userName) {
        // The page and avatar are cleared even when the name is empty. In that case the text view
        // keeps its previous text and visibility.
        removeSharingView();
        removeAvatar();
        if (topicView != null && !TextUtils.isEmpty(userName)) {
            topicView.setText(ConversationUtils.formatPhoneNumber(userName));
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showUser(AudioComponentEntity peer) {
        if (peer == null) {
            Log.w(TAG, "showPeerAvatar(), <peer> cannot be null");
            return;
        }

        // The old avatar is removed here, so repeated calls replace the avatar view inside the
        // container.
        removeSharingView();
        removeAvatar();
        topicView.setVisibility(GONE);
        // Builds a fresh ImageView on each call. If the container is missing, the view is built
        // but never shown.
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String avatarUrl = AvatarUtils.getSmallAvatar(peer);
        GlideImageHelper.loadDefaultAvatar(avatarView, avatarUrl);

        if (pageContainer != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(2, 2, 2, 2);
            pageContainer.addView(avatarView, params);
        }
    }

    @Override
    public void setCurrentUser(AudioComponentEntity user) {
        if (null == user) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            return;
        }

        // VoIP is checked before telephony, so a user in both gets the VoIP icon. Both muted cases
        // share one icon, and a null user or a user in neither state shows audio off.
        if (user.isInVoipChannel()) {
            if (user.isVoipMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
            }
        } else if (user.isInTelephonySession()) {
            if (user.isTelephonyMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            }

        } else {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        }
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showStatus(int msgId) {
        removeSharingView();
        removeAvatar();
        if(topicView != null) {
            // msgId is a string resource id, resolved by setText.
            topicView.setText(msgId);
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setShowRecording(boolean showRecording) {
    }

    @Override
    public void setRecordingState(RecordingState state) {
        Log.i(TAG, "setRecordingState(), state={}", state);
        // The indicator is hidden first and shown only for Started, so every other state leaves it
        // hidden. Once set, recording stays true until onMeetEnded reports and clears it.
        if (recIndicationView != null) {
            recIndicationView.setVisibility(GONE);
            if (state == RecordingState.Started) {
                recording = true;
                recIndicationView.setVisibility(VISIBLE);
            } else if (state == RecordingState.Paused) {
                recIndicationView.setVisibility(GONE);
            }
        }
    }

    /**
     * Dismisses the floating window if it is showing, then sends a local quit broadcast. The
     * recording flag is read into the intent before it is reset, so the receiver learns whether a
     * Started state was seen since the flag was last cleared.
     */
    public void onMeetEnded() {
        if (MeetFloatManager.getInstance().isShowing()) {
            MeetFloatManager.getInstance().dismiss();
        }
        Intent intent = new Intent(IntentActions.quitMeetAction);
        intent.putExtra("key_is_recording", recording);
        recording = false;
        intent.putExtra("key_org_id", orgId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void removeSharingView() {
        if(pageContainer != null){
            pageContainer.removeView(pageView);
        }
        // Clearing the field keeps a later removal from acting on a view that is no longer shown.
        pageView = null;
    }

    public void removeAvatar() {
        if (pageContainer != null) {
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }

    @Override
    public void setChatBadge(int count) {
        if (chatIndicator != null) {
            chatIndicator.setNumber(count);
        }
    }

    public void onMeetStarted() {
    }

    @Override
    public void refreshPager() {
    }

    public void onSettingsChanged() {

    }

    public void onRosterChanged() {
    }

    public void onMeetLeft() {
    }

    @Override
    public void hideControls() {

    }

    @Override
    public void showControls() {
    }

    public void onAudioChanged() {
    }

    public void setHostMode(boolean isHost) {
    }

    public void onPageSwitched() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    /**
     * From here on, the PageControl callbacks do nothing or return null, false or 0, so calls an
     * annotation page view makes through this control have no effect on the window.
     */
    @Override
    public void showStampOverlay(SvgElement svgElement) {
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void addMarker(CommentPosition position) {
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
    }

    @Override
    public void selectAnnotation(BoardFile bindFile) {
    }

    @Override
    public boolean hasAnnotation(String s) {
        return false;
    }

    @Override
    public void removeAnnotation(String s) {
    }

    @Override
    public void moveViewport(float x, float y) {
    }

    @Override
    public void setShapeDrawTool(ToolType toolType) {
    }

    @Override
    public void showTextStyleSelectView(TextStyleData textStyleData, float x, float y) {
    }

    @Override
    public void addMediaRange(String s, long millis, long durationMillis) {
    }

    @Override
    public void addFileAnnotation(String mediaId, String title, String coverUrl, long duration, String uri, String id) {
    }

    @Override
    public void showBubblePlayIndicator(boolean visible, RectF r) {
    }

    @Override
    public void showSelectContextMenu(RectF bounds, ToolType erasable, boolean clearDrawings) {
    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void setPenColorAndWidth(Integer color, float width) {

    }

    @Override
    public void showBubbleText(String s, float x, float y, Integer color, float strokeSize, Integer backgroundColor, float backgroundOpacity, Typeface fonts) {

    }

    @Override
    public void addNote(PageElement element) {
    }

    @Override
    public String formatDate(Date date) {
        // Callers receive null rather than a formatted date.
        return null;
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void showSelfVideo() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void commitEdits() {
    }

    @Override
    public void openInitialsPad() {
    }

    @Override
    public void hideSelectContextMenu() {
    }

    @Override
    public void openSignaturePad() {
    }

    @Override
    public void hideTextStyleSelectView() {
    }

    @Override
    public void saveAnnotations() {
    }

    @Override
    public void onPageContentChanged() {
    }

    @Override
    public void requestImageFromGallery() {
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
    }

    /**
     * A screen-share page gets the provider's container only while a meeting is in progress and
     * sharing is on, and a null provider yields null. Otherwise, including a share page without
     * active sharing, the page view factory builds the view.
     */
    private ViewGroup createPageView(Context context, Page2 page) {
        int pageType = page.getPageType();
        // screen share page
        if (pageType == 80) {
            LiveMeetManager.getInstance();
            if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInstance().isScreenSharing()) {
                ScreenShareProvider ssProvider = LiveMeetManager.getInstance().getScreenShareProvider();
                return ssProvider != null ? ssProvider.createContainer(getContext()) : null;
            }
        }

        // The cast requires the factory to return an AnnotationView2 for any non-null result. The
        // page is stored as the view's tag, and this class serves as its PageControl.
        pageView = ViewFactoryProvider.getFactory().createView(getContext(), pageType);
        if (pageView != null) {
            ((AnnotationView2) pageView).setPageControl(this);
            pageView.setTag(page);
        }
        return pageView;
    }
}

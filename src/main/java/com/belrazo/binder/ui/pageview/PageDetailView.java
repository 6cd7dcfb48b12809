/*
 * Drives an annotation page screen built from an inflated layout: it finds the toolbar, tool radio
 * group, colour palette, undo and redo buttons, thumbnail strip and alert views, then routes every
 * click through one onClick dispatcher to private handlers and on to a SignPageActions listener. A
 * presenter, created in each constructor and attached at the end of onFinishInflate, pushes tool
 * lists into setActiveTools. Those lists are filtered by a bit mask, tied to radio ids, and used
 * to show or hide the tool buttons. The annotation panel flag, the visibility of the tool list and
 * the lazily built stroke-size popup together decide what openAnnotationPanel,
 * showAnnotationButtons, showMainToolbar and toggleTools show. Pen, highlight and arrow colours
 * are static, so all instances share them, while stroke sizes and defaults belong to each
 * instance; a zero in any of them means "use the default".
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.pageview.AnnotationToolsPresenter;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.pageview.annotationtools.AnnotationToolItem;
import com.belrazo.binder.ui.util.ViewAnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.common.framework.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Abstract only so that subclasses can change the overridable hooks: hasSecondaryPanel,
 * isMainToolbarAllowed, shouldShowRecordAlert, selectDefaultTool and onToolbarVisibilityChanged.
 * All view wiring happens here in onFinishInflate, so a subclass layout must use the same view
 * ids.
 */
public abstract class PageDetailView extends RelativeLayout implements
        android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, AnnotationToolsView{
    /**
     * What the handler's only message means: it is sent 2000 ms after inflation and cancelled by
     * resetAndShowControls, onRecordClick, hideAnnotationControls and handleDelayedHide itself.
     */
    private static final int DELAY_HIDE = 1;

    /**
     * Seven ARGB colour ints: entry i fills palette button i+1 in onFinishInflate, and entry 6
     * also seeds the selected-colour swatch.
     */
    private static final int[] defaultColors = new int[] {
            0xff202020, 0xff333366,
            0xffff0000, 0xff0066de, 0xffff9900, 0xff00cc00, 0xffffff00
    };

    /**
     * Set to true only by updateVisibleTools when the tool it auto-checks is the picture radio.
     * Every direct tool click clears it, including a click on the picture tool itself.
     */
    private boolean pictureToolSelected;
    protected ImageView annotationButton;
    protected CheckBox laserPointCheckBox;
    private RadioGroup colorGroup;
    protected View mainToolbar;
    protected PageViewListener pageViewListener;
    protected SignPageActions actionListener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Only
     * DELAY_HIDE is handled; any other message code is ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DELAY_HIDE) {
                handleDelayedHide();
            }
        }
    };

    /**
     * Static, so a colour chosen on one instance is seen by every other instance in the process.
     * Zero means unset, and openAnnotationPanel then falls back to this instance's default colour.
     */
    private static int penColor;
    private static int highlightColor;
    private static int arrowColor;

    /**
     * Built lazily by showStrokeSizePopup and reused until a touch outside or dismissPopup sets it
     * back to null, after which the next call builds a fresh popup.
     */
    private PopupWindow sizePopup;
    private int defaultPenColor;
    /**
     * Stroke sizes follow the same rule as the colours: zero means "use the default", and the seek
     * bar writes values from 1 upward.
     */
    private int penStrokeSize;
    private int defaultPenSize;
    private int highlightStrokeSize;
    private int defaultHighlightColor;
    private int defaultHighlightSize;
    private int arrowStrokeSize;
    private int defaultArrowColor;
    private int defaultArrowSize;
    /**
     * Checked only by updateAnnotationButton, where it hides the laser checkbox. enableAnnotation
     * and disableAnnotation both clear it.
     */
    private boolean suppressed;
    /**
     * The logical panel state. openAnnotationPanel and selectTool read it, and it can differ from
     * what is on screen, for example after showAnnotationButtons reopens the tool list.
     */
    private boolean annotationPanelOpen;
    /**
     * Set through setTitleVisibility. While it is true, opening and closing the panel leave the
     * title panel's visibility alone.
     */
    private boolean titleLocked;
    private boolean annotationEnabled;
    /**
     * Cleared when the user closes the record alert, so showAlert does nothing until
     * disableAnnotation sets it back to true.
     */
    private boolean alertAllowed = true;
    private View closeView;
    /**
     * primaryView and the secondary views may be missing from a layout, so most uses check them
     * for null. isMainToolbarVisible is the exception and reads primaryView directly.
     */
    private View primaryView;
    protected View secondary1View;
    private View secondary2View;
    private View secondary3View;
    private View secondary4View;
    private View thumbnailsView;
    private HListView thumbListView;
    private ScrollView annotationButtonsScroll;
    private RadioGroup toolGroup;
    private Button doneButton;
    private ImageView moreButton;
    private TextView pageTitleView;
    private ImageView selectedToolIcon;
    private ColorButton selectedColorButton;
    private boolean thumbnailsEnabled;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private View undoRedoPanel;
    private ColorButton color1Button;
    private ColorButton color2Button;
    private ColorButton color3Button;
    private ColorButton color4Button;
    private ColorButton color5Button;
    private ColorButton color6Button;
    private ColorButton color7Button;
    private View titlePanel;
    private TextView recordAlertText;
    private View recordAlertClose;
    private ImageButton closeThumbsButton;
    /**
     * Read once in onFinishInflate to set the more button's visibility.
     */
    private boolean moreVisible = true;

    /**
     * Pushes each new stroke size to the selected swatch and the seven palette buttons, which are
     * registered as observers in onFinishInflate.
     */
    private ToolSizeObservable toolSizeObservable = new ToolSizeObservable();
    private Button fontDoneButton;
    private ImageButton fontAlignButton;
    private ImageButton fontStrikeButton;
    private ImageButton fontUnderlineButton;
    private ImageButton fontItalicButton;
    private ImageButton fontBoldButton;
    private LinearLayout fontMenuLayout;
    private AnnotationToolsPresenter pageDetailPresenter;
    /**
     * Maps view ids to tool types; it is filled in onFinishInflate and searched in reverse by
     * setShapeDrawTool. The laser checkbox id is included even though that checkbox is not in
     * toolGroup.
     */
    public SparseArray<ToolType> toolTypes = new SparseArray<ToolType>();
    /**
     * -1 turns filtering off, 0 removes every tool, and any other value keeps a tool only if bit
     * (type + 1) is set.
     */
    private int toolMask = -1;
    /**
     * The list that was last applied. filterTools removes items from the list it is given, so this
     * list holds only the items that passed every mask applied to it since it was stored.
     */
    private List<AnnotationToolItem> currentTools;
    private RadioButton selectRadio;
    private RadioButton textRadio;
    private RadioButton eraserRadio;
    private RadioButton pictureRadio;
    private RadioButton bubbleRadio;
    private RadioButton highlightRadio;
    private RadioButton drawRadio;
    private RadioButton arrowRadio;
    private RadioButton ovalRadio;
    private RadioButton lineRadio;
    private RadioButton rectangleRadio;
    private RadioButton indicatorRadio;

    /**
     * Every constructor builds and binds the presenter before the layout is inflated. The view
     * itself is attached to the presenter only at the end of onFinishInflate.
     */
    public PageDetailView(final Context context) {
        super(context);
        initPresenter();
    }

    public PageDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public PageDetailView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Returns null or empty input unchanged and returns null when the mask is 0; applyTools treats
     * null like an empty list and hides every tool. Worked example with mask 6 (binary 110): type
     * 0 needs bit value 2, so it stays; type 1 needs 4 and stays; type 2 needs 8, and 8 & 6 is 0,
     * so the iterator removes it from the caller's list.
     */
    private List<AnnotationToolItem> filterTools(final List<AnnotationToolItem> tools) {
        if (tools == null || tools.isEmpty()) {
            return tools;
        }

        if (toolMask != -1) {
            if (toolMask == 0) {
                return null;
            }

            final Iterator<AnnotationToolItem> itt = tools.iterator();
            while (itt.hasNext()) {
                AnnotationToolItem cur = itt.next();
                for (int i = 1; i < 12; i++) {
                    if ((toolMask & (1 << (cur.getType() + 1))) == 0) {
                        itt.remove();
                        break;
                    }
                }
            }
        }
        return tools;
    }

    /**
     * Positions must be written before the list is stored, because updateVisibleTools matches
     * radio ids against each item's position through isToolEnabled.
     */
    private void applyTools(final List<AnnotationToolItem> tools) {
        setViewIdForTools(tools);
        this.currentTools = tools;
        updateToolVisibility(tools);
    }

    /**
     * The progress and error callbacks from AnnotationToolsView are accepted and do nothing here.
     */
    @Override
    public void showError(final String error) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Entry point for the presenter: every incoming list passes through the current mask before it
     * is applied.
     */
    @Override
    public void setActiveTools(List<AnnotationToolItem> tools) {
        List<AnnotationToolItem> annotationToolItems = filterTools(tools);
        applyTools(annotationToolItems);
    }

    public void setAnnotationMoreButtonVisibility(boolean visible) {
    }

    /**
     * Calls the presenter directly, so it must not be used after onDetachedFromWindow, which sets
     * the presenter to null.
     */
    public void refreshTools() {
        setActiveTools(pageDetailPresenter.getAnnotationTools());
    }

    public void setCallback(final PageViewListener listener) {
        pageViewListener = listener;
    }

    /**
     * The default setters only store values. They take effect when the matching current colour or
     * size is still 0 at the time openAnnotationPanel or showStrokeSizePopup runs.
     */
    public void setDefaultArrowColor(final int color) {
        defaultArrowColor = color;
    }

    public void setDefaultArrowSize(final int size) {
        defaultArrowSize = size;
    }

    public void setDefaultHighlightColor(final int color) {
        defaultHighlightColor = color;
    }

    public void setDefaultHighlightSize(final int size) {
        defaultHighlightSize = size;
    }

    public void setDefaultPenColor(final int color) {
        defaultPenColor = color;
    }

    public void setDefaultPenSize(final int size) {
        defaultPenSize = size;
    }

    /**
     * The default annotation setting: the pen's, highlight's and arrow's sizes and colours.
     */
    public void setDefaultAnnotationStyle() {
        // Pen size 4 with palette entry 3; highlight and arrow size 9 with entry 6. These are used
        // only until the user picks a colour or moves the size slider.
        setDefaultPenSize(4);
        setDefaultPenColor(AnnotationStyle.COLORS[3]);
        setDefaultHighlightSize(9);
        setDefaultHighlightColor(AnnotationStyle.COLORS[6]);
        setDefaultArrowSize(9);
        setDefaultArrowColor(AnnotationStyle.COLORS[6]);
    }

    /**
     * When a subclass returns true, showPrimaryControls hides secondary1View instead of showing
     * it.
     */
    protected boolean hasSecondaryPanel() {
        return false;
    }

    /**
     * When false, neither showMainToolbar, showPrimaryControls nor onFinishInflate makes the main
     * toolbar visible.
     */
    protected boolean isMainToolbarAllowed() {
        return true;
    }

    /**
     * Id 0 leaves the current check alone. Trace: if the panel is closed, selectTool calls
     * updateVisibleTools, which checks the last enabled tool and opens the panel;
     * showAnnotationButtons then shows the tool list again.
     */
    protected void selectDefaultTool() {
        selectToolAndNotify(0);
    }

    /**
     * Clearing alertAllowed keeps further showAlert calls from bringing the alert back until
     * annotation is disabled.
     */
    private void hideAlert() {
        alertAllowed = false;
        if (secondary4View != null)
            secondary4View.setVisibility(View.GONE);
    }

    /**
     * True when at least one radio child is VISIBLE. A missing group counts as having no tools.
     */
    private boolean hasVisibleTools() {
        if (toolGroup == null) {
            return false;
        }
        int radioButtonCount = toolGroup.getChildCount();
        for (int i = 0; i < radioButtonCount; i++) {
            View v = toolGroup.getChildAt(i);
            if(v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from the constructors, so the model is bound before any views exist.
     */
    private void initPresenter() {
        pageDetailPresenter = new AnnotationToolsPresenterImpl();
        pageDetailPresenter.bindModel(getContext());
    }

    /**
     * Only drawing and shape tools qualify; openAnnotationPanel hides the colour swatch for
     * picture, text, bubble, eraser and select.
     */
    private boolean isShapeToolChecked() {
        if(toolGroup == null) {
            return false;
        }
        int selectedId = toolGroup.getCheckedRadioButtonId();
        return selectedId == R.id.annotation_draw
                || selectedId == R.id.annotation_highlight
                || selectedId == R.id.annotation_arrow
                || selectedId == R.id.annotation_line
                || selectedId == R.id.annotation_oval
                || selectedId == R.id.annotation_rectangle
                || selectedId == R.id.annotation_indicator;
    }

    /**
     * The main toolbar was shown or hidden (PageDetailActionPanel's onPanelHidden is the action
     * panel hiding, a different event).
     */
    protected void onToolbarVisibilityChanged() {
    }

    private void onAnyClick(final View v) {
        if (v.getId() == R.id.btn_font_bold) {
        }
    }

    /**
     * Runs the auto-hide as toggleTools(false), then removes any other queued DELAY_HIDE so it
     * cannot run a second time.
     */
    private void handleDelayedHide() {
        toggleTools(false);
        handler.removeMessages(DELAY_HIDE);
    }

    /**
     * Turns the checked radio id into its icon drawable id, and that drawable id then serves as
     * the tool key for isPenTool, isHighlightTool and isArrowTool. The result is 0 when there is
     * no group, no visible tool, nothing checked (-1) or an id not in the list;
     * openAnnotationPanel returns early on 0.
     */
    private int getSelectedToolResId() {
        if (toolGroup == null || !hasVisibleTools()) {
            return 0;
        }

        int res = toolGroup.getCheckedRadioButtonId();
        if (res == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        } else if (res == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        } else if (res == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        } else if(res == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        } else if(res == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        } else if(res == R.id.annotation_text) {
            return R.drawable.annotation_text;
        } else if(res == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        } else if(res == R.id.annotation_line) {
            return R.drawable.annotation_line;
        } else if(res == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        } else if(res == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        } else if(res == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        } else if(res == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }
        return 0;
    }

    /**
     * A record tap cancels any pending auto-hide before it notifies the listener.
     */
    private void onRecordClick(final View v) {
        handler.removeMessages(DELAY_HIDE);
        if (actionListener != null) {
            actionListener.onProgress(v);
        }
    }

    private void onRedoClick(final View v) {
        if (actionListener != null) {
            actionListener.onRedoClick(v);
        }
    }

    /**
     * Does nothing when the layout has no font menu. Otherwise the menu starts hidden and every
     * button it finds sends its clicks through onClick.
     */
    private void initFontMenu() {
        if (fontMenuLayout == null) {
            return;
        }
        fontMenuLayout.setVisibility(View.GONE);
        fontBoldButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if(fontBoldButton != null) {
            fontBoldButton.setOnClickListener(this);
        }
        fontItalicButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if(fontItalicButton != null) {
            fontItalicButton.setOnClickListener(this);
        }
        fontUnderlineButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if(fontUnderlineButton != null) {
            fontUnderlineButton.setOnClickListener(this);
        }
        fontStrikeButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if(fontStrikeButton != null) {
            fontStrikeButton.setOnClickListener(this);
        }
        fontAlignButton = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if(fontAlignButton != null) {
            fontAlignButton.setOnClickListener(this);
        }
        fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
        if(fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }
    }

    /**
     * Compares against drawable ids, so callers must pass the value returned by
     * getSelectedToolResId, not a view id.
     */
    private boolean isArrowTool(final int selected) {
        return selected == R.drawable.annotation_arrow;
    }

    /**
     * Always hides the main toolbar and the palette. Scrolling, the onEnabled(true) call and
     * hiding the secondary views happen only when the tool list goes from hidden to visible, so
     * repeated calls do not notify again.
     */
    private void showAnnotationButtons() {
        if (mainToolbar != null) {
            mainToolbar.setVisibility(GONE);
            onToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.VISIBLE) {
            annotationButtonsScroll.setVisibility(View.VISIBLE);
            // Posted so that fullScroll runs after the newly visible list has been laid out and
            // has a height to scroll through.
            annotationButtonsScroll.post(new Runnable() {
                @Override
                public void run() {
                    annotationButtonsScroll.fullScroll(View.FOCUS_DOWN);
                }
            });
            if (actionListener != null) {
                actionListener.onEnabled(true);
            }
            if(secondary1View != null) secondary1View.setVisibility(View.GONE);
            if(secondary2View != null) secondary2View.setVisibility(View.GONE);
            if(secondary3View != null) secondary3View.setVisibility(View.GONE);
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Works as a toggle: while the tool list is showing, reopening the panel hides it; otherwise
     * the selected-tool icon and swatch are cleared and the list is shown.
     */
    private void onSelectedToolClick(final View v) {
        if (annotationButtonsScroll.getVisibility() == VISIBLE) {
            openAnnotationPanel();
        } else {
            if(secondary1View != null) secondary1View.setVisibility(View.GONE);
            if(secondary2View != null) secondary2View.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.onViewSelected(v);
            }
            if (selectedToolIcon != null) {
                selectedToolIcon.setVisibility(View.GONE);
                // Resource 0 clears the icon, so a stale tool image does not flash the next time
                // the icon is shown.
                selectedToolIcon.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }
            showAnnotationButtons();
        }
    }

    private static boolean isHighlightTool(final int selected) {
        return selected == R.drawable.annotation_highlight;
    }

    /**
     * The reverse of showAnnotationButtons. onEnabled(false) goes out only when the tool list
     * actually changes from shown to GONE.
     */
    private void showMainToolbar() {
        if (mainToolbar != null && isMainToolbarAllowed()) {
            mainToolbar.setVisibility(View.VISIBLE);
            onToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.onEnabled(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        // Page listeners hear about visibility only while annotation is enabled.
        if (pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(false);
        }
    }

    /**
     * Despite its name, this only gates the auto-hide message scheduled in onFinishInflate.
     */
    protected boolean shouldShowRecordAlert() {
        return true;
    }

    /**
     * Passes the undo button view on to the listener's onScroll.
     */
    private void onUndoClick(final View v) {
        if (actionListener != null) {
            actionListener.onScroll(v);
        }
    }

    /**
     * When open is false it acts only if the tool list is on screen. The return value says whether
     * openAnnotationPanel was called, not whether the panel actually opened, since that call
     * returns early when no tool is checked.
     */
    private boolean showToolsIfAvailable(final boolean open) {
        if (!open && !isAnnotationButtonsVisible()) {
            return false;
        }
        openAnnotationPanel();
        return true;
    }

    public void onEnabledChanged(boolean enabled) {
    }

    /**
     * Pen, line, oval and rectangle share one colour and one stroke size, penColor and
     * penStrokeSize.
     */
    private static boolean isPenTool(int selected) {
        return selected == R.drawable.annotation_pen || selected == R.drawable.annotation_line
                || selected == R.drawable.annotation_oval || selected == R.drawable.annotation_rect;
    }

    /**
     * A null or empty list hides every radio child and clicks Done. A non-empty list changes the
     * buttons only while the tool list is on screen; otherwise they are refreshed later, when
     * selectTool or updateActions calls updateVisibleTools.
     */
    private void updateToolVisibility(List<AnnotationToolItem> tools) {
        if (toolGroup == null) {
            return;
        }

        boolean panelOpen = annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() == VISIBLE;
        if (tools == null || tools.isEmpty()) {
            int count = toolGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = toolGroup.getChildAt(i);
                child.setVisibility(GONE);
            }
            if (doneButton != null) {
                // performClick goes through onClick: the listener gets onSelectView and then the
                // panel closes.
                doneButton.performClick();
            }
        } else {
            if (panelOpen) {
                updateVisibleTools();
                showAnnotationButtons();
            }
        }
    }

    /**
     * The size setters notify the observers, but the colour setters do not; a colour reaches the
     * swatch only through openAnnotationPanel or onColorSelected.
     */
    private void setArrowSize(final int size) {
        arrowStrokeSize = size;
        toolSizeObservable.notifyChanged(size);
    }

    private void setHighlightColor(final int color) {
        // Writes a static field, so the change is visible to every instance.
        highlightColor = color;
    }

    private void setHighlightSize(final int size) {
        highlightStrokeSize = size;
        toolSizeObservable.notifyChanged(size);
    }

    private void setPenColor(final int color) {
        penColor = color;
    }

    private void setPenSize(final int size) {
        penStrokeSize = size;
        toolSizeObservable.notifyChanged(size);
    }

    /**
     * Type codes 0 to 11 map to radio ids; for example type 5 gets annotation_highlight, which
     * filterTools tests with bit 6. Any other type gets -1, which equals View.NO_ID and so matches
     * only a child that has no id.
     */
    private void setViewIdForTools(List<AnnotationToolItem> tools) {
        if (tools == null) {
            return;
        }
        for (final AnnotationToolItem tool : tools) {
            switch (tool.getType()) {
                case 0:
                    tool.setPosition(R.id.annotation_draw);
                    break;
                case 1:
                    tool.setPosition(R.id.annotation_text);
                    break;
                case 2:
                    tool.setPosition(R.id.annotation_rectangle);
                    break;
                case 3:
                    tool.setPosition(R.id.annotation_arrow);
                    break;
                case 4:
                    tool.setPosition(R.id.annotation_eraser);
                    break;
                case 5:
                    tool.setPosition(R.id.annotation_highlight);
                    break;
                case 6:
                    tool.setPosition(R.id.annotation_bubble);
                    break;
                case 7:
                    tool.setPosition(R.id.annotation_picture);
                    break;
                case 8:
                    tool.setPosition(R.id.annotation_oval);
                    break;
                case 9:
                    tool.setPosition(R.id.annotation_line);
                    break;
                case 10:
                    tool.setPosition(R.id.annotation_selecttool);
                    break;
                case 11:
                    tool.setPosition(R.id.annotation_indicator);
                    break;
                default:
                    tool.setPosition(-1);
                    break;
            }
        }
    }

    /**
     * Brings the action buttons up to date: the tools that show.
     */
    protected void updateActions() {
        updateVisibleTools();
    }

    /**
     * True only while a popup exists and the window reports it is showing.
     */
    public boolean isPopupShowing() {
        return sizePopup != null && sizePopup.isShowing();
    }

    /**
     * Dismissing fires the dismiss listener, which posts the panel restore, and clearing the field
     * makes the next showStrokeSizePopup build a new popup.
     */
    public void dismissPopup() {
        if (sizePopup != null) {
            sizePopup.dismiss();
            sizePopup = null;
        }
    }

    /**
     * Puts the tools back as they start: the annotation panel closed, the default tool selected.
     */
    public void resetTools() {
        // The order matters: closing first clears annotationPanelOpen, so selectTool(0) re-runs
        // updateVisibleTools, checks the last enabled tool and opens the panel again with the tool
        // list shown.
        closeAnnotationPanel();
        selectDefaultTool();
    }

    /**
     * Clears the flag before hiding, so showPrimaryControls and hideAnnotationControls stop
     * touching the strip.
     */
    protected void resetThumbnails() {
        thumbnailsEnabled = false;
        setThumbnailsVisible(false);
    }

    void hideAnnotationIcon() {
        if (annotationButton != null) {
            annotationButton.setVisibility(GONE);
        }
    }

    /**
     * firstView ends up as the last enabled child, not the first. For children [draw, text,
     * eraser] with draw and eraser enabled, eraser is checked. onToolSelected moves the chosen
     * tool to the end of the group, so the most recently selected tool is picked again while it
     * stays enabled.
     */
    public void updateVisibleTools() {
        if (currentTools == null || currentTools.isEmpty() || toolGroup == null) {
            return;
        }

        View firstView = null;
        int count = toolGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = toolGroup.getChildAt(i);
            final boolean toolEnabled = isToolEnabled(child, currentTools);
            child.setVisibility(toolEnabled ? View.VISIBLE : View.GONE);
            if (toolEnabled) {
                firstView = child;
            }
        }

        // The instanceof test also covers the case where no tool is enabled and firstView is still
        // null, so nothing is checked or opened.
        if (firstView instanceof Checkable) {
            ((Checkable) firstView).setChecked(true);
            if (firstView.getId() == R.id.annotation_picture) {
                pictureToolSelected = true;
            }
            onToolSelected(firstView);
        }
    }

    /**
     * Reads primaryView, not mainToolbar, with no null check, so the layout must contain the
     * primary view.
     */
    public boolean isMainToolbarVisible() {
        return primaryView.getVisibility() == VISIBLE;
    }

    public boolean isAnnotationButtonsVisible() {
        if(annotationButtonsScroll == null) {
            return false;
        }
        return annotationButtonsScroll.getVisibility() == VISIBLE;
    }

    /**
     * Reports the logical flag, which can be true while the tool list, not the panel, is on
     * screen.
     */
    public boolean isAnnotationPanelOpen() {
        return annotationPanelOpen;
    }

    /**
     * Cancels the pending auto-hide so the controls it shows are not hidden by a message already
     * queued.
     */
    protected void resetAndShowControls() {
        handler.removeMessages(DELAY_HIDE);
        showPrimaryControls();
    }

    /**
     * doneButton is used without a null check, so the layout must contain it. The title comes back
     * only while annotation is disabled and the title is not locked; the method ends with
     * showMainToolbar and the listener's onFinish.
     */
    public void closeAnnotationPanel() {
        annotationPanelOpen = false;
        doneButton.setVisibility(GONE);
        if (titlePanel != null) {
            if (!isAnnotationEnabled() && !titleLocked) {
                titlePanel.setVisibility(VISIBLE);
            }
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(GONE);
        }
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if(secondary1View != null) secondary1View.setVisibility(View.VISIBLE);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        showMainToolbar();
        if (actionListener != null) {
            actionListener.onFinish();
        }
    }

    /**
     * Returns early when no visible tool is checked. Only the first call after a close sets the
     * flag, shows Done and hides the title; every call hides the toolbar, tool list and palette
     * and shows undo, redo, the primary and secondary panels and the tool icon.
     */
    public void openAnnotationPanel() {
        int resId = getSelectedToolResId();
        if (resId == 0) {
            return;
        }
        if (!annotationPanelOpen) {
            annotationPanelOpen = true;
            doneButton.setVisibility(View.VISIBLE);
            if (titlePanel != null && !titleLocked) {
                titlePanel.setVisibility(View.GONE);
            }
            if (laserPointCheckBox != null)
                laserPointCheckBox.setChecked(false);
        }
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.onEnabled(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        if (pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(true);
        }
        if (primaryView != null) {
            primaryView.setVisibility(View.VISIBLE);
        }
        if (secondary1View != null) {
            secondary1View.setVisibility(View.VISIBLE);
        }
        if (secondary2View != null) {
            secondary2View.setVisibility(View.VISIBLE);
        }
        if (secondary3View != null) {
            secondary3View.setVisibility(View.VISIBLE);
        }
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(VISIBLE);
            selectedToolIcon.setImageResource(resId);
        }
        // Fill example: with setDefaultAnnotationStyle applied and nothing chosen yet, a pen,
        // line, oval or rectangle tool shows palette entry 3 at size 4. Other tools keep whatever
        // colour and size the swatch last had.
        if (selectedColorButton != null) {
            if (isPenTool(resId)) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }
                if (penStrokeSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penStrokeSize);
                }
            } else if (isHighlightTool(resId)) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }
                if (highlightStrokeSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightStrokeSize);
                }
            } else if (isArrowTool(resId)) {
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowStrokeSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowStrokeSize);
                }
            }

            // The swatch is shown only for drawing and shape tools, but the listener still
            // receives its colour, and the tool's drawable id with its stroke size.
            final boolean show = isShapeToolChecked();
            selectedColorButton.setVisibility(show ? VISIBLE : GONE);
            if (actionListener != null) {
                actionListener.onSelect(selectedColorButton.getFilledColor());
                actionListener.onSizeChanged2(resId, selectedColorButton.getStrokeSize());
            }
        }
        if (pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(true);
        }
    }

    public boolean isPictureToolSelected() {
        return pictureToolSelected;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    /**
     * Hides the controls and cancels any pending auto-hide. The thumbnail strip is touched only
     * while thumbnails are enabled.
     */
    protected void hideAnnotationControls() {
        handler.removeMessages(DELAY_HIDE);
        if(mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }
        if(thumbnailsView != null && thumbnailsEnabled) {
            thumbnailsView.setVisibility(View.GONE);
        }
        if(primaryView != null) {
            primaryView.setVisibility(View.GONE);
        }
        if(secondary1View != null) {
            secondary1View.setVisibility(View.GONE);
        }
        if(secondary2View != null) {
            secondary2View.setVisibility(View.GONE);
        }
        if(secondary3View != null) {
            secondary3View.setVisibility(View.GONE);
        }
        if(pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(true);
        }
    }

    public HListView getPageThumbListView() {
        return thumbListView;
    }

    /**
     * The main toolbar returns only when it is allowed, thumbnails are off and the shared
     * annotation style is not locked. secondary2View follows the panel flag.
     */
    protected void showPrimaryControls() {
        if(mainToolbar != null && isMainToolbarAllowed()) {
            if (!thumbnailsEnabled && !AnnotationStyle.getInstance().isLocked()) {
                mainToolbar.setVisibility(View.VISIBLE);
                onToolbarVisibilityChanged();
            }
        }
        if(primaryView != null) {
            primaryView.setVisibility(View.VISIBLE);
        }
        if(secondary1View != null) {
            secondary1View.setVisibility(hasSecondaryPanel() ? View.GONE :View.VISIBLE);
        }
        if(secondary2View != null) {
            secondary2View.setVisibility(annotationPanelOpen ? View.VISIBLE : View.GONE);
        }
        if(secondary3View != null) {
            secondary3View.setVisibility(View.VISIBLE);
        }
        if(thumbnailsView != null && thumbnailsEnabled) {
            thumbnailsView.setVisibility(View.VISIBLE);
        }
        if(pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(false);
        }
    }

    /**
     * Takes effect the next time updateAnnotationButton runs, which hides the laser checkbox while
     * suppressed.
     */
    public void suppress() {
        suppressed = true;
    }

    public void unsuppress() {
        suppressed = false;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The listener call is posted, so it runs after the current check-change dispatch has
        // returned. Only the laser checkbox is reported.
        if (buttonView.getId() == R.id.page_detail_laser_point && actionListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    actionListener.onLaserPointChecked(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * A single dispatcher for every registered view. After the matching branch, onAnyClick runs
     * for every click.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.page_annotation) {
            // The annotation button does not open the panel directly; selectDefaultTool goes
            // through selectTool(0), as traced in resetTools.
            selectDefaultTool();
        } else if (id == R.id.page_annotation_done) {
            // The listener is told about Done while the panel is still marked open, and only then
            // does closeAnnotationPanel run.
            if (actionListener != null) {
                actionListener.onSelectView(v);
            }
            closeAnnotationPanel();
        } else if (id == R.id.page_detail_close) {
            onCloseClick(v);
        } else if (id == R.id.page_record) {
            onRecordClick(v);
        } else if (id == R.id.page_detail_selected_tool) {
            onSelectedToolClick(v);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw
                || id == R.id.annotation_indicator) {
            // Any direct tool click resets the picture flag before onToolSelected moves the tool
            // and opens the panel.
            pictureToolSelected = false;
            onToolSelected(v);
        } else if (id == R.id.page_detail_selected_color) {
            showStrokeSizePopup(v);
        } else if (id == R.id.page_detail_color_1
                || id == R.id.page_detail_color_2
                || id == R.id.page_detail_color_3
                || id == R.id.page_detail_color_4
                || id == R.id.page_detail_color_5
                || id == R.id.page_detail_color_6
                || id == R.id.page_detail_color_7) {
            onColorSelected(v);
        } else if (id == R.id.txt_page_title) {
            onTitleClick(v);
        } else if (id == R.id.page_detail_undo) {
            onUndoClick(v);
        } else if (id == R.id.page_detail_redo) {
            onRedoClick(v);
        } else if (id == R.id.annotation_more) {
            onMoreClick(v);
        } else if (id == R.id.btn_close_record_alert) {
            hideAlert();
        }
        onAnyClick(v);
    }

    /**
     * childCount here holds the last index. For seven children, a target at index 2 is removed and
     * appended at index 6, and a target already at index 6 is left alone. The null check keeps a
     * null target, whose indexOfChild is -1, from being moved.
     */
    private void moveToEnd(final RadioGroup parent, final View target) {
        final int childCount = parent.getChildCount() - 1;
        final int childIndex = parent.indexOfChild(target);
        if (target != null && childIndex != childCount) {
            parent.removeView(target);
            parent.addView(target);
        }
    }

    private void onCloseClick(final View v) {
        if (actionListener != null) {
            actionListener.onCloseClick(v);
        }
    }

    /**
     * The colour is saved under the current tool's family; arrow colour is written straight to its
     * static field. For tools outside those families nothing is saved, but the swatch and the
     * listener still get the colour.
     */
    private void onColorSelected(final View v) {
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if(secondary1View != null) secondary1View.setVisibility(View.VISIBLE);

        if (colorGroup != null) {
            // Moving the chosen swatch to the end keeps the most recent colour in the last slot,
            // the same slot showStrokeSizePopup fills.
            moveToEnd(colorGroup, v);
        }
        final ColorButton colorButton = (ColorButton) v;
        final int color = colorButton.getFilledColor();
        int resId = getSelectedToolResId();

        if (isPenTool(resId)) {
            setPenColor(color);
        } else if (isHighlightTool(resId)) {
            setHighlightColor(color);
        } else if (isArrowTool(resId)) {
            arrowColor = color;
        }

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (v instanceof ColorButton) {
                // The stroke size is copied from the palette button, which learned the current
                // size from the observable.
                selectedColorButton.setStrokeSize(((ColorButton) v).getStrokeSize());
            }

            selectedColorButton.invalidate();
        }

        if (actionListener != null) {
            actionListener.onSelect(color);
        }
    }

    /**
     * The height is read before animating, and it is 0 if the strip has not been laid out yet.
     * Showing passes offset 0 with VISIBLE; hiding passes the full height with GONE.
     */
    public void setThumbnailsVisible(boolean visible) {
        if (thumbnailsView != null) {
            int thumbsHeight = thumbnailsView.getHeight();
            if (visible) {
                ViewAnimationHelper.hideWithSlide(thumbnailsView, 0, View.VISIBLE);
            } else {
                ViewAnimationHelper.hideWithSlide(thumbnailsView, thumbsHeight, View.GONE);
            }
        }
    }

    /**
     * Passes the more button view to the listener's onLongClick2.
     */
    private void onMoreClick(final View v) {
        if (actionListener != null) {
            actionListener.onLongClick2(v);
        }
    }

    /**
     * The first tool whose position matches the child id decides, so with duplicate positions the
     * earlier item wins. A child with no matching tool is treated as disabled and hidden.
     */
    private boolean isToolEnabled(final View child, final List<AnnotationToolItem> tools) {
        for (final AnnotationToolItem tool : tools) {
            if (child.getId() == tool.getPosition()) {
                return tool.isEnabled();
            }
        }
        return false;
    }

    /**
     * Visibility is applied right away; the lock is only stored and is read by later panel opens
     * and closes.
     */
    protected void setTitleVisibility(boolean locked, boolean visible) {
        if (titlePanel != null) {
            titlePanel.setVisibility(visible ? VISIBLE : GONE);
        }
        titleLocked = locked;
    }

    /**
     * Checked in order: a listener that can undo forces the controls on, as does open being true;
     * an open panel stays as it is; otherwise a visible tool list reopens the panel, and if there
     * is none the controls toggle. Auto-hide trace: two seconds after inflation, with the tool
     * list still GONE and primaryView visible, hideAnnotationControls runs.
     */
    protected void toggleTools(boolean open) {
        if (actionListener != null
                && actionListener.canUndo()) {
            showPrimaryControls();
            return;
        }
        if (open) {
            showPrimaryControls();
            return;
        }
        if (annotationPanelOpen) {
            return;
        }
        final boolean show = isMainToolbarVisible();
        if (!showToolsIfAvailable(false)) {
            if (show) {
                hideAnnotationControls();
            } else {
                showPrimaryControls();
            }
        }
    }

    /**
     * Selection changes from the group are ignored; each radio reports through its own click
     * listener and onClick instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * A non-zero id is checked with no null check on toolGroup. While the listener is editing,
     * only onLoad runs. Otherwise id 0 with the panel closed auto-picks a tool through
     * updateVisibleTools, the tool list is shown, and the checked id is reported if
     * triggerChangeCallback is true.
     */
    public void selectTool(int id, final boolean triggerChangeCallback) {
        if(id != 0) {
            toolGroup.check(id);
        }
        if(actionListener != null && actionListener.isEditing()) {
            actionListener.onLoad();
            return;
        }
        if(secondary1View != null) secondary1View.setVisibility(View.GONE);
        if(actionListener != null) actionListener.onNext();
        if(!annotationPanelOpen) {
            if (id == 0) {
                updateVisibleTools();
            }
        }
        showAnnotationButtons();
        if(triggerChangeCallback && actionListener != null && toolGroup != null) {
            actionListener.onToolChanged(toolGroup.getCheckedRadioButtonId());
        }
    }

    public void selectToolAndNotify(int id) {
        selectTool(id, true);
    }

    /**
     * Not focusable, so input stays with the window underneath, while outside touches reach the
     * interceptor as ACTION_OUTSIDE. The background colour has zero alpha, so nothing is drawn
     * behind the content.
     */
    protected PopupWindow createSizePopup(View v, final View.OnTouchListener listener1) {
        PopupWindow popup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0x00eeeeee));
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(listener1);
        return popup;
    }

    public void setOnActionPanelEventListener(final SignPageActions listener) {
        actionListener = listener;
    }

    public void setPageTitle(final String title) {
        if (pageTitleView != null) {
            pageTitleView.setText(title);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    /**
     * Looks up the view id registered for the type and selects it without the change callback.
     * Types with no entry are ignored.
     */
    public void setShapeDrawTool(ToolType type) {
        int index = toolTypes.indexOfValue(type);
        if(index != -1) {
            selectTool(toolTypes.keyAt(index), false);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    /**
     * The icon switches between edit and annotate only when a listener is set. Hiding the laser
     * option when it is not allowed also unchecks it, and that fires onCheckedChanged and the
     * posted listener call.
     */
    public void updateAnnotationButton(final boolean enabled,
                                       final boolean laserPointAllowed) {
        if (annotationButton != null) {
            if(actionListener != null) {
                if(actionListener.isEditing()){
                    annotationButton.setImageResource(R.drawable.note_edit);
                } else {
                    annotationButton.setImageResource(R.drawable.page_annotation);
                }
            }
            annotationButton.setVisibility(VISIBLE);
            annotationButton.setEnabled(enabled);
        }
        if (laserPointCheckBox != null) {
            laserPointCheckBox.setVisibility(laserPointAllowed
                    && !isSuppressed() ? VISIBLE : GONE);
            if (!laserPointAllowed) {
                laserPointCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Turns on user interaction through the shared controller, which affects more than this view,
     * and clears any suppression.
     */
    public void enableAnnotation() {
        BinderSdkController.getInstance().setUserInteractionEnabled(true);
        annotationEnabled = true;
        suppressed = false;
    }

    /**
     * Besides turning interaction off, it hides the alert and allows it to be shown again.
     */
    public void disableAnnotation() {
        BinderSdkController.getInstance().setUserInteractionEnabled(false);
        annotationEnabled = false;
        suppressed = false;
        if(secondary4View != null) secondary4View.setVisibility(View.GONE);
        alertAllowed = true;
    }

    public void toggleAnnotation() {
        // When the shared style's mode is 2, the toggle does nothing.
        if (AnnotationStyle.getInstance().getMode() == 2) {
            return;
        }

        // Runs the same state machine as the auto-hide first, then looks at whether the tool list
        // ended up on screen.
        toggleTools(false);
        boolean show = annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() == VISIBLE;
        if (show) {
            // With no visible tool, trigger the "more" button instead of opening the tools panel.
            if (!hasVisibleTools()) {
                if (moreButton != null)
                    moreButton.performClick();
            } else {
                showToolsIfAvailable(true);
            }
            return;
        }
    }

    /**
     * Shows nothing if the user closed the alert earlier or the layout has no alert view;
     * otherwise it reveals the view and sets the text.
     */
    public void showAlert(CharSequence text) {
        if (!alertAllowed) {
            return;
        }
        if (secondary4View == null) {
            return;
        }
        if (secondary4View.getVisibility() == GONE) {
            secondary4View.setVisibility(VISIBLE);
        }
        if(recordAlertText != null) recordAlertText.setText(text);
    }

    /**
     * The listener's onDetach runs first, then the palette replaces secondary1. colorGroup is used
     * without a null check, and every palette child is cast to ColorButton.
     */
    private void showStrokeSizePopup(final View v) {
        if(actionListener != null) actionListener.onDetach(v);
        showPanelState(true);
        Integer value = null;
        if (v instanceof ColorButton) {
            int selected = ((ColorButton) v).getFilledColor();
            int count = this.colorGroup.getChildCount();
            ColorButton child = null;
            int i = 0;
            for (; i < count; i++) {
                child = (ColorButton) this.colorGroup.getChildAt(i);
                if (selected == child.getFilledColor()) {
                    break;
                }
            }
            // When no palette colour matches, i equals the count, and nothing is moved.
            if (i >= 0 && i < colorGroup.getChildCount() && child != null) {
                moveToEnd(this.colorGroup, child);
            }
        }

        // The popup is built once and reused until it is dismissed and the field is cleared. The
        // tool in 'selected' is captured when the popup is built, so the seek bar keeps
        // writing to that tool's size for this popup's whole life.
        if (sizePopup == null) {
            final View view = View.inflate(getContext(), R.layout.page_detail_set_stroke_size,
                    null);
            final TextView strokeSizeValue = (TextView) view.findViewById(R.id.stroke_value);
            // A drawable id, not a view id, so the family checks below and onSizeChanged2 receive
            // the same kind of value as in openAnnotationPanel.
            final int selected = getSelectedToolResId();
            SeekBar strokeSizeBar = (SeekBar) view.findViewById(R.id.seek_stroke_size);
            strokeSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The seek bar is zero-based and sizes start at 1: progress 3 sets size 4 for
                    // the captured tool family and shows "4".
                    if (isPenTool(selected)) {
                        setPenSize(progress + 1);
                    } else if (isHighlightTool(selected)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowTool(selected)) {
                        setArrowSize(progress + 1);
                    }
                    strokeSizeValue.setText(String.valueOf(progress + 1));
                    if (actionListener != null) {
                        actionListener.onSizeChanged2(selected, progress + 1);
                    }
                }
            });

            // A non-family tool leaves value null, so the bar keeps its layout position and the
            // label is not set.
            if (isPenTool(selected)) {
                value = penStrokeSize == 0 ? defaultPenSize : penStrokeSize;
            } else if (isHighlightTool(selected)) {
                value = highlightStrokeSize == 0 ? defaultHighlightSize : highlightStrokeSize;
            } else if (isArrowTool(selected)) {
                value = arrowStrokeSize == 0 ? defaultArrowSize : arrowStrokeSize;
            }

            if (value != null) {
                // The listener is already attached, and SeekBar reports a changed programmatic
                // progress. So a default pen size of 4 sets progress 3 and writes 4 into
                // penStrokeSize; a value of 1 sets progress 0, leaves the progress unchanged, and
                // nothing is reported.
                strokeSizeBar.setProgress(value - 1);
                strokeSizeValue.setText(String.valueOf(value));
            }

            // A touch outside dismisses the popup and clears the field; returning false in every
            // case leaves the event to normal handling.
            View.OnTouchListener sizeListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE && sizePopup != null) {
                        sizePopup.dismiss();
                        sizePopup = null;
                        return false;
                    }
                    return false;
                }
            };

            sizePopup = createSizePopup(view, sizeListener);
            // The restore is posted so it runs after the dismissal: secondary3 comes back, the
            // palette gives way to secondary1, and the listener gets onToggle.
            sizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(secondary3View != null) secondary3View.setVisibility(View.VISIBLE);
                            showPanelState(false);
                            if (actionListener != null) {
                                actionListener.onToggle();
                            }
                        }
                    });
                }
            });
        }

        // Posted so the positions are read after showPanelState's visibility changes are laid out.
        // With the palette at x 10, a swatch 48 wide and 48 high at y 400, a margin of 8 and a
        // slider 60 high, the popup opens at x 66, y 394, relative to the top-left corner because
        // gravity is 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[]{0, 0};
                v.getLocationOnScreen(location);
                final int[] loc1 = new int[] {0, 0};
                colorGroup.getLocationOnScreen(loc1);
                final int size = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                final int margin = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);

                int x = loc1[0] + v.getWidth() + margin;
                int y = location[1] + v.getHeight() / 2 - size / 2;

                sizePopup.showAtLocation(v, 0, x, y);
                // secondary3 stays hidden while the popup shows; the dismiss listener brings it
                // back.
                if(secondary3View != null) secondary3View.setVisibility(View.GONE);
            }
        });
    }

    private void onTitleClick(final View v) {
        if (actionListener != null) {
            actionListener.onHeaderClick(v);
        }
    }

    /**
     * Moving the tool to the end is what makes updateVisibleTools choose it again later; the
     * listener receives its view id before the panel opens.
     */
    private void onToolSelected(final View v) {
        moveToEnd(toolGroup, v);
        if(actionListener != null) {
            actionListener.onRemoveAt(v.getId());
        }
        openAnnotationPanel();
    }

    /**
     * true shows the palette in place of secondary1, false does the reverse; both hide the main
     * toolbar and the tool list. Page listeners get the opposite of colorPanel.
     */
    private void showPanelState(boolean colorPanel) {
        if (this.secondary1View != null) {
            this.secondary1View.setVisibility(colorPanel ? View.GONE : View.VISIBLE);
        }
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
            onToolbarVisibilityChanged();
        }

        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (actionListener != null) {
                actionListener.onEnabled(false);
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(colorPanel ? View.VISIBLE : View.GONE);
        }
        if (pageViewListener != null && annotationEnabled) {
            pageViewListener.onVisibilityChanged(!colorPanel);
        }
    }

    /**
     * Removes the swatch observers and releases the presenter. Clearing the field turns later
     * presenter calls such as refreshTools into errors, and interaction is switched off globally.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toolSizeObservable.deleteObservers();
        if(pageDetailPresenter != null) {
            pageDetailPresenter.detachView();
            pageDetailPresenter.cleanup();
            pageDetailPresenter = null;
        }
        BinderSdkController.getInstance().setUserInteractionEnabled(false);
    }

    /**
     * Views are found and wired before anything else can use them, and the presenter is attached
     * last so its first setActiveTools finds toolGroup in place. annotationButton has no null
     * check, and redo is expected whenever undo exists.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryView = super.findViewById(R.id.MX_PageDetail_Primary);
        secondary1View = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondary2View = super.findViewById(R.id.MX_PageDetail_Secondary2);
        if (secondary2View != null) secondary2View.setVisibility(GONE);
        secondary3View = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if(secondary3View != null) secondary3View.setVisibility(GONE);
        secondary4View = super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (secondary4View != null) secondary4View.setVisibility(GONE);
        fontMenuLayout = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        initFontMenu();
        closeThumbsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbsButton != null) {
            closeThumbsButton.setOnClickListener(this);
        }
        thumbnailsView = super.findViewById(R.id.page_detail_thumbnails);
        if(thumbnailsView != null) thumbnailsView.setVisibility(GONE);
        thumbListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbListView != null)
            thumbListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
        mainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if(mainToolbar != null && isMainToolbarAllowed()) {
            mainToolbar.setVisibility(View.VISIBLE);
        }
        annotationButton = (ImageView) super.findViewById(R.id.page_annotation);
        annotationButton.setVisibility(VISIBLE);
        annotationButton.setOnClickListener(this);
        laserPointCheckBox = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (laserPointCheckBox != null) {
            // The laser checkbox is registered in toolTypes even though it sits outside toolGroup.
            toolTypes.put(R.id.page_detail_laser_point, ToolType.LaserPointer);
            laserPointCheckBox.setOnCheckedChangeListener(this);
        }
        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if(doneButton != null) doneButton.setOnClickListener(this);
        closeView = super.findViewById(R.id.page_detail_close);
        if(closeView != null) closeView.setOnClickListener(this);
        toolGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if(toolGroup != null) toolGroup.setOnCheckedChangeListener(this);
        annotationButtonsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if(annotationButtonsScroll != null) {
            annotationButtonsScroll.setVisibility(View.GONE);
        }
        colorGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if(colorGroup != null){
            colorGroup.setVisibility(View.GONE);
        }
        indicatorRadio = (RadioButton) super.findViewById(R.id.annotation_indicator);
        toolTypes.put(R.id.annotation_indicator, ToolType.UserPointer);
        if (indicatorRadio != null)
            indicatorRadio.setOnClickListener(this);
        drawRadio = (RadioButton) super.findViewById(R.id.annotation_draw);
        toolTypes.put(R.id.annotation_draw, ToolType.Points);
        if (drawRadio != null)
            drawRadio.setOnClickListener(this);
        highlightRadio = (RadioButton) super.findViewById(R.id.annotation_highlight);
        toolTypes.put(R.id.annotation_highlight, ToolType.Highlight);
        if (highlightRadio != null)
            highlightRadio.setOnClickListener(this);
        bubbleRadio = (RadioButton) super.findViewById(R.id.annotation_bubble);
        toolTypes.put(R.id.annotation_bubble, ToolType.AudioBubble);
        if (bubbleRadio != null)
            bubbleRadio.setOnClickListener(this);
        pictureRadio = (RadioButton) super.findViewById(R.id.annotation_picture);
        toolTypes.put(R.id.annotation_picture, ToolType.Image);
        if (pictureRadio != null)
            pictureRadio.setOnClickListener(this);
        arrowRadio = (RadioButton) super.findViewById(R.id.annotation_arrow);
        toolTypes.put(R.id.annotation_arrow, ToolType.ArrowLine);
        if (arrowRadio != null)
            arrowRadio.setOnClickListener(this);
        selectRadio = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        toolTypes.put(R.id.annotation_selecttool, ToolType.Select);
        if (selectRadio != null)
            selectRadio.setOnClickListener(this);
        eraserRadio = (RadioButton) super.findViewById(R.id.annotation_eraser);
        toolTypes.put(R.id.annotation_eraser, ToolType.Eraser);
        if (eraserRadio != null)
            eraserRadio.setOnClickListener(this);
        textRadio = (RadioButton) super.findViewById(R.id.annotation_text);
        toolTypes.put(R.id.annotation_text, ToolType.Text);
        if (textRadio != null)
            textRadio.setOnClickListener(this);
        lineRadio = (RadioButton) super.findViewById(R.id.annotation_line);
        toolTypes.put(R.id.annotation_line, ToolType.Line);
        if (lineRadio != null)
            lineRadio.setOnClickListener(this);
        ovalRadio = (RadioButton) super.findViewById(R.id.annotation_oval);
        toolTypes.put(R.id.annotation_oval, ToolType.Ellipse);
        if (ovalRadio != null)
            ovalRadio.setOnClickListener(this);
        rectangleRadio = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        toolTypes.put(R.id.annotation_rectangle, ToolType.Rect);
        if (rectangleRadio != null)
            rectangleRadio.setOnClickListener(this);
        moreButton = (ImageView) super.findViewById(R.id.annotation_more);
        if(moreButton != null) {
            moreButton.setOnClickListener(this);
            moreButton.setVisibility(moreVisible? View.VISIBLE:View.GONE);
        }
        pageTitleView = (TextView) super.findViewById(R.id.txt_page_title);
        if(pageTitleView != null) {
            pageTitleView.setOnClickListener(this);
        }
        selectedToolIcon = (ImageView)super.findViewById(R.id.page_detail_selected_tool);
        if(selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
            selectedToolIcon.setOnClickListener(this);
        }
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if(selectedColorButton != null) {
            // The swatch starts with the same colour as the seventh palette button.
            selectedColorButton.setFilledColor(defaultColors[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);
            // Each registered button receives every stroke-size change as an Integer through
            // Observer.update.
            toolSizeObservable.addObserver(selectedColorButton);
        }
        titlePanel = super.findViewById(R.id.page_title_panel);
        if(titlePanel != null) {
            // The title background comes from the shared branding settings instead of the layout.
            titlePanel.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        }
        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if(undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        undoButton = (ImageButton)super.findViewById(R.id.page_detail_undo);
        if(undoButton != null) {
            undoButton.setOnClickListener(this);
            undoButton.setEnabled(false);
            redoButton = (ImageButton)super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }
        color1Button = (ColorButton)super.findViewById(R.id.page_detail_color_1);
        if(color1Button != null) {
            color1Button.setOnClickListener(this);
            color1Button.setFilledColor(defaultColors[0]);
            toolSizeObservable.addObserver(color1Button);
        }
        color2Button = (ColorButton)super.findViewById(R.id.page_detail_color_2);
        if(color2Button != null) {
            color2Button.setOnClickListener(this);
            color2Button.setFilledColor(defaultColors[1]);
            toolSizeObservable.addObserver(color2Button);
        }
        color3Button = (ColorButton)super.findViewById(R.id.page_detail_color_3);
        if(color3Button != null) {
            color3Button.setOnClickListener(this);
            color3Button.setFilledColor(defaultColors[2]);
            toolSizeObservable.addObserver(color3Button);
        }
        color4Button =(ColorButton) super.findViewById(R.id.page_detail_color_4);
        if(color4Button != null) {
            color4Button.setOnClickListener(this);
            color4Button.setFilledColor(defaultColors[3]);
            toolSizeObservable.addObserver(color4Button);
        }
        color5Button = (ColorButton)super.findViewById(R.id.page_detail_color_5);
        if(color5Button != null) {
            color5Button.setOnClickListener(this);
            color5Button.setFilledColor(defaultColors[4]);
            toolSizeObservable.addObserver(color5Button);
        }
        color6Button = (ColorButton)super.findViewById(R.id.page_detail_color_6);
        if(color6Button != null) {
            color6Button.setOnClickListener(this);
            color6Button.setFilledColor(defaultColors[5]);
            toolSizeObservable.addObserver(color6Button);
        }
        color7Button = (ColorButton)super.findViewById(R.id.page_detail_color_7);
        if(color7Button != null) {
            color7Button.setOnClickListener(this);
            color7Button.setFilledColor(defaultColors[6]);
            toolSizeObservable.addObserver(color7Button);
        }

        recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);
        recordAlertClose = super.findViewById(R.id.btn_close_record_alert);
        if (recordAlertClose != null) {
            recordAlertClose.setOnClickListener(this);
        }
        // Starts the auto-hide traced in toggleTools unless a subclass turns it off or thumbnails
        // are already enabled.
        if (shouldShowRecordAlert() && !thumbnailsEnabled) {
            handler.sendEmptyMessageDelayed(DELAY_HIDE, 2000);
        }
        // Attached only after every view lookup, so the presenter's calls back into this view see
        // a complete layout.
        final AnnotationToolsPresenter presenter = pageDetailPresenter;
        if(presenter != null) presenter.attachView(this);
    }

    /**
     * Filters the stored list again rather than a fresh one. Before any setActiveTools the list is
     * null, which hides every tool and clicks Done.
     */
    public void setToolMask(int mask) {
        this.toolMask = mask;
        applyTools(filterTools(this.currentTools));
    }

    /**
     * notifyObservers does nothing unless setChanged is called first, so notifyChanged sets the
     * flag and then sends the boxed size.
     */
    private static class ToolSizeObservable extends Observable {

        public void notifyChanged(int size) {
            super.setChanged();
            super.notifyObservers(Integer.valueOf(size));
        }
    }
}

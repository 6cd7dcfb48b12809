/*
 * Keeps one shared set of annotation settings (tool, text, font, line, colour names, bounds,
 * brush, entities and flags) that callers read and write through plain getters and setters on the
 * single instance from getInstance. The instance is built when the class loads and stays for the
 * life of the process, so values set by one caller are seen by all others until overwritten.
 * resetDefaults routes codes through the on*Changed hooks, whose bodies are empty here, so the
 * only field it assigns is tool. The two maps stay null until clearMaps runs, and the map methods
 * act differently before and after that call.
 */
package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;
import android.graphics.RectF;

import app.annotation.shape.SvgElement;

import com.belrazo.binder.model.entity.User2;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>Class to hold the common attributes for any annotation like Title, font-family, style etc. This is a singleton
 * class </h1>
 */
public class AnnotationStyle {
    private String shapeName;
    private float lineWidth;
    private User2 selectedEntity;
    private String textValue;
    private User2 entity;
    private RectF bounds;
    private SvgElement brush;
    private String lineStyle;
    private String fontColorName;
    private String cacheKey;
    private String fontName;
    private String voiceFile;
    private String fontSizeText;
    private String align;
    private String fontFamily;
    /**
     * Entities by string id; null until clearMaps creates it, so putEntity needs clearMaps to have
     * run first.
     */
    private Map<String, User2> entityMap;
    /**
     * Named on/off options; null until clearMaps, and hasBoolOption treats a missing map as every
     * option being false.
     */
    private Map<String, Boolean> boolOptions;
    /**
     * Starts at 0 and changes only through setMode; nothing in this class reads it.
     */
    private int mode = 0;
    private String annotationText;
    private int maxLength;
    private ToolType tool = ToolType.None;
    /**
     * Starts at 1 and is not touched by resetDefaults.
     */
    private float scale = 1;
    private String title;
    private Resources resources;
    private float opacity;
    private boolean enabled;
    private boolean locked;

    /**
     * Colour ints read by resetDefaults at indices 3, 2 and 6, so the array must keep at least
     * seven entries or class loading fails.
     */
    public static final int[] COLORS = {
            0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900, 0xff00cc00, 0xffffff00
    };

    /**
     * Created eagerly, so resetDefaults runs once at class load; declared after COLORS, which
     * resetDefaults reads.
     */
    private static AnnotationStyle INSTANCE = new AnnotationStyle();

    /**
     * Private, so INSTANCE is the only object of this class. Its state comes from the field
     * initializers plus resetDefaults.
     */
    private AnnotationStyle() {
        resetDefaults();
    }

    /**
     * Returns the same object on every call, so all callers share every field below.
     */
    public static AnnotationStyle getInstance() {
        return INSTANCE;
    }

    /**
     * Creates each map the first time it runs and empties it on later calls, so the same map
     * objects are reused. After this call putBoolOption stores values and putEntity no longer
     * meets a null map.
     */
    public void clearMaps() {
        if (boolOptions == null) {
            boolOptions = new HashMap<>();
        } else
            boolOptions.clear();

        if (entityMap == null) {
            entityMap = new HashMap<>();
        } else
            entityMap.clear();
    }

    public void setTool(ToolType tool) {
        this.tool = tool;
    }

    /**
     * Stores nothing; the code only reaches the empty onFontChanged hook.
     */
    public void setFontStyleCode(int code) {
        onFontChanged(code);
    }

    public void setFontColorName(String fontColorName) {
        this.fontColorName = fontColorName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setLineStyle(String lineStyle) {
        this.lineStyle = lineStyle;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public String getFontColorName() {
        return fontColorName;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public String getFontSizeText() {
        return fontSizeText;
    }

    public String getAlign() {
        return align;
    }

    public Resources getResources() {
        return resources;
    }

    public float getScale() {
        return scale;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The calls run in a fixed order: font code 4, tool None, shape code COLORS[3], fill
     * COLORS[2], font 9, text "SANS_SERIF", stroke 19, layer COLORS[6]. Every call except setTool
     * ends in an empty hook. As a result, only tool changes, and fields such as lineWidth,
     * fontName and the maps keep their current values.
     */
    public void resetDefaults() {
        setFontStyleCode(4);
        setTool(ToolType.None);
        setShapeCode(COLORS[3]);
        onFillChanged(COLORS[2]);
        onFontChanged(9);
        onTextChanged("SANS_SERIF");
        onStrokeChanged(19);
        onLayerChanged(COLORS[6]);
    }

    /**
     * Forwards to onFillChanged, so a shape code and a fill code reach the same hook.
     */
    public void setShapeCode(int code) {
        onFillChanged(code);
    }

    /**
     * The five on*Changed hooks have empty bodies, so calling them changes no state; a subclass or
     * a change here decides what they do.
     */
    public void onStrokeChanged(int code) {

    }

    public void onLayerChanged(int code) {

    }

    public void onTextChanged(String code) {

    }

    public void onFontChanged(int code) {

    }

    public void onFillChanged(int code) {

    }

    public User2 getEntity() {
        return entity;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShapeLabel(String shapeLabel) {
        this.shapeLabel = shapeLabel;
    }

    private String shapeLabel;

    public SvgElement getBrush() {
        return brush;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getAnnotationText() {
        return annotationText;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setVoiceFile(String voiceFile) {
        this.voiceFile = voiceFile;
    }

    public void setFontSizeText(String fontSizeText) {
        this.fontSizeText = fontSizeText;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setEntity(User2 entity) {
        this.entity = entity;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAnnotationText(String annotationText) {
        this.annotationText = annotationText;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Returns the stored flag when the map exists and holds the key. It returns false when
     * clearMaps has not run yet or the key was never put.
     */
    public boolean hasBoolOption(String key) {
        if (boolOptions != null && boolOptions.containsKey(key)) {
            return boolOptions.get(key);
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Before clearMaps has run, the value is dropped without error, and a later hasBoolOption for
     * that key returns false.
     */
    public void putBoolOption(String key, boolean value) {
        if (boolOptions != null)
            boolOptions.put(key, value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Writes with no null check, so calling this before clearMaps throws NullPointerException. A
     * repeated id replaces the earlier user.
     */
    public void putEntity(String id, User2 user) {
        entityMap.put(id, user);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns null when the map is absent, the id is absent, or a null user was stored under that
     * id.
     */
    public User2 getEntity(String id) {
        return entityMap != null && entityMap.containsKey(id) ? entityMap.get(id) : null;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setBrush(SvgElement brush) {
        this.brush = brush;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setSelectedEntity(User2 entity) {
        this.selectedEntity = entity;
    }

    public String getTitle() {
        return title;
    }

    public String getShapeLabel() {
        return shapeLabel;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String family) {
        this.fontFamily = family;
    }

    public User2 getSelectedEntity() {
        return this.selectedEntity;
    }
}

/*
 * Resolves the app's branding: colors, color filters, a drawn check-mark icon, wording
 * substitutions and two term strings. Values come from string tags in a PreferenceStore, from chat
 * and meet appearance colors reached through ChatClient, or from resource defaults. Most color
 * getters follow one pattern: read a tag unless default branding is in force, parse it, fall back,
 * then cache the result; filters are rebuilt only when their color changes. Wording tags are JSON
 * objects keyed by locale; they are parsed into four maps, written to org branding storage, and
 * read back from it by initDefaults. The expected order is getInstance, initDefaults, then
 * initWordingProvider; color getters called before initDefaults see default colors of 0.
 */
package com.belrazo.binder.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.theme.color.ColorBlendUtils;
import com.belrazo.binder.service.PreferenceStore;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding mutable, unsynchronized state; only instance creation is guarded
 * by a lock.
 */
public class BrandingManager {

    private static final String TAG = "a";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile BrandingManager instance;

    /**
     * Fixed grey tint filters built once in the constructor; unlike the branding filters they
     * never follow a tag.
     */
    private ColorFilter disableGreyColorFilter;
    private ColorFilter grey60ColorFilter;
    private ColorFilter grey40ColorFilter;

    /**
     * Resource fallbacks filled by initDefaults; until it runs they are 0, which as a color int is
     * fully transparent black.
     */
    private int defaultBrandingColor;
    private int defaultBrandingForegroundColor;
    private int defaultMeetColor;
    private int defaultMeetForegroundColor;
    private int favoriteColor;
    private int defaultNavBgColor;
    private int defaultMeetNavBgColor;
    private int defaultNavFgColor;

    /**
     * Each filter is paired with the color it was built from. A getter rebuilds the filter only
     * when the newly resolved color differs from that key, so repeated calls with an unchanged tag
     * return the same ColorFilter object.
     */
    private int brandingColorFilterKey;
    /**
     * Last resolved colors; they also serve as the parse fallback, so an unparsable tag keeps the
     * last good value, or 0 before any value was resolved.
     */
    private int brandingColorCache;
    private ColorFilter brandingColorFilter;
    private int brandingForegroundColorCache;
    private int foregroundColorFilterKey;
    private ColorFilter foregroundColorFilter;

    private int meetColorFilterKey;
    private ColorFilter meetColorFilter;
    private int meetColorCache;

    private int meetForegroundColorFilterKey;
    private ColorFilter meetForegroundColorFilter;
    private int meetForegroundColorCache;

    private int meetNavBgColorCache;
    private int navBgColorCache;

    private int navForegroundColorFilterKey;
    private int navForegroundColorCache;
    private ColorFilter navForegroundColorFilter;

    /**
     * Seeded from resources in the constructor and overwritten whenever a non-empty message color
     * tag parses.
     */
    private int incomingMessageBgColor;
    private int outgoingMessageBgColor;
    private int favoriteColorFilterKey;
    private ColorFilter favoriteColorFilter;
    /**
     * Cached icon and the color it was drawn with; getBrandingIcon redraws only when that color
     * changes.
     */
    private Drawable brandingDrawable;
    private int brandingIconColor;

    /**
     * Read from feature flags in initDefaults; both stay false until then.
     */
    private boolean offlineBrandingEnabled = false;
    private boolean navbarCustomizeEnabled = false;

    // Wording
    private String brandName;
    private String locale;
    private String binderWording;
    private String bindersWording;
    private String meetWording;
    private String meetingWording;
    /**
     * Null until initWordingProvider runs; every getter checks it and falls back to defaults while
     * it is null.
     */
    private PreferenceStore wordingProvider;
    /**
     * Set by resetWording and cleared by replaceWordingPlaceholders after it reloads; while set,
     * the load methods skip reading the provider.
     */
    private boolean wordingDirty = false;
    /**
     * Raw JSON tag text last parsed into each map, compared with the provider value so an
     * unchanged tag is not parsed again.
     */
    private String binderWordingTag;
    private String bindersWordingTag;
    private String meetWordingTag;
    private String meetingWordingTag;
    /**
     * Locale code to wording text, filled from provider tags or from stored org branding JSON.
     */
    private Map<String, String> binderWordingMap = new HashMap<>();
    private Map<String, String> bindersWordingMap = new HashMap<>();
    private Map<String, String> meetWordingMap = new HashMap<>();
    private Map<String, String> meetingWordingMap = new HashMap<>();

    /**
     * Selects which of the chat or meet appearance navigation colors getNavColorFromAppearance
     * returns.
     */
    private enum NavColorKey {
        CHAT_NAV_BG,
        CHAT_NAV_FG,
        MEET_NAV_BG,
        MEET_NAV_FG
    }

    /**
     * Needs the app context from BinderSdkController to be available, since resources are read
     * during construction.
     */
    private BrandingManager() {
        // With a multiplier of 0xFF000000, LightingColorFilter ignores the multiplier's alpha and
        // zeroes every RGB channel, then adds the given color, so each pixel takes that flat color
        // while keeping its own alpha.
        disableGreyColorFilter = new LightingColorFilter(0xFF000000,
                ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.mx_disable_grey_08));
        grey60ColorFilter = new LightingColorFilter(0xFF000000, getGrey60Color());
        grey40ColorFilter = new LightingColorFilter(0xFF000000, getGrey40Color());
        // Starting values that the message color getters return while default branding is in
        // force.
        incomingMessageBgColor = BinderSdkController.getColor2(R.color.mx_chat_feed_from_bg);
        outgoingMessageBgColor = BinderSdkController.getColor2(R.color.mx_chat_feed_to_bg);
    }

    /**
     * Example: with locale "fr" and a map entry for "fr", that entry is returned; a missing or
     * empty entry falls back to the resource default set by loadStrings or initLocale.
     */
    private String getBinderWording() {
        String wording = null;
        if (binderWordingMap.containsKey(locale)) {
            wording = binderWordingMap.get(locale);
        }
        // An empty localized entry counts as absent, so a blank translation never replaces the
        // default wording.
        if (TextUtils.isEmpty(wording)) {
            wording = binderWording;
        }
        return wording;
    }

    private String getBindersWording() {
        String wording = null;
        if (bindersWordingMap.containsKey(locale)) {
            wording = bindersWordingMap.get(locale);
        }
        if (TextUtils.isEmpty(wording)) {
            wording = bindersWording;
        }
        return wording;
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BrandingManager getInstance() {
        if (instance == null) {
            synchronized (BrandingManager.class) {
                if (instance == null) {
                    instance = new BrandingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same locale lookup and empty-value fallback as getBinderWording, for the meet wording.
     */
    private String getMeetWording() {
        String wording = null;
        if (meetWordingMap.containsKey(locale)) {
            wording = meetWordingMap.get(locale);
        }
        if (TextUtils.isEmpty(wording)) {
            wording = meetWording;
        }
        return wording;
    }

    /**
     * Same locale lookup and empty-value fallback as getBinderWording, for the meeting wording.
     */
    private String getMeetingWording() {
        String wording = null;
        if (meetingWordingMap.containsKey(locale)) {
            wording = meetingWordingMap.get(locale);
        }
        if (TextUtils.isEmpty(wording)) {
            wording = meetingWording;
        }
        return wording;
    }

    /**
     * True exactly when AppUiUtils.isSiteNameEnabled reports so for the app context; used only by
     * shouldUseDefaultBranding.
     */
    private boolean isTabletLayout() {
        return AppUiUtils.isSiteNameEnabled(BinderSdkController.getAppContext());
    }

    /**
     * Pulls the "W_Binder" JSON tag into binderWordingMap, then writes the map to org branding
     * storage so initDefaults can restore it on a later start through loadWordingFromPrefs.
     */
    private void loadBinderWording() {
        String v = null;
        // While wordingDirty is set nothing is read, so v stays null, the parse branch is skipped
        // and the map keeps its current entries.
        if (!wordingDirty && wordingProvider != null) {
            v = wordingProvider.getString("W_Binder", "");
        }
        Log.d(TAG, "loadBinderWording(), tag value: {}", v);

        // Parses only a non-empty tag that differs from the one last parsed, so an unchanged
        // provider value costs no JSON work.
        if (!TextUtils.isEmpty(v)
                && (!TextUtils.equals(v, binderWordingTag) || wordingDirty)) {
            binderWordingTag = v;
            // The map is cleared before parsing, so malformed JSON leaves it empty; the tag is
            // already recorded, so the same bad value is not parsed again.
            binderWordingMap.clear();
            try {
                // Example: {"en":"Workspace","de":"Arbeitsbereich"} yields two map entries keyed
                // by locale code.
                JSONObject root = new JSONObject(v);
                Iterator<String> keys = root.keys();
                if (keys != null)
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns non-string values into their string form and yields an
                        // empty string for null, which the wording getters then treat as absent.
                        binderWordingMap.put(key, root.optString(key));
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Persisted even when nothing new was parsed, so the stored copy matches the map after
        // each load.
        if (!binderWordingMap.isEmpty()) {
            JSONObject root = new JSONObject(binderWordingMap);
            BinderSdkController.getInstance().writeOrgBranding("PREF_KEY_WORDING_BINDER", root.toString());
        }
    }

    /**
     * Same flow as loadBinderWording for the "W_Binders" tag and PREF_KEY_WORDING_BINDERS storage
     * key.
     */
    private void loadBindersWording() {
        String v = null;
        if (!wordingDirty && wordingProvider != null) {
            v = wordingProvider.getString("W_Binders", "");
        }
        Log.d(TAG, "loadBindersWording(), tag value: {}", v);

        if (!TextUtils.isEmpty(v)
                && (!TextUtils.equals(v, bindersWordingTag) || wordingDirty)) {
            bindersWordingTag = v;
            bindersWordingMap.clear();
            try {
                JSONObject root = new JSONObject(v);
                Iterator<String> keys = root.keys();
                if (keys != null)
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bindersWordingMap.put(key, root.optString(key));
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!bindersWordingMap.isEmpty()) {
            JSONObject root = new JSONObject(bindersWordingMap);
            BinderSdkController.getInstance().writeOrgBranding("PREF_KEY_WORDING_BINDERS", root.toString());
        }
    }

    /**
     * Refreshes all four wording maps from the provider; called once the provider exists and again
     * after a reset.
     */
    private void loadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Same flow as loadBinderWording for the "W_Meet" tag and PREF_KEY_WORDING_MEET storage key.
     */
    private void loadMeetWording() {
        String v = null;
        if (!wordingDirty && wordingProvider != null) {
            v = wordingProvider.getString("W_Meet", "");
        }
        Log.d(TAG, "loadMeetWording(), tag value: {}", v);

        if (!TextUtils.isEmpty(v)
                && (!TextUtils.equals(v, meetWordingTag) || wordingDirty)) {
            meetWordingTag = v;
            meetWordingMap.clear();
            try {
                JSONObject root = new JSONObject(v);
                Iterator<String> keys = root.keys();
                if (keys != null)
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetWordingMap.put(key, root.optString(key));
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetWordingMap.isEmpty()) {
            JSONObject root = new JSONObject(meetWordingMap);
            BinderSdkController.getInstance().writeOrgBranding("PREF_KEY_WORDING_MEET", root.toString());
        }
    }

    /**
     * Same flow as loadBinderWording for the "W_Meeting" tag and PREF_KEY_WORDING_MEETING storage
     * key.
     */
    private void loadMeetingWording() {
        String v = null;
        if (!wordingDirty && wordingProvider != null) {
            v = wordingProvider.getString("W_Meeting", "");
        }
        Log.d(TAG, "loadMeetingWording(), tag value: {}", v);

        if (!TextUtils.isEmpty(v)
                && (!TextUtils.equals(v, meetingWordingTag) || wordingDirty)) {
            meetingWordingTag = v;
            meetingWordingMap.clear();
            try {
                JSONObject root = new JSONObject(v);
                Iterator<String> keys = root.keys();
                if (keys != null)
                    while (keys.hasNext()) {
                        String key = keys.next();
                        meetingWordingMap.put(key, root.optString(key));
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!meetingWordingMap.isEmpty()) {
            JSONObject root = new JSONObject(meetingWordingMap);
            BinderSdkController.getInstance().writeOrgBranding("PREF_KEY_WORDING_MEETING", root.toString());
        }
    }

    /**
     * Reads the stored wording JSON back into the four maps; initDefaults calls it so
     * substitutions work from stored values before any provider tags are loaded.
     */
    private void saveWordingToPrefs() {
        loadWordingFromPrefs("PREF_KEY_WORDING_BINDER", binderWordingMap);
        loadWordingFromPrefs("PREF_KEY_WORDING_BINDERS", bindersWordingMap);
        loadWordingFromPrefs("PREF_KEY_WORDING_MEET", meetWordingMap);
        loadWordingFromPrefs("PREF_KEY_WORDING_MEETING", meetingWordingMap);
    }

    /**
     * Default branding applies when the offline flag is on, or when isTabletLayout is true and
     * ChatClientInternal reports no link; the tag-driven getters then skip reading tags.
     */
    private boolean shouldUseDefaultBranding() {
        return offlineBrandingEnabled || (isTabletLayout() && !ChatClientInternal.isLinked());
    }

    /**
     * Merges entries into the given map without clearing it; a null map or empty stored string is
     * a no-op.
     */
    private void loadWordingFromPrefs(String key, Map<String, String> cache) {
        if (cache != null) {
            String tmp = BinderSdkController.getInstance().readOrgBranding(key);
            if (!TextUtils.isEmpty(tmp)) {
                try {
                    JSONObject root = new JSONObject(tmp);
                    Iterator<String> keys = root.keys();
                    // getString throws on a non-string value, so parsing stops at that key;
                    // entries added before it remain in the map.
                    while (keys.hasNext()) {
                        String k = keys.next();
                        cache.put(k, root.getString(k));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "readWording error for key {}", key, e);
                }
            }
        }
    }

    /**
     * Builds a new filter on each call from getNewBrandingForegroundColor, with no caching.
     */
    public ColorFilter getNewBrandingForegroundColorFilter() {
        int newBrandingColorFilterKey = getNewBrandingForegroundColor();
        return new LightingColorFilter(0xFF000000, newBrandingColorFilterKey);
    }

    /**
     * When customization is active and the tag is empty, the resource color is returned without
     * updating the field; a non-empty tag updates the field, with the previous value kept if
     * parsing fails.
     */
    @ColorInt
    public int getOutgoingMessageBgColor() {
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            String v = wordingProvider.getString("B_Outgoing_Msg_BgColor", "");
            if (TextUtils.isEmpty(v)) {
                // default color, with a dark variant in night mode
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(BinderSdkController.getAppContext())) {
                    // The dark variant applies only on Android 10 (API 29) or later with night
                    // mode on; older versions get the light resource.
                    return BinderSdkController.getColor2(R.color.mx_chat_feed_to_bg_dark);
                } else {
                    return BinderSdkController.getColor2(R.color.mx_chat_feed_to_bg);
                }
            } else {
                outgoingMessageBgColor = parseColorOrDefault(v, outgoingMessageBgColor);
            }
        }
        // Reached while default branding is in force or the provider is missing, returning the
        // constructor value or the last parsed tag.
        return outgoingMessageBgColor;
    }

    /**
     * Returns a circular check-mark badge filled with the branding color, redrawing the bitmap
     * only when that color changes.
     */
    public Drawable getBrandingIcon() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", v);

        // With no tag the resource default is used; an unparsable tag falls back to the color of
        // the icon already drawn.
        @ColorInt int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, brandingIconColor);
        }

        if (color != brandingIconColor) {
            brandingIconColor = color;
            // Sizes are expressed for a density of 2; example: density 2.0 gives scale 1 and an 88
            // by 88 pixel bitmap, density 3.0 gives scale 1.5 and 132 pixels.
            float scale = ToastUtil.getDensity(BinderSdkController.getAppContext()) / 2f;
            int sizePixels = (int) (88 * scale); //icon size in dp * scale.
            Bitmap bitmap = Bitmap.createBitmap(sizePixels, sizePixels, Bitmap.Config.ARGB_8888);
            int center = (int) (44 * scale); //icon center in dp * scale
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * scale);//stroke width in dp * scale
            paint.setColor(Color.WHITE);
            // The white stroke is centered on the radius; the fill drawn next covers its inner
            // half, leaving a white ring of 1.5 times scale outside the colored disc.
            canvas.drawCircle(center, center, 21 * scale, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(center, center, 21 * scale, paint);
            //draw check mark
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * scale);//stroke width in dp * scale
            paint.setColor(Color.WHITE);
            // Two strokes form the check mark, meeting at the point (44, 53) in unscaled units.
            canvas.drawLine(34 * scale, 42 * scale, 44 * scale, 53 * scale, paint);
            canvas.drawLine(44 * scale, 53 * scale, 58 * scale, 31 * scale, paint);
            // The drawable wraps the new bitmap; callers holding the old drawable keep the
            // previous icon.
            brandingDrawable = new BitmapDrawable(BinderSdkController.getAppContext().getResources(), bitmap);
        }
        return brandingDrawable;
    }

    /**
     * Must run before the color getters, since the fallback colors read here stay 0 until then.
     */
    public void initDefaults() {
        offlineBrandingEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_offline_branding);
        navbarCustomizeEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_navbar_customize);
        // Several defaults share the same primary and white resources, so they start equal and
        // differ only through tags or appearance colors.
        defaultBrandingColor = BinderSdkController.getColor2(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = BinderSdkController.getColor2(R.color.mxWhite);
        defaultMeetColor = BinderSdkController.getColor2(R.color.mxColorPrimary);
        defaultMeetForegroundColor = BinderSdkController.getColor2(R.color.mxWhite);
        favoriteColor = BinderSdkController.getColor2(R.color.mxColorFavorite);
        defaultNavBgColor = BinderSdkController.getColor2(R.color.mxColorPrimary);
        defaultNavFgColor = BinderSdkController.getColor2(R.color.mxWhite);
        defaultMeetNavBgColor = BinderSdkController.getColor2(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = BinderSdkController.getColor2(R.color.mxWhite);

        // Loads default wordings and brand name first, so placeholder substitution has fallbacks
        // before any localized map entries exist.
        loadStrings();
        // Restores previously stored localized wording into the maps.
        saveWordingToPrefs();
    }

    public void initWordingProvider() {
        // Once this provider exists, the tag-driven getters start reading its values instead of
        // defaults.
        wordingProvider = new com.belrazo.binder.service.BrandingManager();
        // Fills the maps from provider tags and persists them, replacing nothing unless a tag
        // differs from the one last parsed.
        loadAllWording();
    }

    /**
     * Any appearance navigation color other than -1 counts as customized, even when default
     * branding is in force.
     */
    public boolean isNavbarCustomized() {
        if (getNavColorFromAppearance(NavColorKey.CHAT_NAV_BG) != -1 ||
                getNavColorFromAppearance(NavColorKey.CHAT_NAV_FG) != -1 ||
                getNavColorFromAppearance(NavColorKey.MEET_NAV_BG) != -1 ||
                getNavColorFromAppearance(NavColorKey.MEET_NAV_FG) != -1) {
            return true;
        } else if (shouldUseDefaultBranding() || wordingProvider == null) {
            // With default branding or no provider, the decision falls to the navbar customize
            // flag read in initDefaults.
            return navbarCustomizeEnabled;
        } else {
            String v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "Customize tag value: {}", v);
            // Otherwise the navbar counts as customized exactly when a branding color tag is
            // present.
            return !TextUtils.isEmpty(v);
        }
    }

    /**
     * Reads brand name, locale and the four default wordings through BinderSdkController;
     * initLocale sets the same wording fields from a supplied Context but leaves brandName alone.
     */
    public void loadStrings() {
        brandName = BinderSdkController.getAppLabel();
        locale = BinderSdkController.getLanguage();
        binderWording = BinderSdkController.getRawString(R.string._Binder_);
        bindersWording = BinderSdkController.getRawString(R.string._Binders_);
        meetWording = BinderSdkController.getRawString(R.string._Meet_);
        meetingWording = BinderSdkController.getRawString(R.string._Meeting_);
    }

    /**
     * Resolves the main branding color from "B_Branding_Color"; an empty tag or default branding
     * gives the resource default, an unparsable tag keeps the cached color.
     */
    @ColorInt
    public int getBrandingColor() {
        String v = null;

        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColor(), tag value: {}", v);
        }

        @ColorInt int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, brandingColorCache);
        }

        // The org branding write happens only when the resolved color changes, so repeated calls
        // with the same tag write once.
        if (color != brandingColorCache) {
            brandingColorCache = color;
            BinderSdkController.getInstance().writeOrgBranding("PREF_KEY_BRANDING_COLOR", String.valueOf(color));
        }
        return brandingColorCache;
    }

    /**
     * Same resolution as getBrandingColor, but keyed on its own filter key, so the color and the
     * filter are cached independently.
     */
    public ColorFilter getBrandingColorFilter() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColorFilter(), tag value: {}", v);
        }

        @ColorInt int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, brandingColorFilterKey);
        }

        if (color != brandingColorFilterKey) {
            brandingColorFilterKey = color;
            // Example: a tag "#0A6" resolves to 0xFF00AA66 and yields a filter that paints every
            // non-transparent pixel that green.
            brandingColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return brandingColorFilter;
    }

    /**
     * Resolves "B_Branding_FgColor" the same way as getBrandingColor, without writing to storage.
     */
    @ColorInt
    public int getBrandingForegroundColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
            Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", v);
        }

        @ColorInt int color = defaultBrandingForegroundColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, brandingForegroundColorCache);
        }

        if (color != brandingForegroundColorCache) {
            brandingForegroundColorCache = color;
        }
        return brandingForegroundColorCache;
    }

    /**
     * Filter counterpart of getBrandingForegroundColor with its own cached key.
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", v);

        @ColorInt int color = defaultBrandingForegroundColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, foregroundColorFilterKey);
        }

        if (color != foregroundColorFilterKey) {
            foregroundColorFilterKey = color;
            foregroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return foregroundColorFilter;
    }

    /**
     * Gated only on the offline flag, not on shouldUseDefaultBranding, so the tablet and link
     * check does not apply.
     */
    public String getClientTerm() {
        String v = null;
        if (!offlineBrandingEnabled && wordingProvider != null) {
            v = wordingProvider.getString("B_Term_Set_Client", null);
            Log.d(TAG, "getClientTerm(), tag value: {}", v);
        }
        // Only a null value gives "Client"; an empty string stored in the tag is returned as is.
        return v == null ? "Client" : v;
    }

    @ColorInt
    public int getGrey60Color() {
        return ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.mxGrey60);
    }

    /**
     * Built once in the constructor; the color does not follow later resource or tag changes.
     */
    public ColorFilter getGrey60ColorFilter() {
        return grey60ColorFilter;
    }

    @ColorInt
    public int getDisableGreyColor() {
        return ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.mx_disable_grey_08);
    }

    public ColorFilter getDisableGreyColorFilter() {
        return disableGreyColorFilter;
    }

    /**
     * Tints with "B_Favorite_Color" when present, else the favorite resource color, caching the
     * filter per resolved color.
     */
    public ColorFilter getFavoriteColorFilter() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Favorite_Color", "");
        }
        Log.d(TAG, "getFavoriteColorFilter(), tag value: {}", v);

        @ColorInt int color = favoriteColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, favoriteColorFilterKey);
        }

        if (color != favoriteColorFilterKey) {
            favoriteColorFilterKey = color;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return favoriteColorFilter;
    }

    /**
     * Same resolution as getOutgoingMessageBgColor, without a night-mode variant for the empty-tag
     * case.
     */
    @ColorInt
    public int getIncomingMessageBgColor() {
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            String v = wordingProvider.getString("B_Incomming_Msg_BgColor", "");
            if (TextUtils.isEmpty(v)) {
                return BinderSdkController.getColor2(R.color.mx_chat_feed_from_bg);
            } else {
                incomingMessageBgColor = parseColorOrDefault(v, incomingMessageBgColor);
            }
        }
        return incomingMessageBgColor;
    }

    /**
     * Same gating and null-only fallback as getClientTerm, using the "B_Term_Set_Internal" tag and
     * "Internal".
     */
    public String getInternalTerm() {
        String v = null;
        if (!offlineBrandingEnabled && wordingProvider != null) {
            v = wordingProvider.getString("B_Term_Set_Internal", null);
            Log.d(TAG, "getInternalTerm(), tag value: {}", v);
        }
        return v == null ? "Internal" : v;
    }

    /**
     * Starts from the branding tag, falling back to the resource default both when the tag is
     * missing and when it fails to parse, with no cache involved.
     */
    @ColorInt
    public int getLightBrandingColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", v);

        @ColorInt int color = defaultBrandingColor;
        if (!TextUtils.isEmpty(v)) {
            color = parseColorOrDefault(v, color);
        }

        // The resolved color is passed through ColorBlendUtils.lighten with a factor of 0.7 on
        // every call.
        return ColorBlendUtils.lighten(color, 0.7f);
    }

    @ColorInt
    public int getGrey40Color() {
        return ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.mxGrey40);
    }

    public ColorFilter getGrey40ColorFilter() {
        return grey40ColorFilter;
    }

    /**
     * Meet appearance background color, when not -1, wins over tags and defaults and is consulted
     * even under default branding; otherwise the branding tag or defaultMeetColor is used.
     */
    @ColorInt
    public int getMeetColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "getMeetColor(), tag value: {}", v);
        }

        @ColorInt int color;
        // Callers treat -1 as not set; as an int it also equals opaque white 0xFFFFFFFF, so that
        // exact appearance color falls through to the next case.
        if (getNavColorFromAppearance(NavColorKey.MEET_NAV_BG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.MEET_NAV_BG);
            Log.d(TAG, "getMeetColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(v, meetColorCache);
        }

        if (color != meetColorCache) {
            meetColorCache = color;
        }
        return meetColorCache;
    }

    /**
     * Filter counterpart of getMeetColor with its own cached key and filter.
     */
    public ColorFilter getMeetColorFilter() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "getMeetColorFilter(), tag value: {}", v);
        }

        @ColorInt int color;
        if (getNavColorFromAppearance(NavColorKey.MEET_NAV_BG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.MEET_NAV_BG);
            Log.d(TAG, "getMeetColorFilter(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(v, meetColorFilterKey);
        }

        if (color != meetColorFilterKey) {
            meetColorFilterKey = color;
            meetColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return meetColorFilter;
    }

    /**
     * Precedence is the meet appearance foreground color, then the "B_Branding_FgColor" tag, then
     * defaultMeetForegroundColor.
     */
    @ColorInt
    public int getMeetForegroundColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
            Log.d(TAG, "getMeetForegroundColor(), tag value: {}", v);
        }

        @ColorInt int color;
        if (getNavColorFromAppearance(NavColorKey.MEET_NAV_FG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColorOrDefault(v, meetForegroundColorCache);
        }

        if (color != meetForegroundColorCache) {
            meetForegroundColorCache = color;
        }
        return meetForegroundColorCache;
    }

    /**
     * Filter counterpart of getMeetForegroundColor, caching the filter per resolved color.
     */
    public ColorFilter getMeetForegroundColorFilter() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
            Log.d(TAG, "getMeetForegroundColorFilter(), tag value: {}", v);
        }

        @ColorInt int color;
        if (getNavColorFromAppearance(NavColorKey.MEET_NAV_FG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.MEET_NAV_FG);
            Log.d(TAG, "getMeetForegroundColorFilter(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColorOrDefault(v, meetForegroundColorFilterKey);
        }

        if (color != meetForegroundColorFilterKey) {
            meetForegroundColorFilterKey = color;
            meetForegroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return meetForegroundColorFilter;
    }

    /**
     * Same precedence as getMeetColor but falls back to defaultMeetNavBgColor and keeps its own
     * cache.
     */
    @ColorInt
    public int getMeetNavBgColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
            Log.d(TAG, "getMeetNavBgColor(), tag value: {}", v);
        }

        @ColorInt int color;
        if (getNavColorFromAppearance(NavColorKey.MEET_NAV_BG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.MEET_NAV_BG);
            Log.d(TAG, "getMeetNavBgColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = defaultMeetNavBgColor;
        } else {
            color = parseColorOrDefault(v, meetNavBgColorCache);
        }

        if (color != meetNavBgColorCache) {
            meetNavBgColorCache = color;
        }
        return meetNavBgColorCache;
    }

    /**
     * Precedence: not customized gives the default; then the chat appearance background color;
     * then the branding color when the tag is empty; then the parsed tag.
     */
    @ColorInt
    public int getNavBgColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Color", "");
        }
        Log.d(TAG, "getNavBgColor(), tag value: {}", v);

        @ColorInt int color;
        // isNavbarCustomized itself checks appearance colors and tags, so the default here applies
        // only when none of them are set and the flag case is false.
        if (!isNavbarCustomized()) {
            color = defaultNavBgColor;
        } else if (getNavColorFromAppearance(NavColorKey.CHAT_NAV_BG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.CHAT_NAV_BG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            // getBrandingColor may write org branding storage as a side effect.
            color = getBrandingColor();
        } else {
            // Reached only with a non-empty tag; an unparsable tag keeps the previous nav
            // background color.
            color = parseColorOrDefault(v, navBgColorCache);
        }

        if (color != navBgColorCache) {
            navBgColorCache = color;
        }
        return navBgColorCache;
    }

    /**
     * Mirrors getNavBgColor for the foreground, using the chat appearance foreground color and the
     * branding foreground color.
     */
    @ColorInt
    public int getNavFgColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", v);

        @ColorInt int color;
        if (!isNavbarCustomized()) {
            color = defaultNavFgColor;
        } else if (getNavColorFromAppearance(NavColorKey.CHAT_NAV_FG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            // Reached when customization comes from an appearance color or the flag but no
            // foreground tag exists.
            color = getBrandingForegroundColor();
        } else {
            color = parseColorOrDefault(v, navForegroundColorCache);
        }

        if (color != navForegroundColorCache) {
            navForegroundColorCache = color;
        }
        return navForegroundColorCache;
    }

    /**
     * Without navbar customization this hands back the branding foreground filter instead of
     * building its own.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavbarCustomized()) {
            return getBrandingForegroundColorFilter();
        }
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", v);

        @ColorInt int color;
        if (getNavColorFromAppearance(NavColorKey.CHAT_NAV_FG) != -1) {
            color = getNavColorFromAppearance(NavColorKey.CHAT_NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", v);
        } else if (TextUtils.isEmpty(v)) {
            color = getBrandingForegroundColor();
        } else {
            color = parseColorOrDefault(v, navForegroundColorFilterKey);
        }

        if (color != navForegroundColorFilterKey) {
            navForegroundColorFilterKey = color;
            navForegroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }
        return navForegroundColorFilter;
    }

    /**
     * An empty "B_Branding_Background_Color" tag falls back to getBrandingColor; an unparsable one
     * falls back to the new branding resource color.
     */
    @ColorInt
    public int getNewBrandingColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Background_Color", "");
            Log.d(TAG, "getNewBrandingColor(), tag value: {}", v);
        }
        // Nothing is cached here, so getBrandingColor runs, with its possible storage write,
        // whenever the tag is empty.
        @ColorInt int color = TextUtils.isEmpty(v) ? getBrandingColor() :
                parseColorOrDefault(v, BinderSdkController.getColor2(R.color.new_branding_color));
        return color;
    }

    /**
     * Falls back to getBrandingForegroundColor both when the tag is empty and when it fails to
     * parse.
     */
    @ColorInt
    public int getNewBrandingForegroundColor() {
        String v = null;
        if (!shouldUseDefaultBranding() && wordingProvider != null) {
            v = wordingProvider.getString("B_Branding_Foreground_Color", "");
            Log.d(TAG, "getNewBrandingFgColor(), tag value: {}", v);
        }

        @ColorInt int color = TextUtils.isEmpty(v) ? getBrandingForegroundColor() :
                parseColorOrDefault(v, getBrandingForegroundColor());
        return color;
    }

    /**
     * The given Context supplies the default wordings, so a Context configured for that locale
     * makes the defaults match it.
     */
    public void initLocale(String locale, Context context) {
        this.locale = locale;
        this.binderWording = context.getString(R.string._Binder_);
        this.bindersWording = context.getString(R.string._Binders_);
        this.meetWording = context.getString(R.string._Meet_);
        this.meetingWording = context.getString(R.string._Meeting_);
    }

    /**
     * Reads the client's appearance settings; with no client delegate it returns -1, the value
     * callers treat as not set.
     */
    @ColorInt
    private int getNavColorFromAppearance(NavColorKey key) {
        // The appearance manager and both Appearance objects are dereferenced without null checks
        // once a delegate exists.
        ChatClientDelegate delegate = ChatClient.getClientDelegate();
        if (delegate != null) {
            AppearanceManager manager = delegate.getAppearanceManager();
            Appearance chatAppearence = manager.getChatAppearance();
            Appearance meetAppearance = manager.getMeetAppearance();

            switch (key) {
                case CHAT_NAV_BG:
                    return chatAppearence.getNavBackgroundColor();
                case CHAT_NAV_FG:
                    return chatAppearence.getNavForegroundColor();
                case MEET_NAV_BG:
                    return meetAppearance.getNavBackgroundColor();
                case MEET_NAV_FG:
                    return meetAppearance.getNavForegroundColor();
            }
        }
        return -1;
    }

    /**
     * Input must be non-null. Example: "Open {{Binder}}" with locale "de" and a "de" entry becomes
     * "Open " plus that entry. loadStrings must have run, since String.replace throws on a null
     * replacement such as an unset brandName.
     */
    public String replaceWordingPlaceholders(String input) {
        // Strings without "{{" return unchanged and never trigger the reload.
        if (input.indexOf("{{") > -1) {
            // After resetWording the maps are empty; this reload and flag clear happen once, at
            // the next substitution.
            if (wordingDirty) {
                loadAllWording();
                wordingDirty = false;
            }
            // Each replace covers every occurrence of its placeholder, and the last one inserts
            // brandName.
            input = input.replace("{{Binder}}", getBinderWording())
                    .replace("{{Binders}}", getBindersWording())
                    .replace("{{Meet}}", getMeetWording())
                    .replace("{{Meeting}}", getMeetingWording())
                    .replace("{{Belrazo}}", brandName);
        }
        return input;
    }

    /**
     * Clears the localized maps and marks wording dirty; the maps stay empty until a later load or
     * restore refills them.
     */
    public void resetWording() {
        if (wordingProvider != null) {
            // Lets the provider release its own state before the maps are cleared.
            wordingProvider.cleanup();
        }
        binderWordingMap.clear();
        bindersWordingMap.clear();
        meetWordingMap.clear();
        meetingWordingMap.clear();
        // Read by the load methods and replaceWordingPlaceholders, which clears it after
        // reloading.
        wordingDirty = true;
    }

    /**
     * Parses a color string, returning the fallback when Color.parseColor rejects it; callers pass
     * their cache so a bad tag keeps the last good value.
     */
    @ColorInt
    private int parseColorOrDefault(@NonNull String unknownColor, @ColorInt int fallbackColor) {
        @ColorInt int color = fallbackColor;
        try {
            // Example: "#1a3" expands each digit to give "#11aa33", which Color.parseColor
            // accepts, while its own formats cover "#RRGGBB", "#AARRGGBB" and color names.
            if (!InputValidator.isBlank(unknownColor) && unknownColor.startsWith("#") && unknownColor.length() == 4) {
                // Handle short form Web colors (like CSS "#FFF")
                color = Color.parseColor(new StringBuffer("#")
                        .append(unknownColor.substring(1, 2))
                        .append(unknownColor.substring(1, 2))
                        .append(unknownColor.substring(2, 3))
                        .append(unknownColor.substring(2, 3))
                        .append(unknownColor.substring(3, 4))
                        .append(unknownColor.substring(3, 4))
                        .toString());
            } else {
                color = Color.parseColor(unknownColor);
            }
        } catch (IllegalArgumentException e) {
            // Rejected strings are logged and the fallback color is returned instead.
            Log.e(TAG, "parseColor: unknownColor {}", unknownColor, e);
        }
        return color;
    }

}

/*
 * Collects static helpers for pages and files. They include predicates that classify a page by its
 * numeric page type and privacy flag, display labels and names, location text read from page tags,
 * placeholder drawables sized to the thumbnail grid, and rendering. renderPage decodes or creates
 * a bitmap; drawAnnotations then loads the page's elements through the ItemLoader, and
 * drawAnnotation parses each element's SVG and draws its shapes onto that bitmap. loadThumbnail
 * tags an ImageView with a page key and shows a placeholder; after the page entity loads, it hands
 * the path to Glide only if the tag still matches.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityCacheKey;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import app.annotation.shape.SvgElement;
import app.svg.parser.SvgParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class to get page info
 *
 */
public class PageUtils {
    private static final String TAG = "i";

    /**
     * Check if the specified page has multiple pages.
     * @param page The page having other pages.
     * @return true is the specified page has multiple pages otherwise false.
     */
    public static boolean hasMultiplePages(Page2 page) {
        // Needs a non-null page with a non-null file. The count comes from the file, so any page
        // of a file with two or more pages returns true.
        return page.getFile().getPageCount() > 1;
    }

    /**
     * Whether the page can be opened in the app.
     * @return true can open in app
     */
    public static boolean canOpenInApp(Page2 page) {
        if (page == null) {
            return false;
        }

        int type = page.getPageType();
        // Eight page types are refused outright, and private pages are refused whatever their
        // type. Null returns false, and unknown type numbers pass unless the page is private.
        boolean isInvalidType = (type == 70
                || type == 0
                || type == 40
                || type == 60
                || type == 20
                || type == 30
                || type == 80
                || type == 90);
        boolean isPrivate = page.isPrivate();
        return !isInvalidType && !isPrivate;
    }

    /**
     * Whether it can be rendered on screen.
     * @return true may be rendered on screen.
     */
    public static boolean isRenderable(Page2 page) {
        if (page == null) {
            return false;
        }
        int type = page.getPageType();
        // Only these six types qualify, so any other or unknown type returns false. This list
        // differs from canOpenInApp; for example, type 70 is renderable but cannot be opened in
        // the app.
        return type == 10
                || type == 30
                || type == 70
                || type == 20
                || type == 50
                || type == 0;
    }

    /**
     * Whether the page can be drawn on.
     *
     * @param page The page need to be checked.
     */
    public static boolean isDrawable(Page2 page) {
        // The page must not be null. Type 0 returns true before the viewable and private checks,
        // so even a private or unviewable type 0 page counts as drawable. Every other type must be
        // viewable, not private, and not in the list below.
        int pageType = page.getPageType();
        // Whiteboard page always can draw on it.
        if (pageType == 0) {
            return true;
        }
        if (!page.isViewable()) {
            return false;
        }
        return !(pageType == 60
                || pageType == 20
                || pageType == 70
                || pageType == 30
                || pageType == 40
                || pageType == 90
                || pageType == 999
                || pageType == 1
                || pageType == 80
                || page.isPrivate());
    }

    /**
     * Whether the page is readonly check.
     *
     * @param page The page need to be checked.
     */
    public static boolean isReadOnly(Page2 page) {
        return page.isReadOnly();
    }

    public static Drawable createThumbnailDrawable(Page2 page) {
        if (page == null)
            return null;

        // Builds a plain rectangle whose intrinsic size gives the thumbnail view its shape before
        // the real image arrives. A null page gives null.
        ShapeDrawable thumbnail = new ShapeDrawable(new RectShape());
        thumbnail.setPadding(new Rect());
        int width = (int) page.getWidth();
        int height = (int) page.getHeight();
        // A missing or non-positive dimension falls back to the grid bound, so a page with no size
        // ends up exactly at maxSize[0] by maxSize[1].
        if (width <= 0) {
            width = GridSizes.maxSize[0];
        }
        if (height <= 0) {
            height = GridSizes.maxSize[1];
        }
        if (height > 0 && width > 0) {
            // Pages strictly smaller than both bounds keep their own size. Anything reaching a
            // bound is scaled down with its aspect ratio kept, so the tighter dimension meets its
            // bound.
            if (height < GridSizes.maxSize[1] && width < GridSizes.maxSize[0]) {
                thumbnail.setIntrinsicWidth(width);
                thumbnail.setIntrinsicHeight(height);
            } else if ((long) height * GridSizes.maxSize[0] > (long) width * GridSizes.maxSize[1]) {
                // Height is the binding side here, and width is scaled with integer division,
                // which truncates. For example, a 150 by 300 page with bounds 200 by 100 gives
                // width 150*100/300=50 and height 100.
                thumbnail.setIntrinsicWidth(width * GridSizes.maxSize[1] / height);
                thumbnail.setIntrinsicHeight(GridSizes.maxSize[1]);
            } else {
                thumbnail.setIntrinsicWidth(GridSizes.maxSize[0]);
                thumbnail.setIntrinsicHeight(height * GridSizes.maxSize[0] / width);
            }
        }
        // A black fill is used only on Android 10 and later when the app is in night mode;
        // otherwise the fill is white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(BinderSdkController.getAppContext())) {
            thumbnail.getPaint().setColor(Color.BLACK);
        } else {
            thumbnail.getPaint().setColor(Color.WHITE);
        }

        return thumbnail;
    }

    public static String getTypeLabel(Page2 page) {
        if (page == null)
            return "";

        // Returns a localized label for eight mapped types. A null page or any other type, such as
        // 40 or 80, yields the empty string.
        String strType = "";
        int type = page.getPageType();
        if (type == 60) {
            strType = BinderSdkController.getString(R.string.Web_Page);
        } else if (type == 0) {
            strType = BinderSdkController.getString(R.string.Whiteboard);
        } else if (type == 20) {
            strType = BinderSdkController.getString(R.string.Note);
        } else if (type == 10) {
            strType = BinderSdkController.getString(R.string.Image_File);
        } else if (type == 30) {
            strType = BinderSdkController.getString(R.string.Video_File);
        } else if (type == 50) {
            strType = BinderSdkController.getString(R.string.PDF_File);
        } else if (type == 70) {
            strType = BinderSdkController.getString(R.string.Clip_File);
        } else if (type == 90) {
            strType = BinderSdkController.getString(R.string.Location);
        }
        return strType;
    }

    public static String getLocationAddress(Page2 page) {
        // Only type 90 pages carry a location. Every failure below is logged and answered with
        // null rather than thrown.
        if (page == null || page.getPageType() != 90) {
            return null;
        }

        Map<String, String> tags = page.getPageTags();
        if (tags == null) {
            Log.e(TAG, "page.getPageTags() null ");
            return null;
        }

        String jsonLoc = tags.get("geo_location");
        if (TextUtils.isEmpty(jsonLoc)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return null;
        }

        // The geo_location tag holds JSON. Its address field is cast to String, and an absent
        // field gives null.
        Map<String, Object> map = JsonUtils.parseJsonToMap(jsonLoc);
        if (map == null) {
            Log.e(TAG, "getLocation() map null ");
            return null;
        }

        return (String) map.get("address");
    }

    public static String getTypeName(Page2 page) {
        // Returns one of nine fixed upper-case names, independent of the localized labels. A null
        // page or an unmapped type gives UNKNOWN.
        if (page != null) {
            int type = page.getPageType();
            if (type == 60) {
                return "URL";
            } else if (type == 0) {
                return "WHITEBOARD";
            } else if (type == 20) {
                return "WEB";
            } else if (type == 10) {
                return "IMAGE";
            } else if (type == 40) {
                return "AUDIO";
            } else if (type == 30) {
                return "VIDEO";
            } else if (type == 50) {
                return "PDF";
            } else if (type == 70) {
                return "NOTE";
            } else if (type == 90) {
                return "GEO";
            }
        }
        return "UNKNOWN";
    }

    public static boolean canPreview(Page2 page) {
        if (page == null) {
            return false;
        }

        final int type = page.getPageType();
        // These six types are never previewable, whatever the file name.
        if (type == 70 || type == 40
                || type == 60 || type == 30
                || type == 80 || type == 90) {
            return false;
        }

        String name = page.getFileName();
        // Type 20 is previewable unless its file name ends in .eml or .html, and a null name
        // counts as previewable. For example, type 20 named a.eml gives false and a.txt gives
        // true. Every other type not refused above gives true.
        return type != 20 || name == null ||
                (!name.endsWith(".eml") && !name.endsWith(".html"));
    }

    public static boolean isUrl(Page2 page) {
        return page != null && page.getPageType() == 60;
    }

    public static boolean isCanvasType(Page2 page) {
        if (page == null) {
            return false;
        }

        // Types 0, 10 and 50 are the only ones for which drawAnnotations loads and draws
        // annotation items.
        return page.getPageType() == 0
                || page.getPageType() == 10
                || page.getPageType() == 50;
    }

    public static boolean isNotMediaType(Page2 page) {
        if (page == null) {
            return false;
        }

        // Null and the seven listed types give false. Every other value, including unknown types,
        // gives true.
        return !(page.getPageType() == 70
                || page.getPageType() == 40
                || page.getPageType() == 60
                || page.getPageType() == 20
                || page.getPageType() == 30
                || page.getPageType() == 80
                || page.getPageType() == 90);
    }

    public static boolean hasContent(Page2 page) {
        if (page == null) {
            return false;
        }
        int type = page.getPageType();
        boolean hasContent;
        // Types 10 and 50 need a non-empty resource path, and types 30, 40, 70 and 20 need
        // non-empty content. Every other type is assumed to have content. renderPage relies on
        // this check before decoding a file.
        if (type == 10) {
            hasContent = !org.apache.commons.lang3.StringUtils.isEmpty(page.getResourcePath());
        } else if (type == 30 ||
                type == 40 ||
                type == 70 ||
                type == 20) {
            hasContent = (page.getContent() != null && !page.getContent().isEmpty());
        } else if (type == 50) {
            hasContent = !org.apache.commons.lang3.StringUtils.isEmpty(page.getResourcePath());
        } else{
            hasContent = true;
        }
        return hasContent;
    }

    public static void copyLocation(Page2 page) {
        if (page == null) {
            return;
        }

        // Does nothing for a null page or a page without an address, so no toast appears in those
        // cases. Otherwise it copies the address and confirms with a toast on the app context.
        String address = PageUtils.getLocationAddress(page);
        if (address == null) {
            return;
        }

        ClipboardUtils.copyText(BinderSdkController.getAppContext(), address);

        ViewUtils.showToast(BinderSdkController.getAppContext(), R.string.Copied_Successfully);
    }

    public static Drawable createSizedDrawable(int width, int height) {
        // A zero width or height gives null instead of a drawable. Otherwise the placeholder gets
        // the given size and the same night-mode fill rule as createThumbnailDrawable.
        if (width != 0 && height != 0) {
            ShapeDrawable placeHolder = new ShapeDrawable(new RectShape());
            placeHolder.setIntrinsicWidth(width);
            placeHolder.setIntrinsicHeight(height);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(BinderSdkController.getAppContext())) {
                placeHolder.getPaint().setColor(Color.BLACK);
            } else {
                placeHolder.getPaint().setColor(Color.WHITE);
            }
            return placeHolder;
        } else {
            return null;
        }
    }

    public static boolean allDrawable(List<Page2> pages) {
        // Null or empty lists return false. Each page is tested with isRenderable, so one
        // non-renderable or null page makes the whole list fail.
        if (pages == null || pages.size() == 0) {
            return false;
        }
        for (Page2 page : pages) {
            if (!PageUtils.isRenderable(page)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocation(Page2 page) {
        // True only for type 90 pages whose tags yield a non-empty address.
        return !TextUtils.isEmpty(getLocationAddress(page));
    }

    public static String getDisplayName(EntityBase entity) {
        if (entity == null) {
            return null;
        }

        String displayName = null;
        // A page takes its parent file's name when it has a file, and its own name otherwise, then
        // falls back to the type label. The result stays empty if the type is unmapped.
        if (entity instanceof Page2) {
            Page2 page = (Page2) entity;
            BoardFile f = page.getFile();
            if (f != null) {
                displayName = f.getName();
            } else {
                displayName = page.getName();
            }

            if (TextUtils.isEmpty(displayName)) {
                displayName = getTypeLabel(page);
            }
        } else if (entity instanceof BoardFile) {
            BoardFile f = (BoardFile) entity;
            displayName = f.getName();

            if (TextUtils.isEmpty(displayName)) {
                // A nameless file is labelled by its first page's type, and getTypeLabel turns a
                // null first page into the empty string. Entities of other types return null.
                displayName = getTypeLabel(f.getFirstPage());
            }
        }
        return displayName;
    }

    public static Bitmap renderPage(ItemLoader page2Loader, Page2 page, boolean includeAnnotation) {
        Bitmap bitmap = null;
        Bitmap origin = null;
        if (page2Loader == null || page == null) {
            return null;
        }
        // Type 0 pages have no source file, so a blank white ARGB_8888 bitmap of the page size is
        // created and only annotations are drawn on it. A zero page size makes createBitmap throw;
        // that is caught below and yields null.
        if (page.getPageType() == 0) {
            try {
                origin = Bitmap.createBitmap((int) page.getWidth(),
                        (int) page.getHeight(),
                        Bitmap.Config.ARGB_8888);
                origin.eraseColor(Color.WHITE);
                drawAnnotations(origin, page2Loader, page, includeAnnotation);
                bitmap = origin;
            } catch (Throwable t) {
                Log.e(TAG, "Error when draw image.{}", t);
            }
        } else {
            String path = page.getResourcePath();
            // Other types need both a resource path and content, as judged by hasContent, before
            // decoding.
            if (TextUtils.isEmpty(path) || !hasContent(page)) {
                return null;
            }

            try {
                // bitmap is assigned only after drawAnnotations returns. A failure while decoding
                // or drawing therefore returns null instead of a partly drawn image.
                origin = BitmapUtils.decodeSampledFile(path, (int) page.getWidth(), (int) page.getHeight(), true);
                drawAnnotations(origin, page2Loader, page, includeAnnotation);
                bitmap = origin;
            } catch (Throwable t) {
                Log.e(TAG, "Error when draw image.{}", t);
            }
        }

        return bitmap;
    }

    /**
     * Draws onto the given bitmap in place through a Canvas. Annotation items are loaded only when
     * includeAnnotation is set and the page is a canvas type, and a null list from the loader is
     * skipped.
     */
    private static void drawAnnotations(Bitmap bitmap, ItemLoader page2Loader, Page2 page, boolean includeAnnotation) {
        if (bitmap == null) {
            return;
        }

        if (page == null || page2Loader == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        if (PageUtils.isCanvasType(page) && includeAnnotation) { // Now only whiteboard, image, pdf pages have this case.
            List<PageElement> items = page2Loader.loadItems(page);
            if (items != null) {
                for (PageElement item : items) {
                    drawAnnotation(canvas, item);
                }
            }
        }

        // The rotation is reduced modulo 360 with Java's sign-keeping remainder, so 450 becomes 90
        // and -90 stays -90. A result of zero skips the rotate call.
        long rotation = page.getRotate() % 360;
        if (rotation != 0){
            canvas.rotate(rotation);
        }
    }


    private static void drawAnnotation(Canvas canvas, PageElement element) {
        if (element == null) {
            return;
        }

        try {
            // Parses the element's SVG tag into shapes. A parse or read error is printed and
            // nothing of this element is drawn, while the caller moves on to the next element.
            for (SvgElement item : SvgParser.parseString(element.getSvgTag()).getShapes()) {
                // Each shape gets a page service suited to offline rendering. Create, update and
                // remove do nothing, data fetches go to the element's fetchResourcePath, and every
                // data id is reported as downloaded.
                item.setPageView(new AnnotationService(){

                    @Override
                    public void createAnnotation(String shapeSvgStr, String previousId, int annotIndex, List<String> stars, List<String> filePaths, Callback<Void> callback) {

                    }

                    @Override
                    public void updateAnnotation(String shapeSvgStr, String previousId, int annotIndex, List<String> stars, List<String> filePaths, Callback<Void> callback) {

                    }

                    @Override
                    public void removeAnnotation(String svgElementStr, int annotIndex, Callback<Void> callback) {

                    }

                    @Override
                    public void fetchAnnotationData(String shapeId, String dataId, Callback<String> callback) {
                        // Results and errors from the element are passed through to the shape's
                        // callback, and errors are also logged.
                        element.fetchResourcePath(dataId, new Callback<String>() {
                            @Override
                            public void onCompleted(String path) {
                                callback.onCompleted(path);
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                                callback.onError(errCode, errMsg);
                            }
                        });
                    }

                    @Override
                    public boolean isDownloaded(String dataId) {
                        return true;
                    }
                });
                // Each shape takes the element's id as its unique id.
                item.setUniqueId(element.getId());

                // completeAll gets a callback that ignores both outcomes, and drawShape runs right
                // after on the same canvas.
                item.completeAll(new Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                    }
                });
                item.drawShape(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean anyHasAnnotations(ItemLoader page2Loader, List<Page2> pages) {
        if (page2Loader == null || pages == null) {
            return false;
        }

        // Stops at the first page whose loader returns at least one item. Each page triggers its
        // own loadItems call.
        for (int i = 0; i < pages.size(); i++) {
            if (hasAnnotations(page2Loader, pages.get(i))) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasAnnotations(ItemLoader page2Loader, Page2 page) {
        if (page2Loader == null || page == null) {
            return false;
        }

        // Expects loadItems to return a non-null list for this page.
        return page2Loader.loadItems(page).size() > 0;
    }

    public static String getLocationText(MediaPickTask.ImageInfo imageInfo, Context context){
        // imageInfo and its extras must be non-null. The geo_location extra is JSON, and its
        // address field is used.
        String location = imageInfo.extras.get("geo_location");
        String address="";
        if(location!=null){
            Map<String,Object> jsonMap = JsonUtils.parseJsonToMap(location);
            if(jsonMap!=null){
                address=(String)jsonMap.get("address");
            }
        }

        // A missing extra, unparsable JSON or empty address all fall back to the localized
        // Location word in square brackets.
        if(TextUtils.isEmpty(address)){
            address = "["+context.getString(R.string.Location)+"]";
        }

        return address;
    }

    public static void loadThumbnail(final Page2 page, final ImageView imageView) {
        // The placeholder is the grid-sized rectangle for this page. For a null page it is null,
        // and the overload below returns early anyway.
        Drawable placeholder = createThumbnailDrawable(page);
        loadThumbnail(page, imageView, placeholder);
    }

    /**
     * Loads the page thumbnail into the view. The view is tagged with the page's
     * board id, page id and version, so a view that already shows this version is
     * left alone and a load that finishes after the view was rebound is ignored.
     *
     * @param page
     * @param imageView
     * @param placeholder
     */
    public static void loadThumbnail(final Page2 page, final ImageView imageView, final Drawable placeholder) {
        if (page == null || imageView == null) {
            return;
        }

        // The key joins board id, page id and version with slashes, for example b1/p7/3, so a new
        // version of the same page loads again. Because of the slashes, the key is never empty.
        final String key = String.format("%s/%s/%s", page.getBinderId(), page.getId(), page.getVersion());
        // (1) check tag
        String tag = (String) imageView.getTag(R.id.glide_image_view_tag);
        // Returning on a match also keeps the placeholder from replacing an image already shown
        // for this key.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key)) {
            if (TextUtils.equals(tag, key)) {
                return;
            }
        }
        // (2) set tag
        {
            // The tag is set before the asynchronous load so the completion check can tell whether
            // the view was rebound to another page in the meantime.
            imageView.setTag(R.id.glide_image_view_tag, key);
        }

        imageView.setImageDrawable(placeholder);

        // Progress and errors are ignored, so on failure the view keeps the placeholder.
        page.loadEntity(new EntityBase.EntityCallback() {
            @Override
            public void onProgress(String entityKey, long progress, long maxProgress) {
            }

            @Override
            public void onError(String entityKey, int errCode, String errMsg) {

            }

            @Override
            public void onCompleted(String entityKey, String path) {
                //(3) imageView is still bound to this key
                if (imageView != null) {
                    // A view reused for another page carries a different key by now, so this
                    // result is dropped.
                    if (TextUtils.equals(key, (String) imageView.getTag(R.id.glide_image_view_tag))) {
                        com.bumptech.glide.RequestBuilder<Drawable> builder;
                        {
                            // Glide is given the app context, so the request is not tied to an
                            // activity's lifecycle. EntityCacheKey.of(page) joins the cache key as
                            // its signature, and the placeholder shows while Glide loads, followed
                            // by a cross-fade.
                            builder = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext()).asDrawable();
                            builder.load(path);
                            com.bumptech.glide.RequestBuilder request = builder.apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).signature(EntityCacheKey.of(page)).centerInside().placeholder(placeholder).centerInside());
                            request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                            request.into(imageView);
                        }
                    }
                }
            }
        });
    }
}

/*
 * Runs one media-handling action per request on a background thread. The action code is read from
 * a Message's arg1, and the result comes back in a new Message that keeps the same arg1, has what
 * set to 1012 or 1013, and carries an ImageInfo, a list of ImageInfo, or a VideoInfo in obj. Image
 * actions fill an ImageInfo with a path or uri and pass it through processImage/processBitmap,
 * which resolve the source, read orientation and bounds, write a compressed file and an optional
 * preview, then record the final dimensions. Video actions use MediaMetadataRetriever to read the
 * duration and one frame, and save a background and a thumbnail sized with computeFitSize. The
 * task's context is shared by all these steps for content resolution and metadata reads.
 */
package com.belrazo.binder.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ImageOrientation;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input is the request Message and the output is the reply Message; the Integer progress type
 * is not published anywhere in this class.
 */
public class MediaPickTask extends AsyncTask<Message, Integer, Message> {

    private static final String TAG = MediaPickTask.class.getSimpleName();
    /**
     * Used by every content-resolver and metadata call; the uri-based image actions skip their
     * processing entirely when it is null.
     */
    private final Context context;
    /**
     * Holds the request being handled; only doInBackground writes it, as its first step.
     */
    private Message pendingMessage;

    public MediaPickTask(Context context) {
        this.context = context;
    }

    /**
     * Returns null when there is no request; otherwise always returns a fresh Message. An
     * unrecognised arg1 yields what 0 and a null obj, because Message.obtain hands out a reset
     * message.
     */
    @Override
    protected Message doInBackground(Message... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        pendingMessage = params[0];
        if (pendingMessage == null) {
            return null;
        }
        // build the result message.
        Message result = Message.obtain();
        // The reply keeps the request's action code so the receiver can tell which action produced
        // it.
        result.arg1 = pendingMessage.arg1;
        // based on the action to do different process
        switch (pendingMessage.arg1) {
            // Expects obj to be an ImageInfo whose path or uri is already set; it is updated in
            // place with a preview and without deleting the source.
            case 1:
                // process the image described by the message object.
                result.what = 1012;
                // When there is nothing to process, the reply still says 1012 but its obj stays
                // null.
                if (pendingMessage.obj == null)
                    break;

                ImageInfo imageInfo = (ImageInfo) pendingMessage.obj;
                // process the bitmap and create its preview.
                processImage(imageInfo, false, true);
                // put the image info to return.
                result.obj = imageInfo;

                break;
            case 6:
                // process the image given by the returned uri.
                result.what = 1012;
                if (pendingMessage.obj == null)
                    break;

                Bundle bundle = pendingMessage.getData();
                if (bundle == null)
                    break;

                imageInfo = (ImageInfo) pendingMessage.obj;
                // The bundle's "data" Intent carries the uri returned by the picker or camera.
                Intent data = (Intent) bundle.getParcelable("data");
                if (context != null) {
                    imageInfo.uri = data.getData();
                    // Clearing path makes processBitmap treat the image as uri-sourced and resolve
                    // the path again from the new uri, so a path left over from an earlier use is
                    // not reused as the source or cache key.
                    imageInfo.path = null;
                    processImage(imageInfo, false, true);
                    result.obj = imageInfo;
                }

                break;
            case 4:
            case 5:
                // ACTION_TAKE_VIDEO / ACTION_PICK_VIDEO
                result.what = 1012;
                bundle = pendingMessage.getData();
                if (bundle == null)
                    break;

                // Only the first uri is used even when the intent returns several.
                List<Uri> uris = FileUtils.getUrisFromIntent((Intent) bundle.getParcelable("data"));
                if (uris.size() < 1)
                    break;

                Uri videoUri = uris.get(0);
                // fromUri already stores the uri and adds the display name and size when the
                // provider reports them.
                VideoInfo videoInfo = VideoInfo.fromUri(context, videoUri);
                videoInfo.uri = videoUri;
                Log.d(TAG, "Process video, uri={}", videoUri);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The duration metadata is a millisecond string; if it fails to parse, length
                    // stays 0 and frame extraction continues.
                    retriever.setDataSource(context, videoUri);
                    String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        videoInfo.length = Long.parseLong(timeString);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }
                    // The no-argument frame call returns a representative frame. Its pixel size
                    // becomes the video's width and height.
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap != null) {
                        videoInfo.width = bitmap.getWidth();
                        videoInfo.height = bitmap.getHeight();
                        File outFile;
                        // Both output files share one timestamp prefix, so a background and its
                        // thumbnail can be paired by name.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String filename;
                        File backgroupFile;
                        filename = timestamp + "background.jpg";
                        backgroupFile = new File(BinderSdkController.getPicturesDir(), filename);
                        // Fits the frame inside 1024x1024 while keeping its aspect ratio. For
                        // example, 1920x1080 gives scale min(0.533, 0.948) = 0.533, which yields
                        // 1024x576.
                        int size[] = computeFitSize(videoInfo.width, videoInfo.height, 1024, 1024);
                        videoInfo.backgroundPath = BitmapUtils.saveScaled(bitmap, backgroupFile, size[0], size[1], 85);

                        filename = timestamp + "thumbnail.jpg";
                        outFile = new File(BinderSdkController.getPicturesDir(), filename);
                        videoInfo.thumbnailPath = BitmapUtils.saveThumbnail(bitmap, outFile, 380, 336, 90);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", ex);
                } finally {
                    // Release runs in finally so the native retriever is freed even when
                    // extraction throws. The checked IOException on release is ignored.
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                }
                Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", videoInfo);
                // The VideoInfo is returned even after a failure, carrying whichever fields were
                // set before it.
                result.obj = videoInfo;
                break;
            case 3:
                // ACTION_CREATE_RECORD
                // to make sure there has a file path be selected.
                result.what = 1013;
                if (pendingMessage.obj == null)
                    break;

                videoInfo = (VideoInfo) pendingMessage.obj;
                // Set before the path checks, so the caller gets its own VideoInfo back even when
                // the path is empty or the file is missing.
                result.obj = videoInfo;
                if (TextUtils.isEmpty(videoInfo.path))
                    break;
                File file = new File(videoInfo.path);
                if (!file.exists()) {
                    Log.e(TAG, "file not found");
                    break;
                }
                // The background and thumbnail are written next to the recording, not into the
                // shared pictures directory.
                File dir = file.getParentFile();
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    //--use metaRetriever to extract video thumbnail
                    metaRetriever.setDataSource(videoInfo.path);
                    //--retrieve video duration
                    String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    try {
                        videoInfo.length = Long.parseLong(time);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    // Starts the search 3 seconds past the reported end. For example, a length of
                    // 10000 ms gives 13 s, which is requested as 13,000,000 microseconds.
                    float thumbTime = videoInfo.length / 1000f + 3;
                    Log.d(TAG, "doInBackground seconds =" + thumbTime);

                    Bitmap bitmap = metaRetriever.getFrameAtTime((int) (thumbTime * 1000 * 1000));
                    //--if current frame is null will trace backwards
                    while (null == bitmap) {
                        thumbTime -= 1f;
                        bitmap = metaRetriever.getFrameAtTime((int) (thumbTime * 1000 * 1000));
                        if (thumbTime <= 0f || null != bitmap) {
                            break;
                        }
                    }

                    //--if no frame was found, fall back to the default frame
                    if (null == bitmap) {
                        // When no timed frame was found, falls back to the retriever's default
                        // frame.
                        bitmap = metaRetriever.getFrameAtTime();
                    }

                    if (bitmap != null) {
                        File outFile;
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String filename;

                        filename = timestamp + "background.jpg";
                        outFile = new File(dir, filename);
                        // This fit uses the width and height already on the incoming VideoInfo.
                        // They are replaced below with the bounds of the saved background.
                        int size[] = computeFitSize(videoInfo.width, videoInfo.height, 1024, 1024);
                        videoInfo.backgroundPath = BitmapUtils.saveScaled(bitmap, outFile, size[0], size[1], 85);

                        filename = timestamp + "thumbnail.jpg";
                        outFile = new File(file.getParentFile(), filename);
                        videoInfo.thumbnailPath = BitmapUtils.saveThumbnail(bitmap, outFile,380, 336, 90);

                        // Reads only the bounds of the saved background, so the reported width and
                        // height match the file that was written.
                        BitmapFactory.Options options = BitmapUtils.readBitmapOptions(videoInfo.backgroundPath);
                        videoInfo.width = options.outWidth;
                        videoInfo.height = options.outHeight;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "ACTION_CREATE_RECORD - ", ex);
                } finally {
                    try {
                        metaRetriever.release();
                    } catch (java.io.IOException ignored) {
                    }
                }
                result.obj = videoInfo;
                break;
            // Inserts a picture chosen by uri. The uri must resolve to a file path, and no preview
            // is created.
            case 7:
                // ACTION_INSERT_PICTURE
                result.what = 1012;
                if (pendingMessage.obj != null) {
                    bundle = pendingMessage.getData();
                    if (bundle == null)
                        break;

                    imageInfo = (ImageInfo) pendingMessage.obj;
                    Intent intent = (Intent) bundle.getParcelable("data");
                    if (context != null) {
                        Uri uri = intent.getData();
                        String path = extractFilePath(uri);
                        // A missing path leaves the reply's obj null.
                        if (TextUtils.isEmpty(path)) {
                            Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                            break;
                        }
                        imageInfo.path = path;
                        // process the image without creating a preview.
                        processImage(imageInfo, false, false);
                        result.obj = imageInfo;
                    }
                }
                break;
            case 8:
                // ACTION_GEO_LOCATION
                result.what = 1012;
                if (pendingMessage.obj != null) {
                    bundle = pendingMessage.getData();
                    if (bundle == null)
                        break;

                    imageInfo = (ImageInfo) pendingMessage.obj;
                    Intent intent = (Intent) bundle.getParcelable("data");
                    if (context != null) {
                        // The "place" extra must be a PlaceData. Its path is treated as the image
                        // to process.
                        PlaceData placeData = (PlaceData) intent.getSerializableExtra("place");
                        String path = placeData.getPath();
                        if (TextUtils.isEmpty(path)) {
                            Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                            break;
                        }
                        imageInfo.path = path;
                        // Builds {"title", "address", "location": {"lat", "lng"}}, with the
                        // coordinates stored as strings.
                        JSONObject geo_loc = new JSONObject();
                        JSONObject locationObj = new JSONObject();
                        try {
                            locationObj.put("lat", String.valueOf(placeData.getLatitude()));
                            locationObj.put("lng", String.valueOf(placeData.getLongitude()));

                            geo_loc.put("title", placeData.getTitle());
                            geo_loc.put("address", placeData.getAddress());
                            geo_loc.put("location", locationObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Replaces any extras map the ImageInfo already had with a new map holding
                        // only the "geo_location" entry.
                        Map<String, String> extra = new HashMap<>();
                        extra.put("geo_location", geo_loc.toString());
                        imageInfo.extras = extra;

                        // process the image and create its preview.
                        processImage(imageInfo, false, true);
                        result.obj = imageInfo;
                    }
                }
                break;
            // Handles a batch. The bundle holds a serialized list of Intents plus an
            // "original_size" flag, which defaults to false.
            case 2:
                // ACTION_PICK_PHOTOS
                result.what = 1012;
                // handle the photos in the background
                bundle = pendingMessage.getData();
                if (bundle == null)
                    break;

                boolean originalSize = bundle.getBoolean("original_size", false);
                List<ImageInfo> images = new ArrayList<>();
                List<Intent> selected = (List<Intent>) bundle.getSerializable("data");
                if (context != null) {
                    // Intents whose uri is null or has an empty string are skipped without adding
                    // an entry.
                    for (Intent it : selected) {
                        Uri uri = it.getData();
                        if (uri == null) {
                            continue;
                        }
                        String uriString = uri.toString();
                        if (TextUtils.isEmpty(uriString)) {
                            continue;
                        }

                        imageInfo = new ImageInfo();
                        if (uriString.charAt(0) == '/') {
                            imageInfo.path = uriString;
                        } else {
                            imageInfo.uri = uri;
                            imageInfo.path = FileUriHelper.resolvePath(context, uri);
                        }

                        Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + imageInfo.path);
                        // An entry is dropped only when neither a path nor a uri is available; a
                        // uri whose path could not be resolved is still kept.
                        if (imageInfo.path == null && imageInfo.uri == null) {
                            Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                            continue;
                        }
                        imageInfo.originalSize = originalSize;
                        // Each entry is added to the list before processing, so it stays in the
                        // reply even if processBitmap cannot decode it.
                        images.add(imageInfo);
                        processBitmap(imageInfo, false, true, originalSize);
                    }
                    result.obj = images;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Turns a picked uri into a file path, or returns null for a null uri, which the caller treats
     * as invalid.
     */
    private String extractFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String tmpPath = null;
        String scheme = uri.getScheme();
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                tmpPath = MediaPicker.getFilePath(context, uri);
            } else {
                tmpPath = uri.getPath();
            }
        } else {
            tmpPath = uri.getPath();
        }
        Log.i(TAG, "extractFilePathFromUri(), path = " + tmpPath);
        return tmpPath;
    }

    /**
     * Translate the bitmap stored in the tempPath to cache dir.
     *
     * @param imageInfo        -- the image info.
     * @param isForInsert      -- whether to create the preview image
     * @param removeOriginFile -- is need to remove the origin file
     */
    private void processImage(ImageInfo imageInfo, boolean removeOriginFile, boolean isForInsert) {
        processBitmap(imageInfo, removeOriginFile, isForInsert, false);
    }

    /**
     * Translate the bitmap stored in the tempPath to cache dir.
     *
     * @param imageInfo        -- the image info.
     * @param isForInsert      -- whether to create the preview image
     * @param removeOriginFile -- is need to remove the origin file
     * @param isOriginalSize   -- is send the original size of image
     */
    private void processBitmap(ImageInfo imageInfo, boolean removeOriginFile, boolean isForInsert, boolean isOriginalSize) {
        Log.d(TAG, "processBitmap(), useOriginalSize = " + isOriginalSize);
        Bitmap bitmap = null;
        Bitmap orientedBitmap = null;
        // Nothing is done without either a path or a uri.
        if (imageInfo == null || (TextUtils.isEmpty(imageInfo.path) && imageInfo.uri == null)) {
            return;
        }
        // check if the image comes from a file path rather than a content uri
        boolean isFromFile = (!TextUtils.isEmpty(imageInfo.path) && imageInfo.uri == null);
        ContentResolver resolver = context.getContentResolver();
        // Resolution can fail, leaving the path empty; the cache key then comes from the
        // provider's display name.
        if (TextUtils.isEmpty(imageInfo.path)) {
            imageInfo.path = FileUriHelper.resolvePath(context, imageInfo.uri);
        }

        if (!TextUtils.isEmpty(imageInfo.path)) {
            imageInfo.cacheKey = InputValidator.getFileName(imageInfo.path);
        } else if (imageInfo.uri != null) {
            FileInfo fileInfo = FileInfo.fromUri(context, imageInfo.uri);
            imageInfo.cacheKey = fileInfo.getName();
        }

        String _tempPath = null;
        ImageOrientation orientation = null;
        InputStream is = null;
        if (isFromFile) {
            // The base name, without directory or extension, names the output files. For example,
            // "/x/IMG_1.jpg" gives "IMG_1", which is used for the compressed file and for
            // "IMG_1_Preview".
            _tempPath = FilenameUtils.getBaseName(imageInfo.path);
            orientation = ImageOrientation.fromPath(imageInfo.path);
        } else {
            _tempPath = FilenameUtils.getBaseName(imageInfo.cacheKey);
            // On API 24 and above the orientation is read from a stream opened on the uri; below
            // that it is read from the resolved path. The stream is closed right after.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    is = resolver.openInputStream(imageInfo.uri);
                    orientation = ImageOrientation.fromStream(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                orientation = ImageOrientation.fromPath(imageInfo.path);
            }
        }

        // check to see if this is a GIF file and handle it accordingly
        boolean gif = AppUiUtils.isGifFile(imageInfo.cacheKey);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        if (isFromFile) {
            BitmapFactory.decodeFile(imageInfo.path, options);
        } else {
            is = null;
            try {
                is = resolver.openInputStream(imageInfo.uri);
                BitmapFactory.decodeStream(is, null, options);
                // For original-size or GIF content from a uri, the content is copied into the app
                // cache dir under the cache key's last name segment. The path is repointed there
                // so later steps that reuse path refer to a real local file.
                if (isOriginalSize || gif) {
                    File cacheFile = new File(BinderSdkController.getAppContext().getCacheDir(),
                            new File(String.valueOf(imageInfo.cacheKey)).getName());
                    imageInfo.path = cacheFile.getPath();
                    copyUriToFile(context, imageInfo.uri, imageInfo.path);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        int reqWidth = 1024;
        int reqHeight = 1024;
        // Images with more than 1024*1024 pixels are decoded downsampled. For example, 1200x900 =
        // 1,080,000 takes the sampled branch, while 1000x1000 = 1,000,000 is decoded directly.
        int picSize = options.outWidth * options.outHeight;
        if (picSize > (1024 * 1024)) {
            try {
                if (isFromFile) {
                    // Decode a sampled bitmap
                    bitmap = BitmapUtils.decodeSampledFile(imageInfo.path, reqWidth, reqHeight);
                } else {
                    is = resolver.openInputStream(imageInfo.uri);
                    bitmap = BitmapUtils.decodeSampledStream(is, reqWidth, reqHeight, false);
                }
            } catch (OutOfMemoryError | FileNotFoundException e) {
                // Running out of memory or a missing source leaves bitmap null, so this branch
                // writes no output and compressedPath keeps its previous value.
                Log.e(TAG, "processBitmap()", e);
                bitmap = null;
            }
            if (bitmap != null) {
                // the decoded bitmap and the oriented one are recycled separately
                if (orientation != null) {
                    // apply may return a new bitmap. Both the decoded and the oriented bitmap are
                    // recycled at the end.
                    orientedBitmap = orientation.apply(bitmap);
                } else {
                    orientedBitmap = bitmap;
                }
                // make a compressed bitmap file.
                if (gif) {
                    // if the file is gif type, do not compress and reuse the orig path
                    imageInfo.compressedPath = imageInfo.path;
                } else {
                    // In this branch only GIFs keep their source file. Original-size requests
                    // still get a compressed JPEG here.
                    imageInfo.compressedPath =
                            BitmapUtils2.compressToFile(orientedBitmap, false, Bitmap.CompressFormat.JPEG,
                                    ImagePickerUtil.getImageFile(_tempPath));
                }
                if (isForInsert) {
                    // create a thumbnail bitmap as a preview
                    imageInfo.previewPath =
                            BitmapUtils2.saveThumbnail(orientedBitmap, 0,
                                    ImagePickerUtil.getImageFile(String.format("%s_Preview", _tempPath)));
                }
            }
        } else {
            // not too big image, use the origin bitmap.
                // This must be reset, or the decode would return only bounds and no bitmap.
                options.inJustDecodeBounds = false;
                if (isFromFile) {
                    bitmap = BitmapFactory.decodeFile(imageInfo.path, options);
                } else {
                    InputStream stream = null;
                    try {
                        stream = resolver.openInputStream(imageInfo.uri);
                        bitmap = BitmapFactory.decodeStream(stream, null, options);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Original-size and GIF images skip compression and point at the source. For uri
                // sources, that is the cache copy made above.
                if (isOriginalSize || gif) {
                    imageInfo.compressedPath = imageInfo.path;
                } else {
                    imageInfo.compressedPath =
                            BitmapUtils2.compressToFile(bitmap, false, Bitmap.CompressFormat.JPEG,
                                    ImagePickerUtil.getImageFile(_tempPath));
                }
                if (isForInsert) {
                    imageInfo.previewPath =
                            BitmapUtils2.saveThumbnail(bitmap, 0, ImagePickerUtil.getImageFile(String.format("%s_Preview", _tempPath)));
                }
        }

        // useCache ends up true only for GIFs.
        imageInfo.useCache = gif;
        imageInfo.compressedKey = InputValidator.getFileName(imageInfo.compressedPath);

        // Dimensions come from the file that will be sent, not from the source. When they cannot
        // be read, the previous width and height are kept.
        Pair<Integer, Integer> dimensions = BitmapUtils.getImageDimensions(imageInfo.compressedPath);
        if (dimensions != null) {
            imageInfo.width = dimensions.first;
            imageInfo.height = dimensions.second;
        }

        // Deletes whatever path now points to, which may be the cache copy. Every caller in this
        // class passes false.
        if (removeOriginFile) {
            // delete the original file.
            try {
                File fileDelete = new File(imageInfo.path);
                org.apache.commons.io.FileUtils.forceDelete(fileDelete);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Recycle bitmap
        ImageRecycler.recycleBitmap(bitmap);
        // orientedBitmap may be the very same object as bitmap when no orientation was applied.
        ImageRecycler.recycleBitmap(orientedBitmap);
    }

    /**
     * Result type for the video actions. The pick actions fill it from provider metadata and a
     * frame, and the recording action fills it from a file path.
     */
    public static class VideoInfo implements Serializable {
        public String path;
        public Uri uri;
        public String backgroundPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        /**
         * Duration in milliseconds, taken from the duration metadata; it stays 0 when that cannot
         * be parsed.
         */
        public long length;
        public String name;
        /**
         * Size in bytes as reported by the provider's SIZE column; it stays 0 when that column is
         * null.
         */
        public long size;

        public VideoInfo() {
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        @Override
        public String toString() {
            return "VideoInfo{" +
                    "path='" + path + '\'' +
                    ", uri=" + uri +
                    ", backgroupPath='" + backgroundPath + '\'' +
                    ", thumbnailPath='" + thumbnailPath + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", startTime=" + startTime +
                    ", length=" + length +
                    ", name='" + name + '\'' +
                    ", size=" + size +
                    '}';
        }

        public VideoInfo(Uri uri) {
            this.uri = uri;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }

        /**
         * Always returns an object holding the uri. Name and size are added only when a context is
         * given and the query returns a first row.
         */
        public static VideoInfo fromUri(final Context context, final Uri uri) {
            VideoInfo info = new VideoInfo(uri);
            if (context == null || uri == null) {
                return info;
            }

            // A null projection asks for all columns; only the first row is read.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    info.setName(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    int column = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (!cursor.isNull(column))
                        info.setSize(Long.valueOf(cursor.getString(column)));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return info;
        }

    }

    /**
     * Save image content provided by the uri to a specific file with the
     * pathname.
     */
    public static void copyUriToFile(Context context, Uri uri, String pathname) {
        // check if the device file path object is returned or not.
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            // When the provider returns no stream, no output file is created.
            if (input == null) {
                return;
            }
            File cacheFile = new File(pathname);
            //create output stream
            output = new FileOutputStream(cacheFile);

            //create a buffer
            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = input.read(buffer)) != -1) {

                output.write(buffer, 0, length);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales down to fit within the bounds while keeping the aspect ratio, and never scales up;
     * results are truncated to int. For example, 4000x3000 into 1024x1024 uses scale min(0.256,
     * 0.341) = 0.256, giving 1024x768. A zero dimension that does not exceed the bounds is
     * returned unchanged, with no division by zero.
     */
    public static int[] computeFitSize(int width, int height, int maxWidth, int maxHeight) {
        int newWidth = width;
        int newHeight = height;
        int[] result = new int[2];
        if (newWidth > maxWidth || newHeight > maxHeight) {
            float scale = Math.min((float) maxWidth / newWidth, (float) maxHeight / newHeight);
            newWidth = (int) (newWidth * scale);
            newHeight = (int) (newHeight * scale);
        }
        result[0] = newWidth;
        result[1] = newHeight;
        return result;
    }

    /**
     * Mutable, shared description of one image. processBitmap fills it in place, and the same
     * object is returned as the reply's obj.
     */
    public static class ImageInfo implements Serializable {
        public String path;//the device file path
        public Uri uri;//the content path
        public int width;//image width
        public int height;//image height
        public String previewPath;//this is to store the preview image data.
        /**
         * Set from the source file name, or from the provider's display name when no path
         * resolves; GIF detection and cache-copy naming depend on it.
         */
        public String cacheKey;//the image Key.
        public String compressedPath;//the device file path after compression.
        public String compressedKey;//the key of compressed path
        /**
         * Set to true only for GIFs, whose source file is sent without recompression.
         */
        public boolean useCache;
        public boolean originalSize;//is to send the original size of image
        public Map<String, String> extras;//store the extra data of the image
        public boolean useOriginal;//send the extras with the original-size image
        public int rotation;//rotation of the image in degrees
        public String originalUrl;//the url the image was taken from
        public boolean useOriginalUrl;//send originalUrl with the image
        public String description;//text sent with the image, e.g. for a location
    }

}

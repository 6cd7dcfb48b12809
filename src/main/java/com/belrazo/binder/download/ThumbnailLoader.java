/*
 * Fetches a thumbnail for one FileEntry using the source's fallback mode. In Synchronous mode the
 * file is downloaded into cacheDir under a "thumb"-prefixed base name, and previewUrl is set to
 * that path. In Asynchronous mode download is called with no path, and the listener turns
 * onMessage into onLoaded and onStatusUpdated into onError. A null source reports -1 and "Api is
 * null".
 */
package com.belrazo.binder.download;

import java.io.File;

public class ThumbnailLoader {

	private FileSource api = null;
	private FileEntry file = null;
    private String cacheDir;

	public ThumbnailLoader(FileSource api, FileEntry file, String cacheDir) {
		this.api = api;
		this.file = file;
		this.cacheDir = cacheDir;
	}

	public void load(ThumbnailCallback callback) {
		if (api == null) {
		    if (callback != null) {
		        callback.onError(null, -1, "Api is null");
		    }
			return;
		}

		if (api.getFallbackMode() == FileSource.ExecutionMode.Synchronous) {
			// For cacheDir "/c" and name "a/b.png", baseName gives "b.png", so the path is
			// "/c/thumbb.png".
			String path = cacheDir + "/thumb" + baseName(file.name);
			try {
				api.download(file, path, null);
				file.previewUrl = path;
			} catch (DownloadException2 e) {
			    if (callback != null) {
			        callback.onError(null, -1, e.getMessage());
			    }
			}
			if (callback != null) {
			    callback.onLoaded(file.previewUrl);
			}
        } else if (api.getFallbackMode() == FileSource.ExecutionMode.Asynchronous) {
            try {
                api.download(file, null, new FileSource.ProgressListener() {
                    @Override
                    public void onBytesTransferred(String path, long bytesTransferred, long bytesTotal) { }

                    @Override
                    public void onMessage(String status, final String path) {
                        callback.onLoaded(path);
                    }

                    @Override
                    public void onStatusUpdated(String path, int statusCode, String errorMessage) {
                        callback.onError(path, statusCode, errorMessage);
                    }
                });
            } catch (DownloadException2 e) {
                callback.onError(null, -1, e.getMessage());
            }
        }
	}

    /**
     * Keeps only the last path segment, so folder parts of the entry name do not become
     * directories under cacheDir.
     */
    private static String baseName(String name) {
        return name != null ? new File(name).getName() : null;
    }

    public static interface ThumbnailCallback {
        public void onLoaded(String path);
        public void onError(String path, int statusCode, String errorMessage);
    }
}

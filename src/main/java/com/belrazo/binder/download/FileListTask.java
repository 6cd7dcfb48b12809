/*
 * Lists one folder of a FileSource and reports the result to a FileListCallback. In Synchronous
 * mode the blocking listEntries call runs on an AsyncTask thread, and the result reaches the
 * callback on the main thread. In Asynchronous mode listEntries runs on the calling thread, its
 * return value is discarded, and no callback is made here.
 */
package com.belrazo.binder.download;

import android.os.AsyncTask;

import java.util.ArrayList;

public class FileListTask {

	private FileSource api = null;
	private AsyncTask<Void, Long, Boolean> task = null;
	private FileListCallback callback;
	private String path;
	private Object extra ;
	private String errorMessage;
	ArrayList<FileEntry> results = new ArrayList<FileEntry>();

	public FileListTask(FileSource api, String path,  Object extra, FileListCallback callback) {
		this.api = api;
		this.path = path;
		this.callback = callback;
		this.extra = extra;
	}

	public void execute() {
		
		// Without a source nothing is listed and no callback is made.
		if (api == null) 
			return ;

		if (api.getPreferredMode() == FileSource.ExecutionMode.Synchronous) {
		    task = new AsyncTask<Void, Long, Boolean>() {
		        @Override
		        protected Boolean doInBackground(Void... params) {
		            try {
		                // An ApiException keeps its message for onPostExecute, which passes it to
		                // onError.
		                results = api.listEntries(path, extra);
		            } catch (ApiException e) {
		                errorMessage = e.getMessage();
		                return false;
		            }
		            return true;
		        }

		        @Override
		        protected void onPostExecute(Boolean success) {
					if (callback != null) {
						if (isCancelled()) {
							callback.onError("Cancel");
						}
		                if (success && results != null) {
		                    callback.onListLoaded(results);
		                } else {
		                    callback.onError(errorMessage);
		                }
		            }
		        }
		    };
		    task.execute();
		} else if (api.getPreferredMode() == FileSource.ExecutionMode.Asynchronous) {
		    try {
		        api.listEntries(path, extra);
		    } catch (ApiException e) {
		        errorMessage = e.getMessage();
		    }
		}
	}

	/**
	 * Only the Synchronous path creates an AsyncTask, so in other modes this does nothing.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	public static interface FileListCallback {
	    public void onListLoaded(ArrayList<FileEntry> files);
	    public void onError(String errorMessage);
	}
}

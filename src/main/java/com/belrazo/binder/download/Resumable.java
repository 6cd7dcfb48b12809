/*
 * Lets a source continue its own work in place of a new download.
 */
package com.belrazo.binder.download;

public interface Resumable {

	boolean isResumable();
	void resume();

}

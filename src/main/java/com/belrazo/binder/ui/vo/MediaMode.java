/*
 * Names the four modes a media item can be in, from NORMAL through RECORDING.
 */
package com.belrazo.binder.ui.vo;

public enum MediaMode {
    NORMAL,
    DOWNLOAD,
    PLAYING,
    RECORDING
}

/*
 * Three video window modes, each declared with an integer code.
 */
package com.belrazo.binder.ui.meet.participant2;

public enum VideoWindowMode {
    kAVVideoWindowModeNormal(0),
    kAVVideoWindowModePresenting(1),
    kAVVideoWindowModeThumbs(2);

    VideoWindowMode(int value) {
    }
}

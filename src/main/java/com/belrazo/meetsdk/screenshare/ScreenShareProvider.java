package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ChatPanel;

import java.util.List;

/**
 * The interface class for the ScreenSharing UI component provider.
 */
public interface ScreenShareProvider extends ChatPanel {
    /**
     * state for ScreenSharing content
     */
    enum ShareState {
        /**
         * The numeric codes passed to the constructor are discarded, so only the declaration order
         * and names distinguish these states.
         */
        Stopped(0), Started(10), Paused(20), Resumed(25);

        ShareState(int value) {
        }
    }

    /**
     * Annotation event types
     */
    enum AnnotationEvent {
        /**
         * Each constant carries a fixed numeric code; the codes jump from 5 to 11, so the ordinal
         * must never stand in for the value.
         */
        DS_ANNOTATIONEVENT_NONE(0),
        DS_ANNOTATIONEVENT_INDICATOR(1),
        DS_ANNOTATIONEVENT_ERASER(2),
        DS_ANNOTATIONEVENT_REDO(3),
        DS_ANNOTATIONEVENT_UNDO(4),
        DS_ANNOTATIONEVENT_CLEAR(5),
        DS_ANNOTATIONEVENT_STROKE_POINTS(11),
        DS_ANNOTATIONEVENT_FILL_POINTS(12),
        DS_ANNOTATIONEVENT_STROKE_RECTANGLE(13),
        DS_ANNOTATIONEVENT_FILL_RECTANGLE(14),
        DS_ANNOTATIONEVENT_STROKE_ELLIPSE(15),
        DS_ANNOTATIONEVENT_FILL_ELLIPSE(16);

        /**
         * Holds the numeric event code given at declaration, which stays fixed however the
         * constants are reordered.
         */
        private int value;

        AnnotationEvent(int value) {
            this.value = value;
        }

        /**
         * Package-private, so only code in this package can read the numeric code.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * Listener notified when the ScreenSharing UI content's state was changed.
     */
    interface ShareStateListener {

        /**
         * Called when ScreenSharing is started
         *
         * @param screenshareProvider - ScreenSharing UI content provider who's state changed
         */
        void onShareStarted(ChatPanel screenshareProvider);

        /**
         * Called when ScreenSharing is connecting
         *
         * @param screenShareProvider - ScreenSharing UI content provider who's state changed
         */
        void onShareConnecting(ChatPanel screenShareProvider);

        /**
         * Called when ScreenSharing is paused
         *
         * @param screenShareProvider - ScreenSharing UI content provider who's state changed
         */
        void onSharePaused(ChatPanel screenShareProvider);

        /**
         * Called when ScreenSharing resumed
         *
         * @param screenShareProvider - ScreenSharing UI content provider who's state changed
         */
        void onShareResumed(ChatPanel screenShareProvider);

        /**
         * Called when ScreenSharing is stopped.
         *
         * @param screenShareProvider - ScreenSharing UI content provider who's state changed
         */
        void onShareStopped(ChatPanel screenShareProvider);

    }

    /**
     * Single-method completion hook with no result or error argument, so callers only learn that
     * the operation finished.
     */
    interface StopListener {
        /**
         * Called when the operation is done
         */
        void onDone();
    }

    /**
     * Removes all annotations held by this provider; DsPageView calls it only when a current
     * session exists.
     */
    void clearAnnotations();

    ViewGroup createContainer(Context context);

    /**
     * Set the container of the annotation
     *
     * @param annotationContainer - the container view
     */
    void setContainer(ViewGroup annotationContainer);


    /// Annotation callbacks

    /**
     * Enable/Disable Annotator associated with this provider
     *
     * @param annotator - Annotator object to enable (Non-null), or disable (Null)
     */
    void setAnnotator(ScreenShareAnnotator annotator);

    /**
     * Add Annotation with associated attributes
     *
     * @param event       - Annotation event type
     * @param strokeColor - Color of annotation
     * @param strokeWidth - Stroke width of annotation
     * @param points      - Array of points to be annotated
     */
    void addAnnotation(ScreenShareProvider.AnnotationEvent event,
                       int strokeColor, int strokeWidth, List<Point> points);

    /**
     * Takes a point in page coordinates; DsPageView truncates the erased float position to ints
     * before passing it here.
     */
    void erasePoint(Point point);

    /**
     * Returns whatever annotator was last passed to setAnnotator, which may be null after detach.
     */
    ScreenShareAnnotator getAnnotator();

    boolean isAnnotationSupported();

    void refreshSharingInfo();

    /**
     * DsPageView's annotator clears its local elements before calling this, so the redone result
     * is expected to come back from the provider.
     */
    void redo();


    void undo();

    /**
     * Send a request to display an indicator at the selected position
     *
     * @param point - Point on screen where the indicator is to be displayed
     * @param color - Color of indicator
     */
    void sendIndicator(Point point, int color);
}

package com.belrazo.meetsdk;

/**
 * Defines a interface of a video stream.
 *
 * This object contains the descriptions of participant video.
 */
public interface VideoStream {

    /**
     * The quality of video.
     */
    enum VideoQuality {
        Low,
        Standard,
        High,
        HD,
    }

    /**
     * The struct of video resolution.
     */
    public static class Resolution {
        /**
         * Plain mutable fields with no validation; zero width or height is possible before a size
         * is known.
         */
        public int width;
        public int height;
    }

    /**
     * The source type of stream.
     */
    public enum StreamSource {
        Local,
        Remote,
    }

    /**
     * Gets the linked participant.
     *
     * @return the participant instance.
     */
    Participant getParticipant();

    /**
     * Invoke this method to stop rendering participant in the view.
     *
     * @param view The container that holds video stream.
     */
    void detachView(RenderViewGroup view);

    /**
     * Invoke this method to render participant with specified quality.
     *
     * @param view The container to hold video stream.
     * @param videoQuality The video quality to attach.
     */
    void attachViewWithQuality(RenderViewGroup view, VideoQuality videoQuality);

    /**
     * Gets the video resolution
     *
     * @return resolution of video
     */
    Resolution getResolution();
}

/*
 * Holds a video's file paths, pixel size, start time, length and name, with a toString for debug
 * output.
 */
package com.belrazo.binder.ui.vo;

public class VideoInfo {

    private String path;
    private String thumbnailPath;
    private String backgroundPath;
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Builds output such as VideoInfo[mPath=/a.mp4,mBackgroundPath=null,...,mName=clip,]. Null
        // fields print as "null", and a comma follows every field, including the last one before
        // the closing bracket.
        StringBuilder sb = new StringBuilder(VideoInfo.class.getSimpleName());
        sb.append("[");
        sb.append("mPath=").append(path).append(",");
        sb.append("mBackgroundPath=").append(backgroundPath).append(",");
        sb.append("mThumbnailPath=").append(thumbnailPath).append(",");
        sb.append("mWidth=").append(width).append(",");
        sb.append("mHeight=").append(height).append(",");
        // startTime appears here even though the class has no accessor for it, so it prints its
        // default value of 0.
        sb.append("mStartTime=").append(startTime).append(",");
        sb.append("mLength=").append(length).append(",");
        sb.append("mName=").append(name).append(",");
        sb.append("]");
        return sb.toString();
    }

}

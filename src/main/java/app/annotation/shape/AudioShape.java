/*
 * Models the audio part of an annotation and writes it out as a self-closing `<audio>` tag. The
 * tag carries the extra attributes, an id or a parent-click start, the level, the MIME type and an
 * escaped `xlink:href`. Two locations are kept: the remote `sourceUrl` and the `localPath` on
 * disk. `completeAll` asks the page view to fetch data for the source URL and records the returned
 * path. `collectFiles` reports the URL/path pair only once that file exists. `copyFrom` adds the
 * four audio fields on top of the base copy.
 */
package app.annotation.shape;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.ToolType;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.unbescape.xml.XmlEscape;

/**
 * The audio element of an annotation.
 */
public class AudioShape extends SvgElement {
    /**
     * Written verbatim as the `audio-level` attribute through float-to-string, so the default
     * appears as "1.0".
     */
    private float audioLevel = 1.0f;
    private String sourceUrl = null;
    /**
     * Used as the `type` attribute unless `setMimeType` replaces it.
     */
    private String mimeType = "audio/3gpp";

    /**
     * Filled by `setLocalPath` or by a successful `completeAll` fetch; `collectFiles` needs it
     * together with `sourceUrl`.
     */
    private String localPath = null;

    @Override
    public ElementType2 getType() {
        return ElementType2.svgAudio;
    }

    @Override
    public String getLabel() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<audio ");
        // Called first because it also strips x, y, type and xlink:href from the map, so those
        // keys can only come from the fixed parts written below.
        String str = getExtraAttributes();
        if (str.length() > 0) {
            sbuf.append(str);
        }
        // An id is added only when the name is non-empty and the attribute map has not already
        // supplied one, which prevents two id attributes.
        if (getName() != null && getName().length() > 0 && !getAttributes().containsKey("id")) {
            sbuf.append(" id=\"");
            sbuf.append(getName());
            sbuf.append("\" ");
        }
        // An unnamed audio inside a named parent starts on the parent's click; a parent named "b1"
        // gives `begin="b1.click"`.
        if (getName() == null && this.getParent() != null && getParent().getName() != null) {
            sbuf.append("begin=\"");
            sbuf.append(this.getParent().getName());
            sbuf.append(".click\" ");
        }
        sbuf.append("audio-level=\"").append(audioLevel).append("\" ");
        sbuf.append(String.format(Locale.US, "type=\"%s\" ", getMimeType()));
        // A null source yields an empty href rather than the text "null".
        sbuf.append(String.format(Locale.US, "xlink:href=\"%s\" ", getSourceUrl() != null ? XmlEscape.escapeXml10AttributeMinimal(getSourceUrl()) : ""));
        sbuf.append(" />");
        return sbuf.toString();
    }

    /**
     * Get mime type (MIME) of audio {@link app.annotation.shape.AudioShape}
     *
     * @return Mime type (MIME) of audio {@link app.annotation.shape.AudioShape}
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Get related url of audio {@link app.annotation.shape.AudioShape}
     *
     * @return Url of audio {@link app.annotation.shape.AudioShape}
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Get the local path of audio {@link app.annotation.shape.AudioShape}
     *
     * @return the local path of audio {@link app.annotation.shape.AudioShape}
     */
    public String getLocalPath() {
        return localPath;
    }

    public String getExtraAttributes() {
        // A null or empty map gives "", and so does a map that holds only the reserved keys.
        if (attributes == null || attributes.size() == 0)
            return "";

        // These removals change the element's own map permanently, not a copy.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("type");
        attributes.remove("xlink:href");

        if (attributes.size() == 0)
            return "";
        StringBuffer str = new StringBuffer();
        Boolean first = true;
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            Object key = entry.getKey();
            // Values are escaped but keys are written as they are.
            String value = XmlEscape.escapeXml10AttributeMinimal(entry.getValue());
            // Only the first pair gets a leading space; for example {k:"v"} gives ` k="v" `.
            if (first) {
                str.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
                first = false;
            } else {
                str.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return str.toString();
    }

    public void setAudioLevel(float level) {
        this.audioLevel = level;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.None;
    }

    @Override
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);
        if (source instanceof AudioShape) {
            AudioShape s = ((AudioShape) source);
            this.mimeType = s.mimeType;
            this.sourceUrl = s.sourceUrl;
            this.audioLevel = s.audioLevel;
            this.localPath = s.localPath;
        }
    }

    @Override
    public boolean collectFiles(ArrayList<String> urls, ArrayList<String> files) {
        // Both lists are cleared, then filled with at most one pair, and true is returned only
        // when the local file exists. If either list is null, nothing is touched and the result is
        // false.
        if (urls != null && files != null) {
            urls.clear();
            files.clear();

            if (this.localPath != null && this.sourceUrl != null) {
                File localFile = new File(this.localPath);
                if (localFile.exists()) {
                    urls.add(this.sourceUrl);
                    files.add(this.localPath);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void completeAll(final Callback<Void> callback) {
        // When `pageView` is null, nothing is fetched and the callback is not called.
        if (pageView != null) {
            pageView.fetchAnnotationData(this.getUniqueId(), this.sourceUrl, new Callback<String>() {

                @Override
                public void onCompleted(String path) {
                    // The fetched path replaces `localPath`, which `collectFiles` and
                    // `BubbleGroup.getTagData` read later.
                    localPath = path;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // An error still completes the callback with null and leaves `localPath` as it
                    // was, so the caller carries on either way.
                    callback.onCompleted(null);
                }
            });
        }
    }
}

/*
 * Builds a bubble from child elements: the first `TextShape`, `AudioShape` and `DrawableElement`
 * child, each found by exact class through `findChild`. `setBubbleData`, `setAudioSource` and
 * `setLabel` create a missing child on demand, copy the group's stroke and fill onto it and parent
 * it to the group. `getTagData` reads the children back into a fresh `BubbleTagData`, and
 * `getLabel` and `getSampleCount` then branch on its flags. Translation and scaling shift or scale
 * the group's center and forward the same change to every child.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import app.common.util.io.PathUtil;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group holding the text, audio and label elements of a bubble.
 */
public class BubbleGroup extends GroupShape {

    /**
     * New children start with the group's stroke color, stroke width and fill, so they match until
     * set explicitly.
     */
    private void applyStyle(SvgElement e) {
        e.setStrokeColor(this.getStrokeColor());
        e.setStrokeWidth(this.getStrokeWidth());
        e.setFillColor(this.getFillColor());
    }

    @Override
    public String getLabel() {
        // For tag data that is neither voice nor bubble, a `view` attribute of the name plus
        // ".click" is added before base serialization; a name "n1" gives view="n1.click". The map
        // is created if absent and the entry is overwritten each call.
        BubbleTagData data = getTagData();
        if(!data.isVoice&&!data.isBubble){
            if (attributes == null) {
                attributes = new HashMap<String, String>();
            }
            attributes.put("view", this.getName() + ".click");
        }
        return super.getLabel();
    }

    public BubbleTagData getTagData() {
        // A new object is built on every call from the name and the current children, so edits to
        // it do not reach the children.
        BubbleTagData data = new BubbleTagData(true);
        data.id = this.getName();
        data.parseId();

        TextShape text = (TextShape) findChild(TextShape.class);
        if (text != null) {
            data.textString = text.getText();
            data.fontColor = text.getFillColor();
            data.outlineColor = text.getStrokeColor();
            data.isFontBold = text.isBold();
            data.isFontItalic = text.isItalic();
            data.fontName = text.fontFamily;
            data.fontSize = text.getFontSize();
            String textAlign = text.textAlign;
            // A text child with no alignment reports "center".
            data.align = textAlign == null ? "center" : textAlign;
            data.outlineWidth = text.getStrokeWidth();
        }

        AudioShape audio = (AudioShape) findChild(AudioShape.class);
        if (audio != null) {
            // Carries the local file path, not the source URL, of the audio child.
            data.voicePath = audio.getLocalPath();
        }

        return data;
    }

    /**
     * Matching uses exact class equality, so subclasses are not found. A null child list is
     * replaced by an empty one before returning null, which lets the callers' `getChildren().add`
     * work.
     */
    public SvgElement findChild(Class clazz) {
        if (getChildren() == null) {
            setChildren(new ArrayList<SvgElement>());
        } else {
            for (SvgElement e : getChildren()) {
                if (e.getClass() == clazz) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public void translate(float dx, float dy) {
        // The group's center and every child move by the same delta so their relative layout
        // holds.
        this.center.x += dx;
        this.center.y += dy;
        for (SvgElement child : getChildren()) {
            child.translate(dx, dy);
        }
    }

    public void setAudioSource(String audioSource) {
        AudioShape audio = (AudioShape) findChild(AudioShape.class);

        // A null or empty source removes the audio child. Any other value creates the child if
        // needed and stores both the path and the URL derived from it.
        if (TextUtils.isEmpty(audioSource)) {
            if (audio != null) {
                getChildren().remove(audio);
            }
        } else {
            if (audio == null) {
                audio = new AudioShape();
                applyStyle(audio);
                audio.setParent(this);
                getChildren().add(audio);
            }
            audio.setLocalPath(audioSource);
            audio.setSourceUrl(PathUtil.toSourceUrl(audioSource));
        }
    }

    @Override
    public int getSampleCount() {
        BubbleTagData data = getTagData();
        if(data.isBubble){
            return 0;
        }
        // Bubble data gives 0, voice data 40 and the remaining case 50.
        return data.isVoice ? 40 : 50;
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.AudioBubble;
    }

    public void setSpacing(float spacing) {
    }

    public void setLabel(String label, PointF position, int width, int height) {
        DrawableElement e = (DrawableElement) findChild(DrawableElement.class);

        // Size and position are set only when the child is first created. Later calls change only
        // the file path and id. For a position of (100,200) and a size of 40×20, left is 80, top
        // is 190 and the center is (20,10). The halves use integer division.
        if(e == null) {
            e = new DrawableElement();
            applyStyle(e);
            e.setParent(this);
            getChildren().add(e);
            e.setWidth(width);
            e.setHeight(height);
            e.setLeft(position.x - width / 2);
            e.setTop(position.y - height / 2);
            e.setCenter(
                    new PointF(width / 2, height / 2));
        }
        e.setFilePath(label);
	    // The id is derived with the same path-to-URL conversion that `setAudioSource` uses.
	    e.setUniqueId(PathUtil.toSourceUrl(label));
        e.rebuildPath();
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawLayer(canvas, true);
    }

    public void setBubbleData(BubbleTagData data, PointF position, int width, int height) {
        TextShape text = (TextShape) this.findChild(TextShape.class);
        if (text == null) {
            text = new TextShape();
            applyStyle(text);
            text.setParent(this);
            getChildren().add(text);
        }

        text.setWidth(width);
        text.setHeight(height);
        text.setText(data.textString);

        // The measured height is halved with integer division, so a height of 31 centers by 15.
        int hei = text.measureTextHeight();
        // Bubble text sits 64 above the centered spot; for example, a height of 30 at y 200 gives
        // 121 instead of 185. Voice data leaves x and y unchanged.
        if (data.isBubble) {
            text.setX(position.x - width / 2);
            text.setY(position.y - hei / 2 - 64);
        } else if (!data.isBubble && !data.isVoice) {
            text.setX(position.x - width / 2);
            text.setY(position.y - hei / 2);
        }
        // An outline color of `Integer.MIN_VALUE` is treated like null and clears the stroke.
        if (data.outlineColor != null && (data.outlineColor != Integer.MIN_VALUE)) {
            text.setStrokeColor(data.outlineColor);
        } else {
            text.setStrokeColor(null);
        }

        text.setStrokeWidth(data.outlineWidth);
        text.setFillColor(data.fontColor);
        text.setFontWeight(data.isFontBold ? "bold" : "normal");
        text.setFontStyle(data.isFontItalic ? "italic" : "normal");
        text.setFontSize(data.fontSize);
        text.setTextAlign(data.align);
        text.setFontFamily(data.fontName != null ? data.fontName : "sans-serif");
        // The path is rebuilt after all text and style changes so the layout reflects them.
        text.rebuildPath();
    }

    @Override
    public void applyScale(float scale) {
        // The base scale runs first, then the center and each child are scaled; at a scale of 2, a
        // center of (10,5) becomes (20,10).
        super.applyScale(scale);
        this.center.x *= scale;
        this.center.y *= scale;
        for (SvgElement child : this.getChildren()) {
            child.applyScale(scale);
        }
    }
}

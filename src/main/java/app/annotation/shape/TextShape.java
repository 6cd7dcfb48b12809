/*
 * Models a text annotation as a box (boundsX, boundsY, boundsWidth, boundsHeight) with SVG-style
 * font attributes held as strings. updatePaint turns those strings into the shared layoutPaint.
 * drawText then lays the text out in the box with StaticLayout, drawing an optional outline pass
 * before the fill. rebuildPath keeps a rectangle path in step with the box, and getLabel writes
 * the shape as a textArea element whose style comes from getDescription. toModel and applyModel
 * convert to and from TextStyleData, and translate and setScale keep the ImageElement made by
 * onUpdated aligned with the box.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;

import org.unbescape.xml.XmlEscape;

public class TextShape extends SvgElement {
    /**
     * Created on the first updatePaint and reused. drawText switches its style and colour between
     * the outline pass and the fill pass.
     */
    protected TextPaint layoutPaint;
    protected Paint textPaint;
    protected Paint fillPaint;

    String fontFamily = null;
    String textAlign = null;
    String fontWeight = null;
    String fontStyle = null;
    String verticalAlign = null;
    String text = null;
    /**
     * Set only by setTextAlign and used as the StaticLayout alignment.
     */
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean verticalCenter = false;
    protected int cornerRadius = 20;
    /**
     * Recomputed by every updatePaint. It is true only when there is a stroke colour and a
     * positive stroke width.
     */
    protected boolean hasStroke;
    float boundsX;
    float boundsY;
    float boundsWidth;
    float boundsHeight;
    float fontSize;
    /**
     * When set, drawText widens the layout to fit the text on one line and centres it vertically.
     */
    protected boolean autoWidth = false;
    /**
     * When set, drawText shortens text that is too wide by appending an ellipsis.
     */
    protected boolean wrapText = false;

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Text;
    }

    public float getHeight() {
        return this.boundsHeight;
    }

    public float getWidth() {
        return this.boundsWidth;
    }

    public void setWidth(float width) {
        this.boundsWidth = width;
    }

    public TextBubble toTextBox() {
        TextBubble bubble = new TextBubble();
        bubble.copyFrom(this);
        return bubble;
    }

    /**
     * Pushes the box back inside the page bounds from AnnotationStyle without resizing it. Left
     * and top are fixed first, then right and bottom. For a page of 0..100, x = -10 with width 120
     * becomes x = 0 and then 100 - 120 = -20, so an oversized box ends flush with the right edge.
     */
    public void clampToPage() {
        AnnotationStyle style = AnnotationStyle.getInstance();
        RectF bounds = style.getBounds();
        if (bounds.left > this.boundsX) {
            this.boundsX = bounds.left;
        }

        if (bounds.top > this.boundsY) {
            this.boundsY = bounds.top;
        }

        if (this.boundsX + this.boundsWidth > bounds.right) {
            this.boundsX = bounds.right - this.boundsWidth;
        }

        if (this.boundsY + this.boundsHeight > bounds.bottom) {
            this.boundsY = bounds.bottom - this.boundsHeight;
        }

    }

    public Typeface getTypeface() {
        return this.toModel().getTypeface();
    }

    /**
     * Created once as grey with alpha 64 of 255, about a quarter opaque. The stroke width is read
     * only at that moment, so later stroke width changes do not reach this paint.
     */
    protected Paint getFillPaint() {
        if (this.fillPaint == null) {
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setStrokeWidth(this.getStrokeWidth());
            this.fillPaint.setColor(0xff888888);
            this.fillPaint.setAlpha(64);
        }

        return this.fillPaint;
    }

    /**
     * Refreshes the paint first so the font and size are current. It then wraps the text at the
     * box width, truncated to an int, and returns the layout height; null or empty text gives 0.
     */
    public int measureTextHeight() {
        if (!TextUtils.isEmpty(this.text)) {
            this.updatePaint();
            return (new StaticLayout(this.text, this.layoutPaint, (int)this.boundsWidth, this.alignment, 1.0F, 0.0F, true)).getHeight();
        } else {
            return 0;
        }
    }

    /**
     * The match ignores case, so both the bold that applyModel writes and Bold count.
     */
    public boolean isBold() {
        return "Bold".equalsIgnoreCase(this.fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(this.fontStyle);
    }

    /**
     * A non-positive size reads as 13 here, while setFontSize stores 20 for the same input. An
     * unset size and an explicitly cleared size therefore render differently.
     */
    public float getFontSize() {
        return this.fontSize <= 0.0F ? 13.0F : this.fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (fontSize <= 0.0F) {
            this.fontSize = 20.0F;
        }

    }

    public void setFontFamily(String fontFamilyName) {
        this.fontFamily = fontFamilyName;
    }

    public String getFontStyle() {
        return this.fontStyle;
    }

    public void setFontStyle(String style) {
        this.fontStyle = style;
    }

    public String getFontWeight() {
        return this.fontWeight;
    }

    public void setFontWeight(String weight) {
        this.fontWeight = weight;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public float getX() {
        return this.boundsX;
    }

    public void setX(float x) {
        this.boundsX = x;
    }

    public float getY() {
        return this.boundsY;
    }

    public void setY(float y) {
        this.boundsY = y;
    }

    public String getTextAlign() {
        return this.textAlign;
    }

    /**
     * A null value is stored as start. start maps to normal alignment, center to centred, and
     * right or end to opposite. Only end ignores case, and any other value, such as left, keeps
     * the previous alignment.
     */
    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
        if (textAlign == null) {
            this.textAlign = "start";
        }

        if (this.textAlign == null) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else {
            if (this.textAlign.equals("start")) {
                this.alignment = Layout.Alignment.ALIGN_NORMAL;
            } else if (this.textAlign.equals("center")) {
                this.alignment = Layout.Alignment.ALIGN_CENTER;
            } else if (this.textAlign.equals("right")) {
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else if (this.textAlign.equalsIgnoreCase("end")) {
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }

        }
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVerticalAlign() {
        return this.verticalAlign;
    }

    public void setVerticalAlign(String verAlign) {
        this.verticalAlign = verAlign;
    }

    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    public void setHeight(float height) {
        this.boundsHeight = height;
    }

    @Override
    public SvgElement.ElementType2 getType() {
        return ElementType2.svgText;
    }

    /**
     * Rebuilds layoutPaint from the current attributes, so call it before measuring or drawing.
     * The type value follows Typeface's style constants: 0 normal, 1 bold, 2 italic and 3 bold
     * italic.
     */
    protected void updatePaint() {
        if (this.layoutPaint == null) {
            this.layoutPaint = new TextPaint();
        }

        int type = 0;
        if (this.isBold() && this.isItalic()) {
            type = 3;
        } else if (this.isBold()) {
            type = 1;
        } else if (this.isItalic()) {
            type = 2;
        }

        this.hasStroke = false;
        // The text colour is the fill colour, with the stroke colour as fallback. A null result
        // leaves the paint's earlier colour in place.
        Integer color = this.getFillColor();
        if (color == null) {
            color = this.getStrokeColor();
        }

        if (color != null) {
            this.layoutPaint.setColor(color);
        }

        color = this.getStrokeColor();
        if (color != null && this.getStrokeWidth() > 0.0F) {
            this.hasStroke = true;
        }

        // For a named family, bold and italic are also forced with fake bold and a -0.25 skew, so
        // they show even when that family has no matching face. A null or empty name uses the
        // default typeface with the style.
        if (this.fontFamily != null && !this.fontFamily.equals("")) {
            Typeface font = Typeface.create(this.fontFamily, type);
            this.layoutPaint.setTypeface(font);
            this.layoutPaint.setFakeBoldText(this.isBold());
            this.layoutPaint.setTextSkewX(this.isItalic() ? -0.25F : 0.0F);
        } else {
            this.layoutPaint.setTypeface(Typeface.create(Typeface.DEFAULT, type));
        }

        this.layoutPaint.setTextSize(this.getFontSize());
        this.layoutPaint.setAntiAlias(true);
    }

    @Override
    protected Paint createStrokePaint() {
        return this.textPaint;
    }

    /**
     * Unlike draw, rebuilds the path from the current bounds fields before reading getBounds.
     */
    public void drawBackground(Canvas canvas) {
        this.rebuildPath();
        RectF bounds = this.getBounds();
        canvas.drawRoundRect(bounds, (float)this.cornerRadius, (float)this.cornerRadius, this.getFillPaint());
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = this.getBounds();
        canvas.drawRoundRect(bounds, (float)this.cornerRadius, (float)this.cornerRadius, this.getFillPaint());
        this.drawText(canvas, true);
    }

    /**
     * Draws nothing unless the shape is renderable, the box width is positive and the text is
     * non-empty; the path is built on first use. With autoWidth, text wider than the box is laid
     * out 5 units wider than its own width, so text 120 wide in a 100 box uses 125.
     */
    public void drawText(Canvas canvas, boolean isThumbnail) {
        this.updatePaint();
        if (this.isRenderable()) {
            if (this.boundsWidth > 0.0F) {
                if (!TextUtils.isEmpty(this.text)) {
                    if (this.path == null) {
                        this.rebuildPath();
                    }

                    if (!this.path.isEmpty()) {
                        Rect selectBounds = new Rect();
                        this.layoutPaint.getTextBounds(this.text, 0, this.text.length(), selectBounds);
                        float textWidth = this.layoutPaint.measureText(this.text);
                        float width = this.boundsWidth;
                        if (this.autoWidth && textWidth > width) {
                            width = 5.0F + textWidth;
                        }

                        String renderText = this.text;
                        // shorten the text with a trailing ellipsis until it fits the width
                        if (this.wrapText && textWidth > width) {
                            // Each pass drops one more character and appends "...". It stops once
                            // the result fits or no characters remain, so the shortest result is
                            // "..." alone even if that is still too wide.
                            int size = renderText.length();

                            do {
                                --size;
                                renderText = this.text.substring(0, size) + "...";
                                textWidth = this.layoutPaint.measureText(renderText);
                            } while(textWidth > width && size > 0);
                        }

                        float top = this.boundsY;
                        // The outline is drawn first with a STROKE paint, and the fill pass is
                        // then drawn over it.
                        if (this.hasStroke) {
                            this.layoutPaint.setStyle(Paint.Style.STROKE);
                            this.layoutPaint.setStrokeWidth(this.getStrokeWidth());
                            this.layoutPaint.setColor(this.getStrokeColor());
                            StaticLayout layout = new StaticLayout(renderText, this.layoutPaint, (int)width, this.alignment, 1.0F, 0.0F, false);
                            // save and restore bracket the translate, so later drawing on the
                            // canvas is not offset.
                            canvas.save();
                            // With verticalCenter or autoWidth, the layout is centred in the box
                            // height: a box height of 100 and a layout height of 40 give top =
                            // boundsY + 30.
                            if (!this.verticalCenter && !this.autoWidth) {
                                top = this.boundsY;
                            } else {
                                top = this.boundsY + (this.boundsHeight - (float)layout.getHeight()) / 2.0F;
                            }

                            canvas.translate(this.boundsX, top);
                            layout.draw(canvas);
                            canvas.restore();
                        }

                        canvas.save();
                        this.layoutPaint.setStyle(Paint.Style.FILL);
                        this.layoutPaint.setColor(this.getFillColor());
                        StaticLayout layout = new StaticLayout(renderText, this.layoutPaint, (int)width, this.alignment, 1.0F, 0.0F, true);
                        if (!this.verticalCenter && !this.autoWidth) {
                            top = this.boundsY;
                        } else {
                            top = this.boundsY + (this.boundsHeight - (float)layout.getHeight()) / 2.0F;
                        }

                        canvas.translate(this.boundsX, top);
                        layout.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    public void drawShape(Canvas canvas) {
        this.drawText(canvas, false);
    }

    /**
     * Moves the box, rebuilds its rectangle and keeps the linked element aligned.
     */
    @Override
    public void translate(float byX, float byY) {
        this.boundsX += byX;
        this.boundsY += byY;
        this.rebuildPath();
        this.syncLinkedBounds();
    }

    /**
     * Scales position, size and font size together so the text keeps its proportions; for example,
     * scale 0.5 turns a font size of 20 into 10. A zero size stays zero and still reads as 13.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.boundsX *= scale;
        this.boundsY *= scale;
        this.boundsWidth *= scale;
        this.boundsHeight *= scale;
        this.fontSize *= scale;
        this.rebuildPath();
        this.syncLinkedBounds();
    }

    /**
     * Copies the box and font size to the linked element; does nothing while none is set.
     */
    private void syncLinkedBounds() {
        if (this.imageElement != null) {
            this.imageElement.setX(this.boundsX);
            this.imageElement.setY(this.boundsY);
            this.imageElement.setWidth(this.boundsWidth);
            this.imageElement.setHeight(this.boundsHeight);
            this.imageElement.setFontSize(this.fontSize);
        }

    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds the SVG style attribute. fillStr holds the stroke colour, written only when the width
     * is positive and the colour is neither null nor Integer.MIN_VALUE. Opacity 0-255 becomes 0-1,
     * and the font size is truncated, so 13.7 is written as 13.
     */
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();
        String fillStr = "none";
        if (this.getStrokeWidth() > 0.0F && this.getStrokeColor() != null && this.getStrokeColor() != Integer.MIN_VALUE) {
            fillStr = StyleMap.toRgbString(this.getStrokeColor());
        }

        buffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;vertical-align:%s;text-align:%s\"", StyleMap.toRgbString(this.getFillColor()), fillStr, this.getStrokeWidth() + "px", (float)this.getOpacity().intValue() / 255.0F, this.nonNull(this.getFontFamily()), this.nonNull(this.getFontWeight()), this.nonNull(this.getFontStyle()), (int)this.getFontSize(), this.getVerticalAlign(), this.nonNull(this.getTextAlign())));
        return buffer.toString();
    }

    /**
     * Removes x, y, width and height from the attributes map itself, so getLabel, which writes
     * these from the bounds, does not write them twice. The removal persists. Values are escaped
     * for XML attributes. The first entry gets a leading space and every entry a trailing one, so
     * id=a and class=b give ' id="a" class="b" ' in map iteration order.
     */
    public String buildExtraAttributes() {
        Map<String, String> map = this.attributes;
        if (map != null && map.size() != 0) {
            this.attributes.remove("x");
            this.attributes.remove("y");
            this.attributes.remove("width");
            this.attributes.remove("height");
            if (this.attributes.size() == 0) {
                return "";
            } else {
                Boolean isFirstValue = true;
                StringBuffer buffer = new StringBuffer();
                Set<Entry<String, String>> es = this.attributes.entrySet();
                Iterator it = es.iterator();

                while(it.hasNext()) {
                    Entry<String, String> entry = (Entry)it.next();
                    Object key = entry.getKey();
                    String val = XmlEscape.escapeXml10AttributeMinimal(entry.getValue());
                    if (isFirstValue) {
                        isFirstValue = false;
                        buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, val));
                    } else {
                        buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, val));
                    }
                }

                return buffer.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Produces for example <textArea x="10" y="20" width="100" height="40" style="..."> followed
     * by the XML-escaped text and the closing tag. The int casts write 10.9 as 10, and empty text
     * gives an element with no content.
     */
    @Override
    public String getLabel() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int)this.boundsX, (int)this.boundsY, (int)this.boundsWidth, (int)this.boundsHeight));
        buffer.append(this.getDescription());
        String attributes = this.buildExtraAttributes();
        if (attributes.length() > 0) {
            buffer.append(" ");
            buffer.append(attributes);
        }

        buffer.append(">");
        String str = this.getText();
        if (!TextUtils.isEmpty(str)) {
            str = XmlEscape.escapeXml10(str);
            buffer.append(str);
        }

        buffer.append("</textArea>");
        return buffer.toString();
    }

    /**
     * A null textAlign is reported as center here, whereas setTextAlign stores start for null. The
     * font size goes through getFontSize, so an unset size reads as 13.
     */
    public TextStyleData toModel() {
        TextStyleData attrs = new TextStyleData();
        attrs.fontColor = this.getFillColor();
        attrs.outlineColor = this.getStrokeColor();
        attrs.isFontBold = this.isBold();
        attrs.isFontItalic = this.isItalic();
        attrs.fontName = this.fontFamily;
        attrs.fontSize = this.getFontSize();
        attrs.align = this.textAlign != null ? this.textAlign : "center";
        attrs.outlineWidth = this.getStrokeWidth();
        return attrs;
    }

    public TextElement toTextAttributes() {
        TextElement attrs = new TextElement();
        attrs.copyFrom(this);
        return attrs;
    }

    /**
     * A null or Integer.MIN_VALUE outline colour clears the stroke colour. Bold and italic are
     * written as the strings that isBold and isItalic read back, and setFontSize and setTextAlign
     * apply their own defaults.
     */
    public void applyModel(TextStyleData attrs) {
        this.setFillColor(attrs.fontColor);
        if (attrs.outlineColor != null && attrs.outlineColor != Integer.MIN_VALUE) {
            this.setStrokeColor(attrs.outlineColor);
        } else {
            this.setStrokeColor(null);
        }

        this.setFontWeight(attrs.isFontBold ? "bold" : "normal");
        this.setFontStyle(attrs.isFontItalic ? "italic" : "normal");
        this.setFontSize(attrs.fontSize);
        this.setFontFamily(attrs.fontName);
        this.setTextAlign(attrs.align);
        this.setStrokeWidth(attrs.outlineWidth);
    }

    /**
     * Never returns null: a missing fill becomes the fixed colour -16777216, which updatePaint,
     * drawText and getDescription then receive.
     */
    @Override
    public Integer getFillColor() {
        return super.getFillColor() == null ? -16777216 : super.getFillColor();
    }

    @Override
    public boolean isSelectable() {
        return !TextUtils.isEmpty(this.text);
    }

    /**
     * obj must be a TextShape, because the cast throws ClassCastException otherwise.
     */
    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        TextShape textBox = (TextShape)obj;
        this.boundsX = textBox.boundsX;
        this.boundsY = textBox.boundsY;
        this.boundsWidth = textBox.boundsWidth;
        this.boundsHeight = textBox.boundsHeight;
        this.fontFamily = textBox.fontFamily;
        this.textAlign = textBox.textAlign;
        this.fontWeight = textBox.fontWeight;
        this.fontStyle = textBox.fontStyle;
        this.fontSize = textBox.fontSize;
        this.text = textBox.text;
        this.verticalCenter = textBox.verticalCenter;
        this.verticalAlign = textBox.verticalAlign;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reuses the existing Path by rewinding it, then adds the box as one counter-clockwise
     * rectangle.
     */
    @Override
    public void rebuildPath() {
        if (this.path == null) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }

        this.path.addRect(this.boundsX, this.boundsY, this.boundsX + this.boundsWidth, this.boundsY + this.boundsHeight, Path.Direction.CCW);
        this.setPath(this.path);
    }

    /**
     * Makes a new ImageElement the linked element, replacing any earlier one. It copies the box
     * and font size and uses start alignment, a grey fill and no stroke. Its text comes from
     * AnnotationStyle by sample count: 80 gives the line style and 90 the font name, both
     * vertically middle. Any other count sets no text.
     */
    @Override
    public void onUpdated() {
        // linked label shape that mirrors this shape's bounds
        ImageElement imageElement = new ImageElement(this);
        imageElement.setVerticalCenter(false);
        imageElement.setFontSize(this.fontSize);
        imageElement.setX(this.boundsX);
        imageElement.setY(this.boundsY);
        imageElement.setWidth(this.boundsWidth);
        imageElement.setHeight(this.boundsHeight);
        imageElement.setTextAlign("start");
        imageElement.rebuildPath();
        imageElement.setFillColor(Color.parseColor("#646466"));
        imageElement.setStrokeWidth(0.0F);
        switch(this.getSampleCount()) {
            case 80:
                imageElement.setText(AnnotationStyle.getInstance().getLineStyle());
                imageElement.setVerticalAlign("middle");
                break;
            case 90:
                imageElement.setText(AnnotationStyle.getInstance().getFontName());
                imageElement.setVerticalAlign("middle");
        }

        this.imageElement = imageElement;
    }
}

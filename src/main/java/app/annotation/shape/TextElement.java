/*
 * In modes 2 and 4 of the shared style, sets up a text field's paint: colour, stroke flag and
 * typeface come from the element's styling, then the font is shrunk until the text fits the box
 * width. Other modes use the parent's paint setup. The field always reports a sample count of 80.
 */
package app.annotation.shape;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;

public class TextElement extends TextBubble {

    @Override
    protected void updatePaint() {
        // In these modes the text paint is created once and then reconfigured on every update.
        if (AnnotationStyle.getInstance().getMode() == 2 || AnnotationStyle.getInstance().getMode() == 4) {
            if (layoutPaint == null) {
                layoutPaint = new TextPaint();
            }


            int flag = Typeface.NORMAL;
            if (isBold() && isItalic()) {
                flag = Typeface.BOLD_ITALIC;
            } else if (isBold()) {
                flag = Typeface.BOLD;
            } else if (isItalic()) {
                flag = Typeface.ITALIC;
            }

            hasStroke = false;
            // The fill colour wins, and the stroke colour is used only when no fill is set. With
            // neither set, the paint keeps its earlier colour.
            Integer colorInt = getFillColor();
            if (colorInt == null) {
                colorInt = getStrokeColor();
            }

            if (colorInt != null) {
                layoutPaint.setColor(colorInt);
            }

            colorInt = getStrokeColor();
            if (colorInt != null && getStrokeWidth() > 0) {
                hasStroke = true;
            }

            // A named family also turns on fake bold and a -0.25 horizontal skew for italic, on
            // top of the typeface style. The default family relies on the style alone.
            if (fontFamily != null && !fontFamily.equals("")) {
                Typeface typeface = Typeface.create(fontFamily, flag);
                layoutPaint.setTypeface(typeface);
                layoutPaint.setFakeBoldText(isBold());
                layoutPaint.setTextSkewX(isItalic() ? -0.25f : 0);
            } else {
                Typeface typeface = Typeface.create(Typeface.DEFAULT, flag);
                layoutPaint.setTypeface(typeface);
            }

            // shrink the font until the text fits into the bounds width
            float height = getHeight();
            setFontSize(height);
            // Each step drops the size by 2 until the text is narrower than boundsWidth. No step
            // goes to zero or below, so text that never fits stops at the last positive size.
            do {
                // Example: if the text measures 6 × size and boundsWidth is 100, a box 20 high
                // tries size 20 (width 120), then 18 (108), and settles at 16 (96).
                layoutPaint.setTextSize(getFontSize());
                if (layoutPaint.measureText(this.text) >= boundsWidth && getFontSize() - 2 > 0) {
                    setFontSize(getFontSize() - 2);
                } else {
                    break;
                }
            } while (true);

            layoutPaint.setAntiAlias(true);
        } else {
            super.updatePaint();
        }
    }

    @Override
    public int getSampleCount() {
        return 80;
    }
}

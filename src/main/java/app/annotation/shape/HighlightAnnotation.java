package app.annotation.shape;

import com.belrazo.binder.ui.annotation.model.ToolType;

/**
 * Highlight path element, used to render a highlight line.
 */
public class HighlightAnnotation extends SmoothPathShape {

    /**
     * Each new highlight starts at opacity 127. A later setOpacity call can override this.
     */
    public HighlightAnnotation() {
        super();
        //default is 127
        setOpacity(127);
    }

    @Override
    public ToolType getAnnotationType() {
        return ToolType.Highlight;
    }

}

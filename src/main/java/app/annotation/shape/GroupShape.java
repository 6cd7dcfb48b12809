/*
 * Groups child SVG elements under one rotation and scale, both applied about the centre of the
 * children's combined bounds. getBounds2 unions the child bounds, and that centre is used in three
 * places: applyTransform for drawing, the transform attribute in getLabel for export, and the box
 * that getBounds returns. The center field is shared state: getLabel and getBounds overwrite it
 * from the current bounds, while translate shifts it along with the children.
 */
package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.unbescape.xml.XmlEscape;

/**
 * this element holds all the children for the group and also the group's properties that apply to all children
 *
 */
public class GroupShape extends SvgElement {

	private float rotation = 0.f;
	protected PointF center = new PointF();
	private float scale = 1.0f;
	private View view = null;
	
	@Override
	public ElementType2 getType() {
		return ElementType2.svgGroup;
	}
	@Override
	public String getLabel() {
		StringBuffer sb  = new StringBuffer();
		sb.append("<g ");
		String str = this.attributeString();
		if (str.length() > 0)
			sb.append(str);
		// The centre is refreshed from the current child bounds before writing, so the exported
		// transform pivots on where the children are now.
		RectF rect = this.getBounds2();
		this.setCenter(new PointF(rect.centerX(), rect.centerY()));	
		// translate(c*(1-s)) followed by scale(s) keeps the centre fixed: with centre (100,50) and
		// scale 2 the translate is (-100,-50), and x=100 maps to 2*100-100=100.
		sb.append(String.format(Locale.US, " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"", 
				getRotation(),getCenter().x, getCenter().y,
				getCenter().x * (1.0 - getScale()), getCenter().y * (1.0 - getScale()), getScale()));

		if (this.getName() != null && this.getName().length() > 0)
		{
			sb.append(" id=\"");
			sb.append(getName());
			sb.append("\" ");
		}
		sb.append(">");
		if (this.getChildren() != null && this.getChildren().size() > 0)
			for(SvgElement shape: this.getChildren())
			{
				String childlabel = shape.getLabel();
				if (childlabel != null && childlabel.length() != 0)
					sb.append(childlabel);
			}
		sb.append(" </g>");
		return sb.toString();
	}
	/**
	 * get center for the group
	 */
	public PointF getCenter() {
		return center;
	}
	/**
	 * get group rotation, rotation around the group center
	 */
	public float getRotation() {
		return rotation;
	}
	/**
	 * get group scale, scale around the group center
	 */
	public float getScale() {
		return scale;
	}
	
	public RectF getBounds2() {
		RectF bounds = new RectF();
		
		// A new RectF is empty, so RectF.union replaces it with the first child's bounds; with no
		// contributing children the result stays (0,0,0,0). A child whose getBounds throws is
		// skipped.
		for (SvgElement shape : getChildren()) {
			try
			{
			    // audio shapes do not contribute to the group bounds
			    if (shape instanceof AudioShape) {
                    continue;
                }
			    bounds.union(shape.getBounds());
			}
			catch (Exception e) {
			}
		}
		
		return bounds;
	}

	

	public String attributeString()
	{
		if (this.attributes == null || this.attributes.size() == 0)
			return "";
		// The transform entry is removed from the map itself, not just from the output, because
		// getLabel writes its own transform; the removal persists.
		this.attributes.remove("transform");
		if (this.attributes.size() == 0)
			return "";
		StringBuffer sb  =new StringBuffer();
		Boolean first = true;
		for (Map.Entry<String, String> kv: this.attributes.entrySet())
		{
			String key = kv.getKey();
			String value = XmlEscape.escapeXml10AttributeMinimal(kv.getValue());
			if (first)
			{
				first = false;
				sb.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
			}
			else
				sb.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
		}
		return sb.toString();
	}
	/**
	 * create a bubble group copied from this group
	 */
	public BubbleGroup snapshot() 
	{
		BubbleGroup g = new BubbleGroup();
		
		g.copyFrom((SvgElement)this);
		return g;
	}
	
	@Override
	public void copyFrom(SvgElement shape) {
		// Anything that is not a GroupShape, null included, leaves this group unchanged.
		if (shape == null || !(shape instanceof GroupShape))
			return;
		GroupShape g = (GroupShape)shape;
		super.copyFrom((SvgElement)g);
		this.rotation = g.rotation;
		// The centre gets its own PointF so later changes to one group's centre do not reach the
		// other; the view reference is shared.
		this.center = new PointF(g.center.x, g.center.y);
		this.scale = g.scale;
		this.view = g.view;
	}
	
	@Override
	public RectF getBounds() {
	    RectF bounds = getBounds2();
	    RectF ret = new RectF();
	    
	    Matrix matrix = new Matrix();
	    matrix.postRotate(rotation);
	    // This getter also overwrites the stored centre with the children's bounds centre.
	    center.x = bounds.centerX();
	    center.y = bounds.centerY();
	    matrix.postTranslate(center.x, center.y);
	    matrix.postScale(scale, scale);
	    
	    // mapRect gives the axis-aligned box around the rotated, scaled bounds; only its width and
	    // height are kept, recentred on the untransformed centre. Example: bounds 0..10 by 0..20,
	    // rotation 90, scale 1 give width 20 and height 10, so left -5, top 5, right 15, bottom
	    // 15.
	    matrix.mapRect(ret, bounds);
	    float w = ret.width();
	    float h = ret.height();
	    ret.left = center.x - w/2;
	    ret.top = center.y - h/2;
	    ret.right = center.x + w/2;
	    ret.bottom = center.y + h/2;
	    return ret;
	}
	
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	public void setScale2(float scale) {
		this.scale = scale;
	}

	@Override
	public boolean hasValidationErrors() {
		ArrayList<String> errors = new ArrayList<String>();
		ArrayList<String> warnings = new ArrayList<String>();
		this.validate(errors, warnings);
		// Only the first list decides; warnings alone give false.
		if (errors.size() > 0)
			return true;
		return false;
	}

	@Override
	public ToolType getAnnotationType() {
		return ToolType.None;
	}

	public void setCenter(PointF center) {
		this.center = center;
	}

	protected void applyTransform(Canvas canvas) {
		RectF bounds = this.getBounds2();
		PointF p = new PointF(bounds.centerX(), bounds.centerY());
		// Canvas calls act on later drawing in reverse order, so children are moved to the origin,
		// rotated, scaled, then moved back, pivoting on the bounds centre like the exported
		// transform.
		canvas.translate(p.x,  p.y);
		canvas.scale(scale, scale);
		canvas.rotate(rotation);
		canvas.translate(-p.x, -p.y);
	}
	
	@Override
	public void translate(float tx, float ty) {
		float x = center.x + tx;
		float y = center.y + ty;
		// A fresh PointF is assigned, so a PointF taken earlier from getCenter keeps its old
		// value.
		center = new PointF(x, y);
		for (SvgElement shape : this.getChildren()) {
			shape.translate(tx, ty);
		}
	}
	/**
	 * A group's files are its children's, gathered by validate.
	 */
	@Override
	public boolean collectFiles(ArrayList<String> urls, ArrayList<String> files) {
		return validate(urls, files);
	}

	@Override
	public boolean validate(ArrayList<String> errors,
			ArrayList<String> warnings) {
		// Null lists or a group without children give false and leave the lists untouched.
		if (errors == null || warnings == null)
			return false;
		boolean breturn = false;
		List<SvgElement> elements = this.getChildren();
		if (elements == null || elements.size() == 0)
			return false;
			
		for (SvgElement shape : elements) {
			ArrayList<String> childerrors = new ArrayList<String>();
			ArrayList<String> childwarnings = new ArrayList<String>();
			// Each child reports into its own lists; they are copied into the caller's lists only
			// when the child's second list is non-empty, and the result depends only on the
			// caller's second list.
			shape.collectFiles(childerrors, childwarnings);
			if (childwarnings.size() > 0)
			{
				errors.addAll(childerrors);
				warnings.addAll(childwarnings);
			}
		}
		if (warnings.size() > 0)
			breturn = true;
		return breturn;
	}
	
	@Override
	public void drawShape(Canvas canvas) {
		drawLayer(canvas, false);
	}
	
	protected void drawLayer(Canvas canvas, boolean withImage) {
		if (!this.isRenderable())
			return;

		canvas.save();
		this.applyTransform(canvas);
		
		// draw the group children
		for (SvgElement shape : this.getChildren()) {
			boolean selected = shape.isHighlighted();
			// Highlighting is off only while the child draws, then its earlier state is put back.
			shape.setHighlighted(false);
			// With withImage set, image children are drawn with the placeholder paint through a
			// DrawableElement cast.
			if (shape.getAnnotationType() == ToolType.Image && withImage) {
				((DrawableElement)shape).drawWithPaint(canvas, shape.createPlaceholderPaint());
			}
			else	
				shape.drawShape(canvas);
			shape.setHighlighted(selected);
		}
		canvas.restore();
	}
	
}

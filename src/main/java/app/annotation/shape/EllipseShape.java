package app.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Java representation of the SVG shape for an ellipse
 *
 */
public class EllipseShape extends SvgElement {
	
	
	private float centerX;	// center x, 'cx' in the XML file
	private float centerY;	// center y, 'cy' in the XML file
	
	private float radiusX;	// radius in the x direction 'rx' in the XML file
	private float radiusY;	// radius in the y direction 'ry' in the XML file
	
	@Override
	public ElementType2 getType() {
		return ElementType2.svgEllipse;
	}
	
	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		String fill = "none";
		String stroke = "none";
		if (this.getStrokeColor() != null) {
			int red = Color.red(this.getStrokeColor());
			int green = Color.green(this.getStrokeColor());
			int blue = Color.blue(this.getStrokeColor());
			stroke = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}
		if (this.getFillColor() != null) {
			int red = Color.red(this.getFillColor());
			int green = Color.green(this.getFillColor());
			int blue = Color.blue(this.getFillColor());
			fill = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}
		sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", 
				fill,stroke,(this.getOpacity()* 1.0/255.0),(int)this.getStrokeWidth(),
				this.getStrokeCap() == Paint.Cap.ROUND? "round" : "butt", "round", (int)this.getStrokeWidth()));
		// Stroke width is written truncated to an int and reused as the miter limit, so a width of
		// 2.7 becomes 2 in both places. Opacity is mapped from 0..255 to 0..1, e.g. 128 gives
		// about 0.502.
		return sb.toString();
	}
	@Override
	public String getLabel() {
		StringBuffer sb = new StringBuffer();
		sb.append("<ellipse ");
		// Centre and radii are rounded to whole numbers on output, so sub-pixel geometry is lost
		// when the label is written.
		sb.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", 
				this.centerX,  this.centerY));
		sb.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", 
				this.radiusX,  this.radiusY));
		sb.append(this.getDescription());
		sb.append(" />");
		
		return sb.toString();
	}
	/**
	 * @return the center x
	 */
	public float getCenterX() {
		return centerX;
	}
	
	/**
	 * @return the center y
	 */
	public float getCenterY() {
		return centerY;
	}
	
	/**
	 * @return the radius in the x direction
	 */
	public float getRadiusX() {
		return radiusX;
	}
	
	/**
	 * @return the radius in the y direction
	 */
	public float getRadiusY() {
		return radiusY;
	}
	@Override
	public void copyFrom(SvgElement shape) {
		super.copyFrom(shape);
		
		// This throws ClassCastException unless the source is an EllipseShape. The base state is
		// copied before the cast is checked.
		EllipseShape e = (EllipseShape)shape;
		
		this.centerX = e.centerX;
		this.centerY = e.centerY;
		this.radiusX = e.radiusX;
		this.radiusY = e.radiusY;
	}
	/**
	 * @param centerX the center x to set
	 */
	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}
	
	/**
	 * @param centerY the center y to set
	 */
	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * @param radiusX the radius in the x direction to set
	 */
	public void setRadiusX(float radiusX) {
		this.radiusX = radiusX;
	}
	
	/**
	 * @param radiusY the radius in the y direction to set
	 */
	public void setRadiusY(float radiusY) {
		this.radiusY = radiusY;
	}
	
	@Override
	public void rebuildPath() {
		// An existing path is rewound rather than replaced, so it is reused instead of a new one
		// being allocated on every rebuild.
		if (path == null)
			path = new Path();
		else
			path.rewind();

		RectF rect = new RectF();

		// The oval is inscribed in the box centre ± radius. A negative radius would invert the
		// box.
		rect.top = getCenterY() - getRadiusY();
		rect.bottom = getCenterY() + getRadiusY();
		rect.left = getCenterX() - getRadiusX();
		rect.right = getCenterX() + getRadiusX();

		path.addOval(rect, Path.Direction.CCW);

		setPath(path);
	}

	/**
	 * get the list of points that can be used to scale/rotate/move the element
	 *
	 * @return the four corner points of the ellipse's bounding box
	 */
	@Override
	public List<PointF> getHandles() {
		List<PointF> list = new ArrayList<PointF>(4);
		list.add(new PointF(centerX - radiusX, centerY - radiusY));
		list.add(new PointF(centerX - radiusX, centerY + radiusY));
		list.add(new PointF(centerX + radiusX, centerY + radiusY));
		list.add(new PointF(centerX + radiusX, centerY - radiusY));

		return list;
	}

	@Override
	public ToolType getAnnotationType() {
		return ToolType.Ellipse;
	}

	/**
	 * Move/translate shape to a new location and rebuild its path.
	 * @param tx
	 * @param ty
	 */
	@Override
	public void translate(float tx, float ty) {
		centerX += tx;
		centerY += ty;
		rebuildPath();
	}

	/**
	 * Draws the element onto the canvas.
	 *
	 * @param canvas
	 */
	@Override
	public void drawShape(Canvas canvas) {
		// skip drawing an invisible shape
		if (!this.isRenderable())
			return;
		// The path is built lazily on first draw.
		if (path == null)
			rebuildPath();
		Paint paint = createStrokePaint();
		if (paint != null)
			canvas.drawPath(path, paint);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		// The geometry is multiplied in place, so calling this twice compounds the factor.
		centerX *= scale;
		centerY *= scale;
		radiusX *= scale;
		radiusY *= scale;
		rebuildPath();
	}

	@Override
	public void onMoved(float x, float y) {
		float rectangle_left = centerX - radiusX;
		float rectangle_right = centerX + radiusX;
		float rectangle_top = centerY - radiusY;
		float rectangle_bottom = centerY + radiusY;

		if ((selectedPoint.x == rectangle_left) && (selectedPoint.y == rectangle_top)) {
			// The opposite corner stays fixed. For example, dragging the top-left corner to (0,0)
			// with bottom-right at (10,20) gives centre (5,10) and radii (5,10).
			centerX = (x + rectangle_right) / 2.0f;
			centerY = (y + rectangle_bottom) / 2.0f;
			radiusX = Math.abs(x - rectangle_right) / 2.0f;
			radiusY = Math.abs(y - rectangle_bottom) / 2.0f;
			// selectedPoint is reset to the recomputed corner so the next move still matches
			// exactly. If the drag crosses the opposite corner, the handle flips to the far side.
			selectedPoint.x = centerX - radiusX;
			selectedPoint.y = centerY - radiusY;
		} else if ((selectedPoint.x == rectangle_left) && (selectedPoint.y == rectangle_bottom)) {
			centerX = (x + rectangle_right) / 2.0f;
			centerY = (y + rectangle_top) / 2.0f;
			radiusX = Math.abs((x - rectangle_right) / 2.0f);
			radiusY = Math.abs((y - rectangle_top) / 2.0f);
			selectedPoint.x = centerX - radiusX;
			selectedPoint.y = centerY + radiusY;
		} else if ((selectedPoint.x == rectangle_right) && (selectedPoint.y == rectangle_bottom)) {
			centerX = (x + rectangle_left) / 2.0f;
			centerY = (y + rectangle_top) / 2.0f;
			radiusX = Math.abs((x - rectangle_left) / 2.0f);
			radiusY = Math.abs((y - rectangle_top) / 2.0f);
			selectedPoint.x = centerX + radiusX;
			selectedPoint.y = centerY + radiusY;
		} else if ((selectedPoint.x == rectangle_right) && (selectedPoint.y == rectangle_top)) {
			centerX = (x + rectangle_left) / 2.0f;
			centerY = (y + rectangle_bottom) / 2.0f;
			radiusX = Math.abs((x - rectangle_left) / 2.0f);
			radiusY = Math.abs((y - rectangle_bottom) / 2.0f);
			selectedPoint.x = centerX + radiusX;
			selectedPoint.y = centerY - radiusY;
		}
		rebuildPath();
	}
}

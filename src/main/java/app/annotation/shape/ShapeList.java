/*
 * Holds shapes in a CopyOnWriteArrayList, so iteration, as in setAllSelected, works on a snapshot
 * that adds from other threads do not disturb.
 */
package app.annotation.shape;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * list to hold shapes, with concurrent safety
 *
 */
public class ShapeList implements Serializable {

	private List<SvgElement> shapes = new CopyOnWriteArrayList<SvgElement>();

	public void add (SvgElement shape) {
		shapes.add(shape);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ShapeList copy = new ShapeList();
		// The copy shares this list object, so a shape added through either ShapeList appears in
		// both.
		copy.shapes = shapes;
		return copy;
	}

	public List<SvgElement> getShapes() {
		return shapes;
	}

	public void setAllSelected(boolean selected) {
		for(SvgElement shape : shapes) {
			shape.setSelected(selected);
		}
	}

	public void onScale(float scaleFactor) {

	}

	public void onMove(float distance) {

	}

}

/*
 * Fills a DrawableElement from an image element: position and size, a link from xlink:href or else
 * href, a local file path from localLink, and then a transform string. In that string, transform
 * moves the position, scaleTo is passed over, and rotate sets a rotation about the image centre.
 */
package app.svg.parser;

import android.graphics.PointF;

import app.annotation.shape.DrawableElement;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser extends BaseParser {

	public static void parseImage(XmlPullParser parser, DrawableElement shape) {
		ElementParser.parseCommonAttributes(parser, shape);
		// x, y
		shape.setLeft(getFloatAttributeOrZero(parser, "x"));
		shape.setTop(getFloatAttributeOrZero(parser, "y"));
		// width, height
		shape.setWidth(getFloatAttributeOrZero(parser, "width"));
        shape.setHeight(getFloatAttributeOrZero(parser, "height"));

		// link
		shape.setHref(getAttribute(parser, "xlink:href"));
		// Falls back to href only when xlink:href gave null.
		if (shape.getHref() == null)
			shape.setHref(getAttribute(parser, "href"));

		shape.setFilePath(getAttribute(parser, "localLink"));

        String rotate = getAttribute(parser, "transform");
        if(rotate != null){
            // Spaces are removed and the string is split on ')', so each piece is a function name
            // with its open parenthesis and arguments; e.g. transform(10, 5) rotate(45) gives
            // transform(10,5 and rotate(45.
            rotate = rotate.replace(" ","");
            String[] rotates = rotate.split("\\)");
            for(String str : rotates){
                if(str.startsWith("transform(")){
                    String[] scale = str.replace("transform(","").replace(")","").split(",");
                    if(scale.length == 2){
                        // The offsets are added to the x and y already read and must be whole
                        // numbers for Integer.parseInt; e.g. x=20 with transform(10,5) gives left
                        // 30 and top y+5.
                        shape.setLeft(shape.getLeft() + Integer.parseInt(scale[0]));
                        shape.setTop(shape.getTop() + Integer.parseInt(scale[1]));
                    }else if(scale.length == 1){
                        // With a single argument only the left position moves.
                        shape.setLeft(shape.getLeft() + Integer.parseInt(scale[0]));
                    }
                } else if(str.startsWith("scaleTo(")){
                    // scaleTo is not applied
                }else if(str.startsWith("rotate")){
                    String[] rotates2 = str.replace("rotate(","").replace(")","").split(",");
                    // The centre comes from the position at this point, so a transform listed
                    // before rotate shifts the centre and one listed after does not.
                    shape.setCenter(new PointF(shape.getLeft() + (shape.getWidth()/2),shape.getTop() + (shape.getHeight()/2)));

                    if(rotates2.length >= 1){
                        // The angle is truncated to an int, e.g. 45.9 gives 45, and any arguments
                        // after the first are ignored.
                        shape.setRotation((int)Float.parseFloat(rotates2[0]));
                    }
                }
            }
        }
	}

}

/*
 * Reads the shared attributes onto a GroupShape, then scans its transform attribute for scale and
 * rotate functions and ignores transform ones; without a transform attribute the group keeps its
 * defaults.
 */
package app.svg.parser;

import android.graphics.PointF;

import app.annotation.shape.GroupShape;

import org.xmlpull.v1.XmlPullParser;

public class TransformParser extends BaseParser {


	public static void parseTransform(XmlPullParser parser, GroupShape shape) {
		ElementParser.parseCommonAttributes(parser, shape);
        String transformStr = getAttribute(parser, "transform");
        if(transformStr != null){
            transformStr = transformStr.replace(" ","");
        }else{
            return;
        }
        // Spaces are removed and the string is split on ')', e.g. scale(2) rotate(30,5,5) gives
        // scale(2 and rotate(30,5,5.
        String[] transforms = transformStr.split("\\)");
        for(String t : transforms){
            if(t.startsWith("transform(")){
                // translation is not applied to groups
            }else if(t.startsWith("scale(")){
                String[] scale = t.replace("scale(","").replace(")","").split(",");
                // Only the first argument is used, so scale(2,3) sets 2.
                if(scale.length >= 1){
                    shape.setScale2(Float.parseFloat(scale[0]));
                } else {
                    shape.setScale2(0);
                }
            }else if(t.startsWith("rotate")){
                String[] rotate = t.replace("rotate(","").replace(")","").split(",");
                if(rotate.length >= 1){
                    // The angle is kept as a float here.
                    shape.setRotation(Float.parseFloat(rotate[0]));
                } else {
                    shape.setRotation(0);
                }
                // A centre needs both cx and cy: rotate(30,5,5) sets the centre to (5,5) and
                // rotate(30) sets (0,0); the coordinates are truncated, e.g. 5.8 becomes 5.
                if(rotate.length >= 3){
                    shape.setCenter(new PointF((int)Float.parseFloat(rotate[1]),(int)Float.parseFloat(rotate[2])));
                } else {
                    shape.setCenter(new PointF(0,0));
                }
            }
        }
	}

}

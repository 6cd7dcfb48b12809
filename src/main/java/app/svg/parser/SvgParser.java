/*
 * Builds a ShapeList from SVG text or a stream in one pass of an XML pull parser. Each recognised
 * start tag creates a shape of the matching type, and an element parser fills it from that tag's
 * attributes. The shape is then added either to the top-level list or to the innermost open group,
 * with its parent set. Open groups are kept on a stack so nested g elements nest their children;
 * unknown tags create nothing, but the elements inside them are still read.
 */
package app.svg.parser;

import app.annotation.shape.AudioShape;
import app.annotation.shape.CircleElement;
import app.annotation.shape.DrawableElement;
import app.annotation.shape.EllipseShape;
import app.annotation.shape.GroupShape;
import app.annotation.shape.LineElement;
import app.annotation.shape.PathShape;
import app.annotation.shape.PolygonShape;
import app.annotation.shape.PolylineShape;
import app.annotation.shape.RectShape2;
import app.annotation.shape.ShapeList;
import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends BaseParser {

    public static ShapeList parseString(String read) throws XmlPullParserException, IOException {

        // The text is encoded as UTF-8 to match the encoding given to the pull parser in
        // parseStream.
        ByteArrayInputStream is = new ByteArrayInputStream(read.getBytes("UTF8"));

        return parseStream(is);
    }

    public static ShapeList parseStream(InputStream is) throws XmlPullParserException, IOException {
        ShapeList shapes = new ShapeList();

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        // The encoding is fixed here rather than taken from the document.
        parser.setInput(is, "utf-8");
        fillContainer(parser, shapes);

        return shapes;
    }

    /**
     * Walks the document once; g is the current group, and every element after a g start tag goes
     * into that group until its end tag.
     */
    private static void fillContainer(XmlPullParser parser, ShapeList list)
            throws XmlPullParserException, IOException {
        // Starts from the parser's current event, which right after setInput is the start of the
        // document.
        int eventType = parser.getEventType();
        String tag;
        GroupShape g = null;
        ArrayList<GroupShape> openGroups = new ArrayList<GroupShape>();
        // A g end tag closes the current group, and g returns to the enclosing group, if any.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                tag = parser.getName();
                if ("svg".equals(tag)) {
                    // Both of these svg attributes are required, because a missing width or height
                    // throws from getFloatAttribute.
                    list.onMove(getFloatAttribute(parser, "width"));
                    list.onScale(getFloatAttribute(parser, "height"));
                } else if ("path".equals(tag)) {
                    PathShape shape = new PathShape();
                    PathParser.parsePath(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    // update is called after the parent link is set; each of the other shape
                    // branches below follows the same order.
                    shape.update();
                } else if ("rect".equals(tag)) {
                    RectShape2 shape = new RectShape2();
                    RectParser.parseRect(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if ("circle".equals(tag)) {
                    CircleElement shape = new CircleElement();
                    CircleParser.parseCircle(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if ("ellipse".equals(tag)) {
                    EllipseShape shape = new EllipseShape();
                    EllipseParser.parseEllipse(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if ("line".equals(tag)) {
                    LineElement shape = new LineElement();
                    LineParser.parseLine(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if ("polyline".equals(tag)) {
                    PolylineShape shape = new PolylineShape();
                    PolylineParser.parsePolyline(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if ("polygon".equals(tag)) {
                    PolygonShape shape = new PolygonShape();
                    PolygonParser.parsePolygon(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                } else if("textArea".equals(tag)){
                    TextShape shape = new TextShape();
                    // Reading the text moves the parser to the textArea end tag, so the next call
                    // to parser.next continues after that element.
                    TextAreaParser.parseTextArea(parser, shape);
                    if (g == null) {
                        list.add(shape);
                    } else {
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                }else if("image".equals(tag)) {
                    DrawableElement shape = new DrawableElement();
                    ImageParser.parseImage(parser,shape);
                    if(g == null){
                        list.add(shape);
                    }else{
                        g.getChildren().add(shape);
                        shape.setParent(g);
                    }
                    shape.update();
                }else if("audio".equals(tag)) {
					AudioShape shape = new AudioShape();
					AudioParser.parseAudio(parser,shape);
					// For audio, update runs before the shape is attached, so no parent is set yet
					// when it runs.
					shape.update();
					if(g == null){
						list.add(shape);
					}else{
						g.getChildren().add(shape);
						shape.setParent(g);
					}
				}
                else if ("g".equals(tag)) {
                    GroupShape group = new GroupShape();
                    // Shared attributes and the transform are read before the group is attached to
                    // its parent.
                    TransformParser.parseTransform(parser, group);
                    if (g == null) {
                        list.add(group);
                    } else {
                        g.getChildren().add(group);
                        group.setParent(g);
                    }
                    // A fresh child list is set before any child arrives; later elements are added
                    // through getChildren.
                    group.setChildren(new ArrayList<SvgElement>());
                    group.update();
                    // following elements are added to this group
                    g = group;
                    // The group is pushed on the stack so its end tag can restore the enclosing
                    // group.
                    openGroups.add(group);
                }
                break;
            case XmlPullParser.END_TAG:
                // A g end tag with no open group is ignored, so g stays null.
                if ("g".equals(parser.getName()) && !openGroups.isEmpty()) {
                    openGroups.remove(openGroups.size() - 1);
                    g = openGroups.isEmpty() ? null : openGroups.get(openGroups.size() - 1);
                }
                break;
			default:
                break;
            }
            // Moves to the next event; XML and IO errors are thrown out of fillContainer.
            eventType = parser.next();
        }
    }
}

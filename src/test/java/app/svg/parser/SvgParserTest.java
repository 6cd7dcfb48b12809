package app.svg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.annotation.shape.GroupShape;
import app.annotation.shape.LineElement;
import app.annotation.shape.LineSegment;
import app.annotation.shape.MoveSegment;
import app.annotation.shape.PathSegment;
import app.annotation.shape.PathShape;
import app.annotation.shape.ShapeList;
import app.annotation.shape.SvgElement;
import app.svg.pathdata.SvgParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SvgParserTest {

    private static final String DOC = "<svg width=\"200\" height=\"100\">"
            + "<path id=\"p1\" d=\"M10,10 L20,20 C1,2,3,4,5,6 Z\" style=\"stroke:#ff0000;stroke-width:3px\"/>"
            + "<g><line x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\"/></g>"
            + "</svg>";

    @Test
    public void parsesDocumentIntoShapesAndWritesPathDataBack() throws Exception {
        ShapeList list = SvgParser.parseString(DOC);
        List<SvgElement> shapes = list.getShapes();

        assertEquals(2, shapes.size());
        PathShape path = (PathShape) shapes.get(0);
        assertEquals("p1", path.getName());
        assertEquals(Integer.valueOf(0xffff0000), path.getStrokeColor());
        assertEquals(3f, path.getStrokeWidth(), 0f);
        // Z closes the shape rather than adding a segment
        assertEquals(3, path.getSegments().size());
        assertTrue(path.isClosed2());
        assertEquals(PathSegment.SegmentType.curveToCubic, path.getSegments().get(2).getType());
        // the segments are written back in the order and form they were read
        assertEquals("M10,10 L20,20 C1,2,3,4,5,6 ", PathShape.toPathData(path.getSegments()));

        GroupShape group = (GroupShape) shapes.get(1);
        assertEquals(1, group.getChildren().size());
        LineElement line = (LineElement) group.getChildren().get(0);
        assertSame(group, line.getParent());
        assertEquals(3f, line.getX2(), 0f);
    }

    @Test
    public void relativeCommandsAreResolvedAgainstTheCurrentPoint() throws Exception {
        ShapeList list = SvgParser.parseString(
                "<svg width=\"10\" height=\"10\"><path d=\"m5,5 l10,0 h5 v5 10 2\"/></svg>");
        List<PathSegment> segments = ((PathShape) list.getShapes().get(0)).getSegments();

        assertEquals(6, segments.size());
        MoveSegment move = (MoveSegment) segments.get(0);
        assertEquals(5f, move.getX(), 0f);
        LineSegment last = (LineSegment) segments.get(5);
        // "v5 10 2": two more vertical steps after the first, each relative to the one before
        assertEquals(20f, last.getX(), 0f);
        assertEquals(22f, last.getY(), 0f);
    }

    @Test
    public void elementAfterAGroupStaysOutsideIt() throws Exception {
        ShapeList list = SvgParser.parseString("<svg width=\"10\" height=\"10\">"
                + "<g><line x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\"/></g><path d=\"M1,1 L2,2\"/></svg>");

        assertEquals(2, list.getShapes().size());
        assertEquals(1, ((GroupShape) list.getShapes().get(0)).getChildren().size());
        assertTrue(list.getShapes().get(1) instanceof PathShape);
    }

    @Test
    public void relativeCommandAfterCloseStartsAtTheSubpathStart() throws Exception {
        ShapeList list = SvgParser.parseString(
                "<svg width=\"10\" height=\"10\"><path d=\"M10,10 L20,10 Z l5,5\"/></svg>");
        List<PathSegment> segments = ((PathShape) list.getShapes().get(0)).getSegments();

        LineSegment last = (LineSegment) segments.get(segments.size() - 1);
        assertEquals(15f, last.getX(), 0f);
        assertEquals(15f, last.getY(), 0f);
    }

    @Test
    public void malformedPathDataIsRejected() throws Exception {
        try {
            SvgParser.parseString("<svg width=\"10\" height=\"10\"><path d=\"M1 L2,3\"/></svg>");
            fail("a moveto without its y must not parse");
        } catch (SvgParseException e) {
            assertTrue(e.getMessage().contains("M1 L2,3"));
        }
    }
}

/*
 * Turns a path element's d attribute into a list of segments on a PathShape. parsePath reads the
 * shared attributes, then hands the d string to a PathDataParser whose callbacks go to
 * PathDataHandler. The handler keeps the current point and the start of the current subpath,
 * converts every relative command to absolute coordinates, and appends one segment per drawing
 * command. Each stored segment therefore holds absolute end and control points, and the smooth
 * curve commands read the last segment back from the shape to reflect its control point.
 */
package app.svg.parser;

import app.annotation.shape.ArcSegment;
import app.annotation.shape.CubicSegment;
import app.annotation.shape.LineSegment;
import app.annotation.shape.MoveSegment;
import app.annotation.shape.PathSegment;
import app.annotation.shape.PathShape;
import app.annotation.shape.QuadSegment;
import app.svg.pathdata.PathCommandHandler;
import app.svg.pathdata.PathDataParser;
import app.svg.pathdata.SvgParseException;

import org.xmlpull.v1.XmlPullParser;

public class PathParser extends BaseParser {

    public static void parsePath(XmlPullParser parser, PathShape shape) {
        ElementParser.parseCommonAttributes(parser, shape);
        String path = getAttribute(parser, "d");
        // One new handler per call, so the current point and subpath start begin at the origin for
        // every path.
        PathDataHandler handler = new PathDataHandler(shape);
        PathDataParser pathParser = new PathDataParser();
        pathParser.setHandler(handler);
        pathParser.parse(path);
    }

    /**
     * Its state carries from callback to callback in command order; because everything starts at
     * 0, a path that opens with a relative move is offset from the origin.
     */
    private static class PathDataHandler implements PathCommandHandler {

        /**
         * The current point is updated by every drawing command before its segment is added, so
         * segment constructors read the new end point from here.
         */
        private float currentX = 0;
        private float currentY = 0;
        /**
         * The start of the latest subpath is set by each moveto and restored by closePath.
         */
        private float subpathStartX = 0;
        private float subpathStartY = 0;
        private PathShape path;

        public PathDataHandler(PathShape path) {
            this.path = path;
        }

        private void setCurrent(float x, float y) {
            currentX = x;
            currentY = y;
        }

        private void offsetCurrent(float x, float y) {
            currentX += x;
            currentY += y;
        }

        @Override
        public void closePath() throws SvgParseException {

            // Closing marks the shape and moves the current point back to the subpath start.
            path.setClosed(true);
            setCurrent(subpathStartX, subpathStartY);
        }

        @Override
        public void endPath() throws SvgParseException {
            // end of path parsing
        }

        @Override
        public void startPath() throws SvgParseException {
            // start of path parsing
        }

        @Override
        public void linetoHorizontalRel(float x) throws SvgParseException {
            // Only x moves, e.g. a current point of (10,4) with a relative horizontal line of 5
            // ends at (15,4).
            offsetCurrent(x, 0);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void linetoAbs(float x, float y) throws SvgParseException {
            setCurrent(x, y);
            path.addSegment(new LineSegment(x, y));
        }

        @Override
        public void movetoAbs(float x, float y) throws SvgParseException {
            setCurrent(x, y);
            // The subpath start is recorded after setCurrent so that it equals the move target.
            subpathStartX = currentX;
            subpathStartY = currentY;
            path.addSegment(new MoveSegment(currentX, currentY));
        }

        @Override
        public void curvetoQuadraticSmoothRel(float x, float y) throws SvgParseException {
            // The first control point is the previous quadratic control reflected through the
            // current point, e.g. current (10,10) and previous control (6,8) give (14,12); with no
            // previous quadratic it is the current point itself.
            PathSegment prev = path.getLastSegment();
            float ctrlX1 = currentX;
            float ctrlY1 = currentY;
            if (prev != null && prev.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment prevConv = (QuadSegment)prev;
                ctrlX1 = 2 * currentX - prevConv.getCtrlX();
                ctrlY1 = 2 * currentY - prevConv.getCtrlY();
            }
            // The offset comes after the reflection, which needs the start point, not the end
            // point.
            offsetCurrent(x, y);
            path.addSegment(new QuadSegment(currentX, currentY, ctrlX1, ctrlY1));
        }

        @Override
        public void movetoRel(float x, float y) throws SvgParseException {
            // The move is relative to the current point, which after closePath is the subpath
            // start.
            offsetCurrent(x, y);
            subpathStartX = currentX;
            subpathStartY = currentY;
            path.addSegment(new MoveSegment(currentX, currentY));
        }

        @Override
        public void linetoRel(float x, float y) throws SvgParseException {
            offsetCurrent(x, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws SvgParseException {
            setCurrent(x, y);
            // CubicSegment takes the end point first, then the first and second control points.
            path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public void linetoVerticalAbs(float y) throws SvgParseException {
            // Only y changes; x stays at the current value.
            setCurrent(currentX, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void linetoVerticalRel(float y) throws SvgParseException {
            offsetCurrent(0, y);
            path.addSegment(new LineSegment(currentX, currentY));
        }

        @Override
        public void linetoHorizontalAbs(float x) throws SvgParseException {
            setCurrent(x, currentY);
            // The absolute x is passed and currentY is kept, so only the horizontal coordinate
            // moves.
            path.addSegment(new LineSegment(x, currentY));
        }

        @Override
        public void curvetoCubicSmoothRel(float x1, float y1, float x, float y) throws SvgParseException {
            // The first control reflects the previous cubic's second control through the current
            // point, or is the current point when the last segment is not a cubic.
            PathSegment prev = path.getLastSegment();
            float ctrlX1 = currentX;
            float ctrlY1 = currentY;
            // Here x1, y1 are the second control point, made absolute against the start point
            // before it moves, e.g. current (10,0) plus (5,5) gives (15,5).
            float x1c = currentX + x1;
            float y1c = currentY + y1;
            if (prev != null && prev.getType() == PathSegment.SegmentType.curveToCubic) {
                CubicSegment converted = (CubicSegment)prev;
                ctrlX1 = 2 * currentX - converted.getCtrl2X();
                ctrlY1 = 2 * currentY - converted.getCtrl2Y();
            }
            offsetCurrent(x, y);
            path.addSegment(new CubicSegment(currentX, currentY, ctrlX1, ctrlY1, x1c, y1c));
        }

        @Override
        public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws SvgParseException {
            setCurrent(x, y);
            // QuadSegment takes the end point first, then the control point.
            path.addSegment(new QuadSegment(currentX, currentY, x1, y1));
        }

        @Override
        public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws SvgParseException {
            // The control point is made absolute before the current point moves, because both
            // offsets are relative to the start.
            x1 += currentX;
            y1 += currentY;
            offsetCurrent(x, y);
            path.addSegment(new QuadSegment(currentX, currentY, x1, y1));
        }

        @Override
        public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws SvgParseException {
            // The start point is saved because both control offsets are relative to it, not to the
            // new end point.
            float oldX = currentX;
            float oldY = currentY;
            offsetCurrent(x, y);
            path.addSegment(new CubicSegment(currentX, currentY, oldX + x1, oldY + y1, oldX + x2,
                    oldY + y2));
        }

        @Override
        public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws SvgParseException {
            // The reflection is the same as in the relative form; the second control x2, y2 is
            // already absolute and is passed as it is.
            PathSegment prev = path.getLastSegment();
            float ctrlX1 = currentX;
            float ctrlY1 = currentY;
            if (prev != null && prev.getType() == PathSegment.SegmentType.curveToCubic) {
                CubicSegment converted = (CubicSegment)prev;
                ctrlX1 = 2 * currentX - converted.getCtrl2X();
                ctrlY1 = 2 * currentY - converted.getCtrl2Y();
            }
            setCurrent(x, y);
            path.addSegment(new CubicSegment(currentX, currentY, ctrlX1, ctrlY1, x2, y2));
        }

        @Override
        public void curvetoQuadraticSmoothAbs(float x, float y) throws SvgParseException {
            // Same reflection as the relative smooth quadratic, but the end point is absolute.
            PathSegment prev = path.getLastSegment();
            float ctrlX1 = currentX;
            float ctrlY1 = currentY;
            if (prev != null && prev.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment preConv = (QuadSegment)prev;
                ctrlX1 = 2 * currentX - preConv.getCtrlX();
                ctrlY1 = 2 * currentY - preConv.getCtrlY();
            }
            setCurrent(x, y);
            path.addSegment(new QuadSegment(currentX, currentY, ctrlX1, ctrlY1));
        }

        @Override
        public void arcAbs(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag,
                float x, float y) throws SvgParseException {
            setCurrent(x, y);
            // Only the end point and the arc parameters are passed; the start point is not given
            // to ArcSegment.
            path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }

        @Override
        public void arcRel(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag,
                float x, float y) throws SvgParseException {
            // Radii, rotation and flags stay as given; only the end point is offset from the
            // current point.
            offsetCurrent(x, y);
            path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
        }
    }

}

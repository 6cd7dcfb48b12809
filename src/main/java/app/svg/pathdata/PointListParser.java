package app.svg.pathdata;

/**
 * Parses the points attribute of a polyline or polygon ("x1,y1 x2,y2 ...") into handler calls.
 */
public class PointListParser {

    private PointListHandler handler;

    public void setHandler(PointListHandler handler) {
        this.handler = handler;
    }

    public void parse(String points) throws SvgParseException {
        NumberReader reader = new NumberReader(points);
        handler.startPoints();
        while (!reader.atEnd()) {
            float x = reader.readNumber();
            float y = reader.readNumber();
            handler.point(x, y);
        }
        handler.endPoints();
    }
}

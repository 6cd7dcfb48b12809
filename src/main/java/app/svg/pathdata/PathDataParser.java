package app.svg.pathdata;

/**
 * Parses SVG path data (the d attribute) into handler calls, one a command; a command's
 * parameters may repeat without the letter again, and the pairs after a moveto are linetos.
 */
public class PathDataParser {

    private PathCommandHandler handler;

    public void setHandler(PathCommandHandler handler) {
        this.handler = handler;
    }

    public void parse(String pathData) throws SvgParseException {
        NumberReader r = new NumberReader(pathData);
        handler.startPath();
        char command = 0;
        while (!r.atEnd()) {
            if (!r.nextIsNumber()) {
                command = r.readCommand();
            } else if (command == 0 || command == 'z' || command == 'Z') {
                throw new SvgParseException("command expected in \"" + pathData + "\"");
            }
            switch (command) {
            case 'M':
                handler.movetoAbs(r.readNumber(), r.readNumber());
                command = 'L';
                break;
            case 'm':
                handler.movetoRel(r.readNumber(), r.readNumber());
                command = 'l';
                break;
            case 'Z':
            case 'z':
                handler.closePath();
                break;
            case 'L':
                handler.linetoAbs(r.readNumber(), r.readNumber());
                break;
            case 'l':
                handler.linetoRel(r.readNumber(), r.readNumber());
                break;
            case 'H':
                handler.linetoHorizontalAbs(r.readNumber());
                break;
            case 'h':
                handler.linetoHorizontalRel(r.readNumber());
                break;
            case 'V':
                handler.linetoVerticalAbs(r.readNumber());
                break;
            case 'v':
                handler.linetoVerticalRel(r.readNumber());
                break;
            case 'C':
                handler.curvetoCubicAbs(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber(),
                        r.readNumber(), r.readNumber());
                break;
            case 'c':
                handler.curvetoCubicRel(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber(),
                        r.readNumber(), r.readNumber());
                break;
            case 'S':
                handler.curvetoCubicSmoothAbs(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber());
                break;
            case 's':
                handler.curvetoCubicSmoothRel(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber());
                break;
            case 'Q':
                handler.curvetoQuadraticAbs(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber());
                break;
            case 'q':
                handler.curvetoQuadraticRel(r.readNumber(), r.readNumber(), r.readNumber(), r.readNumber());
                break;
            case 'T':
                handler.curvetoQuadraticSmoothAbs(r.readNumber(), r.readNumber());
                break;
            case 't':
                handler.curvetoQuadraticSmoothRel(r.readNumber(), r.readNumber());
                break;
            case 'A':
                handler.arcAbs(r.readNumber(), r.readNumber(), r.readNumber(), r.readFlag(), r.readFlag(),
                        r.readNumber(), r.readNumber());
                break;
            case 'a':
                handler.arcRel(r.readNumber(), r.readNumber(), r.readNumber(), r.readFlag(), r.readFlag(),
                        r.readNumber(), r.readNumber());
                break;
            default:
                throw new SvgParseException("unknown path command '" + command + "' in \"" + pathData + "\"");
            }
        }
        handler.endPath();
    }
}

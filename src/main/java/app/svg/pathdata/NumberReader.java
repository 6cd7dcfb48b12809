package app.svg.pathdata;

/**
 * Reads the numbers, flags and command letters of SVG path data and point lists: numbers are
 * separated by white space and/or one comma, or follow each other when a sign or second point
 * starts the next one ("10-5", "0.5.5").
 */
class NumberReader {

    private final String text;
    private int pos;

    NumberReader(String text) {
        this.text = text == null ? "" : text;
    }

    void skipSeparators() {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == ',') {
            pos++;
            skipSpaces();
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    boolean atEnd() {
        skipSpaces();
        return pos >= text.length();
    }

    /** True when the next token starts a number. */
    boolean nextIsNumber() {
        skipSeparators();
        if (pos >= text.length()) {
            return false;
        }
        char c = text.charAt(pos);
        return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
    }

    char readCommand() {
        skipSpaces();
        return text.charAt(pos++);
    }

    float readNumber() {
        skipSeparators();
        int start = pos;
        if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        boolean digits = false;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c >= '0' && c <= '9') {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            pos++;
        }
        if (digits && pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int mark = pos;
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
                pos++;
            }
            int expStart = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            if (pos == expStart) {
                pos = mark;
            }
        }
        if (!digits) {
            throw new SvgParseException("number expected at " + start + " in \"" + text + "\"");
        }
        return Float.parseFloat(text.substring(start, pos));
    }

    boolean readFlag() {
        skipSeparators();
        if (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '0' || c == '1') {
                pos++;
                return c == '1';
            }
        }
        throw new SvgParseException("flag expected at " + pos + " in \"" + text + "\"");
    }
}

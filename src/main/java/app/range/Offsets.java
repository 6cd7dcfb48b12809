package app.range;

import app.model.Element;

final class Offsets {

    private Offsets() {
    }

    static long offsetOf(Element element) {
        return element.getOffset();
    }
}

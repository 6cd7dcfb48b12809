// Stand-in for commons-compress's Zip64Mode under the name the code uses.
package j.a.b.a.a.c;

import org.apache.commons.compress.archivers.zip.Zip64Mode;

public enum q {
    Always(Zip64Mode.Always), Never(Zip64Mode.Never), AsNeeded(Zip64Mode.AsNeeded);

    final Zip64Mode mode;

    q(Zip64Mode mode) {
        this.mode = mode;
    }
}

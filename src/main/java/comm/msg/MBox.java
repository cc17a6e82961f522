/*
 * Holds one box of a display as read from the host: two row-column corners, a mask of flag bits
 * and, when the constructor asks for it, widget data. The mask can then be widened or narrowed bit
 * by bit, and addRegion grows the corners into a bounding rectangle.
 */
package comm.msg;

import java.io.DataInputStream;

/**
 * One box of a display: its begin and end, its mask bits and its widget data.
 */
public class MBox {

    public short boxId;
    public MRCBlock begin = new MRCBlock();
    public MRCBlock end = new MRCBlock();
    public long mask;
    public MWidget widgetData;

    private boolean readWidgets;

    public MBox(boolean readWidgets) {
        this.readWidgets = readWidgets;
    }

    public void read(DataInputStream in) throws java.io.IOException {
        begin.read(in);
        end.read(in);
        mask = in.readInt();
        if (readWidgets) {
            widgetData = new MWidget();
            widgetData.read(in);
            // A zero-length widget body means the host sent no widget, so the box keeps null
            // rather than an empty MWidget.
            if (widgetData.widgetLen == 0) {
                widgetData = null;
            }
        }
    }

    public void mergeMask(long bits) {
        mask |= bits;
    }

    public void removeMask(long bits) {
        mask &= ~bits;
    }

    public boolean isBorderBox() {
        return (mask & 0x10000) != 0;
    }

    /** Widens this box to cover the other box. */
    public void addRegion(MBox other) {
        // Corners only move outward; for example, 2,2 to 3,3 combined with 5,5 to 6,10 gives 2,2
        // to 6,10.
        begin.row = Math.min(begin.row, other.begin.row);
        begin.column = Math.min(begin.column, other.begin.column);
        end.row = Math.max(end.row, other.end.row);
        end.column = Math.max(end.column, other.end.column);
    }
}

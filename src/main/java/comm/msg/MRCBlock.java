/*
 * Holds a row and column pair that reads and writes itself on the host streams and compares by
 * value, so two blocks at the same place are equal and hash alike.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A row and column position, sent as two 4-byte ints, row first.
 */
public class MRCBlock {

    public int row;
    public int column;

    public MRCBlock() {
    }

    public MRCBlock(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public void read(DataInputStream in) throws java.io.IOException {
        row = in.readInt();
        column = in.readInt();
    }

    public void write(DataOutputStream out) throws java.io.IOException {
        out.writeInt(row);
        out.writeInt(column);
    }

    public boolean equals(Object o) {
        return o instanceof MRCBlock && ((MRCBlock) o).row == row && ((MRCBlock) o).column == column;
    }

    public int hashCode() {
        // For example, row 20 and column 79 hash to 20 * 31 + 79 = 699.
        return row * 31 + column;
    }
}

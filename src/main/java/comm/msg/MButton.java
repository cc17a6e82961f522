package comm.msg;

import java.util.Vector;

/**
 * A button's blocks that wait to be attached to the boxes of a display.
 */
public class MButton {

    public Vector<MBtn> crazyBlocks = new Vector<MBtn>();
}

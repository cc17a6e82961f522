package doc;

import java.awt.Dimension;

/**
 * The client's screen.
 */
public class Document {

    /** The screen's size: width in columns, height in rows. */
    public static Dimension sizMax = new Dimension(80, 24);
}

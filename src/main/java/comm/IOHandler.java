package comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The client's connection to its host: the streams that the transactions and messages read and
 * write, and the host's two feature words.
 */
public class IOHandler {

    /** The handler in use; each new handler becomes the current one. */
    public static IOHandler currentHandler;

    public final DataInputStream in;
    /** Not buffered, so that what a transaction writes reaches the host before it reads. */
    public final DataOutputStream out;

    private final int feature;
    private final int feature2;

    public IOHandler(InputStream input, OutputStream output, int feature, int feature2) {
        in = new DataInputStream(input);
        out = new DataOutputStream(output);
        this.feature = feature;
        this.feature2 = feature2;
        currentHandler = this;
    }

    /** Tells whether the host has this bit in its first feature word. */
    public boolean checkForFeature(int bit) {
        return (feature & bit) == bit;
    }

    /** Tells whether the host has this bit in its second feature word. */
    public boolean checkForFeature2(int bit) {
        return (feature2 & bit) == bit;
    }
}

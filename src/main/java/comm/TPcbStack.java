/*
 * Reads a list of ids from the input stream into a table keyed by id, each with an empty string
 * value. The table is built by start(), so getPcbList returns null until start() has run.
 */
package comm;

import java.util.Hashtable;

public class TPcbStack extends Transaction {
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/Attic/TPcbStack.java,v 1.1.2.4 2020/04/24 16:35:17 dev.user Exp $";

    public static final byte type = ']';

    private Hashtable<Long, String> pcbList;

    public Hashtable<Long, String>  getPcbList() {
	return (pcbList);
    }

    public void start() throws java.io.IOException {
        pcbList = new Hashtable<Long, String>();

        // ids are 64 bit when the host supports feature2 bit 4096, 32 bit otherwise
        long id;
        if (IOHandler.currentHandler.checkForFeature2(4096)) {
            id = in.readLong();
        } else {
            id = in.readInt();
        }

	// A zero id ends the list and is never stored, and a repeated id is kept only once.
	while (id != 0) {
            pcbList.put(id, "");
            if (IOHandler.currentHandler.checkForFeature2(4096)) {
                id = in.readLong();
            } else {
                id = in.readInt();
            }
	}
    }
}

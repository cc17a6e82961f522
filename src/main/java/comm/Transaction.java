package comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A transaction with the host over the current IOHandler's streams.
 */
public abstract class Transaction {

    protected DataInputStream in;
    protected DataOutputStream out;

    public Transaction() {
        in = IOHandler.currentHandler.in;
        out = IOHandler.currentHandler.out;
    }

    public abstract void start() throws java.io.IOException;
}

package comm.msg;

import java.io.DataOutputStream;

/**
 * A message exchanged with the host.
 */
public abstract class Message {

    public abstract int length();

    public abstract void write(DataOutputStream out) throws java.io.IOException;
}

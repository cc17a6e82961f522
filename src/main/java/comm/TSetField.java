package comm;

import doc.AppxToolkit;

import java.io.IOException;

public class TSetField extends Transaction {
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/TSetField.java,v 1.1.2.6 2020/05/12 14:52:59 dev.user Exp $";

    /**
     * message type
     */
    public static final byte type = 'U';

    // instance variables
    private byte row = 0;
    private byte col = 0;
    private int len = 0;
    private byte[] data = null;

    /**
     * returns the column position in setField message
     * @return int
     */
    public int getCol()
    {
	return col;
    }

    /**
     * returns the row position in setField message
     * @return int
     */

    public int getRow()
    {
	return row;
    }

    /**
     * returns whatever is in data portion of setField message
     * @return String
     */

    public String getValue()
    {
        if (data == null)
        {
		    return null;
        }
        return AppxToolkit.byteToString(data,4);
    }

    /**
     * returns the length of the data portion of the setField message
     * @return int
     */

    public int length()
    {
	return len;
    }

    /**
     * sets the instance variables such as row, col and len from the message received.
     * @exception IOException 
     */	

    public void start() throws java.io.IOException 
    {
	row = in.readByte();
	col = in.readByte();

        // long lengths when the host supports feature2 bit 8192
        if (IOHandler.currentHandler.checkForFeature2(8192)) {
            in.readByte();
            in.readByte();
            len = in.readInt();
        } else {
            len = in.readUnsignedShort();
        }

	if ( len == 0 )
	{
	    data = null;
	}
	else
	{
	    data = new byte[len];
	    in.readFully(data);
	}
    }
}

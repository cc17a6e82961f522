package comm.msg;

import comm.IOHandler;

import doc.AppxToolkit;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * MLongData extends Message and provides methods for setting and storing a message sent to 
 * the server, and for converting the data of the message into a stream of bytes.
 */

public class MLongData extends Message {
   /**
    * Control string to be displayed via the Unix what command.
    */
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MLongData.java,v 1.1.2.9 2020/05/12 14:52:59 a.developer Exp $";

   /**
    * This is the message type code for this message.
    */
   public static final byte type = 0x56;// 86

   /** Row position of first byte of data value in terms of screen location.*/
   private int row;
   /** Column position of first byte of data value terms of screen location.*/
   private int col;
   /** Change to screen buffer. */
   private byte[] value;
//--------------------------------------------------------------------------    
   /**
    * MLongData constructor.
    * @param  r the row int.
    * @param  c the c int of column.
    * @param  val the value parm contains as a byte array the data to be set in the field.
    */
    public MLongData(int r, int c, byte[] val){
        row = r;
        col = c;
        value = val;
   }

    /**
    * MLongData constructor.
    * @param  r the row int.
    * @param  c the c int of column.
    * @param  input the value parm contains the data to set the field with.
    */
    public MLongData(int r, int c, String input){
        row = r;
        col = c;
        // The string is encoded with mode 4, the same mode MFld uses for field data.
        value = AppxToolkit.stringToBytes(input, 4);
    }

    /**
     * Returns the fixed length of this message's header part.
     * @return the int length for the object.
     */
    public int length(){
        // This counts only the fixed row, column and length header, not the value bytes.
        return 4;
    }

    /**
    * write method comment.
    */
    public void write(DataOutputStream out) throws IOException {
        // Row and column are sent as one byte each, so only their low 8 bits reach the server.
        out.writeByte(row);
        out.writeByte(col);
        // huge message feature (8192)
        if (IOHandler.currentHandler.checkForFeature2(8192)) {
            // With the feature, the length is a 4-byte int. Data is capped at 4194304 bytes; for
            // example, 5000000 bytes send length 4194304 followed by the first 4194304 bytes.
            if (value.length > 4194304){ // data over 4MB is truncated
                out.writeInt(4194304);
                out.write(value, 0, 4194304);
            } else {
                out.writeInt(value.length);
                if(value.length > 0) {
                    out.write(value);
                }
            }
        } else {
            // Without the feature the length must fit in a short; longer data is truncated
            // and its length sent as -1.
            if (value.length > 65535){
                // -1 goes on the wire as 0xFFFF, the same bytes as 65535, matching the 65535 bytes
                // that follow.
                out.writeShort(-1);
                out.write(value, 0, 65535);
            } else {
                // writeShort sends the low two bytes, which for lengths up to 65535 equal the
                // unsigned length.
                out.writeShort(value.length);
                if (value.length > 0) {
                    out.write(value);
                }
            }
        }
    }
}

/*
 * Sends a resource request built from a dotted signature and group string, then reads the reply.
 * The reply is either a string for client locations or a payload saved as a file under path. The
 * result is left in data, and data is null after any failure.
 */
package comm;

import doc.AppxToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class TResource extends Transaction
{
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/TResource.java,v 1.1.2.7 2020/04/24 16:35:17 dev.user Exp $";

    public static final byte type = 'S';

    public static final byte RES_LOC_CLI_URL =	1;
    public static final byte RES_LOC_CLI_FI	= 2;
    public static final byte RES_LOC_DIRECT	= 3;
    public static final byte RES_LOC_SRV_URL =	4;
    public static final byte RES_LOC_SRV_FI	= 5;
    public static final byte RES_LOC_DSGN	= 6;

    public static final byte RES_EXT_JPG = 1;
    public static final byte RES_EXT_GIF = 2;

    String sig;
    String path;
    byte[] ap = new byte[3];
    byte[] ver = new byte[2];
    byte[] cacheId = new byte[8];
    byte state;
    long ctx;
    short id;
    byte res_type;
    byte loc_type;
    byte ext;
    int len;

    String data;
    String cacheName;


    /**
     * Copies the low byte of each char, truncating or padding with spaces; for example, "AB" into
     * three bytes gives 'A','B',' '.
     */
    private void fillBytes(byte[] b, String src) {
	int bLength = b.length;
	int sLength = src.length();
	for(int i= 0; i< bLength; i++)
	{
	    if (i<sLength)
		b[i] = (byte) src.charAt(i); 
	    else
		b[i]= ' ';
	}
    }

  public String getResource () {  
    return data;
  }

    /**
     * Treats path as a directory prefix: with path "/cache/", the file "/cache/a.dat" matches, but
     * "/cache/../a.dat" does not.
     */
    private boolean staysInFolder(String file) throws IOException {
	File parent = new File(file).getCanonicalFile().getParentFile();
	File base = new File(path + "x").getCanonicalFile().getParentFile();
	return parent != null && parent.equals(base);
    }

  /**
   * cacheSig needs four dot-separated tokens and group needs three, or nextElement throws. Numeric
   * tokens are read as hex, so a state token "1F" becomes 0x1F, and a value outside the target
   * type's range throws NumberFormatException.
   */
  public TResource(String cacheSig, String group, String cachePath)
  {
      sig = cacheSig;
      StringTokenizer s = new StringTokenizer(cacheSig,".");
      fillBytes(ap,(String) s.nextElement());
      fillBytes(ver,(String) s.nextElement());
      cacheName = (String) s.nextElement();
      fillBytes(cacheId,cacheName);
      state = Byte.decode("0x" + (String) s.nextElement()).byteValue();
      s =  new StringTokenizer(group,".");
      ctx = Long.decode("0x" + (String) s.nextElement()).longValue();
      id = Short.decode("0x" + (String) s.nextElement()).shortValue();
      res_type = Byte.decode("0x" + (String) s.nextElement()).byteValue();
      path = cachePath;
  }

    /**
     * Overwrites ap, ver, cacheId and state with the reply's values.
     */
    private void read( )
    {
	byte[] buf;
	try 
        {   
	    in.readFully(ap);
	    in.readFully(ver);
	    in.readFully(cacheId);
	    state= in.readByte();
	    loc_type = in.readByte();
	    ext= in.readByte();
	    len= in.readInt();
	    switch (loc_type)
	    {
		case RES_LOC_CLI_URL:
		case RES_LOC_CLI_FI:
		    buf= new byte[len];
		    in.readFully(buf);
		    data = AppxToolkit.byteToString(buf,1);
		    break;
		case RES_LOC_DIRECT:
		case RES_LOC_SRV_URL:
		case RES_LOC_SRV_FI:
		case RES_LOC_DSGN:
		    // The name mixes ap and ver from the reply with cacheName from the constructor, and
		    // every extension code gives the same ".dat" suffix.
		    data = path + (AppxToolkit.byteToString(ap,1) + AppxToolkit.byteToString(ver,1)+ cacheName).toLowerCase();
		  // choose ext
		    switch( ext )
		    {
			case RES_EXT_JPG:
			    data = data + ".dat";
			    break;
			case RES_EXT_GIF:
			    data = data + ".dat";
			    break;
			default :
			    data = data + ".dat";
		    }
		    // copy len bytes to the file in blocks of at most 2048
		    buf = new byte[2048];
		     // The payload is read in full even when the file is outside path, so the stream stays
		     // aligned before the IOException is thrown.
		     boolean inFolder = staysInFolder(data);
		     FileOutputStream fo;
		     fo= inFolder ? new FileOutputStream(data) : null;
		    // With len 5000, the blocks are 2048, 2048 and 904.
		    int worklen = len;
		    int block = 2048;
		    try {
		    while ( worklen != 0 )
		    {
			if ( worklen >= 2048) 
			{
			    block = 2048;
			}
			else
			{
			    block = worklen;
			}
			in.readFully(buf,0,block);
			if (fo != null)
			    fo.write(buf,0,block);
			worklen = worklen - block;
		    }
		    } catch (IOException e) {
			if (fo != null)
			    fo.close();
			throw e;
		    }
		    if (fo != null)
			fo.close();
		    else
			throw new IOException("resource file " + data + " is outside " + path);
		    break;
		default:
		    // For unknown location types, the len bytes are skipped one at a time and data keeps
		    // its earlier value.
		    int remaining = len;
		    while ( remaining != 0 )
		    {
			in.readByte();
			remaining--;
		    }
		    break;
	    }
	}
	catch( Exception e )
	{ 
	    // Any failure ends with data set to null.
	    System.err.println("TResource.read Error, e="+e);
	    data = null;
	}
  }
    
    /**
     * The request must be sent before its reply is read.
     */
    public void start() 
    {
	write();
	read();
    }

    /**
     * With feature2 bit 4096, ctx takes 8 bytes and is padded with 7 spaces. Otherwise only ctx's
     * low 32 bits are sent, padded with 3 spaces. Errors are only logged, and start() still goes
     * on to read().
     */
    private void write()
    {
	try
	{
	    out.write(ap);
	    out.write(ver);
	    out.write(cacheId);
	    out.write(state);
            out.writeShort(id);

            if (IOHandler.currentHandler.checkForFeature2(4096)) {

                byte[] filler = new byte[7];
                for (int i = 0; i < 7; ++i)
                    filler[i] = 0x20;

                out.writeLong(ctx);
                out.write(res_type);
                out.write(filler);
            } else {
                byte[] filler = new byte[3];
                for (int i = 0; i < 3; ++i)
                    filler[i] = 0x20;

                out.writeInt((int)ctx);
                out.write(res_type);
                out.write(filler);
            }
        }
	catch( Exception e )
	{ 
	    System.err.println("TResource.write Error, e="+e);
	}
    }
}

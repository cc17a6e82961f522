package comm.msg;

import comm.IOHandler;

import debug.AppxDebug;

import doc.AppxToolkit;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * MFld extends Message and provides methods for reading a message from the server and storing the
 * information from the message in an object, along with accessors to get information from the object.
 */

public class MFld extends Message {
   /**
    * Control string to be displayed via the Unix what command.
    */
   public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MFld.java,v 1.2.2.16 2020/05/12 14:52:59 a.developer Exp $";
   
   public static final int ELEM_NONE = 0;
   public static final int ELEM_ALP_CONTIG = 1;
   public static final int ELEM_ALP_NON_CONTIG = 2;
   public static final int ELEM_ALP_JUL_DATE = 3;
   public static final int ELEM_ALP_GREG_DATE = 4;
   public static final int ELEM_BIN = 5;
   public static final int ELEM_BIN_JUL_DATE = 6;
   public static final int ELEM_BIN_GREG_DATE = 7;
   public static final int ELEM_PD_FIX = 8;
   public static final int ELEM_PD_JUL_DATE = 9;
   public static final int ELEM_PD_GREG_DATE = 10;
   public static final int ELEM_LOG = 11;
   public static final int ELEM_PD_VAR = 12;
   public static final int ELEM_ALP_SUBSTR = 13;
   public static final int ELEM_ALP_CMPRS = 14;
   public static final int ELEM_UNIVERSAL_DATE = 15;
   

   /** A Null options with no flag; options = FLD_OPTS_NULL. */
   public static final byte FLD_OPTS_NULL = 0x0;
   /** A Field has Null option; options = FLD_OPTS_NULL_OK */
   public static final byte FLD_OPTS_NULL_OK = 0x1;
   /** A Field has UCS option; options = FLD_OPTS_UCS */
   public static final byte FLD_OPTS_UCS = 0x2;
   /** A Field has option Mask; options = FLD_OPTS_MASK */
   public static final byte FLD_OPTS_MASK = 0x4;  
   /** A Field is scannable; options = FLD_OPTS_SCAN */
   public static final byte FLD_OPTS_SCAN = 0x8;
  
   public static final byte FLD_SPEC_NONE = 0x0;
   public static final byte FLD_SPEC_PICTURE = 0x1;
   public static final byte FLD_SPEC_TOKEN = 0x2;
   public static final byte FLD_SPEC_REQ_VAL = 0x4;
   public static final byte FLD_SPEC_STAT_MSG = 0x8;
   public static final byte FLD_SPEC_ENCODING = 0x30;
   public static final byte FLD_SPEC_DLU_TABOUT = 0x40;

   /** Field Encoding Raw data in raw format */
   public static final byte FLD_SPEC_ENCODING_RAW = 0x10;
   /** Field Encoding National; data in National format */
   public static final byte FLD_SPEC_ENCODING_NATIONAL = 0x20;
   /** Field Encoding UCode; data in UCODE32 format */
   public static final byte FLD_SPEC_ENCODING_UCODE32 = 0x30;

    public static final int FIELD_TYPE_NONE = 0;
    public static final int FIELD_TYPE_ALPHA = 10;
    public static final int FIELD_TYPE_DATE = 20;
    public static final int FIELD_TYPE_NUMERIC = 30;
    public static final int FIELD_TYPE_LOGIC = 40;
    public static final int FIELD_TYPE_TEXT = 60;
    public static final int FIELD_TYPE_TOKEN = 70;
   /**
    * Justification flags for alpha data.
    */
   public static final int AFMT_JUST_NOT = 0x1;
   public static final int AFMT_JUST_L = 0x2;
   public static final int AFMT_JUST_RAGGED_L = 0x4;
   public static final int AFMT_JUST_R = 0x8;
   public static final int AFMT_JUST_CENTER = 0x10;
   public static final int AFMT_JUST_WRAP = 0x80;


   private int fieldType = FIELD_TYPE_NONE;

   /**
    * On-screen position row number, therefore vertical position of field.
    */
   private int row;
   /** On-screen position column number, therefore axial position of field. */
   private int col;
   /** Number of affected rows. */
   private int rows;
   /** Number of affected columns. */
   private int cols;
   /**
    * This is a constant value supplied by the field; used on the client side to format
    * the value being set within the field element.  See ELEM_NONE for a list of possible
    * values.
    */
   private byte type;
   /** Justification code. */
   private int just;
   /**
    * High byte of a pair used in conjunction with LO to create an unsigned short.
    */
   private byte hi;
   /**
    * Low byte of a pair used in conjunction with HI to create an unsigned short.
    */
   private byte lo;
   /**
    * Options flag: 0=no default, bit0 = Null OK, bit 1 = UCS.
    */
   private byte options;
   /** Special options. */
   private byte special;
   /**
    * Length of data to follow, if no data then it's zero.
    */
   private int dataLen;
   /**
    * Binary Data field value to be placed into the cell.
    */
   private byte[] data;
   // Pointer to GUI component - Swing
   private JComponent guiField;
   
   private long attr;
   
   //  Field widget Data
   private MWidget widgetData = null;

   private byte[] rawDate;

   //  Internal Max Length calculated at init time from field spec
   private int maxLen = 0;
   //  Table Value required - field must contain data if in table display
   //  ref Special
   private boolean req_val = true;
   
   private int encoding=0;

   /**
    * CACHE_ID_LEN
    */
   private byte[] cacheId = new byte[8];
   /**
    * CACHE_SIG_LEN
    */
   private byte[] cacheSig = new byte[8];
   /** Field cache group. */
   private short group = 0;
   /** Application profile, 3 bytes. */
   private byte[] ap = new byte[3];
   /** Version, 2 bytes */
   private byte[] ver = new byte[2];

   private boolean readFldWidgets = false;
   
   //  The original position of the field on the screen before scrolling
   private int originalRow = 0;
   public int originalCol = 0;
   /**
    * Returns the field's application profile.
    * @return the String representation of the field's application profile.
    */
   public String getAp() {
      // ap must hold at least 3 bytes, since getCacheName() copies 3 from it.
      return AppxToolkit.byteToString(ap, 1);
   }
   
   public long getAttributes() {
       return attr;
   }
   
   /**
    * Returns field's application profile, version, and cache id all concatenated.  If there's no
    * group, returns null.
    * @return the String representation of the potential cache name for the field. 
    */
   public String getCacheName() {
      // A group of 0 means the field has no cache entry.
      if (group == 0) return null;
      
      // ap (3) + ver (2) + cacheId (8)
      byte[] name = new byte[3+2+8];
      // The layout is profile in bytes 0-2, version in 3-4 and id in 5-12. ap, ver and cacheId
      // must be at least 3, 2 and 8 bytes long, or arraycopy throws.
      System.arraycopy(ap, 0, name, 0, 3);
      System.arraycopy(ver, 0, name, 3, 2);
      System.arraycopy(cacheId, 0, name, 5, 8);
      
      return AppxToolkit.byteToString(name, 1);
   }

   /**
    * Returns a java rectangle object with values initialized to represent where this field
    * is to be located within the GUI container.
    * @return The bounding rectangle for this field.
    */
   public Rectangle getCellBounds(){
      return new Rectangle(col, row, cols, rows);
   }
   /**
    * Returns column on screen of this field.
    * @return The column number.
    */
   public int getCol() {
      return col; 
   } 

   
   public int getCols()
   {
      return cols;
   }
   /** Return length of field data.
    * @return Length of field data. */
   public int getDataLen() {
      return dataLen;
   }
   /** Return field data, if any.
    * @return Field data, or null. */
    public String getData() {
       String dataString = null;
       
       if (dataLen > 0) {
           try	{
              dataString = AppxToolkit.byteToString(data, 4);
           }
           catch( Exception e){
              System.err.println("MFld.getData() exception=" + e);
              dataString = AppxToolkit.byteToString(data, 4);
           }
       }// dataLen is 0: return null

       return dataString;
   }
   /** Getting the Hi Value for ELEM_BIN_JUL_DATE || ELEM_PD_JUL_DATE */
   public int getDateHi(){
     // These return the raw signed byte, -128 to 127, not the unsigned value used for maxLen.
     return hi;
   }  
   /** Getting the Low Value for ELEM_BIN_JUL_DATE || ELEM_PD_JUL_DATE */
   public int getDateLow(){
     return lo;
   }  
   
   public int getFieldType(){
      return fieldType;
   }// getFieldType
   
      
   public int getGroup() {
	return group;
   }
   /**
    * getGuiField
    * @return JComponent
    */
   public JComponent getGuiField() {
      return guiField;
   }
   /**
    * Returns the field's cacheId.
    * @return the String representation of the field's cacheId.
    */
   public String getId() {
      return AppxToolkit.byteToString(cacheId, 1);
   }
   /**
    * Returns value of justification flag.
    * @return the justification code; see the AFMT_JUST_xxx constants.
    */
   public int getJustification() {
      return just;
   }
   
   public int getMaxLen() {
       // A maxLen of 0 falls back to the field's area. For example, 2 rows by 40 columns gives 80.
       if (maxLen == 0) {
           return rows * cols;
       } else { 
           return maxLen;
       }
   }
   /**
    * Original Column Number getter.
    * @return the original column number
    */
   
   public int getOriginalCol()
   {
      return originalCol;
   }
    
   public int getOriginalRow()
   {
      return originalRow;
   }
   /**
    * Getter method called byte array representing Date values.
    * @return rawDate
    */    
   public byte [] getRawDate(){
      return rawDate;
   }
   /**
    * Returns row on screen of this field.
    * @return The row number.
    */
   public int getRow() {
      return row; 
   } 

   public int getRows()
   {
      return rows;
   }

   /**
    * Returns the field's cacheSig.
    * @return the String representation of the field's cacheSig.
    */
   public String getSig() {
      return AppxToolkit.byteToString(cacheSig, 1);
   }
   /**
    * Returns special flag for this field.
    * @return Bit values of the FLD_SPEC_xxx constants ORed together.
    */
   public int getSpecial() {
      return special;
   }
   /**
    * Returns a byte describing the Field type.
    * @return A byte describing the field type; see the ELEM_xxx constants.
    */
   public int getType()
   {
      return type;
   }
   /**
    * Returns the field's version.
    * @return version as a String
    */
   public String getVer() {
      return AppxToolkit.byteToString(ver, 1);
   }
   /**
    * getWidgetData method comment.
    */
   public MWidget getWidgetData() {
        return widgetData;
   }
   /**
    * Returns the field widget type (wWidgetType), or 0 if there is none.
    * @return int widget type.
    */
   public int getWidgetType() {
      if (widgetData == null || widgetData.wWidgetType == null) {
          return 0;
      } else { 
          return widgetData.wWidgetType;
      }   
   }
   /**
    * Is Null ok.
    *@return the bit if null is allowed
    */
   public boolean isNullOk() {
      if ((options & FLD_OPTS_NULL_OK) == 0)
         return false;
      else 
         return true;
   } 
   
   /**
    * Is field scannable.
    * @return true if attribute table says field is scannable.
    */
   public boolean isScannable() {
      // scannable attribute bit
      if ((attr & 0x80000L) == 0x80000L ) {
         return true;
      }
      else {
         return false;
      } 
   } 
   
   /**
    * Returns value of  special
    * @return one of: return 
    *      REQ_VAL     0x4
    */
    public boolean isTableValueRequired()
    {
       return req_val;
    }      
   /**
    * @return the length parm of the object.
    */
   public int length() {
      return 4+4;
   }       
   /**
    * Reads in field message data.
    * @param  in the DataInputStream with field data.
    * @exception IOException If there is a problem reading the stream.
    */
   public void read(DataInputStream in) throws IOException {

        // Position and size arrive as unsigned bytes, so each is 0 to 255. The order of these
        // reads, and of every read below, must match the server's layout or every following field
        // is misread.
        row = in.readUnsignedByte();
        col = in.readUnsignedByte();
        rows = in.readUnsignedByte();
        cols = in.readUnsignedByte();
        // Read unsigned so that the wrap flag (0x80) is kept with the other justification flags.
        just = in.readUnsignedByte();
       
        hi = in.readByte();
        lo = in.readByte();
        options = in.readByte();            
        type = in.readByte();
        special = in.readByte();
            
        /*
        * If huge message feature (8192) available, read 2 bytes first, then 2 ints for data
        * length and max length, else read a short for the data length.
        */
        if (IOHandler.currentHandler.checkForFeature2(8192)) {
            // With the huge-message feature, two unused bytes come before the two 4-byte lengths
            // and must still be consumed to keep the stream aligned.
            in.readByte(); //do nothing with these
            in.readByte();
            dataLen = in.readInt();
            maxLen = in.readInt();
        } else {
            dataLen = in.readUnsignedShort();
        }
        // The original position is taken straight from the message, before anything can move the
        // field.
        setOriginalRow (row);
        setOriginalCol (col);
        
         // A length of zero or less reads no data bytes; data then keeps its previous value, which
         // is null for a new object.
         if (dataLen > 0) {
             data = readBytes(in, dataLen);
         }
         
         //  Field Cache
         if( (special & FLD_SPEC_TOKEN) == FLD_SPEC_TOKEN) {
             in.readFully(cacheId);
             in.readFully(cacheSig);
             group = in.readShort();
             in.readFully(ap);
             in.readFully(ver);
             in.readByte();// align byte
         }

         //  Field Objects
         if(readFldWidgets) {
            widgetData = new MWidget();
            widgetData.read(in);

            /*
             *  Make sure the field was read as well
             */
            if(widgetData.widgetLen == 0) {
                widgetData = null;
            }
         }

         /*
         *    Set the  fieldType ,req_val and maxLen (internal.) 
         */
         switch( type )       
         {
          case ELEM_PD_VAR :
               fieldType = FIELD_TYPE_NUMERIC;
               break;  
          case ELEM_PD_FIX :
          case ELEM_BIN :
               fieldType = FIELD_TYPE_NUMERIC;
               break;  
          case ELEM_ALP_CMPRS :
          case ELEM_ALP_SUBSTR :
          case ELEM_ALP_NON_CONTIG :
          case ELEM_ALP_CONTIG :
               // The REQ_VAL bit works inversely: when set, a value is not required.
               if( (special & FLD_SPEC_REQ_VAL) != 0 ) 
				req_val = false;
               

               if( (special & FLD_SPEC_TOKEN) != 0 ) {
                   fieldType = FIELD_TYPE_TOKEN;
               }else {
                   if( rows > 1 ) {
                       fieldType = FIELD_TYPE_TEXT;
                   }else {
                       fieldType = FIELD_TYPE_ALPHA;
                   }
               }

               // hi and lo are signed bytes, so 256 is added to negatives to recover 0..255. For
               // example, hi 0x01 and lo 0x2C give 1*256+44 = 300.
               int loInt = lo;
               int hiInt = hi;
               if (loInt < 0) {
                  loInt += 256;
               }            
               if (hiInt < 0) {
                  hiInt += 256;
               }
               // The length encoded in hi/lo is used only when the huge-message read did not
               // supply a positive maxLen.
               if (maxLen <= 0) { // Use encoded
                   maxLen = hiInt*256 +loInt; 
               }

               break;  
          case ELEM_PD_GREG_DATE:
          case ELEM_BIN_GREG_DATE:
          case ELEM_PD_JUL_DATE:
          case ELEM_BIN_JUL_DATE :
          case ELEM_ALP_GREG_DATE :
          case ELEM_ALP_JUL_DATE :
          case ELEM_UNIVERSAL_DATE :
               fieldType = FIELD_TYPE_DATE;
               // A raw date is kept only when exactly 16 bytes arrived. Date fields then drop
               // their data, so getData() returns null and getDataLen() returns 0.
               if( dataLen == 16){
                   rawDate = new byte[16];
                   System.arraycopy(data,0,rawDate,0,16);
               }
               dataLen = 0;
               data = null;
               break; 
          case ELEM_LOG :
               fieldType = FIELD_TYPE_LOGIC;
               break;  
        default:
                 break;
        }// switch type
        // Only bits 4 and 5 (mask 0x30) select the encoding: 0x10 maps to 1, 0x20 to 2, 0x30 to 3,
        // and none to 0.
        switch( special & FLD_SPEC_ENCODING ){
	    case FLD_SPEC_ENCODING_RAW: encoding = 1; break;
	    case FLD_SPEC_ENCODING_NATIONAL: encoding = 2; break;
	    case FLD_SPEC_ENCODING_UCODE32: encoding = 3; break;
	    default: encoding = 0; break;
        }
    }/* read() */

    /*
    * Reads len bytes in chunks, so the buffer only grows as data actually arrives.
    */
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // The buffer is capped at 64 KiB, so a large declared length is not allocated before its
        // bytes arrive. For example, 200000 bytes are read as 65536, 65536, 65536 and 3392.
        byte[] chunk = new byte[Math.min(len, 65536)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully throws EOFException if the stream ends before n bytes arrive.
            in.readFully(chunk, 0, n);
            bytes.write(chunk, 0, n);
            remaining -= n;
        }
        return bytes.toByteArray();
    }
    
    /*
    * setAp()
    */

    public void setAp(byte[] newAp) {
        // setAp() needs at least 3 bytes, and setVer() at least 2, for getCacheName() to work.
        ap = newAp;
    }

    /*
    * setAttributes(), stores the attribute bits for this field.
    */
    public void setAttributes(long att) {
        attr = att;
    }
    /**
    * Setter for field's col value.
    */
    public void setCol(int c) {
        col = c;
   }

    /** Set number of columns covered by this field.
     * @param c Number of columns, &gt; 0
     */
    public void setCols(int c) {
        cols =  c;
    }
    /**
    * Set the data array with this field's data.
    * It gets the information correctly based on inbound field type.
    */
    public void setData(byte[][] charArray) {
        // Numeric, logic and token fields take only the first row. Other types join rows row to
        // row+rows-1, each cols wide from col; for example, 3 rows of 10 give 30 characters.
        // charArray must contain all those rows.
        if((row >= 0) && (col >= 0))
        {
            String workData;
            switch( fieldType) {
                case  FIELD_TYPE_NUMERIC:
                case  FIELD_TYPE_LOGIC:      
                case  FIELD_TYPE_TOKEN:
                   workData = AppxToolkit.byteToString(charArray[row],col,cols, 2);
                   break;
                default:
                   workData = AppxToolkit.byteToString(charArray[row],col,cols, 2);                         
                   for(int workRow=1; workRow < rows; workRow++){
                         workData += AppxToolkit.byteToString(charArray[row + workRow],col,cols, 2);
                   }//next row   
            }//end switch

            setData(workData);
        }
        else {
            AppxDebug.log("MFld.setData(byte[][]) Field position out of range: row="+row+", col="+col,4);
        }
    }   
    
    /**
    * Set the data array with this field's data.  Don't actually place the data inside the field
    * yet; this will be done when the gui components are set up and given their data.
    */
    public void setData(String text) {
        data = AppxToolkit.stringToBytes(text, 4);
        // dataLen becomes the encoded byte count, which can differ from the text's character
        // count.
        dataLen = data.length;
    }              
    /**
    * Set the group.
    */
    public void setGroup(short newGroup) {
        group = newGroup;
    }

     /**
     * setGuiField.
     * @param field JComponent
     */
    public void setGuiField(JComponent field) {
        guiField = field;
    }
    
    /**
    * Sets the field's Max Length
    */
    public void setMaxLen(int len) {
        maxLen = len;
    }

    /**
     * Sets the original Column Number 
     */
    public void setOriginalCol(int newOriginalCol) {
        // Positions of 0 or less are stored as 1.
        originalCol = 1;   

        if (newOriginalCol > 0){
            originalCol = newOriginalCol;
        }
    }

    /**
     * Sets the original Row Number 
     */
    public void setOriginalRow(int newOriginalRow) {
        originalRow = newOriginalRow;
    }

    /**
    * Setter for field's row value.
    */
    public void setRow(int r) {
        row  = r;
   }

    /** Set number of rows covered by this field.
     * @param r the rows int value.
     */
    public void setRows(int r) {
        rows =  (byte)r;
    }

    /**
     *  Set the special parm of this object
     *  @param newSpecial .
     */
    public void setSpecial(byte newSpecial) {
        special = newSpecial;
        // This keeps fieldType in step with the token bit, switching only between alpha and token.
        // Leaving token resets maxLen to 0, so getMaxLen() falls back to rows*cols.
        if ( fieldType == FIELD_TYPE_TOKEN && (special & FLD_SPEC_TOKEN) == 0 ) {
            fieldType = FIELD_TYPE_ALPHA;
            maxLen = 0;
        } else if ( fieldType == FIELD_TYPE_ALPHA && (special & FLD_SPEC_TOKEN) != 0 ) {
            fieldType = FIELD_TYPE_TOKEN;
        }
	}

    public void setSpecial(int newSpecial) {
        // Only the low 8 bits of newSpecial are kept.
        setSpecial((byte)newSpecial);
    }    

    /**
    * setVer()
    */

    public void setVer(byte[] newVer) {
        ver = newVer;
    }

    /**
     * toString method comment .
    */
    public String toString() {
        // This calls getData(), which decodes the data bytes each time.
        return  "MFld[pos/size=" + row + "," + col + "/" + rows + "," + cols +
            ", type=" + type+ ", just=" + just +
            ", hi/lo=" + hi+ "/" + lo +
            ", option=" + "0x" + Integer.toHexString(options) +
            ", special=" + "0x" + Integer.toHexString(special) +
            ", dataLen=" + dataLen + ", data=" + getData()+ ", wdgt=" + widgetData +"]";
    }

    public void write(DataOutputStream out) {

    }
   /**
    * Constructor.
    * @param  fldWidgets whether field widget data follows the field data
    */
  public MFld(boolean fldWidgets) {
      super();
      // This must match whether the server sends widget data after each field, because read()
      // relies on it.
      readFldWidgets = fldWidgets;
  }

  public int getEncodingType(){
      return encoding;
  }
}

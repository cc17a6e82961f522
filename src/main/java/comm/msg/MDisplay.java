package comm.msg;

import comm.IOHandler;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class MDisplay extends Message {
  
    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/joe/comm/msg/MDisplay.java,v 1.1.2.12 2020/04/30 20:28:15 dev.user Exp $";
    
    /**
     * message type
     */
    public static final byte type = '$';

    public int length() {
        return 44+ boxCount * 20;
    }

    // instance variables
    public byte[] terminal = new byte[4];
    public byte mode;
    public byte[] keymap = new byte[4];
    public MRCBlock cursor;
    public MRCBlock cursorAlt;
    public int timeout;
    public int timeout_opt;
    public byte[] charId  = new byte[4];
    public int option;
    public int optionAlt;
    public int status;
    public int boxCount;
    public byte[] boxPtr = new byte[4];
    public int[] boxAdjRow;
    public int[] boxAdjCol;
    public Vector<MBox> boxBlock;

    private MButton button = null;

    private boolean readBoxWidgets = false;
    private boolean foundIlfDebugger = false;

    public void read(DataInputStream in) throws java.io.IOException {
        short boxId = 0;
        MBox box = null;
        MBox boxLast = null;
        MBox scrollBox = null;
        MBox lastGuiBox = null;

        cursorAlt = new MRCBlock(-1, -1);
        optionAlt = 0;
        
      	in.readFully(terminal);
      	mode = in.readByte();
      	in.read();
      	in.read();
      	in.read();
      	in.readFully(keymap);
      	cursor = new MRCBlock();
      	cursor.read(in);
        timeout = in.readInt();
        in.readFully(charId);

        option = in.readInt();

        status = in.readInt();

        boxCount = in.readInt();
      	in.readFully(boxPtr);
      	if (timeout == 0) {
            timeout_opt = 0;
      	} else {
            timeout_opt = option;
        }
     
      	boxAdjRow = new int[boxCount];
        boxAdjCol = new int[boxCount];
      	boxBlock = 	new Vector<MBox>(boxCount);
        		
      	for (int i = 0; i < boxCount; i++) {
            boxLast = box;
            box = new MBox(this.readBoxWidgets);
            box.boxId = boxId++;
            box.read(in);

            if ((box.mask & 0x8000000) == 0x8000000) {
                // Just kept a handle to... might add useful attributes later...
                // Eg x/y align, text align, background... (?)
                lastGuiBox = box;
            } else if ((box.mask & 0x40000) == 0x40000 &&
                        lastGuiBox != null &&
                        (lastGuiBox.mask & 0x40000) !=
                            0x40000) {
                // Attach it to the control box...
                lastGuiBox.mask |= 0x40000;
            }

            

            // See if this box has a button attached,
            // via multi-function + potential second
            // function...

            if (this.button != null &&  this.button.crazyBlocks != null) {
                if (this.button.crazyBlocks.size() > 0) {
                    // Try all button blocks...
                    for (int i1 = this.button.crazyBlocks.size() - 1;
                            i1 >= 0; i1--) {
                        MBtn xtra = this.button.crazyBlocks.elementAt(i1);
                        // Does this button attach to the current box
                        if (xtra.box == box.boxId) {
                            // Attach box + remove from button list.
                            box.widgetData = xtra.widgetData;
                            this.button.crazyBlocks.removeElementAt(i1);
                        }
                    }
                }
            }



            
      	    // preserving the offsets for further operations
            boxAdjRow[i] = box.begin.row;
            boxAdjCol[i] = box.begin.column;
            
            // box begins below the window
            if (box.begin.row > Document.sizMax.height - 4) {
                continue;
                
            }

            // clip the box to the window
            if (box.end.column > (Document.sizMax.width - 1) ) {
                box.end.column = Document.sizMax.width - 1;
            }

            if (box.end.row > (Document.sizMax.height - 4) ) {
                box.end.row = Document.sizMax.height - 4;

            }

            if (boxBlock.size() > 0) {
                boxLast = boxBlock.lastElement();
            } else {
                boxLast = null;
            }

            /*
             * Ensure all blocks regions are added together.
             */
            if ((box.mask & 0x20000) == 0x20000 &&
                 boxLast != null) {
                boxLast.addRegion(box);
            } else if (boxLast != null
                        && box.begin.equals(boxLast.begin)
                        && box.end.equals(boxLast.end)
                        && !box.isBorderBox())
            {
                /* If two boxes begin and end at same row / column, merge mask
                 * bits. This avoids having the same widget / border decorated
                 * twice.
                 */
                    // the deleted boxes' masks need to be added to the old box's, so the widget
                    // data also need to be added.
                    boxLast.mergeMask(box.mask);
                    // When merging, take over or merge the widget data
                    if (box.widgetData != null){
                        if (boxLast.widgetData == null){
                            boxLast.widgetData = box.widgetData;
                        }else if (boxLast.boxId +1 < box.boxId){
                            boxLast.widgetData = box.widgetData;
                        } else {
                            boxLast.widgetData.merge(box.widgetData);
                            if (boxLast.widgetData.wWidgetType != null &&
                                boxLast.widgetData.wWidgetType.intValue() == 200){
                                // This is now a widget, we no longer want a LaunchTx
                                boxLast.widgetData.wWidgetType = null;
                            }
                        }
                    }
            } else {
                boxBlock.addElement(box);
                
                /* ILF Debugger: the box containing the data is not a message region,
                 * but a message = box, and the bottom bar is a real text
                 */
                if (foundIlfDebugger) {
                    //fix the main window size
                    if (boxBlock.size() == 4) {
                        MBox ilfMainBox = boxBlock.elementAt(0);
                        MBox ilfDataBox = boxBlock.elementAt(2);
                        MBox ilfFootBox = box;
                        if (ilfMainBox.begin.row == 0 && ilfMainBox.begin.column == 0
                            && ilfMainBox.end.row == ilfDataBox.end.row
                            && ilfFootBox.end.row - ilfDataBox.end.row  == 2 
                        ){
                            //assume this is an ILF Debugger, fix the main Box size
                            ilfMainBox.end.row = ilfFootBox.end.row;
                            //we also need to fix the InputField 
                            ilfFootBox.removeMask(1073741824L);
                        }
                    }//if
                    foundIlfDebugger = false;
                } //if (foundIlfDebugger)          
                
                
                // if two border boxes have the same size (height and width) only one is needed
                if (boxBlock.size() > 1
                    && ((box.mask & 0x10000) != 0))
                {
                    MBox lastBox = boxBlock.elementAt(boxBlock.size()-2);
                    if (box.begin.column == lastBox.begin.column
                        && box.end.column == lastBox.end.column) {
                        if (lastBox.begin.row <= box.begin.row
                            && lastBox.end.row >= box.end.row) {
                            // The enclosing box gets the final border
                            lastBox.mergeMask(-2013265920);

                            if ((box.mask & 0x8000000) != 0) {
                                box.mergeMask(1);
                            }

                            // move the final border before this one
                            box.removeMask(-2013265920);

                        } else if (boxBlock.size() > 2) {
                            MBox workBox = boxBlock.elementAt(boxBlock.size()-3);
                            if (workBox.begin.column == box.begin.column 
                                && workBox.end.column == box.end.column) {
                                // remove the final border, merge the sizes of the two others
                                // and set the final border as the last for the new global box
                                workBox.begin.row = Math.min(workBox.begin.row, 
                                                             lastBox.begin.row);
                                workBox.end.row = Math.max(workBox.end.row,
                                                           Math.max(box.end.row, lastBox.end.row));
                                workBox.mergeMask(-2013265920);
                                lastBox.removeMask(-2013265920);
                                lastBox.mergeMask(1);
                                box.removeMask(-2013265920);
                                box.mergeMask(1);

                                // nested border boxes: possibly an ILF debugger
                                if ((lastBox.mask & 0x10000) != 0) {
                                    box.removeMask(65536);
                                    box.removeMask(1073741824L);
                                    foundIlfDebugger = true;                                 
                                }
                            }
                        }
                        else if (boxBlock.size() > 1){
                            if (lastBox.begin.column == box.begin.column 
                                && lastBox.end.column == box.end.column) {
                                // merge the sizes of the two boxes, set the final border
                                lastBox.begin.row = Math.min(lastBox.begin.row, 
                                                             box.begin.row);
                                lastBox.end.row = Math.max(lastBox.end.row,
                                                           box.end.row);
                                lastBox.mergeMask(-2013265920);
                                box.removeMask(-2013265920);
                                box.mergeMask(1);
                            }
                        }
                    }
                    // The rest is treated by the usual mechanism
                }// last condition
                
                if ((box.mask & 0x8000000) != 0) {
                    scrollBox = null;
                }
                if ((box.mask & 0x10000) != 0) {
                    scrollBox = box;
                } else if (scrollBox != null &&
                            box.begin.row <= scrollBox.begin.row &&
                            box.begin.column <= scrollBox.begin.column &&
                            box.end.row >= scrollBox.end.row &&
                            box.end.column >= scrollBox.end.column) {
                    // If there is a sub-box after a black box ignore black box
                    scrollBox.removeMask(65536);
                    scrollBox = null;
                } else if (boxBlock.size() > 2 && scrollBox != null 
                           && box.begin.row - 1== scrollBox.end.row  
                           && box.begin.column == scrollBox.begin.column
                           && box.end.row == Document.sizMax.height - 4 
                           //possible end of a ILF debugger
                           && box.end.column == scrollBox.end.column) {
                    // Vertical border done with a third box
                    MBox workBox = boxBlock.elementAt(boxBlock.size()-3);
                    workBox.begin.row = Math.min(workBox.begin.row, 
                                                 box.begin.row);
                    workBox.end.row = Math.max(workBox.end.row,
                                               box.end.row);
                    workBox.mergeMask(-2013265920);
                    box.removeMask(-2013265920);
                    box.mergeMask(1);
                }
            }
        }
    }

    public void write(DataOutputStream out) throws java.io.IOException {


      	if (cursor.row < 0) cursor.row = 0;
      	if (cursor.column < 0) cursor.column = 0; 

        out.write(terminal);
        out.write(mode);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(keymap);
        cursor.write(out);
        out.writeInt(timeout);
        out.write(charId);
        out.writeInt(option);
        out.writeInt(status);
        out.writeInt(boxCount);
        out.write(boxPtr);

        if (IOHandler.currentHandler.checkForFeature(1073741824)) {
            if (cursorAlt.row < -1) cursorAlt.row = -1;
                if (cursorAlt.column < -1) cursorAlt.column = -1; 
                cursorAlt.write(out);
                out.writeInt(optionAlt);
            }
    }

    /**
     * constructs a MDisplay object
     */
    public MDisplay(boolean readBoxWidgets, MButton button) {
        super();

        this.readBoxWidgets = readBoxWidgets;
        this.button = button;
    }
}

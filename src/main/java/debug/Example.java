/*
 * Builds an IOHandler over standard input and output, then runs one job chosen by the first
 * argument: a transaction, a message read or written, or the about dialog. The handler must exist
 * first, because the transactions take their streams from IOHandler.currentHandler when they are
 * constructed. Readable results go to System.err so they never mix with the bytes sent on standard
 * output.
 */
package debug;

import comm.IOHandler;
import comm.TPcbStack;
import comm.TResource;
import comm.TSetField;
import comm.msg.MBox;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MFld;
import comm.msg.MLongData;
import doc.Globals;
import view.AboutDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import javax.swing.JFrame;

/**
 * Runs one job against a host whose bytes are read from standard input; what the client sends
 * goes to standard output and readable results to System.err. The host's feature words come from
 * -Dfeature and -Dfeature2, and -Dwidgets=true reads widget data.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // A FileOutputStream on the output descriptor writes directly, skipping the PrintStream
        // layer of System.out.
        IOHandler io = new IOHandler(System.in, new FileOutputStream(FileDescriptor.out),
                                     Integer.getInteger("feature", 0), Integer.getInteger("feature2", 0));
        boolean widgets = Boolean.getBoolean("widgets");
        // With no argument the switch sees the empty string, which matches no case and falls
        // through to the usage message.
        switch (args.length == 0 ? "" : args[0]) {
        case "pcb":
            TPcbStack pcb = new TPcbStack();
            pcb.start();
            System.err.println("process ids: " + pcb.getPcbList().keySet());
            break;
        case "resource":
            if (args.length > 3) {
                // The optional fourth argument replaces the cache folder and gets a separator
                // appended when it lacks one, so /tmp/c becomes /tmp/c followed by the separator.
                Globals.setOptionValue("cachePath", args[3].endsWith(File.separator) ? args[3] : args[3] + File.separator);
            }
            // Creates the folder before the request so that a resource the host sends can be
            // stored there; mkdirs does nothing when the folder already exists.
            new File(Globals.getOptionValueString("cachePath")).mkdirs();
            TResource resource = new TResource(args[1], args[2], Globals.getOptionValueString("cachePath"));
            resource.start();
            System.err.println("resource: " + resource.getResource());
            break;
        case "setfield":
            TSetField setField = new TSetField();
            setField.start();
            System.err.println("row=" + setField.getRow() + " col=" + setField.getCol()
                               + " length=" + setField.length() + " value=" + setField.getValue());
            break;
        case "display":
            MDisplay display = new MDisplay(widgets, new MButton());
            display.read(io.in);
            for (MBox box : display.boxBlock) {
                System.err.println("box " + box.boxId + ": begin=" + box.begin.row + "," + box.begin.column
                                   + " end=" + box.end.row + "," + box.end.column + " mask=0x" + Long.toHexString(box.mask)
                                   + " widgetType=" + (box.widgetData == null ? null : box.widgetData.wWidgetType));
            }
            // The display's reply is written back only after every kept box has been listed.
            display.write(io.out);
            break;
        case "field":
            MFld field = new MFld(widgets);
            field.read(io.in);
            System.err.println(field + "\nfieldType=" + field.getFieldType() + " maxLen=" + field.getMaxLen()
                               + " cacheName=" + field.getCacheName() + " encoding=" + field.getEncodingType());
            break;
        case "longdata":
            // The arguments are row, column and text; the message bytes go to standard output.
            new MLongData(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3]).write(io.out);
            break;
        case "about":
            AboutDialog about = new AboutDialog();
            if (args.length > 1) {
                about.setServerPid(args[1]);
            }
            about.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            about.showIt();
            break;
        default:
            // Prints the usage and exits with status 2.
            System.err.println("usage: pcb | resource SIG GROUP [CACHEDIR] | setfield | display | field | longdata ROW COL TEXT | about [PID]");
            System.exit(2);
        }
    }
}

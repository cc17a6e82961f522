/*
 * Shows client build details and live heap figures in a two-column table window. showIt fills nine
 * label/value rows and records where the three memory rows start. It then caches the runtime,
 * number formatter and table model, and starts a repeating timer. actionPerformed is fired by that
 * timer and by the button; it uses those cached objects to refresh the memory rows in place and
 * log them to standard error, so it depends on showIt having run first.
 */
package view;

import doc.CompileDate;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableModel;

public final class AboutDialog extends JFrame implements ActionListener {

    private static final long serialVersionUID = -7643630549222904280L;
    // Define the basic version
    public static final String clientVersion = "5.5.1";
    public static final String clientVersionNum = "050501.001";
    private String serverPid = "Unknown";
    private JTable jt;
    private Runtime rt;
    private NumberFormat nf;
    private TableModel tm;
    private int memoryInfoStartSlot;
    private String totalMem;
    private String usedMem;
    private String freeMem;

    public AboutDialog(String title) {
        super(title);
        this.setVisible(false);
    }

    /**
     * Also saves the PID as the lastPid option. The table reads serverPid only when showIt builds
     * it, so a later call leaves an open window unchanged.
     */
    public void setServerPid(String newValue) {
        Globals.setOptionValue("lastPid", newValue);
        this.serverPid = newValue;
    }

    public void showIt() {
        // Nine rows: six fixed details, then three memory rows. Adding a row means growing this
        // array.
        String[][] data = new String[9][2];
        String[] names = {"Label", "Value"};

        int slot = 0;
        data[slot][0] = "Client Version";
        data[slot][1] = clientVersion;
        slot++;
        data[slot][0] = "Client Build";
        data[slot][1] = clientVersionNum;
        slot++;
        data[slot][0] = "Client Compiled";
        data[slot][1] = CompileDate.getCompileDate();
        slot++;
        data[slot][0] = "Server Process";
        data[slot][1] = this.serverPid;
        slot++;
        data[slot][0] = "Client Path";
        data[slot][1] = System.getProperty("user.dir");
        slot++;
        data[slot][0] = "Cache Path";
        data[slot][1] = Globals.getOptionValueString("cachePath");
        slot++;
        data[slot][0] = "Memory - Allocated";
        data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().totalMemory());
        // Marks row 6 as the first memory row. actionPerformed writes to this row and the two
        // after it, so the three memory rows must stay consecutive and in this order.
        this.memoryInfoStartSlot = slot;
        slot++;
        data[slot][0] = "Memory - In Use";
        // In use is allocated minus free; for example, 256,000,000 allocated with 56,000,000 free
        // shows 200,000,000.
        data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        slot++;
        data[slot][0] = "Memory - Free";
        data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().freeMemory());

        this.getContentPane().setLayout(new BorderLayout());
        this.jt = new JTable(data, names);

        this.jt.setRowSelectionAllowed(false);
        this.jt.setColumnSelectionAllowed(false);
        this.jt.setCellSelectionEnabled(false);
        this.jt.clearSelection();
        JScrollPane js = new JScrollPane(jt);
        this.getContentPane().add("Center", js);
        JButton snap = new JButton("Check Memory Now");
        snap.addActionListener(this);
        this.getContentPane().add("South", snap);

        this.setSize(300, 200);
        this.setVisible(true);
// Dump Memory Info at startup 

        System.err.println("Memory Allocation: Allocated=" + data[this.memoryInfoStartSlot][1] + ", used=" + data[this.memoryInfoStartSlot + 1][1] + ", free=" + data[this.memoryInfoStartSlot + 2][1]);
        this.rt = Runtime.getRuntime();
        this.nf = NumberFormat.getInstance();
        this.tm = this.jt.getModel();
        // The option value is in seconds, so 30 gives a 30,000 ms period. The timer repeats and
        // shares this listener with the button.
        Timer memoryTimer = new Timer(Globals.getOptionValueInteger("memoryCheckTimer") * 1000, this);

        memoryTimer.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Requests a collection first so the free figure leaves out garbage that can be reclaimed.
        this.rt.gc();
        this.totalMem = this.nf.format(this.rt.totalMemory());
        this.usedMem = this.nf.format(this.rt.totalMemory() - this.rt.freeMemory());
        this.freeMem = this.nf.format(this.rt.freeMemory());
        // Column 1 holds the values. Writing through the model refreshes these cells without
        // rebuilding the table.
        this.tm.setValueAt(this.totalMem, this.memoryInfoStartSlot, 1);
        this.tm.setValueAt(this.usedMem, this.memoryInfoStartSlot + 1, 1);
        this.tm.setValueAt(this.freeMem, this.memoryInfoStartSlot + 2, 1);
        this.repaint();
        System.err.println("Memory Allocation: allocated=" + this.totalMem + ", used=" + this.usedMem + ", free=" + this.freeMem);
    }

    public AboutDialog() {
        this("About Acme");
    }

}

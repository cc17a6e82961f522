/*
 * Opens the about dialog on the Swing event thread and checks its table rows and its refresh
 * button. The assertions depend on the dialog's component order: the scroll pane holding the table
 * first, the button second.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import doc.Globals;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Needs a display: the README's command runs the tests under Xvfb. */
public class AboutDialogTest {

    @Test
    public void showsTheClientAndRefreshesMemoryOnCheck() throws Exception {
        // invokeAndWait runs the checks on the event thread, and an exception thrown inside comes
        // back as InvocationTargetException, which fails the test.
        SwingUtilities.invokeAndWait(() -> {
            AboutDialog about = new AboutDialog();
            about.setServerPid("4242");
            about.showIt();
            JTable table = (JTable) ((JScrollPane) about.getContentPane().getComponent(0)).getViewport().getView();
            TableModel rows = table.getModel();
            // Row 2 must hold a compile time in the form yyyy-MM-dd HH:mm:ss.
            assertTrue(((String) rows.getValueAt(2, 1)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("4242", rows.getValueAt(3, 1));
            // Setting the pid must also store it as the lastPid option.
            assertEquals("4242", Globals.getOptionValueString("lastPid"));
            assertEquals(Globals.getOptionValueString("cachePath"), rows.getValueAt(5, 1));

            // A stale value goes into row 6 so the click can be seen to replace it.
            rows.setValueAt("stale", 6, 1);
            ((JButton) about.getContentPane().getComponent(1)).doClick();
            assertNotEquals("stale", rows.getValueAt(6, 1));
            // Row 7 must hold digits with comma grouping.
            assertTrue(((String) rows.getValueAt(7, 1)).matches("[\\d,]+"));
            about.dispose();
        });
    }
}

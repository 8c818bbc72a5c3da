/*
 * Drives the StartFrame and the two grid generator frames it opens through SwingHelper clicks,
 * typing and file choices. It then checks the grid files the frames write and the messages they
 * show. A new StartFrame is made for each test, and close() disposes every window afterwards, so
 * later window scans see only the current test's windows. The VARS test serves its query from an
 * in-memory H2 database named through system properties. The Exit test runs ClickExit in a child
 * JVM because Exit ends the process.
 */
package org.pritador.seepsearch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;
import org.pritador.seepsearch.GridFiles;
import org.pritador.swing.FileProgressFrame;
import org.pritador.swing.SwingHelper;

/** The grid generator's windows, driven as a user would, under Xvfb. */
public class GridGeneratorWindowsTest {

    /**
     * The header of GridFiles.utmGrid with NODATA_value added, as the generator writes it.
     */
    static final String HEADER = "ncols 4\nnrows 4\nxllcorner 544000\nyllcorner 4002800\ncellsize 100\nNODATA_value -9999\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets its own StartFrame.
     */
    StartFrame start = new StartFrame();

    @After
    public void close() {
        // Disposing every window, hidden ones too, keeps mainsShowTheirWindows' count to its own
        // three.
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++) {
            w[i].dispose();
        }
    }

    private JButton browse(java.awt.Container panel) {
        return (JButton) SwingHelper.find(panel, JButton.class, "Browse");
    }

    /* Within its parent's width, and its top inside the parent. */
    private boolean liesInItsParent(Component c) {
        // Only the top edge is checked against the height, so a component may run below the
        // parent's bottom.
        return c.getX() >= 0 && c.getX() + c.getWidth() <= c.getParent().getWidth() && c.getY() < c.getParent().getHeight();
    }

    /**
     * Grid, navigation files added and one removed, a filter of less than 50 m typed in, UTM zone 10
     * after a zone that is no number is said; the stacked rows and buttons are as wide as their panels.
     */
    @Test
    public void fromNavigationFiles() throws Exception {
        File grid = GridFiles.utmGrid(tmp.newFile("bathy.asc"));
        File nav1 = GridFiles.nav(tmp.newFile("nav1.csv"));
        File nav2 = GridFiles.nav(tmp.newFile("nav2.csv"));
        File out = new File(tmp.getRoot(), "count.asc");
        start.setVisible(true);
        SwingHelper.click(start.btnFromNav);
        // The start frame keeps the frame it opened in this field.
        RovGridGeneratorFrame f = (RovGridGeneratorFrame) start.rovGridGeneratorFrame;
        assertTrue(f.isShowing());
        assertTrue(liesInItsParent(f.filterPanel.tf3) && liesInItsParent(f.fileManagerPanel.btnAdd));
        assertEquals(f.fileManagerPanel.btnRemove.getWidth(), f.fileManagerPanel.btnAdd.getWidth());
        SwingHelper.choose(browse(f.fileManagerPanel.fileOpenPanel), grid);
        SwingHelper.choose(browse(f.fileManagerPanel.fileSavePanel), out);

        SwingHelper.click(f.fileManagerPanel.btnAdd);
        FrameSelectNav1 select = null;
        Window[] w = Window.getWindows();
        // Windows from earlier tests are disposed and so not showing, which leaves only this
        // test's selector.
        for (int i = 0; i < w.length; i++) {
            if (w[i] instanceof FrameSelectNav1 && w[i].isShowing()) {
                select = (FrameSelectNav1) w[i];
            }
        }
        JFileChooser chooser = (JFileChooser) SwingHelper.find(select.topPanel, JFileChooser.class, null);
        chooser.setSelectedFiles(new File[] {nav1, nav2});
        SwingHelper.click((JButton) SwingHelper.find(select.topPanel, JButton.class, "Add"));
        // Adding the same two files a second time still leaves 2 in the model.
        SwingHelper.click((JButton) SwingHelper.find(select.topPanel, JButton.class, "Add"));
        SwingHelper.click(select.btnCancel);
        assertEquals(2, f.fileManagerPanel.model.size());
        f.fileManagerPanel.selectedList.setSelectedIndex(1);
        // Removing index 1 leaves only nav1 to be counted.
        SwingHelper.click(f.fileManagerPanel.btnRemove);
        assertEquals(1, f.fileManagerPanel.getSelectedFiles().length);

        // The tab switch runs on the event thread, and invokeAndWait returns only once it is done.
        SwingUtilities.invokeAndWait(() -> f.tabbedPane.setSelectedComponent(f.filterPanel));
        SwingHelper.type(f.filterPanel.tf3, "50");
        SwingHelper.click(f.filterPanel.rb3);
        SwingHelper.click(f.rbUtm);
        f.tfZone.setText("x");
        // closeMessage clicks Create and returns the text of the message it closes; the frame
        // stays up and no progress window appears.
        assertEquals("Error: the UTM zone must be a whole number", SwingHelper.closeMessage(f.btnCreate));
        assertTrue(f.isShowing());
        w = Window.getWindows();
        for (int i = 0; i < w.length; i++) {
            assertTrue(!(w[i] instanceof FileProgressFrame && w[i].isShowing()));
        }
        f.tfZone.setText("10");
        SwingHelper.click(f.btnCreate);
        // Only nav1 remains, and of its altitudes 10, 80 and none only 10 is below 50, so the cell
        // at row 2, column 1 gets 1; the frame is disposed once the file is written.
        assertEquals(HEADER + "0 0 0 0\n0 0 0 0\n0 1 0 0\n0 0 0 0\n", GridFiles.read(out));
        assertTrue(!f.isDisplayable());
    }

    @Test
    public void noGridFileChosenIsSaid() throws Exception {
        // The start frame need not be visible for its button to open the frame, and Create with no
        // grid chosen shows this message.
        SwingHelper.click(start.btnFromNav);
        RovGridGeneratorFrame f = (RovGridGeneratorFrame) start.rovGridGeneratorFrame;
        assertEquals("You forgot to select a Grid file to read", SwingHelper.closeMessage(f.btnCreate));
    }

    /** Each Latitude and Longitude the query returns adds 1 to its nearest cell; a row without one adds nothing. */
    @Test
    public void fromVarsQuery() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the frame's
        // own connection sees the table made here.
        System.setProperty("vars.url", "jdbc:h2:mem:vars;DB_CLOSE_DELAY=-1");
        System.setProperty("vars.user", "sa");
        System.setProperty("vars.password", "");
        Connection c = DriverManager.getConnection("jdbc:h2:mem:vars;DB_CLOSE_DELAY=-1", "sa", "");
        // Cells are 0.01 degree wide from (-122.53, 36.15): the two clams fall 0.5 cell in, in
        // column 0 of the bottom row, the tubeworm 3.5 cells in each way lands in column 3 of the
        // top row, and the NULL latitude row is passed over.
        c.createStatement().execute("CREATE TABLE Annotations (Latitude DOUBLE, Longitude DOUBLE, Concept VARCHAR(20));"
            + "INSERT INTO Annotations VALUES (36.155, -122.525, 'clam'), (36.155, -122.525, 'clam'), (36.185, -122.495, 'tubeworm'), (NULL, -122.525, 'clam')");
        File grid = GridFiles.geoGrid(tmp.newFile("bathy.asc"));
        File out = new File(tmp.getRoot(), "vars.asc");
        SwingHelper.click(start.btnFromQuery);
        VarsGridGeneratorFrame f = (VarsGridGeneratorFrame) start.varsGridGeneratorFrame;
        assertEquals("SELECT Latitude, Longitude FROM Annotations", f.tfQuery.getText());
        SwingHelper.choose(browse(f.fileManagerPanel.fileOpenPanel), grid);
        SwingHelper.choose(browse(f.fileManagerPanel.fileSavePanel), out);
        SwingHelper.click(f.btnCreate);
        assertEquals("ncols 4\nnrows 4\nxllcorner -122.53\nyllcorner 36.15\ncellsize 0.01\nNODATA_value -9999\n"
            + "0 0 0 1\n0 0 0 0\n0 0 0 0\n2 0 0 0\n", GridFiles.read(out));
        // The database lives until the JVM ends, so the table is dropped to keep it from later
        // tests.
        c.createStatement().execute("DROP TABLE Annotations");
        c.close();
    }

    /** Exit ends the program with status 1 (run in a child JVM). */
    @Test
    public void exit() throws Exception {
        // ClickExit exits 0 on its own, so status 1 shows the Exit click ended the program first.
        assertEquals(1, ChildJvm.run(tmp.getRoot(), "org.pritador.seepsearch.ui.ClickExit").exit);
    }

    /** The mains show their windows, packed. */
    @Test
    public void mainsShowTheirWindows() throws Exception {
        StartFrame.main(new String[0]);
        RovGridGeneratorFrame.main(new String[0]);
        org.pritador.swing.TestPanel.main(new String[0]);
        int shown = 0;
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++) {
            if (w[i].isShowing()) {
                shown++;
                assertTrue(w[i].getWidth() >= w[i].getPreferredSize().width);
            }
        }
        // Each of the three mains shows one window, packed to at least its preferred width.
        assertEquals(3, shown);
    }
}

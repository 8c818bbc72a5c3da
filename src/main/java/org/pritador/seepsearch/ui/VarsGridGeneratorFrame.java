/*
 * Builds a window where the user picks an input grid and an output grid file and enters an SQL
 * query. OK hides the window and runs createGrid, then disposes it. createGrid takes the empty
 * grid's extent from the input file's header, runs the query over a JDBC connection and counts one
 * hit per returned position into the nearest cell, then writes the counts out. If an IOException,
 * GridException or SQLException escapes, an error dialog is shown and the window reappears.
 */
package org.pritador.seepsearch.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.pritador.seepsearch.grid.AsciiNullGridReader;
import org.pritador.seepsearch.grid.AsciiRasterGridWriter;
import org.pritador.seepsearch.grid.GridException;
import org.pritador.seepsearch.grid.GridUtil;
import org.pritador.seepsearch.grid.RasterGrid;
import org.pritador.sql.QueryResults;

/**
 * Window that counts the positions a VARS query returns into a grid of the bathymetry grid's
 * extent. The VARS database is reached through the system properties vars.url, vars.user and
 * vars.password.
 */
public class VarsGridGeneratorFrame extends JFrame {

    /**
     * Supplies the input and output files that createGrid reads; jbInit also places the query
     * panel inside it.
     */
    final FileManagerPanel2 fileManagerPanel = new FileManagerPanel2();
    final JPanel panelQuery = new JPanel();
    /**
     * createGrid asks the results for columns named Longitude and Latitude, so a replacement query
     * should keep those names.
     */
    final JTextField tfQuery = new JTextField("SELECT Latitude, Longitude FROM Annotations", 30);
    final JPanel panelExit = new JPanel();
    final JButton btnCreate = new JButton();
    final JButton btnCancel = new JButton();


    public VarsGridGeneratorFrame() {
        try {
            // Any exception from building the components is only printed, so the frame is still
            // created, possibly incomplete.
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Does the work of arranging the components. */
    private void jbInit() throws Exception {
        this.setTitle("Grid From VARS Query");
        btnCreate.setText("OK");
        btnCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCreate_actionPerformed(e);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panelQuery.setBorder(new TitledBorder("VARS Query"));
        panelQuery.add(tfQuery, null);
        fileManagerPanel.add(panelQuery, null);
        this.getContentPane().add(fileManagerPanel, BorderLayout.CENTER);
        this.getContentPane().add(panelExit, BorderLayout.SOUTH);
        panelExit.add(btnCreate, null);
        panelExit.add(btnCancel, null);
    }


    void btnCreate_actionPerformed(ActionEvent e) {
        try {
            // The window is hidden while the query runs; the catch below shows it again so the
            // user can change the input and retry.
            this.setVisible(false);
            createGrid();
            dispose();
        }
        catch (IOException | GridException | SQLException ex) {
            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(),
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            this.setVisible(true);
        }
    }


    /**
     * Runs the query and adds 1 to the cell nearest each row's Longitude and Latitude (a row
     * without both adds nothing), then writes the grid to the selected output grid file.
     */
    void createGrid() throws IOException, GridException, SQLException {
        File inBathymetry = fileManagerPanel.getInputFile();
        File outputGridFile = fileManagerPanel.getOutputFile();
        if (inBathymetry == null) {
           JOptionPane.showMessageDialog(this, "You forgot to select a Grid file to read",
                                         "ERROR", JOptionPane.ERROR_MESSAGE);
           return;
        }
        else if (outputGridFile == null) {
           JOptionPane.showMessageDialog(this, "You forgot to select a Grid file to write the data to",
                                         "ERROR", JOptionPane.ERROR_MESSAGE);
           return;
        }

        // Only the header is read, so every cell starts at 0 and each written value is a count of
        // positions.
        AsciiNullGridReader reader = new AsciiNullGridReader(inBathymetry);
        reader.read();
        RasterGrid grid = reader.getGrid();
        Connection connection = DriverManager.getConnection(System.getProperty("vars.url"),
            System.getProperty("vars.user"), System.getProperty("vars.password"));
        try {
            QueryResults results = new QueryResults(connection.createStatement().executeQuery(tfQuery.getText()));
            List lon = results.getResults("Longitude");
            List lat = results.getResults("Latitude");
            for (int i = 0; i < results.rowCount(); i++) {
                // Rows lacking either coordinate are skipped; the values are then cast to Number.
                if (lon.get(i) == null || lat.get(i) == null) continue;
                // Longitude is x and Latitude is y, with no projection; addToNearestCell drops
                // positions outside the grid's extent.
                GridUtil.addToNearestCell(grid, new Point2D.Double(((Number) lon.get(i)).doubleValue(),
                    ((Number) lat.get(i)).doubleValue()));
            }
        }
        finally {
            // Runs whether or not the query succeeds, so the connection is closed before the grid
            // is written.
            connection.close();
        }
        // Values get 0 to 7 decimals, so a whole count such as 3.0 is written as 3.
        new AsciiRasterGridWriter(outputGridFile).write(grid, 0, 7);
    }
}

/*
 * Runs the grid generation tool as a tabbed window. The first tab holds the file panel plus a
 * choice of geographic or UTM coordinates with a zone, and the second tab holds the altitude
 * filter panel. Pressing OK hides the window and calls createGrid. That method reads the
 * bathymetry grid, feeds each selected navigation file into it through GridUtil with the filter
 * and zone, and writes the result, showing progress in a separate frame. Errors from reading,
 * writing or the zone text are shown in a dialog, and then the window is shown again.
 */
package org.pritador.seepsearch.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.pritador.seepsearch.core.RovAltitudeFilter;
import org.pritador.seepsearch.grid.AsciiNullGridReader;
import org.pritador.seepsearch.grid.AsciiRasterGridWriter;
import org.pritador.seepsearch.grid.GridException;
import org.pritador.seepsearch.grid.GridUtil;
import org.pritador.seepsearch.grid.RasterGrid;
import org.pritador.swing.FileProgressFrame;

public class RovGridGeneratorFrame extends JFrame {

    final JTabbedPane tabbedPane = new JTabbedPane();
    final FileManagerPanel1 fileManagerPanel = new FileManagerPanel1();
    final RovAltitudeFilterPanel filterPanel = new RovAltitudeFilterPanel();
    final JButton btnCreate = new JButton();
    final JButton btnCancel = new JButton();
    final JPanel panelExit = new JPanel();
    final ButtonGroup buttonGroup1 = new ButtonGroup();
    JRadioButton rbUtm = new JRadioButton();
    JPanel utmPanel = new JPanel();
    JRadioButton rbGeo = new JRadioButton();
    JTextField tfZone = new JTextField();
    JLabel utmLabel3 = new JLabel();
    JLabel utmLabel2 = new JLabel();
    JLabel utmLabel1 = new JLabel();


    public RovGridGeneratorFrame() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Standalone entry point that packs and shows the frame.
     */
    public static void main(String[] args) {
        RovGridGeneratorFrame frame = new RovGridGeneratorFrame();
        frame.pack();
        frame.setVisible(true);
    }


    /**
     * Does the work of arranging the components. */
    private void jbInit() throws Exception {
        btnCreate.setToolTipText("");
        btnCreate.setText("OK");
        btnCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCreate_actionPerformed(e);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        rbUtm.setText("utm");
        rbUtm.setToolTipText("");
        rbGeo.setText("geographic");
        rbGeo.setToolTipText("");
        rbGeo.setSelected(true);
        tfZone.setText("10");
        utmLabel3.setText(")");
        utmLabel2.setText("(zone");
        utmLabel1.setText("Bathymetry Grid is");
        this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        this.getContentPane().add(panelExit, BorderLayout.SOUTH);
        panelExit.add(btnCreate, null);
        panelExit.add(btnCancel, null);
        tabbedPane.add(fileManagerPanel, "Select Files");
        // utmPanel is added into the file panel itself, after that panel's own components, so the
        // coordinate choice appears below the output file selector.
        fileManagerPanel.add(utmPanel, null);
        utmPanel.add(utmLabel1, null);
        utmPanel.add(rbGeo, null);
        utmPanel.add(rbUtm, null);
        // Grouping makes geographic and UTM exclusive, with geographic selected by default and
        // zone 10 prefilled.
        buttonGroup1.add(rbGeo);
        buttonGroup1.add(rbUtm);
        rbGeo.setSelected(true);
        utmPanel.add(utmLabel2, null);
        utmPanel.add(tfZone, null);
        utmPanel.add(utmLabel3, null);
        tabbedPane.add(filterPanel, "Filter ROV data");
    }


    void btnCreate_actionPerformed(ActionEvent e) {
        try {
            // The window is hidden before the long grid work. If an error then occurs, the frame is
            // shown again after the message.
            this.setVisible(false);
            this.repaint();
            createGrid();
            // A missing input or output file is reported inside createGrid, which then returns
            // normally, so the frame is still disposed here.
            dispose();
        }
        catch (IOException | GridException ex) {

            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(),
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            this.setVisible(true);
        }
        catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Error: the UTM zone must be a whole number",
                                          "ERROR", JOptionPane.ERROR_MESSAGE);
            this.setVisible(true);
        }
    }


    void btnCancel_actionPerformed(ActionEvent e) {
        dispose();
    }


/**
 * Creates a grid from the selected bathymetry file and navigation files and
 * writes it to the selected output grid file.
 */
    void createGrid() throws IOException, GridException {

        // All inputs are read before any work starts, so the run uses the choices in place when OK
        // was pressed.
        boolean isUtm = this.rbUtm.isSelected();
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

        AsciiNullGridReader reader = new AsciiNullGridReader(inBathymetry);
        reader.read();
        RasterGrid grid = reader.getGrid();
        // Navigation files arrive sorted and without duplicates and are applied to the grid in
        // that order.
        File[] inNav = fileManagerPanel.getSelectedFiles();
        RovAltitudeFilter filter = this.filterPanel.getAltitudeFilter();

        this.setVisible(false);
        FileProgressFrame f = new FileProgressFrame();
        JProgressBar pb = f.getJProgressBar();
        pb.setStringPainted(true);
        pb.setMinimum(0);
        // The bar has one step per navigation file plus one for writing; with 3 files the maximum
        // is 4, the loop shows 0, 1 and 2, and writing shows 3.
        pb.setMaximum(inNav.length + 1);
        pb.setValue(0);
        f.pack();
        f.setLocation( this.getLocation() );
        f.setVisible(true);
        // The finally block disposes the progress frame even when reading a navigation file,
        // parsing the zone or writing fails.
        try {

        // -1 means the grid is geographic rather than UTM
        int zone = -1;
        if (isUtm) {
            // A non-numeric zone throws NumberFormatException, which the caller reports.
            zone = Integer.parseInt( this.tfZone.getText() );
        }
        for (int i = 0; i < inNav.length; i++) {
            pb.setValue(i);
            pb.setString(inNav[i].getName());
            Dimension r = pb.getSize();
            // This code runs on the event thread, so an ordinary repaint would wait until the
            // handler ends; paintImmediately draws the bar and file name now.
            pb.paintImmediately(new Rectangle(0, 0, r.width, r.height));
            // Each call receives the same grid object, so whatever it changes carries through to
            // the next file and to the final write.
            GridUtil.populateGeoGridWithGeoNavData(grid, inNav[i], filter, zone);
        }

        pb.setValue(inNav.length);
        pb.setString("Writing " + outputGridFile.getName());
        Dimension r = pb.getSize();
        pb.paintImmediately(new Rectangle(0, 0, r.width, r.height));
        // The grid is written only after every navigation file has been processed.
        new AsciiRasterGridWriter(outputGridFile).write(grid, 0, 7);

        reader = null;
        }
        finally {
        f.dispose();
        }
        f = null;
        grid = null;
    }

}

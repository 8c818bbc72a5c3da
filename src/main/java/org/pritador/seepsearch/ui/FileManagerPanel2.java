/*
 * Builds a reduced file panel with only an input file selector above an output file selector, both
 * given one shared JFileChooser; callers read the chosen files through getInputFile and
 * getOutputFile.
 */
package org.pritador.seepsearch.ui;

import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.pritador.awt.layout.VerticalFlowLayout;
import org.pritador.swing.FileOpenPanel1;
import org.pritador.swing.FileSavePanel1;

public class FileManagerPanel2 extends JPanel {
    final VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    TitledBorder titledBorder3;
    final JFileChooser jFileChooser = new JFileChooser();
    protected final FileOpenPanel1 fileOpenPanel = new FileOpenPanel1();
    protected final FileSavePanel1 fileSavePanel = new FileSavePanel1();
    TitledBorder titledBorder4;

    public FileManagerPanel2() {
        try {
            // A layout exception is only printed, so the panel may be left partly built.
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Specify Output Grid File");
        titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Select Bathymetry Grid File");
        this.setLayout(verticalFlowLayout1);
        fileSavePanel.setBorder(titledBorder3);
        fileSavePanel.setChooser(jFileChooser);
        fileOpenPanel.setBorder(titledBorder4);
        fileOpenPanel.setChooser(jFileChooser);
        // Added in this order, the vertical layout places the input selector above the output
        // selector.
        this.add(fileOpenPanel, null);
        this.add(fileSavePanel, null);
    }

    public File getInputFile() {
        return this.fileOpenPanel.getFile();
    }

    public File getOutputFile() {
        return this.fileSavePanel.getFile();
    }

}

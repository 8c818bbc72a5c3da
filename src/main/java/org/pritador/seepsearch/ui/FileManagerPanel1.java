/*
 * Builds a vertical panel that gathers the files for one grid run. An input file comes from a
 * FileOpenPanel1 at the top, a list of navigation files sits in the middle, and an output file
 * comes from a FileSavePanel1 at the bottom. The list is backed by the model field. The Add button
 * hands that model to a separate FrameSelectNav1 window for editing, and the Remove button edits
 * it directly. Callers read the result through getInputFile, getOutputFile and getSelectedFiles,
 * which returns the list's current contents sorted and without duplicates.
 */
package org.pritador.seepsearch.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.pritador.awt.layout.VerticalFlowLayout;
import org.pritador.swing.FileOpenPanel1;
import org.pritador.swing.FileSavePanel1;

public class FileManagerPanel1 extends JPanel {

    final VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    final JPanel panelNav = new JPanel();
    final JList selectedList = new JList();
    final JButton btnAdd = new JButton();
    Border border1;
    TitledBorder titledBorder1;
    Border border2;
    TitledBorder titledBorder2;
    Border border3;
    TitledBorder titledBorder3;
    /**
     * One chooser instance is handed to both the open panel and the save panel, so the two share
     * it.
     */
    final JFileChooser jFileChooser = new JFileChooser();
    final JPanel editPanel = new JPanel();
    final VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    final JButton btnRemove = new JButton();
    protected final FileOpenPanel1 fileOpenPanel = new FileOpenPanel1();
    protected final FileSavePanel1 fileSavePanel = new FileSavePanel1();
    Border border4;
    TitledBorder titledBorder4;
    /**
     * Holds the navigation files shown in selectedList; getSelectedFiles casts every element to
     * File, so only File objects may be put in it.
     */
    DefaultListModel model = new DefaultListModel();
    final JScrollPane jScrollPane1 = new JScrollPane();


    /**
     * Builds and initializes a new {@link
     * org.pritador.seepsearch.ui.FileManagerPanel1 FileManagerPanel1} instance.
     */
    public FileManagerPanel1() {
        // Layout must run before initComponents; any exception is only printed, leaving the panel
        // partly built but still constructed.
        try {
            jbInit();
            initComponents();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Does the work of arranging the components. */
    void jbInit() throws Exception {
        border1 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder1 = new TitledBorder(border1,"Select Bathymetry File");
        border2 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Select ROV Navigation Files");
        border3 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Specify Output Grid File");
        border4 = BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142));
        titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Select Bathymetry Grid File");
        this.setLayout(verticalFlowLayout1);
        selectedList.setPreferredSize(new Dimension(220, 150));
        btnAdd.setPreferredSize(new Dimension(69, 25));
        btnAdd.setText("<< Add");
        btnAdd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        panelNav.setBorder(titledBorder2);
        fileSavePanel.setBorder(titledBorder3);
        fileSavePanel.setChooser(jFileChooser);
        editPanel.setLayout(verticalFlowLayout2);
        editPanel.setMinimumSize(new Dimension(60, 60));
        btnRemove.setToolTipText("");
        btnRemove.setText("Remove >>");
        btnRemove.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnRemove_actionPerformed(e);
            }
        });
        fileOpenPanel.setBorder(titledBorder4);
        fileOpenPanel.setChooser(jFileChooser);
        jScrollPane1.setPreferredSize(new Dimension(220, 150));
        jScrollPane1.setToolTipText("");
        // The vertical layout stacks children in the order they are added, so the input panel sits
        // above the navigation list and the output panel below it, and anything added later by
        // other code goes underneath.
        this.add(fileOpenPanel, null);
        this.add(panelNav, null);
        panelNav.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(selectedList, null);
        panelNav.add(editPanel, null);
        editPanel.add(btnAdd, null);
        editPanel.add(btnRemove, null);
        this.add(fileSavePanel, null);
    }


    /**
     * Does the work of setting up the component parts in this class. */
    void initComponents() {
        // Connects the list to model, so anything added to or removed from model shows up in the
        // list.
        selectedList.setModel(model);
    }


    /**
     * Brings up the file chooser as an open dialog.
     */
    void btnBrowse1_mouseClicked(MouseEvent e) {
        jFileChooser.showOpenDialog(this);
    }


    void btnAdd_actionPerformed(ActionEvent e) {
        // The new frame receives this same model, not a copy, so files picked there appear in this
        // panel's list at once; each click opens a further frame.
        JFrame frame = new FrameSelectNav1(model);
        frame.pack();
        frame.setVisible(true);
    }


    void btnRemove_actionPerformed(ActionEvent e) {

        // Sorting lets the reverse loop take the largest index first; for example, selected rows 3
        // and 1 are removed as 3, then 1. With nothing selected the array is empty and nothing
        // happens.
        int[] indices = selectedList.getSelectedIndices();
        Arrays.sort(indices);
        // Remove from the highest index down so earlier indices stay valid
        for (int i = indices.length; i > 0; i--) {
            model.removeElementAt(indices[i - 1]);
        }

    }


    public File getInputFile() {
        return this.fileOpenPanel.getFile();
    }


    public File getOutputFile() {
        return this.fileSavePanel.getFile();
    }


    /**
     * Returns an array of files that have been specified by the user. The
     * specified files are read out of the model, so if you manipulate the model
     * in some way, the files returned may reflected these changes.
     *
     * @return An array of files
     */
    public File[] getSelectedFiles() {
        // A TreeSet drops duplicate files and orders the rest by File's natural pathname order;
        // for a model holding b, a, b the result is [a, b]. An empty model gives an empty array.
        TreeSet ts = new TreeSet();
        for (int i = 0; i < this.model.size(); i++) {
            ts.add((File)model.getElementAt(i));
        }
        File[] files = new File[ts.size()];
        ts.toArray(files);
        return files;
    }
}

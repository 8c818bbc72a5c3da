package org.pritador.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * A file chooser that selects several files, and an Add button that adds the chosen files not
 * yet in a list model to it.
 */
public class MultiFileSelectPanel1 extends JPanel {

    /** The chooser. */
    protected final JFileChooser chooser = new JFileChooser();
    /** The Add button. */
    protected final JButton btnAdd = new JButton("Add");
    private DefaultListModel model = new DefaultListModel();

    /**
     * Creates the panel.
     */
    public MultiFileSelectPanel1() {
        super(new BorderLayout());
        chooser.setMultiSelectionEnabled(true);
        // With the chooser's own buttons hidden, Add is the only way to take the selection.
        chooser.setControlButtonsAreShown(false);
        add(chooser, BorderLayout.CENTER);
        add(btnAdd, BorderLayout.SOUTH);
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty selection gives an empty array, and nothing is added.
                File[] files = chooser.getSelectedFiles();
                for (int i = 0; i < files.length; i++) {
                    // File equality compares paths, so a path already in the list, or chosen
                    // twice, is added only once.
                    if (!model.contains(files[i])) {
                        model.addElement(files[i]);
                    }
                }
            }
        });
    }

    /**
     * @param model the list the chosen files are added to
     */
    public void setDefaultListModel(DefaultListModel model) {
        // The Add listener reads this field on every click, so later files go to the new model.
        // Files already in the old model are not moved.
        this.model = model;
    }
}

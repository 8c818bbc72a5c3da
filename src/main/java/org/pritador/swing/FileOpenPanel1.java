package org.pritador.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A path field and a Browse button that shows a file chooser's open dialog.
 */
public class FileOpenPanel1 extends JPanel {

    /** The path field. */
    protected final JTextField tfFile = new JTextField(20);
    /** The Browse button. */
    protected final JButton btnBrowse = new JButton("Browse");
    /** The chooser Browse shows. */
    protected JFileChooser chooser = new JFileChooser();

    /**
     * Creates the panel.
     */
    public FileOpenPanel1() {
        add(tfFile);
        add(btnBrowse);
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog comes from showDialog(), so a subclass picks open or save while this
                // listener stays the same. Only an approved choice touches the field; cancelling
                // keeps the old text.
                if (showDialog() == JFileChooser.APPROVE_OPTION) {
                    tfFile.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
    }

    /**
     * Shows the chooser's open dialog.
     *
     * @return the chooser's answer
     */
    protected int showDialog() {
        return chooser.showOpenDialog(this);
    }

    /**
     * @param chooser the chooser that Browse shows
     */
    public void setChooser(JFileChooser chooser) {
        // The Browse listener reads this field on every click, so a chooser set here is used from
        // the next Browse on.
        this.chooser = chooser;
    }

    /**
     * @return the file in the field, null when it is empty
     */
    public File getFile() {
        // Trimmed first, so a field holding only spaces also gives null.
        String path = tfFile.getText().trim();
        return path.length() == 0 ? null : new File(path);
    }
}

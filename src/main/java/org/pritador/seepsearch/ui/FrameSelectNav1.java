/*
 * Opens a window in which a MultiFileSelectPanel1 edits a list model given by the caller, with a
 * Close button below it. The model is not copied: the panel works on the caller's instance, so the
 * caller sees its changes as they happen. getDefaultListModel returns that same instance.
 */
package org.pritador.seepsearch.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.pritador.awt.layout.VerticalFlowLayout;
import org.pritador.swing.MultiFileSelectPanel1;

/**
 * Creates a frame with a {@link org.pritador.swing.MultiFileSelectPanel1
 * MultiFileSelectPanel1} and controls.
 */
public class FrameSelectNav1 extends JFrame {
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    MultiFileSelectPanel1 topPanel = new MultiFileSelectPanel1();
    JPanel bottomPanel = new JPanel();
    JButton btnCancel = new JButton();
    DefaultListModel model;
    DefaultListModel modelCopy;


    /**
     * Builds and initializes a new {@link
     * org.pritador.seepsearch.ui.FrameSelectNav1 FrameSelectNav1} instance.
     */
    public FrameSelectNav1(DefaultListModel model) {
        this.model = model;
        // The panel is given the model before jbInit places it in the window.
        this.topPanel.setDefaultListModel(model);

        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Does the work of arranging the components. */
    private void jbInit() throws Exception {
        this.getContentPane().setLayout(verticalFlowLayout1);
        btnCancel.setToolTipText("");
        btnCancel.setText("Close");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        // The user cannot resize the window; its size comes from the pack call made by whoever
        // opens it.
        this.setResizable(false);
        this.getContentPane().add(topPanel, null);
        this.getContentPane().add(bottomPanel, null);
        bottomPanel.add(btnCancel, null);
    }


    void btnCancel_actionPerformed(ActionEvent e) {

        // Closing drops the references to the child components and the layout before disposing;
        // edits already made to the model remain with the caller.
        topPanel = null;
        bottomPanel = null;
        btnCancel = null;
        verticalFlowLayout1 = null;

        this.dispose();
    }


    public DefaultListModel getDefaultListModel() {
        return this.model;
    }
}

package org.pritador.seepsearch.ui;

import javax.swing.JFrame;

/**
 * Empty frame with no components or behaviour of its own.
 */
public class FrameFromVars extends JFrame {


    public FrameFromVars() {
    }
}

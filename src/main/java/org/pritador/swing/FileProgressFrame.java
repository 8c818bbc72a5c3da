package org.pritador.swing;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A frame showing the progress through a list of files.
 */
public class FileProgressFrame extends JFrame {

    private JProgressBar progressBar = new JProgressBar();

    /**
     * Creates the frame with its progress bar.
     */
    public FileProgressFrame() {
        super("Progress");
        // This is only a preferred size of 300 by 25; the content pane's layout decides the real
        // size.
        progressBar.setPreferredSize(new java.awt.Dimension(300, 25));
        getContentPane().add(progressBar);
    }

    /**
     * @return the progress bar
     */
    public JProgressBar getJProgressBar() {
        // Callers set the bar's range and value through this.
        return progressBar;
    }
}

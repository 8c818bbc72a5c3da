package org.pritador.swing;

/**
 * A path field and a Browse button that shows a file chooser's save dialog.
 */
public class FileSavePanel1 extends FileOpenPanel1 {

    /**
     * Shows the chooser's save dialog.
     *
     * @return the chooser's answer
     */
    protected int showDialog() {
        // FileOpenPanel1's Browse listener calls this override, so the save dialog reuses its
        // field and listener.
        return chooser.showSaveDialog(this);
    }
}

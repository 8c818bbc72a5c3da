package org.pritador.seepsearch.ui;

import java.awt.event.MouseEvent;

/** Shows the start window and clicks Exit, for GridGeneratorWindowsTest. */
public class ClickExit {

    public static void main(String[] args) {
        StartFrame f = new StartFrame();
        f.setVisible(true);
        // The test expects exit status 1, so the Exit click must end the JVM before System.exit(0)
        // is reached.
        f.btnExit.dispatchEvent(new MouseEvent(f.btnExit, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        System.exit(0);
    }
}

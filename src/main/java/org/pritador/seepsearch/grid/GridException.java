package org.pritador.seepsearch.grid;

/**
 * Thrown when a grid file can't be understood.
 */
public class GridException extends Exception {

    /**
     * @param message what is wrong
     */
    public GridException(String message) {
        // The readers start the message with the file name, and it is shown to the user as it is.
        super(message);
    }
}

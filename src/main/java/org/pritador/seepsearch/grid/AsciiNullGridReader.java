package org.pritador.seepsearch.grid;

import java.io.File;
import java.io.IOException;

/**
 * Reads only the header of an ESRI ASCII grid, giving a grid of that extent with every cell 0.
 */
public class AsciiNullGridReader extends AsciiRasterGridReader {

    /**
     * @param file the name of the grid file
     */
    public AsciiNullGridReader(String file) {
        super(file);
    }

    /**
     * @param file the grid file
     */
    public AsciiNullGridReader(File file) {
        super(file);
    }

    /**
     * Reads the header.
     *
     * @exception IOException if the file cannot be read
     * @exception GridException if the header cannot be read
     */
    public void read() throws IOException, GridException {
        // The header alone is read, so bad or missing values never throw. Every cell stays 0
        // because a new float array is zero-filled.
        grid = read(false);
    }
}

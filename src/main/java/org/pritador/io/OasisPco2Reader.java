package org.pritador.io;

import java.io.File;
import java.io.IOException;

import org.pritador.oasis.Pco2FileFormat;
import org.pritador.oasis.Pco2Reader;

/**
 * Reads the OASIS pCO2 file in the old seven-column layout, as Pco2Reader does with format 1.
 */
public class OasisPco2Reader extends Pco2Reader {

    /**
     * Format 1 has the columns pco2, temp, pres and volt, and its lines are 6 tokens long, or 7
     * with a type tag. The arrays below are the format's own static arrays, not copies, so writing
     * into them changes format 1 everywhere.
     */
    private static final Pco2FileFormat FORMAT = new Pco2FileFormat(1);

    /** The column names. */
    public static final String[] COLUMNS = FORMAT.getColumnNames();

    /** The long name of each column. */
    public static final String[] LONG_NAME = FORMAT.getLongName();

    /** The units of each column. */
    public static final String[] UNITS = FORMAT.getUnits();

    /**
     * @param file the pCO2 file
     * @exception IOException if the file cannot be read
     */
    public OasisPco2Reader(File file) throws IOException {
        super(file, FORMAT);
    }

    /**
     * @param file the name of the pCO2 file
     * @exception IOException if the file cannot be read
     */
    public OasisPco2Reader(String file) throws IOException {
        this(new File(file));
    }
}

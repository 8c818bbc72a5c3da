package org.pritador.hobilabs;

import java.io.File;
import java.io.FilenameFilter;

/**
 *  Accepts calibration file names that start with the instrument type and
 *  serial number, ignoring case.
 *
 */
public class HRCalFileNameFilter implements FilenameFilter {


    /**
     *  Constructor for the HRCalFileNameFilter object
     *
     * @param  instrumentType the instrument type, e.g. as read from a data file
     * @param  serialNumber the instrument serial number
     */
    public HRCalFileNameFilter( String instrumentType, String serialNumber ) {
        this.instrumentType = instrumentType;
        // Only the serial number is lowered here; the combined prefix is lowered again in accept,
        // so the instrument type matches case-insensitively as well.
        this.serialNumber = serialNumber.toLowerCase();
    }


    /**
     *  Tests whether the file name starts with "instrumentType.serialNumber".
     *
     * @param  dir the directory of the file
     * @param  name the file name
     * @return <code>true</code> if the name matches
     */
    public boolean accept( File dir, String name ) {

        // Prefix match, e.g. type "HR4" and serial "HR123456" accept "hr4.hr123456.cal".
        return name.toLowerCase().startsWith( ( instrumentType + "." + serialNumber ).toLowerCase() );
    }


    private String serialNumber;
    private String instrumentType;
}

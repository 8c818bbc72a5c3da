package org.pritador.seepsearch;

import java.io.File;
import java.nio.file.Files;

import org.pritador.hobilabs.HRFiles;

/**
 * Grid and navigation files for the seep-search tests.
 */
public class GridFiles {

    /** A fix at (-122.50899331115, 36.17039653467): (544158.04, 4002959.86) in UTM zone 10. */
    public static final String LAT = "36.17039653467", LON = "-122.50899331115";

    /** A 4 by 4 geographic grid of cell 0.01 degree around the fix, 800 m deep. */
    public static File geoGrid(File f) throws Exception {
        // Cells span -122.53 to -122.49 and 36.15 to 36.19, so the fix falls in row 1 from the
        // top, column 2.
        return HRFiles.text(f, "ncols 4\nnrows 4\nxllcorner -122.53\nyllcorner 36.15\ncellsize 0.01\nNODATA_value -9999\n"
            + "-800 -800 -800 -800\n-800 -800 -800 -800\n-800 -800 -800 -800\n-800 -800 -800 -800\n");
    }

    /** A 4 by 4 UTM grid of cell 100 m around the fix. */
    public static File utmGrid(File f) throws Exception {
        // There is no NODATA_value line. x spans 544000 to 544400 and y spans 4002800 to 4003200,
        // so the fix (544158.04, 4002959.86) falls in row 2 from the top, column 1.
        return HRFiles.text(f, "ncols 4\nnrows 4\nxllcorner 544000\nyllcorner 4002800\ncellsize 100\n"
            + "0 0 0 0\n0 0 0 0\n0 0 0 0\n0 0 0 0\n");
    }

    /** A navigation file of three fixes at the fix's position, altitudes 10, 80 and none. */
    public static File nav(File f) throws Exception {
        // Fields are year, day, time, microseconds, latitude, longitude, pressure 700 and heading
        // 90; the altitude is appended per row.
        String row = "2001,100,1200,0," + LAT + "," + LON + ",700,90,";
        return HRFiles.text(f, "# ROV navigation\nYear,Day,Time,Usec,Lat,Lon,Pres,Head,Alti\n" + row + "10\n" + row + "80\n" + row + "NaN\n");
    }

    /** The text of a file. */
    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }
}

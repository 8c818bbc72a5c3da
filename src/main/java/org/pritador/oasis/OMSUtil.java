package org.pritador.oasis;

import java.io.File;
import java.util.Date;

import org.pritador.util.DateConverter;

/**
 * Names and dates of OASIS specprr sensors and data files.
 */
public class OMSUtil {

    private OMSUtil() {
    }

    /**
     * @param file a specprr data file, named by its date yyyyddd (year, day of year)
     * @return 00:00 GMT of that day
     */
    public static Date getDateFromName(String file) {
        String name = new File(file).getName();
        // Characters 0 to 3 of the file name are the year and 4 to 6 the day of year, so
        // 2004123.dat gives day 123 of 2004. A name shorter than 7 characters throws
        // StringIndexOutOfBoundsException, and non-digits there throw NumberFormatException.
        return DateConverter.doyToDate(Integer.parseInt(name.substring(4, 7)), getYear(file));
    }

    /**
     * @param file a specprr data file, named by its date yyyyddd
     * @return the year
     */
    public static int getYear(String file) {
        return Integer.parseInt(new File(file).getName().substring(0, 4));
    }

    /**
     * @return name_bank_channel, the variable name of a sensor
     */
    public static String getUniqueName(OMSSensor s) {
        return s.getName() + "_" + s.getBank() + "_" + s.getChannel();
    }

    /**
     * @return the leading letters of the sensor name, e.g. Ed for Ed412
     */
    public static String getDataSymbol(OMSSensor s) {
        String name = s.getName();
        int i = 0;
        // Stops at the first character that is no letter. A name with no leading letter gives "".
        while (i < name.length() && Character.isLetter(name.charAt(i))) {
            i++;
        }
        return name.substring(0, i);
    }

    /**
     * @return the trailing number of the sensor name, e.g. 412 for Ed412, or -999 when it has none
     */
    public static float getWavelength(OMSSensor s) {
        // Whatever follows the letters: "412" for Ed412. "412a", or nothing at all, fails to parse
        // and gives -999.
        String number = s.getName().substring(getDataSymbol(s).length());
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return -999f;
        }
    }

    /**
     * @return "downwelling irradiance at 412 nm" for Ed412, "upwelling radiance at ... nm" for Lu
     *         and a number, and any other name as it is
     */
    public static String getLongName(String name) {
        String[] symbol = {"Ed", "Lu"};
        String[] quantity = {"downwelling irradiance", "upwelling radiance"};
        // Only two-letter symbols are matched, so the number is whatever follows the first two
        // characters. A name shorter than that leaves "", which the pattern below rejects.
        String number = name.substring(Math.min(2, name.length()));
        for (int i = 0; i < symbol.length; i++) {
            // Needs at least one digit or dot after the symbol, so Lu490 gives "upwelling radiance
            // at 490 nm".
            if (name.startsWith(symbol[i]) && number.matches("[0-9.]+")) {
                return quantity[i] + " at " + number + " nm";
            }
        }
        return name;
    }
}

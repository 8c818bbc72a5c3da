/*
 * Stand-in for the netCDF 1.x API (ucar.multiarray), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.multiarray;

/**
 * An array of values that a netCDF variable copies in.
 */
public interface MultiArray {

    /**
     * Returns the Java array that holds the values.
     *
     * @return a Java array of one or two dimensions
     */
    Object getStorage();
}

/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

/**
 * The record dimension, which grows as records are written.
 */
public class UnlimitedDimension extends Dimension {

    /**
     * Creates the record dimension.
     *
     * @param name the dimension name
     */
    public UnlimitedDimension(String name) {
        super(name, 0);
    }
}

/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

/**
 * A named dimension of fixed length.
 */
public class Dimension {

    private String name;
    private int length;

    /**
     * Creates a dimension.
     *
     * @param name the dimension name
     * @param length its length
     */
    public Dimension(String name, int length) {
        this.name = name;
        this.length = length;
    }

    /**
     * Returns the name.
     *
     * @return the dimension name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the length.
     *
     * @return the length given at creation
     */
    public int getLength() {
        return length;
    }
}

/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

/**
 * A named text or numeric value of a file or a variable.
 */
public class Attribute {

    private ucar.nc2.Attribute att;

    /**
     * A text attribute.
     *
     * @param name the attribute name
     * @param value its text
     */
    public Attribute(String name, String value) {
        att = new ucar.nc2.Attribute(name, value);
    }

    /**
     * A numeric attribute.
     *
     * @param name the attribute name
     * @param value its number
     */
    public Attribute(String name, Number value) {
        att = new ucar.nc2.Attribute(name, value);
    }

    /**
     * Returns the netCDF-Java attribute this one hands on to.
     *
     * @return the attribute
     */
    public ucar.nc2.Attribute toNc2() {
        return att;
    }
}

/*
 * Stand-in for the netCDF 1.x API (ucar.multiarray), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.multiarray;

/**
 * A MultiArray over a Java array of one or two dimensions; the rows of a two
 * dimensional array may differ in length.
 */
public class ArrayMultiArray implements MultiArray {

    private Object javaArray;

    /**
     * Wraps a Java array.
     *
     * @param javaArray a primitive array, or an array of primitive arrays
     */
    public ArrayMultiArray(Object javaArray) {
        this.javaArray = javaArray;
    }

    /**
     * Returns the wrapped Java array.
     *
     * @return the array given to the constructor
     */
    public Object getStorage() {
        return javaArray;
    }
}

/*
 * Stand-in for ucar.ma2.ArrayAbstract of netCDF-Java 2.1, which no registry serves; its factory
 * hands on to ucar.ma2.Array.factory of netCDF-Java 4.2.
 */
package ucar.ma2;

/**
 * Makes netCDF-Java arrays from Java arrays.
 */
public class ArrayAbstract {

    private ArrayAbstract() {
    }

    /**
     * Wraps a Java array of any rank.
     *
     * @param javaArray a primitive array, or nested primitive arrays
     * @return the netCDF-Java array
     */
    public static Array factory(Object javaArray) {
        return Array.factory(javaArray);
    }
}

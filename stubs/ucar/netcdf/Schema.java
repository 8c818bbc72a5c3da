/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

import java.util.ArrayList;
import java.util.List;

/**
 * The variables and global attributes of a file to be created.
 */
public class Schema {

    private List vars = new ArrayList();
    private List atts = new ArrayList();

    /**
     * An empty schema.
     */
    public Schema() {
    }

    /**
     * A schema holding the given variables and global attributes.
     *
     * @param vars the variables, in file order
     * @param globals the global attributes
     */
    public Schema(ProtoVariable[] vars, Attribute[] globals) {
        for (int i = 0; i < vars.length; i++) {
            put(vars[i]);
        }
        for (int i = 0; i < globals.length; i++) {
            putAttribute(globals[i]);
        }
    }

    /**
     * Adds a variable.
     *
     * @param var the variable
     */
    public void put(ProtoVariable var) {
        vars.add(var);
    }

    /**
     * Adds a global attribute.
     *
     * @param att the attribute
     */
    public void putAttribute(Attribute att) {
        atts.add(att);
    }

    /**
     * Defines every dimension, variable and attribute in a file in define mode.
     *
     * @param nc the file being defined
     */
    void define(ucar.nc2.NetcdfFileWriteable nc) {
        for (int i = 0; i < atts.size(); i++) {
            nc.addGlobalAttribute(((Attribute) atts.get(i)).toNc2());
        }
        for (int i = 0; i < vars.size(); i++) {
            ((ProtoVariable) vars.get(i)).define(nc);
        }
    }
}

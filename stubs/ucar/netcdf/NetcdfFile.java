/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

import java.io.File;
import java.io.IOException;

import ucar.nc2.NetcdfFileWriteable;

/**
 * A netCDF file, created from a Schema or opened to be appended to.
 */
public class NetcdfFile {

    private NetcdfFileWriteable nc;

    /**
     * Creates a file with every dimension, variable and attribute of the schema.
     *
     * @param path the file to create
     * @param clobber whether an existing file may be replaced
     * @param fill whether the variables are filled with their fill value
     * @param schema what the file holds
     * @exception IOException if the file exists and clobber is false, or cannot be written
     */
    public NetcdfFile(String path, boolean clobber, boolean fill, Schema schema) throws IOException {
        if (!clobber && new File(path).exists()) {
            throw new IOException(path + " exists");
        }
        nc = NetcdfFileWriteable.createNew(path, fill);
        schema.define(nc);
        nc.create();
    }

    /**
     * Opens an existing file; its variables can be read and written.
     *
     * @param path the file to open
     * @param readonly ignored: the file is always opened for writing
     * @exception IOException if the file cannot be opened
     */
    public NetcdfFile(String path, boolean readonly) throws IOException {
        nc = NetcdfFileWriteable.openExisting(path);
    }

    /**
     * Returns a variable of the file.
     *
     * @param name the variable name
     * @return the variable, or null when there is no such variable
     */
    public Variable get(String name) {
        ucar.nc2.Variable v = nc.findVariable(name);
        return v == null ? null : new Variable(nc, v);
    }

    /**
     * Writes what is pending and closes the file.
     *
     * @exception IOException if the file cannot be written
     */
    public void close() throws IOException {
        nc.close();
    }
}

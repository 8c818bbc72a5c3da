/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

import java.io.IOException;
import java.lang.reflect.Array;

import ucar.ma2.InvalidRangeException;
import ucar.multiarray.MultiArray;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A variable of an open file. A write past the end of the record dimension extends it; a write
 * past the end of another dimension throws ArrayIndexOutOfBoundsException, and an index whose
 * length is not the variable's rank IllegalArgumentException.
 */
public class Variable {

    private NetcdfFileWriteable nc;
    private ucar.nc2.Variable v;

    Variable(NetcdfFileWriteable nc, ucar.nc2.Variable v) {
        this.nc = nc;
        this.v = v;
    }

    /**
     * Writes an array of one or two dimensions, a row at a time, starting at origin.
     *
     * @param origin where the first value goes, one entry a dimension of the variable
     * @param data the values
     * @exception IOException if the file cannot be written
     */
    public void copyin(int[] origin, MultiArray data) throws IOException {
        Object a = data.getStorage();
        if (a.getClass().getComponentType().isArray()) {
            for (int i = 0; i < Array.getLength(a); i++) {
                int[] o = origin(origin);
                o[0] += i;
                write(o, Array.get(a, i));
            }
        } else {
            write(origin(origin), a);
        }
    }

    /**
     * Writes one float.
     *
     * @param index where the value goes
     * @param value the value
     * @exception IOException if the file cannot be written
     */
    public void setFloat(int[] index, float value) throws IOException {
        write(origin(index), new float[] {value});
    }

    /**
     * Writes one double.
     *
     * @param index where the value goes
     * @param value the value
     * @exception IOException if the file cannot be written
     */
    public void setDouble(int[] index, double value) throws IOException {
        write(origin(index), new double[] {value});
    }

    /**
     * Reads one value.
     *
     * @param index where the value is
     * @return the value
     * @exception IOException if the file cannot be read
     */
    public double getDouble(int[] index) throws IOException {
        int[] shape = new int[v.getRank()];
        java.util.Arrays.fill(shape, 1);
        try {
            return v.read(origin(index), shape).getDouble(0);
        } catch (InvalidRangeException e) {
            throw new ArrayIndexOutOfBoundsException(e.getMessage());
        }
    }

    /**
     * Returns the current shape.
     *
     * @return the length of each dimension, the record dimension as written so far
     */
    public int[] getLengths() {
        return v.getShape();
    }

    private int[] origin(int[] origin) {
        if (origin.length != v.getRank()) {
            throw new IllegalArgumentException("origin rank " + origin.length + " for " + v.getShortName() + " of rank " + v.getRank());
        }
        return origin.clone();
    }

    /* Writes a 1-D Java array along the last dimension, starting at origin. */
    private void write(int[] origin, Object row) throws IOException {
        int[] shape = new int[origin.length];
        java.util.Arrays.fill(shape, 1);
        shape[shape.length - 1] = Array.getLength(row);
        try {
            nc.write(v.getShortName(), origin, ucar.ma2.Array.factory(row.getClass().getComponentType(), shape, row));
        } catch (InvalidRangeException e) {
            throw new ArrayIndexOutOfBoundsException(e.getMessage());
        }
    }
}

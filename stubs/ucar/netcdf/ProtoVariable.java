/*
 * Stand-in for the netCDF 1.x API (ucar.netcdf), which no registry serves.
 * The file work is handed on to netCDF-Java 4.2 (ucar.nc2, ucar.ma2).
 */
package ucar.netcdf;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a variable: name, element type, dimensions and attributes.
 */
public class ProtoVariable {

    private String name;
    private Class type;
    private Dimension[] dims;
    private List atts = new ArrayList();

    /**
     * Describes a variable.
     *
     * @param name the variable name
     * @param type the element type, such as float.class
     * @param dims its dimensions, the record dimension first
     * @param atts its attributes
     */
    public ProtoVariable(String name, Class type, Dimension[] dims, Attribute[] atts) {
        this.name = name;
        this.type = type;
        this.dims = dims;
        for (int i = 0; i < atts.length; i++) {
            putAttribute(atts[i]);
        }
    }

    /**
     * Describes a variable of one dimension with no attributes yet.
     *
     * @param name the variable name
     * @param type the element type, such as double.class
     * @param dim its dimension
     */
    public ProtoVariable(String name, Class type, Dimension dim) {
        this(name, type, new Dimension[] {dim}, new Attribute[0]);
    }

    /**
     * Adds an attribute.
     *
     * @param att the attribute
     */
    public void putAttribute(Attribute att) {
        atts.add(att);
    }

    /**
     * Returns the name.
     *
     * @return the variable name
     */
    public String getName() {
        return name;
    }

    /**
     * Adds this variable, its dimensions and its attributes to a file in define mode.
     *
     * @param nc the file being defined
     */
    void define(ucar.nc2.NetcdfFileWriteable nc) {
        ucar.nc2.Dimension[] d = new ucar.nc2.Dimension[dims.length];
        for (int i = 0; i < dims.length; i++) {
            d[i] = nc.getRootGroup().findDimension(dims[i].getName());
            if (d[i] == null) {
                if (dims[i] instanceof UnlimitedDimension) {
                    d[i] = nc.addUnlimitedDimension(dims[i].getName());
                } else {
                    d[i] = nc.addDimension(dims[i].getName(), dims[i].getLength());
                }
            }
        }
        nc.addVariable(name, ucar.ma2.DataType.getType(type), d);
        for (int i = 0; i < atts.size(); i++) {
            nc.addVariableAttribute(name, ((Attribute) atts.get(i)).toNc2());
        }
    }
}

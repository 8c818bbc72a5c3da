/*
 * Builds a NetCDF Schema from an OASIS configuration file when constructed. Global attributes come
 * from an attribute reader. Axis variables come from a variable reader, and a float variable for
 * each non-blank sensor comes from subclasses through getSensors(). The time axis and every sensor
 * variable share one unlimited time dimension, and each sensor's attributes include a depth looked
 * up from the bank_depth axis values.
 */
package org.pritador.oasis;

import java.io.File;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.Date;

import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.UnlimitedDimension;

/** Emerge oasis-config with netCDF compliant meta-data objects. */
public abstract class OMSAbstractSchema {

    /** Holds the sensor variables for easy manipulation. */
    protected OMSVariable[] variables;
    /**
     * Filled once by init() during construction; getSchema() returns this same object.
     */
    protected Schema        schema;    
    /** The configuration file. */
    protected File cfgfile;
    
    /**
     * init() runs inside this constructor, so a subclass's getSensors() is called before that
     * subclass's own constructor body runs.
     */
    public OMSAbstractSchema(File file) {
        this.cfgfile = file;
        init();
    }
        
    public Schema getSchema() {
        return schema;
    }
     
    /**
     * variables must be assigned before setAttributes(), because createAttributes() reads the
     * bank_depth values from it.
     */
    private void init() {
        schema = new Schema();
        
        // Create global attributes.
        // conventions, creationDate.
        OMSAttributeReader ar = new OMSAttributeReader(cfgfile);
        setGlobalAttributes(createGlobalAttributes(ar));
        
        // Create axes: time, bank_depth, lat, lon.
        OMSVariableReader vr = new OMSVariableReader(cfgfile);
        setAxes(vr);

		// Save the original OMSVariables.	    
        variables = vr.getVariables();
        
        // Create the actual variables and load their attributes.
        OMSSensor[] s = getSensors();
        ProtoVariable[] pv = setAttributes(s);
        setProtoVariables(pv);
    }
    
    private void setGlobalAttributes(Attribute[] att) {
        for (int i = 0; i < Array.getLength(att); i++) {
            schema.putAttribute(att[i]);
        }
    }
    
    private Attribute[] createGlobalAttributes(OMSAttributeReader ar) {
        // Sized as two fixed attributes plus the reader's count; the loop fills slots from index 2
        // in enumeration order.
        Attribute[] att = new Attribute[2 + ar.countAttributes()];
        
		// Add the conventions and creationDate attributes.
		att[0] = new Attribute("conventions", "PRITADOR/timeSeries/mooring/spectroradiometer");
		att[1] = new Attribute("creationDate", DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
		
		// Add the rest of the global attributes.
		int i = 2;
        while (ar.hasMoreElements()) {
            att[i] = (Attribute)ar.nextElement();
            i++;
        }

		return att;
    }
    
    private void setAxes(OMSVariableReader vr) {
        // Add the axes: time, bank_depth, lat, lon.
        ProtoVariable[] axesP = new ProtoVariable[1 + vr.countVariables()];
        // Uses the shared unlimited timeD, the same dimension the sensor variables use.
        axesP[0] = new ProtoVariable("time", double.class, timeD);
        axesP[0].putAttribute(new Attribute("long_name", "time GMT"));
        axesP[0].putAttribute(new Attribute("units", "serial days (january 1 0000 00:00:00.0 is day 1)"));
        axesP[0].putAttribute(new Attribute("_FillValue", -999.0));
        axesP[0].putAttribute(new Attribute("missing_value", -999.0));
        
        // bank_depth, lat, lon.
        OMSVariable[] v = vr.getVariables();

        for (int i = 1; i < vr.countVariables() + 1; i++) {
            int j = i - 1;
            // Each configured axis gets its own dimension, named after it and sized by its number
            // of values.
            axesP[i] = new ProtoVariable(v[j].getName(), double.class, new Dimension(v[j].getName(), v[j].countValues()));
            axesP[i].putAttribute(new Attribute("long_name", OMSUtil.getLongName(v[j].getName())));
            
            // Add the units.
            String vn = v[j].getName().toLowerCase();
            String units;
            
            // Names are compared in lowercase; any axis other than lon, lat or bank_depth gets an
            // empty units string.
            if (vn.equals("lon")) {
                units = "degrees_lon";
            }
            else if (vn.equals("lat")) {
                units = "degrees_lat";
            }
            else if (vn.equals("bank_depth")) {
                units = "meters (- is below the surface)";
            }
            else {
                units = "";
            }
            
			axesP[i].putAttribute(new Attribute("units", units));
        }
        
        setProtoVariables(axesP);
    }
    
    private void setProtoVariables(ProtoVariable[] pv) {
        for (int i = 0; i < Array.getLength(pv); i++) {
            schema.put(pv[i]);
        }
    }
    
    private void setProtoVariables(ProtoVariable pv) {
        schema.put(pv);
    }
    
    private Attribute[] createAttributes(OMSSensor sensor) {
        // Stays -999 if no variable is named bank_depth.
        float depth = -999.0F;
        
        // Find the depth of the bank for this sensor.
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].getName().equalsIgnoreCase("bank_depth")) {
                float[] depths = variables[i].getValues();
                // The sensor's bank number is used directly as an index into the bank_depth
                // values.
                depth = depths[sensor.getBank()];
                
                // Set the sensor depth.
                if (sensor.getBank() == 2) {
                    switch (sensor.getChannel()) {
						case 11:
							depth -= 10.0F;
							break;
							
						case 12:
							depth -= 10.0F;
							break;
							
						case 13:
							depth -= 10.0F;
							break;
							
						case 14:
							depth -= 10.0F;
							break;
							
						case 15:
							depth += 10.0F;
							break;
							
						case 16:
							depth += 10.0F;
							break;

						default:
							break;
                    }
                }
            }
        }
        
        String symbol = OMSUtil.getDataSymbol(sensor);
        float waveLength = OMSUtil.getWavelength(sensor);
        return new Attribute[] {
                new Attribute("long_name", OMSUtil.getLongName(sensor.getName())),
                new Attribute("units", sensor.getUnits()),
                new Attribute("oasis_bank", sensor.getBank()),
                new Attribute("oasis_channel", sensor.getChannel()),
                new Attribute("instrument_depth", depth),
                new Attribute("symbol", symbol),
                new Attribute("wavelength", waveLength),
                new Attribute("_FillValue", -999.0),
                new Attribute("missing_value", -999.0)
        };
    }
    
    private ProtoVariable[] setAttributes(OMSSensor[] s) {
        ProtoVariable[] pv = new ProtoVariable[s.length];
        int k = 0;
        
        for (int i = 0; i < s.length; i++) {
			// Don't export blank sensors.
            if (s[i].getType() != 0) {
                // Sensors of type 0 get no variable; k counts only the exported ones, so the
                // result holds no gaps.
                pv[k] = new ProtoVariable(OMSUtil.getUniqueName(s[i]), float.class, timeD);
                Attribute[] att = createAttributes(s[i]);
                
                for (int j = 0; j < Array.getLength(att); j++) {
                    pv[k].putAttribute(att[j]);
                }
                
                k++;
            }
        }
        
        // Drop the unused slots left by skipped sensors.
        ProtoVariable[] result = new ProtoVariable[k];
        System.arraycopy(pv, 0, result, 0, k);
        return result;
    }
    
    /** Subclasses supply the sensors of their OMS configuration. */
    abstract protected OMSSensor[] getSensors();
    
    /**
     * Initialized before the constructor body runs, so init() can already use it for the time axis
     * and sensor variables.
     */
    protected Dimension timeD = new UnlimitedDimension("time");
}

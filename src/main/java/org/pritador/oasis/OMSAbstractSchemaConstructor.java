/*
 * Builds a netCDF Schema from one configuration file, driven by the constructor through init.
 * Global attributes come from the file's "#!" lines plus three fixed defaults. Axes are an
 * unlimited time variable plus one variable per "#:" line, each on its own fixed-length dimension.
 * After that comes one float time series per sensor of nonzero type from the subclass's
 * getSensors. The order matters: the variables field must be set before the sensor attributes are
 * built. Field initializers such as timeD have already run when init starts.
 */
package org.pritador.oasis;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;

import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.UnlimitedDimension;

public abstract class OMSAbstractSchemaConstructor {
   protected OMSVariable[] variables;
   protected Schema schema;
   protected File cfgfile;
   
   public OMSAbstractSchemaConstructor(File file) {
      cfgfile = file;
      init();
   }
   
    public Schema getSchema() {
       return schema; 
    }
    
    /**
     * Returns the array built by setAxes, not a copy; slot 0 is always time.
     */
    public ProtoVariable[] getAxes() {
       return axesP; 
    }

   private void init() {
      schema = new Schema();
      OMSAttributeReader ar = new OMSAttributeReader(cfgfile);
      // The reader's enumeration cursor is reset to the first attribute after parsing, so
      // createGlobalAttributes sees every "#!" line in file order.
      setGlobalAttributes(createGlobalAttributes(ar));
      OMSVariableReader vr = new OMSVariableReader(cfgfile);
      setAxes(vr);
      // createAttributes reads this field to look up bankDepth, so it must be assigned before
      // setAttributes runs.
      variables = vr.getVariables();
      OMSSensor[] sensors = getSensors();
      ProtoVariable[] protoVars = setAttributes(sensors);
      setProtoVariables(protoVars);     
   }
   
   private void setGlobalAttributes(Attribute[] att) {
      for (int i = 0; i < Array.getLength(att); i++) {
         schema.putAttribute(att[i]);
      }
   }

   private Attribute[] createGlobalAttributes(OMSAttributeReader ar) {
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
      // The three defaults fill slots 0 to 2 and file attributes follow from slot 3; with two "#!"
      // lines the array has 5 entries.
      int i = 3; // Add the defaults attributes
      Attribute[] att = new Attribute[i+ar.countAttributes()];
      att[0] = new Attribute("conventions", "PRITADOR/timeSeries/mooring/spectroradiometer");
      att[1] = new Attribute("creationDate", sdf.format(new Date()));
      att[2] = new Attribute("lastModified", sdf.format(new Date()));
      sdf = null;
      while (ar.hasMoreElements()) att[i++] = (Attribute) ar.nextElement();
      return att;
   }
   
   /**
    * Puts the axes into the schema itself, so init does not add them again.
    */
   private void setAxes(OMSVariableReader vr) {
      axesP = new ProtoVariable[1 + vr.countVariables()];
      axesP[0] = new ProtoVariable("time", double.class, timeD);
      axesP[0].putAttribute(new Attribute("long_name", "time GMT"));
      axesP[0].putAttribute(new Attribute("units", "seconds since 1970-01-01 00:00:00"));
      OMSVariable[] v = vr.getVariables();
      String units;
      for (int i = 1; i < vr.countVariables()+1; i++) {
         int j = i-1;
         // Each variable gets a dimension named after itself whose length is its value count;
         // "#:bankDepth 1 5 10" gives a dimension of length 3.
         axesP[i] = new ProtoVariable(v[j].getName(), double.class, new Dimension(v[j].getName(), v[j].countValues()));
         axesP[i].putAttribute(new Attribute("long_name", OMSUtil.getLongName(v[j].getName())));
         // Lower-casing lets "bankDepth", "BankDepth" and "bankdepth" all get meters and positive
         // down; any other name gets empty units.
         String vn = v[j].getName().toLowerCase();
         if (vn.equals("longitude")) 
            units = "degrees_east";
         else if (vn.equals("latitude")) 
            units = "degrees_north";
         else if (vn.equals("bankdepth")) {
            units = "meters";
            axesP[i].putAttribute(new Attribute("positive", "down"));
         } else 
            units = "";
         axesP[i].putAttribute(new Attribute("units", units));
      }
      setProtoVariables(axesP);
   }
   
   private void setProtoVariables(ProtoVariable[] protoVars) {
      for (int i = 0; i < Array.getLength(protoVars); i++) {
         schema.put(protoVars[i]);
      }
   }
   
   private void setProtoVariables(ProtoVariable protoVar){
      schema.put(protoVar);
   }
 
   /**
    * Builds the per-sensor attributes, taking instrumentDepth from the bankDepth variable indexed
    * by the sensor's bank. If no bankDepth variable exists, depth stays -999, the same as the fill
    * value. The bank must be less than the number of bankDepth values, or the lookup throws.
    */
   private Attribute[] createAttributes(OMSSensor sensor) {
      float depth = -999f;
      for (int i = 0; i < variables.length; i++){
         if (variables[i].getName().equalsIgnoreCase("bankDepth")) {
            float[] depths = variables[i].getValues();
            depth = depths[sensor.getBank()];
            // Only bank 2 is offset by channel. With bankDepth values 1 5 10, bank 2 channel 12
            // gives 10 - 10 = 0 and channel 15 gives 20.
            if (sensor.getBank() == 2) {
               int ch = sensor.getChannel();
               switch (ch) {
                  case 11: depth -= 10; break;
                  case 12: depth -= 10; break;
                  case 13: depth -= 10; break;
                  case 14: depth -= 10; break;
                  case 15: depth += 10; break;
                  case 16: depth += 10; break;
                  default: break;   
               }
            }
         } // if bankDepth
      }// for
      String symbol = OMSUtil.getDataSymbol(sensor);
      float waveLength = OMSUtil.getWavelength(sensor);
      return new Attribute[] {
         new Attribute("long_name", OMSUtil.getLongName(sensor.getName())),
         new Attribute("units",sensor.getUnits()),
         new Attribute("bank",sensor.getBank()),
         new Attribute("channel",sensor.getChannel()),
         new Attribute("instrumentDepth",depth),
         new Attribute("symbol",symbol),
         new Attribute("wavelength",waveLength),
         new Attribute("_FillValue",new Float((float)-999.0)),
         new Attribute("missing_value",new Float((float)-999.0))
      };
   }

   /**
    * Sensors of type 0 get no variable. Each other sensor becomes a float series on the shared
    * time dimension, named by OMSUtil.getUniqueName.
    */
   private ProtoVariable[] setAttributes(OMSSensor[] sensors) {
      ProtoVariable[] protoVars = new ProtoVariable[sensors.length];
      int k = 0;
      for (int i = 0; i < sensors.length; i++) {
         if (sensors[i].getType() != 0) {
            protoVars[k] = new ProtoVariable(OMSUtil.getUniqueName(sensors[i]), float.class, timeD);
            Attribute att[] = createAttributes(sensors[i]);
            for (int j = 0; j < Array.getLength(att); j++) 
               protoVars[k].putAttribute(att[j]); 
            k++;
         }
      }
      // Only the filled slots: type 0 sensors leave none.
      ProtoVariable[] result = new ProtoVariable[k];
      System.arraycopy(protoVars, 0, result, 0, k);
      return result;
   }

   /**
    * Called from the superclass constructor, before a subclass's own field initializers have run,
    * so implementations must not depend on them.
    */
   protected abstract OMSSensor[] getSensors();
   
   /**
    * Shared by the time axis and every sensor variable, so all records grow along this one
    * unlimited dimension.
    */
   protected Dimension timeD = new UnlimitedDimension("time");
   protected ProtoVariable[] axesP; 
}

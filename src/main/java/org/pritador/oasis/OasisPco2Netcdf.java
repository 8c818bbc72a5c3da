/*
 * Converts one pCO2 text file into a netCDF file for a single mooring location. Latitude,
 * longitude and water depth come from a properties file keyed by mooring name. The samples come
 * from OasisPco2Reader in up to three sets, coded d, i and c. makeNetcdf makes two passes over
 * these sets in the same order: the first declares dimensions, variables and attributes, create
 * fixes that layout, and the second writes sorted times and values. Both passes skip the same sets
 * and derive the same sort order, so each written array matches its dimension's length.
 */
package org.pritador.oasis;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.pritador.io.OasisPco2Reader;
import org.pritador.util.MathUtil;

import ucar.ma2.ArrayAbstract;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Creates a Netcdf file from Oasis Pco2 data.
 */
public class OasisPco2Netcdf
{
    private OasisPco2Reader infile;
    private File outfile;
    private File calfile;
    private String mooring;
    
    /**
     * Set codes; POSTFIX is read at the same index to extend each long_name.
     */
    private static final String[] TYPES = {"d", "i", "c"};
    private static final String[] POSTFIX = {"", " of intermediate pressure samples", " of calibration samples"};
    private static final String[] PREFIX = {"", "Intermediate pressure ", "Calibration"};
    
    public OasisPco2Netcdf(String mooring, String infile, String calfile, String outfile)
        throws IOException, InvalidRangeException
    {
        this(mooring, new File(infile), new File(calfile), new File(outfile));
    }
    
    public OasisPco2Netcdf(String mooring, File infile, File calfile, File outfile)
        throws IOException, InvalidRangeException
    {
        this.mooring = mooring;
        this.infile = new OasisPco2Reader(infile);
        this.calfile = calfile;
        this.outfile = outfile;
        
        // The whole file is built during construction; callers only create the object.
        makeNetcdf();
    }
    
    public static void main(String[] args)
    {
        if (args.length != 4)
        {
            System.out.println("\nUsage: org.pritador.oasis.OasisPco2Netcdf <mooring> <input file> <properties file>  <output file>");
            // A wrong argument count exits with status 0, while an I/O or range error below exits
            // with status 1.
            System.exit(0);
        }
        
        try
        {
            new OasisPco2Netcdf(args[0], args[1], args[2], args[3]);
        }
        catch (IOException | InvalidRangeException e)
        {
            System.out.println(" Error: "+e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    private void makeNetcdf() throws IOException, InvalidRangeException
    {
        Properties mooringProperties = new Properties();
        BufferedInputStream mooringPropertiesStream = new BufferedInputStream(new FileInputStream(calfile));
        try
        {
        mooringProperties.load(mooringPropertiesStream);
        }
        finally
        {
        mooringPropertiesStream.close();
        }
        // A missing key falls back to -999. A value that is present but not a number throws
        // NumberFormatException.
        float[] lat = {Float.parseFloat(mooringProperties.getProperty(mooring + ".latitude", "-999"))};
        float[] lon = {Float.parseFloat(mooringProperties.getProperty(mooring + ".longitude", "-999"))};
        float[] depth = {Float.parseFloat(mooringProperties.getProperty(mooring + ".waterdepth", "-999"))};
        
        
        NetcdfFileWriteable ncfile = new NetcdfFileWriteable();
        ncfile.setName(outfile.getCanonicalPath());
        try
        {

        ncfile.addGlobalAttribute("conventions", "MBARI/timeSeries/mooring/pco2");
        ncfile.addGlobalAttribute("creationDate", new Date().toString());
        ncfile.addGlobalAttribute("lastModified", new Date().toString());
        ncfile.addGlobalAttribute("mooring", mooring.toUpperCase());
        ncfile.addGlobalAttribute("description", "pCO2 data");
        ncfile.addGlobalAttribute("waterdepth", ArrayAbstract.factory(depth));
        ncfile.addGlobalAttribute("keywords", "pCO2, mooring");
        ncfile.addGlobalAttribute("instrumentType", "pCO2 Can");
        
        // Latitude and longitude each have length 1, so every data variable below has the shape
        // [time][1][1].
        Dimension latDim = ncfile.addDimension("latitude", 1);
        Dimension lonDim = ncfile.addDimension("longitude", 1);
        
        ncfile.addVariable("latitude", float.class, new Dimension[]{latDim});
        ncfile.addVariableAttribute("latitude", "long_name", "Latitude");
        ncfile.addVariableAttribute("latitude", "units", "degrees_north (+N/-S)");
        
        ncfile.addVariable("longitude", float.class, new Dimension[]{lonDim});
        ncfile.addVariableAttribute("longitude", "long_name", "Longitude");
        ncfile.addVariableAttribute("longitude", "units", "degrees_east (+E/-W)");
        
        
        for (int i=0; i<TYPES.length; i++)
        {
            double[] time;
            try
            {
                time = infile.getTime(TYPES[i]);
            }
            catch (IllegalArgumentException e)
            {
                // A set whose times the reader rejects with IllegalArgumentException gets no
                // dimension or variables, and the write pass skips it the same way.
                continue;
            }
            
            // Only the count of indexes is used here. It sizes the time dimension, and the write
            // pass gets the same count from the same call.
            int[] order = MathUtil.uniqueSort(time);
            
            String timeName = "time_" + TYPES[i].toLowerCase();
            Dimension timeDim = ncfile.addDimension(timeName, order.length);
            Dimension[] dim3 = {timeDim, latDim, lonDim};    
            
            System.out.println("Adding: " + timeName);
            ncfile.addVariable(timeName, double.class, new Dimension[]{timeDim});
            ncfile.addVariableAttribute(timeName, "long_name", "time GMT"+POSTFIX[i]);
            ncfile.addVariableAttribute(timeName, "units", "seconds since 01 Jan 1970 00:00:00 GMT");
            
            // Only the d set gets the derived pco2 and int_pco2_c variables, which the write pass
            // fills from the calibration values.
            if (TYPES[i].equalsIgnoreCase("d") )
            {
                String varName = "pco2";
                System.out.println("Adding: " + varName);
                ncfile.addVariable(varName, float.class, dim3);
                ncfile.addVariableAttribute(varName, "long_name", "calibrated pCO2");
                ncfile.addVariableAttribute(varName, "units", "parts per million");
                ncfile.addVariableAttribute(varName, "_FillValue", new Float(Float.NaN));
                ncfile.addVariableAttribute(varName, "missing_value", new Float(Float.NaN));
                
                varName = "int_pco2_c";
                System.out.println("Adding: " + varName);
                ncfile.addVariable(varName, float.class, dim3);
                ncfile.addVariableAttribute(varName, "long_name", "pCO2 of calibration samples interpolated to raw sample times");
                ncfile.addVariableAttribute(varName, "units", "parts per million");
                ncfile.addVariableAttribute(varName, "_FillValue", new Float(Float.NaN));
                ncfile.addVariableAttribute(varName, "missing_value", new Float(Float.NaN));
            }
            
            for (int j=0; j<OasisPco2Reader.COLUMNS.length; j++)
            {
                String varName = OasisPco2Reader.COLUMNS[j]+"_"+TYPES[i].toLowerCase();
                System.out.println("Adding: " + varName);
                ncfile.addVariable(varName, float.class, dim3);
                ncfile.addVariableAttribute(varName, "long_name", OasisPco2Reader.LONG_NAME[j]+POSTFIX[i]);
                ncfile.addVariableAttribute(varName, "units", OasisPco2Reader.UNITS[j]);
                ncfile.addVariableAttribute(varName, "_FillValue",  new Float(Float.NaN));
                ncfile.addVariableAttribute(varName, "missing_value", new Float(Float.NaN));
            }
            
            
        }
        
        // Once create runs, the layout is fixed, and every variable written below must have been
        // declared in the loop above.
        ncfile.create();
        
        ncfile.write("latitude", ArrayAbstract.factory(lat));
        ncfile.write("longitude", ArrayAbstract.factory(lon));
        
        for (int i=0; i<TYPES.length; i++)
        {            
            double[] timeRaw;
            try
            {
                timeRaw= infile.getTime(TYPES[i]);
            }
            catch (IllegalArgumentException e)
            {
                continue;
            }
            
            // The same indexes reorder every column of this set, so each value stays with its
            // time.
            int[] order = MathUtil.uniqueSort(timeRaw);
            double[] timeSorted =  MathUtil.orderVector(timeRaw, order);
            double[] timeSec = new double[timeSorted.length];
            for (int j=0; j<timeSorted.length; j++)
                timeSec[j] = timeSorted[j] / 1000;
            
            String timeName = "time_" + TYPES[i].toLowerCase();
            System.out.println("Writing: " + timeName);
            ncfile.write(timeName, ArrayAbstract.factory(timeSec));
            
            
            if (TYPES[i].equalsIgnoreCase("d") )
            {
                // Calibration times and pco2_c values are put in order by their own uniqueSort
                // indexes before interpLinear maps them onto the sorted d times.
                double[] timeCal = infile.get("time_c");
                int[] orderCal = MathUtil.uniqueSort(timeCal);
                double[] timeCalSorted =  MathUtil.orderVector(timeCal, orderCal);
                
                double[] pco2DataSorted = MathUtil.orderVector(infile.get("pco2_d"), order);
                double[] calDataSorted = MathUtil.orderVector(infile.get("pco2_c"), orderCal);
                double[] calDataInterp = MathUtil.interpLinear(timeCalSorted, calDataSorted, timeSorted);
                
                float[][][] pco2 = new float[timeSec.length][1][1];
                float[][][] calI = new float[timeSec.length][1][1];
                for (int k=0; k<timeSec.length; k++)
                {
                    calI[k][0][0] = (float) calDataInterp[k];
                    // Each stored pco2 is the raw pco2_d minus the calibration value at the same
                    // time. A raw 400 with a mapped calibration of 15 stores 385, and int_pco2_c
                    // stores 15.
                    pco2[k][0][0] = (float) (pco2DataSorted[k] - calDataInterp[k]);
                }
                ncfile.write("pco2", ArrayAbstract.factory(pco2));
                ncfile.write("int_pco2_c", ArrayAbstract.factory(calI));
            }
            
            for (int j=0; j<OasisPco2Reader.COLUMNS.length; j++)
            {
                String varName = OasisPco2Reader.COLUMNS[j] + "_" + TYPES[i];
                System.out.println("Writing: " + varName);
                // The reader is asked for the column by the name built with the set code, and the
                // data is written under the lower-case form of that name.
                double[] dataSorted = MathUtil.orderVector( infile.get(varName), order);
                float[][][] data = new float[order.length][1][1];
                for (int k=0; k<order.length; k++)
                    data[k][0][0] = (float) dataSorted[k];
                
                ncfile.write(varName.toLowerCase(), ArrayAbstract.factory(data));   
            }
            
        }
    
        }
        finally
        {
        // all done
        ncfile.close();   
        }
    }
}

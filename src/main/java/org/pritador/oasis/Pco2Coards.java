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

public class Pco2Coards {

    /**
     * Converts a pCO2 file to a CF compliant netCDF file.
     *
     * @param mooring the mooring ID (M1 or M2)
     * @param infile the input file scraped from the Oasis web server
     * @param calfile the calibration file for the mooring
     * @param outfile the output file name
     * @throws IOException
     */
    public Pco2Coards(String mooring, String infile, String calfile, String outfile) throws IOException, InvalidRangeException {
        this(mooring, new File(infile), new File(calfile), new File(outfile));
    }

    /**
     * Converts a pCO2 file to a CF compliant netCDF file.
     *
     * @param mooring the mooring ID (M1 or M2)
     * @param infile the pCO2 file scraped from the Oasis web server
     * @param calfile the calibration file for the mooring
     * @param outfile the output file name
     * @throws IOException
     */
    public Pco2Coards(String mooring, File infile, File calfile, File outfile) throws IOException, InvalidRangeException {
        this.mooring = mooring;
        this.infile = new OasisPco2Reader(infile);
        this.calfile = calfile;
        this.outfile = outfile;
        // The whole conversion runs inside the constructor, so building the object writes the
        // output file or throws.
        makeNetcdf();
    }

    /**
     * Runs a pCO2 to CF format netCDF conversion
     *
     * @param args command line arguments
     * <ul>
     * <li> mooring - Mooring ID (M1 or M2)</li>
     * <li> input file - pCO2 file from Oasis server</li>
     * <li> properties file - mooring.properties file from the Oasis server</li>
     * <li> output file - the name of the output netCDF file </li>
     * </ul>
     */
    public static void main(String[] args) {
        // Exactly four arguments are required; anything else prints usage and exits with status 0.
        if (args.length != 4) {
            System.out.println("\nUsage: org.pritador.oasis.Pco2Coatds <mooring> <input file> <properties file>  <output file>\n");
            System.out.println("\nInputs: <mooring>         = mooring id (ex. M1 or M2)");
            System.out.println("        <input file>      = pCO2 data file (ex. /oasis/m1/data/pco2)");
            System.out.println("        <properties file> = mooring properties file (ex. /oasis/cfg/mooring.properties)");
            System.out.println("        <output file>     = name of the Coards netcdf file to create");
            System.exit(0);
        }

        try {
            new Pco2Coards(args[0], args[1], args[2], args[3]);
        } catch (IOException | InvalidRangeException e) {
            System.out.println(" Error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }

    /** Makes a CF compliant netcdf */
    private void makeNetcdf() throws IOException, InvalidRangeException {

        /** get information about the mooring */
        Properties mooringProperties = new Properties();
        BufferedInputStream mooringPropertiesStream = new BufferedInputStream(new FileInputStream(calfile));
        try {
        mooringProperties.load(mooringPropertiesStream);
        } finally {
        mooringPropertiesStream.close();
        }
        // A missing property falls back to -999; a value that is not a number throws
        // NumberFormatException, which main does not catch.
        float lat[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".latitude", "-999"))};
        float lon[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".longitude", "-999"))};
        float depth[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".waterdepth", "-999"))};

        /** make the netcdf */
        NetcdfFileWriteable ncfile = new NetcdfFileWriteable();
        // The netCDF library takes a path string, so the canonical path is used to avoid
        // relative-path ambiguity.
        ncfile.setName(outfile.getCanonicalPath());
        try {

        /** add global attributes */
        ncfile.addGlobalAttribute("conventions", "MBARI/timeSeries/mooring/pco2");
        ncfile.addGlobalAttribute("creationDate", new Date().toString());
        ncfile.addGlobalAttribute("lastModified", new Date().toString());
        ncfile.addGlobalAttribute("mooring", mooring.toUpperCase());
        ncfile.addGlobalAttribute("description", "pCO2 data");
        ncfile.addGlobalAttribute("waterdepth", ArrayAbstract.factory(depth));
        ncfile.addGlobalAttribute("keywords", "pCO2, mooring");
        ncfile.addGlobalAttribute("instrumentType", "pCO2 Can");


        Dimension latDim = ncfile.addDimension("latitude", 1);
        Dimension lonDim = ncfile.addDimension("longitude", 1);

        /** add lat and lon vars */
        ncfile.addVariable("latitude", float.class, new Dimension[]{ latDim } );
        ncfile.addVariableAttribute("latitude", "long_name", "Latitude");
        ncfile.addVariableAttribute("latitude", "units", "degrees_north (+N/-S)");
        ncfile.addVariable("longitude", float.class, new Dimension[]{ lonDim } );
        ncfile.addVariableAttribute("longitude", "long_name", "Longitude");
        ncfile.addVariableAttribute("longitude", "units", "degrees_east (+E/-W)");


        /** Create all the dimensions */
        for (int i = 0; i < TYPES.length; i++) {

            /** check to see if the file contains data of this type */
            double time[] = null;
            // The reader throws IllegalArgumentException for a type absent from the file; that
            // type is then skipped here and again in the write loop, so define and write stay in
            // step.
            try {
                time = infile.getTime(TYPES[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }

            /** make sure there's no repeat time values */
            MathUtil.uniqueSort(time);

            String name = "time";
            // This is an unlimited (record) dimension, so its length comes from the time data
            // written after create().
            Dimension timeDim = ncfile.addUnlimitedDimension(name);
            Dimension dim3[] = new Dimension[] { timeDim, latDim, lonDim };

            /** Add time variable */
            System.out.println("Adding: " + name);
            ncfile.addVariable(name, double.class, new Dimension[] { timeDim });
            ncfile.addVariableAttribute(name, "long_name", "time GMT" + POSTFIX[i]);
            ncfile.addVariableAttribute(name, "units", "seconds since 01 Jan 1970 00:00:00 GMT");

            /** add derived variables */
            if (TYPES[i].equalsIgnoreCase("d")) {
                name = "pco2";
                System.out.println("Adding: " + name);
                ncfile.addVariable(name, float.class, dim3);
                ncfile.addVariableAttribute(name, "long_name", "calibrated pCO2");
                ncfile.addVariableAttribute(name, "units", "parts per million");
                ncfile.addVariableAttribute(name, "_FillValue", new Float(Float.NaN));
                ncfile.addVariableAttribute(name, "missing_value", new Float(Float.NaN));
            
                name = "int_pco2_c";
                System.out.println("Adding: " + name);
                ncfile.addVariable(name, float.class, dim3);
                ncfile.addVariableAttribute(name, "long_name", "pCO2 of calibration samples interpolated to raw sample times");
                ncfile.addVariableAttribute(name, "units", "parts per million");
                ncfile.addVariableAttribute(name, "_FillValue", new Float(Float.NaN));
                ncfile.addVariableAttribute(name, "missing_value", new Float(Float.NaN));
            }

            /** add single type variables */
            for (int j = 0; j < OasisPco2Reader.COLUMNS.length; j++) {
                name = OasisPco2Reader.COLUMNS[j] + "_" + TYPES[i].toLowerCase();
                System.out.println("Adding: " + name);
                ncfile.addVariable(name, float.class, dim3);
                ncfile.addVariableAttribute(name, "long_name", OasisPco2Reader.LONG_NAME[j] + POSTFIX[i]);
                ncfile.addVariableAttribute(name, "units", OasisPco2Reader.UNITS[j]);
                ncfile.addVariableAttribute(name, "_FillValue", new Float(Float.NaN));
                ncfile.addVariableAttribute(name, "missing_value", new Float(Float.NaN));
            }
        }


        /** create it */
        ncfile.create();



        /** write the lat and lon vars */
        ncfile.write("latitude", ArrayAbstract.factory(lat));
        ncfile.write("longitude", ArrayAbstract.factory(lon));


        /** write the raw type variables */
        for (int i = 0; i < TYPES.length; i++) {

            double timeRaw[] = null;
            try {
                timeRaw = infile.getTime(TYPES[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }

            /** sort the date and data */
            int order[] = MathUtil.uniqueSort(timeRaw);
            // The data columns are reordered with this same order array below, so the time and
            // value rows stay aligned after sorting and duplicate removal.
            double dateSorted[] = MathUtil.orderVector(timeRaw, order);

            /** convert the douledate to seconds */
            double date[] = new double[dateSorted.length];
            for (int j = 0; j < dateSorted.length; j++) {
                // The reader stores milliseconds since 1970, so dividing by 1000 gives seconds to
                // match the "units" attribute, e.g. 1000000000000 ms becomes 1000000000 s.
                date[j] = dateSorted[j] / 1000;
            }

            /** write the time variable */
            String timeName = "time";
            System.out.println("Writing: " + timeName);
            ncfile.write(timeName, ArrayAbstract.factory(date));

            /** make derived variables */
            if (TYPES[i].equalsIgnoreCase("d")) {

                double timeCal[] = infile.get("time_c");
                int orderCal[] = MathUtil.uniqueSort(timeCal);
                double dateSortedCal[] = MathUtil.orderVector(timeCal, orderCal);
                // pco2_d must be reordered with the same order as the data times, or each value
                // would pair with the wrong interpolated calibration point.
                double pco2_d[] = MathUtil.orderVector(infile.get("pco2_d"), order);
                double pco2_c[] = MathUtil.orderVector(infile.get("pco2_c"), orderCal);

                // Calibration pCO2 is linearly interpolated from the sorted calibration times onto
                // the sorted data times, so both arrays below share the data index.
                double pco2_c_interp[] = MathUtil.interpLinear(dateSortedCal, pco2_c, dateSorted);

                /** subtract the interpolated pco2 from the raw pco2 values */
                float[][][] pco2 = new float[date.length][1][1];
                float[][][] interpCal = new float[date.length][1][1];
                for (int j = 0; j < date.length; j++) {
                    interpCal[j][0][0] = (float)pco2_c_interp[j];
                    // The calibrated value is the raw reading minus the interpolated calibration
                    // reading, e.g. 412.0 - 12.5 = 399.5 ppm.
                    pco2[j][0][0] = (float)(pco2_d[j] - pco2_c_interp[j]);
                }

                System.out.println("Writing: pco2");
                ncfile.write("pco2", ArrayAbstract.factory(pco2));
                System.out.println("Writing: int_pco2_c");
                ncfile.write("int_pco2_c", ArrayAbstract.factory(interpCal));
            }


            /** write the single type variables */
            for (int j = 0; j < OasisPco2Reader.COLUMNS.length; j++) {
                // The reader lowercases keys itself, so the type's case does not matter here, but
                // the variable is written under the lowercase name to match how it was declared.
                String name = OasisPco2Reader.COLUMNS[j] + "_" + TYPES[i];
                System.out.println("Writing: " + name);
                double dvar[] = MathUtil.orderVector(infile.get(name), order);
                // Each value is stored as float[time][1][1] to match the time, latitude, longitude
                // shape declared for the variable.
                float var[][][] = new float[order.length][1][1];
                for (int k = 0; k < order.length; k++) {
                    var[k][0][0] = (float)dvar[k];
                }
                ncfile.write(name.toLowerCase(), ArrayAbstract.factory(var));
            }

        }

        } finally {
        /** flush buffers and close the file */
        ncfile.close();
        }
    }

    /** the mooring id */
    private String mooring;
    /** pCO2 file */
    private OasisPco2Reader infile;
    /** netCDF output file */
    private File outfile;
    /** the mooring calibration file, with information about latitude, longitude and water depth of the mooring */
    private File calfile;
    /** The data types written to the file; only data samples are included */
    private static final String TYPES[] = { "d" };
    /** The type descriptors appended to the variable name */
    private static final String POSTFIX[] = { "" };
    /** The type descriptors prepended to the variable name */
    private static final String PREFIX[] = { "" };

}

package org.pritador.oasis;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.pritador.util.MathUtil;

import ucar.ma2.ArrayAbstract;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Converts pCO2 data to a CF compliant netCDF file
 */
public class Pco2Netcdf {

    /**
      * Converts oasis pCO2 files to CF compliant netCDF files.
      *
      * @param mooring the name of the mooring
      * @param infile the name of the input file
      * @param calfile the name of the calibration file (mooring.properties)
      * @param outfile the name of the output file
      * @param format file format 0 = old six col, 1 = old seven col, 2 = new seven col
      * @throws IOException
      */
    public Pco2Netcdf(String mooring, String infile, String calfile, String outfile, int format) throws IOException, InvalidRangeException {
        this(mooring, new File(infile), new File(calfile), new File(outfile), format);
    }


    /**
     * Converts oasis pCO2 files to CF compliant netCDF files.
     *
     * @param mooring the name of the mooring
     * @param infile the input file
     * @param calfile the calibration file (mooring.properties)
     * @param outfile the output file
     * @param format file format 0 = old six col, 1 = old seven col, 2 = new seven col
     * @throws IOException
     */
    public Pco2Netcdf(String mooring, File infile, File calfile, File outfile, int format) throws IOException, InvalidRangeException {
        this.mooring = mooring;
        // The format decides which columns the reader parses and which variables are declared, so
        // both must be built from the same code.
        this.format = new Pco2FileFormat(format);
        this.infile = new Pco2Reader(infile,format);
        this.calfile = calfile;
        this.outfile = outfile;
        makeNetcdf();
    }


    /**
     * Main entry point.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        if (args.length < 4) {
            System.out.println("\nUsage: org.pritador.oasis.Pco2Netcdf <mooring> <input file> <properties file>  <output file> [-old]");
            System.out.println("\nInputs: <mooring>         = mooring id (ex. M1 or M2)");
            System.out.println("        <input file>      = pCO2 data file (ex. /oasis/m1/data/pco2)");
            System.out.println("        <properties file> = mooring properties file (ex. /oasis/cfg/mooring.properties)");
            System.out.println("        <output file>     = name of the Coards netcdf file to create");
            System.out.println("        <format>          = file format 0 =old 6-column, 1 = old 7 column, 2 = new 7 column");
            System.exit(0);
        }

        try {
            // With four arguments the format defaults to 2; a non-numeric fifth argument throws
            // NumberFormatException, which is not caught here.
            if (args.length == 4)
                new Pco2Netcdf(args[0], args[1], args[2], args[3], 2);
            else
                new Pco2Netcdf(args[0], args[1], args[2], args[3], Integer.parseInt(args[4]));

        } catch (IOException | InvalidRangeException e) {
            System.out.println(" Error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Creates a CF compliant netCDF file
     */
    private void makeNetcdf() throws IOException, InvalidRangeException {

        /** get information about the mooring */
        Properties mooringProperties = new Properties();
        BufferedInputStream mooringPropertiesStream = new BufferedInputStream(new FileInputStream(calfile));
        try {
        mooringProperties.load(mooringPropertiesStream);
        } finally {
        mooringPropertiesStream.close();
        }
        // Absent properties fall back to -999; unparsable values throw NumberFormatException.
        float lat[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".latitude", "-999"))};
        float lon[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".longitude", "-999"))};
        float depth[] = { Float.parseFloat(mooringProperties.getProperty(mooring + ".waterdepth", "-999"))};

        /** make the netcdf */
        NetcdfFileWriteable ncfile = new NetcdfFileWriteable();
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


        /** Create all the time dimensions */
        for (int i = 0; i < TYPES.length; i++) {

            /** check to see if the file contains data of this type */
            double time[] = null;
            try {
                // A type missing from the input makes the reader throw IllegalArgumentException,
                // and the type is skipped in every pass.
                time = infile.getTime(TYPES[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }

            /** make sure there's no repeat time values */
            int order [] = MathUtil.uniqueSort(time);

            String name = "time_" + TYPES[i].toLowerCase();
            // The dimension is fixed at the count of unique times, so the data written later must
            // have exactly this length.
            Dimension timeDim = ncfile.addDimension(name, order.length);

            /** Add time variable */
            System.out.println("Adding: " + name);
            ncfile.addVariable(name, double.class, new Dimension[] { timeDim });
            ncfile.addVariableAttribute(name, "long_name", "time GMT" + POSTFIX[i]);
            ncfile.addVariableAttribute(name, "units", "seconds since 01 Jan 1970 00:00:00 GMT");

        }

        /** Make the other dimensions and variables */
        Dimension latDim = ncfile.addDimension("latitude", 1);
        Dimension lonDim = ncfile.addDimension("longitude", 1);

        /** add lat and lon vars */
        ncfile.addVariable("latitude", float.class, new Dimension[]{ latDim } );
        ncfile.addVariableAttribute("latitude", "long_name", "Latitude");
        ncfile.addVariableAttribute("latitude", "units", "degrees_north (+N/-S)");
        ncfile.addVariable("longitude", float.class, new Dimension[]{ lonDim } );
        ncfile.addVariableAttribute("longitude", "long_name", "Longitude");
        ncfile.addVariableAttribute("longitude", "units", "degrees_east (+E/-W)");


        /** Create all the other dimensions */
        for (int i = 0; i < TYPES.length; i++) {

            /** check to see if the file contains data of this type */
            double time[] = null;
            try {
                time = infile.getTime(TYPES[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }

            /** make sure there's no repeat time values */
            int order [] = MathUtil.uniqueSort(time);

            String timeName = "time_" + TYPES[i].toLowerCase();
            // The dimension added in the first loop, which the variables here share with the time
            // variable.
            Dimension timeDim = ncfile.getRootGroup().findDimension(timeName);
            Dimension dim3[] = new Dimension[] { timeDim, latDim, lonDim };

            /** add derived variables */
            if (TYPES[i].equalsIgnoreCase("d")) {
                String name = "pco2";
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
            for (int j = 0; j < format.getColumnNames().length; j++) {
                String columns[] = format.getColumnNames();
                String longName[] = format.getLongName();
                String units[] = format.getUnits();
                String name = columns[j] + "_" + TYPES[i].toLowerCase();
                System.out.println("Adding: " + name);
                ncfile.addVariable(name, float.class, dim3);
                ncfile.addVariableAttribute(name, "long_name", longName[j] + POSTFIX[i]);
                ncfile.addVariableAttribute(name, "units", units[j]);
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
            double dateSorted[] = MathUtil.orderVector(timeRaw, order);

            /** convert the douledate to seconds */
            double date[] = new double[dateSorted.length];
            for (int j = 0; j < dateSorted.length; j++) {
                // Reader times are in milliseconds since 1970; dividing by 1000 gives the seconds
                // named in the "units" attribute.
                date[j] = dateSorted[j] / 1000;
            }

            /** write the time variable */
            String timeName = "time_" + TYPES[i].toLowerCase();
            System.out.println("Writing: " + timeName);
            ncfile.write(timeName, ArrayAbstract.factory(date));

            /** make derived variables */
            if (TYPES[i].equalsIgnoreCase("d")) {

                double timeCal[] = infile.get("time_c");
                int orderCal[] = MathUtil.uniqueSort(timeCal);
                double dateSortedCal[] = MathUtil.orderVector(timeCal, orderCal);
                // Reordered with the data-time order so each raw value lines up with its
                // interpolated calibration value.
                double pco2_d[] = MathUtil.orderVector(infile.get("pco2_d"), order);
                double pco2_c[] = MathUtil.orderVector(infile.get("pco2_c"), orderCal);

                // Calibration pCO2 is linearly interpolated from the sorted calibration times onto
                // the sorted data times, so each data sample gets an index-aligned calibration
                // value.
                double pco2_c_interp[] = MathUtil.interpLinear(dateSortedCal, pco2_c, dateSorted);

                /** subtract the interpolated pco2 from the raw pco2 values */
                float[][][] pco2 = new float[date.length][1][1];
                float[][][] interpCal = new float[date.length][1][1];
                for (int j = 0; j < date.length; j++) {
                    interpCal[j][0][0] = (float)pco2_c_interp[j];
                    // The calibrated value is the raw reading minus the interpolated calibration
                    // reading, e.g. 410.0 - 8.0 = 402.0 ppm.
                    pco2[j][0][0] = (float)(pco2_d[j] - pco2_c_interp[j]);
                }

                System.out.println("Writing: pco2");
                ncfile.write("pco2", ArrayAbstract.factory(pco2));
                System.out.println("Writing: int_pco2_c");
                ncfile.write("int_pco2_c", ArrayAbstract.factory(interpCal));
            }


            /** write the single type variables */
            for (int j = 0; j < format.getColumnNames().length; j++) {
                String columns[] = format.getColumnNames();
                String name = columns[j] + "_" + TYPES[i];
                System.out.println("Writing: " + name);
                // Every column is reordered with the same order array as its time, keeping rows
                // aligned and matching the dimension length fixed at define time.
                double dvar[] = MathUtil.orderVector(infile.get(name), order);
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
    private Pco2Reader infile;
    /** netCDF output file */
    private File outfile;
    /** the mooring calibration file, with information about latitude, longitude and water depth of the mooring */
    private File calfile;
    /** The data types for the file valid types include Data, Calibration, Intermediate pressure */
    private static final String TYPES[] = { "d", "i", "c"};
    /** The type descriptors appended to the variable name */
    private static final String POSTFIX[] = { "", " of intermediate pressure samples", " of calibration samples" };
    /** The type descriptors prepended to the variable name */
    private static final String PREFIX[] = { "", "Intermediate pressure ", "Calibration" };
    /** The format of the file */
    private Pco2FileFormat format;

}

/*
 * Appends one flat data file to an existing netCDF file, with all the work done from the
 * constructor. The file is always closed in the finally block. The date in the data file's name is
 * compared with the last stored time. If the file is newer, every row is read and its day-of-year
 * column is converted to epoch seconds. The sensor configuration valid for that file is loaded,
 * and each row is written as a new record.
 */
package org.pritador.oasis;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.pritador.io.FlatFileReader;
import org.pritador.util.DateConverter;

import ucar.netcdf.NetcdfFile;
import ucar.netcdf.Variable;

public class OMSNetcdfAppender {
   boolean DEBUG = true;
   String file, cfg;
   NetcdfFile nc;
   double[] time;
   double[][] data;
   
   public OMSNetcdfAppender(String cfgfile, String filename, String ncfile) throws IOException {
      file = filename;
      nc = new NetcdfFile(ncfile, false);
      cfg = cfgfile;
      try {
      process();
      } finally {
      nc.close();
      }
   }
   
   public static void main(String[] args) {
      // Exactly three arguments are required; any other count only prints the usage text.
      if (args.length != 3) {
         System.out.println();
         System.out.println("Usage: org.pritador.netcdf.OMSNetcdfAppender configfile datafile ncfile clobber");
         System.out.println();
         System.out.println("Inputs: configfile = name of the mooring configuration file");
         System.out.println("        datafile   = name of specprr data file");
         System.out.println("        ncfile     = name of netcdf file to be created");
         System.out.println();
      }
      else if (args.length == 3) {
         try { 
            File nc = new File(args[2]);
            // Only appends to an existing netCDF file; a missing one aborts without creating it.
            if (nc.exists()) new OMSNetcdfAppender(args[0], args[1], args[2]);
            else System.out.println(args[2]+" does not exist. Program aborted");
         } catch (IOException e) {
            System.out.println("Unable to read or create one of the input files");
            System.exit(1);
         }
      }
    }
   
   private void process() throws IOException {
      // Read in a data file - just one
      Date fileDate = OMSUtil.getDateFromName(file);
      // Used as the last date when the file has no records or its last time is not positive, so
      // any data file dated after it is appended.
      Date lastNcDate = new Date(DateConverter.serialDaysToUtc(1.0));
      Variable timeV = nc.get("time");
      int[] extent = timeV.getLengths();
      int n = extent[0];
      int[] lastRec = new int[1]; lastRec[0] = n - 1;
      if ((n > 0) && (timeV.getDouble(lastRec) > 0))
         lastNcDate = new Date((long)timeV.getDouble(lastRec) * 1000l);
      if(fileDate.after(lastNcDate)) {    // data file is newer than the last netcdf record
         // Read in the data starting at the next record
         msg("Reading :"+file);
         FlatFileReader ffr = new FlatFileReader(file);
         ffr.readFile();
         data = ffr.getData();
         int year = OMSUtil.getYear(file);
         time = new double[ffr.countRows()];
         // Column 0 is day of year. Milliseconds are divided by 1000 to match the time axis in
         // seconds since 1970.
         for (int j = 0; j < ffr.countRows(); j++) time[j] = 
            DateConverter.doyToDate(data[j][0], year).getTime()/1000.;
      
         // Read in Configuration 
         OMSConfigReader cr = new OMSConfigReader(cfg, Double.parseDouble(new File(file).getName()));
         // Start appending new data to the netcdf file
         int[] ti;
         for (int r = 0; r < ffr.countRows(); r++) {
            // Read again on every row, since the previous row's writes extended the time
            // dimension. The current length is therefore the index of the next record.
            ti = timeV.getLengths();
            timeV.setDouble(ti,time[r]);
            for (int c = 0; c < cr.countChannels(); c++) {
               OMSSensor s = cr.getConfiguration(c);
               String varName = OMSUtil.getUniqueName(s);
               Variable v = nc.get(varName);
               // Data column c+1 holds valid sensor c, because column 0 is the time. Sensors with
               // no matching netCDF variable are skipped.
               if (v != null) v.setFloat(ti, (float) data[r][c+1]);
            } 
         }
      }
   }

   
   private void msg(String s) {
      if (DEBUG) System.out.println("OMSNetcdfAppender: "+s);
   }
}

/*
 * Converts one binary instrument file into a NetCDF file. The constructors only store the
 * calibration directory, input file and output path, and process does the work: it decodes the
 * records, splits the data description into channel, type and units, and picks the calibration
 * file whose date covers the first record. It then builds a schema of per-record time series plus
 * a wavelength axis and copies the record fields into arrays. Finally it writes those arrays into
 * the file. main wraps process for command-line use.
 */
package org.pritador.hobilabs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

import org.pritador.util.GmtCalendar;
import org.pritador.util.HRUtil;

import ucar.multiarray.ArrayMultiArray;
import ucar.multiarray.MultiArray;
import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.NetcdfFile;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.UnlimitedDimension;
import ucar.netcdf.Variable;

public class HRMain 
  {
  
  /**
   * Must name a directory; process checks this before doing any decoding.
   */
  File calDirectory;
  File infile;
  /**
   * Kept as a path string because it is handed straight to the NetcdfFile constructor.
   */
  String outfile;
  
  public HRMain(File calDirectory, File infile, String outfile)
    {
    this.calDirectory = calDirectory;
    this.infile       = infile;
    this.outfile      = outfile;
    }
    
  public HRMain(String calDirectory, String infile, String outfile)
    {
    this(new File(calDirectory), new File(infile), outfile);
    }
  
  /**
   * Expects at least one decoded record and at least one matching calibration file, since data[0],
   * serialNumber[0] and calTime[0] are read without checks. Any exception from decoding, parsing
   * or writing propagates to the caller.
   */
  public void process() throws IOException, IllegalArgumentException
    {
    
    // Make sure calDirectory is a directory
    if(!calDirectory.isDirectory())
      {
      throw new IllegalArgumentException(calDirectory.getCanonicalPath() + " is not a directory.");
      }
        
    // Decode binary file
    HRBinaryDecoder d = new HRBinaryDecoder(infile, false);
    d.decode();
    HRPacket [] data = d.getData();
    
    String [] serialNumber = d.getSerialNumbers();
              
    // Parse the data description which tells the user what channel they are
    // looking at and what type of data the file contains
    String dataDescription = d.getDataDescription();
    // The description must hold at least three comma-separated fields, or nextToken throws
    // NoSuchElementException; tokens keep any surrounding spaces.
    StringTokenizer st = new StringTokenizer(dataDescription,",");
    String channelS = st.nextToken();
    String dataType = st.nextToken();
    String dataUnits= st.nextToken();
    
    // The first field is split on whitespace: the first word is dropped and the second kept, so a
    // field such as "Channel 2" yields channel "2".
    StringTokenizer channelTokens = new StringTokenizer(channelS);
    String channel = channelTokens.nextToken();
    channel = channelTokens.nextToken().trim();
    
    String instrumentType = d.getInstrumentType();
    
    // Filter out appropriate cal files based on the instrument type
    String [] calList = calDirectory.list(new HRCalFileNameFilter(instrumentType.toLowerCase(), serialNumber[0]));
    
    // Sort the calfiles from oldest to newest
    Arrays.sort(calList);
    
    // Open cal files
    HRCalibrationFileReader [] calFiles = new HRCalibrationFileReader[calList.length];
    double [] calTime = new double[calList.length];
    for(int i=0; i<calList.length; i++)
      {
      calFiles[i] = new HRCalibrationFileReader(new File(calDirectory, calList[i]));
      // The name is split on dots and the third token must start with an eight-digit yyyymmdd
      // date, e.g. a.b.20050312.x gives year 2005, month 3, day 12. Too few tokens throw
      // NoSuchElementException and non-digits throw NumberFormatException.
      StringTokenizer calNameTokens = new StringTokenizer(calList[i],".");
      String tmp = calNameTokens.nextToken();
      tmp = calNameTokens.nextToken();
      tmp = calNameTokens.nextToken();
      int year  = Integer.parseInt(tmp.substring(0,4));
      int month = Integer.parseInt(tmp.substring(4,6));
      int date  = Integer.parseInt(tmp.substring(6,8));
      // Calendar time is in milliseconds, convert to seconds
      calTime[i] = (new GmtCalendar(year, month, date).getTime().getTime())/1000;
      }

    // Pick out cal file for time of data
    int good = 0;
    // Before the first calibration the earliest file is used, at or after the last one the newest;
    // otherwise the file whose date is at or before the first record's time and before the next
    // date.
    if(data[0].RawTime < calTime[0])
      {
      good = 0;
      }
    else if(data[0].RawTime >= calTime[calTime.length-1])
      {
      good = calTime.length-1;
      }
    else
      {
      // Only the first record's time chooses the file for the whole output. Example: calTime {100,
      // 200, 300} and RawTime 250 pass both outer tests, and the loop matches at i=1, so good=1.
      for(int i=0; i<calTime.length-1; i++)
        { 
        if(data[0].RawTime >= calTime[i] && data[0].RawTime < calTime[i+1])
          {
          good = i;
          break;
          }
        }
      }
    
    // Setup NetCDF file
    Dimension  timeD    = new UnlimitedDimension("time");
    Dimension  lambdaD  = new Dimension("wavelength",  data[0].PixCount);
      
    // configurationFile records which calibration file was chosen, so the output can be traced
    // back to it.
    Attribute [] globalAtt = new Attribute[]
      {
      new Attribute("conventions", "PRITADOR/timeSeries/mooring/hydrorad"),
      new Attribute("creationDate", new Date().toString()),
      new Attribute("lastModified", new Date().toString()),
      new Attribute("mooring", "M1"),
      new Attribute("project", "Monterey Bay Time Series"),
      new Attribute("keywords", "spectroradiometer"),
      new Attribute("instrumentType", "Hobilabs "+instrumentType),
      new Attribute("serialNumber", serialNumber[0]),
      new Attribute("configurationFile", calList[good]),
      new Attribute("sourceFile", infile.getName()),
      new Attribute("contents", dataDescription)
      };
    
    Attribute [] lambdaA = new Attribute[]
      {
      new Attribute("long_name", "wavelength"),
      new Attribute("units", "nanometers")
      };
    ProtoVariable lambdaV = new ProtoVariable("wavelength", float.class, new Dimension[]{lambdaD}, lambdaA);      
      
    Attribute [] timeA = new Attribute[]
      {
      new Attribute("long_name", "time GMT"),
      new Attribute("units", "seconds since 1970-01-01 00:00:00")
      };
    ProtoVariable timeV = new ProtoVariable("time", double.class, new Dimension[]{timeD}, timeA);
      
    // The fill and missing values are declared, but every record slot is written below, so they
    // only apply to readers of unwritten entries.
    ProtoVariable tempV = new ProtoVariable("temp", float.class, new Dimension[]{timeD}, new Attribute[]
      {
      new Attribute("long_name", "temperature"),
      new Attribute("units", "celsius"),
      new Attribute("symbol", "T"),
      new Attribute("_FillValue", -999.0),
      new Attribute("missing_value", -999.0)
      });
      
    ProtoVariable voltV = new ProtoVariable("voltage", float.class, new Dimension[]{timeD}, new Attribute[]
      {
      new Attribute("long_name", "power supply voltage"),
      new Attribute("units", "volts"),
      new Attribute("symbol", "V"),
      new Attribute("_FillValue", -999.0),
      new Attribute("missing_value", -999.0)
      });
      
    ProtoVariable depthV= new ProtoVariable("depth", float.class, new Dimension[]{timeD}, new Attribute[]
      {
      new Attribute("long_name", "sensor depth"),
      new Attribute("units", "unknown"),
      new Attribute("symbol", "Z"),
      new Attribute("_FillValue", -999.0),
      new Attribute("missing_value", -999.0)
      });
      
    ProtoVariable intV = new ProtoVariable("intTime",  float.class, new Dimension[]{timeD}, new Attribute[]
      {
      new Attribute("long_name", "integration time"),
      new Attribute("units", "seconds"),
      new Attribute("symbol", "I"),
      new Attribute("_FillValue", -999.0),
      new Attribute("missing_value", -999.0)
      });
      
    // data is two-dimensional, one row per record and one column per wavelength.
    ProtoVariable dataV = new ProtoVariable("data",    float.class, new Dimension[]{timeD, lambdaD},  new Attribute[]
      {
      new Attribute("long_name", dataType),
      new Attribute("units", dataUnits),
      new Attribute("symbol", "Z"),
      new Attribute("_FillValue", -999.0),
      new Attribute("missing_value", -999.0)
      });      
      
    // The schema must list every variable before the file is created; nc.get below looks them up
    // by these names.
    Schema schema = new Schema(
      new ProtoVariable[]{lambdaV, timeV, tempV, voltV, depthV, intV, dataV}, globalAtt);
      
    // Open NetCDF file
    NetcdfFile nc = new NetcdfFile(outfile, true, true, schema);
    try
      {
    // Set up the wavelength array
    double [] lambda = HRUtil.calcWavelength(data[0], calFiles[good].getWave(channel));      
    float [] lambdaF = new float[lambda.length];
    for(int i=0; i< lambda.length; i++)
      {
      lambdaF[i] = (float) lambda[i];
      }
      
    // Pull the data out of the HRPackets and place them into float arrays for
    // storing in a NetCDF file.
    double [] time = new double[data.length];
    float [] temp  = new float[data.length];
    float [] voltage = new float[data.length];
    float [] depth = new float[data.length];
    float [] intT  = new float[data.length];
    // Each row allocated here is replaced in the loop by one sized to that record's own Pixel
    // length.
    float [][] dat = new float[data.length][lambda.length];      
    for(int r=0; r<data.length; r++)
      {
      time[r]    = data[r].RawTime;
      temp[r]    = (float) data[r].Temp;
      voltage[r] = (float) data[r].Voltage;
      depth[r]   = (float) data[r].Depth;
      // The integer integration time is widened to float to match the variable's type.
      intT[r]    = data[r].IntTime;
      dat[r] = new float[data[r].Pixel.length];
      for(int c=0; c<dat[r].length; c++)
        {
        dat[r][c] = (float) data[r].Pixel[c];
        }
      }
    
    // One D params
    int [] origin1D = new int[]{0};
    
    // Time is a separate case
    int [] origin = new int[]{0,0};
    MultiArray m = new ArrayMultiArray(time);
    Variable v = nc.get(timeV.getName());
    // Time is written first, data.length values starting at index 0.
    v.copyin(origin1D, m);
    
    // Dat
    m = new ArrayMultiArray(dat);
    v = nc.get(dataV.getName());
    v.copyin(origin, m);
    
    // Lambda
    m = new ArrayMultiArray(lambdaF);
    v = nc.get(lambdaV.getName());
    v.copyin(origin1D, m);
    
    // Temp
    m = new ArrayMultiArray(temp);
    v = nc.get(tempV.getName());
    v.copyin(origin1D, m);
    
    // Voltage
    m = new ArrayMultiArray(voltage);
    v = nc.get(voltV.getName());
    v.copyin(origin1D, m);
    
    // Depth
    m = new ArrayMultiArray(depth);
    v = nc.get(depthV.getName());
    v.copyin(origin1D, m);
    
    // Int time
    m = new ArrayMultiArray(intT);
    v = nc.get(intV.getName());
    v.copyin(origin1D, m);
    
      }
    finally
      {
    // Close NetCDF file
    nc.close();      
      }
    }
    
  /**
   * Needs exactly three arguments, in order: calibration directory, input file, output file. Any
   * other count prints usage and exits with status 0. An exception from process prints its stack
   * trace and exits with status 1.
   */
  public static void main(String [] args)
    {
    if(args.length != 3)
      {
      System.err.println("Usage: java org.pritador.hobilabs.hr.HRMain <" + 
                         "Directory containing cal files> <infile> <outfile>");
      System.exit(0);
      }
      
    HRMain main = new HRMain(args[0], args[1], args[2]);
    try
      {
      main.process();
      }
    catch(Exception e)
      {
      e.printStackTrace();
      System.exit(1);
      }

    }
    
  }

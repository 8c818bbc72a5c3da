package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.StringTokenizer;

/**
 * This class reads in a mooring configuration file and the associated
 * sensor configuration file pointer. The valid sensors
 * are then read in and they are returned as an array via the getConfiguration
 * method.
 */
public class OMSConfigReader {
  boolean DEBUG = false;
  protected OMSSensor[] validSensor,sensor;

  /**
   * Read the mooring configuration file. Sensor configuration file pointers
   * are lines starting with 9, 1 or 2.
   */
  public OMSConfigReader(String filename) {
    this(new File(filename),0.);
  }

  public OMSConfigReader(File file) {
    this(file,0.);
  }
  
  public OMSConfigReader(String filename,double d) {
    this(new File(filename),d);
  }

  public OMSConfigReader(File file,double d) {
    cfgfile = file.toString();
    currentDate = d;
    getSensors(file);
  }

  public static void main(String[] args) {
    File f = new File("//fileserver.example/oasis/cfg/m1.cfg");
    OMSConfigReader cr = new OMSConfigReader(f);
    cr.getConfiguration();
  }

  public OMSSensor[] getConfiguration()  {
    return validSensor;
  }

  public OMSSensor getConfiguration(int i) {
    return validSensor[i];
  }

  /**
   * Number of sensor banks contained in instrument pointed to by the
   * cfg file.
   */
  public int getNumberOfBanks() {
    return channels.length;
  }

  public int countBanks() {
    return Array.getLength(channels);
  }

  /**
   * Number of sensors contained within the bank b. Bank range starts with
   * 0.
   */
  public int getChannelsInBank(int b) {
    return channels[b];
  }

  /**
   * Number of incore and processed channels as read in the sensor configuration
   * files.
   */
  public int getNumberOfChannels() {
    return validSensor.length;
  }

  public int countChannels() {
    return validSensor.length;
  }

  /**
   * Sensor Array containing all the sensors read in from the sensor files.
   */
  public OMSSensor[] getCompleteConfiguration() {
    return sensor;
  }

  public OMSSensor getCompleteConfiguration(int i) {
    return sensor[i];
  }

  public String getFilename() {
    return cfgfile;
  }

  /**
   * Remove any 'dark' sensors from configuration list and return as valid config.
   */
  private void setValidConfiguration() {
    java.util.Vector buf = new java.util.Vector();
    int i = 0;
    msg("Setting Valid Configuration");
    // Walks sensors bank by bank, keeping those with nonzero type whose bank matches the bank
    // being scanned; i indexes the full sensor list.
    for (int bank = 0; bank < getNumberOfBanks(); bank++) {
      for (int channel = 1; channel <= getChannelsInBank(bank) && i < sensor.length; channel++) {
        if (getCompleteConfiguration(i).getBank() == bank &&
            getCompleteConfiguration(i).getType() != 0) {
          buf.addElement(getCompleteConfiguration(i));
        }
        i++;
      }
      // Jumps i to the first sensor of the next bank, so extra or missing lines in a bank do not
      // shift later banks. When no sensor has that bank, this returns sensor.length and that
      // bank's loop reads nothing.
      if (bank < getNumberOfBanks()) i = nextBank(bank+1);// Adjust i at the end of each bank.
    }
    validSensor = new OMSSensor[buf.size()];
    buf.copyInto(validSensor);
  }


  /**
   * <code>nextBank</code> returns the index position of the next bank to be read.
   */
  private int nextBank(int b) {
    int channel = 0;
    while (channel < Array.getLength(sensor)
        && getCompleteConfiguration(channel).getBank() != b) channel++;
    return channel;
  }

  private int cumSum(int b) {
    int buf = 0;
    for (int i = 0; i <= b; i++) buf += getChannelsInBank(i);
    return buf;
  }

  private void getSensors(File file) {
    // Must first get the correct specprr configuration file.
    File cfg = getSpecprrFile(file); // cfg is the sensor pointer file.
    msg("Reading the configuration files");
    readCfg(cfg);
    setSensor();
    setValidConfiguration();
  }

  private void setSensor() {
    sensor = new OMSSensor[sensorVector.size()];
    sensorVector.copyInto(sensor);
  }

  /**
   * This method will look through the config file and find the correct specprr config file
   * for the data being loaded.
   */
  private File getSpecprrFile(File file) {
    String cfgFile = new String();
    boolean useDefault = true;
    // A date of 0 means use the default file; otherwise look for a dated specprr line whose range
    // holds the date.
    if (currentDate != 0.0) useDefault = false;
    boolean exists = false;                    // determine if the specprr config file exists.
    String str;
    try { // Find out if there is a default or modified sensor config file
       BufferedReader in = new BufferedReader(new FileReader(file)); 
       if (useDefault != true)  {
         while ((str = in.readLine()) != null) {
           // Dated lines start with 9, 1 or 2 and need more than 4 tokens: start, one skipped
           // token, end, and then type.
           if (str.startsWith("9") || ((str.startsWith("1")) || (str.startsWith("2")))) {
             StringTokenizer st = new StringTokenizer(str);
             if (st.countTokens() > 4) {
               double d1 = Double.parseDouble(st.nextToken());
               st.nextToken();
               double d2 = Double.parseDouble(st.nextToken());
               String type = st.nextToken();
               if (type.startsWith("specprr")) {
                 // The range is inclusive at both ends.
                 if (currentDate >= d1  & currentDate <= d2) exists = true;
               }
             }
           }
         }
       }
       in.close();
    } catch (IOException e) {
        System.err.println("Unable to access "+file.getAbsolutePath());
        System.exit(-1);
    }
    // Falls back to the first line starting with "specprr" when no dated entry matches.
    if (exists == false) useDefault = true;
    // parse the file. If there is no default file then the proper banded file will be extracted
    // and returned to be used as the config file, otherwise, the default will be returned.
    try {
      BufferedReader in = new BufferedReader(new FileReader(file));
      if (useDefault  == true)  {
        while ((str = in.readLine()) != null) {
          if (str.startsWith("specprr")) {
            String path = parsePath(str);
            cfgFile = getRealPath(path);
            break;
          }
        }
      }
      else {
        while ((str = in.readLine()) != null) {
          if (str.startsWith("9") || ((str.startsWith("1")) || (str.startsWith("2")))) {
             StringTokenizer st = new StringTokenizer(str);
             if (st.countTokens() > 4) {
               double d1 = Double.parseDouble(st.nextToken());
               st.nextToken();
               double d2 = Double.parseDouble(st.nextToken());
               String type = st.nextToken();
               if (type.startsWith("specprr") ) {
                 if (currentDate >= d1  & currentDate <= d2) {
                   String path = parsePath(str);
                   cfgFile = getRealPath(path);
                   break;
                 }
               }
             }
          }
        }
      }
      in.close();
    } catch (Exception e) {
    }
    return new File(cfgFile);
  }

  /**
   * This method builds a unique array of sensors format: B, C, S, V1, A, B, C, minRaw, maxRaw, U.
   * It does so by reading the sensor configuration file and following any instrument pointers
   * (lines starting with '/') to further configuration files.
   */

  private void readCfg(File file) {
    String str;
    try {
      msg("Reading "+file);
      BufferedReader in = new BufferedReader(new FileReader(file));
      try {
      while ((str = in.readLine()) != null) {
        if (str.length() > 1) {
          if (str.startsWith("/") ) {
            // Lines starting with "/" point to further config files, which are read recursively so
            // their sensors are appended in file order.
            readCfg(new File(getRealPath(parsePath(str))));
          }
          else if (str.startsWith("#")) continue;
          else {
            StringTokenizer st = new StringTokenizer(str);
            // get a sensor
            int n = st.countTokens();
            // Exactly 10 tokens make a sensor line. Any other non-comment line replaces channels
            // with per-bank channel counts, so the last such line read wins.
            if (n == 10) {
              // str represents a sensor line, so create a sensor object
              sensorVector.addElement(new OMSSensor(str));
            }
            // if the line is not a sensor line get bank and index information
            else {
              channels = new int[st.countTokens()];
              int i = 0;
              while (st.hasMoreTokens()) {
                channels[i] = new Integer(st.nextToken()).intValue();
                i++;
              }
            }
           }
         }
       }
      } finally {
       in.close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private String parsePath(String s) {
    StringTokenizer st = new StringTokenizer(s);
    String buf = new String();
    try {
      for (;;) {
        if (st.hasMoreTokens()) buf = st.nextToken();
        else break;
        // Returns the first token starting with "/", or the last token if none does.
        if (buf.startsWith("/")) break;
      }
    } catch (Exception e) {}
    return buf;
  }

  private String getRealPath(String path) {
    String file = new String();
    String OS = System.getProperty("os.name").toLowerCase();
    // Maps the path onto a host prefix chosen by OS name.
    if ((OS.startsWith("win"))) file = "//fileserver.example" + path;
    else if (OS.startsWith("sun")) file = "/hosts/archive/vol/vol0/" + path;
    else file = "/hosts/fileserver" + path;
    return file;
  }

  private void ID() {
    System.out.print("OMSConfigReader: ");
  }

  private void msg(String s) {
    if (DEBUG) System.out.println("OMSConfigReader: "+s);
  }

  private String cfgfile;
  private java.util.Vector sensorVector = new java.util.Vector();
  private int[] channels;
  private double currentDate;

}

/*
 * Converts a mooring's binary spectroradiometer files into one netCDF file. process() first loads
 * the mooring's latitude, longitude and depth offsets from mooring.properties in the calibration
 * directory. It then decodes each input file, drops packets with out-of-range times, and picks one
 * calibration file using the first packet of the first input. Next it builds a schema holding
 * per-channel wavelength, time, depth, pressure, integration-time and data variables plus shared
 * latitude and longitude. Finally it writes the values and closes the file, even when a write
 * fails.
 */
package org.pritador.oasis;

import java.io.File;
import java.util.Date;

import org.pritador.hobilabs.HRBinaryDecoder;
import org.pritador.hobilabs.HRCalibrationFileReader;
import org.pritador.hobilabs.HRPacket;

import ucar.multiarray.ArrayMultiArray;
import ucar.multiarray.MultiArray;
import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.NetcdfFile;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.Variable;

/**
 * Holds the command-line settings; process() does all the work and can be called only after
 * construction.
 */
public class HRNetcdfCoards {
    
    File calDirectory;
    /**
     * Input files, sorted by pathname in the constructor, so decoder index i matches sorted file
     * i.
     */
    File[] infile;
    String outfile;
    /**
     * Stored lowercase so property keys such as "m1.latitude" match.
     */
    String mooring;
    
    /**
     * Arrays.sort reorders the caller's array in place, since the same array object is stored, not
     * a copy.
     */
    public HRNetcdfCoards( String mooring, File calDirectory, String outfile, File[] infile ) {
        this.calDirectory = calDirectory;
        java.util.Arrays.sort( infile );
        this.infile = infile;
        this.outfile = outfile;
        this.mooring = mooring.toLowerCase();
    }

    public void process() throws java.io.IOException, IllegalArgumentException {
        
        // Checked first because mooring.properties and all calibration files are looked up inside
        // this directory.
        if ( ! calDirectory.isDirectory() )
            throw new IllegalArgumentException( calDirectory.getCanonicalPath() + " is not a directory." );
        
        java.util.Properties mooringProperties = new java.util.Properties();
        java.io.BufferedInputStream mooringPropertiesStream = new java.io.BufferedInputStream( new java.io.FileInputStream( new File( calDirectory, "mooring.properties" ) ) );
        mooringProperties.load( mooringPropertiesStream );
        mooringPropertiesStream.close();
        
        // A missing key gives -999, the same value used as the fill value in the variables below;
        // both values are one-element arrays so they can be wrapped as MultiArrays later.
        float[] lat = {Float.parseFloat( mooringProperties.getProperty( mooring + ".latitude", "-999" ) )};
        float[] lon = {Float.parseFloat( mooringProperties.getProperty( mooring + ".longitude", "-999" ) )};

        HRBinaryDecoder[] decoders = new HRBinaryDecoder[infile.length];

        //For each file
        for ( int i = 0; i < decoders.length; ++i ) {
            // Each input gets its own decoder, whose filtered packets are written back with
            // setData and read again through getData by later steps.
            decoders[i] = new HRBinaryDecoder( infile[i], false );
            decoders[i].decode();

            HRPacket[] buf = decoders[i].getData();
            // n starts at the packet count and drops by one per rejected packet, so newBuf below
            // is sized exactly for the kept packets.
            int n = buf.length;

            //For each scan in the file
            for ( int j = 0; j < buf.length; ++j )
                //Must be between 1998 and the year 3000
                if ( buf[j].RawTime < 883612800 || buf[j].RawTime > 32503680000l ) {
                    --n;
                    // A time of 0 marks a rejected packet. 0 is itself below the lower bound, so
                    // no kept packet can carry it and the copy loop can test for it.
                    buf[j].RawTime = 0;
                }

            HRPacket[] newBuf = new HRPacket[n];
            int newN = 0;

            for ( int j = 0; j < buf.length; ++j )
                if ( buf[j].RawTime != 0 ) {
                    newBuf[newN] = buf[j];
                    ++newN;
                }

            // The decoder now holds only packets with valid times, and every later getData call
            // sees this filtered set.
            decoders[i].setData( newBuf );
        }

        // Serial number and instrument type come only from the first decoded file, and they alone
        // choose the calibration files used for every channel.
        String[] serialNumber0 = decoders[0].getSerialNumbers();
        String instrumentType0 = decoders[0].getInstrumentType();
        HRPacket[] data0 = decoders[0].getData();

        //Find relevant calibration files
        String[] calList = calDirectory.list( new org.pritador.hobilabs.HRCalFileNameFilter(instrumentType0.toLowerCase(), serialNumber0[0]) );
        // Sorting by name orders the list, and calTime follows the same order, so the search below
        // can treat it as time-ordered when names differ only in their date part.
        java.util.Arrays.sort( calList );
        HRCalibrationFileReader[] calFiles = new HRCalibrationFileReader[calList.length];
        double[] calTime = new double[calList.length];

        for ( int i = 0; i < calList.length; ++i ) {
            calFiles[i] = new HRCalibrationFileReader( new File( calDirectory, calList[i] ) );
            //Parse out the date
            java.util.StringTokenizer tokenizer = new java.util.StringTokenizer( calList[i], "." );
            String token = tokenizer.nextToken();
            token = tokenizer.nextToken();
            token = tokenizer.nextToken();
            int year = Integer.parseInt( token.substring( 0, 4 ) );
            int month = Integer.parseInt( token.substring( 4, 6 ) );
            int date = Integer.parseInt( token.substring( 6, 8 ) );
            // Milliseconds are divided by 1000 to give seconds since the epoch, the same unit as
            // RawTime.
            calTime[i] = new org.pritador.util.GmtCalendar( year, month, date ).getTime().getTime() / 1000;
        }

        //Find the correct calibration file to use
        int good = 0;

        // Picks the latest calibration file dated at or before the first packet's time. With
        // calTime {100, 200, 300}, time 50 gives 0, time 250 gives 1 and time 350 gives 2.
        if ( data0[0].RawTime < calTime[0] )  //Before the first file
            good = 0;
        else if ( data0[0].RawTime >= calTime[calTime.length - 1] ) //At or after the last file
            good = calTime.length - 1;
        else
            for ( int i = 0; i < calTime.length - 1; ++i ) //In between
                if ( data0[0].RawTime >= calTime[i] && data0[0].RawTime < calTime[i + 1] ) {
                    good = i;
                    break;
                }

      //Need these for the netcdf file
      //Dimensions
      int n = 0;
      // Each decoder adds six variables (wavelength, time, depth, pressure, intTime, data), plus
      // one each for latitude and longitude; n is the running fill position.
      ProtoVariable[] schemaV = new ProtoVariable[2 + 6 * decoders.length];
      // These per-decoder arrays are indexed by decoder position so the later loops can reuse the
      // same dimensions and variables.
      Dimension[] lambdaD = new Dimension[infile.length];
      ProtoVariable[] lambdaV = new ProtoVariable[decoders.length];
      Dimension[] timeD = new Dimension[infile.length];
      ProtoVariable[] timeV = new ProtoVariable[decoders.length];
      Dimension[] depthD = new Dimension[infile.length];
      ProtoVariable[] depthV = new ProtoVariable[decoders.length];

      //Lambda (wavelength) and Z (depth)
      Attribute[] lambdaA = new Attribute[2];
      lambdaA[0] = new Attribute( "long_name", "wavelength" );
      lambdaA[1] = new Attribute( "units", "nanometers" );

      Attribute[] depthA = new Attribute[3];
      depthA[0] = new Attribute( "long_name", "Sensor depth" );
      depthA[1] = new Attribute( "units", "meters" );
      depthA[2] = new Attribute( "positive", "down" );

      for ( int i = 0; i < decoders.length; ++i ) {
          HRPacket[] data = decoders[i].getData();

          //Fix times
          double[] timeBuf = new double[data.length];

          for ( int r = 0; r < data.length; ++r )
              timeBuf[r] = data[r].RawTime;

          // Returns indices into timeBuf; its length sets the time dimension here. The write loop
          // recomputes it from the same times, so the row count agrees with this dimension.
          int[] timeOrder = org.pritador.util.MathUtil.uniqueSort( timeBuf );

          // The wavelength length comes from the first packet's PixCount. Names carry the channel
          // number so each decoder gets its own variables.
          lambdaD[i] = new Dimension( "wavelength" + decoders[i].getChannelNumber(), data[0].PixCount );
          lambdaV[i] = new ProtoVariable( "wavelength" + decoders[i].getChannelNumber(), float.class, new Dimension[]{lambdaD[i]}, lambdaA );
          schemaV[n] = lambdaV[i];
          ++n;

          Attribute[] timeA = new Attribute[3];
          timeA[0] = new Attribute( "long_name", "Sample time (GMT) for " + decoders[i].getDataType() + " sensor" );
          timeA[1] = new Attribute( "units", "seconds since 1970-01-01 00:00:00 GMT" );
          // The fill value is given as a double to match the double time variable.
          timeA[2] = new Attribute( "_FillValue", -999.0 ); //Fill value
          timeD[i] = new Dimension( "time" + decoders[i].getChannelNumber(), timeOrder.length );
          timeV[i] = new ProtoVariable( "time" + decoders[i].getChannelNumber(), double.class, new Dimension[]{timeD[i]}, timeA );
          schemaV[n] = timeV[i];
          ++n;

          // Depth has length 1 because one averaged depth is written per channel.
          depthD[i] = new Dimension( "depth" + decoders[i].getChannelNumber(), 1 );
          depthV[i] = new ProtoVariable( "depth" + decoders[i].getChannelNumber(), float.class, new Dimension[]{depthD[i]}, depthA );
          schemaV[n] = depthV[i];
          ++n;
      }

      //Latitude and longitude (always the same for a single mooring)
      Dimension latD = new Dimension( "latitude", 1 );
      Attribute[] latA = new Attribute[2];
      latA[0] = new Attribute( "long_name", "Latitude" );
      latA[1] = new Attribute( "units", "degrees_north" );
      ProtoVariable latV = new ProtoVariable( "latitude", float.class, new Dimension[]{latD}, latA );
      schemaV[n] = latV;
      ++n;

      Dimension lonD = new Dimension( "longitude", 1 );
      Attribute[] lonA = new Attribute[2];
      lonA[0] = new Attribute( "long_name", "Longitude" );
      lonA[1] = new Attribute( "units", "degrees_east" );
      ProtoVariable lonV = new ProtoVariable( "longitude", float.class, new Dimension[]{lonD}, lonA );
      schemaV[n] = lonV;
      ++n;

      //Global attributes
      Attribute[] globalAtt = new Attribute[9];
      globalAtt[0] = new Attribute( "conventions", "PRITADOR/timeSeries/mooring/hydrorad" );
      // Creation and modification dates are both the time of this run.
      globalAtt[1] = new Attribute( "creationDate", new Date().toString() );
      globalAtt[2] = new Attribute( "lastModified", new Date().toString() );
      globalAtt[3] = new Attribute( "mooring", mooring.toUpperCase() );
      globalAtt[4] = new Attribute( "project", "Monterey Bay Time Series" );
      globalAtt[5] = new Attribute( "keywords", "spectroradiometer" );
      globalAtt[6] = new Attribute( "instrumentType", "Hobilabs " + instrumentType0 );
      globalAtt[7] = new Attribute( "serialNumber", serialNumber0[0] );
      // Records which calibration file was chosen by the search above.
      globalAtt[8] = new Attribute( "configurationFile", calList[good] );

      ProtoVariable[] pressureV = new ProtoVariable[decoders.length];

      for ( int i = 0; i < decoders.length; ++i ) {
          Attribute[] pressureA = new Attribute[5];
          pressureA[0] = new Attribute( "long_name", "Pressure for channel " + decoders[i].getChannelNumber() );
          pressureA[1] = new Attribute( "units", "dbar" );
          pressureA[2] = new Attribute( "symbol", "Z" );
          pressureA[3] = new Attribute( "_FillValue", -999.0 );
          pressureA[4] = new Attribute( "missing_value", -999.0 );
          // Dimension order (time, depth, lat, lon) sets the index order used by setFloat below;
          // the last three have length 1.
          pressureV[i] = new ProtoVariable( "pressure" + decoders[i].getChannelNumber(), float.class, new Dimension[]{timeD[i], depthD[i], latD, lonD}, pressureA );
          schemaV[n] = pressureV[i];
          ++n;
      }

      ProtoVariable[] intTimeV = new ProtoVariable[decoders.length];

      for ( int i = 0; i < decoders.length; ++i ) {
          Attribute[] intTimeA = new Attribute[5];
          intTimeA[0] = new Attribute( "long_name", "Integration time for channel " + decoders[i].getChannelNumber() );
          intTimeA[1] = new Attribute( "units", "seconds" );
          intTimeA[2] = new Attribute( "symbol", "I" );
          intTimeA[3] = new Attribute( "_FillValue", -999.0 );
          intTimeA[4] = new Attribute( "missing_value", -999.0 );
          intTimeV[i] = new ProtoVariable( "intTime" + decoders[i].getChannelNumber(), float.class, new Dimension[]{timeD[i], depthD[i], latD, lonD}, intTimeA );
          schemaV[n] = intTimeV[i];
          ++n;
      }

      //Actual data
      ProtoVariable[] dataV = new ProtoVariable[decoders.length];
      for ( int i = 0; i < decoders.length; ++i ) {
          Attribute[] dataA = new Attribute[5];
          dataA[0] = new Attribute( "long_name", decoders[i].getDataDescription() );
          dataA[1] = new Attribute( "units", decoders[i].getUnits() );
          dataA[2] = new Attribute( "symbol", decoders[i].getDataType() );
          dataA[3] = new Attribute( "_FillValue", -999.0 );
          dataA[4] = new Attribute( "missing_value", -999.0 );
          // Named by data type rather than channel; wavelength comes first, so each element is
          // indexed as {wavelength, time, 0, 0, 0}.
          dataV[i] = new ProtoVariable( decoders[i].getDataType(), float.class, new Dimension[]{lambdaD[i], timeD[i], depthD[i], latD, lonD}, dataA );
          schemaV[n] = dataV[i];
          ++n;
      }

      //And the schema
      Schema schema = new Schema( schemaV, globalAtt );
      // Variables can only be fetched by name once the file exists; the finally block closes it
      // whatever happens.
      NetcdfFile nc = new NetcdfFile( outfile, true, true, schema );
      try {

      // Every one-dimensional write starts at index 0, so this origin is shared.
      int[] origin1 = {0};
      MultiArray multiArray = new ArrayMultiArray( lat );
      Variable variable = nc.get( latV.getName() );
      variable.copyin( origin1, multiArray );
      multiArray = new ArrayMultiArray( lon );
      variable = nc.get( lonV.getName() );
      variable.copyin( origin1, multiArray );

      //Primary data
      for ( int i = 0; i < decoders.length; ++i ) {
          HRPacket[] data = decoders[i].getData();
          String channel = decoders[i].getChannelNumber() + "";
          String instrumentType = decoders[i].getInstrumentType();

          //Calculate the wavelengths
          double[] lambda = org.pritador.util.HRUtil.calcWavelength( data[0], calFiles[good].getWave( channel ) );
          float[] lambdaF = new float[lambda.length];

          for ( int j = 0; j < lambda.length; ++j )
              lambdaF[j] = (float) lambda[j];

          //Fix times
          double[] timeBuf = new double[data.length];

          for ( int r = 0; r < data.length; ++r )
              timeBuf[r] = data[r].RawTime;

          int[] timeOrder = org.pritador.util.MathUtil.uniqueSort( timeBuf );

          double[] time = new double[timeOrder.length];
          float[] temp = new float[timeOrder.length];
          float[] voltage = new float[timeOrder.length];
          float[] pressure = new float[timeOrder.length];
          float[] intT = new float[timeOrder.length];
          // Each row is replaced below by an array sized to that packet's own pixel count.
          float[][] dat = new float[timeOrder.length][lambda.length];
          float[] depth = {0};

          //Set the depth offset
          String paramString = mooring + "." + instrumentType + "." + "depth_offset" + ".ch" + channel; //For example, m1.ess.depth_offset.ch1
          // Key example m1.ess.depth_offset.ch1; it is lowercased like the mooring name, and a
          // missing key gives an offset of 0.
          float depthOffset = Float.parseFloat( mooringProperties.getProperty( paramString.toLowerCase(), "0" ) );

          for ( int r = 0; r < timeOrder.length; ++r ) {
              // Rows are written in the order given by timeOrder, so row r of every array matches
              // time[r].
              int index = timeOrder[r];

              time[r] = data[index].RawTime;
              temp[r] = (float) data[index].Temp;
              voltage[r] = (float) data[index].Voltage;
              pressure[r] = (float) data[index].Depth;
              intT[r] = data[index].IntTime;
              dat[r] = new float[data[index].Pixel.length];

              for ( int c = 0; c < dat[r].length; ++c )
                  dat[r][c] = (float) data[index].Pixel[c];

              // Pressures are summed here and averaged after the loop.
              depth[0] += pressure[r];
          }

          //Set depth
          depth[0] = depth[0] / timeOrder.length + depthOffset;
          //Set lambda
          multiArray = new ArrayMultiArray( lambdaF );
          variable = nc.get( lambdaV[i].getName() );
          variable.copyin( origin1, multiArray );
          //Set time
          multiArray = new ArrayMultiArray( time );
          variable = nc.get( timeV[i].getName() );
          variable.copyin( origin1, multiArray );
          //Set depth
          multiArray = new ArrayMultiArray( depth );
          variable = nc.get( depthV[i].getName() );
          variable.copyin( origin1, multiArray );

          //Set spectral intensity
          multiArray = new ArrayMultiArray( dat );
          // Values are written with setFloat, one element per call, using index {col, row, 0, 0,
          // 0}; columns beyond a row's own pixel count are skipped, so short rows leave those
          // cells unwritten.
          variable = nc.get( dataV[i].getName() );

          //Write values one element at a time
          for ( int col = 0; col < lambdaF.length; ++col )
                  for ( int row = 0; row < time.length; ++row )
                      if ( col < dat[row].length ) variable.setFloat( new int[]{col, row, 0, 0, 0}, dat[row][col] );

          //Set pressure
          multiArray = new ArrayMultiArray( dat );
          // Pressure index is {row, 0, 0, 0}, following the dimension order given when the
          // variable was declared.
          variable = nc.get( pressureV[i].getName() );

          //Write values one element at a time
          for ( int row = 0; row < time.length; ++row )
              variable.setFloat( new int[]{row, 0, 0, 0}, pressure[row] );

          //Set intTime
          multiArray = new ArrayMultiArray( intT );
          // Integration times are written like pressure, one value per time row.
          variable = nc.get( intTimeV[i].getName() );

          //Write values one element at a time
          for ( int row = 0; row < time.length; ++row )
              variable.setFloat( new int[]{row, 0, 0, 0}, intT[row] );
      }

      } finally {
      //Close the file
      nc.close();
      }
    }

    public static void main( String[] args ) {
        // Needs the mooring, calibration directory, output path and at least one input file.
        if ( args.length < 4 ) {
            System.err.println( "Usage: java org.pritador.hobilabs.hr.HRNetcdfCoards <mooring> <Directory containing cal files> <outfile> <infile1> <infile2> ..." );
            System.exit( 1 );
        }

        // Every argument after the first three is an input file.
        File[] infile = new File[args.length - 3];

        for ( int i = 3; i < args.length; ++i )
            infile[i - 3] = new File( args[i] );

        HRNetcdfCoards main = new HRNetcdfCoards( args[0], new File( args[1] ), args[2], infile );

        try {
            // Any exception prints its stack trace and exits with status 1, so a failed run is
            // visible to the calling shell.
            main.process();
        } catch ( Exception e ) {
            e.printStackTrace();
            System.exit( 1 );
        }
    }
}

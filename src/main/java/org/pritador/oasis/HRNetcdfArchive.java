/*
 * Converts one or more binary spectroradiometer files into a single netCDF archive. The
 * constructor stores the inputs, and process() does all the work in order. It reads the mooring
 * position from a properties file, decodes each input file and drops packets with out-of-range
 * timestamps, and picks one calibration file using the first packet's time. It then declares the
 * schema for each channel and for latitude and longitude, and writes each channel's values.
 */
package org.pritador.oasis;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.pritador.hobilabs.HRBinaryDecoder;
import org.pritador.hobilabs.HRCalFileNameFilter;
import org.pritador.hobilabs.HRCalibrationFileReader;
import org.pritador.hobilabs.HRPacket;
import org.pritador.util.GmtCalendar;
import org.pritador.util.HRUtil;
import org.pritador.util.MathUtil;

import ucar.multiarray.ArrayMultiArray;
import ucar.multiarray.MultiArray;
import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.NetcdfFile;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.Variable;

/**
 * Holds the run settings, which process() reads; no other state is kept between calls.
 */
public class HRNetcdfArchive {
	File calDirectory;
	File[] infile;
	String outfile;
	String mooring;


	/**
	 * Sorts the caller's infile array in place by pathname, so channel order in the output follows
	 * file-name order. The mooring name is lowercased here because every property key built later
	 * starts with it.
	 */
	public HRNetcdfArchive( String mooring, File calDirectory, String outfile, File[] infile) {
		this.calDirectory = calDirectory;
		Arrays.sort( infile);	// sort by filename.  This is normally chronological.
		this.infile = infile;
		this.outfile = outfile;
		this.mooring = mooring.toLowerCase();
	}

	/**
	 * Throws IllegalArgumentException for a non-directory calibration path, and IOException from
	 * reading files or writing the netCDF file.
	 */
	public void process() throws IOException, IllegalArgumentException {

		// ***** Consistency checks *****
		// Is the calibration directory a directory?
		if( !calDirectory.isDirectory()) {
			throw new IllegalArgumentException( calDirectory.getCanonicalPath() + " is not a directory.");
		}

		Properties mooringProperties = new Properties();
		// mooring.properties must exist in the calibration directory; a missing file ends the run
		// with an IOException before any decoding.
		BufferedInputStream mooringPropertiesStream = new BufferedInputStream( new FileInputStream( new File( calDirectory, "mooring.properties")));
		mooringProperties.load( mooringPropertiesStream);
		mooringPropertiesStream.close();
		// Latitude and longitude are one-element arrays so they can be wrapped as MultiArrays for
		// the one-element variables. A missing key yields -999, the same value the data variables
		// use as fill.
		float lat[] = { Float.parseFloat(
			mooringProperties.getProperty( mooring + ".latitude", "-999")) };
		float lon[] = { Float.parseFloat(
			mooringProperties.getProperty( mooring + ".longitude", "-999")) };


		HRBinaryDecoder d[] = new HRBinaryDecoder[infile.length];
		for( int i=0; i<d.length; i++) {
			d[i] = new HRBinaryDecoder( infile[i], false);
			d[i].decode();

			// Remove packets with out-of-bounds date stamps (prior to 1/1/1998 or after 1/1/3000).
			HRPacket buf[] = d[i].getData();
			int n = buf.length;
			for( int j=0; j<buf.length; j++) {
				// Bad packets get RawTime 0 as a marker, and n counts the survivors. This changes
				// the decoder's own packet objects, and the copy loop below relies on the zero
				// marker.
				if( buf[j].RawTime < 883612800 || buf[j].RawTime > 32503680000L) {
					n--;
					buf[j].RawTime = 0;
				}
			}
			HRPacket newBuf[] = new HRPacket[n];
			int newN = 0;
			for( int j=0; j<buf.length; j++) {
				if( buf[j].RawTime != 0) {	// copy only good records
					newBuf[newN] = buf[j];
					newN++;
				}
			}
			// Replaces the decoder's data with the filtered packets, so every later getData() call
			// sees only in-range times. A file with no surviving packets leaves an empty array,
			// and data[0] will then fail further down.
			d[i].setData( newBuf);
		}

		// Determine which callibration data to use
		String serialNumber0[] = d[0].getSerialNumbers();
		String instrumentType0 = d[0].getInstrumentType();
		HRPacket data0[] = d[0].getData();
		String calList[] = calDirectory.list( new HRCalFileNameFilter( instrumentType0.toLowerCase(), serialNumber0[0]));
		Arrays.sort( calList);

		HRCalibrationFileReader calFiles[] = new HRCalibrationFileReader[calList.length];

		// For each calibration file, parse file, and extract date from its name
		double calTime[] = new double[calList.length];
		for( int i=0; i<calList.length; i++) {
			calFiles[i] = new HRCalibrationFileReader( new File( calDirectory, calList[i]));
			// Each calibration name must have at least three dot-separated fields, and the third
			// must start with eight digits read as year (4), month (2) and day (2). The parsed
			// date becomes seconds since the epoch in calTime[i].
			StringTokenizer st3 = new StringTokenizer( calList[i], ".");
			String tmp = st3.nextToken();
			tmp = st3.nextToken();
			tmp = st3.nextToken();
			int year = Integer.parseInt( tmp.substring(0,4));
			int month = Integer.parseInt( tmp.substring( 4,6));
			int date = Integer.parseInt( tmp.substring(6,8));
			calTime[i] = new GmtCalendar( year, month, date).getTime().getTime() / 1000L;
		}
		// Picks the calibration interval containing the first packet of the first file. With
		// calTime = {t0, t1, t2} and a first time between t1 and t2, good is 1. A time before t0
		// gives 0, and one at or after t2 gives 2. An empty calList makes calTime[0] throw.
		int good = 0;
		if( data0[0].RawTime < calTime[0]) {
			good = 0;	// in case of beginning of time series before callibrations, use first callibration
		}
		else if( data0[0].RawTime >= calTime[calTime.length-1]) {
			good = calTime.length-1;
		}
		else {
			for( int i=0; i<calTime.length-1; i++) {
				if( data0[0].RawTime >= calTime[i] && data0[0].RawTime < calTime[i+1]) {
					good = i;
					break;
				}
			}
		}

		// ***** Schema *****
		// For each channel, wavelength, time, depth, pressure, integration time and data variables.
		// In addition, there's one each lat and lon.
		ProtoVariable schemaV[] = new ProtoVariable[2 + 6*d.length];
		
		// Set up wavelength, time and depth dimensions and variables
		int n = 0;
		Dimension lambdaD[] = new Dimension[infile.length];
		Attribute lambdaA[] = {
			new Attribute( "long_name", "wavelength"),
			new Attribute( "units", "nanometers")
		};
		ProtoVariable lambdaV[] = new ProtoVariable[d.length];
		Dimension timeD[] = new Dimension[infile.length];
		ProtoVariable timeV[] = new ProtoVariable[d.length];
		Dimension depthD[] = new Dimension[infile.length];
		Attribute depthA[] = {
			new Attribute( "long_name", "Sensor depth"),
			new Attribute( "units", "meters"),
			new Attribute( "positive", "down")
		};
		ProtoVariable depthV[] = new ProtoVariable[d.length];
		for( int i=0; i<d.length; i++) {
			HRPacket data[] = d[i].getData();
			double timeBuf[] = new double[ data.length];
			for( int r=0; r<data.length; r++) {
				timeBuf[r] = data[r].RawTime;
			}
			// The time dimension length is the count of unique timestamps, so duplicate packets
			// share one slot. The write loop recomputes this from the same times, so its lengths
			// match this dimension.
			int order[] = MathUtil.uniqueSort( timeBuf);

			// The wavelength dimension takes its size from the first packet's pixel count; rows
			// with a different pixel count are handled when writing.
			lambdaD[i] = new Dimension( "wavelength" + d[i].getChannelNumber(), data[0].PixCount);
			lambdaV[i] = new ProtoVariable( "wavelength" + d[i].getChannelNumber(), float.class, new Dimension[] { lambdaD[i]}, lambdaA);
			schemaV[n++] = lambdaV[i];

			timeD[i] = new Dimension( "time" + d[i].getChannelNumber(), order.length);
			Attribute timeA[] = {
				new Attribute( "long_name", "Sample time (GMT) for " + d[i].getDataType() + " sensor"),
				new Attribute( "units", "seconds since 1970-01-01 00:00:00 GMT"),
				new Attribute( "_FillValue", -999.0)
			};
			timeV[i] = new ProtoVariable( "time" + d[i].getChannelNumber(), double.class, new Dimension[] { timeD[i]}, timeA);
			schemaV[n++] = timeV[i];

			depthD[i] = new Dimension( "depth" + d[i].getChannelNumber(), 1);
			depthV[i] = new ProtoVariable( "depth" + d[i].getChannelNumber(), float.class, new Dimension[] { depthD[i]}, depthA);
			schemaV[n++] = depthV[i];
		}

		// Set up Latitude
		Dimension latD = new Dimension( "latitude", 1);
		Attribute latA[] = {
			new Attribute( "long_name", "Latitude"),
			new Attribute( "units", "degrees_north")
		};
		ProtoVariable latV = new ProtoVariable( "latitude", float.class, new Dimension[] { latD}, latA);
		schemaV[n++] = latV;

		// Set up Longitude
		Dimension lonD = new Dimension( "longitude", 1);
		Attribute lonA[] = {
			new Attribute( "long_name", "Longitude"),
			new Attribute( "units", "degrees_east")
		};
		ProtoVariable lonV = new ProtoVariable( "longitude", float.class, new Dimension[] { lonD}, lonA);
		schemaV[n++] = lonV;

		

		// Set up global attributes
		Attribute globalAtt[] = {
			new Attribute( "conventions", "PRITADOR/timeSeries/mooring/hydrorad"),
			new Attribute( "creationDate", new Date().toString()),
			new Attribute( "lastModified", new Date().toString()),
			new Attribute( "mooring", mooring.toUpperCase()),
			new Attribute( "project", "Monterey Bay Time Series"),
			new Attribute( "keywords", "spectroradiometer"),
			new Attribute( "instrumentType", "Hobilabs " + instrumentType0),
			new Attribute( "serialNumber", serialNumber0[0]),
			new Attribute( "configurationFile", calList[good])
		};


		// Set up pressure array
		ProtoVariable pressureV[] = new ProtoVariable[d.length];
		for( int i=0; i<d.length; i++) {
			// Pressure and integration time are indexed by (time, depth, latitude, longitude) of
			// the same channel, with each of the last three having length 1.
			pressureV[i] = new ProtoVariable( "pressure" + d[i].getChannelNumber(), float.class,
			 new Dimension[] { timeD[i], depthD[i], latD, lonD},
			 new Attribute[] { 
			    new Attribute( "long_name", "Pressure for channel "+ d[i].getChannelNumber()),
			    new Attribute( "units", "dbar"),
			    new Attribute( "symbol", "Z"),
			    new Attribute( "_FillValue", -999.0),
			    new Attribute( "missing_value", -999.0)
			});
			schemaV[n++] = pressureV[i];
		}

		// Set up integration time array
		ProtoVariable intTimeV[] = new ProtoVariable[d.length];
		for( int i=0; i<d.length; i++) {
			intTimeV[i] = new ProtoVariable( "intTime" + d[i].getChannelNumber(), float.class,
			 new Dimension[] { timeD[i], depthD[i], latD, lonD},
			 new Attribute[] { 
			    new Attribute( "long_name", "Integration time for channel "+ d[i].getChannelNumber()),
			    new Attribute( "units", "seconds"),
			    new Attribute( "symbol", "I"),
			    new Attribute( "_FillValue", -999.0),
			    new Attribute( "missing_value", -999.0)
			});
			schemaV[n++] = intTimeV[i];
		}

		// Set up Radiant arrays
		ProtoVariable dataV[] = new ProtoVariable[d.length];
		for( int i=0; i<d.length; i++) {
			// The data variable is named by the channel's data type rather than its channel
			// number, so two channels with the same type would produce duplicate names.
			dataV[i] = new ProtoVariable( d[i].getDataType(), float.class,
			 new Dimension[] { lambdaD[i], timeD[i], depthD[i], latD, lonD},
			 new Attribute[] { 
			    new Attribute( "long_name", d[i].getDataDescription()),
			    new Attribute( "units", d[i].getUnits()),
			    new Attribute( "symbol", d[i].getDataType()),
			    new Attribute( "_FillValue", -999.0),
			    new Attribute( "missing_value", -999.0)
			});
			schemaV[n++] = dataV[i];
		}

		Schema schema = new Schema( schemaV, globalAtt);
		// Creates the file from the finished schema; the try/finally closes it even if a write
		// fails.
		NetcdfFile nc = new NetcdfFile( outfile, true, true, schema);
		try {

		// Assemble arrays and arrange for proper read order
		int origin1[] = {0};
		MultiArray m = new ArrayMultiArray( lat);
		Variable v = nc.get( latV.getName());
		v.copyin( origin1, m);
		m = new ArrayMultiArray( lon);
		v = nc.get( lonV.getName());
		v.copyin( origin1, m);
		for( int i=0; i<d.length; i++) {
			HRPacket data[] = d[i].getData();
			String channel = d[i].getChannelNumber() + "";
			String instrumentType = d[i].getInstrumentType();
			// Wavelengths come from the first packet and the chosen calibration's entry for this
			// channel, and are narrowed to float to match the declared variable type.
			double lambda0[] = HRUtil.calcWavelength( data[0], calFiles[good].getWave( channel));
			float lambda[] = new float[lambda0.length];
			for( int j=0; j<lambda0.length; j++) {
				lambda[j] = (float) lambda0[j];
			}

			// There can be duplicate data in the dataset.  Collect all unique
			//  times, and set up corresponding time-dependent arrays.
			double timeBuf[] = new double[ data.length];
			for( int r=0; r<data.length; r++) {
				timeBuf[r] = data[r].RawTime;
			}
			int order[] = MathUtil.uniqueSort( timeBuf);
			double time[] = new double[order.length];
			float temp[] = new float[order.length];
			float voltage[] = new float[order.length];
			float pressure[] = new float[order.length];
			float intT[] = new float[order.length];
			float dat[][] = new float[ order.length][lambda.length];
			float depth[] = { 0.0f};

			// Per-channel depth offset key, for example "<mooring>.<type>.depth_offset.ch2",
			// lowercased to match the stored key; a missing key means 0.
			String paramString = mooring + "." + instrumentType + "." + "depth_offset" + ".ch" + channel;
			float depthOffset = Float.parseFloat( 
				mooringProperties.getProperty( paramString.toLowerCase(), "0")
			);

			// Assign values and sum depths
			int index;
			// order[r] is an index into data, so row r holds the packet for the r-th unique time.
			// Pressures are summed for the mean depth.
			for( int r=0; r<order.length; r++) {
				index = order[r];
				time[r] = data[index].RawTime;
				temp[r] = (float) data[index].Temp;
				voltage[r] = (float) data[index].Voltage;
				pressure[r] = (float) data[index].Depth;
				intT[r] = data[index].IntTime;
				dat[r] = new float[ data[index].Pixel.length];
				for( int c=0; c<dat[r].length; c++) {
					dat[r][c] = (float) data[index].Pixel[c];
				}
				depth[0] += pressure[r];
			}
			// Sensor depth is mean pressure plus offset: pressures 10 and 12 with offset 0.5 give
			// 11 + 0.5 = 11.5.
			depth[0] = (depth[0] / order.length) + depthOffset;

			// write values to file
			m = new ArrayMultiArray( lambda);
			v = nc.get( lambdaV[i].getName());
			v.copyin( origin1, m);
			m = new ArrayMultiArray( time);
			v = nc.get( timeV[i].getName());
			v.copyin( origin1, m);
			m = new ArrayMultiArray( depth);
			v = nc.get( depthV[i].getName());
			v.copyin( origin1, m);
			m = new ArrayMultiArray( dat);
			v = nc.get( dataV[i].getName());
			// Write the data value by value. Skip pixels with out-of-range indices
			for( int col=0; col<lambda.length; col++) {
					for( int row=0; row<time.length; row++) {
						if( col < dat[row].length) v.setFloat( new int[] { col, row, 0, 0, 0}, dat[row][col]);
					}
			}

			// Same for auxiliary arrays
			m = new ArrayMultiArray( dat);
			v = nc.get( pressureV[i].getName());
			// Pressure and integration time are written per time row at depth, latitude and
			// longitude index 0.
			for( int row=0; row<time.length; row++) {
				v.setFloat( new int[] { row, 0, 0, 0}, pressure[row]);
			}
			m = new ArrayMultiArray( intT);
			v = nc.get( intTimeV[i].getName());
			for( int row=0; row<time.length; row++) {
				v.setFloat( new int[] { row, 0, 0, 0}, intT[row]);
			}
		}

		}
		finally {
		// Closing ends the write; process() has no other cleanup.
		nc.close();
		}
	}

	/**
	 * Expects the arguments in this order: mooring, calibration directory, output file, then one
	 * or more input files. Fewer than four arguments prints usage and exits with status 1.
	 */
	public static void main( String args[]) {
		if( args.length < 4) {
			System.err.println( "Usage: java org.pritador.hobilabs.hr.HRNetcdfArchive <mooring> <Directory containing cal files> <outfile> <infile1> <infile2> ...");
			System.exit(1);
		}

		File infile[] = new File[ args.length - 3];
		for( int i=3; i<args.length; i++) {
			infile[i-3] = new File( args[i]);
		}
		HRNetcdfArchive main = new HRNetcdfArchive( args[0], new File( args[1]), args[2], infile);

		// Any failure in processing prints the stack trace and exits with status 1, so scripts can
		// detect it.
		try {
			main.process();
		}
		catch( Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}

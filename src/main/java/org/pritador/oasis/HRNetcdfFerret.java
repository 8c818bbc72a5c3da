/*
 * Reads one or more Hobilabs binary data files and writes them as a single NetCDF file for a
 * mooring. process() first loads the mooring's position and depth offsets from mooring.properties
 * in the calibration directory. It then decodes each input file and drops packets with
 * out-of-range times. Next it picks the calibration file whose date matches the first packet and
 * builds one schema holding per-file time, wavelength, depth, pressure, integration-time and data
 * variables plus latitude and longitude. Finally it fills those variables in time order. main()
 * only parses arguments and calls process().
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
 * This class is used with HRBinaryDecoder to create a NetCDF file.
 * Both the NetCDF files are in the PRITADOR/timeSeries/mooring/hydrorad
 * format.
 *
 * <p>Usage: java org.pritador.hobilabs.hr.HRNetcdfFerret {@literal <}mooring{@literal >} {@literal <}Directory containing cal files{@literal >} {@literal <}outfile{@literal >} {@literal <}infile1{@literal >} {@literal <}infile2{@literal >} ...
 * @see org.pritador.hobilabs.HRBinaryDecoder
 * @see org.pritador.util.MathUtil
 * @see ucar.netcdf.NetcdfFile
 */
public class HRNetcdfFerret {

	File calDirectory;
	/**
	 * Sorted by path in the constructor; the first file decides the calibration file and the
	 * instrument global attributes.
	 */
	File[] infile;
	String outfile;
	String mooring;

	public HRNetcdfFerret(String mooring, File calDirectory, String outfile, File[] infile) {

		this.calDirectory = calDirectory;
		// Sorts the caller's array in place by pathname, so d[0] in process() is the lexically
		// first path.
		Arrays.sort(infile);
		this.infile = infile;
		this.outfile = outfile;
		// Lowercased so property keys built from it match lowercase keys; it is uppercased again
		// for the mooring global attribute.
		this.mooring = mooring.toLowerCase();
	}

	public void process() throws IOException, IllegalArgumentException {

		if (!calDirectory.isDirectory()) {
			throw new IllegalArgumentException(calDirectory.getCanonicalPath() + " is not a directory.");
		}

		Properties mooringProperties = new Properties();
		// A missing mooring.properties raises an IOException before any output file is created.
		BufferedInputStream mooringPropertiesStream = new BufferedInputStream(new FileInputStream(new File(calDirectory, "mooring.properties")));
		mooringProperties.load(mooringPropertiesStream);
		mooringPropertiesStream.close();

		// Missing keys fall back to -999, the same fill value the variables use. Each value sits
		// in a one-element array to match the length-1 latitude and longitude dimensions.
		float lat[] = new float[] {Float.parseFloat(mooringProperties.getProperty(mooring + ".latitude", "-999"))};
		float lon[] = new float[] {Float.parseFloat(mooringProperties.getProperty(mooring + ".longitude", "-999"))};

		// Decode the input data files.
		// Remove any spurious data from the list of packets.
		HRBinaryDecoder[] d = new HRBinaryDecoder[infile.length];

		for (int i = 0; i < d.length; i++) {
			d[i] = new HRBinaryDecoder(infile[i], false);
			d[i].decode();
			HRPacket[] buf = d[i].getData();
			int n = buf.length;

			// The first pass counts the survivors and marks rejects by zeroing RawTime. The second
			// pass can then copy by testing for zero into an array sized exactly.
			for (int j = 0; j < buf.length; j++) {

				// Flag those with bogus time as 0.
				if (buf[j].RawTime < 883612800 || buf[j].RawTime > 32503680000L) {
					n--;
					buf[j].RawTime = 0;
				}
			}

			// Copy data with valid times.
			HRPacket[] newBuf = new HRPacket[n];
			int newN = 0;

			for (int j = 0; j < buf.length; j++) {

				if (buf[j].RawTime != 0) {
					newBuf[newN] = buf[j];
					newN++;
				}
			}

			// All later steps read only the filtered packets from the decoder.
			d[i].setData(newBuf);
		}

		// Read the cal files in the directory whose name matches the data.
		String[] serialNumber0 = d[0].getSerialNumbers();
		String instrumentType0 = d[0].getInstrumentType();
		HRPacket[] data0 = d[0].getData();
		// Calibration files are chosen by the first file's instrument type and first serial
		// number. The time search below needs calTime ascending, which holds only when name order
		// matches date order.
		String[] calList = calDirectory.list(new HRCalFileNameFilter(instrumentType0.toLowerCase(), serialNumber0[0]));
		Arrays.sort(calList);
		HRCalibrationFileReader[] calFiles = new HRCalibrationFileReader[calList.length];
		double[] calTime = new double[calList.length];

		for (int i = 0; i < calList.length; i++) {
			calFiles[i] = new HRCalibrationFileReader(new File(calDirectory, calList[i]));
			// Takes the third dot-separated token of the name and reads its first eight characters
			// as a four-digit year, a two-digit month and a two-digit day. A name with fewer
			// tokens throws NoSuchElementException.
			StringTokenizer st3 = new StringTokenizer(calList[i], ".");
			String tmp = st3.nextToken();
			tmp = st3.nextToken();
			tmp = st3.nextToken();
			int year = Integer.parseInt(tmp.substring(0, 4));
			int month = Integer.parseInt(tmp.substring(4, 6));
			int date = Integer.parseInt(tmp.substring(6, 8));
			// Converted to seconds so it compares directly with RawTime.
			calTime[i] = new GmtCalendar(year, month, date).getTime().getTime() / 1000;
		}

		// Find the appropriate calFile to use based on the time.
		// If the data is older than the first cal file, use the first.
		// If the data is newer than the last cal file, use the last.
		// Start with the first cal file and check range up to the next to last file.
		int good = 0;

		// Only the first packet of the first file is tested. Example: with calTime {100, 200,
		// 300}, RawTime 50 picks 0, 250 picks 1, and 300 or more picks 2.
		if (data0[0].RawTime < calTime[0]) {
			good = 0;
		}
		else if (data0[0].RawTime >= calTime[calTime.length - 1]) {
			good = calTime.length - 1;
		}
		else {

			for (int i = 0; i < calTime.length - 1; i++) {

				if (data0[0].RawTime >= calTime[i] && data0[0].RawTime < calTime[i + 1]) {
					good = i;
					break;
				}
			}
		}

		// Define the Schema array.
		ProtoVariable[] schemaV = new ProtoVariable[2 + 6 * d.length];
		int n = 0;

		// Create the wavelength dimension and variable.
		Dimension[] lambdaD = new Dimension[infile.length];
                Attribute[] lambdaA = new Attribute[] {
                        new Attribute("long_name", "wavelength"),
                        new Attribute("units", "nanometers")
                };
		ProtoVariable[] lambdaV = new ProtoVariable[d.length];

		// Create the time dimension.
		Dimension[] timeD = new Dimension[infile.length];
		ProtoVariable[] timeV = new ProtoVariable[d.length];

		// Create the depth dimension.
		Dimension[] depthD = new Dimension[infile.length];
                Attribute[] depthA = new Attribute[] {
                        new Attribute("long_name", "Sensor depth"),
                        new Attribute("units", "meters"),
                        new Attribute("positive", "down")
                };
		ProtoVariable[] depthV = new ProtoVariable[d.length];

		for (int i = 0; i < d.length; i++) {
			HRPacket[] data = d[i].getData();

			// Get the data time, sort it, and eliminate duplicates.
			// (Currently ignoring multiple samples at same time.)
			double[] timeBuf = new double[data.length];

			for (int r = 0; r < data.length; r++) {
				timeBuf[r] = data[r].RawTime;
			}

			// Here only the count of distinct times is needed, to size the time dimension; the
			// same order is recomputed when writing.
			int[] timeOrder = MathUtil.uniqueSort(timeBuf);
			// Dimension and variable names are suffixed with the decoder's channel number, so the
			// input files' channel numbers must differ.
			timeD[i] = new Dimension("time" + d[i].getChannelNumber(), timeOrder.length);
                        Attribute[] timeA = new Attribute[] {
                                new Attribute("long_name", "Sample time (GMT) for " + d[i].getDataType() + " sensor"),
                                new Attribute("units", "seconds since 1970-01-01 00:00:00 GMT"),
                                new Attribute("_FillValue", -999.0D)
                        };
			timeV[i] = new ProtoVariable("time" + d[i].getChannelNumber(), Double.TYPE, new Dimension[] {timeD[i]}, timeA);
			schemaV[n] = timeV[i];
			n++;

			// Sized from the first packet's pixel count, which sets how many wavelength values
			// every row of this file gets.
			lambdaD[i] = new Dimension("wavelength" + d[i].getChannelNumber(), data[0].PixCount);
			lambdaV[i] = new ProtoVariable("wavelength" + d[i].getChannelNumber(), Float.TYPE, new Dimension[] {lambdaD[i]}, lambdaA);
			schemaV[n] = lambdaV[i];
                        n++;

			// Length 1: the file's whole record is reduced to one mean sensor depth.
			depthD[i] = new Dimension("depth" + d[i].getChannelNumber(), 1);
			depthV[i] = new ProtoVariable("depth" + d[i].getChannelNumber(), Float.TYPE, new Dimension[] {depthD[i]}, depthA);
			schemaV[n] = depthV[i];
                        n++;
		}

		Dimension latD = new Dimension("latitude", 1);
                Attribute[] latA = new Attribute[] {
                        new Attribute("long_name", "Latitude"),
                        new Attribute("units", "degrees_north")
                };
		ProtoVariable latV = new ProtoVariable("latitude", Float.TYPE, new Dimension[] {latD}, latA);
		schemaV[n] = latV;
		n++;

		Dimension lonD = new Dimension("longitude", 1);
                Attribute[] lonA = new Attribute[] {
                        new Attribute("long_name", "Longitude"),
                        new Attribute("units", "degrees_east")
                };
		ProtoVariable lonV = new ProtoVariable("longitude", Float.TYPE, new Dimension[] {lonD}, lonA);
		schemaV[n] = lonV;
		n++;

		// Add the global attributes.
		Attribute[] globalAtt = new Attribute[9];
		globalAtt[0] = new Attribute("conventions", "PRITADOR/timeSeries/mooring/hydrorad");
		globalAtt[1] = new Attribute("creationDate", (new Date()).toString());
		globalAtt[2] = new Attribute("lastModified", (new Date()).toString());
		globalAtt[3] = new Attribute("mooring", mooring.toUpperCase());
		globalAtt[4] = new Attribute("project", "Monterey Bay Time Series");
		globalAtt[5] = new Attribute("keywords", "spectroradiometer");
		globalAtt[6] = new Attribute("instrumentType", "Hobilabs " + instrumentType0);
		globalAtt[7] = new Attribute("serialNumber", serialNumber0[0]);
		// Records the name of the calibration file chosen by the time search above.
		globalAtt[8] = new Attribute("configurationFile", calList[good]);

		// Pressure variables
		ProtoVariable[] pressureV = new ProtoVariable[d.length];

		for (int i = 0; i < d.length; i++) {
                        // Depth, latitude and longitude are all length 1, so writes index this
                        // variable as {row, 0, 0, 0}.
                        pressureV[i] = new ProtoVariable("pressure" + d[i].getChannelNumber(), Float.TYPE, new Dimension[] {timeD[i], depthD[i], latD, lonD}, new Attribute[] {
                                new Attribute("long_name", "Pressure for channel " + d[i].getChannelNumber()),
                                new Attribute("units", "dbar"),
                                new Attribute("symbol", "Z"),
                                new Attribute("_FillValue", -999.0D),
                                new Attribute("missing_value", -999.0D)
                        });
			schemaV[n] = pressureV[i];
			n++;
		}

		// Integration time variables
		ProtoVariable[] intTimeV = new ProtoVariable[d.length];

		for (int i = 0; i < d.length; i++) {
                        intTimeV[i] = new ProtoVariable("intTime" + d[i].getChannelNumber(), Float.TYPE, new Dimension[] {timeD[i], depthD[i], latD, lonD}, new Attribute[] {
                                new Attribute("long_name", "Integration time for channel " + d[i].getChannelNumber()),
                                new Attribute("units", "seconds"),
                                new Attribute("symbol", "I"),
                                new Attribute("_FillValue", -999.0D),
                                new Attribute("missing_value", -999.0D)
                        });
			schemaV[n] = intTimeV[i];
			n++;
		}

		// Data variables
		// Create net cdf schema components.
		ProtoVariable[] dataV = new ProtoVariable[d.length];

		for (int i = 0; i < d.length; i++) {
                        // Named by the decoder's data type, with wavelength as the last index so
                        // each time row holds one spectrum.
                        dataV[i] = new ProtoVariable(d[i].getDataType(), Float.TYPE, new Dimension[] {timeD[i], latD, lonD, lambdaD[i]}, new Attribute[] {
                                new Attribute("long_name", d[i].getDataDescription()),
                                new Attribute("units", d[i].getUnits()),
                                new Attribute("symbol", d[i].getDataType()),
                                new Attribute("_FillValue", -999.0D),
                                new Attribute("missing_value", -999.0D)
                        });
			schemaV[n] = dataV[i];
			n++;
		}

		// Create the schema.
		Schema schema = new Schema(schemaV, globalAtt);

		// Create the NetCDF file.
		NetcdfFile nc = new NetcdfFile(outfile, true, true, schema);
		try {
		int[] origin1 = new int[] {0};
		MultiArray m = new ArrayMultiArray(lat);
		Variable v = nc.get(latV.getName());
		v.copyin(origin1, m);

		m = new ArrayMultiArray(lon);
		v = nc.get(lonV.getName());
		v.copyin(origin1, m);

		// Write out variables.
		for (int i = 0; i < d.length; i++) {
			HRPacket[] data = d[i].getData();
			String channel = d[i].getChannelNumber() + "";
			String instrumentType = d[i].getInstrumentType();

			// Calculate the pixel wavelengths.
			double[] lambda = HRUtil.calcWavelength(data[0], calFiles[good].getWave(channel));
			float[] lambdaF = new float[lambda.length];

			for (int j = 0; j < lambda.length; j++) {lambdaF[j] = (float)lambda[j];}

			// Get the data time, sort it, and eliminate duplicates.
			// (Currently ignoring multiple samples at same time.)
			double[] timeBuf = new double[data.length];

			for (int r = 0; r < data.length; r++) {timeBuf[r] = data[r].RawTime;}

			int[] timeOrder = MathUtil.uniqueSort(timeBuf);
			double[] time = new double[timeOrder.length];
			float[] temp = new float[timeOrder.length];
			float[] voltage = new float[timeOrder.length];
			float[] pressure = new float[timeOrder.length];
			float[] intT = new float[timeOrder.length];
			float[][] dat = new float[timeOrder.length][lambda.length];
			float[] depth = new float[] {0};

			// Example: mooring m1, instrument type HR4 and channel 2 give key
			// m1.hr4.depth_offset.ch2 after lowercasing; a missing key gives offset 0.
			String paramString = mooring + "." + instrumentType + "." + "depth_offset" + "." + "ch" + channel;
			float depthOffset = Float.parseFloat(mooringProperties.getProperty(paramString.toLowerCase(), "0"));

			// Sort data by time.
			for (int r = 0; r < timeOrder.length; r++) {
				// Row r takes the packet with the r-th distinct time, so every array written below
				// shares the order of the time variable.
				int index = timeOrder[r];
				time[r] = data[index].RawTime;
				temp[r] = (float)data[index].Temp;
				voltage[r] = (float)data[index].Voltage;
				pressure[r] = (float)data[index].Depth;
				intT[r] = data[index].IntTime;
				// Each row takes the packet's own pixel count, which may differ from the
				// wavelength count.
				dat[r] = new float[data[index].Pixel.length];

				for (int c = 0; c < dat[r].length; c++) {dat[r][c] = (float)data[index].Pixel[c];}

				// Sums the pressures so the mean can be taken after the loop.
				depth[0] += pressure[r];
			}

			// Example: pressures 10 and 12 with offset 1.5 give depth 11 + 1.5 = 12.5.
			depth[0] = depth[0] / timeOrder.length + depthOffset;

			// Write the wavelengths.
			m = new ArrayMultiArray(lambdaF);
			v = nc.get(lambdaV[i].getName());
			v.copyin(origin1, m);

			// Write the time and depth.
			m = new ArrayMultiArray(time);
			v = nc.get(timeV[i].getName());
			v.copyin(origin1, m);

			m = new ArrayMultiArray(depth);
			v = nc.get(depthV[i].getName());
			v.copyin(origin1, m);

			// Write the data.
			m = new ArrayMultiArray(dat);
			v = nc.get(dataV[i].getName());

			// Writes cell by cell; the row index matches the position in the time variable.
			for (int row = 0; row < time.length; row++) {
				try {

					for (int col = 0; col < lambdaF.length; col++) {
						v.setFloat(new int[] {row, 0, 0, col}, dat[row][col]);
					}
				}
				catch (ArrayIndexOutOfBoundsException e) {
					// Rows with fewer pixels than wavelengths are left partly filled.
				}
			}

			// Write the pressure.
			m = new ArrayMultiArray(dat);
			v = nc.get(pressureV[i].getName());

			// Only the time index varies; the other three dimensions have length 1.
			for (int row = 0; row < time.length; row++) {
				v.setFloat(new int[] {row, 0, 0, 0}, pressure[row]);
			}

			// Write the integration time.
			m = new ArrayMultiArray(intT);
			v = nc.get(intTimeV[i].getName());

			// Same indexing as pressure: one value per time row.
			for (int row = 0; row < time.length; row++) {
				v.setFloat(new int[] {row, 0, 0, 0}, intT[row]);
			}
		}

		}
		finally {
		nc.close();
		}
	}

	public static void main(String[] args) {

		// Fewer than four arguments means no input file; the program prints usage and exits with
		// status 1.
		if (args.length < 4) {
			System.err.println("Usage: java org.pritador.hobilabs.hr.HRNetcdfFerret <mooring> <Directory containing cal files> <outfile> <infile1> <infile2> ...");
			System.exit(1);
		}

		// Every argument after the first three is an input file.
		File[] infile = new File[args.length - 3];

		for (int i = 3; i < args.length; i++) {
			infile[i - 3] = new File(args[i]);
		}

		HRNetcdfFerret main = new HRNetcdfFerret(args[0], new File(args[1]), args[2], infile);

		try {
			main.process();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}

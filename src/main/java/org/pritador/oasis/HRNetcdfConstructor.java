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

import ucar.multiarray.ArrayMultiArray;
import ucar.multiarray.MultiArray;
import ucar.netcdf.Attribute;
import ucar.netcdf.Dimension;
import ucar.netcdf.NetcdfFile;
import ucar.netcdf.ProtoVariable;
import ucar.netcdf.Schema;
import ucar.netcdf.UnlimitedDimension;
import ucar.netcdf.Variable;

/**
 * This is a command line application to decode one or more Hobilabs binary
 * logger files and write them, with calibrated wavelengths, to a netCDF file.
 */

public class HRNetcdfConstructor {
	
	File calDirectory;
	File[] infile;
	String outfile;
	String mooring;

	public HRNetcdfConstructor(String mooring,File directory,String outfile,File[] infile) {
		
		calDirectory = directory;
		
		// The files are sorted by path, so d[0] is the lexically first file. Its instrument type
		// and first serial number choose the cal files and fill the global attributes.
		Arrays.sort(infile);
			
		this.infile = infile;
		this.outfile = outfile;
		// The mooring name is lowercased because the property keys are looked up as
		// "<mooring>.latitude" and "<mooring>.longitude". A missing key yields -999, the same
		// value used as _FillValue.
		this.mooring = mooring.toLowerCase();
		}

	public void process() throws IOException, IllegalArgumentException {
		
		if(!calDirectory.isDirectory())
			throw new IllegalArgumentException(calDirectory.getCanonicalPath()+" is not a directory.");
		
		Properties mooringProperties = new Properties();
		
		BufferedInputStream mooringPropertiesStream = new BufferedInputStream(new FileInputStream(new File(calDirectory,"mooring.properties")));
	
		mooringProperties.load(mooringPropertiesStream);
		
		mooringPropertiesStream.close();
		
		float lat[] = {Float.parseFloat(mooringProperties.getProperty(mooring+".latitude","-999"))};
		float lon[] = {Float.parseFloat(mooringProperties.getProperty(mooring+".longitude","-999"))};

		HRBinaryDecoder[] d= new HRBinaryDecoder[infile.length];
				
		for(int i=0;i<d.length;i++) {		// get the time series arrays
			d[i] = new HRBinaryDecoder(infile[i],false);
			d[i].decode();
			HRPacket[] buf = d[i].getData();
			int n = buf.length;
			
			for(int j=0;j<buf.length;j++) { // check for impossible dates
				// A packet whose RawTime is below this threshold is flagged by setting RawTime to
				// 0, and n counts the survivors. The copy loop below treats 0 as the marker, so
				// both loops must agree on it or newBuf is over- or under-filled.
				if(buf[j].RawTime < 883612800) {
					n--;
					buf[j].RawTime=0;
				}	
			}
			
			HRPacket[] newBuf = new HRPacket[n];
			int newN=0;
			for(int j=0;j<buf.length;j++) { // get rid of impossible dates
				if(buf[j].RawTime != 0) {
					newBuf[newN] = buf[j];
					newN++;
				}	
			}
			d[i].setData(newBuf);
		}
			
		String[] serialNumber0 = d[0].getSerialNumbers();
		String instrumentType0 = d[0].getInstrumentType();
		HRPacket[] data0 = d[0].getData();

		// The cal files are filtered by instrument type and the first serial number of file 0.
		// Sorting the names puts calTime in date order, as long as the names differ only in their
		// date token.
		String[] calList = calDirectory.list(new HRCalFileNameFilter(instrumentType0.toLowerCase(),serialNumber0[0]));

		Arrays.sort(calList);
		HRCalibrationFileReader[] calFiles = new HRCalibrationFileReader[calList.length];
			
		double[] calTime = new double[calList.length];
			
		for(int i=0;i<calList.length; i++) {
				
			calFiles[i] = new HRCalibrationFileReader(new File(calDirectory,calList[i]));
				
		// the third dot-separated token of the cal file name holds its date (yyyyMMdd)
				
			StringTokenizer st3 = new StringTokenizer(calList[i],".");
			// The first two tokens are skipped, and the third must begin with an 8-digit yyyyMMdd
			// date or the parsing below throws.
			String tmp = st3.nextToken();
			tmp = st3.nextToken();
			tmp = st3.nextToken();
				
			int year = Integer.parseInt(tmp.substring(0, 4));
			int month = Integer.parseInt(tmp.substring(4, 6));
			int date = Integer.parseInt(tmp.substring(6, 8));

			// The date is converted from milliseconds to seconds so it compares directly with
			// RawTime.
			calTime[i] = new GmtCalendar(year,month,date).getTime().getTime()/1000L;
			}
			
		int good = 0;
	
		// Only the first packet of the first file picks the cal file, and that one file supplies
		// wavelengths for every channel. This fails if file 0 has no packets left after filtering,
		// or if no cal file matched.
		if(data0[0].RawTime < calTime[0]) {					// choose first cal file
		
			good = 0;	
		}
		else if(data0[0].RawTime>= calTime[calTime.length-1]) {	// choose last cal file
			
			good = calTime.length-1;
		}
		else {												// choose middle cal file
	
			for(int i=0;i<calTime.length-1;i++) {
				// The intervals are half-open, [calTime[i], calTime[i+1]), so a scan taken exactly
				// on a cal date uses that day's file.
				if(data0[0].RawTime >= calTime[i] && data0[0].RawTime < calTime[i+1]) {
				
					good = i;
				 	break;
				}
			}
		}

	// build netCDF file
		
		ProtoVariable[] schemaV;
		int n=0;		// used to keep track of how many variables we have so far		
	
		// There are 3 shared variables (time, latitude, longitude) plus 6 per channel: wavelength,
		// depth, timeN, pressure, intTime and data. Two channels give 15. Adding a variable means
		// changing this count.
		schemaV = new ProtoVariable[3+6*d.length];
		Dimension timeD = new UnlimitedDimension("time");
		Attribute[] timeA = {new Attribute("long_name","time GMT"),
									  new Attribute("units","seconds since 1970-01-01 00:00:00")
									 };
	
		ProtoVariable timeV = new ProtoVariable("time", double.class, new Dimension[] {timeD}, timeA);

		schemaV[n] = timeV;	
		n++;		

		Dimension[] lambdaD = new Dimension[infile.length];	
		Attribute[] lambdaA = {	new Attribute("long_name","wavelength"),
								new Attribute("units","nanometers")
						   };
		ProtoVariable[] lambdaV = new ProtoVariable[d.length];
									 
		Dimension[] depthD = new Dimension[infile.length];
		Attribute[] depthA = {new Attribute("long_name","Sensor depth"),
							  new Attribute("units","meters")
							 };
		ProtoVariable[] depthV = new ProtoVariable[d.length];
	
		ProtoVariable[] timeXV = new ProtoVariable[d.length];
	
		for(int i=0;i<d.length;i++) {
										
			HRPacket[] data = d[i].getData();
			
			// Dimension and variable names are suffixed with the channel number, so two inputs
			// with the same channel would produce clashing names.
			lambdaD[i] = new Dimension("wavelength"+d[i].getChannelNumber(), //dimension for each
											 data[0].PixCount);					   // sensor samples
	
			lambdaV[i] = new ProtoVariable("wavelength"+d[i].getChannelNumber(), float.class, new Dimension[] {lambdaD[i]}, lambdaA);
				
			schemaV[n] = lambdaV[i];	
			n++;

							
			depthD[i] = new Dimension("depth"+d[i].getChannelNumber(), 1);

			depthV[i] = new ProtoVariable("depth"+d[i].getChannelNumber(), float.class, new Dimension[] {depthD[i]}, depthA);
			
			schemaV[n] = depthV[i];	
			n++;								

			// make time axis

			Attribute[] timeXA = {new Attribute("long_name","Sample time for "+d[i].getDataType()+" sensor"),
								  new Attribute("units","seconds since 1970-01-01 00:00:00"),
								  new Attribute("_FillValue",-999.)
								 };

	
			timeXV[i] = new ProtoVariable("time"+d[i].getChannelNumber(), double.class, new Dimension[] {timeD}, timeXA);

			schemaV[n] = timeXV[i];	
			n++;
		}
			
		Dimension latD = new Dimension("latitude", 1);
		Attribute[] latA = {new Attribute("long_name","Latitude"),
							  new Attribute("units","degrees_north")
							 };

		ProtoVariable latV = new ProtoVariable("latitude", float.class, new Dimension[] {latD}, latA);

		schemaV[n] = latV;			
		n++;
		
		Dimension lonD = new Dimension("longitude", 1);
		Attribute[] lonA = {new Attribute("long_name","Longitude"),
							  new Attribute("units","degrees_east")
							 };

		ProtoVariable lonV = new ProtoVariable("longitude", float.class, new Dimension[] {lonD}, lonA);
	
		schemaV[n] = lonV;	
		n++;
				
		Attribute[] globalAtt = {new Attribute("conventions","PRITADOR/timeSeries/mooring/hydrorad"),
									new Attribute("creationDate", new Date().toString()),
									new Attribute("lastModified", new Date().toString()),
									new Attribute("mooring",mooring.toUpperCase()),
									new Attribute("project","Monterey Bay Time Series"),
									new Attribute("keywords","spectroradiometer"),
									new Attribute("instrumentType","Hobilabs "+instrumentType0),
									new Attribute("serialNumber",serialNumber0[0]),
									new Attribute("configurationFile",calList[good])
									
								};

		ProtoVariable[] pressureV = new ProtoVariable[d.length];
	
		for(int i=0;i<d.length;i++) {		
			
			pressureV[i] = new ProtoVariable("pressure"+d[i].getChannelNumber(), float.class, new Dimension[] {timeD,depthD[i],latD,lonD}, 
				new Attribute[] {new Attribute("long_name","Pressure for channel "+d[i].getChannelNumber()),
								 new Attribute("units","dbar"),
								 new Attribute("symbol","Z"),
								 new Attribute("_FillValue",-999.),
								 new Attribute("missing_value",-999.)
		 				}	
			);	
			
			schemaV[n] = pressureV[i];
			n++;
		}	
		
		ProtoVariable[] intTimeV = new ProtoVariable[d.length];
	
		for(int i=0;i<d.length;i++) {		
 			
			intTimeV[i] = new ProtoVariable("intTime"+d[i].getChannelNumber(), float.class, new Dimension[] {timeD,depthD[i],latD,lonD}, 
				new Attribute[] {new Attribute("long_name","Integration time for channel "+d[i].getChannelNumber()),
								 new Attribute("units","seconds"),
								 new Attribute("symbol","I"),
								 new Attribute("_FillValue",-999.),
								 new Attribute("missing_value",-999.)
 				}	
			);	
			
			schemaV[n] = intTimeV[i];
			n++;
		}	
	
		ProtoVariable[] dataV = new ProtoVariable[d.length];
		
		for(int i=0;i<d.length;i++) {
	
			dataV[i] = new ProtoVariable(d[i].getDataType(), float.class, new Dimension[] {timeD,lambdaD[i],depthD[i],latD,lonD}, 
										 new Attribute[] {new Attribute("long_name",d[i].getDataDescription()),
														  new Attribute("units",d[i].getUnits()),
														  new Attribute("symbol",d[i].getDataType()),
										   				  new Attribute("_FillValue",-999.),
										   				  new Attribute("missing_value",-999.)
									  				}	
										);	
		
			schemaV[n] = dataV[i];
			n++;
		}
		
		Schema schema = new Schema(schemaV, globalAtt);
		// The file is created with the full schema up front. All later writes go to these named
		// variables, and records are added along the unlimited time dimension.
		NetcdfFile nc = new NetcdfFile(outfile, true, true, schema); // automagically creates a file with zero length records
		try {
		
	// load in the data
		
		int[] origin1 = {0};
		
		int timeLength = 0;
		int timeIndex = 0;
		double[] timeBase;
		
		// The strict > keeps the earliest file when lengths tie. Its timestamps become the common
		// time axis that every channel is snapped to.
		for(int i=0;i<d.length;i++) {		// get the largest time series array
			HRPacket[] data = d[i].getData(); 
			if(data.length > timeLength) {
				timeLength = data.length;
				timeIndex = i;
			}	
		}
		
		HRPacket[] buf = d[timeIndex].getData();
		
		timeBase = new double[buf.length];

		for(int r=0;r<buf.length;r++) {
			// timeBase and each channel's time[] hold RawTime as it is, so binarySearch can find
			// exact matches.
			timeBase[r] = buf[r].RawTime;
		}
		
		MultiArray m = new ArrayMultiArray(timeBase);
		Variable v = nc.get(timeV.getName());
		// Only the longest series is written to "time". Each channel's own sample times go to its
		// timeN variable at the matched index.
		v.copyin(origin1, m);	// the largest time series is used as the common time base
		
		m = new ArrayMultiArray(lat);
		v = nc.get(latV.getName());
		v.copyin(origin1, m);
		
		m = new ArrayMultiArray(lon);
		v = nc.get(lonV.getName());
		v.copyin(origin1, m);
		
		for(int i=0;i<d.length;i++) {
				
			HRPacket[] data = d[i].getData();
				
			String channel = d[i].getChannelNumber()+"";
			
			double[] lambda = HRUtil.calcWavelength(data[0], calFiles[good].getWave(channel));
				
			float[] lambdaF = new float[lambda.length];
				
			for(int j=0;j<lambda.length;j++) lambdaF[j] = (float)lambda[j];
			
			double[] time = new double[data.length];
			float[] temp = new float[data.length];
			float[] voltage = new float[data.length];
			float[] pressure = new float[data.length];
			float[] intT = new float[data.length];
			float[][] dat = new float[data.length][lambda.length];
		
			// This is a one-element array because the depth variable has a dimension of length 1.
			float[] depth = {0f}; 
	
			for(int r=0;r<data.length;r++) { // go through each scan and seperate out the environmental
									 	 	 // information from the spectral data at the same time
				time[r] = data[r].RawTime;
				temp[r] = (float)data[r].Temp;
				voltage[r] = (float)data[r].Voltage;
				pressure[r] = (float)data[r].Depth;	
				intT[r] = data[r].IntTime;	
		
				// This replaces the preallocated row with one sized to this scan's pixel count.
				dat[r] = new float[data[r].Pixel.length];
				for(int c=0;c<dat[r].length;c++) {
					dat[r][c] = (float)data[r].Pixel[c];
				}
				// Pressures are summed here and divided by the scan count below to give one mean
				// depth per channel. An empty file gives 0/0, which is NaN.
				depth[0] += pressure[r];
			}
				
			// sensor depth is the mean pressure
				
			depth[0] /= data.length;	

			m = new ArrayMultiArray(depth);
			v = nc.get(depthV[i].getName());
			v.copyin(origin1, m);
				
			m = new ArrayMultiArray(lambdaF);
			v = nc.get(lambdaV[i].getName());
			v.copyin(origin1, m);
				
			for(int k=0;k<time.length;k++) {
					
				// The search assumes timeBase is ascending, which relies on the packets of the
				// longest file being in time order. A miss returns -(insertionPoint)-1.
				int index = Arrays.binarySearch(timeBase, time[k]);
				
				// A result of exactly -1 means the sample is earlier than every base time. It
				// stays negative and the sample is not written. Otherwise the insertion point is
				// moved to whichever neighbour is closer, and ties go to the later one; a sample
				// later than every base time goes to the last record.
				if(index < -1) { // fix up the index - if we can't find an exact match,
						 	   // choose the closest one
					index = -(index+1);
					if(index < timeBase.length && index > 0) {
						double dt1 = Math.abs(timeBase[index-1]-time[k]);
						double dt2 = Math.abs(timeBase[index]-time[k]);
						if(dt1<dt2) index--;
					}	
					else if(index == timeBase.length) index--;
				}	
				if(index >= 0){	
					int[] origin_4 = {index,0,0,0};
					int[] origin_1 = {index};
		
					m = new ArrayMultiArray(dat);
		
					v = nc.get(dataV[i].getName());
				
					// This writes up to lambdaF.length values from row k; a scan with fewer pixels
					// leaves the rest of its record filled.
					for(int ii=0;ii<lambdaF.length;ii++) 
						if(ii < dat[k].length) v.setFloat(new int[] {index,ii,0,0,0}, dat[k][ii]);
							
					v = nc.get(timeXV[i].getName());
					v.setDouble(origin_1, time[k]);
						
					v = nc.get(pressureV[i].getName());
					v.setFloat(origin_4, pressure[k]);
			
					v = nc.get(intTimeV[i].getName());
					v.setFloat(origin_4, intT[k]);
				}
			}				
		}
		} finally {
		nc.close();
		}
	
	} // end of process()


	/**
		This is a command line tool!
	*/
	
	static public void main(String[] args) {

		if(args.length < 4) {
			System.err.println("Usage: java org.pritador.hobilabs.hr.HRNetcdfConstructor <mooring> <Directory containing cal files> <outfile> <infile1> <infile2> ...");
		 	System.exit(1);
		}

		File[] infile = new File[args.length-3];	
				
		for(int i=3;i<args.length;i++) {			// load in the hobi-labs logger data
			infile[i-3] = new File(args[i]);
		}	
				
		HRNetcdfConstructor main = new HRNetcdfConstructor(args[0],new File(args[1]),args[2],infile);
				
		try {		
			main.process();
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	} // end of main() 
}

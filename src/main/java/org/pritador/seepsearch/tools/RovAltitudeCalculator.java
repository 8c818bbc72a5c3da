/*
 * Rewrites each comma-delimited navigation file under the data root into the output tree with a
 * fixed set of columns. Depth is computed from pressure and latitude. Altitude and bottom depth
 * come from the file's own columns when present, and otherwise from the bathymetry grid cell at
 * the position, projected to UTM first when the base class is set to UTM. The constructor loads
 * the grid through the superclass and then runs the output component's walk, which creates the
 * output directories before any file is written. The inherited process() walks every file, and
 * process(String) handles one.
 */
package org.pritador.seepsearch.tools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import org.pritador.gis.util.GisUtil;
import org.pritador.io.DelimitedFile;
import org.pritador.seepsearch.grid.GridException;
import org.pritador.seepsearch.grid.RasterGrid;
import org.pritador.util.MathUtil;
import org.pritador.util.OceanUtil;

public class RovAltitudeCalculator extends RovBathymetryProcess{
    
    private RasterGrid grid;
    RovNavFileOutputComponent oc;
    /**
     * Fixes both the header and the column order of every output file.
     */
    private String[] outputColumnNames={
        "Year",
		"Day",
		"Time",
		"Usec",
		"Lat",
		"Lon",
		"Pres",
		"Head",
		"Alti",
		"Pitch",
		"Roll",
		"PosFlag",
		"PresFlag",
		"HeadFlag",
		"AltiFlag",
		"AttitFlag",
		"Depth",    
		"BottomDepth"    
    };
    /**
     * Decimal places per output column, matched to outputColumnNames by index, so both arrays must
     * keep the same length and order. For example, Lat and Lon get 6 and Depth gets 2.
     */
    private int[] precision={
	    0,0,0,0,6,6,2,1,2,1,1,0,0,0,0,0,2,2
	};
	/**
	 * For each output column, its index in the current input header, or -1 if absent. It is
	 * rebuilt for each file.
	 */
	private int[] columnIndices;
    /** Use the provided altitudes? */
    private boolean overwrite=false;
    
    public RovAltitudeCalculator(String rovDataPath, String outputPath, String gridPath)throws
    GridException, IOException{
	super(rovDataPath, gridPath);
	oc=new RovNavFileOutputComponent(rovDataPath);
	oc.setOutputPath(outputPath);
	// Runs only after setOutputPath, because the directories it creates are derived from the
	// output path.
	oc.process();
    
    }
    
    public void internalProcess(File file){
	// An IOException is printed instead of thrown, so one unwritable file does not stop the
	// directory walk.
	try{
	calculate(file);}
	catch(IOException e){e.printStackTrace();}
    }
    
    public void process(String file){
	internalProcess(new File(file));
    }
    
    private void calculate(File file)throws IOException{
	//read the original data
	DelimitedFile f=null;
	
	try{
	 f=new DelimitedFile(file);
	 f.setCommentTag("#");
	 f.setHasColumnNames(true);
	 f.setDelimiter(",");
	 f.read();
	}
	catch(IOException e){System.err.println("Unable to read "+f.getFile().getName());return;}
	double[][] d=f.getData();
	//find the index for lat, lon, and pres columns
	List list=Arrays.asList(f.getColumnNames());
	columnIndices=new int[outputColumnNames.length];
	for(int i=0; i<outputColumnNames.length; i++)columnIndices[i]=
		list.indexOf(outputColumnNames[i]);
	int lat=list.indexOf("Lat");
	int lon=list.indexOf("Lon");
	int pres=list.indexOf("Pres");
	// A column named Alti2 takes priority over Alti when both exist.
	int altiIndex=list.indexOf("Alti2");
	if(altiIndex==-1)altiIndex=list.indexOf("Alti");
	int bottomDepthIndex=list.indexOf("BottomDepth");
	// BenthicZ serves as the bottom depth column when BottomDepth is missing.
	if(bottomDepthIndex==-1)bottomDepthIndex=list.indexOf("BenthicZ");
	
	//check to see if the file is navigation data
	if(lat==-1 || lon==-1 || pres==-1){
		System.err.println(f.getFile().getName()+" is not an ROV "+
		    "navigation file...skipping");
		return;    
	}
	//hold the calculated data
	double[] depth = new double[f.getNumOfRows()];
	double[] altitude = new double[f.getNumOfRows()];
	double[] bottomDepth = new double[f.getNumOfRows()];
	
	//deal with the altimeter data.
	grid=reader.getGrid();
	float[][] gridData=grid.getZ();
	Rectangle2D r=grid.getRectangle2D();
	Point2D point;
	boolean insideGrid=false;
	int rowIndex=0;
	int columnIndex=0;
	for(int i=0; i<f.getNumOfRows(); i++){

			double p=d[i][pres];
			double lt=d[i][lat];
			double ln=d[i][lon];
			Point2D geo=new Point2D.Double(ln, lt);
			depth[i]=OceanUtil.pressureToDepth(p, lt);
		//get the x and y of this point
			if(isUtm()){
				// Projection uses the zone set on the base class (default 10). Otherwise the point
				// stays as x=longitude, y=latitude, so the grid must be in the same coordinates as
				// the choice made here.
				point=GisUtil.geoToUtm(ln, lt, getUtmZone());
			}
			else{
				point=geo;
			}	
			//calculate the altitude
			altitude[i]=Double.NaN;
			bottomDepth[i]=Double.NaN;
			//is the point within the grid
			if(r.contains(point)){
				// MathUtil.near is applied to the grid's Y axis for the row and its X axis for the
				// column.
				rowIndex=MathUtil.near(grid.getY(), point.getY());
				columnIndex=MathUtil.near(grid.getX(), point.getX());
			    insideGrid=true;  
			}
			else{
				rowIndex=-1;
				columnIndex=-1;
				insideGrid=false;  
			}
			// A non-NaN altitude in the file wins unless overwrite is set. Otherwise the grid
			// supplies it as absolute grid depth minus vehicle depth. For example, a cell of -850
			// and a depth of 845 give 5.
			if(!overwrite && altiIndex!=-1 && !Double.isNaN(d[i][altiIndex]))
				altitude[i]=d[i][altiIndex];
			else if(insideGrid){
				try{
					altitude[i]=Math.abs(gridData[rowIndex][columnIndex])-depth[i];
				}
				catch(ArrayIndexOutOfBoundsException e){
					System.out.println(" Error accessing grid["+rowIndex+"]["+
					    columnIndex+"]");
					e.printStackTrace();
					System.exit(-1);
				}
			}
			// The bottom depth value is forced positive whether the file or the grid stores depth
			// as negative elevation.
			if(bottomDepthIndex!=-1 && !Double.isNaN(d[i][bottomDepthIndex]))
				bottomDepth[i]=Math.abs(d[i][bottomDepthIndex]);
			else if(insideGrid)
				bottomDepth[i]=Math.abs(gridData[rowIndex][columnIndex]);
	}
		
		write(f, depth, altitude, bottomDepth);
    
    }
     
    
    /**
    * Writes the output columns of the navigation file, replacing the altitude,
    * depth and bottom depth columns with the given values.
    */
    private void write(DelimitedFile df, double[] depth, double[] altitude,
    	double[] bottomDepth)
    throws IOException{
	double[][] data = df.getData();
	String delimiter=df.getDelimiter();
	
	// The output file has the same path below the output root as the input has below the data
	// root.
	File output=oc.getOutputFile(df.getFile());	
	BufferedWriter writer=new BufferedWriter(new FileWriter(output));
	NumberFormat nf=new DecimalFormat();
	    // Grouping is off so large numbers are not split by commas that would collide with the
	    // comma delimiter.
	    nf.setGroupingUsed(false);
	    nf.setMaximumFractionDigits(0);
	    nf.setMinimumFractionDigits(0);
	    nf.setMinimumIntegerDigits(1);
	//make the column headers
	for(int i=0; i<outputColumnNames.length; i++){
	    writer.write(outputColumnNames[i]);
	    if(i<outputColumnNames.length-1)writer.write(delimiter);
	}
	writer.newLine();
		for(int row=0; row<df.getNumOfRows(); row++){
			for(int column=0; column<outputColumnNames.length; column++){
			    // Precision is reset per column because one formatter is shared by all columns.
			    nf.setMaximumFractionDigits(precision[column]);
			    nf.setMinimumFractionDigits(precision[column]);
			    	    // Alti, Depth and BottomDepth (matched ignoring case) take the computed
			    	    // arrays. Other columns are copied through columnIndices, and a column
			    	    // missing from the input is written as NaN.
			    	    if(outputColumnNames[column].equalsIgnoreCase("Alti"))
					write(writer, nf, altitude[row]);
			    else if(outputColumnNames[column].equalsIgnoreCase("Depth"))
					write(writer, nf, depth[row]);
				else if(outputColumnNames[column].equalsIgnoreCase("BottomDepth"))
					write(writer, nf, bottomDepth[row]);
				else if(columnIndices[column]!=-1)
					write(writer, nf, data[row][columnIndices[column]]);
				else
					write(writer, nf, Double.NaN);	
				
				if(column<outputColumnNames.length-1)writer.write(delimiter);
				
			}
		    writer.newLine();
		}
	writer.flush();
	writer.close();	
    }
    
    public void setRovDataPath(String path){
	super.setRovDataPath(path);
	// Builds a new output component for the new root and reruns its directory walk.
	oc=new RovNavFileOutputComponent(path);
	try{oc.process();}
	catch(IOException e){e.printStackTrace();}
    }
    
    private void write(Writer writer, NumberFormat nf, double d) throws
    IOException{

	// NaN is written as the literal text "NaN" instead of going through the formatter.
	if(Double.isNaN(d)){
	    writer.write("NaN");
	    return;    
	}
	else writer.write(nf.format(d));
    
    }
    
    /**
     * Passing true makes grid-derived altitudes replace any Alti or Alti2 values already in the
     * file.
     */
    public void overWriteExistingAltitudes(boolean overwrite){
	this.overwrite=overwrite;
    }
 
}

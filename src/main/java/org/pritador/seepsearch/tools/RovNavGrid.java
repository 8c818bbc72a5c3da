/*
 * Builds one grid from navigation files on the extent of a reference grid read through
 * AsciiNullGridReader. For each year 1989 through 2001, every entry in that year's vnta and tibr
 * folders goes to GridUtil.populateGeoGridWithGeoNavData together with an altitude filter and UTM
 * zone 10. The same grid object collects all years, and it is written only once, after 2001, to a
 * file whose name carries the maximum altitude.
 */
package org.pritador.seepsearch.tools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JProgressBar;

import org.pritador.seepsearch.core.RovAltitudeFilter;
import org.pritador.seepsearch.grid.AsciiNullGridReader;
import org.pritador.seepsearch.grid.AsciiRasterGridWriter;
import org.pritador.seepsearch.grid.GridException;
import org.pritador.seepsearch.grid.GridUtil;
import org.pritador.seepsearch.grid.RasterGrid;
import org.pritador.swing.FileProgressFrame;

public class RovNavGrid{
    
    /**
     * Accumulates navigation data from 1989 to 2001 into one grid on the reference grid's extent,
     * in its UTM zone, and writes it once after the last year.
     */
    private void createGrid(double maxAltitude)throws IOException, GridException{
      
      int utmZone=10;
	//create the suffix
	NumberFormat n=new DecimalFormat();
	n.setMaximumFractionDigits(0);
	// With maxAltitude 30.4 the formatter drops the fraction, giving the suffix "_lt30m".
	String suffix="_lt"+n.format(maxAltitude)+"m";
	
	//read in grid just to use its extent
	File gridFile=new File("s:/jdoe/projects/200010/gisdata/utm/monterey.asc");
	AsciiNullGridReader nr=new AsciiNullGridReader(gridFile);
	nr.read();
	RasterGrid grid=nr.getGrid();
	RovAltitudeFilter f=new RovAltitudeFilter();
	f.setMaxAltitude(maxAltitude);
	f.setMinAltitude(Double.NaN);
	
	
	for(int i=1989; i<2002; i++){
	    // The output path is the same in every year; it is only used when writing after the 2001
	    // pass.
	    File output=new File("s:/jdoe/projects/200010/rovdata/grids/ascii", "rovUtm"+suffix+".asc");
	    File a=new File("c:/temp/test/", i+"");
	    File vnta=new File(a, "vnta");
	    File tibr=new File(a, "tibr");
	    File[] vntaFiles=null;
	    if(vnta.exists())vntaFiles=vnta.listFiles();
	    File[] tibrFiles=null;
	    if(tibr.exists())tibrFiles=tibr.listFiles();
	    File[] files=null;
	    if(vntaFiles!=null & tibrFiles!=null){
	    	files=new File[vntaFiles.length+tibrFiles.length];
	    	System.arraycopy(vntaFiles,0, files,0,vntaFiles.length);
	    	System.arraycopy(tibrFiles,0, files,vntaFiles.length,tibrFiles.length);
	    }
	    else if(vntaFiles==null&tibrFiles!=null){
	    	files=tibrFiles;
	    }
	    else if(vntaFiles!=null&tibrFiles==null){
	    	files=vntaFiles;
	    }
	    else files=new File[0];	// a year without navigation files still writes at 2001
	    //show the progress bar
	    FileProgressFrame findLatLonAltiProgressFrame=new FileProgressFrame();
	    JProgressBar findLatLonProgressBar=findLatLonAltiProgressFrame.getJProgressBar();
	    findLatLonProgressBar.setStringPainted(true);
	    findLatLonProgressBar.setMinimum(0);
	    // One step beyond the file count is kept for the write at the end of the year.
	    findLatLonProgressBar.setMaximum(files.length+1);
	    findLatLonProgressBar.setValue(0);
	    findLatLonAltiProgressFrame.pack();
	    findLatLonAltiProgressFrame.setVisible(true);
	    //iterate over all navafiles 
	    for(int j=0; j<files.length; j++){
		findLatLonProgressBar.setValue(j);
		findLatLonProgressBar.setString(files[j].getName());
		Dimension d=findLatLonProgressBar.getSize();
		Rectangle r=new Rectangle(0,0, d.width, d.height);
		findLatLonProgressBar.paintImmediately(r);
		//iterate over all navafiles for current year updating grid as needed
	
		    GridUtil.populateGeoGridWithGeoNavData(grid, files[j], f, utmZone);
	    }
		
	    findLatLonProgressBar.setValue(files.length);
	    findLatLonProgressBar.setString("Writing "+output.getName());
	    Dimension d=findLatLonProgressBar.getSize();
	    Rectangle r=new Rectangle(0,0, d.width, d.height);
	    findLatLonProgressBar.paintImmediately(r);
	    // Writing only after the final year means the file holds all years together.
	    if(i==2001){
	    AsciiRasterGridWriter w=new AsciiRasterGridWriter(output);
	    w.write(grid,0,7);
	    }
	    findLatLonProgressBar.setValue(files.length+1);
	    findLatLonProgressBar.setString("");
	    findLatLonProgressBar=null;
	    // Each year opens its own progress frame and disposes it here.
	    findLatLonAltiProgressFrame.dispose();
	    findLatLonAltiProgressFrame=null;
	}
   
    }
    
    
    public static void main(String[] args){
	RovNavGrid g=new RovNavGrid();
	// The command-line argument is the maximum altitude passed to the filter.
	try{g.createGrid(Double.parseDouble(args[0]));}
	catch(Exception e){e.printStackTrace();System.exit(1);}
	finally{System.exit(0);}
    }

}

/*
 * Extends the navigation file walk with a bathymetry grid that is read once when the object is
 * built, plus UTM settings for subclasses that project positions onto it. UTM is off by default
 * and the zone defaults to 10. The grid is read on the calling thread, with the inherited progress
 * frame showing a single-step bar during the read.
 */
package org.pritador.seepsearch.tools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

import org.pritador.seepsearch.grid.AsciiRasterGridReader;
import org.pritador.seepsearch.grid.GridException;

public abstract class RovBathymetryProcess extends RovNavFileProcess{

    protected AsciiRasterGridReader reader;
    private int utmZone=10;
    private boolean utm=false; 
  
    
    public RovBathymetryProcess(String path, String grid)throws IOException,
					     GridException{
    //set the path to the rov navigation data files
	super(path);
	// The grid is read here, so a bad grid path fails the constructor with the reader's exception.
	setAsciiBathymetryGrid(grid);
     //load the grid
    }
    
    public void setAsciiBathymetryGrid(String file)throws GridException,
						 IOException{
	//show the progress bar
	progressBar.setStringPainted(true);
	progressBar.setMinimum(0);
	progressBar.setMaximum(1);
	progressBar.setValue(0);
	progressFrame.pack();
	String label="Reading grid "+file;
	progressBar.setString(label);
	progressFrame.setVisible(true);
	Dimension d=progressBar.getSize();
	Rectangle r=new Rectangle(0,0, d.width, d.height);
	// Paints at once so the "Reading grid" label is visible before the read blocks the calling
	// thread.
	progressBar.paintImmediately(r);
	reader=new AsciiRasterGridReader(file);
	reader.read();
	progressBar.setString("Completed");
	progressBar.setValue(1);
	progressBar.paintImmediately(r);
	progressFrame.setVisible(false);
    }
    
    public String getAsciiBathymetryGrid(){
	// Returns null until a grid has been read.
	return reader!=null ? reader.getFile().getAbsolutePath():null;
    }

    public int getUtmZone() {
      return utmZone;
    }

    public void setUtmZone(int utmZone) {
      this.utmZone = utmZone;
    }

    public void setUtm(boolean utm) {
      this.utm = utm;
    }

    public boolean isUtm() {
      return utm;
    }
}

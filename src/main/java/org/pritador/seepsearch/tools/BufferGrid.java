/*
 * Sums a spread-out version of an ASCII raster into a second grid. The arguments are input path,
 * output path, buffer half-width and minimum value. The input file is read twice: once as values
 * through AsciiRasterGridReader and once through AsciiNullGridReader, whose grid is the one that
 * collects the sums. Each cell whose value is at least the minimum adds that value to every cell
 * of the second grid within a square of half-width buffer around it. The edges clip that square,
 * and the summed grid is written to the output path.
 */
package org.pritador.seepsearch.tools;

import java.io.IOException;

import org.pritador.seepsearch.grid.AsciiNullGridReader;
import org.pritador.seepsearch.grid.AsciiRasterGridReader;
import org.pritador.seepsearch.grid.AsciiRasterGridWriter;
import org.pritador.seepsearch.grid.GridException;
import org.pritador.seepsearch.grid.RasterGrid;

public class BufferGrid {
    
    public static void main(String[] args){
	
	int buffer=Integer.parseInt(args[2]);
	// The minimum is parsed as an int, so a fractional threshold is rejected by parseInt rather
	// than rounded.
	int minValue=Integer.parseInt(args[3]);
	
	AsciiRasterGridReader r=new AsciiRasterGridReader(args[0]);
	try {
	    r.read();
	} catch (IOException | GridException e) {e.printStackTrace();System.exit(1);}
	RasterGrid rg=r.getGrid();
	
	double[] x=rg.getX();
	double[] y=rg.getY();
	float[][] z=rg.getZ();
	
	int rows=y.length;
	int columns=x.length;	
	
	AsciiNullGridReader nr=new AsciiNullGridReader(args[0]);
	try {
	    nr.read();
	}
	catch (IOException | GridException e) {e.printStackTrace();System.exit(1);}
	RasterGrid nulls=nr.getGrid();
	// Both grids come from the same file, so n has the same rows and columns as z and the
	// neighbour indices below stay in range.
	float[][] n=nulls.getZ();
	
	for(int row=0; row<rows; row++){
	    for(int column=0; column<columns; column++){
		
		//NaN cells are skipped as well
		if(!(z[row][column]>=minValue))continue;
	        // With buffer=1 the window is 3x3. A source cell at row 0 reaches only rows 0 and 1
	        // because j=-1 is skipped.
	        for(int i=-buffer; i<=buffer; i++){
		    
		    int j=row+i;
		    if(j<0 || j>=rows)continue;
			
		    for(int k=-buffer; k<=buffer; k++){
			
			int l=column+k;
			if(l<0 || l>=columns)continue;
			
			// Windows of nearby qualifying cells overlap, so a target cell adds up every source
			// within reach. Two neighbours worth 4 and 6 give 10 plus the target's starting value.
			n[j][l]=z[row][column]+n[j][l];	
		    }
		}	
	    }
	}
	
	AsciiRasterGridWriter w=new AsciiRasterGridWriter(args[1]);
	try {
	    w.write(nulls,0,8);
	}
	catch (IOException e) {e.printStackTrace();}
    }
    
    
}

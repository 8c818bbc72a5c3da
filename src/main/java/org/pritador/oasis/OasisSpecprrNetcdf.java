/*
 * Stores a mooring name and the input, calibration and output files. The String constructor wraps
 * each path in a File and delegates to the other constructor, and main does nothing with its
 * arguments.
 */
package org.pritador.oasis;

import java.io.File;
import java.io.IOException;

public class OasisSpecprrNetcdf
{
    String mooring;
    File infile;
    File calfile;
    File outfile;
    
    public OasisSpecprrNetcdf(String mooring, String infile, String calfile, String outfile)
        throws IOException
    {
        this(mooring, new File(infile), new File(calfile), new File(outfile));
    }
    
    public OasisSpecprrNetcdf(String mooring, File infile, File calfile, File outfile)
    	throws IOException
    {
        this.mooring = mooring;
        this.infile = infile;
        this.calfile = calfile;
        this.outfile = outfile;
    }
    
    public static void main(String[] args)
    {
    }
    
}

package org.pritador.hobilabs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A command-line utility to create tab delimited text files containing Hobi data.
 *
 */
public class HRBinaryConverter
{



    /**
     *  Creates a new HRBinaryConverter object.
     *
     * @param  calfile Calibration file
     * @param  outfile Output file
     * @param  infile Input file
     * @param  channel Channel number string
     */
    public HRBinaryConverter( File infile, File calfile, File outfile, String channel ) throws IllegalArgumentException
    {

        this.infile = infile;
        this.calfile = calfile;
        this.outfile = outfile;
        this.channel = channel;

    }


    /**
     *  Creates a new HRBinaryConverter object.
     *
     * @param  infile Input file
     * @param  calfile Calibration file
     * @param  outfile Output file
     * @param  channel Channel number string
     */
    public HRBinaryConverter( String infile, String calfile, String outfile, String channel ) throws IllegalArgumentException
    {

        this( new File(infile), new File(calfile), new File(outfile), channel );
    }


    /**
     *  Converts the binary input file into a tab delimited text file, using
     *  the wavelength coefficients of the calibration file.
     *
     * @exception  IOException if a file cannot be read or written
     */
    public void convert() throws IOException
    {

        // read the calibration file
        HRCalibrationFileReader cal = new HRCalibrationFileReader( calfile );

        // Get the desired channel's wavelength calibration coefficients
        double[] W = cal.getWave( channel );

        // Get the serial number from the calibration file
        String id = cal.getID();

        // read the binary datafile
        HRBinaryDecoder in = new HRBinaryDecoder( infile, false );
        in.decode();

        HRPacket[] data = in.getData();

        // get the channel dat info from the header
        String channelInfo = in.getDataDescription();

        // get the instrument info from the header
        String instrumentType = in.getInstrumentType();

        // get the identification serial number from the data header
        String[] sn = in.getSerialNumbers();
        String serialNumber;
        try
        {
            // The decoder is built with getAllSerialNumbers false, so at most one serial number is
            // collected; an empty array lands in the catch and falls back to the calibration
            // file's serial number.
            serialNumber = sn[0];
        }
        catch( Exception e )
        {
            e.printStackTrace();
            serialNumber = id;
        }

        // Begin writing the data to the outfile ( not compressed at this point )
        BufferedWriter out = new BufferedWriter( new FileWriter( outfile ) );
        try
        {

        // Write out file description
        out.write( "# Hydrorad processed data file, org.pritador.hobilabs.hr.HRBinaryDecoder v1.1\n" );
        // The creation time makes each output differ from run to run even for the same input.
        out.write( "# File created on " + new Date() + "\n" + "#\n" );

        // Write out ID number
        out.write( "# Instrument: " + instrumentType + ", " + serialNumber + "\n" );

        // Write the path of the source file
        out.write( "# Source file: " + infile.getCanonicalPath() + "\n" + "#\n" );

        // Write the source calibration file
        out.write( "# Calibration file: " + calfile.getCanonicalPath() + "\n" );

        // Warn user if the serial number in the calibration file does NOT match
        // the serial number in the data file
        if( !serialNumber.equals( id ) )
        {
            out.write( "# WARNING: The serial number in the calibration file used to process this data did not match the one in the data file!\n" );
        }

        // Write the data description
        out.write( "# This file contains: " + channelInfo + "\n" );

        // Write the wavelength scale header info
        out.write( "# RawTime\tTemp\tVoltage\tDepth\tProcess\tN\tScale\tDo\tDt\tIntTime\tFirstPix\tPixInc\tPixCount\t" );

        /*
         * Compute the wavelength scale from the calibration coefficients and
         * write it out in the header:
         */
        double firstPix = data[0].FirstPix;
        // The wavelength header is computed from the first packet only; packets with a different
        // pixel layout would not line up with these column headings, and an empty data array fails
        // here.
        double pixInc = data[0].PixInc;
        double pixCount = data[0].PixCount;

        double pixelNum = 0;
        // Casting truncates a fractional pixel count; the loop below uses the same count, so both
        // stay in step.
        double[] lambda = new double[(int)pixCount];

        // set up the wavelength number formatter
        // (a decimal point and no grouping whatever the default locale, so the numbers read back)
        NumberFormat nf = NumberFormat.getNumberInstance( Locale.US );
        nf.setGroupingUsed( false );
        nf.setMaximumFractionDigits( 1 );
        nf.setMinimumFractionDigits( 1 );
        // Wavelength labels get one decimal and at least three integer digits, e.g. 412.34 prints
        // as "412.3" and 95.0 as "095.0".
        nf.setMinimumIntegerDigits( 3 );

        for( int i = 0; i < pixCount; i++ )
        {
            pixelNum =  firstPix + (pixInc * i);
            // Second-order polynomial in pixel number: with W = {300, 0.5, 0.001} and pixel 100,
            // lambda is 300 + 50 + 10 = 360.0.
            lambda[i] = W[0] + W[1] * pixelNum + W[2] * pixelNum * pixelNum;

            String term = null;
            // The last wavelength ends the header line; every other one is tab separated.
            if( i == (pixCount - 1) )
                term = "\n"; // newline after wavelength header
            else
                term = "\t"; // tab separator

            out.write( nf.format( lambda[i] ) + term );
        }


        // Write out TAB delimited data
        nf.setMaximumFractionDigits( 10 );
        nf.setMinimumFractionDigits( 10 );
        // The same formatter is reused for pixel values, now with ten fixed decimals and no
        // integer-digit padding, so it must be reset after the header loop.
        nf.setMinimumIntegerDigits( 1 );
        NumberFormat nf2 = NumberFormat.getNumberInstance( Locale.US );
        nf2.setGroupingUsed( false );
        nf2.setMaximumFractionDigits( 2 );
        nf2.setMinimumFractionDigits( 2 );
        nf2.setMinimumIntegerDigits( 1 );


        for( int i = 0; i < data.length; i++ )
        {
                out.write( data[i].RawTime + "\t" );
                out.write( nf2.format( data[i].Temp ) + "\t" );
                out.write( nf2.format( data[i].Voltage ) + "\t" );
                out.write( nf2.format( data[i].Depth ) + "\t" );
                out.write( data[i].Process + "\t" );
                out.write( data[i].N + "\t" );
                out.write( data[i].Scale + "\t" );
                out.write( data[i].Do + "\t" );
                out.write( data[i].Dt + "\t" );
                out.write( data[i].IntTime + "\t" );
                out.write( data[i].FirstPix + "\t" );
                out.write( data[i].PixInc + "\t" );
                out.write( data[i].PixCount + "\t" );

                for( int j = 0; j < data[i].Pixel.length; j++ )
                {
                    // Every pixel, including the last, is followed by a tab before the line break,
                    // so data rows carry a trailing empty column the header row lacks.
                    out.write( nf.format( data[i].Pixel[j] ) + "\t" );
                }
                out.newLine();


        }


        }
        finally
        {
        out.close();
        }
    }


    /**
     *  The main program for the HRBinaryConverter class
     *
     * @param  args The command line arguments
     */
    public static void main( String[] args )
    {

        if( args.length != 4  )
        {
            System.out.println( "\nUsage: org.pritador.hobilabs.HRBinaryConverter <input file> <calibration file>  <output file> <channel>" );
            // Wrong argument count exits with status 0, the same as success.
            System.exit( 0 );
        }

        HRBinaryConverter op = new HRBinaryConverter( args[0], args[1], args[2], args[3]);

        try
        {
            op.convert();
        }
        catch( IOException e )
        {
            System.out.println( " Error: " + e.getMessage() );
            e.printStackTrace();
            System.exit( 1 );
        }

    }


    File infile, outfile, calfile;
    String channel;

}

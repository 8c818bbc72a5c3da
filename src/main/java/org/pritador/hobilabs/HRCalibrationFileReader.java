package org.pritador.hobilabs;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads a HydroRad calibration file, the INI layout that HS2CalibrationFileReader reads: a
 * [General] block holding the Serial number and [ChannelN] blocks holding the wavelength
 * coefficients, e.g. Wave=300.0 0.5 0.001.
 */
public class HRCalibrationFileReader
{
	/**
	 * Reads the calibration file.
	 */
	public HRCalibrationFileReader(File file) throws IOException
	{
		// The lookups below use the keys Serial and Channel<N>.Wave in these properties.
		prop = new HS2CalibrationFileReader(file).getProperties();
	}

	/**
	 * Return the serial number of the instrument, e.g. HR123456.
	 */
	public String getID()
	{
		return prop.getProperty("Serial");
	}

	/**
	 * Return the three wavelength coefficients W0 W1 W2 of a channel, e.g. "1" for [Channel1].
	 */
	public double[] getWave(String channel)
	{
		// A missing key throws NullPointerException, fewer than three tokens throw
		// NoSuchElementException, and tokens after the third are ignored.
		StringTokenizer st = new StringTokenizer(prop.getProperty("Channel" + channel + ".Wave"));
		double[] W = new double[3];
		for(int i=0; i<W.length; i++)
		{
			W[i] = Double.parseDouble(st.nextToken());
		}
		return W;
	}

	private Properties prop;
}

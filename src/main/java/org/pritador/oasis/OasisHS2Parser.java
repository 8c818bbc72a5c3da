/*
 * Reads a text file and turns each line starting with "*D" into an HSDPacket. Each packet's eight
 * channels are calibrated with constants from a Properties table, and one tab-separated line per
 * packet goes to the given Writer. All of this runs from the constructor. Only the reader is
 * closed; out is left open for the caller.
 */
package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Properties;

import org.pritador.hobilabs.HSDPacket;
import org.pritador.hobilabs.HSDParser;

public class OasisHS2Parser
{
	private File inFile;
	private Writer out;
	private Properties cal;
	
	public OasisHS2Parser(File inFile_, Writer out_, Properties cal_)
	{
		inFile = inFile_;
		out = out_;
		cal = cal_;
		// nf is already set here, because field initializers run before the constructor body.
		nf.setMaximumFractionDigits(8);
		nf.setMinimumFractionDigits(8);
		nf.setMinimumIntegerDigits(1);
		parse();
	}
	
	private void parse()
	{
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(inFile));
			try
			{
			String s;
			while ((s=in.readLine())!=null)
			{
				// Lines that HSDParser rejects with IllegalArgumentException print a notice, and
				// parsing continues.
				if (s.startsWith("*D"))
				{
					try
					{
						HSDPacket p = HSDParser.parse(s);
						calibrate(p);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						System.out.println("Invalid string");
					}
				}
			}
			}
			finally
			{
			in.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void calibrate(HSDPacket p)
		throws IOException
	{
		boolean newLine = true;
		// Indexes 0 to 7 map to keys Channel1 to Channel8. A channel with gain code 0 writes
		// nothing, so a packet with every gain at zero still writes an empty line.
		for (int i=0; i<8; i++)
		{
			if (p.getGain(i)!=0)
			{
				int j = i+1;
				// A raw temperature of 150 gives T = 150/5 - 10 = 20.
				double T = p.getTemperature()/5.0-10.0;
				double Tc = 0;
				try
				{
					Tc = Double.parseDouble(cal.getProperty("Channel" + j + ".TempCoeff"));
				}
				catch (Exception e)
				{
					// With no TempCoeff key, Tc stays 0 and the temperature term drops out. Every
					// other key is read with no fallback.
					System.out.println(j);
				} 
				double Tn = Double.parseDouble(cal.getProperty("TempNom"));
				double mu = Double.parseDouble(cal.getProperty("Channel" + j + ".Mu"));
				double beta = Double.parseDouble(cal.getProperty("Channel" + j + ".Beta2Bb"));
				// The gain code picks the key: code 2 on channel 3 reads Channel3.Gain2.
				double gain = Double.parseDouble(cal.getProperty("Channel" + j + ".Gain" + p.getGain(i)));
				double Rn = Double.parseDouble(cal.getProperty("Channel" + j + ".RNominal"));
				double bbu = (1-Tc*T/Tn)*mu*beta*(p.getSnorm(i))/(gain*Rn);
				double B = Double.parseDouble(cal.getProperty("Channel" + j + ".Bb2c"));
				double c = bbu*B;
				double sigma1 = Double.parseDouble(cal.getProperty("Channel" + j + ".Sigma1"));
				double sigma2 = Double.parseDouble(cal.getProperty("Channel" + j + ".Sigma2"));
				double sigma3 = Double.parseDouble(cal.getProperty("Channel" + j + ".Sigma3"));
				double sigmaC = sigma1 + sigma2*c + sigma3*Math.pow(c,2);
				double bb = bbu*sigmaC;
				if (newLine)
				{
					// The packet time divided by 1000 opens the line, written once, before the
					// first kept channel.
					out.write((p.getTime()/1000l)+"");
					newLine = false;
				}
				out.write("\t" + nf.format(bb)); // out to file
			}
		}
		out.write("\n");
	}
	
	private NumberFormat nf = NumberFormat.getNumberInstance();

}

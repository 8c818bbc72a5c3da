package org.pritador.hobilabs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads an INI-style calibration file into Properties, prefixing keys in a Channel block with
 * "ChannelName." and stopping at an End tag.
 */
public class HS2CalibrationFileReader
{
	/**
	 * Constructor.
	 */
	public HS2CalibrationFileReader(String filename) throws IOException
	{
		parse(new File(filename));
	}
	
	/**
	 * Constructor
	 */
	public HS2CalibrationFileReader(File file) throws IOException
	{
		parse(file);
	}
	
	/**
	 * Return the Properties object.
	 */
	public Properties getProperties()
	{
		return prop;
	}
	
	private void parse(File file) throws IOException
	{
		if(file.isDirectory())
		{
			throw new IOException("You dolt! " + file.getName() + " is a directory, not a file.");
		}
		
		if(!file.canRead())
		{
			throw new IOException("Unable to read " + file.getName() + ". Check the files permissions.");
		}
		
		BufferedReader in = new BufferedReader(new FileReader(file));
		String S = null;
		boolean isTag = true;
		String tag = "none";
		StringTokenizer paramTokens;
		String param;
		String value;
		String prefix = "";
		while( (S=in.readLine()) != null)
		{			
			isTag = checkForTag(S);
			if(!isTag)
			{
				// Then it must be a parameter string which should have the
				// form name=value
				paramTokens = new StringTokenizer(S, "=");
				try
				{
					param = paramTokens.nextToken();
					// nextToken never returns null, so a line lacking '=' or lacking a value
					// throws and is skipped by the catch below.
					if(param!= null)
					{
						param = prefix + param;
						value = paramTokens.nextToken();
						if(value == null)
							value = "";
						prop.put(param, value);
					}
				}
				catch(NoSuchElementException e)
				{
					// Ignore lines without a name=value pair
				}
			}
			else
			{
				// Yes, the line is a tag
				StringTokenizer tagTokens = new StringTokenizer(S, "]");
				S = tagTokens.nextToken();
				// Drops the leading '[', so "[Channel 1]" gives the tag "Channel 1" and the prefix
				// "Channel 1.".
				tag = S.substring(1, S.length());
				
				// Set the prefix in case we have a channel block
				if(tag.startsWith("Channel"))
				{
					prefix = tag + ".";
				}
				else if(tag.startsWith("General") | tag.startsWith("Start"))
				{
					prefix = "";
				}
				else if(tag.startsWith("End"))
				{
					break;
				}
			}
		}
		// The reader is not closed if readLine throws.
		in.close();
		
		// Fill in a default TempNom if the file doesn't contain one.
		String tempNom = prop.getProperty("TempNom");
		if(tempNom == null)
		{
			prop.put("TempNom", new String("1.0"));
		}
		
	}
	
	private boolean checkForTag(String S)
	{
		boolean isTag = false;		
		if(S.startsWith("[") & S.endsWith("]"))
		{
			isTag = true;
		}
		
		return isTag;
	}
	
	private Properties prop = new Properties();

}

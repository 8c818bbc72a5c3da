package org.pritador.hobilabs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 
 * Simplifies the process of decoding Hobi Labs hyperspectral binary files.
 * 
 */
public class HRBinaryDecoder {

	/**
	 * Constructor for the HRBinaryDecoder object.
	 * 
	 * @param infile
	 *            the binary file to decode
	 */
	public HRBinaryDecoder(File infile) {
		this(infile, false);
	}

	/**
	 * Constructor for the HRBinaryDecoder object.
	 * 
	 * @param infile
	 *            the name of the binary file to decode
	 */
	public HRBinaryDecoder(String infile) {
		this(new File(infile), false);
	}

	/**
	 * Constructor for the HRBinaryDecoder object.
	 * 
	 * @param getAllSerialNumbers
	 *            whether every serial number of the file is collected
	 * @param infile
	 *            the name of the binary file to decode
	 */
	public HRBinaryDecoder(String infile, boolean getAllSerialNumbers) {
		this(new File(infile), getAllSerialNumbers);
	}

	/**
	 * Constructor for the HRBinaryDecoder object.
	 * 
	 * @param infile
	 *            the binary file to decode
	 * @param getAllSerialNumbers
	 *            if <code>true</code>, it scans the entire file and saves every
	 *            serial number found in it; otherwise it stops after the
	 *            first one
	 */
	public HRBinaryDecoder(File infile, boolean getAllSerialNumbers) {

		this.infile = infile;
		this.getAllSerialNumbers = getAllSerialNumbers;

	}

	/**
	 * Reads the header information of the file and parses its data packets.
	 * 
	 * @exception IOException
	 *                if the file cannot be read
	 */
	public void decode() throws IOException {

		DataInputStream in = new DataInputStream(new BufferedInputStream(
				new FileInputStream(infile)));

		char[] c = new char[1];
		char[] serialNumber = new char[8];
		StringBuffer channelInfo = new StringBuffer();
		boolean firstLoop = true;

		try {
			while (true) {
				// Look for 'H'
				c[0] = (char) in.readUnsignedByte();

				// Scans byte by byte for the marker "HR<digit>,HR"; a mismatch at any position
				// just resumes scanning from the next byte, so a marker that starts inside a
				// failed partial match is missed.
				if (new Character(c[0]).equals(new Character('H'))) {
					// Next character 'R'?
					c[0] = (char) in.readUnsignedByte();

					if (new Character(c[0]).equals(new Character('R'))) {

						// OK, suggestive it's a Hobi channel marker...
						// Looks like ASCII model digits here
						c[0] = (char) in.readUnsignedByte();

						if (Character.isDigit(c[0])) {

							char type = c[0];

							// Look for ", HR"
							c[0] = (char) in.readUnsignedByte();

							if (new Character(c[0]).equals(new Character(','))) {
								c[0] = (char) in.readUnsignedByte();

								if (new Character(c[0]).equals(new Character('H'))) {
									c[0] = (char) in.readUnsignedByte();

									if (new Character(c[0]).equals(new Character('R'))) {

										// BINGO! Found channel marker

										// Get the serial number...
										serialNumber[0] = 'H';
										serialNumber[1] = 'R';
										// The serial number is "HR" followed by the next six raw
										// bytes, always eight characters.
										for (int i = 2; i < 8; i++) {
											serialNumber[i] = (char) in.readUnsignedByte();
										}

										// Save the serial number
										serialNumbers.add(new String(serialNumber));

										/*
										 * If processing the first channel header,
										 * update the information...
										 */
										if (firstLoop) {

											// Append the channel to the instrument model number
											instrumentType = "HR" + type;

											// Get the rest of the channel info and we're done...
											c[0] = (char) in.readUnsignedByte();
											int value;
											while (true) {
												// Cleared inside the loop, so later markers only add
												// serial numbers and never overwrite the instrument
												// type or channel info.
												firstLoop = false;
												value = in.readUnsignedByte();
												// The channel info runs up to a line feed (10); end
												// of file before it ends the scan via EOFException
												// with channelInformation still unset.
												if (value == 10) {
													break;
												}
												channelInfo.append((char) value);

											}

											channelInformation = new String(channelInfo);

											if (!getAllSerialNumbers) {
												// Leaves the scan after the first channel header
												// unless every serial number is wanted.
												break;
											}

										}

									}
								}
							}
						}
					}
				}
			}
		} catch (EOFException e) {
			// We reached the end...
		} finally {
			in.close();
		}

		// Now it's time to parse the stream...
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(infile)));

		// The file is reopened so the parser sees it from the start, independent of where the
		// marker scan stopped.
		HRParser parser = new HRParser(in);
		try {
		parser.parse();
		data = parser.get();

		} finally {
		in.close();
		}

	} // decode()

	/**
	 * Returns the parse data in the form of one or more HRPacket objects
	 * 
	 * @return The data value
	 */
	public HRPacket[] getData() {
		return data;
	}


	/**
	 * Set the data to the given HRPacket[]
	 * 
	 * @param data
	 *            the packets to hold
	 */
	public void setData(HRPacket[] data) {
		this.data = data;
	}

	/**
	 * Gets the serialNumbers attribute of the HRBinaryDecoder object
	 * 
	 * @return The serialNumbers value
	 */
	public String[] getSerialNumbers() {
		Object[] buf = serialNumbers.toArray();
		String[] out = new String[buf.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (String) buf[i];
		}
		return out;
	}

	/**
	 * Gets the instrumentType attribute of the HRBinaryDecoder object
	 * 
	 * @return The instrumentType value
	 */
	public String getInstrumentType() {
		return instrumentType;
	}

	/**
	 * Gets the channelInformation attribute of the HRBinaryDecoder object
	 * 
	 * @return The dataDescription value
	 */
	public String getDataDescription() {
		return channelInformation;
	}

	/**
	 * Returns the channelNumber
	 * 
	 * @return The channelNumber value
	 */
	public int getChannelNumber() {
		if (channel == -1) {
			// Takes the second whitespace token of the first comma field as the channel number;
			// cached once parsed, with -1 meaning not yet parsed.
			StringTokenizer st = new StringTokenizer(channelInformation, ",");
			String buf = st.nextToken();
			st = new StringTokenizer(buf);
			buf = st.nextToken();
			channel = Integer.parseInt(st.nextToken().trim());
		}
		return channel;
	}

	/**
	 * Gets the dataType attribute of the HRBinaryDecoder object
	 * 
	 * @return The dataType value
	 */
	public String getDataType() {
		if (dataType == null) {
			StringTokenizer st = new StringTokenizer(channelInformation, ",");
			st.nextToken();
			// Second comma separated field of the channel info, trimmed and cached.
			dataType = st.nextToken().trim();
		}
		return dataType;
	}

	/**
	 * Returns the units
	 * 
	 * @return The units value
	 */
	public String getUnits() {
		if (units == null) {
			StringTokenizer st = new StringTokenizer(channelInformation, ",");
			st.nextToken();
			st.nextToken();
			// Third comma separated field of the channel info, trimmed and cached.
			units = st.nextToken().trim();
		}
		return units;
	}

	private File infile;
	private ArrayList serialNumbers = new ArrayList();
	private HRPacket[] data;
	private String instrumentType;
	private String channelInformation;
	private boolean getAllSerialNumbers;
	private int channel = -1;
	private String dataType;
	private String units;

}

package org.pritador.hobilabs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Scans a binary stream for sync bytes and collects the packets that follow, keeping only those
 * with a nonzero pixel count.
 */
public class HRParser
  {
  private DataInputStream in;
  private ArrayList storage;
  
  public HRParser(InputStream in) throws IOException
    {
    this(new DataInputStream(in));
    }
  
  public HRParser(DataInputStream in) throws IOException
    {
    this.in = in;
    storage = new ArrayList();
    }
  
  public void parseFile() throws IOException
    {
    parse();
    }
  
  public void parse() throws IOException
    {
    try
      {
      while(true)
        {
        // A packet starts with the sync bytes 0x0F 0xF0
        int taste = in.readByte();
        // readByte is signed, which is harmless here since 0x0F is positive; the second byte must
        // be read unsigned to compare against 240.
        // A repeated 0x0F may itself start the sync pair, so it is tested again.
        while(taste == 15)
          {
          taste = in.readUnsignedByte();
          if(taste == 240)
            {
            parsePacket();
            }
          }
        }
      }
    catch(EOFException e)
      {
      // End of stream reached
      }
    }
  
  private void parsePacket() throws IOException
    {
    HRPacket tmp = new HRPacket();
    
    tmp.RawTime = in.readInt();
    tmp.Temp = in.readFloat();
    tmp.Voltage = in.readFloat();
    tmp.Depth = in.readFloat();
    tmp.Process = in.readShort();
    tmp.N = in.readShort();
    tmp.Scale = in.readFloat();
    tmp.Do = in.readFloat();
    tmp.Dt = in.readFloat();
    tmp.IntTime = in.readInt();
    tmp.FirstPix = in.readShort();
    tmp.PixInc = in.readShort();
    tmp.PixCount = in.readShort();
    // A negative PixCount from the stream makes this allocation throw NegativeArraySizeException.
    tmp.Pixel = new double[tmp.PixCount];
    for(int i=0; i<tmp.PixCount; i++)
      {
      if(tmp.Process == 0)
        {
        tmp.Pixel[i] = in.readShort();
        }
      else 
        {
        tmp.Pixel[i] = in.readFloat();
        }
      }
    if(tmp.PixCount != 0)
      {
      storage.add(tmp);
      }
    }
  
  /**
   * Returns packets in stream order; an empty array if none were found.
   */
  public HRPacket[] get()
    {
    HRPacket[] out;
    Object [] buf = storage.toArray();
    out  = new HRPacket[buf.length];
    for(int i=0; i<out.length; i++)
      {
      out[i]  = (HRPacket)buf[i];
      }
    return out;
    }
  }

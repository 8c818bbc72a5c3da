package org.pritador.hobilabs;

/**
 * A data record for an HR packet
 */
public class HRPacket
  {
  /**
   * Raw time in seconds
   */
  public int    RawTime;
  /**
   * Integration time
   */
  public int    IntTime;
  /**
   * Pixel start value
   */
  public int    FirstPix;
  /**
   * Pixel increment value
   */
  public int    PixInc;
  /**
   * Size of the pixel array
   */
  public int    PixCount;
  /**
   * Processing flags
   */
  public int    Process;
  /**
   * Read from the packet header; its meaning is not interpreted here.
   */
  public int    N;
  public double Temp;
  public double Voltage;
  public double Depth;
  public double Scale;
  public double Do;
  public double Dt;
  /**
   * Holds PixCount values, read as shorts when Process is 0 and as floats otherwise.
   */
  public double Pixel[];
 
  public HRPacket()
    {
    }
  }

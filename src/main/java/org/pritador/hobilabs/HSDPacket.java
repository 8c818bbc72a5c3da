package org.pritador.hobilabs;

/**
 * A HydroScat data packet, decoded from an "*D" record by HSDParser.
 */
public class HSDPacket extends HSPacket
  {
  private long time;
  private int[] sNorm;
  private int[] gain;
  private int depth;
  private int temperature;
  private byte error;

  /**
   * @param time milliseconds since 1970
   * @param sNorm the normalized signal of each channel
   * @param gain the gain of each channel, 0 when the channel is off
   * @param depth the raw depth
   * @param temperature the raw temperature
   * @param error the error byte
   */
  public HSDPacket(long time, int[] sNorm, int[] gain, int depth, int temperature, byte error)
    {
    // "D" is the type of this packet, matching the "*D" record it is decoded from.
    super("D");
    this.time = time;
    // The arrays are kept as given, not copied, so later changes by the caller show through the
    // getters.
    this.sNorm = sNorm;
    this.gain = gain;
    this.depth = depth;
    this.temperature = temperature;
    this.error = error;
    }

  /**
   * Milliseconds since 1970.
   */
  public long getTime()
    {
    return time;
    }

  /**
   * The normalized signal of channel i, counted from 0.
   */
  public int getSnorm(int i)
    {
    // An index past the number of channels throws ArrayIndexOutOfBoundsException. The channel
    // count is the length of the array handed in.
    return sNorm[i];
    }

  /**
   * The gain of channel i, counted from 0.
   */
  public int getGain(int i)
    {
    return gain[i];
    }

  /**
   * The raw temperature.
   */
  public int getTemperature()
    {
    return temperature;
    }
  }

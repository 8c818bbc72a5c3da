/*
 * Decodes one fixed-layout hexadecimal text record that starts with "*D" into an HSDPacket. The
 * string is cut at fixed offsets and each field is converted with its own base and sign rule. The
 * class has only static methods, and its private constructor blocks instances.
 */
package org.pritador.hobilabs;

public class HSDParser
  {
  private HSDParser()
    {
    }

  public static HSDPacket parse(String S) throws IllegalArgumentException
    {
    // Only the first 60 characters are read; anything after them is ignored.
    if(!(S.startsWith("*D") && S.length()>=60))
      {
      throw new IllegalArgumentException("Invalid Data Packet");
      }
    // Layout after "*D": an 8-digit time, eight 4-digit sNorm values, eight 1-digit gains, a
    // 4-digit depth, then three 2-digit fields.
    String [] hex = new String[21];
    hex[0] = S.substring(2,10);
    hex[1] = S.substring(10,14);
    hex[2]  = S.substring(14,18);
    hex[3]  = S.substring(18,22);
    hex[4]  = S.substring(22,26);
    hex[5]  = S.substring(26,30);
    hex[6]  = S.substring(30,34);
    hex[7]  = S.substring(34,38);
    hex[8]  = S.substring(38,42);
    hex[9] = S.substring(42,43);
    hex[10] = S.substring(43,44);
    hex[11] = S.substring(44,45);
    hex[12] = S.substring(45,46);
    hex[13] = S.substring(46,47);
    hex[14] = S.substring(47,48);
    hex[15] = S.substring(48,49);
    hex[16] = S.substring(49,50);
    hex[17] = S.substring(50,54);
    hex[18] = S.substring(54,56);
    hex[19] = S.substring(56,58);
    hex[20] = S.substring(58,60);

    int hexIndex = 0;
    // Multiplying by 1000L makes the product a long, so it cannot overflow int.
    long time = toSignedInt(hex[hexIndex])*1000L;
    hexIndex++;
    int [] sNorm = new int[8];
    for(int i=0; i<sNorm.length; i++)
      {
      sNorm[i] = toSignedInt(hex[hexIndex]);
      hexIndex++;
      }
    int [] gain = new int[8];
    for(int i=0; i<gain.length; i++)
      {
      // Gains are parsed as decimal, so a hex letter such as "A" throws NumberFormatException.
      gain[i] = Integer.parseInt(hex[hexIndex]);
      hexIndex++;
      }
    int depth = toSignedInt(hex[hexIndex]);
    hexIndex++;
    // Temperature is read unsigned (0 to 255). The error byte cast wraps values above 7F, e.g.
    // "FF" becomes -1.
    int temperature = Integer.parseInt(hex[hexIndex],16);
    hexIndex++;
    byte error = (byte)Integer.parseInt(hex[hexIndex], 16);
    hex = null;    
    return new HSDPacket(time, sNorm, gain, depth, temperature, error);
    }
    
    /**
     * Reads hex as two's complement for 4 and 8 digits: "FFFF" is 65535, above 32767, plus -65536
     * gives -1. Eight-digit values above 7FFFFFFF make parseInt throw NumberFormatException, and
     * other lengths return the unsigned value.
     */
    private static int toSignedInt(String S)
      {
      int i = Integer.parseInt(S, 16);
      int L = S.length();
      long maxValue = 0L;
      long minValue = 0L;
      if(L == 4)
        {
        maxValue = Short.MAX_VALUE;
        minValue = Short.MIN_VALUE;
        }
      else if(L == 8)
        {
        maxValue = Integer.MAX_VALUE;
        minValue = Integer.MIN_VALUE;
        }
      if(i>maxValue)
        {
        i += (int) minValue * 2;
        }
      return i;
      }

  }

/*
 * Holds one sensor parsed from a whitespace-separated line of ten fields: bank, channel, type,
 * name, three coefficients, raw minimum and maximum, and units. Other code skips sensors of type
 * 0. getCoef and getMinMax return the internal arrays, so changes made through them alter the
 * sensor.
 */
package org.pritador.oasis;

import java.io.Serializable;
import java.util.StringTokenizer;

public class OMSSensor implements Serializable {
  private int bank;                    // From channel files (col 1)
  private int channel;                 // 1 indexed               (col 2)
  private int type;                    //                         (col 3)
  private String name;                 // The actual name on the crate (col 4)
  private double[] coef = new double[3];
  private double[] minMax = new double[2];
  private String units;

  public OMSSensor(String s) {
    parse(s);
  }

  public int getBank() {
    return bank;
  }

  public int getChannel() {
    return channel;
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public double[] getCoef() {
    return coef;
  }

  public double[] getMinMax() {
    return minMax;
  }

  public String getUnits() {
    return units;
  }
  
   private void parse (String s) {
      StringTokenizer st = new StringTokenizer(s);
      // A line of other than 10 tokens, or with a field that is not a number, is refused.
      String[] data = new String[10];
      int i = 0;
      try {
         while (st.hasMoreTokens()) {
            data[i] = st.nextToken();
            i++;
          }
         bank = new java.lang.Integer(data[0]).intValue();
         channel = new java.lang.Integer(data[1]).intValue();
         type = new java.lang.Integer(data[2]).intValue();
         name = new java.lang.String(data[3]);
         coef[0] = new java.lang.Double(data[4]).doubleValue();
         coef[1] = new java.lang.Double(data[5]).doubleValue();
         coef[2] = new java.lang.Double(data[6]).doubleValue();
         // The raw minimum and maximum are parsed as integers although stored as doubles, so a
         // field like "1.5" is refused.
         minMax[0] = new java.lang.Integer(data[7]).intValue();
         minMax[1] = new java.lang.Integer(data[8]).intValue();
         units = new java.lang.String(data[9]);
      } catch (Exception e) { throw new IllegalArgumentException("Invalid sensor line: " + s); }
   }

}

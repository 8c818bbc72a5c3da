/*
 * Holds one name with its float values from a "#:" line. The schema constructor uses the count as
 * a dimension length and indexes the bankDepth values by bank.
 */
package org.pritador.oasis;

import java.io.Serializable;
import java.lang.reflect.Array;

class OMSVariable implements Serializable {
   private String name;
   private float[] values;
   
   OMSVariable(String name, float[] values) {
      this.name = name;
      this.values = values;
   }
   
   String getName() { return name; }
   
   float[] getValues() { return values; }
   
   /**
    * Returns the number of values.
    */
   int countValues() { return Array.getLength(values); }
}

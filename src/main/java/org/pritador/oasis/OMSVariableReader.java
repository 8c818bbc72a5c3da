/*
 * Reads the "#:" lines of a configuration file into OMSVariable objects and serves them in file
 * order. It works in two passes: count sizes the array, then parse fills it. vIndex tracks filling
 * and index tracks enumeration, so enumeration starts at the first variable without a reset. Lines
 * marked "#!" are left to the attribute reader.
 */
package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This class provides access to a variable and it's values
 * defined in the oasis m1 configuration file. Variables are defined
 * in as: #:var_name var_values.
 */
public class OMSVariableReader implements Enumeration {
      private String cfgfile;     
      private OMSVariable[] v;
      
      public OMSVariableReader(String filename) {
         cfgfile = filename;
         File file = new File(filename);
         init(file);
      }

      public OMSVariableReader(File file) {
         cfgfile = file.toString();
         init(file);
      }
      
      public int countVariables() {
         return Array.getLength(v);
      }
      
      public String getFilename() {
         return cfgfile;
      }

      public OMSVariable getVariable(int i) {
         return v[i];
      }
      
      public OMSVariable[] getVariables() {
         return v;
      }
      
    public boolean hasMoreElements() {
        boolean ok = false;
        if (index < countVariables()) ok = true;
        return ok;
    }

    /**
     * Returns null once every variable has been returned, rather than throwing.
     */
    public Object nextElement() {
      if (hasMoreElements()) {
          index++;
          return v[index-1];
        }
        else return null;
    }

      private void init(File file) {
         try { 
            count(file);
            parse(file); 
         } catch (IOException e) { throw new UncheckedIOException(e); }
      }
      
      /**
       * Counts lines longer than three characters whose second character is ":". parse uses the
       * same test, so every slot gets filled.
       */
      private void count(File file) throws IOException {
         int nVar = 0;
         String str;
         BufferedReader in = new BufferedReader(new FileReader(file)); 
         while ((str = in.readLine()) != null) {
            if (str.length() > 3 && str.startsWith("#") ) {
               if (str.substring(1,2).equals("!"))
                  continue;
               else if (str.substring(1,2).equals(":"))
                  nVar++;
            }
         }
         in.close();
         v = new OMSVariable[nVar];
      }

      private void parse(File file) throws IOException {
         String str;
         BufferedReader in = new BufferedReader(new FileReader(file)); 
         try {
         while ((str = in.readLine()) != null) {
            if (str.length() > 3 && str.startsWith("#") && str.substring(1,2).equals(":")) 
               readVariable(str);
         }
         } finally {
         in.close();
         }
      }

      private void readVariable(String str) {
         str = "#: " + str.substring(2); // the marker apart from the name
         StringTokenizer st = new StringTokenizer(str);
         // The first token is the "#:" marker and the second is the name; the rest are values.
         // "#:bankDepth 1 5 10" and "#: bankDepth 1 5 10" give 3 values.
         int n = st.countTokens()-2;
         float[] values = new float[n];
         int i = 0;
         st.nextToken();
         String name = st.nextToken();
         while (st.hasMoreTokens()) {
            // Every value token must parse as a float or the reader fails. A line with a name and
            // no values gives an empty array, and so a dimension of length 0.
            values[i] = (new Float(st.nextToken())).floatValue();
            i++;
         }
         v[vIndex] = new OMSVariable(name, values);
         vIndex++;
      }
    
      private int vIndex = 0;
      /**
       * Enumeration cursor, kept apart from vIndex.
       */
      private int index = 0;
      
      /**
       * test main
       */
      public static void main (String[] args) {
         // Reads and discards one fixed file; it throws if the file cannot be read.
         new OMSVariableReader("g:/eqpac/cfg/ep1.cfg");
         System.out.println();
      }
   }

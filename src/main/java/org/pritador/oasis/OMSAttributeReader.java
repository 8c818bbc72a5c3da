/*
 * Reads a configuration file in two passes and then serves its "#!" name/value lines as Attributes
 * in file order. The first pass, count, sizes the array; the second, parse, fills it. Lines marked
 * "#:" are left to the variable reader. The index field serves both as the fill position during
 * parsing and as the enumeration cursor afterwards, which is why init resets it.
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

import ucar.netcdf.Attribute;

/**
 * This class reads in an oasis m1 type file and extracts out the atributes defined 
 * as: #!att_name att_value. Attributes are read as Strings
 */
public class OMSAttributeReader implements Enumeration {
      private String cfgfile;     
      protected Attribute[] attributes;
      private int index = 0;
      
      public OMSAttributeReader(String filename) {
         cfgfile = filename;
         File file = new File(filename);
         init(file);
      }

      public OMSAttributeReader(File file) {
         cfgfile = file.toString();
         init(file);
      }
      
      public String getFilename() {
         return cfgfile;
      }

      public Attribute[] getAttributes() {
         return attributes;
      }

      public Attribute getAttribute(int i) {
         return attributes[i];
      }

      public int countAttributes() {
         return Array.getLength(attributes);
      }
      
    public boolean hasMoreElements() {
        boolean ok = false;
        if (index < countAttributes()) ok = true;
        return ok;
    }

    /**
     * Returns null once every attribute has been returned, rather than throwing.
     */
    public Object nextElement() {
      if (hasMoreElements()) {
          index++;
          return attributes[index-1];
        }
        else return null;
    }

      /**
       * Uses the same test as parse: longer than three characters, starting with "#", second
       * character "!". This keeps the array size equal to the number of attributes filled.
       */
      private void count(File file) throws IOException {
         int nAtt = 0;
         String str;
         BufferedReader in = new BufferedReader(new FileReader(file)); 
         while ((str = in.readLine()) != null) {
            if (str.length() > 3 && str.startsWith("#")) {
               if (str.substring(1,2).equals("!"))
                  nAtt++;
               else if (str.substring(1,2).equals(":"))
                  continue;
            }
         }
         in.close();
         attributes = new Attribute[nAtt];
      }



      private void init(File file) {
         try { 
            count(file);
            parse(file); 
         } catch (IOException e) { throw new UncheckedIOException(e); }
         // readAttribute leaves index at the attribute count; without this reset hasMoreElements
         // would be false at once.
         index = 0;
      }
      
      private void parse(File file) throws IOException {
         String str;
         BufferedReader in = new BufferedReader(new FileReader(file)); 
         try {
         while ((str = in.readLine()) != null) {
            if (str.length() > 3 && str.startsWith("#")) {
               if (str.substring(1,2).equals("!")) 
                  readAttribute(str);
               else if (str.substring(1,2).equals(":"))
                  continue;
            }
         }
         } finally {
         in.close();
         }
      }

      /**
       * A line needs a value after its name. "#!title" alone becomes "#! title", and the substring
       * past it is out of range and throws.
       */
      private void readAttribute(String str) {
         str = "#! " + str.substring(2).trim(); // the marker apart from the name
         StringTokenizer st = new StringTokenizer(str);
         String name = new String();
         int n = 0;
         for (int i = 0; i < 2; i++) {
            name = st.nextToken();
            n += name.length();
         }
         // Skips both tokens plus two separators. For "#!title Mooring M1", read as
         // "#! title Mooring M1", n is 7 and the value is "Mooring M1". This assumes single
         // spaces between the name and the value.
         String value = str.substring(n+2);
         attributes[index] = new Attribute(name,value);
         index++;
      }


   }

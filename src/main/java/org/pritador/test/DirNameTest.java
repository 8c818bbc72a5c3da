/*
 * Prints the name that File reports for a drive-root path and whether that name is null or empty.
 */
package org.pritador.test;

import java.io.File;

public class DirNameTest {
  public DirNameTest() {
  }
  public static void main(String[] args) {
    File file = new File("C:/");
    String name = file.getName();
    System.out.println("name = " + file.getName());
    System.out.println("name is null:" + (name == null));
    System.out.println("Name is empty: " + name.equals(""));
  }
}

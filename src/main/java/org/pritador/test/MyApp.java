/*
 * Supplies two hook methods that print Hello and World; main only constructs an instance.
 */
package org.pritador.test;

class MyApp extends ApplicationFramework {

  void customize1() {
    System.out.println("Hello");
  }
  void customize2() {
    System.out.println("World");
  }

  public static void main(String[] args) {
    new MyApp();
  }

}

/*
 * Runs GisUtil.geoToUtm on three coordinate pairs, each with the same third argument 10, and
 * prints each resulting Point2D.
 */
package org.pritador.test;

import java.awt.geom.Point2D;

import org.pritador.gis.util.GisUtil;

public class GeoToUtmTest {
  public GeoToUtmTest() {
  }

  public static void main(String[] args) {
    Point2D utm = GisUtil.geoToUtm(0,0, 10);
    System.out.println("" + utm);

    utm = GisUtil.geoToUtm(-122.50899331115,36.17039653467,10);
    System.out.println("" + utm);

    utm = GisUtil.geoToUtm(-121.66672015688,37.163748115632, 10);
    System.out.println("" + utm);
  }
}

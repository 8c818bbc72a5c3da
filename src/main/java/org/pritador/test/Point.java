package org.pritador.test;

import java.awt.geom.Point2D;

/**
 * A 2-D position whose clone() gives a copy.
 */
public class Point extends Point2D.Double {

    /**
     * @param x the x position
     * @param y the y position
     */
    public Point(double x, double y) {
        // Point2D's clone() copies x and y, so a clone moves independently of the original.
        super(x, y);
    }
}

package org.pritador.util;

/**
 * Seawater formulas.
 */
public class OceanUtil {

    private OceanUtil() {
    }

    /**
     * Depth from pressure by the UNESCO 1983 formula of Fofonoff and Millard; 10000 dbar at 30
     * degrees gives 9712.653 m.
     *
     * @param pressure the pressure in decibars
     * @param latitude the latitude in degrees
     * @return the depth in meters
     */
    public static double pressureToDepth(double pressure, double latitude) {
        // 57.29578 is degrees per radian; x becomes sin² of the latitude.
        double x = Math.sin(latitude / 57.29578);
        x = x * x;
        // Gravity grows toward the poles, plus a pressure term.
        double gr = 9.780318 * (1.0 + (5.2788e-3 + 2.36e-5 * x) * x) + 1.092e-6 * pressure;
        // A polynomial in pressure written in Horner form; it has no constant term, so 0 dbar
        // gives 0 m.
        double d = (((-1.82e-15 * pressure + 2.279e-10) * pressure - 2.2512e-5) * pressure + 9.72659) * pressure;
        return d / gr;
    }
}

package org.pritador.gis.util;

import java.awt.geom.Point2D;

/**
 * Map projections.
 */
public class GisUtil {

    private GisUtil() {
    }

    /**
     * Projects a geographic position onto standard UTM on the WGS84 ellipsoid: scale 0.9996 on
     * the central meridian, false easting 500000 m, false northing 10000000 m south of the
     * equator.
     *
     * @param lon the longitude in degrees east
     * @param lat the latitude in degrees north
     * @param zone the UTM zone, 1 to 60
     * @return the easting and northing in meters
     */
    public static Point2D geoToUtm(double lon, double lat, int zone) {
        double a = 6378137.0;
        double f = 1 / 298.257223563;
        double k0 = 0.9996;
        double e2 = f * (2 - f);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        // Central meridian of the zone: zone 10 gives 10 * 6 - 183 = -123 degrees.
        double lambda0 = Math.toRadians(zone * 6 - 183);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * cos * cos;
        double aa = cos * (Math.toRadians(lon) - lambda0);
        // Meridian arc length from the equator to the latitude, as a series in e2.
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
            - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
            + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
            - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
        // Easting as a series in aa, the longitude offset from the central meridian times
        // cos(lat), plus the false easting.
        double x = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
            + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120) + 500000.0;
        double y = k0 * (m + n * Math.tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
            + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        // The false northing is added only south of the equator. The zone is not checked against
        // the longitude.
        if (lat < 0) {
            y += 10000000.0;
        }
        return new Point2D.Double(x, y);
    }
}

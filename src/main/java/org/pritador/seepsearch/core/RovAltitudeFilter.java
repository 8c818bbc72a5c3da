package org.pritador.seepsearch.core;

/**
 * Lets an ROV altitude through when it is at most the maximum and at least minus the minimum;
 * NaN means no bound. A new filter has no bounds.
 */
public class RovAltitudeFilter {

    private double maxAltitude = Double.NaN;
    private double minAltitude = Double.NaN;

    /**
     * @param maxAltitude the highest altitude let through, NaN for none
     */
    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    /**
     * @param minAltitude the lowest altitude let through is minus this, NaN for none
     */
    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    /**
     * @param altitude an altitude in meters
     * @return whether the filter lets it through
     */
    public boolean accept(double altitude) {
        // Every comparison with NaN is false, so a NaN altitude passes only when both bounds are
        // NaN. With max 50 and min 2, altitudes from -2 to 50 pass.
        return (Double.isNaN(maxAltitude) || altitude <= maxAltitude)
            && (Double.isNaN(minAltitude) || altitude >= -minAltitude);
    }
}

package org.pritador.util;

import org.pritador.hobilabs.HRPacket;

/**
 * Utilities for HydroRad packets.
 */
public class HRUtil {

    private HRUtil() {
    }

    /**
     * Computes the wavelength of each pixel of a packet from the calibration coefficients:
     * W[0] + W[1]*n + W[2]*n*n, with n = FirstPix + PixInc*i.
     *
     * @param p the packet whose pixel layout is used
     * @param W the three wavelength coefficients of the channel
     * @return one wavelength per pixel
     */
    public static double[] calcWavelength(HRPacket p, double[] W) {
        // One wavelength per pixel. W must hold at least three coefficients.
        double[] lambda = new double[p.PixCount];
        for (int i = 0; i < lambda.length; i++) {
            // For example, FirstPix 10 and PixInc 2 give n = 10, 12, 14, 16. With W = {300, 0.5,
            // 0.001}, n = 10 gives 305.1 and n = 12 gives 306.144.
            double n = p.FirstPix + p.PixInc * i;
            lambda[i] = W[0] + W[1] * n + W[2] * n * n;
        }
        return lambda;
    }
}

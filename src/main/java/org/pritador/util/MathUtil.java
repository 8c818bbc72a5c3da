package org.pritador.util;

import java.util.Arrays;

/**
 * Array utilities for sorting, searching and interpolating.
 */
public class MathUtil {

    private MathUtil() {
    }

    /**
     * Returns the indices of the values in ascending order of value, a repeated value kept once.
     *
     * @param v the values
     * @return indices into v, e.g. {3, 1, 3, 2} gives {1, 3, 0}
     */
    public static int[] uniqueSort(double[] v) {
        Integer[] idx = new Integer[v.length];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = Integer.valueOf(i);
        }
        // Object sorting is stable, so equal values keep their index order. {3, 1, 3, 2} sorts to
        // indices 1, 3, 0, 2.
        Arrays.sort(idx, (a, b) -> Double.compare(v[a.intValue()], v[b.intValue()]));
        int[] buf = new int[v.length];
        int n = 0;
        for (int i = 0; i < idx.length; i++) {
            // Sorting puts equal values next to each other, so checking against the last kept
            // index is enough, and the lowest index of a repeated value wins. NaN never equals
            // itself, so each NaN index is kept.
            if (n == 0 || v[idx[i].intValue()] != v[buf[n - 1]]) {
                buf[n++] = idx[i].intValue();
            }
        }
        int[] out = new int[n];
        // The result is trimmed to the count kept. An empty v gives an empty array.
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    /**
     * Reorders a vector.
     *
     * @param v the values
     * @param order indices into v
     * @return v[order[i]] for each i
     */
    public static double[] orderVector(double[] v, int[] order) {
        double[] out = new double[order.length];
        for (int i = 0; i < order.length; i++) {
            // order may repeat or skip indices. The result has order.length entries.
            out[i] = v[order[i]];
        }
        return out;
    }

    /**
     * Interpolates linearly.
     *
     * @param x the ascending abscissae
     * @param y the values at x
     * @param xi where values are wanted
     * @return y interpolated at each xi, NaN outside the range of x
     */
    public static double[] interpLinear(double[] x, double[] y, double[] xi) {
        double[] yi = new double[xi.length];
        for (int i = 0; i < xi.length; i++) {
            // Arrays.binarySearch needs x ascending. An exact hit returns y at that index with no
            // interpolation.
            int j = Arrays.binarySearch(x, xi[i]);
            if (j >= 0) {
                yi[i] = y[j];
            } else {
                j = -(j + 1);
                // There is no extrapolation: values before the first x or past the last x give
                // NaN, and so does every xi when x is empty.
                if (j == 0 || j == x.length) {
                    yi[i] = Double.NaN;
                } else {
                    // For example, x = {0, 10}, y = {0, 100} and xi = 2.5 give 25.
                    yi[i] = y[j - 1] + (y[j] - y[j - 1]) * (xi[i] - x[j - 1]) / (x[j] - x[j - 1]);
                }
            }
        }
        return yi;
    }

    /**
     * Finds the element of an ascending or descending axis closest to a value.
     *
     * @param axis the axis
     * @param v the value
     * @return the index of the closest element
     */
    public static int near(double[] axis, double v) {
        int i = binarySearch(axis, v);
        if (i >= 0) {
            return i;
        }
        // i is now the insertion point: axis[i - 1] and axis[i] bracket v.
        i = -(i + 1);
        if (i == 0) {
            return 0;
        }
        if (i == axis.length) {
            return axis.length - 1;
        }
        // A tie goes to the earlier element. For example, axis {0, 10} and v = 5 give 0.
        return Math.abs(axis[i - 1] - v) <= Math.abs(axis[i] - v) ? i - 1 : i;
    }

    /**
     * Searches an ascending or descending array, answering as Arrays.binarySearch does.
     *
     * @param a the sorted array
     * @param key the value to find
     * @return the index of key, or -(insertion point)-1 where the insertion point keeps the
     *         array's order
     */
    public static int binarySearch(double[] a, double key) {
        // The direction comes from the two ends only. A length of 0 or 1, or equal ends, counts as
        // ascending.
        boolean descending = a.length > 1 && a[0] > a[a.length - 1];
        int low = 0;
        int high = a.length - 1;
        while (low <= high) {
            // The unsigned shift keeps mid correct even if low + high overflows an int.
            int mid = (low + high) >>> 1;
            int c = Double.compare(a[mid], key);
            if (descending) {
                // Flipping the comparison lets a descending array narrow the same way. For
                // example, {30, 20, 10} with key 25 has insertion point 1 and returns -2.
                c = -c;
            }
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Double.compare orders -0.0 before 0.0 and NaN after everything.
        return -(low + 1);
    }
}

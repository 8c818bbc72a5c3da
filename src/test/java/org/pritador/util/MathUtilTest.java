/*
 * Checks MathUtil's unique sort, linear interpolation, binary search and nearest-index lookup on
 * ascending and descending arrays.
 */
package org.pritador.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void uniqueSortAndOrder() {
        double[] v = {3, 1, 3, 2};
        // The duplicate 3 leaves three distinct values, so three indices come back, and picking
        // them from v gives 1, 2, 3.
        int[] order = MathUtil.uniqueSort(v);
        assertEquals(3, order.length);
        assertArrayEquals(new double[] {1, 2, 3}, MathUtil.orderVector(v, order), 0);
    }

    @Test
    public void interpolatesInsideAndNaNOutside() {
        // Outside 0 to 20 the result is NaN, while both ends count as inside; 5 lies halfway from
        // 0 to 100, giving 50, and 15 gives 100 + 0.5 × 200 = 200.
        double[] y = MathUtil.interpLinear(new double[] {0, 10, 20}, new double[] {0, 100, 300}, new double[] {-1, 0, 5, 15, 20, 21});
        assertArrayEquals(new double[] {Double.NaN, 0, 50, 200, 300, Double.NaN}, y, 1e-12);
    }

    @Test
    public void searchesAscendingAndDescending() {
        double[] up = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        double[] down = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        assertEquals(Arrays.binarySearch(up, 2.5), MathUtil.binarySearch(up, 2.5));
        // 2.5 falls between 3 at index 6 and 2 at index 7, so the insertion point 7 comes back as
        // -7 - 1.
        assertEquals(-8, MathUtil.binarySearch(down, 2.5));
        assertEquals(6, MathUtil.binarySearch(down, 3));
        // -1 belongs past the last element, at insertion point 10, giving -11.
        assertEquals(-11, MathUtil.binarySearch(down, -1));
        assertEquals(2, MathUtil.near(up, 2.4));
        assertEquals(3, MathUtil.near(up, 2.6));
        // Beyond the range, near returns the nearest end: index 9 for ascending, index 0 for
        // descending.
        assertEquals(9, MathUtil.near(up, 42));
        assertEquals(7, MathUtil.near(down, 2.4));
        assertEquals(0, MathUtil.near(down, 42));
    }
}

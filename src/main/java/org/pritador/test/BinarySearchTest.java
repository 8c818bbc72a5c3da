/*
 * Compares Arrays.binarySearch with MathUtil.binarySearch on ascending and descending arrays,
 * searching for a value that is not present.
 */
package org.pritador.test;

import java.util.Arrays;

import org.pritador.util.MathUtil;

public class BinarySearchTest {
  public BinarySearchTest() {
  }

  public static void main(String[] args) {
    double[] tmp = {0,1,2,3,4,5,6,7,8,9};
    // 2.5 lies between 2 and 3, so the insertion point is 3 and the returned value is -(3)-1 = -4.
    int ret = Arrays.binarySearch(tmp,2.5);
    System.out.println("Ordered - Arrays.binarySearch: insert at " + ret);
    ret = MathUtil.binarySearch(tmp,2.5);
    System.out.println("Ordered - MathUtil.binarySearch insert at " + ret);
    double[] tmp2 = {9,8,7,6,5,4,3,2,1,0};
    // Arrays.binarySearch assumes ascending order, so its result on this array does not give a
    // real insertion point.
    ret = Arrays.binarySearch(tmp2,2.5);
    System.out.println("Reverse Ordered - Arrays.binarySearch: insert at " + ret);
    ret = MathUtil.binarySearch(tmp2,2.5);
    System.out.println("Reverse Ordered - MathUtil.binarySearch insert at " + ret);
  }
}

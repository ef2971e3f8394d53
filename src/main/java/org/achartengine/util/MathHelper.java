/*
 * Computes axis label values: getLabels picks a round step through roundUp, snaps the first and
 * last labels to multiples of it inside the range, and rounds each label to the step's decimals.
 */
package org.achartengine.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for the chart labels.
 */
public class MathHelper {

  private MathHelper() {
  }

  /**
   * Returns about approxNumLabels "round" label values (steps of 1, 2 or 5 times a power of ten) between start
   * and end.
   */
  public static List<Double> getLabels(final double start, final double end, final int approxNumLabels) {
    List<Double> labels = new ArrayList<Double>();
    if (approxNumLabels <= 0 || Double.isNaN(start) || Double.isNaN(end) || Double.isInfinite(end - start)) {
      return labels;
    }
    // Ordering the ends first makes labels ascend even when start exceeds end.
    double s = Math.min(start, end);
    double e = Math.max(start, end);
    if (e - s < 0.0000001) {
      labels.add(s);
      return labels;
    }
    // Example: 0 to 7 with 5 labels gives 1.4, rounded up to step 2; first 0, last 6, so labels 0,
    // 2, 4, 6.
    double step = roundUp((e - s) / approxNumLabels);
    double first = step * Math.ceil(s / step);
    double last = step * Math.floor(e / step);
    // A step of 0.1 gives one decimal, so 0.30000000000000004 is stored as 0.3.
    int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
    double scale = Math.pow(10, decimals);
    int count = 1 + (int) Math.round((last - first) / step);
    for (int i = 0; i < count; i++) {
      labels.add(Math.round((first + i * step) * scale) / scale);
    }
    return labels;
  }

  /**
   * Rounds up to 1, 2, 5 or 10 times the power of ten at or below val: 3.7 becomes 5 and 0.0037
   * becomes 0.005.
   */
  private static double roundUp(final double val) {
    int exponent = (int) Math.floor(Math.log10(val));
    double rval = val * Math.pow(10, -exponent);
    if (rval > 5) {
      rval = 10;
    } else if (rval > 2) {
      rval = 5;
    } else if (rval > 1) {
      rval = 2;
    }
    return rval * Math.pow(10, exponent);
  }
}

/*
 * Runs SMBLMathAnalyze.AnalyzeDatas on exact synthetic data for each ANALYZE_TYPE tested. Each
 * test checks rvalue slots, the fitted curve written to yOut, the short and detailed result texts,
 * and the cases where the analysis fails. The analyze helper builds the resource strings from the
 * type, passes the whole array as the range and turns a false return into null. A plain
 * Application is configured so only the resources are needed.
 */
package org.achartengine.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.achartengine.chart.SMBLMathAnalyze.ANALYZE_TYPE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMBLMathAnalyzeTest {

  /**
   * Passes sp = 0, ep = length−1 and a count of length, plus a zeroed array of the same length and
   * a 16-slot scratch array. The fitted curve is written into yOut.
   */
  private AnalyzeResult analyze(ANALYZE_TYPE type, double[] px, double[] py, double[] yOut) {
    Context ctx = RuntimeEnvironment.getApplication();
    AnalyzeResult result = new AnalyzeResult();
    // Only types with a nonzero format id look up the format string; the rest pass null.
    String format = type.formatableFormularId != 0 ? ctx.getString(type.formatableFormularId) : null;
    boolean ok = SMBLMathAnalyze.AnalyzeDatas(ctx, type, 0, px.length - 1, px.length, px, py, new double[px.length],
        yOut, new double[16], result, ctx.getString(type.titleStringId), ctx.getString(type.formularStringId), format);
    return ok ? result : null;
  }

  @Test
  public void linearFitOfAStraightLine() {
    // y = 2x+1 over x = 0, 0.5 … 9.5, so fit[19] at x = 9.5 is 20.
    double[] px = new double[20], py = new double[20], fit = new double[20];
    for (int i = 0; i < 20; i++) {
      px[i] = i * 0.5;
      py[i] = 2 * px[i] + 1;
    }
    AnalyzeResult r = analyze(ANALYZE_TYPE.LINEAR, px, py, fit);
    assertEquals(2, r.rvalue[1], 1e-9);
    assertEquals(1, r.rvalue[2], 1e-9);
    assertEquals(1, r.rvalue[6], 1e-9);     // R squared
    assertEquals(20, fit[19], 1e-9);        // fitted curve over all the points
    assertEquals("y = 2.0000x + 1.0000", r.smallresult);
    assertEquals("Linear fit", r.formula_name);
    assertTrue(r.detailresult.contains("A=2.000000"));
  }

  @Test
  public void quadraticAndStatisticsOnKnownData() {
    double[] px = new double[11], py = new double[11];
    for (int i = 0; i <= 10; i++) {
      px[i] = i;
      py[i] = 3 * i * i - 2 * i + 5;
    }
    // Slots 7, 8 and 9 hold the constant, linear and square coefficients of 3x²−2x+5.
    AnalyzeResult q = analyze(ANALYZE_TYPE.QUADRATIC, px, py, new double[11]);
    assertEquals(3, q.rvalue[9], 1e-6);
    assertEquals(-2, q.rvalue[8], 1e-6);
    assertEquals(5, q.rvalue[7], 1e-6);

    double[] sy = {1, 2, 2, 3, 7, 0};
    // With ep = 5 only 1, 2, 2, 3, 7 count: the total is 15, the mean 3, the min 1 and the mode 2.
    // The trailing 0 would otherwise have been the min.
    AnalyzeResult s = analyze(ANALYZE_TYPE.STATISTICS, new double[] {0, 1, 2, 3, 4, 5}, sy, new double[6]);
    assertEquals(5, s.rvalue[0], 0);        // the points sp .. ep-1
    assertEquals(1, s.rvalue[1], 0);        // min
    assertEquals(7, s.rvalue[2], 0);        // max
    assertEquals(3, s.rvalue[4], 1e-9);     // mean
    assertEquals(2, s.rvalue[15], 0);       // mode
    assertTrue(s.detailresult.contains("Number of data: 5"));
  }

  @Test
  public void statisticsRmseIsAgainstTheMean() {
    // yOut is filled with 100 to show that RMSE ignores it. Against the mean 3 the deviations −2,
    // −1, −1, 0, 4 square to 22, and 22/5 = 4.4.
    double[] stale = {100, 100, 100, 100, 100, 100};
    AnalyzeResult s = analyze(ANALYZE_TYPE.STATISTICS, new double[] {0, 1, 2, 3, 4, 5}, new double[] {1, 2, 2, 3, 7, 0}, stale);
    assertEquals(Math.sqrt(4.4), s.rvalue[9], 1e-9);
  }

  @Test
  public void polynomialShowsItsCoefficientsAndRmse() {
    double[] px = new double[11], py = new double[11];
    for (int i = 0; i <= 10; i++) {
      px[i] = i;
      // y = x³−2x²+3x+4 is fitted exactly, so its RMS is 0.
      py[i] = i * i * i - 2 * i * i + 3 * i + 4;
    }
    AnalyzeResult r = analyze(ANALYZE_TYPE.POLYNOMIAL, px, py, new double[11]);
    assertEquals("y = 1.0000x\u00b3 + -2.0000x\u00b2 + 3.0000x + 4.0000", r.smallresult);
    assertTrue(r.detailresult.contains("D=4.000000"));
    assertTrue(r.detailresult.contains("RMS=0.000000"));
  }

  @Test
  public void derivativeMaximumOfAFallingLine() {
    double[] px = new double[11], py = new double[11];
    for (int i = 0; i <= 10; i++) {
      px[i] = i;
      py[i] = 10 - 2 * i;
    }
    // Every step of 10−2x is −2, so the maximum derivative is −2.
    assertEquals(-2, analyze(ANALYZE_TYPE.DERIVATEVE_N1, px, py, new double[11]).rvalue[1], 1e-9);
  }

  @Test
  public void exponentialFitsShowTheirCoefficients() {
    double[] px = new double[21], py = new double[21], noisy = new double[21];
    for (int i = 0; i <= 20; i++) {
      px[i] = 1 + i * 0.5;
      py[i] = 5 * Math.exp(-0.3 * px[i]) + 2;
      // Alternating ±1% noise keeps the fit from being exact, so the standard errors are nonzero.
      noisy[i] = py[i] * (i % 2 == 0 ? 1.01 : 0.99);
    }
    AnalyzeResult ab = analyze(ANALYZE_TYPE.EXP_AB, px, noisy, new double[21]);
    double sumx2 = 0;
    // Sums x² over the first 20 points only, the same points the statistics range uses.
    // SE(A)/SE(B) should equal the root of their mean x².
    for (int i = 0; i < 20; i++) sumx2 += px[i] * px[i];
    assertEquals(Math.sqrt(sumx2 / 20), ab.rvalue[3] / ab.rvalue[4], 1e-9);  // SE(A) / SE(B)

    // the range starts at x = 1, so D = B * 1 is not 0
    AnalyzeResult abcd = analyze(ANALYZE_TYPE.EXP_ABCD, px, py, new double[21]);
    // The data is 5·e^(−0.3x)+2, so C is the offset 2.
    assertTrue(abcd.detailresult.contains("C=2.00000000"));
    assertTrue(abcd.detailresult.contains("D=-0.30000000"));
    assertTrue(analyze(ANALYZE_TYPE.BATTERY_EXP_1, px, py, new double[21]).smallresult.startsWith("y = 5.0000"));
    String b2 = analyze(ANALYZE_TYPE.BATTERY_EXP_2, px, py, new double[21]).smallresult;
    // Checks only the leading coefficient and the constant of the second battery form.
    assertTrue(b2, b2.startsWith("y = -5.0000") && b2.endsWith("+ 7.0000"));
  }

  @Test
  public void exponentialFitsOfAStraightLineFail() {
    // y = 20−x has no curvature, so both exponential fits report failure and analyze returns null.
    double[] px = new double[12], py = new double[12];
    for (int i = 0; i < 12; i++) {
      px[i] = i;
      py[i] = 20 - i;
    }
    assertNull(analyze(ANALYZE_TYPE.EXP_ABC, px, py, new double[12]));
    assertNull(analyze(ANALYZE_TYPE.EXP_ABCD, px, py, new double[12]));
  }

  @Test
  public void tooFewPointsFail() {
    // Three points are too few for a linear fit, so AnalyzeDatas returns false.
    assertFalse(analyze(ANALYZE_TYPE.LINEAR, new double[] {0, 1, 2}, new double[] {1, 2, 3}, new double[3]) != null);
  }
}

/*
 * Plain JUnit tests, run without Robolectric. They cover how XYSeries tracks minimum and maximum
 * through adding, editing, removing and clearing points, and how a compacted series with text X
 * values survives Java serialisation. They also cover MathHelper label steps and XYChart label
 * formatting.
 */
package org.achartengine.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.util.MathHelper;
import org.junit.Test;

public class XYSeriesTest {

  @Test
  public void minMaxFollowTheDataAndTheRangesStandInWhileEmpty() {
    XYSeries s = new TimeSeries("V");
    s.setRangeX(0, 60);
    s.setRangeY(-5, 5, 0.1);
    // While the series is empty, the getters return the ranges that were set.
    assertEquals(60, s.getMaxX(), 0);
    assertEquals(-5, s.getMinY(), 0);

    // i % 7 - 3 runs from -3 to 3, over 200 points.
    for (int i = 0; i < 200; i++) s.add(i, i % 7 - 3);   // grows past the first buffer
    assertEquals(200, s.getItemCount());
    assertEquals(199, s.getMaxX(), 0);
    assertEquals(-3, s.getMinY(), 0);
    assertEquals(3, s.getMaxY(), 0);
    // The margin is 0.1 × the data span of 6, which is 0.6.
    assertEquals(0.6, s.getYAutoscaleMargin(), 1e-9);

    s.setXY(5, 5, 100);
    assertEquals(100, s.getMaxY(), 0);
    // Removing the first ten points also removes the 100 set at index 5, so the maximum Y falls
    // back to 3.
    s.remove(0, 10);
    assertEquals(190, s.getItemCount());
    assertEquals(10, s.getMinX(), 0);
    assertEquals(3, s.getMaxY(), 0);
    s.clear();
    assertEquals(0, s.getItemCount());
    // After clear, the maximum Y reverts to the set range's 5.
    assertEquals(5, s.getMaxY(), 0);
  }

  @Test
  public void textXValuesAndCompactSeriesSurviveSerialisation() throws Exception {
    XYSeries s = new TimeSeries("Drops");
    s.addAnddXtext(1, 2.5, "first");
    s.add(2, 3.5);
    s.setPointStyle(PointStyle.CIRCLE_ONLY_POINT);
    s.setDependecyScaleNumber(2);
    // The series is compacted before writing; the add after reading shows it can still grow.
    s.compactsize();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(s);
    XYSeries back = (XYSeries) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

    assertTrue(back.isXTextvalue);
    assertEquals("first", back.mXvalueText[0]);
    assertEquals(3.5, back.getY(1), 0);
    assertEquals(PointStyle.CIRCLE_ONLY_POINT, back.getPointStyle());
    // The real scale number follows the dependency scale set above.
    assertEquals(2, back.getRealScaleNumber());
    back.add(3, 4.5);
    assertEquals(3, back.getItemCount());
  }

  @Test
  public void labelsAreRoundStepsAndValuesKeepTheirDigits() {
    // Asked for 5 labels between 0.1 and 0.95, it steps by 0.2 from 0.2 to 0.8.
    List<Double> labels = MathHelper.getLabels(0.1, 0.95, 5);
    assertEquals(0.2, labels.get(0), 0);
    assertEquals(0.2, labels.get(1) - labels.get(0), 1e-12);
    assertEquals(0.8, labels.get(labels.size() - 1), 0);
    assertEquals("12.35", XYChart.getLabelY(12.3456, 2));
    assertEquals("1.500", XYChart.getLabelX(1.5, 13));   // 10 + 3 decimals
    // When minimum and maximum are equal, there is a single label.
    assertArrayEquals(new Object[] {5.0}, MathHelper.getLabels(5, 5, 4).toArray());
  }
}

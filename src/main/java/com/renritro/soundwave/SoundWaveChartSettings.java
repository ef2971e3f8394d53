/*
 * Applies one fixed chart style to an AChartEngine multi-series renderer: text sizes from the
 * shared AChartRes singleton, a hidden legend, a grid, a transparent background and margins, dark
 * gray axes, and pan and zoom held to the same bounds. setRendercopy applies that style and copies
 * the titles and axis ranges from another renderer. setChartSettings takes the titles and ranges
 * as arguments and also thickens every existing series line. Both change the passed renderer in
 * place and return nothing.
 */
package com.renritro.soundwave;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.AChartRes;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SoundWaveChartSettings {
    /**
     * Only the titles, axis bounds and Xasix title come from source; every other setting is the
     * fixed style, so styling done on source is not carried over, and series renderers are left
     * untouched.
     */
    public static void setRendercopy(XYMultipleSeriesRenderer target, XYMultipleSeriesRenderer source) {
        target.setAxisTitleTextSize(AChartRes.getInstance().mAxisTitleTextSize);
        target.setChartTitleTextSize(AChartRes.getInstance().mChartTitleTextSize);
        target.setLabelsTextSize(AChartRes.getInstance().mLabelsTextSize);
        target.setLegendTextSize(AChartRes.getInstance().mLegendTextSize);
        target.setShowLegend(false);
        target.setPointSize(0);
        target.setXLabels(8);
        target.setYLabels(5);
        target.setShowGrid(true);
        target.setXLabelsAlign(Paint.Align.RIGHT);
        target.setYLabelsAlign(Paint.Align.RIGHT);
        // Alpha 0 makes the background fully transparent whatever the RGB part holds.
        target.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        target.setMarginsColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        target.setAxesColor(Color.DKGRAY);
        target.setLabelsColor(Color.DKGRAY);
        target.setChartTitle(source.getChartTitle());
        target.setXTitle(source.getXTitle());
        target.setYTitle(source.getYTitle());
        target.setXAxisMin(source.getXAxisMin());
        target.setXAxisMax(source.getXAxisMax());
        target.setYAxisMin(source.getYAxisMin());
        target.setYAxisMax(source.getYAxisMax());
        target.setZoomButtonsVisible(false);
        target.setPanEnabled(true);
        // Bounds are ordered x-min, x-max, y-min, y-max, so panning stays within ±50000 on x and
        // ±500 on y.
        target.setPanLimits(new double[] {-50000, 50000, -500, 500});
        target.setZoomEnabled(true, true);
        target.setZoomLimits(new double[] {-50000, 50000, -500, 500});
        target.setZoomRate(1.8f);
        target.setClickEnabled(true);
        target.setSelectableBuffer(50);
        target.setXasixTitle(source.getXasixTitle());
        target.setShowLabels(true);
        target.setShowAxes(true);
    }

    /**
     * Call this after the series renderers are added, because the closing loop only reaches those
     * already present; the min/max pairs become the initial visible axis range.
     */
    public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
                                        double xMin, double xMax, double yMin, double yMax) {
        //텍스트 크기와 기타 Setting.
        renderer.setAxisTitleTextSize(AChartRes.getInstance().mAxisTitleTextSize);
        renderer.setChartTitleTextSize(AChartRes.getInstance().mChartTitleTextSize);
        renderer.setLabelsTextSize(AChartRes.getInstance().mLabelsTextSize);
        renderer.setLegendTextSize(AChartRes.getInstance().mLegendTextSize);
        renderer.setShowLegend(false); //차트 하단에 파형의 이름 표시 안 함.
        renderer.setPointSize(0);
        renderer.setXLabels(8);
        renderer.setYLabels(5);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setBackgroundColor(Color.argb(0x00, 0xFF, 0xFF, 0xFF));   //그래프 배경색
        renderer.setMarginsColor(Color.argb(0x00, 0xFF, 0xFF, 0xFF));
        renderer.setAxesColor(Color.DKGRAY);  //축색상
        renderer.setLabelsColor(Color.DKGRAY);//축글씨색

        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);

        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);

        renderer.setZoomButtonsVisible(false);        //화면에 줌인 줌아웃 버튼 숨김.
        renderer.setPanEnabled(true);                // x 와 y 축의 이동 가능 허용.
        renderer.setPanLimits(new double[]{-50000, 50000, -500, 500});  // x, y 축의 이동 범위 제한
        renderer.setZoomEnabled(true, true);         // x 와 y 축에 줌인/줌아웃 허용
        renderer.setZoomLimits(new double[]{-50000, 50000, -500, 500});  // x, y 축의 줌 범위 제한
        renderer.setZoomRate(1.8f);
        renderer.setClickEnabled(true);           // 보조선표시 여부.
        renderer.setSelectableBuffer(50);            // 보조선 클릭 실패하지 않도록, 클릭시 선과 값 표시.
        // Unlike setRendercopy, the Xasix title here is simply the x-axis title argument.
        renderer.setXasixTitle(xTitle);

        renderer.setShowLabels(true);  //x, y 축 라벨 표시
        renderer.setShowAxes(true);

        // 파형 설정
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            //각 시리즈 렌더러를 가져와 설정
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            // The cast assumes every series renderer in this multi-renderer is an
            // XYSeriesRenderer; any other type would throw ClassCastException.
            seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            // Width 2.0 applies to each series that exists at call time; series added afterwards
            // keep their own defaults.
            seriesRenderer.setLineWidth(2.0f);  //Series 두께
            seriesRenderer.setFillPoints(true);
        }
    }
}

/*
 * Renders the series of an XY dataset as a scrollable table, not as plotted lines. draw works out
 * the plot rectangle, the typeface, an optional 90-degree rotation and the per-scale axis ranges,
 * and stores the ranges in mCalcRange. It then hands off to drawGridAndHeader, which lays out an
 * index column, an x-value column and one column per series. Scroll state is shared between the
 * methods that change it and the next draw, which reads it. TableScrollbyPan, TableScrollbyZoomfit
 * and chartTouchHandler change the offsets, the first row and the thumb position, while each draw
 * recomputes the content width and height that panning is clamped against. toRealPoint and
 * toScreenPoint map between pixels and data values using the rectangle and ranges kept from the
 * last draw, and the selection methods use them to find the item nearest a touch.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

public class TableChart extends AbstractChart  {

 protected XYMultipleSeriesDataset mDataset;

 protected XYMultipleSeriesRenderer mRenderer;

 /**
  * Height divided by width, set in draw. transform scales by this value and by its inverse when
  * the chart is rotated.
  */
 private float mScale;

 /**
  * Half the difference between width and height, made negative when the area is wider than it is
  * tall. For example, width 400 and height 300 give 50, then -50, and transform translates by it.
  */
 private float mTranslate;

 private Point mCenter;

 /**
  * Plot area in canvas pixels after margins. It is created on the first draw and reset on each one
  * after that; pan clamping and the coordinate conversions read it, so they need draw to have run
  * first.
  */
 private Rect mScreenR;

 /**
  * Base values for the analyze-display drag: ACTION_MOVE sets a series offset to these minus the
  * finger travel since ACTION_DOWN.
  */
 private float move_dn_X;
 private float move_dn_Y;
 private float new_up_X;
 private float new_up_Y;
 /**
  * Finger position stored on ACTION_DOWN, from which ACTION_MOVE measures travel.
  */
 private float old_dn_X;
 private float old_dn_Y;
 
 /**
  * Keyed by scale number, holding {minX, maxX, minY, maxY}. draw creates each entry once and fills
  * only the bounds the renderer leaves unset, and toScreenPoint uses these values when any bound
  * is unset.
  */
 private final Map<Integer, double[]> mCalcRange = new HashMap<Integer, double[]>();
 /**
  * Row height in pixels, taken from the axis legend size. Header cells, data cells and the
  * scrollbar top offset all use it.
  */
 public int table_height_BY_Y; 
 public  SeriesSelection[] touchvalueSel ;
 /**
  * Set to true on every ACTION_UP.
  */
 public boolean is_scrollbar_show = false;
 /**
  * Side of the square scrollbar thumb in pixels; the track is this width plus 8.
  */
 public static final int CHECK_WIDTH = 48;
 private int [] analyzechartlinecolor = { 0xFFFF0000, 0xFF89FFFB, 0xFF8D13FF, 0xFFFF6000};
 /**
  * When true, selection uses the Y values of the dataset's x-axis series as x coordinates.
  */
 private boolean isxxyychart = false;
 /**
  * Set by setUpdateAllways; the next draw jumps the table to its last rows and then clears the
  * flag.
  */
 private boolean allwaysupdate = false;
  /**
   * Scrollbar track bounds, written by drawGridScroll and hit-tested on ACTION_UP.
   */
  private RectF scrollbar_rect = new RectF();
  /**
   * Data item shown in the first table row; every column reads item scroll_start_index + row.
   */
  private int scroll_start_index = 0;
  /**
   * Thumb position from 0 (top of track) to 1 (bottom).
   */
  private float scroll_start_percent = 0;
  /**
   * Horizontal pan offset in pixels; TableScrollbyPan keeps it at or below 0, so the table only
   * shifts left.
   */
  private int scroll_left_x = 0;
  /**
   * Total width of all columns, reset and added up on each drawGridAndHeader call.
   */
  private int scroll_width = 0;
  /**
   * Content height used to clamp vertical panning: (rows + 2) times the row height.
   */
  private int scroll_height = 0;
  /**
   * Vertical pan offset in pixels, kept at or below 0.
   */
  private int scroll_top_y = 0;
  /**
   * Total row count that a tap on the track is scaled by on ACTION_UP.
   */
  private int scroll_y_count_max = 0;
  /**
   * Largest row count any column has drawn; this value only grows.
   */
  private int y_display_count_max = 0;
 
 /**
  * Tap targets keyed by series index; the lookup checks keys from the highest down, and the
  * position in each list becomes the point index.
  */
 private Map<Integer,List<ClickableArea>> clickableAreas = new HashMap<Integer,List<ClickableArea>>();
 
 /**
  * Both fields are set before initxychart runs, so an override of that hook can use the dataset
  * and renderer.
  */
 public TableChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
   mDataset = dataset;
   mRenderer = renderer;
   initxychart();
 }

 protected void setDatasetRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
   mDataset = dataset;
   mRenderer = renderer;
 }

 @Override
 public boolean empty()
 {
	// Returns the dataset's own emptiness flag rather than counting series.
	return mDataset.IsEmpty;
 }

 @Override
 public void draw(Canvas canvas, int x, int y, int width, int height,
     Paint paint) {
   paint.setAntiAlias(mRenderer.isAntialiasing());
   getLegendSize(mRenderer, height / 5, mRenderer
       .getAxisTitleTextSize());
   // Margins are read as top, left, bottom, right. For example x 0, width 400 and margins
   // {20,30,10,20} give left 30 and right 380; bottom keeps 20 extra pixels for the resize strip.
   int[] margins = mRenderer.getMargins();
   int left = x + margins[1];
   int top = y + margins[0];
   int right = x + width - margins[3];
   int bottom = y + height - margins[2] - 20;

   int seriesNr = mDataset.getSeriesCount();
   String[] titles = new String[seriesNr];
   for (int i = 0; i < seriesNr; i++) {
     titles[i] = mDataset.getSeriesAt(i).getTitle();
   }
   final int n = titles.length;

   if (mScreenR == null) {
     mScreenR = new Rect();
   }
   mScreenR.set(left, top, right, bottom);
   // The renderer is given this same Rect object, so the renderer sees any later change to the
   // plot area.
   mRenderer.chartAreaRect = mScreenR;   
   mRenderer.chartYAxisAreaRect.set(0,top, left, bottom);
   
   // First background pass with its flag false and colour 0; the renderer's background colour is
   // applied in a second pass once ranges are known.
   drawBackground(mRenderer, canvas, x, y, width, height, paint, false,
       0);
 
   // A new Typeface is built only when the paint has none or its name or style differs from the
   // renderer's, so an unchanged typeface is kept.
   if (paint.getTypeface() == null ||
       (paint.getTypeface() != null &&
        (!paint.getTypeface().toString().equals(mRenderer.getTextTypefaceName()) ||
       paint.getTypeface().getStyle() != mRenderer.getTextTypefaceStyle()))) {
     paint.setTypeface(Typeface.create(mRenderer.getTextTypefaceName(), mRenderer.getTextTypefaceStyle()));
   } 

   final XYMultipleSeriesRenderer.Orientation or = mRenderer.getOrientation();
   if (or == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
     // Vertical orientation keeps 20 more pixels free on the right for the labels.
     right -= 20;
   }
   int angle = or.getAngle();
   boolean rotate = angle == 90;
   // Example: width 400 and height 300 give mScale 0.75 and mTranslate 50, negated to -50 because
   // the area is wider than it is tall.
   mScale = (float) height / width;
   mTranslate = Math.abs(width - height) / 2;
   if (mScale < 1) {
     mTranslate *= -1;
   }
   mCenter = new Point((x + width) / 2, (y + height) / 2);
   if (rotate) {
     transform(canvas, angle, false);
   }

   // Maps each scale number to the scale whose renderer bounds it borrows, either itself or its
   // dependency scale. The array has 64 slots, so scale numbers must be between 0 and 63.
   int[] yangles = new int[64];
   int maxScaleNumber = -Integer.MAX_VALUE;
   for (int i = 0; i < n; i++) {
     int scaleNumber = mDataset.getSeriesAt(i).getScaleNumber();
     int dependecySerieScaleNumber = mDataset.getSeriesAt(i).getDependecyScaleNumber();
     if(dependecySerieScaleNumber == -1){
       yangles[scaleNumber] = scaleNumber;   
     } else {
       yangles[scaleNumber] = dependecySerieScaleNumber;
     }
     maxScaleNumber = Math.max(maxScaleNumber, scaleNumber);
   }
   // With no series, maxScaleNumber stays at -Integer.MAX_VALUE, so scaleCount is negative and
   // draw stops after the first background pass.
   int scaleCount = maxScaleNumber + 1;
   if (scaleCount < 0) {
     return;
   }
   double[] minX = new double[scaleCount];
   double[] maxX = new double[scaleCount];
   double[] minY = new double[scaleCount];
   double[] maxY = new double[scaleCount];
   boolean[] isMinXSet = new boolean[scaleCount];
   boolean[] isMaxXSet = new boolean[scaleCount];
   boolean[] isMinYSet = new boolean[scaleCount];
   boolean[] isMaxYSet = new boolean[scaleCount];

   // Starts each scale from the renderer bounds of the scale it maps to through yangles, and
   // records which bounds are set explicitly.
   for (int i = 0; i < scaleCount; i++) {
     int angleIndex = yangles[i];
     minX[i] = mRenderer.getXAxisMin(angleIndex);
     maxX[i] = mRenderer.getXAxisMax(angleIndex);
     minY[i] = mRenderer.getYAxisMin(angleIndex);
     maxY[i] = mRenderer.getYAxisMax(angleIndex);
     isMinXSet[i] = mRenderer.isMinXSet(angleIndex);
     isMaxXSet[i] = mRenderer.isMaxXSet(angleIndex);
     isMinYSet[i] = mRenderer.isMinYSet(angleIndex);
     isMaxYSet[i] = mRenderer.isMaxYSet(angleIndex);

     // Range arrays are created once per scale and then reused, so ranges written through
     // setCalcRange are kept until they are overwritten here.
     if (mCalcRange.get(i)== null) {
       mCalcRange.put(i, new double[4]);
     }     
   } 
   
   double[] xPixelsPerUnit = new  double[scaleCount];
   double[] yPixelsPerUnit = new  double[scaleCount];
   int [] xdigit = new int[n];
   for (int i = 0; i < n; i++) {
	   XYSeries sr = mDataset.getSeriesAt(i);
     xdigit[i] = sr.getXdigit();
     int scaleNumber = sr.getScaleNumber();
     // Each unset bound is widened by every series on that scale. Y bounds are padded by the
     // series autoscale margin and rounded through float before comparing.
     if (!isMinXSet[scaleNumber]) {
       double minimumX = sr.getMinX();
       minX[scaleNumber] = Math.min(minX[scaleNumber], minimumX);
       mCalcRange.get(scaleNumber)[0] = minX[scaleNumber];
     }
     if (!isMaxXSet[scaleNumber]) {
       double maximumX = sr.getMaxX();
       maxX[scaleNumber] = Math.max(maxX[scaleNumber], maximumX);
       mCalcRange.get(scaleNumber)[1] = maxX[scaleNumber];
     }
     
     if (!isMinYSet[scaleNumber]) {
   	    double scaleMinimum = sr.getMinY() - sr.getYAutoscaleMargin();
       minY[scaleNumber] = Math.min(minY[scaleNumber], (float) scaleMinimum);
       mCalcRange.get(scaleNumber)[2] = minY[scaleNumber];
     }
     if (!isMaxYSet[scaleNumber]) {
    	    double scaleMaximum = sr.getMaxY() + sr.getYAutoscaleMargin();
       maxY[scaleNumber] = Math.max(maxY[scaleNumber], (float) scaleMaximum);
       mCalcRange.get(scaleNumber)[3] = maxY[scaleNumber];
     }
   }
   
   for (int i = 0; i < scaleCount; i++) {
     // Pixels per unit are computed only for a non-zero span, otherwise they stay 0. For example
     // left 30, right 380 and an x range of 0 to 70 give 5 pixels per unit.
     if (maxX[i] - minX[i] != 0) {
       xPixelsPerUnit[i] =  (right - left) / (maxX[i] - minX[i]);
     }
     if (maxY[i] - minY[i] != 0) {
       yPixelsPerUnit[i] =  (float) ((bottom - top) / (maxY[i] - minY[i]));
     }
   }
   drawBackground(mRenderer, canvas, x, y, width, height, paint, true, mRenderer.getBackgroundColor());
  
   // The table is the only data content drawn; nothing is plotted.
   drawGridAndHeader(canvas, paint,   scaleCount,left, right, top, bottom,yPixelsPerUnit,minY);
   
   // The optional resize strip sits 25 pixels above the bottom edge, in the space kept free when
   // bottom was computed.
   if(mRenderer.ViewResizeflg == true)
   {
        // resize handle with up/down arrows
        paint.setColor(Color.BLACK);
        float yy = y + height - 25;
        canvas.drawLine(x + 10, yy, right, yy, paint);
        paint.setTextSize(35);
        float arrowX = (x + right) / 2;
        canvas.drawText("\u25b2", arrowX, yy, paint);
        canvas.drawText("\u25bc", arrowX, y + height, paint);
   }
   paint.setColor(Color.DKGRAY);
   canvas.drawLine(x, y + height - 2, right, y + height - 2, paint);
   
   if (rotate) {
     // Undoes the earlier rotation; transform with inverse applies the opposite steps in reverse
     // order.
     transform(canvas, angle, true);
   }
   // Clearing the flag here makes the jump to the last rows happen only once per setUpdateAllways
   // call.
   allwaysupdate = false;
 }

 protected List<Double> getXLabels(double minX, double maxX, int screenwidth) {
   return MathHelper.getLabels(minX , maxX , screenwidth);
 
 }
 
 /**
  * Builds a tick list for each scale index from 0 to n-1, with NaN ticks removed; drawYLabels and
  * drawYGrid look these lists up by the same index.
  */
 protected Map<Integer,List<Double>> getYLabels(double[] minY, double[] maxY, int n) 
 {
   final Map<Integer, List<Double>> allYLabels = new HashMap<Integer, List<Double>>();   

   for (int i = 0; i < n; i++)
   {
     double minY1 = minY[i];
     double maxY1 = maxY[i];
     List<Double> yLabels = MathHelper.getLabels(minY1, maxY1, mRenderer.getYLabels());
     allYLabels.put(i,getValidLabels(yLabels));
     }
   return allYLabels;
 }

 protected Rect getScreenR() {
   return mScreenR;
 }

 protected void setScreenR(Rect screenR) {
   mScreenR = screenR;
 }

 /**
  * Each label is placed at left + xPixelsPerUnit * (label - minX); with 5 pixels per unit, minX 0
  * and label 10 that is left + 50. The tick is a third of the label text size long, and the text
  * sits at four thirds of that size below bottom.
  */
 protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left,int right, int bottom,
         double xPixelsPerUnit, double minX, double maxX,int[] scaleNumber) {
     final int seriesNr = xLabels.size();
     final boolean showLabels = mRenderer.isShowLabels();
     for (int i = 0; i < seriesNr; i++) {
       
 	    double label = xLabels.get(i);
 	    float xLabel = (float)(left + xPixelsPerUnit * (label - minX));
 	    if (showLabels) {
 	      paint.setColor(mRenderer.getXLabelsColor());
 	      canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
 	      drawText(canvas, getLabel(label), xLabel,
 	           bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer.getXLabelsAngle());
 	    }
     }
     drawXTextLabels(xTextLabels, canvas, paint, showLabels, left,
             right, bottom, xPixelsPerUnit, minX, maxX) ;
 }
 
 /**
  * Draws one vertical grid line from bottom to top at each numeric label, using the same x mapping
  * as drawXLabels.
  */
 protected void drawXGrid(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left,int top, int bottom,
         double xPixelsPerUnit, double minX, double maxX) {
     final int seriesNr = xLabels.size();
     for (int i = 0; i < seriesNr; i++) {
       double label = xLabels.get(i);
       float xLabel = (float)(left + xPixelsPerUnit * (label - minX));
       paint.setColor(mRenderer.getGridColor());
       canvas.drawLine(xLabel , bottom, xLabel , top, paint);
     }
 }
 
  /**
   * The y pixel is bottom - yPixelsPerUnit * (label - minY), so larger values are drawn higher.
   * Ticks that have a renderer text label are skipped here. In horizontal orientation, a
   * left-aligned axis draws its tick 4 pixels to the left of left, and any other alignment draws
   * it 4 pixels to the right of right.
   */
  protected void drawYLabels(Map<Integer,List<Double>> allYLabels, Canvas canvas, Paint paint,
  		int n, int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
    final XYMultipleSeriesRenderer.Orientation or = mRenderer.getOrientation();
    final boolean showgridx = mRenderer.isShowGridX();
    final boolean showLabels = mRenderer.isShowLabels();

    for (int i = 0; i < n; i++)
    {	
      paint.setTextAlign(mRenderer.getYLabelsAlign(i));
      
      List<Double> yLabels = allYLabels.get(i);

      final int seriesNr = yLabels.size();
      for (int j = 0; j < seriesNr; j++) {
          double label = yLabels.get(j);
          Paint.Align axis_align = mRenderer.getYAxisAlign(i);

          boolean textLabelSet = (mRenderer.getYTextLabel(label, i) !=null)? true : false;
          
          float yLabel = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));              
		    	if(or == XYMultipleSeriesRenderer.Orientation.HORIZONTAL)
		    	{
			        if (showLabels && !textLabelSet) {
			          paint.setColor(mRenderer.getYLabelsColor(i));
			          
			          if(axis_align == Paint.Align.LEFT)
			          {
			        	  canvas.drawLine(left + getLabelLinePos(axis_align), yLabel, left, yLabel, paint);
			        	  drawText(canvas, getLabel(label), left, yLabel-2, paint,
			            mRenderer.getYLabelsAngle());
			          }
			          else
			          {
			        	  canvas.drawLine(right, yLabel, right + getLabelLinePos(axis_align), yLabel, paint);
			        	  drawText(canvas, getLabel(label), right , yLabel-2, paint,
						    	            mRenderer.getYLabelsAngle());
			          }
			        }
			        
			        if (showgridx) {
			          paint.setColor(mRenderer.getGridColor());
			          canvas.drawLine(left, yLabel, right, yLabel, paint);
			        }
		    	}
		    	else if(or == XYMultipleSeriesRenderer.Orientation.VERTICAL)
		    	{
		    		if (showLabels && !textLabelSet) {
			          paint.setColor(mRenderer.getYLabelsColor(i));
			          canvas.drawLine(right- getLabelLinePos(axis_align), yLabel, right, yLabel,
			              paint);
			          drawText(canvas, getLabel(label), right + 10, yLabel-2, paint,
			              mRenderer.getYLabelsAngle());
			        }
		    		if (showgridx) {
			        paint.setColor(mRenderer.getGridColor());
			        canvas.drawLine(right, yLabel, left, yLabel, paint);
			       }    
		    	}
      }
    }
  }
  /**
   * Draws only the horizontal grid lines for each tick of each scale, when the X grid is enabled,
   * with the same y mapping as drawYLabels.
   */
  protected void drawYGrid(Map<Integer,List<Double>> allYLabels, Canvas canvas, Paint paint,
  		int n, int left, int right, int top,int bottom, double[] yPixelsPerUnit, double[] minY) {
    final XYMultipleSeriesRenderer.Orientation or = mRenderer.getOrientation();
    final boolean showgridx = mRenderer.isShowGridX();

    for (int i = 0; i < n; i++)
    {	
      paint.setTextAlign(mRenderer.getYLabelsAlign(i));
      
      List<Double> yLabels = allYLabels.get(i);

      final int seriesNr = yLabels.size();
      for (int j = 0; j < seriesNr; j++) {
          double label = yLabels.get(j);

          float yLabel = (float) (bottom - yPixelsPerUnit[i] * (label - minY[i]));              
          if(or == XYMultipleSeriesRenderer.Orientation.HORIZONTAL)
          {
            if (showgridx) {
              paint.setColor(mRenderer.getGridColor());
              canvas.drawLine(left, yLabel, right, yLabel, paint);
            }
          }
          else if(or == XYMultipleSeriesRenderer.Orientation.VERTICAL)
          {
            if (showgridx) {
            paint.setColor(mRenderer.getGridColor());
            canvas.drawLine(right, yLabel, left, yLabel, paint);
           } 
          }
      }
    }
  }
   /**
    * Draws one vertical axis per series renderer, each moved further left by one legend size. For
    * example, legend size 30 and startleft 200 put series 2 at 140. Each axis gets its series
    * title rotated -90 degrees at axisupbottom, and ticks from its series' scale list, so
    * allYLabels must contain that scale number. This method also resets table_height_BY_Y.
    */
   protected void drawYAxisAndLabels(Map<Integer,List<Double>> allYLabels, Canvas canvas, Paint paint,
           int n, int startleft,  int right, int top, int axisupbottom, double[] yPixelsPerUnit, double[] minY) {
     final XYMultipleSeriesRenderer.Orientation or = mRenderer.getOrientation();
     final boolean showLabels = mRenderer.isShowLabels();
     int left = 0;
     int xleft_min = 0;
     int xleft_max = 0;
     int scalenumber = 0;
     for (int j = 0; j < mRenderer.getSeriesRendererCount(); j++)
     {
       XYSeries sr = mDataset.getSeriesAt(j);
       SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(j);
       table_height_BY_Y = getAxisLegendSize( mRenderer );
       
       left = startleft- getAxisLegendSize( mRenderer ) * j;
       
       String title = sr.getTitle();
       paint.setColor(r.getColor());
       paint.setTextAlign(Paint.Align.LEFT);
       canvas.drawLine(left, top, left, axisupbottom, paint);
       drawText(canvas, title, left -5 , axisupbottom, paint, -90);
       scalenumber = sr.getScaleNumber();
       paint.setTextAlign(mRenderer.getYLabelsAlign(scalenumber));
  
       List<Double> yLabels = allYLabels.get(scalenumber);
       
       final int seriesNr = yLabels.size();
           
       for (int i = 0; i < seriesNr; i++) {
         double label = yLabels.get(i);
         Paint.Align axis_align = mRenderer.getYAxisAlign(scalenumber);
         boolean textLabelSet = (mRenderer.getYTextLabel(label, scalenumber) !=null)? true : false;
         
         float yLabel = (float) (axisupbottom - yPixelsPerUnit[scalenumber] * (label - minY[scalenumber]));
          if(or == XYMultipleSeriesRenderer.Orientation.HORIZONTAL)
          {
           if (showLabels && !textLabelSet) {
   	          paint.setColor(r.getColor());
   		      paint.setTextAlign(Paint.Align.LEFT);
   		        
   		      if(axis_align == Paint.Align.LEFT)
   		      {
   		          canvas.drawLine(left + getLabelLinePos(axis_align), yLabel, left, yLabel, paint);
   			      drawText(canvas, getLabel(label), left, yLabel - 2, paint, mRenderer.getYLabelsAngle());
  		      }
   		      else
   		      {
   		          canvas.drawLine(right, yLabel, right + getLabelLinePos(axis_align), yLabel, paint);
   	 			  drawText(canvas, getLabel(label), right, yLabel-2, paint,
   			  		mRenderer.getYLabelsAngle());
   		      }
   		    }
  	     }
         else if(or == XYMultipleSeriesRenderer.Orientation.VERTICAL)
         {
          if (showLabels && !textLabelSet) {
             paint.setColor(mRenderer.getYLabelsColor(scalenumber));
              canvas.drawLine(right - getLabelLinePos(axis_align), yLabel, right, yLabel,
                paint);
              drawText(canvas, getLabel(label), right + 10, yLabel-2, paint,
                mRenderer.getYLabelsAngle());
            }
         }
       }
       xleft_min = xleft_min > left ? left : xleft_min;
       xleft_max = xleft_max < left ? left : xleft_max;
     }
   }
  
  /**
   * The track starts 5 pixels right of left + margins[0], is CHECK_WIDTH + 8 pixels wide, and
   * begins one row below top. The thumb top is track top + (track height - CHECK_WIDTH) *
   * scroll_start_percent, so a track height of 248 at 0.5 puts it 100 pixels down.
   */
  protected void drawGridScroll( Canvas canvas, Paint paint,int series_count, int left,  int right, int top, int bottom,double[] yPixelsPerUnit, double[] minY )
  {
    int[] margins = mRenderer.getMargins();
    
    RectF graphdisp_rect = new RectF();

    scrollbar_rect.left = left + margins[0] + 5;
    scrollbar_rect.right = scrollbar_rect.left + CHECK_WIDTH + 8f;
    scrollbar_rect.top = top + table_height_BY_Y;
    scrollbar_rect.bottom = bottom;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);  
    paint.setAlpha(127);
    canvas.drawRoundRect(scrollbar_rect, 3, 3, paint);
    
    graphdisp_rect.left =  scrollbar_rect.left + 4f;
    graphdisp_rect.right =  scrollbar_rect.left + CHECK_WIDTH ;
    graphdisp_rect.top =  scrollbar_rect.top + (scrollbar_rect.height() - CHECK_WIDTH)* scroll_start_percent;
    graphdisp_rect.bottom = graphdisp_rect.top + CHECK_WIDTH ;
    
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);
    paint.setAlpha(255);
    canvas.drawRoundRect(graphdisp_rect, 3, 3, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    canvas.drawRoundRect(graphdisp_rect, 3, 3, paint);
  }
  /**
   * Lays out the table column by column from table_left, which includes the horizontal pan. Rows
   * start at table_top + scroll_top_y. Each column is as wide as its header text plus 20 pixels,
   * and its data cells reuse that width. Each column adds its width to scroll_width.
   */
  protected void drawGridAndHeader(Canvas canvas, Paint paint, int series_count,
          int left, int right,  int top, int bottom, double[] yPixelsPerUnit, double[] minY )
   {
    int[] margins = mRenderer.getMargins();
    
    int seriesNr = mRenderer.getSeriesRendererCount();
    paint.setTextSize(mRenderer.getLegendTextSize() );
    
    int table_left = left+margins[0] + scroll_left_x;
    int table_top = top+margins[1];
    table_height_BY_Y = getAxisLegendSize( mRenderer );
    int  series_left = table_left;
    int  series_top = table_top + scroll_top_y;
    scroll_width = 0;
    int x_label_type = 0;
    // column -2 is the row index, column -1 the x values, the rest are the series
    for(int series_nu = -2 ; series_nu < seriesNr; series_nu ++  )
    {
      XYSeries    sr = null;
      SimpleSeriesRenderer r = null;
      String Start_header;
      int header_col;
      if(series_nu >= 0) {
        sr = mDataset.getSeriesAt(series_nu);
        r = mRenderer.getSeriesRendererAt(series_nu);
        // A series header reads legend title followed by its unit in parentheses, drawn in the
        // series colour.
        Start_header = (sr.getLegendTitle() + "(" + sr.getYunitdispstring() + ")");
        header_col = r.getColor();
      }
      else {
        // The index and x columns take their items from series 0 and its renderer, so this needs
        // at least one series and one renderer.
        sr = mDataset.getSeriesAt(0);
        r = mRenderer.getSeriesRendererAt(0);
        Start_header = "";
        if(series_nu == -2) {
          Start_header = " Index ";
        }
        else if(series_nu == -1) {
          // With no x-axis title, the header uses the longest non-null x text value so the column
          // fits its widest cell, and x_label_type 1 lets the cells show text values. If every
          // value is null the header stays empty.
          if(mRenderer.getXasixTitle().length()<1) {
            int max_len = 0;
            for(int yy=0;yy<sr.getItemCount();yy++) {
              if(sr.mXvalueText[yy]!=null && max_len < sr.mXvalueText[yy].length()) {
                max_len = sr.mXvalueText[yy].length();
                Start_header = sr.mXvalueText[yy];
              }
            }
            x_label_type = 1;
          }
          else {
            Start_header = mRenderer.getXasixTitle();
          }
        }
        header_col = Color.WHITE;
      }
      Rect bounds = new Rect();
      Rect cellheaderRj = new Rect();
      Rect celldetailRj = new Rect();
      
      paint.getTextBounds(Start_header, 0, Start_header.length(), bounds);
      // Example: a header 60 pixels wide gives a cell 80 pixels wide and one row high.
      cellheaderRj.set( series_left, series_top, series_left + (bounds.width()) + 20, series_top + table_height_BY_Y);
      paint.setColor(Color.parseColor("#4bacc6"));
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(cellheaderRj, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.WHITE);      
      canvas.drawRect(cellheaderRj, paint);
      paint.setColor(header_col);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setStyle(Paint.Style.FILL);
      drawText(canvas, Start_header, series_left+ cellheaderRj.width()/2, series_top + table_height_BY_Y/2, paint, 0);
      scroll_width += cellheaderRj.width();
      
      // Rows are capped at 10000: 250 items give 250 rows, and 12000 items give 10000.
      int table_display_count = 10000;
      if( sr.getItemCount() < 10000) {
        table_display_count = sr.getItemCount();
      } 
      if(table_display_count > y_display_count_max)
        y_display_count_max = table_display_count;
        
      // The first data row starts directly below the header row.
      int yetu_top = series_top + table_height_BY_Y;
      int digit = sr.getYdigit();
      // Index cells show 0 decimal digits, x cells use the series x digits, and series cells use
      // its y digits.
      if(series_nu == -2) {
        digit = 0;
      }
      if(series_nu == -1) {
        digit = sr.getXdigit();
      }
      // Jumps to the last rows: start_index is the item count minus the shown rows. The index
      // column sets it unconditionally and later columns can only lower it, so the smallest value
      // wins; 12000 items give 2000. A percent of 1 puts the thumb at the bottom of the track.
      if(allwaysupdate)
      {
        int start_index = sr.getItemCount() - table_display_count;
        if(series_nu == -2 || start_index < scroll_start_index)
          scroll_start_index = start_index;
        scroll_start_percent = 1f;
      }
  
      for (int i = 0; i < table_display_count; i++)
      {
        // The value comes from item scroll_start_index + i of this column's series; the index and
        // x columns replace it below.
        double chartXY = sr.getY(scroll_start_index + i);
        // Both branches set the same body fill colour, so rows are not striped.
        if(i % 2 == 0)
          paint.setColor(Color.parseColor("#d2eaf1"));
        else
          paint.setColor(Color.parseColor("#d2eaf1"));
        if(series_nu == -2) {
          // The index column shows a 1-based row number: start 5 and row 0 show 6.
          chartXY = (scroll_start_index + i + 1);
          paint.setColor(Color.parseColor("#4bacc6"));
        }
        if(series_nu == -1) {
          chartXY = sr.getX(scroll_start_index + i);
          paint.setColor(Color.parseColor("#4bacc6"));
        } 
        celldetailRj.set(series_left,yetu_top
                        ,series_left + cellheaderRj.width(), yetu_top + cellheaderRj.height());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(celldetailRj, paint );
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);      
        canvas.drawRect(celldetailRj, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(header_col);
        // An x cell shows the stored text when the header used text values, the series is flagged
        // as text-valued and that entry is non-null; otherwise it shows the formatted x number.
        if(series_nu == -1){
          if(x_label_type==1 && sr.isXTextvalue && sr.mXvalueText[scroll_start_index + i]!=null) {
            drawText(canvas, sr.mXvalueText[scroll_start_index + i], celldetailRj.left + cellheaderRj.width()/2, celldetailRj.top + table_height_BY_Y/2, paint, 0);
          }
          else {
            drawText(canvas, getLabelX(chartXY,digit), celldetailRj.left + cellheaderRj.width()/2, celldetailRj.top + table_height_BY_Y/2, paint, 0);
          }
        }
        else {
          drawText(canvas, getLabelY(chartXY,digit), celldetailRj.left + cellheaderRj.width()/2, celldetailRj.top + table_height_BY_Y/2, paint, 0);
        }
        yetu_top += table_height_BY_Y;
      }
      // The next column starts at this column's right edge.
      series_left += cellheaderRj.width();
      
    }
    // Two extra row heights are added to the largest row count to set the vertical pan limit.
    scroll_height = (y_display_count_max + 2) * table_height_BY_Y;
    
   }
   
   public int getTableWidth( )
   {
     // Returns the sum of all column widths from the last draw plus 40 pixels.
     return scroll_width + 40;
   }
   
   /**
    * Returns to the first data row and moves the thumb to the top; takes effect on the next draw.
    */
   public void TableScrollbyZoomfit( )
   {
     scroll_start_index = 0;
     scroll_start_percent = 0;
   }

   /**
    * Offsets build up by finger travel and are clamped between (visible size - content size) and
    * 0. With a width of 350 and a scroll_width of 500 the range is -150 to 0. Content narrower
    * than the screen gives a positive lower bound, so the second check pins the offset to 0. The
    * float delta is truncated into the int field.
    */
   public void TableScrollbyPan(float oldx ,float x ,float oldy,float y)
   {
     scroll_left_x  += (x - oldx) ;
     if(scroll_left_x  < mScreenR.width() - scroll_width)
       scroll_left_x  = mScreenR.width() - scroll_width;
     if(scroll_left_x  > 0)
       scroll_left_x  = 0;

     scroll_top_y  += (y - oldy) ;
     if(scroll_top_y  < mScreenR.height() - scroll_height)
       scroll_top_y  = mScreenR.height() - scroll_height;
     if(scroll_top_y  > 0)
       scroll_top_y  = 0;
     
   }
 /**
  * Only text labels between minX and maxX inclusive are drawn, at the same position as numeric x
  * labels, with the renderer's text for that value.
  */
 protected void drawXTextLabels(Double[] xTextLabels, Canvas canvas, Paint paint, boolean showLabels,
     int left, int right, int bottom, double xPixelsPerUnit, double minX, double maxX) {
   if (showLabels) {
     paint.setColor(mRenderer.getXLabelsColor());
     for (Double label : xTextLabels) {
       if (minX <= label && label <= maxX) {
     	    float xLabel = (float) (left + xPixelsPerUnit * (label - minX));
     	    paint.setColor(mRenderer.getXLabelsColor());
     	    canvas.drawLine(xLabel, bottom, xLabel, bottom + mRenderer.getLabelsTextSize() / 3, paint);
     	    drawText(canvas, mRenderer.getXTextLabel(label), xLabel,
     	        bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint, mRenderer.getXLabelsAngle());
       }
     }
   }
 }
 
 public XYMultipleSeriesRenderer getRenderer() {
   return mRenderer;
 }

 public XYMultipleSeriesDataset getDataset() {
   return mDataset;
 }

 /**
  * Returns null for a scale no draw has created yet, unless setCalcRange stored one.
  */
 public double[] getCalcRange(int i) {
   return mCalcRange.get(i);
 }
 
 /**
  * Replaces the whole array, so the next draw writes its computed bounds into this array.
  */
 public void setCalcRange(double[] range, int i) {
   mCalcRange.put(i, range);
 }
 
 public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
   return false;
 } 

 /**
  * The rotation is the extra angle minus the orientation angle, applied around the anchor and then
  * reversed. Vertical orientation (90) with extra 0 rotates text by -90 degrees to cancel the
  * canvas rotation.
  */
 protected void drawText(Canvas canvas, String text, float x, float y,
     Paint paint, float extraAngle) {
   float rotateAngle = -mRenderer.getOrientation().getAngle() + extraAngle;
   if (rotateAngle != 0) {
     canvas.rotate(rotateAngle, x, y);
   }
   drawString(canvas, text, x, y, paint);
   if (rotateAngle !=0) {
     canvas.rotate(-rotateAngle, x, y);
   }
 }

 /**
  * The forward path rotates about mCenter, translates, then scales. The inverse path undoes these
  * in reverse order, so a matching pair of calls leaves the canvas as it was.
  */
 private void transform(Canvas canvas, float angle, boolean inverse) {
   if (inverse) {
     canvas.scale(1 / mScale, mScale);
     canvas.translate(mTranslate, -mTranslate);
     canvas.rotate(-angle, mCenter.getX(), mCenter.getY());
   } else {
     canvas.rotate(angle, mCenter.getX(), mCenter.getY());
     canvas.translate(-mTranslate, mTranslate);
     canvas.scale(mScale, 1 / mScale);
   }
 }

 /**
  * Whole numbers are printed without a fraction, so 3.0 becomes "3" while 2.5 stays "2.5".
  */
 protected String getLabel(double label) {
   if(label == (long)label)
     return "" + Math.round(label);
   else 
     return "" + (label);
 }

protected String getLabelY(double label, int digit) {
    return XYChart.getLabelY(label, digit);
}

protected String getLabelX(double label, int digit) {
    return XYChart.getLabelX(label, digit);
}
/**
 * Works on a copy so the loop does not change the list it walks. remove(Object) drops one equal
 * element per call, and Double.equals treats NaN as equal to NaN, so each NaN met removes one NaN
 * from the copy.
 */
private List<Double> getValidLabels(List<Double> labels) {
  List<Double> result = new ArrayList<Double>(labels);
  for (Double label : labels) {
    if (label.isNaN()) {
      result.remove(label);
    }
  }
  return result;
}

private void setStroke(Paint.Cap cap, Paint.Join join, float miter, Paint.Style style, PathEffect pathEffect, Paint paint)
    {
      paint.setStrokeCap(cap);
      paint.setStrokeJoin(join);
      paint.setStrokeMiter(miter);
      paint.setPathEffect(pathEffect);
      paint.setStyle(style);
    }

  /**
   * Value labels are thinned by distance. Pairs 0 and 1 are drawn only together, and only when the
   * second point is more than 100 pixels from the first in x or y. After that a point is labelled
   * only when it is more than 100 pixels from the last labelled point; x positions 0, 50 and 150
   * label just the third. Point index k shows item pointIndex + k.
   */
  protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer,
			        Paint paint, float[] points, int seriesNr, int pointIndex) {
			        int ydigit=0;
			        if (series!=null) ydigit = series.getYdigit();
			        if (points.length>1)
			        {
			          float last_disp_px = points[0];
			          float last_disp_py = points[1];
			          for (int i = 0; i < points.length; i += 2) {
			            if (i==2)
			            {
			              if (Math.abs(points[2]-points[0])>100 || Math.abs(points[3]-points[1])>100)
			              {
			                drawText(canvas, getLabelY(series.getY(pointIndex), ydigit), points[0],
			                      points[1] - renderer.getChartValuesSpacing(), paint, 0);
			                double dy = series.getY(pointIndex+1);
			                drawText(canvas, getLabelY(dy, ydigit), points[2],
			                      points[3] - renderer.getChartValuesSpacing(), paint, 0);
			                last_disp_px = points[2];
			                last_disp_py = points[3];
			              }
			            } 
			            else if (i>2 &&  ( Math.abs(points[i]-last_disp_px) > 100
			                              || Math.abs(points[i+1]-last_disp_py) > 100) )
			            {
			              double dy = series.getY(pointIndex+i/2);
			              drawText(canvas, getLabelY(dy, ydigit), points[i],
			                    points[i + 1] - renderer.getChartValuesSpacing(), paint, 0);
			              last_disp_px = points[i];
			              last_disp_py = points[i + 1];
			            }
			          }
			        } 
			        else
			        {
			          for (int i = 0; i < points.length; i += 2) {
			            double dy = series.getY(i/2+pointIndex);
			            drawText(canvas, getLabelY(dy, ydigit), points[i],
			                  points[i + 1] - renderer.getChartValuesSpacing(), paint, 0);
			          }
			        }
			    }

  /**
   * Empty hook called from the constructor.
   */
  protected void initxychart() {
  }

  protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> pointsList,
	      SimpleSeriesRenderer seriesRenderer, float yAxisValue, int seriesNr, XYMultipleSeriesRenderer.Orientation or, int pointIndex) {
	}

  /**
   * Tick offset relative to the axis line: -4 for a left-aligned axis and +4 for any other
   * alignment.
   */
  private int getLabelLinePos(Paint.Align align) {
    int pos = 4;
    if (align == Paint.Align.LEFT) {
      pos = -pos;
    }
    return pos;
  }

  /**
   * Linear inverse of the screen mapping, using only the renderer bounds of the given scale.
   * Screen left 30, width 350 and an x range of 0 to 70 turn x = 205 into 35. y is measured upward
   * from the bottom of the area.
   */
  public double[] toRealPoint(float x, float y, int scaleNumber) {
    double realMinX = mRenderer.getXAxisMin(scaleNumber);
    double realMaxX = mRenderer.getXAxisMax(scaleNumber);
    double realMinY = mRenderer.getYAxisMin(scaleNumber);
    double realMaxY = mRenderer.getYAxisMax(scaleNumber);
    double offsetX  = x - mScreenR.left;
    double pixY  = mScreenR.top + mScreenR.height() - y;
    double dX = offsetX*(realMaxX - realMinX)/mScreenR.width();
    double dY = pixY*(realMaxY - realMinY)/mScreenR.height();

    return new double[] {dX + realMinX, dY + realMinY};
  }
  
  public double[] toRealPoint(float screenX, float screenY) {
    return toRealPoint(screenX, screenY, 0);
  }

  public double[] toScreenPoint(double[] realPoint) {
    return toScreenPoint(realPoint, 0);
  }
  
  /**
   * A null point or one with fewer than 2 values maps to the centre of the area. When any renderer
   * bound of the scale is unset, the computed range from draw is used if it exists. A zero span
   * becomes 1e-10 so the division stays finite. Screen y is flipped so the maximum value maps to
   * the top.
   */
  public double[] toScreenPoint(double[] realPoint, int scaleNumber) {  
    if (realPoint == null || realPoint.length < 2) {
      return new double[] {mScreenR.exactCenterX(), mScreenR.exactCenterY()};
    }
    double realMinX = mRenderer.getXAxisMin(scaleNumber);
    double realMaxX = mRenderer.getXAxisMax(scaleNumber);
    double realMinY = mRenderer.getYAxisMin(scaleNumber);
    double realMaxY = mRenderer.getYAxisMax(scaleNumber);
    boolean isCalRangeNeeded = (!mRenderer.isMinXSet(scaleNumber)
        || !mRenderer.isMaxXSet(scaleNumber)
        || !mRenderer.isMinYSet(scaleNumber) 
        || !mRenderer.isMaxYSet(scaleNumber));
    if (isCalRangeNeeded) {
      double[] calRange = this.getCalcRange(scaleNumber); 
      if (calRange != null && calRange.length >= 4) {
        realMinX = calRange[0];
        realMaxX = calRange[1];
        realMinY = calRange[2];
        realMaxY = calRange[3];
      }
    }
    double deltaX = realMaxX - realMinX;
    double deltaY = realMaxY - realMinY ;
    
    deltaX = (deltaX==0) ? 0.0000000001:deltaX;
    deltaY = (deltaY==0) ? 0.0000000001:deltaY;
    
    double x = (realPoint[0] - realMinX) * mScreenR.width()/deltaX + mScreenR.left;
    double y = (realMaxY - realPoint[1]) * mScreenR.height()/deltaY + mScreenR.top;
    
    return new double[] {x,y};
  }


@Override
public int getSeriesIndexForScreenCoordinate(int item1, PointF p) {
	XYSeries xySeries = this.mDataset.getSeriesAt(item1);
	double[] real = toRealPoint(p.x, p.y,xySeries.getRealScaleNumber());
	int itemCount = xySeries.getItemCount();
	double minval = 10000000000d;
	int minitemIndex = -1;
	for(int i = 0 ; i< itemCount ; i++)
	{
		double abs = Math.abs(real[0] - xySeries.getX(i));
		if( abs < minval)
		{
			minitemIndex = i;
			minval = abs;
		}
	}
	return minitemIndex;
}

@Override
public SeriesSelection[] getSeriesAndPointForScreenCoordinateMulti(Point p) {
	if (!mScreenR.contains((int)p.getX(), (int)p.getY()))
	{
		return null;
	}
	int renderCount = this.mRenderer.getSeriesRendererCount();
	SeriesSelection[] touchMultiSelect = new SeriesSelection[renderCount];
	for (int i = 0; i< renderCount; i++)
	{
		XYSeries xySeries = this.mDataset.getSeriesAt(i);
		double[] real = toRealPoint(p.getX(), p.getY(),xySeries.getRealScaleNumber());
		touchMultiSelect[i] = new SeriesSelection(i, 0, 0, 0);
		int itemCount = xySeries.getItemCount();
		double minval = 10000000000d;
		int minitemIndex = 0;
		double[] tempstate = new double[2];
        int yvalue_digit = xySeries.getYdigit();
        int xySeries_Xdigit = xySeries.getXdigit();
		XYSeries refer_xySeries = mDataset.getSeriesAt(0);
		if(isxxyychart)
		{
			int iSignalXAxis = mDataset.getXAxisIndex();
			if(iSignalXAxis < 0) iSignalXAxis = 0;
			refer_xySeries = mDataset.getSeriesAt(iSignalXAxis);
			xySeries_Xdigit = refer_xySeries.getYdigit();
		}
		for(int j = 0 ; j< itemCount ; j++)
		{
			double x_double = xySeries.getX(j);
			if(isxxyychart)
				x_double = refer_xySeries.getY(j);
			double abs = Math.abs(real[0] - x_double);
			if( abs < minval)
			{
				tempstate[0] = x_double; 
				tempstate[1] = xySeries.getY(j);
				minitemIndex = j;
				minval = abs;
			}
		}
		double[] screenPixel = this.toScreenPoint(tempstate,xySeries.getRealScaleNumber());
		touchMultiSelect[i].setSeriesSelection(i, minitemIndex, tempstate[0], xySeries_Xdigit, tempstate[1], yvalue_digit, (float)screenPixel[0], (float)screenPixel[1]);
	}
	return touchMultiSelect;
}

@Override
public SeriesSelection getSeriesAndPointForScreenCoordinate(Point p) {
	if(clickableAreas != null)
	{
		for(int i = clickableAreas.size() - 1 ; i >= 0; i--)
		{
			if(clickableAreas.get(i) != null)
			{
				int j = 0;
				for (ClickableArea area : clickableAreas.get(i)) {
		    RectF rec = area.getRect();
		    if(rec != null){
		      if (rec.contains(p.getX(), p.getY())) {
			        return new SeriesSelection(i, j, area.getX(), area.getY());
			    }
		    }
		    j++;
		  }
			}
		}
	}
	return super.getSeriesAndPointForScreenCoordinate(p);
}


	@Override
	public int  getAnalyzeSourceTitle(String[] titleA, int[] colorA, boolean[] onoffA)
	{
		int nn = mDataset.getSeriesCount();
		for(int i = 0; i < nn;i++)
		{
			int cc = mDataset.getSeriesAt(i).mSensorChannel;
			String chkterminal = "";
			switch (cc) {
			case 0:
				chkterminal = "A: ";
				break;
			case 1:
				chkterminal = "B: ";
				break;
			case 2:
				chkterminal = "C: ";
				break;
			case 3:
				chkterminal = "D: ";
				break;
			}
			String rr = chkterminal + mDataset.getSeriesAt(i).getTitle();
			titleA[i] = rr;
			colorA[i] =  mDataset.getSeriesAt(i).getLineColor();
			onoffA[i] =  mRenderer.getSeriesRendererAt(i).IsShow;
			Log.e("kbm","getAnalyzeSourceTitle rr="+rr);
		}
		return nn;
	}

	@Override
	public void setTouchValueSelection(SeriesSelection[] multiseriesseselect) {
		// Stores the caller's array itself, so later changes the caller makes to it are visible
		// here.
		touchvalueSel = multiseriesseselect;
		
	}
	

 protected boolean isRenderNullValues() {
   return false;
 }

 public double getDefaultMinimum() {
   return Double.MAX_VALUE;
 }

 public ScatterChart getPointsChart() {
	return null;
 }

 @Override
 public int getLegendShapeWidth(int seriesIndex) {
	return 0;
 }
 
 /**
  * Draws a diamond around the point, whose half-diagonal is twice the line width (width 2 gives 4
  * pixels). It then draws two boxes of the same size: the y value above and to the left, and the x
  * value below and to the right. Box width is the wider text plus the values spacing. The renderer
  * must be an XYSeriesRenderer because of the cast.
  */
 private void drawTouchPointValue(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint, double y , double x, float pointX, float pointY) {
     float tickSize = ((XYSeriesRenderer) renderer).getLineWidth() * 2;
     int ydigit = 0;
     int xdigit = 0;
     if (series!=null) {
       ydigit = series.getYdigit(); 
       xdigit = series.getXdigit(); 
     }
       String text = getLabelY(y, ydigit);
       String textx = getLabelX(x, xdigit);
       paint.setTextSize(renderer.getTouchValuesTextSize());
       
       Rect bounds1 = new Rect();
       Rect bounds2 = new Rect();
       paint.getTextBounds(text, 0, text.length(), bounds1);
       paint.getTextBounds(textx, 0, textx.length(), bounds2);

       int width = bounds1.width();
       int width2 = bounds2.width();
       width = width > width2 ? width : width2;
       int height = bounds1.height();
       
       int space = (int)renderer.getChartValuesSpacing()/2;

       width += renderer.getChartValuesSpacing();
       height += renderer.getChartValuesSpacing();
       RectF tick_rect_Y =  new RectF(pointX - width, pointY - height - tickSize, pointX, pointY - tickSize);
       RectF tick_rect_X =  new RectF(pointX, pointY + tickSize, pointX + width, pointY + height + tickSize);
       // diamond marker around the touched point
       canvas.drawLine(pointX, pointY - tickSize, pointX - tickSize, pointY, paint);
       canvas.drawLine(pointX - tickSize, pointY, pointX, pointY + tickSize, paint);
       canvas.drawLine(pointX , pointY + tickSize, pointX + tickSize, pointY, paint);
       canvas.drawLine(pointX + tickSize, pointY, pointX, pointY - tickSize, paint);
       Paint paintB = new Paint();
       paintB.setColor(Color.GRAY);
       paintB.setAlpha(200);
       canvas.drawRoundRect(tick_rect_Y, 0, 0, paintB);
       canvas.drawRoundRect(tick_rect_X, 0, 0, paintB);

       paint.setTextAlign(Paint.Align.LEFT); 
       drawString(canvas, text, tick_rect_Y.left + space, tick_rect_Y.bottom - space, paint);
       drawString(canvas, textx, pointX + space, tick_rect_X.bottom - space, paint);
 }
 
 /**
  * Returns 1 only when a move drags an analyze display. In that case the first series with its
  * down flag set gets an offset of the base value minus (down position - current position), so the
  * offset follows the finger.
  */
 @Override
 public int chartTouchHandler(MotionEvent event) {
   switch (event.getAction()) {
   case MotionEvent.ACTION_DOWN:
     old_dn_X = event.getX();
     old_dn_Y  = event.getY();
     return 0;
 
   case MotionEvent.ACTION_MOVE:
     for(int i = 0;i < mDataset.getSeriesCount();i ++) {
       XYSeries chartXYsr = mDataset.getSeriesAt(i);
       if(chartXYsr.Analyze_disp_down_flg == true) {
         float x = old_dn_X  - event.getX();
         float y = old_dn_Y  - event.getY();
         chartXYsr.Analyze_disp_offset_x = move_dn_X - x;
         chartXYsr.Analyze_disp_offset_y = move_dn_Y - y;
         return 1;
       }
     }
     return 0;

   case MotionEvent.ACTION_UP:
     new_up_X = event.getX();
     new_up_Y = event.getY();
     
     is_scrollbar_show = true;
     // A tap on the track maps its fraction of the track height to a start row. For example a top
     // of 100, a height of 200 and a tap at 150 give 0.25, which is row 250 of 1000. The row is
     // clamped to between 0 and the total minus the shown rows, and the percent is updated only
     // when that range is positive.
     if( scrollbar_rect.contains(new_up_X , new_up_Y) ) {
       float yppercent = (new_up_Y - scrollbar_rect.top)/scrollbar_rect.height();
       scroll_start_index = (int)(scroll_y_count_max * yppercent);
       if(scroll_start_index < 0)
          scroll_start_index = 0;
       if(scroll_start_index > scroll_y_count_max - y_display_count_max)
          scroll_start_index = scroll_y_count_max - y_display_count_max;
       if(scroll_y_count_max - y_display_count_max > 0)
         scroll_start_percent = (float)scroll_start_index/(scroll_y_count_max - y_display_count_max);
       Log.e("kbm", "pen table  up=,xx=" + new_up_X + ",scroll_y_count_max=" + scroll_y_count_max +
                    "scroll_start_index=" + scroll_start_index + "yppercent=" + yppercent + "yp=" + (new_up_Y - scrollbar_rect.top));
     }    
     return 0;
   }
   return 0;
 }
 
 @Override
 public XYMultipleSeriesDataset getChartDataset() {
	return mDataset;
}
 
 @Override
 public void setUpdateAllways() {
	 // The jump to the last rows happens during the next draw, which then clears the flag.
	 allwaysupdate = true;
 }

/**
 * Draws nothing; the table has no legend shapes, and getLegendShapeWidth reports 0.
 */
@Override
 public void drawLegendShape(Canvas canvas,
  		  SimpleSeriesRenderer renderer, float shapeWidth,
  		  float shapeHeight, int activeCount, Paint paint) {
 }
 
 private void drawAnalyzeValue(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint) {
 }
}

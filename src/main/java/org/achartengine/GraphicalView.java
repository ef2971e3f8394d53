/*
 * Draws one chart or table with its toolbar and turns touches and toolbar clicks into chart
 * actions. onTouchEvent hands each event first to the toolbar, then to the gesture detector and
 * the chart's own handler, and only then applies the active tool: pan, X-range selection or
 * deletion, or the value readout. Toolbar clicks reach onClickHandler, which zooms, captures, or
 * opens dialogs. The analysis dialog calls back AnalyzeSetupDialogResult, which fits the source
 * series and appends the fitted series to the dataset, the renderer and the project.
 */
package org.achartengine;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.MeasureSetting;
import com.ixvivik.kd.TeslaProject;
import com.ixvivik.kd.dialog.AnalyzeSetupDialog;
import com.ixvivik.kd.dialog.SCOnInterfaceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.AnalyzeResult;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.SMBLMathAnalyze;
import org.achartengine.chart.SMBLMathAnalyze.ANALYZE_TYPE;
import org.achartengine.chart.TableChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The view of a chart (or of its table) with its toolbar: reading values at the touch point, capture, pan,
 * zoom, range selection and deletion, analysis, settings and ScienceOn upload.
 */
public class GraphicalView extends View implements ChartToolbars.OnDataListener {

	/**
	 * Receives the requests the view does not carry out itself, such as editing the title or
	 * explanation, deleting the chart or toggling its table; every call site checks for a null
	 * listener first.
	 */
	public interface OnChartListener {
		void onChartEventHandler(GraphicalView chartView, ViewCommand command);
	}

	public enum ViewCommand {
		UPDATE_CHART, SHOW_TABLE, HIDE_TABLE, DELETE_CHART, TEXT_NOTI, TEXT_NOTI_EDIT, TITLE_EDIT, EXPLAIN_EDIT
	}

	/**
	 * Colors of analysis series, picked in turn by how many analysis series the dataset already
	 * holds.
	 */
	private static final int[] ANALYZE_LINE_COLORS = { 0xFFFF0000, 0xFF89FFFB, 0xFF8D13FF, 0xFFFF6000 };

	public XYMultipleSeriesRenderer mRenderer;
	public MainActivity mParent;
	public MeasureSetting.ChartType mChartType;
	public FragmentManager mMainFrgMgr;
	public boolean mIsMeasureRun = false;
	public boolean mIsstripchart = false;
	public String textnoti_text = "";

	private AbstractChart mChart;
	private OnChartListener mListener;
	private ChartToolbars mToolbars;
	private GestureDetector mGestureDetector;
	private final Rect mRect = new Rect();
	private final Paint mPaint = new Paint();
	private final RectF mNotiRect = new RectF();
	/**
	 * Top-left corner of the note box in view pixels; -1 means no place has been chosen yet, so
	 * TextNotiAdd puts the note at one third of the width and height.
	 */
	private float mNotiX = -1, mNotiY = -1;
	/**
	 * Position of the previous touch event, so that each ACTION_MOVE pans only by the distance
	 * since the last event.
	 */
	private float mLastX, mLastY;
	/** The selected X range (real values) of the SELECTION and DELETE tools. */
	private double mSelectionStart = Double.NaN, mSelectionEnd = Double.NaN;

	/**
	 * The last analysis choices, passed back into the dialog so it reopens with them.
	 */
	private ANALYZE_TYPE mAnalyzeType = ANALYZE_TYPE.LINEAR;
	private int mAnalyzeSourceIndex = 0;
	private double[] mAnalyzeParam = new double[16];

	public GraphicalView(Context context, AbstractChart chart, OnChartListener listener) {
		super(context);
		// Replaces any sizes taken from the system resources with ones from the application
		// resources before the toolbar is built.
		AChartRes.init(context);
		mChart = chart;
		mListener = listener;
		mRenderer = chart.getRenderer();
		if (context instanceof MainActivity) {
			mParent = (MainActivity) context;
		}
		if (chart instanceof TableChart) {
			setVisibility(View.GONE);	// shown by the TABLE button of the chart
		}
		mToolbars = new ChartToolbars(this, chart.getClass().getSimpleName(), true);
		mToolbars.setOnDataListener(this);
		// Slots not seeded here stay at zero until an analysis result copies values back.
		mAnalyzeParam[0] = 1.0;		// m
		mAnalyzeParam[1] = 9.8;		// g
		mAnalyzeParam[5] = mAnalyzeParam[6] = mAnalyzeParam[11] = mAnalyzeParam[12] = 1.0;	// m, n of the conversions
		// The detector is fed from onTouchEvent only for events the toolbar did not consume. A
		// double tap above the plot area edits the title, and one in the bottom strip, two legend
		// text sizes high, edits the explanation.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener == null || !(mChart instanceof XYChart)) return false;
				if (e.getY() < ((XYChart) mChart).getScreenR().top) {
					mListener.onChartEventHandler(GraphicalView.this, ViewCommand.TITLE_EDIT);
				} else if (e.getY() > getHeight() - mRenderer.getLegendTextSize() * 2) {
					mListener.onChartEventHandler(GraphicalView.this, ViewCommand.EXPLAIN_EDIT);
				}
				// Returns true even when the tap fell in neither band.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// Notes are placed only while no toolbar tool owns the touches, and never on a
				// table.
				if (mListener == null || mChart instanceof TableChart || !isPointMode()) return;
				// A long press on the existing note, as last drawn, edits it; anywhere else moves
				// the note there and asks for new text.
				if (textnoti_text.length() > 0 && mNotiRect.contains(e.getX(), e.getY())) {
					mListener.onChartEventHandler(GraphicalView.this, ViewCommand.TEXT_NOTI_EDIT);
				} else {
					mNotiX = e.getX();
					mNotiY = e.getY();
					mListener.onChartEventHandler(GraphicalView.this, ViewCommand.TEXT_NOTI);
				}
			}
		});
	}

	public void setOnChartListener(OnChartListener listener) {
		mListener = listener;
	}

	public AbstractChart getChart() {
		return mChart;
	}

	public XYMultipleSeriesRenderer getRenderOption() {
		return mRenderer;
	}

	public XYMultipleSeriesDataset getChartDataset() {
		return mChart.getChartDataset();
	}

	public void repaint() {
		postInvalidate();
	}

	/** Redraws with the newest data (measurement running). */
	public void repaint_update() {
		// setUpdateAllways is requested only while a measurement runs; otherwise this is a plain
		// redraw.
		if (mIsMeasureRun) {
			mChart.setUpdateAllways();
		}
		postInvalidate();
	}

	/** Redraws after the axis ranges or the series changed. */
	public void repaint_after_zoom() {
		// Drops the value readout, since its screen position no longer matches the new ranges.
		mChart.setTouchValueSelection(null);
		postInvalidate();
	}

	/** Fits the axes to the data again. */
	public void zoomReset(boolean notify) {
		if (mChart instanceof XYChart) {
			// Sets up ranges for at least as many scales as the renderer has and as computeRanges
			// returns, so no scale is left without a range.
			mRenderer.initAxesRange(Math.max(mRenderer.getScalesCount(), ((XYChart) mChart).computeRanges().length));
		} else if (mChart instanceof TableChart) {
			((TableChart) mChart).TableScrollbyZoomfit();
		}
		repaint_after_zoom();
		if (notify && mListener != null) {
			mListener.onChartEventHandler(this, ViewCommand.UPDATE_CHART);
		}
	}

	public void TextNotiAdd(String text) {
		// Null is stored as empty text, which onDraw treats as no note.
		textnoti_text = text == null ? "" : text;
		if (mNotiX < 0) {
			mNotiX = getWidth() / 3f;
			mNotiY = getHeight() / 3f;
		}
		postInvalidate();
	}

	public void setLegendTitle(XYSeries series, String title) {
		getChartDataset().setSeriesLegendTitle(series, title);
		repaint();
	}

	public void onChartSettingDialogClosed() {
		mToolbars.clearState();
		repaint_after_zoom();
		if (mListener != null) {
			mListener.onChartEventHandler(this, ViewCommand.UPDATE_CHART);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0, getWidth(), getHeight());
		int explanationHeight = 0;
		String explanation = mRenderer.getChartExplanation();
		if (explanation != null && explanation.length() > 0) {
			// With a 20 px legend text size, the explanation strip is 36 px high and its baseline
			// sits 12 px above the bottom; the chart is drawn above the strip.
			explanationHeight = (int) (mRenderer.getLegendTextSize() * 1.8f);
		}
		mPaint.reset();
		// The chart leaves the toolbar width plus 40 pixels free on the right for the toolbar.
		mChart.draw(canvas, mRect.left, mRect.top, mRect.width() - mToolbars.mToolbarWidth - 40,
				mRect.height() - explanationHeight, mPaint);
		if (explanationHeight > 0) {
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextSize(mRenderer.getLegendTextSize());
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(explanation, mRect.left + 10, mRect.bottom - explanationHeight / 3f, mPaint);
		}
		if (textnoti_text.length() > 0) {
			drawTextNoti(canvas);
		}
		// The toolbar is drawn last, so it stays on top of the chart and the note.
		mPaint.reset();
		mPaint.setColor(0xFFD0D0D0);
		mToolbars.draw(canvas, mRect, mRect.height(), mPaint);
	}

	private void drawTextNoti(Canvas canvas) {
		float size = mRenderer.getLegendTextSize();
		String[] lines = textnoti_text.split("\n");
		float w = 0;
		mPaint.setTextSize(size);
		for (String line : lines) {
			w = Math.max(w, mPaint.measureText(line));
		}
		// The box is as wide as the longest line plus one text size, and as high as 1.2 text sizes
		// per line plus half a size; two lines at size 20 give a height of 58. It is refreshed on
		// every draw, so the long-press hit test uses the box as last drawn.
		mNotiRect.set(mNotiX, mNotiY, mNotiX + w + size, mNotiY + lines.length * size * 1.2f + size / 2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xE0FFFFC0);
		canvas.drawRect(mNotiRect, mPaint);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], mNotiX + size / 2, mNotiY + (i + 1) * size * 1.2f, mPaint);
		}
	}

	private boolean isPointMode() {
		return !mToolbars.isTouchEventByToolbars();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The toolbar sees each event first; events it consumes reach neither the gesture detector
		// nor the chart.
		if (mToolbars.onToolbarTouched(event)) {
			return true;
		}
		mGestureDetector.onTouchEvent(event);
		// A nonzero result from the chart's own handler ends processing with a redraw, and no tool
		// runs.
		if (mChart.chartTouchHandler(event) != 0) {
			invalidate();
			return true;
		}
		float x = event.getX(), y = event.getY();
		int action = event.getAction();
		boolean byTool = mToolbars.isTouchEventByToolbars();
		// While a tool owns the touches, the parent is asked not to intercept until the finger
		// lifts, so drags reach this view.
		if (byTool && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
		}
		// The move tool takes precedence over selection. ACTION_DOWN only records the start
		// position below, so the first pan step happens on the next move.
		if (mToolbars.GetToolbarButtonState(TOOLBARBUTTON.TBB_MOVE)) {
			if (action == MotionEvent.ACTION_MOVE) {
				pan(mLastX, mLastY, x, y);
			}
		} else if (mToolbars.isSelectionEnable()) {
			if (mChart instanceof XYChart) {
				// The touch is converted to a real X on scale 0. The start is fixed at ACTION_DOWN
				// and the end follows the finger.
				double realX = ((XYChart) mChart).toRealPoint(x, y, 0)[0];
				if (action == MotionEvent.ACTION_DOWN) {
					mSelectionStart = realX;
				}
				mSelectionEnd = realX;
				((XYChart) mChart).setSelectionRange(mSelectionStart, mSelectionEnd, mToolbars.getSelectionType());
				// With selection type 1, lifting the finger asks whether to delete the selected
				// range.
				if (action == MotionEvent.ACTION_UP && mToolbars.getSelectionType() == 1) {
					confirmDeleteRange();
				}
			}
		} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Without an active tool, the point of each series under the finger is looked up for
			// the value readout.
			mChart.setTouchValueSelection(mChart.getSeriesAndPointForScreenCoordinateMulti(new Point(x, y)));
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	/** Moves the axes by the distance dragged (the table scrolls). */
	private void pan(float oldX, float oldY, float x, float y) {
		if (mChart instanceof TableChart) {
			((TableChart) mChart).TableScrollbyPan(oldX, x, oldY, y);
			return;
		}
		if (!(mChart instanceof XYChart)) return;
		XYChart chart = (XYChart) mChart;
		Rect r = chart.getScreenR();
		if (r.width() <= 0 || r.height() <= 0) return;
		double[][] ranges = chart.computeRanges();
		for (int s = 0; s < ranges.length; s++) {
			// Drag distance is converted from pixels to axis units for each scale: dragging 100 px
			// left on a 500 px wide plot with X range 0..10 moves X to 2..12. Y uses the opposite
			// sign because screen Y grows downward.
			double dx = (oldX - x) * (ranges[s][1] - ranges[s][0]) / r.width();
			double dy = (y - oldY) * (ranges[s][3] - ranges[s][2]) / r.height();
			setRange(s, ranges[s][0] + dx, ranges[s][1] + dx, ranges[s][2] + dy, ranges[s][3] + dy);
		}
	}

	/** Zooms in (factor < 1) or out around the middle of the axes. */
	private void zoom(double factor) {
		if (!(mChart instanceof XYChart)) return;
		double[][] ranges = ((XYChart) mChart).computeRanges();
		for (int s = 0; s < ranges.length; s++) {
			// Keeps each scale's centre and scales its half-width by the factor: factor 0.5 on
			// 0..10 gives 2.5..7.5.
			double cx = (ranges[s][0] + ranges[s][1]) / 2, hx = (ranges[s][1] - ranges[s][0]) / 2 * factor;
			double cy = (ranges[s][2] + ranges[s][3]) / 2, hy = (ranges[s][3] - ranges[s][2]) / 2 * factor;
			setRange(s, cx - hx, cx + hx, cy - hy, cy + hy);
		}
		repaint_after_zoom();
		if (mListener != null) mListener.onChartEventHandler(this, ViewCommand.UPDATE_CHART);
	}

	private void setRange(int scale, double minX, double maxX, double minY, double maxY) {
		mRenderer.setXAxisMin(minX, scale);
		mRenderer.setXAxisMax(maxX, scale);
		mRenderer.setYAxisMin(minY, scale);
		mRenderer.setYAxisMax(maxY, scale);
	}

	/** The toolbar buttons. */
	@Override
	public void onClickHandler(TOOLBARBUTTON type, boolean state) {
		// Any button except analysis drops the range selection unless a selection tool is still
		// enabled; the analysis keeps the selection so it can fit only the selected points.
		if (!mToolbars.isSelectionEnable() && type != TOOLBARBUTTON.TBB_ANALYZE) {
			clearSelection();
		}
		switch (type) {
		case TBB_CAPTURE:
			capture();
			mToolbars.clearState();
			break;
		case TBB_ZOOM_FIT:
			zoomReset(true);
			mToolbars.clearState();
			break;
		case TBB_ZOOM_IN:
			// Zoom in divides the half ranges by the zoom rate, so a rate of 2 halves them; zoom
			// out multiplies them by it.
			zoom(1 / mRenderer.getZoomRate());
			break;
		case TBB_ZOOM_OUT:
			zoom(mRenderer.getZoomRate());
			break;
		case TBB_ANALYZE:
			showAnalyzeDialog();
			break;
		case TBB_GARBAGE:
			mToolbars.clearState();
			if (mListener != null) mListener.onChartEventHandler(this, ViewCommand.DELETE_CHART);
			break;
		case TBB_TABLE:
			if (mListener != null) mListener.onChartEventHandler(this, state ? ViewCommand.SHOW_TABLE : ViewCommand.HIDE_TABLE);
			break;
		case TBB_SETTING:
			ChartSettingDialog settingDialog = new ChartSettingDialog();
			settingDialog.init(this);
			settingDialog.setChartSettingDialogListener(new ChartSettingDialog.ChartSettingDialogListener() {
				@Override
				public void onChartSettingChanged() {
					repaint_after_zoom();
				}
			});
			settingDialog.show(mMainFrgMgr, "chart_setting");
			break;
		case TBB_SCON_LEFT:
		case TBB_SCON_RIGHT:
			mToolbars.clearState();
			SCOnInterfaceDialog sconDialog = new SCOnInterfaceDialog(getContext());
			sconDialog.init(this);
			sconDialog.show(mMainFrgMgr, "scon");
			break;
		default:
			break;
		}
		// The value readout is cleared after every button.
		mChart.setTouchValueSelection(null);
		invalidate();
	}

	private void clearSelection() {
		mSelectionStart = mSelectionEnd = Double.NaN;
		if (mChart instanceof XYChart) {
			((XYChart) mChart).setSelectionRange(Double.NaN, Double.NaN, 0);
		}
	}

	/** Saves the chart as a PNG picture. */
	private void capture() {
		// At least 1x1, because Bitmap.createBitmap rejects a zero width or height, as the view
		// has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// The chart is drawn over white at the full bitmap size, without the toolbar, the note or
		// the explanation.
		mChart.draw(canvas, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Paint());
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable; app-internal
		// storage is used then.
		if (dir == null) dir = getContext().getFilesDir();
		dir.mkdirs();
		// Locale.US keeps the digits of the time stamp ASCII whatever the device language.
		File file = new File(dir, "chart_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			Toast.makeText(getContext(), getContext().getString(R.string.graphview_capture_saved, file.getPath()),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/** Asks, then deletes the points of the selected X range from the series of the chart. */
	private void confirmDeleteRange() {
		// An unset or zero-width selection leaves nothing to ask about.
		if (!(mChart instanceof XYChart) || Double.isNaN(mSelectionStart) || mSelectionStart == mSelectionEnd) return;
		new AlertDialog.Builder(getContext())
			.setMessage(R.string.message_chart_delete_data)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selection fields are read when the user confirms, not when the dialog
					// opened.
					deleteRange(mSelectionStart, mSelectionEnd);
					clearSelection();
					mToolbars.clearState();
					// Refits the axes to the remaining points and tells the listener.
					zoomReset(true);
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	/** Deletes the points whose X (as drawn) is within [a, b] from the shown series (all of them in an XY chart). */
	public void deleteRange(double a, double b) {
		XYChart chart = (XYChart) mChart;
		XYMultipleSeriesDataset dataset = getChartDataset();
		double min = Math.min(a, b), max = Math.max(a, b);
		// In an X-Y chart the X values are the Y values of the dataset's X-axis series; the
		// matching index is removed from every series so the pairs stay aligned.
		if (chart.getIsXxYychart()) {
			XYSeries xs = dataset.getXAxis();
			if (xs == null) return;
			// Walking the indexes downward keeps the lower indexes valid after each removal.
			for (int i = xs.getItemCount() - 1; i >= 0; i--) {
				if (xs.getY(i) >= min && xs.getY(i) <= max) {
					for (XYSeries series : dataset.toArray()) {
						if (i < series.getItemCount()) series.remove(i, 1);
					}
				}
			}
			return;
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// Series and renderers are matched by position; hidden series keep their points.
			if (!mRenderer.getSeriesRendererAt(s).IsShow) continue;
			for (int i = series.getItemCount() - 1; i >= 0; i--) {
				if (series.getX(i) >= min && series.getX(i) <= max) series.remove(i, 1);
			}
		}
	}

	private void showAnalyzeDialog() {
		XYMultipleSeriesDataset dataset = getChartDataset();
		// Without data the dialog does not open, and the analysis button is released.
		if (dataset == null || dataset.IsEmpty || dataset.getSeriesCount() == 0) {
			Toast.makeText(getContext(), R.string.analyzedlg_message_no_data, Toast.LENGTH_SHORT).show();
			mToolbars.clearState();
			return;
		}
		AnalyzeSetupDialog dialog = new AnalyzeSetupDialog();
		dialog.init(this, mChart, mAnalyzeType, mAnalyzeSourceIndex, mAnalyzeParam);
		dialog.show(mMainFrgMgr, "analyze");
	}

	/**
	 * The analysis dialog closed: runs the analysis of the source series (within the selected range, if any), adds
	 * the fitted series to the chart and to the project and shows the result. type None: closed without analysis.
	 */
	public void AnalyzeSetupDialogResult(ANALYZE_TYPE type, int sourceIndex, double[] params, String xTitle) {
		mToolbars.clearState();
		if (type == null || type == ANALYZE_TYPE.None || !(mChart instanceof XYChart)) {
			invalidate();
			return;
		}
		XYChart chart = (XYChart) mChart;
		XYMultipleSeriesDataset dataset = getChartDataset();
		// An out-of-range source index returns without a redraw.
		if (sourceIndex < 0 || sourceIndex >= dataset.getSeriesCount()) return;
		mAnalyzeType = type;
		mAnalyzeSourceIndex = sourceIndex;
		// At most 16 parameters are copied; a shorter array leaves the remaining stored values
		// unchanged.
		System.arraycopy(params, 0, mAnalyzeParam, 0, Math.min(params.length, mAnalyzeParam.length));

		XYSeries source = dataset.getSeriesAt(sourceIndex);
		int num = chart.getPointCount(source);
		// SMBLMathAnalyze takes ep as one past the last point and reads the point at ep: the last one is repeated there
		double[] px = new double[num + 1], py = new double[num + 1];
		int sp = -1, ep = -1;
		double selMin = Math.min(mSelectionStart, mSelectionEnd), selMax = Math.max(mSelectionStart, mSelectionEnd);
		// A selection counts only when it is set and has nonzero width. Without one, every point
		// qualifies, so sp is 0 and ep is num.
		boolean selected = !Double.isNaN(selMin) && selMin != selMax;
		for (int i = 0; i < num; i++) {
			px[i] = chart.getXValue(source, i);
			py[i] = source.getY(i);
			// sp becomes the first point inside the selection and ep one past the last. With X
			// values 0..4 and selection 1..3, sp is 1 and ep is 4.
			if (!selected || (px[i] >= selMin && px[i] <= selMax)) {
				if (sp < 0) sp = i;
				ep = i + 1;
			}
		}
		// With num 0 the single slot stays zero, sp stays -1, and the analysis is reported as
		// failed.
		if (num > 0) {
			px[num] = px[num - 1];
			py[num] = py[num - 1];
		}
		Context ctx = getContext();
		AnalyzeResult result = new AnalyzeResult();
		double[] xOut = new double[num + 1], yOut = new double[num + 1];
		String name = ctx.getString(type.titleStringId);
		String formula = ctx.getString(type.formularStringId);
		String format = type.formatableFormularId != 0 ? ctx.getString(type.formatableFormularId) : null;
		// sp below zero means no point fell in the range, so AnalyzeDatas is never called.
		if (sp < 0 || !SMBLMathAnalyze.AnalyzeDatas(ctx, type, sp, ep, num, px, py, xOut, yOut, mAnalyzeParam, result,
				name, formula, format)) {
			Toast.makeText(ctx, R.string.graphview_analyze_failed, Toast.LENGTH_SHORT).show();
			invalidate();
			return;
		}
		addAnalyzeSeries(source, type, result, xOut, yOut, num, xTitle);
		clearSelection();
		repaint_after_zoom();
		if (mListener != null) mListener.onChartEventHandler(this, ViewCommand.UPDATE_CHART);
		if (result.detailresult != null) showAnalyzeResult(result);
	}

	private void addAnalyzeSeries(XYSeries source, ANALYZE_TYPE type, AnalyzeResult result, double[] xOut,
			double[] yOut, int num, String xTitle) {
		XYMultipleSeriesDataset dataset = getChartDataset();
		// X conversions replace the X values, so the new series takes the X title the dialog
		// passed.
		boolean newX = type == ANALYZE_TYPE.DATACONVERSION_X1 || type == ANALYZE_TYPE.DATACONVERSION_X2;
		// fitted curves, statistics and X conversions keep the unit of the source: they share its Y axis
		boolean sameUnit = newX || type == ANALYZE_TYPE.STATISTICS || type == ANALYZE_TYPE.LINEAR
				|| type == ANALYZE_TYPE.QUADRATIC || (type.offset >= ANALYZE_TYPE.LOG.offset
				&& type.offset <= ANALYZE_TYPE.POLYNOMIAL.offset) || type.offset >= ANALYZE_TYPE.BATTERY_EXP_2.offset;
		boolean isXY = ((XYChart) mChart).getIsXxYychart();
		// The new code is one more than the highest code among the existing analysis series,
		// starting at 1.
		int code = 1;
		for (XYSeries s : dataset.toArray()) {
			if (s.IsAnalyze) code = Math.max(code, s.Analyze_uniqe_code + 1);
		}
		XYSeries series = new XYSeries(result.formula_name + " (" + source.getTitle() + ")");
		for (int i = 0; i < num; i++) {
			// In an X-Y chart the fitted series keeps the source's own X values; otherwise it
			// takes the X output of the analysis.
			series.add(isXY ? source.getX(i) : xOut[i], yOut[i]);
		}
		series.IsAnalyze = true;
		series.Analyze_uniqe_code = code;
		series.Analyze_smallresult = result.smallresult;
		series.setLegendTitle(result.formula_name);
		// With 5 analysis series already present the color index is 1, or 2 if color 1 equals the
		// source line color.
		int color = ANALYZE_LINE_COLORS[dataset.getAnalyzeSeriesCount() % ANALYZE_LINE_COLORS.length];
		if (color == source.getLineColor()) {
			color = ANALYZE_LINE_COLORS[(dataset.getAnalyzeSeriesCount() + 1) % ANALYZE_LINE_COLORS.length];
		}
		series.setLineColor(color);
		series.setLineWidth(3f);
		series.setPointStyle(PointStyle.LINE);
		// Keeps the source's X digits and shows at least three Y decimals.
		series.setDigitXY(source.getXdigit(), Math.max(source.getYdigit(), 3));
		series.mSensorChannel = source.mSensorChannel;
		series.setXAxisTitle(newX && xTitle != null ? xTitle : source.getXAxisTitle());
		if (sameUnit) {
			series.setScaleNumber(source.getScaleNumber());
			// The series shares the source's scale and Y unit text, with the unit ID suffixed so
			// it stays distinct from the source.
			series.setDependecyScaleNumber(source.getRealScaleNumber());
			series.setYunitUID(source.getYunitUID() + "_analyze");
			series.setYunitdispstring(source.getYunitdispstring());
		} else {
			// Other results get their own scale after the highest one in use.
			series.setScaleNumber(dataset.getMaxScaleNum() + 1);
			series.setYunitUID("analyze_" + type.name());
		}
		dataset.addSeries(series);
		dataset.IsEmpty = false;
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(series.getLineColor());
		renderer.setLineWidth(series.getLineWidth());
		renderer.setPointStyle(series.getPointStyle());
		renderer.setScalenum(series.getRealScaleNumber());
		// One renderer is appended per added series, keeping the positional match that deleteRange
		// relies on.
		mRenderer.addSeriesRenderer(renderer);
		if (newX) mRenderer.setXasixTitle(series.getXAxisTitle());

		TeslaProject project = mParent != null ? mParent.GetTeslaProject() : null;
		if (project != null) {
			// The series joins only the first experiment activity whose data holds the source.
			for (TeslaProject.ExprimentActivity activity : project.mExpActivitys) {
				if (activity.mSensorDatas.contains(source)) {
					activity.mSensorDatas.add(series);
					break;
				}
			}
		}
	}

	private void showAnalyzeResult(AnalyzeResult result) {
		// The plain text of the HTML result is kept for the clipboard, while the dialog shows the
		// formatted version.
		final String text = Html.fromHtml(result.detailresult).toString();
		new AlertDialog.Builder(getContext())
			.setTitle(result.formula_name)
			.setMessage(Html.fromHtml(result.detailresult))
			.setPositiveButton(android.R.string.ok, null)
			.setNeutralButton(R.string.analyzedlg_result_clipboard, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("analysis", text));
					Toast.makeText(getContext(), R.string.text_copied_toast, Toast.LENGTH_SHORT).show();
				}
			})
			.show();
	}
}

/*
 * Manages a vertical stack of charts inside a scrolling fragment view, where each chart is a main
 * plot (time, XY, bar or table) paired with a table view, and both draw the same dataset and
 * renderer. Charts come from the add-chart popup menu, from a measurement run through
 * updatechartByActivity, or from saved experiment views through LoadChartviewFromProject, and
 * every path ends in a createChartView overload that either refills a blank chart or appends a new
 * pair to mChartList and the container. mCurrentChartIndex, measure_run_chart_array and the
 * removal flag are shared state that creation and deleteChart keep aligned with list positions,
 * and Invalidatechart and Updatafinish act on the charts they name. Events raised by the chart
 * views come back through onChartEventHandler, which opens edit dialogs or deletes charts.
 * GetChartViewinfomation writes the layout back into the project as activity/sensor codes that the
 * load path decodes again.
 */
package com.ixvivik.kd;

import static android.content.Context.INPUT_METHOD_SERVICE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.ixvivik.kd.MeasureSetting.ChartType;
import com.ixvivik.kd.TeslaProject.ExperimentView;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog.MeasureChartSet;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.GraphicalView.OnChartListener;
import org.achartengine.GraphicalView.ViewCommand;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TableChart;
import org.achartengine.chart.TimeChart;
import org.achartengine.chart.XxYyChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Registered as the listener of every chart and table view it builds, so zoom, table, delete and
 * text events from those views all arrive in onChartEventHandler.
 */
public class ChartViewFragment extends Fragment implements OnChartListener {
	public int full_screen_height = 0;

	/**
	 * Root of the inflated layout; the scroll timers and setScrollposByChart cast it to
	 * ScrollView, so the layout root must be a ScrollView.
	 */
	private View mView;
	/**
	 * Holds the views in list order, two per chart: the main view followed by its table view.
	 */
	private LinearLayout mChartContainer;
	private LinearLayout mAddBlankChartButton;

	/**
	 * Chart whose text dialog was opened last; the dialog callbacks read this field at click time,
	 * so they act on the chart of the most recent text, title or explanation event.
	 */
	private GraphicalView cureventchart;

	/**
	 * Type used for charts created without an explicit type; set when a new view pair is built and
	 * by updatechartByActivity from the measure setting.
	 */
	private MeasureSetting.ChartType mChartType = MeasureSetting.ChartType.LINE_TIMEBASED;
	/**
	 * Indices of the blank charts filled by the last NEW_CHART update; when non-empty,
	 * Invalidatechart and Updatafinish work on these instead of the current chart, and deleteChart
	 * shifts them when charts move.
	 */
	private ArrayList<Integer> measure_run_chart_array = new ArrayList<Integer>();
	/**
	 * Set when the current chart is deleted and cleared when a chart pair is added; while set,
	 * isBlankChartExistOrNochart reports that a new chart can be used.
	 */
	private boolean is_remove_current_activity_chart = false;
	/**
	 * Shared by the scroll timers: once the ScrollView reaches scrposY this becomes true and later
	 * ticks stop scrolling.
	 */
	private boolean isSetscrposy = false;
	private int scrposY = 0;

	/**
	 * Bundles one chart's main view and table view with the dataset and renderer both of them
	 * draw, so edits to the data or renderer show in both views.
	 */
	private static class ChartData {
		public final GraphicalView mChartView;
		public final GraphicalView mTableView;
		public final XYMultipleSeriesDataset mChartData;
		public final XYMultipleSeriesRenderer mChartRenderer;

		public ChartData(GraphicalView mChartView, GraphicalView mTableView,
				XYMultipleSeriesDataset mChartData, XYMultipleSeriesRenderer mChartRenderer) {
			super();
			this.mChartView = mChartView;
			this.mTableView = mTableView;
			this.mChartData = mChartData;
			this.mChartRenderer = mChartRenderer;
		}
	}

	/**
	 * Position in this list is the chart index used by mCurrentChartIndex, measure_run_chart_array
	 * and saved experiment views.
	 */
	private ArrayList<ChartData> mChartList = new ArrayList<ChartData>();
	/**
	 * Index of the chart that measurement updates go to; -1 means no chart exists yet.
	 */
	private int mCurrentChartIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.chartviewfragment, container, false);
		mChartContainer = (LinearLayout) mView
				.findViewById(R.id.chartviewfrag_layout_chart_area);
		mAddBlankChartButton = (LinearLayout) mView.findViewById(R.id.add_blank_chart);
		// The add button opens a popup menu whose items each create a new chart of one type.
		mAddBlankChartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), mAddBlankChartButton);
				popupMenu.inflate(R.menu.menu_add_chart);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					// Each item first creates the chart locally, then, when the activity's
					// main_master_slave_check equals 1, forwards the addition through share_send
					// with a code that differs per chart type.
					@Override
					public boolean onMenuItemClick(MenuItem menuitem) {
						MainActivity mainactivity=(MainActivity)getActivity();
						switch (menuitem.getItemId()) {
						case R.id.menu_add_line_chart:

							// With isnewchart true and no project, this shows a placeholder series
							// and reuses the first blank chart of the same type if there is one;
							// otherwise a new pair is appended.
							createChartView(false, true, MeasureSetting.ChartType.LINE_TIMEBASED,
									null, null, -1);
							if(mainactivity!=null)
								if(mainactivity.main_master_slave_check==1)mainactivity.share_send(null,6);
							break;
						case R.id.menu_add_xy_chart:

							createChartView(false, true, MeasureSetting.ChartType.LINE_XY, null,
									null, -1);
							if(mainactivity!=null)
								if(mainactivity.main_master_slave_check==1)mainactivity.share_send(null,8);
							break;
						case R.id.menu_add_bar_chart:
							createChartView(false, true, MeasureSetting.ChartType.BAR_XY, null,
									null, -1);
							if(mainactivity!=null)
								if(mainactivity.main_master_slave_check==1)mainactivity.share_send(null,7);
							break;

						}
						// Returning false reports the click as not consumed; the chart has already
						// been created above.
						return false;
					}
				});

				popupMenu.show();
			}
		});

		return mView;
	}

	public MeasureSetting.ChartType getCurrentChartType() {
		return mChartType;
	}

	@Override
	public void onChartEventHandler(final GraphicalView chartView, final ViewCommand command) {
		// The table, update and delete cases expect chartView to be the main view of a listed
		// chart; a table view or unknown view gives index -1 and mChartList.get throws.
		switch (command) {
		case UPDATE_CHART:
			int i = getChartDataIndex(chartView);
			ChartData cd1 = mChartList.get(i);
			// Both views of the pair are repainted so the table follows the zoom applied to the
			// plot.
			cd1.mChartView.repaint_after_zoom();
			cd1.mTableView.repaint_after_zoom();
			break;
		case SHOW_TABLE:
			i = getChartDataIndex(chartView);
			ChartData cd2 = mChartList.get(i);
			cd2.mTableView.setVisibility(View.VISIBLE);
			break;
		case HIDE_TABLE:
			i = getChartDataIndex(chartView);
			ChartData cd3 = mChartList.get(i);
			cd3.mTableView.setVisibility(View.GONE);
			break;
		case DELETE_CHART:
			showDeleteChartDialog(chartView);
			break;
		case TEXT_NOTI:
		case TEXT_NOTI_EDIT:
			// Dialog building is posted to the UI thread; it needs the activity, so the fragment
			// must still be attached when the event arrives.
			Activity mainActivity = getActivity();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stored in the shared field rather than captured, so the button callbacks
					// below resolve the chart when they run.
					cureventchart = chartView;

					// get layout
					LayoutInflater li = LayoutInflater.from(mView.getContext());
					final View promptsView = li
							.inflate(R.layout.textinputdialog, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mView.getContext());
					alertDialogBuilder.setView(promptsView);

					final EditText userInput = (EditText) promptsView
							.findViewById(R.id.editTextDialogUserInput);
					// Multi-line text input so a note can span several lines.
					userInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

					// Editing an existing note prefills its text and selects it so typing replaces
					// it; a plain TEXT_NOTI starts empty.
					if (command == ViewCommand.TEXT_NOTI_EDIT) {
						userInput.setText(cureventchart.textnoti_text);
						userInput.selectAll();
					}

					// With cancel disabled the dialog closes only through its buttons, and each
					// button hides the soft keyboard itself before finishing.
					alertDialogBuilder.setCancelable(false).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									String textinput_resultstr2 = "";
									// Errors from reading the text or adding the note are caught
									// and printed, so a failure leaves the dialog closed without
									// changing the chart.
									try {
										textinput_resultstr2 = userInput.getText().toString();
										cureventchart.TextNotiAdd(textinput_resultstr2);
										Log.e("kbm", "onChartEventHandler textinput_resultstr = "
												+ textinput_resultstr2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									dialog.cancel();
								}
							});


					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
			});
			break;
		case TITLE_EDIT:
			Activity mamainActivity1 = getActivity();
			mamainActivity1.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cureventchart = chartView;

					// get layout
					LayoutInflater li = LayoutInflater.from(mView.getContext());
					final View promptsView = li
							.inflate(R.layout.textinputdialog, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mView.getContext());
					alertDialogBuilder.setView(promptsView);

					final EditText userInput = (EditText) promptsView
							.findViewById(R.id.editTextDialogUserInput);
					userInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

					// Prefills with the renderer's current title; OK writes the edited text back
					// to the same renderer the table view shares.
					userInput.setText(cureventchart.mRenderer.getChartTitle());
					userInput.selectAll();

					alertDialogBuilder.setCancelable(false).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									String textinput_resultstr2 = "";
									try {
										textinput_resultstr2 = userInput.getText().toString();
										cureventchart.mRenderer.setChartTitle(textinput_resultstr2);
										Log.e("kbm", "onChartEventHandler textinput_resultstr = "
												+ textinput_resultstr2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
			});
			break;
		case EXPLAIN_EDIT:
			Activity mamainActivity = getActivity();
			mamainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cureventchart = chartView;

					// get layout
					LayoutInflater li = LayoutInflater.from(mView.getContext());
					final View promptsView = li
							.inflate(R.layout.textinputdialog, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mView.getContext());
					alertDialogBuilder.setView(promptsView);

					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					userInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

					// Same dialog as the title case, but the text read and written is the
					// renderer's chart explanation.
					userInput.setText(cureventchart.mRenderer.getChartExplanation());
					userInput.selectAll();

					alertDialogBuilder.setCancelable(false).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									String textinput_resultstr2 = "";
									try {
										textinput_resultstr2 = userInput.getText().toString();
										cureventchart.mRenderer.setChartExplanation(textinput_resultstr2);
										Log.e("kbm", "onChartEventHandler textinput_resultstr = "
												+ textinput_resultstr2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((InputMethodManager) getActivity().getSystemService(
											INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
											userInput.getWindowToken(), 0);
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
			break;
		}
	}

	/**
	 * Maps a numeric setting to a chart type and adds a new chart only when the setting is
	 * positive and differs from the current type; 0 or a negative value, or the same type, does
	 * nothing.
	 */
	public void createChartView(int measure_Selected_ChartType) {
		ChartType chart_type = ChartType.findChartType(measure_Selected_ChartType);

		if (measure_Selected_ChartType > 0 && mChartType != chart_type) {
			createChartView(false, true, chart_type, null, null, -1);
		}
	}

	/**
	 * Wraps an existing renderer and dataset in a time chart and table pair; it always sets the
	 * current type to LINE_TIMEBASED and always appends, never reusing a blank chart.
	 */
	public boolean createChartView(XYMultipleSeriesRenderer mr, XYMultipleSeriesDataset muli) {
		mChartType = ChartType.LINE_TIMEBASED;
		mr.setClickEnabled(true);
		mr.setInScroll(true);

		AbstractChart mchart = new TimeChart(getActivity(), muli, mr);
		AbstractChart mtable = new TableChart(muli, mr);

		GraphicalView chartview = new GraphicalView(getActivity(), mchart, this);
		chartview.mChartType = mChartType;

		GraphicalView tableview = new GraphicalView(getActivity(), mtable, this);
		tableview.mChartType = ChartType.TABLE;
		// Only the main view gets the fragment manager; the table view is left without one.
		chartview.mMainFrgMgr = getActivity().getFragmentManager();

		// Both views take the fragment view's current height, so each chart fills one screen of
		// the scroll area.
		LinearLayout.LayoutParams layoutparame = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mView.getHeight());
		chartview.setLayoutParams(layoutparame);
		tableview.setLayoutParams(layoutparame);

		Log.i("kbm", "chartView  getHeight=" + chartview.getHeight());
		chartview.repaint();
		chartview.setOnChartListener(this);
		tableview.repaint();
		tableview.setOnChartListener(this);
		// Scroll target is the combined height of all charts already listed, which is the top of
		// the pair being added.
		scrposY = 0;
		for (int ci = 0; ci < mChartList.size(); ci++) {
			scrposY += mChartList.get(ci).mChartView.getHeight();
			scrposY += mChartList.get(ci).mTableView.getHeight();
		}
		mChartContainer.addView(chartview);
		mChartContainer.addView(tableview);
		// Appended after the views are added so the list index matches the container order, and
		// the new chart becomes current by incrementing the index.
		mChartList.add(new ChartData(chartview, tableview, muli, mr));
		mCurrentChartIndex++;
		is_remove_current_activity_chart = false;
		// The new views are not laid out yet, so scrolling is retried about every 300 ms for one
		// second until the ScrollView reports the target offset.
		CountDownTimer timer = new CountDownTimer(1000, 300) {
			public void onTick(long millisUntilFinished) {
				ScrollView svview = (ScrollView) mView;
				if (!isSetscrposy) {
					if (svview.getScrollY() != scrposY) {
						svview.scrollTo(0, scrposY);
					} else {
						isSetscrposy = true;
					}
				}
			}

			public void onFinish() {
			}
		};
		// Reset before start so a previous timer that already reached its target does not stop
		// this one.
		isSetscrposy = false;
		timer.start();
		return true;
	}

	/**
	 * Main builder. isnewchart false appends series to the current chart's dataset; true refills a
	 * blank chart (at emptyindex when it is 0 or more, else the first blank chart of the same
	 * type) or builds a new pair. mproject null adds a placeholder series; from_loadexperiment
	 * takes series from the codes saved in mview. Returns false only when a series lookup gives
	 * null.
	 */
	public boolean createChartView(final boolean from_loadexperiment, boolean isnewchart,
			ChartType chart_type, TeslaProject mproject, ExperimentView mview, int emptyindex) {
		Log.i("kbm", "Createchartview isnewchart =" + isnewchart + " ctype=" + chart_type);
		XYMultipleSeriesRenderer mChartRenderer = null;
		XYMultipleSeriesDataset mChartData = null;
		switch (chart_type) {
		case LINE_TIMEBASED:
		case LINE_XY:
		case BAR_XY:
		case TABLE:
			boolean isemptychart = false;
			int currentchartnum = -1;
			// Reusing the current chart requires mCurrentChartIndex to be a valid list index, and
			// nothing in the view layout changes on this path.
			if (!isnewchart) {
				ChartData cd = mChartList.get(mCurrentChartIndex);
				mChartData = cd.mChartData;
				mChartRenderer = cd.mChartRenderer;
			} else {
				ChartData chartdataemp = null;
				if (emptyindex < 0) {
					for (int ci = 0, chartsum = mChartList.size(); ci < chartsum; ci++) {
						final ChartData chartdata = mChartList.get(ci);
						// Charts without a dataset cannot be blank charts and are skipped.
						if (chartdata.mChartData == null) continue;
						Log.i("kbm", "IsEmpty  =" + chartdata.mChartData.IsEmpty + "ci=" + ci);
						// Only a chart whose data is marked empty and whose main view has the
						// requested type is reused; the first match becomes the current chart.
						if (chartdata.mChartData.IsEmpty
								&& chartdata.mChartView.mChartType == chart_type) {
							Log.i("kbm", "IsEmpty  current_chart_index=" + mCurrentChartIndex);
							mCurrentChartIndex = ci;
							chartdataemp = chartdata;
							isemptychart = true;
							break;
						}
					}
				} else {
					// The caller names the blank chart directly, and it is taken as blank without
					// checking IsEmpty or its type.
					chartdataemp = mChartList.get(emptyindex);
					mCurrentChartIndex = emptyindex;
					Log.i("kbm", "IsEmpty  true  emptyindex=" + emptyindex);
					isemptychart = true;
				}
				if (isemptychart) {
					// Remembered so the scroll offset below can leave out the reused chart's own
					// height.
					currentchartnum = mCurrentChartIndex;
					mChartData = chartdataemp.mChartData;
					mChartRenderer = chartdataemp.mChartRenderer;
					// Series and renderers are removed at the same index so the dataset and
					// renderer lists stay paired.
					for (int yaxi = 0; yaxi < mChartData.getSeriesCount(); yaxi++) {
						mChartData.removeSeries(yaxi);
						mChartRenderer.removeSeriesRenderer(mChartRenderer.getSeriesRendererAt(yaxi));
					}
				} else {
					mChartRenderer = new XYMultipleSeriesRenderer();
					mChartData = new XYMultipleSeriesDataset();
				}
			}
			int ydataum;
			// A saved view's title is applied to the renderer before series are added.
			if (mview != null) {
				if (mview.chart_title != null)
					mChartRenderer.setChartTitle(mview.chart_title);
			}
			// No project: a placeholder series from x 0 to 60 at y 0 gives the blank chart a
			// visible axis, and IsEmpty marks it for reuse by later measurements.
			if (mproject == null) {
				XYSeries series = new TimeSeries(getString(R.string.chart_new_x_axis_data));
				series.setScaleNumber(0);
				series.setXAxisTitle((String) getText(R.string.chart_create_time));
				series.add(0, 0);
				series.add(60, 0);
				mChartData.addSeries(series);
				mChartData.IsEmpty = true;
				XYSeriesRenderer renderer = new XYSeriesRenderer();
				renderer.setColor(Color.WHITE);
				renderer.setFillPoints(true);
				renderer.setLineWidth(series.getLineWidth());
				renderer.setDisplayChartValues(true);
				renderer.setPointStyle(PointStyle.SQUARE);
				// The renderer gets the series' scale number so the placeholder draws on its axis.
				renderer.setScalenum(series.getRealScaleNumber());
				mChartRenderer.addSeriesRenderer(renderer);
				mChartRenderer.setXasixTitle(series.getXAxisTitle());
			} else {
				String yunitstr, yunitUID;
				XYSeries xyseries;
				// Loaded views use the saved series count; otherwise one series is added per
				// sensor of the project's current activity.
				if (from_loadexperiment) ydataum = mview.chart_ydatas_count;
				else ydataum = mproject.getCurrentActivity().mSensorDatas.size();

				for (int i = 0; i < ydataum; i++) {
					XYSeriesRenderer renderer;
					xyseries = null;
					renderer = new XYSeriesRenderer();
					if (from_loadexperiment) {
						// each code packs the activity number and the sensor number (activity * 100 + sensor)
						if (mview.chart_ydatas[i] < 0) continue;
						// For example, code 205 gives activity 205 / 100 = 2 and sensor 205 % 100
						// = 5.
						int activitynum = mview.chart_ydatas[i] / 100;
						int sensornum = mview.chart_ydatas[i] % 100;
						xyseries = mproject.mExpActivitys.get(activitynum).mSensorDatas.get(sensornum);
					} else {
						xyseries = mproject.getCurrentActivity().mSensorDatas.get(i);
					}
					// Returning here leaves any series added in earlier iterations in the dataset
					// and renderer.
					if (xyseries == null) return false;
					yunitstr = xyseries.getYunitdispstring();
					yunitUID = xyseries.getYunitUID();
					Log.i("kbm", " yunitstr=" + yunitstr + ",scale_yunit_count=0,yunitUID=" + yunitUID);
					int scale_num_index = -1;
					int builtfromyunit = -1;
					int seriessum = mChartData.getSeriesCount();
					// For live data each series gets a y-scale; loaded series keep the scale
					// number they already carry.
					if (!from_loadexperiment) {
						builtfromyunit = -1;
						for (int si = 0; si < seriessum; si++) {
							XYSeries seriesdd = mChartData.getSeriesAt(si);

							// The first non-analysis series whose unit UID is a prefix of the new
							// UID supplies its scale. For example, with scales 0 and 1 already
							// used, a matching UID gives the matched series' scale, and a new unit
							// gives 1 + 1 = 2.
							if (!seriesdd.IsAnalyze && yunitUID.startsWith(seriesdd.getYunitUID())) {
								Log.i("kbm", " scale_num_max=" + builtfromyunit
										+ ",seriesdd.getYunitUID()=" + seriesdd.getYunitUID()
										+ ",yunitUID=" + yunitUID + "scale_num_index="
										+ scale_num_index);
								scale_num_index = seriesdd.getScaleNumber();
								break;
							}
							if (builtfromyunit < seriesdd.getScaleNumber()) {
								builtfromyunit = seriesdd.getScaleNumber();
							}
						}
						Log.i("kbm", " scale_num_index=" + scale_num_index);
						// share the scale of a series with the same unit, otherwise open a new scale
						if (scale_num_index == -1)
							builtfromyunit += 1;
						else builtfromyunit = scale_num_index;
						xyseries.setScaleNumber(builtfromyunit);
					}
					// Adding any real series clears the blank mark, so this chart is no longer
					// picked as a blank chart.
					mChartData.addSeries(xyseries);
					mChartData.IsEmpty = false;

					Log.i("kbm", "scale_num_index=" + builtfromyunit + ",getSeriesCount="
							+ mChartData.getSeriesCount());
					// The renderer copies visibility, color, width, point style and scale from the
					// series, so both the plot and the table draw it the same way.
					renderer.IsShow = xyseries.IsShow;
					renderer.setColor(xyseries.getLineColor());
					renderer.setFillPoints(true);
					renderer.setLineWidth(xyseries.getLineWidth());
					renderer.setDisplayChartValues(true);
					renderer.setPointStyle(xyseries.getPointStyle());
					renderer.setScalenum(xyseries.getRealScaleNumber());
					mChartRenderer.addSeriesRenderer(renderer);
					// The x-axis title is overwritten per series, so the last series added decides
					// it.
					mChartRenderer.setXasixTitle(xyseries.getXAxisTitle());
					// Axis ranges are recomputed for the scale the series was placed on.
					mChartRenderer.initAxesRangeForScale(xyseries.getScaleNumber());
				}
			}
			// Styling and view setup run only for new or reused blank charts; appending to the
			// current chart skips them.
			if (isnewchart) {
				mChartRenderer.setClickEnabled(true);
				mChartRenderer.setInScroll(true);
				Resources res = getResources();
				mChartRenderer.setGridColor(res.getColor(R.color.chart_grid_color));

				mChartRenderer.setYLabels(5);
				mChartRenderer.setShowGrid(true);
				mChartRenderer.setYTitle("ylabel");
				mChartRenderer.setYLabelsAlign(Paint.Align.LEFT);

				mChartRenderer.setZoomButtonsVisible(false);
				mChartRenderer.setPointSize(5f);
				mChartRenderer.setBackgroundColor(res.getColor(R.color.chart_background_color));
				mChartRenderer.setMarginsColor(res.getColor(R.color.chart_margin_color));
				mChartRenderer.setShowLegend(true);
				mChartRenderer.setShowAxes(true);
				mChartRenderer.setPanEnabled(false);
				mChartRenderer.setZoomEnabled(true, true);
				mChartRenderer.setApplyBackgroundColor(true);
				// This later call replaces the resource background color set above with white.
				mChartRenderer.setBackgroundColor(Color.WHITE);
				GraphicalView chartview = null;
				GraphicalView tableview = null;
				// A reused blank chart keeps its existing views; only the dataset and renderer
				// contents changed.
				if (isemptychart) {
					chartview = mChartList.get(mCurrentChartIndex).mChartView;
					tableview = mChartList.get(mCurrentChartIndex).mTableView;
				} else {
					AbstractChart mchart = null;
					// The main view's chart class follows the requested type, while the second
					// view is always a table over the same data.
					switch (chart_type) {
					case LINE_TIMEBASED:
						mchart = new TimeChart(getActivity(), mChartData, mChartRenderer);
						break;
					case LINE_XY:
						XxYyChart mxychat = new XxYyChart(getActivity(), mChartData, mChartRenderer);
						mxychat.setXxYychart(true);
						mchart = mxychat;
						break;
					case BAR_XY:
						mchart = new BarChart(getActivity(), mChartData, mChartRenderer,
								BarChart.Type.DEFAULT);
						break;
					case TABLE:
						mchart = new TableChart(mChartData, mChartRenderer);
						break;
					}
					AbstractChart mtable = new TableChart(mChartData, mChartRenderer);
					chartview = new GraphicalView(getActivity(), mchart, this);
					chartview.mChartType = chart_type;
					tableview = new GraphicalView(getActivity(), mtable, this);
					tableview.mChartType = ChartType.TABLE;
					// The current type changes only when a new pair is built.
					mChartType = chart_type;
				}
				chartview.mMainFrgMgr = getActivity().getFragmentManager();
				Log.i("kbm", " isemptychart=" + isemptychart + ",mChartView=" + chartview);
				// Height comes from the saved view when loading, from the fragment view for the
				// first chart, and otherwise matches the first chart's current height.
				if (from_loadexperiment) {
					LinearLayout.LayoutParams layoutparame = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, mview.chart_height);
					chartview.setLayoutParams(layoutparame);
					tableview.setLayoutParams(layoutparame);
					Log.i("kbm", "mChartView  height=" + layoutparame.height);
				} else if (mChartList.size() == 0) {
					LinearLayout.LayoutParams layoutparame = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, mView.getHeight());
					chartview.setLayoutParams(layoutparame);
					tableview.setLayoutParams(layoutparame);
					Log.i("kbm", "chartView  getHeight=" + chartview.getHeight());
				} else {
					LinearLayout.LayoutParams layoutparame = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, mChartList.get(0).mChartView
							.getHeight());
					chartview.setLayoutParams(layoutparame);
					tableview.setLayoutParams(layoutparame);
				}
				chartview.repaint();
				chartview.setOnChartListener(this);
				tableview.repaint();
				tableview.setOnChartListener(this);
				// Sums the heights of the charts above the target; for a reused blank chart its
				// own pair is left out of the sum.
				scrposY = 0;
				for (int ci = 0; ci < mChartList.size(); ci++) {
					if (!isemptychart || currentchartnum != ci) {
						scrposY += mChartList.get(ci).mChartView.getHeight();
						scrposY += mChartList.get(ci).mTableView.getHeight();
					}
					Log.i("kbm", " scrposY =" + scrposY + "=chartdataslist.get(ci).IsEmpty="
							+ mChartList.get(ci).mChartData.IsEmpty);
				}
				// Only new pairs are added to the container and list; a reused chart already sits
				// there and was made current by the search above.
				if (!isemptychart) {
					mChartContainer.addView(chartview);
					mChartContainer.addView(tableview);
					mChartList
							.add(new ChartData(chartview, tableview, mChartData, mChartRenderer));
					mCurrentChartIndex++;

					is_remove_current_activity_chart = false;

				}
				Log.i("kbm", "chart_area= " + mView.getHeight() + ",current_chart_index=" + mCurrentChartIndex);
				// Same retrying scroll as the simpler overload: ticks about every 300 ms for one
				// second until the ScrollView reaches scrposY.
				CountDownTimer timer = new CountDownTimer(1000, 300) {
					public void onTick(long millisUntilFinished) {
						ScrollView svview = (ScrollView) mView;
						Log.i("kbm", "charscrollTimer scrposY =" + scrposY + "=scrview="
								+ svview.getScrollY() + ",isSetscrposy=" + isSetscrposy);
						if (!isSetscrposy) {
							if (svview.getScrollY() != scrposY) {
								svview.scrollTo(0, scrposY);
							} else {
								isSetscrposy = true;
							}
						}
					}

					public void onFinish() {
					}
				};
				isSetscrposy = false;
				timer.start();
			}
			return true;
		default:
			Log.e("Critical",
					"ChartType 의 값이 정상적인 값이 아닙니다. chartType=" + chart_type);
			return true;
		}
	}

	/**
	 * Removes the chart at the end of the list, doing nothing when the list is empty.
	 */
	public void deleteLastChart() {
		int last_chart_index = mChartList.size() - 1;
		if (last_chart_index < 0)
			return;
		else {
			ChartData tmp = mChartList.get(last_chart_index);
			deleteChart(tmp.mChartView);
		}
	}

	/**
	 * Removes both views and the list entry, then shifts the indices that point past the removed
	 * position.
	 */
	private void deleteChart(GraphicalView chartview) {
		int i = getChartDataIndex(chartview);
		if (i < 0)
			return;

		ChartData tmp = mChartList.get(i);
		mChartContainer.removeView(tmp.mChartView);
		mChartContainer.removeView(tmp.mTableView);
		mChartList.remove(i);

		// For example, with charts 0 to 3 and current 2: deleting 1 makes current 1; deleting 2
		// sets the flag and makes the new last chart (index 2) current; deleting 3 leaves 2.
		if (mCurrentChartIndex < 0) {
			mCurrentChartIndex = -1;
		} else if (i < mCurrentChartIndex) {
			mCurrentChartIndex--;
		} else if (i == mCurrentChartIndex) {
			is_remove_current_activity_chart = true;
			mCurrentChartIndex = mChartList.size() - 1;
		}
		// Indices above the removed one drop by one and the removed one is dropped; for example
		// [1, 3] after deleting 1 becomes [2].
		ArrayList<Integer> up_measure_run_chart_array = new ArrayList<Integer>();
		for (Integer mchartindex : measure_run_chart_array) {
			if (i < mchartindex) {
				mchartindex--;
				up_measure_run_chart_array.add(mchartindex);
			} else if (mchartindex < i) {
				up_measure_run_chart_array.add(mchartindex);
			}
		}
		measure_run_chart_array = up_measure_run_chart_array;
	}

	/**
	 * Asks for confirmation; only the yes button deletes, and cancel is disabled so a button must
	 * be chosen.
	 */
	private void showDeleteChartDialog(final GraphicalView chartWillRemoved) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.message_delete_graph)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteChart(chartWillRemoved);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Compares by identity against main views only, so a table view is never found and gives -1.
	 */
	private int getChartDataIndex(GraphicalView chartView) {
		for (int i = 0; i < mChartList.size(); i++) {
			if (chartView == mChartList.get(i).mChartView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Applies a measurement update: NEW_CHART or no current chart fills blank charts; OVERWRITE
	 * appends to the current chart; isOverWrite adds a chart; any other case only resets axes and
	 * repaints. Always returns true.
	 */
	public boolean updatechartByActivity(TeslaProject currentProject, MeasureChartSet update_type,
			boolean isOverWrite, MeasureSetting currentmesuresetting) {
		Log.i("kbm", "updatechartByActivity update_type  =" + update_type);
		// The measure setting's chart type becomes the type for any chart created below.
		if (currentmesuresetting != null) {
			mChartType = currentmesuresetting.ExperimentChartType;
		}
		// Every blank chart is refilled with the current activity's sensors at its own index, and
		// those indices are recorded so later repaints target all of them.
		if (update_type == MeasureChartSet.NEW_CHART || mCurrentChartIndex == -1) {
			measure_run_chart_array.clear();
			boolean noemptychart = true;
			for (int ci = 0, int_chartsum = mChartList.size(); ci < int_chartsum; ci++) {
				final ChartData chartdata = mChartList.get(ci);
				final XYMultipleSeriesDataset chartxysdata = chartdata.mChartData;
				GraphicalView tmpchartview = chartdata.mChartView;
				if (chartxysdata == null) continue;
				Log.i("kbm", "updatechartByActivity IsEmpty  =" + chartxysdata.IsEmpty + "ci="
						+ ci);

				if (chartxysdata.IsEmpty) {
					if (createChartView(false, true, tmpchartview.mChartType, currentProject, null,
							ci)) {
						noemptychart = false;
						measure_run_chart_array.add(ci);
					}
				}
			}
			// With no blank chart a new chart of the current type is created; its index is not
			// recorded, so later repaints fall back to the current chart.
			if (noemptychart)
				createChartView(false, true, mChartType, currentProject, null, -1);
			return true;
		}
		// From here a current chart must exist; the NEW_CHART branch above handles the -1 case.
		XYMultipleSeriesRenderer mChartRenderer = mChartList.get(mCurrentChartIndex).mChartRenderer;
		if (update_type == MeasureChartSet.OVERWRITE) {
			// isnewchart false appends the current activity's series to the current chart's
			// dataset, then axis ranges are recomputed over all its scales.
			createChartView(false, false, mChartType, currentProject, null, -1);
			mChartRenderer.initAxesRange(mChartRenderer.getScalesCount());
			return true;
		}
		if (isOverWrite) {
			createChartView(false, true, mChartType, currentProject, null, -1);
			return true;
		}
		// Plain update: the data objects are already shared with the views, so resetting the axis
		// ranges and repainting is enough.
		int last_scalenum = mChartRenderer.getScalesCount();
		mChartRenderer.initAxesRange(last_scalenum);
		Log.i("kbm", "updatechartByActivity initAxesRange =" + last_scalenum + ",current_chart_index=" + mCurrentChartIndex);
		Invalidatechart(false);
		return true;
	}

	/**
	 * Marks the targeted charts' views as in a measurement run (or not) and repaints them; targets
	 * are the recorded run charts, or just the current chart.
	 */
	public void Invalidatechart(boolean measure_selected) {
		ArrayList<Integer> tmpchartlist;
		if (measure_run_chart_array.isEmpty()) {
			tmpchartlist = new ArrayList<Integer>();
			tmpchartlist.add(mCurrentChartIndex);
		} else {
			tmpchartlist = measure_run_chart_array;
		}
		int int_chartsum = mChartList.size();
		for (Integer chart_index : tmpchartlist) {
			// Indices outside the list, including -1 when no chart exists, are skipped.
			if (chart_index < 0 || int_chartsum <= chart_index) continue;
			final GraphicalView chartview = mChartList.get(chart_index).mChartView;
			final GraphicalView tableview = mChartList.get(chart_index).mTableView;
			chartview.mIsMeasureRun = measure_selected;
			chartview.repaint_update();
			tableview.mIsMeasureRun = measure_selected;
			tableview.repaint_update();
		}
	}

	/**
	 * Ends a run on the targeted charts: recomputes axis ranges over all scales, clears the run
	 * and strip flags on both views and resets their zoom.
	 */
	public void Updatafinish() {
		ArrayList<Integer> tmpchartlist;
		if (measure_run_chart_array.isEmpty()) {
			tmpchartlist = new ArrayList<Integer>();
			tmpchartlist.add(mCurrentChartIndex);
		} else {
			tmpchartlist = measure_run_chart_array;
		}
		int int_chartsum = mChartList.size();
		for (Integer chart_index : tmpchartlist) {
			if (chart_index < 0 || int_chartsum <= chart_index) continue;
			ChartData tmp = mChartList.get(chart_index);
			tmp.mChartRenderer.initAxesRange(tmp.mChartRenderer.getScalesCount());
			tmp.mChartView.mIsMeasureRun = false;
			tmp.mChartView.mIsstripchart = false;
			tmp.mChartView.zoomReset(false);
			tmp.mTableView.mIsMeasureRun = false;
			tmp.mTableView.mIsstripchart = false;
			tmp.mTableView.zoomReset(false);
		}
	}

	/**
	 * Only main views take the new height; table views keep their layout height.
	 */
	public void resizeView(int fullheight) {
		for (int ch = 0; ch < mChartList.size(); ch++) {
			LinearLayout.LayoutParams layoutparame = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, fullheight);
			mChartList.get(ch).mChartView.setLayoutParams(layoutparame);
			mChartList.get(ch).mChartView.repaint();
		}
	}

	/**
	 * True when there are no charts, when the current chart was deleted, or when any chart's data
	 * is marked empty; false only when every chart holds data and no current chart was removed.
	 */
	public boolean isBlankChartExistOrNochart() {
		boolean isNew = true;
		for (ChartData chartdata : mChartList) {
			if (!chartdata.mChartData.IsEmpty && !is_remove_current_activity_chart) {
				isNew = false;
			} else {
				return true;
			}
		}
		return isNew;
	}

	/**
	 * Rebuilds the project's saved view list from the charts in order, recording title, type,
	 * size, series count, x-axis source and one code per series; returns false only for a null
	 * project or list.
	 */
	public boolean GetChartViewinfomation(TeslaProject currentProject) {
		if (currentProject == null) {
			Log.e("kbm", "GetChartViewinfomation: TeslaProject is null");
			return false;
		}
		if (mChartList == null) {
			Log.e("kbm", "GetChartViewinfomation: mChartList is null");
			return false;
		}
		currentProject.mExpViews.clear();
		TeslaProject.ExperimentView current_expview;
		GraphicalView mChartView;
		XYMultipleSeriesDataset mChartViewData;
		for (ChartData chartdata : mChartList) {
			mChartView = chartdata.mChartView;
			mChartViewData = chartdata.mChartData;
			current_expview = currentProject.newExprimentview();
			current_expview.chart_title = mChartView.getRenderOption().getChartTitle();
			current_expview.chart_type = mChartView.mChartType;
			current_expview.chart_width = mChartView.getWidth();
			current_expview.chart_height = mChartView.getHeight();
			current_expview.chart_ydatas_count = mChartViewData.getSeriesCount();
			// The x-axis index is read from the dataset so an XY chart can be restored with the
			// same x source.
			current_expview.xychart_xsource_index = mChartViewData.getXAxisIndex();
			for (int i_ydata = 0; i_ydata < current_expview.chart_ydatas_count; i_ydata++) {
				XYSeries tmpseries = mChartViewData.getSeriesAt(i_ydata);
				// Stays -1 when the series is not any activity's sensor data, for example a
				// placeholder series.
				int chart_ydatas_code = -1;
				for (int activity_num = 0, experlistsize = currentProject.mExpActivitys.size(); activity_num < experlistsize; activity_num++) {
					int sensorsize = currentProject.mExpActivitys.get(activity_num).mSensorDatas
							.size();
					for (int sensor_num = 0; sensor_num < sensorsize; sensor_num++) {
						if (tmpseries == currentProject.mExpActivitys.get(activity_num).mSensorDatas
								.get(sensor_num)) {
							// Encoded as activity * 100 + sensor; for example activity 2, sensor 5
							// gives 205, which the loader decodes back with / 100 and % 100.
							chart_ydatas_code = (activity_num * 100) + (sensor_num % 100);
							// Pushing the outer index to 1000 ends the outer loop after the inner
							// break, so the first matching activity is kept.
							activity_num = 1000;
							break;
						}
					}
				}
				current_expview.chart_ydatas[i_ydata] = chart_ydatas_code;
			}
		}
		return true;
	}

	public int getCurrentChartIndex() {
		return mCurrentChartIndex;
	}

	/**
	 * Drops all views and list entries and marks that no chart is current.
	 */
	private void clearAll() {
		mChartContainer.removeAllViews();
		mChartList = new ArrayList<ChartData>();
		mCurrentChartIndex = -1;
	}

	/**
	 * Rebuilds the chart stack from the project's saved views in order, then repaints every pair
	 * after the zoom state is applied.
	 */
	public boolean LoadChartviewFromProject(TeslaProject currentProject) {
		int chartviewsizes = currentProject.mExpViews.size();

		clearAll();
		for (int c_i = 0; c_i < chartviewsizes; c_i++) {
			ExperimentView se = currentProject.mExpViews.get(c_i);
			// A saved view whose first code is -1 has no sensor series, such as a blank
			// placeholder chart, and is not recreated.
			if (se.chart_ydatas[0] == -1) continue;
			createChartView(true, true, se.chart_type, currentProject, se, -1);
		}
		for (ChartData chartdata : mChartList) {
			chartdata.mChartView.repaint_after_zoom();
			chartdata.mTableView.repaint_after_zoom();
		}
		return true;
	}

	/**
	 * Scrolls so the given main view is at the top, using the summed heights of the pairs above
	 * it; a view not in the list scrolls to the end of the stack.
	 */
	public void setScrollposByChart(GraphicalView tabChartView) {
		Log.i("kbm", "setScrollposByChart mView =" + tabChartView);
		ScrollView svview = (ScrollView) mView;
		// A local total that leaves the shared field scrposY and the running timers untouched.
		int scrposY = 0;
		for (ChartData chartdata : mChartList) {
			if (chartdata.mChartView == tabChartView) {
				break;
			}
			scrposY += chartdata.mChartView.getHeight();
			scrposY += chartdata.mTableView.getHeight();
		}
		svview.scrollTo(0, scrposY);
	}

}

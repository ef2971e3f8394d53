/*
 * Runs a chart settings dialog that edits a chart view in place: its title, explanation, legend
 * and value-preview toggles, which series is the X axis, which series are plotted as Y, and the
 * point style, line width and color of each Y series. init must run before the dialog is shown,
 * because onCreateView reads the parent view and the pair lists that init builds. init sorts every
 * sensor series of the project's experiments into lists of series on the chart and series not on
 * it, and keeps the X-axis pair apart. Handlers change the shared dataset and renderer through
 * addAxisToChart, changeXAxisTo and removeAxisFromChart, then call rePaint to rebuild the lists
 * and both pages. Each edit is reported through onChartSettingChanged, so a listener must be set
 * before the user changes anything, since handlers call it with no null check.
 */
package org.achartengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritro.common.ArrayUtil;
import com.main.kdtesla.R;
import com.ixvivik.kd.MainActivity;
import com.ixvivik.kd.Misc;
import com.ixvivik.kd.TeslaProject;
import com.ixvivik.kd.TeslaProject.ExprimentActivity;

import java.util.ArrayList;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ChartSettingDialog extends DialogFragment {
	
	/**
	 * Called after an edit has been written into the parent's renderer or dataset, so the host can
	 * redraw.
	 */
	public static interface ChartSettingDialogListener {
		void onChartSettingChanged();
	}



	public final static int MAX_CHART_DATA_COUNT = 32;
	private ChartSettingDialogListener mListener;
	private Button mButton_ChangeLineColor;
	private Spinner mSpinner_LineThickness;

	/**
	 * One shared params object gives every row added to the Y list and the Y radio group full
	 * width and wrapped height.
	 */
	private LinearLayout.LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
																																		 LayoutParams.WRAP_CONTENT);
	private RadioGroup mRadioGroup_LineStyle;
	private View mView_LineColor;

	/**
	 * Pairs whose series is currently in the chart dataset, including the X-axis pair when there
	 * is one.
	 */
	private ArrayList<Pair<ExprimentActivity, XYSeries>> mChartAxies;
	/**
	 * Chart pairs other than the X axis, ordered by dataset index. A pair's position here is also
	 * the id of its radio button in mRadiogroup_YAxis, and handlers use that id to index this
	 * list.
	 */
	private ArrayList<Pair<ExprimentActivity, XYSeries>> mChartAxies_ExceptXAxis;
	private Pair<ExprimentActivity, XYSeries> mChartAxis_X;
	private RadioGroup mRadiogroup_YAxis;
	private Button mBtnLegendTitleEdit;
	/**
	 * Every experiment/series pair of the project, in experiment order; these are the choices
	 * offered when picking the X axis.
	 */
	private ArrayList<Pair<ExprimentActivity, XYSeries>> mExpAxies;
	/**
	 * Pairs of the project whose series is not in the dataset; these are the choices offered when
	 * adding a Y series.
	 */
	private ArrayList<Pair<ExprimentActivity, XYSeries>> mExpAxiesExcludeChartAxis;
	private TextView mTvLegendTitle;
	private GraphicalView mParentMainChartView = null;
	/**
	 * Taken from the XYChart in init; when true the X axis is a selectable series and the X-axis
	 * section is shown.
	 */
	private boolean mIsXXYYChart = false;

	public void setChartSettingDialogListener(ChartSettingDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Builds a row label as "<experiment name>-<channel letter>: <title>-<legend title>". For
	 * example, experiment "Run1", channel 1, title "Temp" and legend "T1" give "Run1-B: Temp-T1".
	 * A channel outside 0..3 adds nothing after the dash, and with no experiment the label is just
	 * "title-legend".
	 */
	static private String getAxisTitle(Pair<ExprimentActivity, XYSeries> pair) {
		ExprimentActivity exp = pair.first;
		XYSeries series = pair.second;

		StringBuilder sb = new StringBuilder ();

		if(exp!=null) {
			sb.append(exp.mName).append("-");
			switch(series.mSensorChannel) {
			case 0:	sb.append("A: "); break;
			case 1: sb.append("B: "); break;
			case 2: sb.append("C: "); break;
			case 3: sb.append("D: "); break;
			default: sb.append(""); break;
			}
		}
		sb.append(series.getTitle()).append("-").append(series.getLegendTitle());

		return sb.toString();
	}

	static private String getLegendTitle(Pair<ExprimentActivity, XYSeries> pair) {
		return pair.second.getLegendTitle();
	}

	/**
	 * Appends a series and a matching renderer at the same index, which the later
	 * getSeriesRendererAt(indexOf(series)) lookups depend on. The scale number is shared with the
	 * first non-analysis series whose Y-unit UID is a prefix of this one; otherwise it is one past
	 * the highest scale seen. For example, existing scales 0 and 2 with no match give 3, and an
	 * empty chart gives -1+1 = 0.
	 */
	static private void addAxisToChart(
				XYMultipleSeriesRenderer chartOption,
				XYMultipleSeriesDataset chartData,
				XYSeries yaxis_series,
				boolean isXAxi
			) {

		XYSeriesRenderer renderer = new XYSeriesRenderer ();
		String yUnitUID = yaxis_series.getYunitUID();
		boolean isEmpty = chartData.IsEmpty;
		int scale_num_index=-1, max_scaleindex=-1;

		if( isEmpty==false)
		for (int index = 0, count=chartData.getSeriesCount(); index<count ; ++index) {
			XYSeries tmpseries = chartData.getSeriesAt(index);
			// XYSeries의 맨 앞글자 (a|b|c|d)가 모두 동일할때 yunit이 같다고 판단.
			// 같은 yunit는 scale도 동일하게함.
			if( (tmpseries.IsAnalyze ==false) && yUnitUID.startsWith(tmpseries.getYunitUID()) ) {
				scale_num_index = tmpseries.getScaleNumber();
				break;
			}
			if(max_scaleindex < tmpseries.getScaleNumber() )
				max_scaleindex = tmpseries.getScaleNumber();
		}

		if(scale_num_index==-1) {
			scale_num_index = max_scaleindex+1;
		}

		yaxis_series.setScaleNumber(scale_num_index);
		// An IsEmpty dataset is cleared before adding, and its renderers are cleared at the same
		// point further down, so both restart aligned at index 0.
		if(isEmpty)
			chartData.clear();

		chartData.addSeries(yaxis_series);

		// The new series was appended last, so the X-axis index is its position, count-1.
		if(isXAxi)
			chartData.setXAxisIndex(chartData.getSeriesCount()-1);

		Log.i("kbm", "scale_num_index="+scale_num_index
				+",isnewscale=");

		renderer.setColor( yaxis_series.getLineColor() );
		renderer.setFillPoints( true );
		renderer.setLineWidth( yaxis_series.getLineWidth() );
		renderer.setDisplayChartValues(true);
		renderer.setPointStyle(yaxis_series.getPointStyle());
		renderer.setScalenum(yaxis_series.getRealScaleNumber());
		renderer.IsShow = true;

		if(isEmpty) 	chartOption.clear();
		chartOption.addSeriesRenderer(renderer);

		// The X-axis title is reset from the added series on every add, whether it is X or Y.
		chartOption.setXasixTitle(yaxis_series.getXAxisTitle());

		// Axis ranges are recomputed for the current number of scales, since the add may have
		// created a new scale.
		chartOption.initAxesRange(chartOption.getScalesCount());

	}


	/**
	 * When the new X series is not plotted, the old X series and its renderer are removed and the
	 * new one is appended as X. When it is already plotted, only the X index moves, so the former
	 * X series stays in the dataset as a plotted series.
	 */
	static private void changeXAxisTo(
				TeslaProject project,
				XYMultipleSeriesRenderer chartOption,
				XYMultipleSeriesDataset chartData,
				XYSeries new_x_series
			) {

		int index = chartData.indexOf(new_x_series);
		if(index<0) {

			XYSeries old_x_series = chartData.getXAxis();
			if(old_x_series!=null) {
				removeAxisFromChart(project, chartOption, chartData, old_x_series);
			}
			addAxisToChart(chartOption, chartData, new_x_series, true);

		} else {
			chartData.setXAxisIndex(index);
			chartOption.setXasixTitle(new_x_series.getXAxisTitle());
			chartOption.initAxesRange(chartOption.getScalesCount());
		}
	}

	/**
	 * Removes a series and the renderer at the same index, keeping the two lists aligned; the
	 * series must be in the dataset for indexOf to find it. An analysis series is also removed
	 * from the project's data.
	 */
	static private void removeAxisFromChart(
				TeslaProject project,
				XYMultipleSeriesRenderer chartOption,
				XYMultipleSeriesDataset chartData,
				XYSeries yaxis_series
			) {

		final boolean IsYAxis  = false;

		int index = chartData.indexOf(yaxis_series);
		chartData.removeSeries(index);
		chartOption.removeSeriesRenderer(index);

		if(yaxis_series.IsAnalyze && project.removeData(yaxis_series)>0)
			Log.i("kbm", "UpdatechartBySetting remove  acitivity="+yaxis_series);

		// Any remaining analysis series whose own scale number no longer exists in the dataset has
		// its dependency scale reset to -1.
		int seriescount= chartData.getSeriesCount();
		for(int i=0; i<seriescount; ++i) {
			XYSeries tmp_series = chartData.getSeriesAt(i);
			if(tmp_series.IsAnalyze) {
				if(tmp_series.getDependecyScaleNumber()>=0) {
					if(chartData.isExist(tmp_series.getScaleNumber(), IsYAxis)==false) {
						Log.i("kbm","removeAxisFromChart setDependecyScaleNumber -1 ="+tmp_series);
						tmp_series.setDependecyScaleNumber(-1);
					}
				}
			}
		}

		// If the removed position matches the X-axis index, the chart is left with no X axis (-1).
		if(index == chartData.getXAxisIndex())
			chartData.setXAxisIndex(-1);

		chartOption.initAxesRange(chartOption.getScalesCount());
	}


	/**
	 * Rebuilds all four pair lists from scratch by matching each project series against the
	 * parent's dataset. When there is no project, the lists stay empty.
	 */
	public void init(GraphicalView parent) {
		mParentMainChartView = parent;
		AbstractChart chart = parent.getChart();
		if(chart instanceof XYChart) {
			XYChart xychart = (XYChart)chart;
			mIsXXYYChart = xychart.getIsXxYychart();
		}

		mExpAxies = new ArrayList<Pair<ExprimentActivity, XYSeries>> ();
		mChartAxies = new ArrayList<Pair<ExprimentActivity, XYSeries>> ();
		mExpAxiesExcludeChartAxis = new ArrayList<Pair<ExprimentActivity, XYSeries>> ();
		mChartAxies_ExceptXAxis = new ArrayList<Pair<ExprimentActivity, XYSeries>> ();

		XYMultipleSeriesDataset chartData = mParentMainChartView.getChartDataset();
		XYSeries[] serieses = chartData.toArray();
		final int serieses_count = serieses.length;
		XYSeries xaxis = null;
		// The X axis is looked up only for XX-YY charts; otherwise every matched pair goes into
		// the Y list.
		if(mIsXXYYChart)
			xaxis =  chartData.getXAxis();
		TeslaProject project = mParentMainChartView.mParent.GetTeslaProject();
		if(project!=null) {
			for(ExprimentActivity exp: project.mExpActivitys) {
				for(XYSeries s: exp.mSensorDatas) {
					Pair<ExprimentActivity, XYSeries> pair = new Pair<ExprimentActivity, XYSeries>(exp, s);
					mExpAxies.add(pair);
					int index = ArrayUtil.indexOf(
							  serieses,  0, serieses_count,  s);
					if(index>=0) {
						mChartAxies.add(pair);
						// Clearing the matched slot means a dataset entry is claimed by at most
						// one pair.
						serieses[index] = null;
						if(xaxis!=null && xaxis==s) {
							mChartAxis_X = pair;
						} else {
							mChartAxies_ExceptXAxis.add(pair);
						}
					} else {
						mExpAxiesExcludeChartAxis.add(pair);
					}
				}
			}
			// Sorting by dataset index makes the Y list, and therefore the radio ids, follow
			// plotting order.
			mChartAxies_ExceptXAxis.sort((a, b) -> chartData.indexOf(a.second) - chartData.indexOf(b.second));
		}
		Log.d("kbm","init");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		// Tells the parent view that the dialog closed; this relies on init having set the parent.
		mParentMainChartView.onChartSettingDialogClosed();
		Log.e("kbm", "ChartSetupDialogResult onDestroy");
		super.onDestroy();
	}

	private View myView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		myView = inflater.inflate(R.layout.chart_setting_dialog, container,true);

		// Both close and OK only dismiss, because every edit is applied to the chart as soon as it
		// is made, leaving nothing to commit.
		myView.findViewById(R.id.chart_setting_dialog_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChartSettingDialog.this.dismiss();
					}
				});
		
		myView.findViewById(R.id.btn_chartsetting_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChartSettingDialog.this.dismiss();
					}
				});

		getDialog().setCanceledOnTouchOutside(true);

		mRadiogroup_YAxis=(RadioGroup)(myView.findViewById(R.id.radiogroup_chartsetting_layout_yaxis));
		mRadioGroup_LineStyle = (RadioGroup)myView.findViewById(R.id.radioGroup_chartsetting_layout_pointstyle);
		mView_LineColor = myView.findViewById(R.id.btn_chartsetting_layout_color_view);
		mButton_ChangeLineColor = (Button)myView.findViewById(R.id.btn_chartsetting_layout_color);
		mSpinner_LineThickness = (Spinner)myView.findViewById(R.id.spinner_line_thickness);

		mTvLegendTitle=(TextView) myView.findViewById(R.id.tv_legend_title);
		mBtnLegendTitleEdit=(Button)myView.findViewById(R.id.btn_legend_title_edit);
		mBtnLegendTitleEdit.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				String title =getActivity().getString(R.string.chartsetup_legend_title);
				String value=mTvLegendTitle.getText().toString();

				Misc.InputDialogResultListener listener = new Misc.InputDialogResultListener() {
					@Override
					public boolean onPositiveButtonClick(Misc.InputDialogType type, Object valueobj) {
						// With no Y series, the input is discarded. Otherwise the checked radio id
						// is used directly as an index, because pageLayout_LineStyleSetting gives
						// ids 0..n-1.
						if(mChartAxies_ExceptXAxis.size()<=0) return true;
						String str = (String)valueobj;
						if(str==null)	str="";
						else 			str=str.trim();

						int checkedId = mRadiogroup_YAxis.getCheckedRadioButtonId();

						Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(checkedId);
						mParentMainChartView.setLegendTitle(pair.second, str);
						// The legend title is part of each label built by getAxisTitle, so the
						// lists and radio buttons are rebuilt to show it.
						rePaint();
						return true;
					}

					@Override
					public void onNegativeButtonClick() {/* NOP */}
				};

				Misc.showInputDialog(getActivity(), title, Misc.InputDialogType.TEXT, true, null, value, listener);
			}

		});

		// Opens the color picker for the series selected in the Y radio group, starting from that
		// series' own line color.
		mButton_ChangeLineColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChartAxies_ExceptXAxis.size()<=0) return;

				Drawable background = mView_LineColor.getBackground();
				int default_color =0;
				if (background instanceof ColorDrawable)
				    default_color = ((ColorDrawable) background).getColor();

				int checkedId = mRadiogroup_YAxis.getCheckedRadioButtonId();
				Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(checkedId);
				XYSeries series = pair.second;

				showColorPickerDialog(series);
			}
		});

		// Stays disabled until onYAxisChanged has a series selected and enables it.
		mButton_ChangeLineColor.setEnabled(false);

		mTextView_GP_ChartName = (TextView)myView.findViewById(R.id.chart_setting_basic_title);
		mTextView_GP_ChartName.setText(mParentMainChartView.getRenderOption().getChartTitle());

		myView.findViewById(R.id.chart_setting_basic_title_modify).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = getString(R.string.chartsetup_basic_chartTitleText);
				String value = mParentMainChartView.getRenderOption().getChartTitle();

				Misc.InputDialogResultListener listener = new Misc.InputDialogResultListener () {
					@Override
					public boolean onPositiveButtonClick(Misc.InputDialogType type , Object valueobj) {
						// A null result becomes an empty title and anything else is trimmed, so "
						// Speed  " is stored as "Speed".
						String str = (String)valueobj;
						if(str==null)	str="";
						else 			str=str.trim();

						mParentMainChartView.getRenderOption().setChartTitle(str);
						mTextView_GP_ChartName.setText(str);
						mListener.onChartSettingChanged();
						return true;
					}
					public void onNegativeButtonClick() { }
				};
				Misc.showInputDialog(getActivity(), title,  Misc.InputDialogType.TEXT, true, null, value, listener);
			}
		});

		mTextView_GP_chartExplanation = (TextView)myView.findViewById(R.id.chart_setting_basic_explanation);
		mTextView_GP_chartExplanation.setText(mParentMainChartView.getRenderOption().getChartExplanation());

		myView.findViewById(R.id.chart_setting_basic_explanation_modify).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = getString(R.string.chartsetup_basic_chart_explanation);
				String value = mParentMainChartView.getRenderOption().getChartExplanation();

				Misc.InputDialogResultListener listener = new Misc.InputDialogResultListener () {
					@Override
					public boolean onPositiveButtonClick(Misc.InputDialogType type , Object valueobj) {
						String str = (String)valueobj;
						if(str==null)	str="";
						else 			str=str.trim();

						mParentMainChartView.getRenderOption().setChartExplanation(str);
						mTextView_GP_chartExplanation.setText(str);
						mListener.onChartSettingChanged();
						return true;
					}
					public void onNegativeButtonClick() { }
				};
				Misc.showInputDialog(getActivity(), title,  Misc.InputDialogType.TEXT, true, null, value, listener);

			}
		});


		// Each checkbox gets its initial state before its listener is attached, so loading the
		// current value does not report a change.
		mCheckBox_GP_ShowLegend= (CheckBox)myView.findViewById(R.id.chart_setting_basic_show_legend);
		mCheckBox_GP_ShowLegend.setChecked(mParentMainChartView.getRenderOption().isShowLegend());
		mCheckBox_GP_ShowLegend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				mParentMainChartView.getRenderOption().setShowLegend(isChecked);
				mListener.onChartSettingChanged();
			}
		});
		mCheckBox_GP_ShowValuePreview= (CheckBox)myView.findViewById(R.id.chart_setting_basic_show_value_preview);
		mCheckBox_GP_ShowValuePreview.setChecked(mParentMainChartView.getRenderOption().isShowTextPreview());
		mCheckBox_GP_ShowValuePreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				mParentMainChartView.getRenderOption().setShowTextPreview(isChecked);
				mListener.onChartSettingChanged();
			}
		});

		// The axis and line-style pages are built last because they use the fields found above.
		pageLayout_AxisSetting();
		pageLayout_LineStyleSetting();

		return myView;
	}

	private TextView mTextView_GP_ChartName;
	private TextView mTextView_GP_chartExplanation;
	private CheckBox mCheckBox_GP_ShowLegend;
	private CheckBox	mCheckBox_GP_ShowValuePreview;

	/**
	 * Because init recomputes the lists from the dataset, the list edits a handler makes just
	 * before calling this are replaced by the recomputed lists. Both pages are then rebuilt so
	 * rows, radio ids and labels match the chart again.
	 */
	private void rePaint() {
		init(mParentMainChartView);
		pageLayout_AxisSetting();
		pageLayout_LineStyleSetting();
	}

	/**
	 * Shows the X-axis section only for XX-YY charts, refills the Y-series rows with remove
	 * buttons, and wires the buttons that change X and add Y. rePaint calls it repeatedly, so
	 * every listener here is simply set again.
	 */
	private void pageLayout_AxisSetting() {
		((LinearLayout)myView.findViewById(R.id.chart_setting_layout_x_axis)).setVisibility( mIsXXYYChart ?  View.VISIBLE :  View.GONE);

		final LinearLayout layout_YAxis = (LinearLayout)myView.findViewById(R.id.chart_setting_layout_y_axis_title);
		final LinearLayout container_YAxis = (LinearLayout)myView.findViewById(R.id.chart_setting_scroll_view_y_axis_list);

		if(mIsXXYYChart) {
			final TextView textView_XAxis = (TextView)myView.findViewById(R.id.textView_x_axis);
			textView_XAxis.setText(mChartAxis_X!=null ?
														getAxisTitle(mChartAxis_X) :
														getResources().getString(R.string.chartsetup_dialog_nodata)	);

			((ImageButton) myView.findViewById(R.id.imgButton_change_xaxis)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final RadioGroupDialogInterface listener = new RadioGroupDialogInterface() {
							@Override
							public boolean onPositiveButtonClick(int whichButton) {
								if( whichButton >= mExpAxies.size()	)
									return false;

								Pair<ExprimentActivity, XYSeries> pair = mExpAxies.get(whichButton);
								if(mChartAxis_X!=pair) {
									XYMultipleSeriesRenderer chartopt = (XYMultipleSeriesRenderer)mParentMainChartView.getRenderOption();
									XYMultipleSeriesDataset chartdata = mParentMainChartView.getChartDataset();
									// The host activity must be a MainActivity for this cast to
									// succeed.
									TeslaProject project = ((MainActivity)getActivity()).GetTeslaProject();

									changeXAxisTo(project, chartopt, chartdata, pair.second);
									if(mChartAxies.indexOf(pair)>=0){
										//type 1. in ydata list
										if(mChartAxis_X!=null)
											mChartAxies_ExceptXAxis.add(mChartAxis_X);
										mChartAxies_ExceptXAxis.remove(pair);
										mChartAxis_X = pair;
									} else {
										//type 2. not in ydata list
										mExpAxiesExcludeChartAxis.remove(pair);
										if(mChartAxis_X!=null) {
											mExpAxiesExcludeChartAxis.add(mChartAxis_X);
											// 편의성을 위해 ydata list와 x data를 swap.
											int prev_x_axies_index = mChartAxies.indexOf(mChartAxis_X);
											if(prev_x_axies_index>=0)
												mChartAxies.set(prev_x_axies_index, pair);
										}
										mChartAxis_X = pair;
									}

									textView_XAxis.setText(getAxisTitle(mChartAxis_X));
									// The chart is redrawn first, then the dialog lists are
									// rebuilt from the updated dataset.
									mParentMainChartView.repaint_after_zoom();
									rePaint();

									// The Y sections, hidden while no X axis existed, are shown
									// again now that one is set.
									layout_YAxis.setVisibility(View.VISIBLE);
									container_YAxis.setVisibility(View.VISIBLE);
								}
								return true;
							}

						};

						// When there is no X axis this is -1, so nothing is preselected and OK
						// starts disabled.
						int xaxis_index = mExpAxies.indexOf(mChartAxis_X);
						showAxisSelectDialog(
							mExpAxies,
							xaxis_index,
							R.string.chartsetup_select_xaxis,
							android.R.string.ok,
							listener
						);

					}
			});

		}


		// An XX-YY chart without an X axis hides the Y sections, so Y series cannot be edited
		// until an X axis is chosen.
		if( mIsXXYYChart && mChartAxis_X==null ) {
			layout_YAxis.setVisibility(View.GONE);
			container_YAxis.setVisibility(View.GONE);
		}
		final LinearLayout container =(LinearLayout)( myView.findViewById(R.id.listView_chart_yaxis));
		container.setFocusable(false);
		// Old rows are dropped first because this method runs again after every change.
		container.removeAllViews();


		for(int i=0; i<mChartAxies_ExceptXAxis.size(); ++i) {

			View v =LayoutInflater.from(getActivity())
					.inflate(R.layout.chart_setting_xy_axis_list_item, null);

			TextView textViewAxisName = ((TextView)(v.findViewById(R.id.textView_axis)));
			ImageButton image = ((ImageButton)(v.findViewById(R.id.imgButton_remove)));
			// The tag holds the row's position. It stays valid because every removal calls
			// rePaint, which rebuilds the rows with new tags.
			image.setTag( i );
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer)v.getTag();
					Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(index);
					XYSeries series = pair.second;
					XYMultipleSeriesRenderer chartopt = (XYMultipleSeriesRenderer)mParentMainChartView.getRenderOption();
					XYMultipleSeriesDataset chartdata = mParentMainChartView.getChartDataset();

					TeslaProject project = ((MainActivity)getActivity()).GetTeslaProject();

					removeAxisFromChart(project, chartopt, chartdata, series);
					// An XX-YY chart counts as empty below two series (X plus one Y), and other
					// charts below one. For example, removing the only Y from an X+Y chart leaves
					// 1 series, so IsEmpty becomes true, and the next addAxisToChart clears the
					// dataset and renderers before adding.
					chartdata.refreshScaleNumber();
					if(mIsXXYYChart)
						chartdata.IsEmpty = chartdata.getSeriesCount()<2;
					else
						chartdata.IsEmpty = chartdata.getSeriesCount()<1;
					mListener.onChartSettingChanged();

					mExpAxiesExcludeChartAxis.add(pair);
					mChartAxies_ExceptXAxis.remove(index);
					mChartAxies.remove(pair);
					rePaint();
				}
			});
			textViewAxisName.setText( getAxisTitle( mChartAxies_ExceptXAxis.get(i) ));
			container.addView(v, mLayoutParams);
		}

		((ImageButton) myView.findViewById(R.id.imgButton_add_yaxis)).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection dialog opens with no default, so OK stays disabled until the
					// user picks a series. When no series is left to add, a toast is shown
					// instead.
					if( mExpAxiesExcludeChartAxis.size()>0) {
						showAxisSelectDialog(
							mExpAxiesExcludeChartAxis,
							-1,
							R.string.chartsetup_add_yaxis,
							R.string.add,
							new RadioGroupDialogInterface() {
								@Override
								public boolean onPositiveButtonClick(int whichButton) {
									// Returning false keeps the selection dialog open when the id
									// is not a valid position.
									if( whichButton >= mExpAxiesExcludeChartAxis.size() )
										return false;

									Pair<ExprimentActivity, XYSeries> pair = mExpAxiesExcludeChartAxis.get(whichButton);
									XYMultipleSeriesRenderer chartopt = (XYMultipleSeriesRenderer)mParentMainChartView.getRenderOption();
									XYMultipleSeriesDataset chartData = mParentMainChartView.getChartDataset();
									addAxisToChart(chartopt, chartData, pair.second, false);
									// Set after adding, so the next add appends instead of
									// clearing the chart.
									chartData.IsEmpty=false;
									mListener.onChartSettingChanged();

									mExpAxiesExcludeChartAxis.remove(whichButton);
									mChartAxies_ExceptXAxis.add(pair);
									mChartAxies.add(pair);

									rePaint();
									return true;
								}

							}
						);

						return;
					}

					Misc.showToastMsgOnUiThread(getActivity(), R.string.chartsetup_no_more_yaxis);
				}

		});

	}
	/**
	 * Builds one radio button per Y series, with id equal to its list index, and checks the first.
	 * With no Y series, it adds a disabled placeholder and returns before the point-style and
	 * thickness controls are wired.
	 */
	private void pageLayout_LineStyleSetting() {
		this.mRadiogroup_YAxis.removeAllViews();
		if( mChartAxies_ExceptXAxis.size()==0) {


			RadioButton rbutton = new RadioButton( getActivity());
			rbutton.setText(R.string.chartsetup_dialog_nodata);
			rbutton.setChecked(true);
			this.mRadiogroup_YAxis.addView(rbutton, mLayoutParams)	;
			this.mRadiogroup_YAxis.setEnabled(false);

			return;
		}
		this.mRadiogroup_YAxis.setEnabled(true);
		for(int i=0; i<mChartAxies_ExceptXAxis.size() ; ++i) {
			Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(i);

			RadioButton rbutton = new RadioButton( getActivity());
			rbutton.setText(getAxisTitle(pair));
			rbutton.setId(i);
			if(i==0)	 rbutton.setChecked(true);
			this.mRadiogroup_YAxis.addView(rbutton, mLayoutParams)	;
		}

		// The first button was checked before the group listener was attached, so the controls are
		// loaded for index 0 explicitly.
		onYAxisChanged(0);

		this.mRadiogroup_YAxis.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onYAxisChanged(checkedId);
			}
		});

		this.mRadioGroup_LineStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if( mChartAxies_ExceptXAxis.size()<=0) return;
				onLineStyleChanged(checkedId);
			}
		});



	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Spinner positions map one to one onto thicknessList, shown as "3.0", "4.5" and "6.0".
	    for(float thickness : thicknessList)
	    	adapter.add(Float.toString(thickness));

	    mSpinner_LineThickness.setAdapter(adapter);
	    // A width that is not in the list gives -1, which max turns into position 0. For example,
	    // a width of 5.0 shows as 3.0.
	    mSpinner_LineThickness.setSelection(Math.max(ArrayUtil.indexOf(thicknessList, 0, thicknessList.length,
	    		mChartAxies_ExceptXAxis.get(0).second.getLineWidth()), 0));

	    mSpinner_LineThickness.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onLineThicknessChanged( thicknessList[position]);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {	}
	    });
	}

	/**
	 * Loads the controls for one Y series: point-style radio, legend title, color swatch and
	 * thickness. Ids outside the list, such as -1, are ignored.
	 */
	private void onYAxisChanged(int checkedId) {
		if(checkedId<0 || mChartAxies_ExceptXAxis.size() <= checkedId)
			return;

		Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(checkedId);
		XYSeries axies = pair.second;
		int rbid=0;
		// LINE and any style not listed map to the first radio button, r1.
		switch( axies.getPointStyle() ) {
		case SQUARE:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r2; break;
		case CIRCLE:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r3; break;
		case DIAMOND:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r4; break;
		case TRIANGLE:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r5; break;
		case SQUARE_ONLY_POINT:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r6; break;
		case CIRCLE_ONLY_POINT:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r7; break;
		case DIAMOND_ONLY_POINT:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r8; break;
		case TRIANGLE_ONLY_POINT:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r9; break;
		default:
			rbid=R.id.radio_chartsetting_layout_pointstyle_r1; break;
		}
		mRadioGroup_LineStyle.check(rbid);

		mTvLegendTitle.setText(getLegendTitle(mChartAxies_ExceptXAxis.get(checkedId)));
		int color = axies.getLineColor();
		myView.findViewById(R.id.btn_chartsetting_layout_color_view).setBackgroundColor(color);
		mButton_ChangeLineColor.setEnabled(true);

		float thickness = axies.getLineWidth();
		int i = Math.max( ArrayUtil.indexOf(thicknessList, 0, thicknessList.length, thickness) , 0) ;
		mSpinner_LineThickness.setSelection(i);
	}


	/**
	 * Maps a radio id to a point style, with LINE kept for an unknown id. It writes the style to
	 * both the series, which this dialog reads back, and the renderer at the same dataset index,
	 * which draws it.
	 */
	private void onLineStyleChanged(int rbid) {
		PointStyle newpointstyle = PointStyle.LINE;
		switch(rbid) {
		case R.id.radio_chartsetting_layout_pointstyle_r1:
			newpointstyle = PointStyle.LINE; break;
		case R.id.radio_chartsetting_layout_pointstyle_r2:
			newpointstyle = PointStyle.SQUARE; break;
		case R.id.radio_chartsetting_layout_pointstyle_r3:
			newpointstyle = PointStyle.CIRCLE; break;
		case R.id.radio_chartsetting_layout_pointstyle_r4:
			newpointstyle = PointStyle.DIAMOND; break;
		case R.id.radio_chartsetting_layout_pointstyle_r5:
			newpointstyle = PointStyle.TRIANGLE; break;
		case R.id.radio_chartsetting_layout_pointstyle_r6:
			newpointstyle = PointStyle.SQUARE_ONLY_POINT; break;
		case R.id.radio_chartsetting_layout_pointstyle_r7:
			newpointstyle = PointStyle.CIRCLE_ONLY_POINT; break;
		case R.id.radio_chartsetting_layout_pointstyle_r8:
			newpointstyle = PointStyle.DIAMOND_ONLY_POINT; break;
		case R.id.radio_chartsetting_layout_pointstyle_r9:
			newpointstyle = PointStyle.TRIANGLE_ONLY_POINT; break;

		}

		int checkedId = mRadiogroup_YAxis.getCheckedRadioButtonId();
		Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(checkedId);
		XYSeries axies = pair.second;
		axies.setPointStyle(newpointstyle);

		XYMultipleSeriesDataset chartData = mParentMainChartView.getChartDataset();

		int axies_index = chartData.indexOf(axies);

		SimpleSeriesRenderer renderer =
				mParentMainChartView.getRenderOption().getSeriesRendererAt(axies_index);

		if(renderer instanceof XYSeriesRenderer)
			((XYSeriesRenderer)renderer).setPointStyle(newpointstyle);

		mListener.onChartSettingChanged();
	}

	/**
	 * Width choices for the thickness spinner; indexOf on this array turns a series' width into a
	 * spinner position.
	 */
	private static final float[] thicknessList = new float[] {3.0f, 4.5f, 6.0f,};

	/**
	 * Applies a width to the checked Y series and its renderer, found at the series' dataset
	 * index. It does nothing when no valid Y series is checked.
	 */
	private void onLineThicknessChanged(float thickness) {
		int checkedId = mRadiogroup_YAxis.getCheckedRadioButtonId();
		if(checkedId<0 || mChartAxies_ExceptXAxis.size() <= checkedId)
			return;
		Pair<ExprimentActivity, XYSeries> pair = mChartAxies_ExceptXAxis.get(checkedId);
		XYSeries axies = pair.second;

		axies.setLineWidth(thickness);

		XYMultipleSeriesDataset chartData = mParentMainChartView.getChartDataset();
		int axies_index = chartData.indexOf(axies);

		SimpleSeriesRenderer renderer =
				mParentMainChartView.getRenderOption().getSeriesRendererAt( axies_index );
		if(renderer instanceof XYSeriesRenderer)
			((XYSeriesRenderer)renderer).setLineWidth(thickness);

		mListener.onChartSettingChanged();
	}

	/**
	 * When the user confirms, updates the swatch, the series color and the renderer at the series'
	 * dataset index, then notifies the listener. Cancelling changes nothing.
	 */
	private void showColorPickerDialog(final XYSeries series) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(
			getActivity(), series.getLineColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					((View)mView_LineColor).setBackgroundColor(color);
					series.setLineColor(color);
					XYMultipleSeriesDataset chartData = mParentMainChartView.getChartDataset();
					int axies_index = chartData.indexOf(series);
					mParentMainChartView.getRenderOption().getSeriesRendererAt(axies_index)
						.setColor(color);
					mListener.onChartSettingChanged();
				}

				@Override
				public void onCancel(AmbilWarnaDialog dialog) { /*NOP*/ }
			}
		);
		dialog.show();
	}

	/**
	 * Returning true dismisses the selection dialog; returning false keeps it open.
	 */
	interface RadioGroupDialogInterface {
		boolean onPositiveButtonClick(int whichButton);
	}

	/**
	 * Shows a scrollable radio list of pairs with ids equal to list positions, so the checked id
	 * passed to the listener indexes the given list. With a default of -1, nothing is checked.
	 */
	private void showAxisSelectDialog(
			ArrayList<Pair<ExprimentActivity, XYSeries>> pairs,
			int defaultCheckId,
			int dialogTitle_resId,
			int btn_ok_resId,
			final RadioGroupDialogInterface listener) {

		Activity act = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		View view = LayoutInflater.from(act).inflate(R.layout.ui_template_scroll_radio_group, null);
		final RadioGroup radioGroup= (RadioGroup) view.findViewById(R.id.scroll_radio_template_radiogroup);

		for (int i=0 , size_yaxis=pairs.size(); i<size_yaxis ; ++i) {
			Pair<ExprimentActivity, XYSeries> pair = pairs.get(i);
			RadioButton rbutton = new RadioButton( act);
			rbutton.setId(i);
			rbutton.setText( getAxisTitle(pair) );
			radioGroup.addView(rbutton);
		}

		if(defaultCheckId>=0)
			radioGroup.check(defaultCheckId);


		builder.setView(view);
		builder.setTitle(dialogTitle_resId);
		// The positive button gets no handler here because the builder's handler would always
		// dismiss. Its click handler is replaced after show(), once getButton can return the
		// button, so the listener decides whether to close.
		builder.setPositiveButton(btn_ok_resId, null);
		builder.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final Button button_OK  = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(defaultCheckId<0)
			button_OK.setEnabled(false);
		button_OK.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int checkedId = radioGroup.getCheckedRadioButtonId();

					if(listener.onPositiveButtonClick(checkedId)) {
						alertDialog.dismiss();
					}
				}

		});

		// OK is enabled only while the selection differs from the default.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener () {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == defaultCheckId)
					button_OK.setEnabled(false);
				else
					button_OK.setEnabled(true);
			}
		});

	}

	/**
	 * BaseAdapter that shows pairs as rows with a remove button, reusing recycled row views
	 * through a ViewHolder kept in the view's tag.
	 */
	private static class AxisListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AxisListAdapter(Context context
				, ArrayList<Pair<ExprimentActivity, XYSeries>> axies
				, View.OnClickListener listener) {
			mInflater = LayoutInflater.from(context);
			mAxies = axies;
			mClickListener = listener;
		}

		private ArrayList<Pair<ExprimentActivity, XYSeries>> mAxies;
		private View.OnClickListener mClickListener;

		@Override
		public int getCount() {
			return mAxies.size();
		}

		@Override
		public Object getItem(int position) {
			return mAxies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("Axis Adapter", "getView( "+position+")");
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chart_setting_xy_axis_list_item, null);

				holder = new ViewHolder();
				holder.mTextViewAxisName = (TextView) convertView.findViewById(R.id.textView_axis);
				holder.mButtonRemove = (ImageButton) convertView.findViewById(R.id.imgButton_remove);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		// Bind the data efficiently with the holder.
			holder.mButtonRemove.setTag(position);
			holder.mButtonRemove.setOnClickListener(mClickListener);
			Pair<ExprimentActivity, XYSeries> pair = (Pair<ExprimentActivity, XYSeries>)getItem(position);
			holder.mTextViewAxisName.setText(getAxisTitle(pair));
			return convertView;
		}
		static private class ViewHolder {
			public ImageButton mButtonRemove;
			public TextView mTextViewAxisName;
		}

		@Override
		protected void finalize() throws Throwable {
			// References are dropped when the adapter is collected.
			mInflater = null;
			mAxies = null;
			mClickListener = null;
			super.finalize();
		}
	}

}

/*
 * Guards the link between layout XML and the code that reads it. Each row of a table names a
 * layout resource followed by pairs of view id and expected class. The single test inflates every
 * layout through an activity's inflater and asserts that each listed id is found and is an
 * instance of its class. The sixteen channel unit containers of snapshotlargefragment get an extra
 * check that each holds its own text view and check box under shared ids. Finally, the first item
 * of menu activity_main is inflated to confirm that its action view is the exptoolbar layout.
 */
package com.main.kdtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every layout the code inflates holds the views its code looks up, of the types the code casts them to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest
{
	// { layout, id, class, id, class, ... }; id 0 is the root view. The <fragment>s of experimentfragment are inflated
	// by the FragmentActivity's fragment manager; their ids name the fragments' views.
	private static final Object[][] LAYOUTS = {
		{ R.layout.activity_intro,
			R.id.textView_version_text, TextView.class, R.id.intro_loading_progressBar, ProgressBar.class, R.id.intro_loading_msg_textView, TextView.class },
		{ R.layout.activity_content_library,
			R.id.layout_loading, View.class, R.id.textview_error_msg, TextView.class, R.id.gridview_content_list, GridView.class,
			R.id.content_library_request_resource_file, TextView.class, R.id.content_library_download_all, TextView.class, R.id.editTextFilter, EditText.class },
		{ R.layout.content_download_state_view,
			R.id.content_download_progressbar, ProgressBar.class, R.id.content_download_textview, TextView.class },
		{ R.layout.content_library_item,
			R.id.imageview_background, ImageView.class, R.id.textview_content_title, TextView.class, R.id.textview_content_tag, TextView.class,
			R.id.button_download, Button.class, R.id.imageView_download_complete, ImageView.class, R.id.progressBar_downloading, ProgressBar.class },
		{ R.layout.contentswebview,
			R.id.imageButton_open, Button.class, R.id.imageButton_back, ImageButton.class, R.id.imageButton_forward, ImageButton.class,
			R.id.progressbarwebview_contents, ProgressBar.class, R.id.contents_webview, WebView.class },
		{ R.layout.contentsopenmenudialog,
			R.id.btn_content_library_cancel, View.class, R.id.btn_content_menu_local, Button.class, R.id.btn_content_menu_web, Button.class,
			R.id.btn_content_menu_web_url, Button.class, R.id.btn_content_menu_local_file, Button.class },
		{ R.layout.url_input_dialog,
			R.id.urldialog_errormsg, TextView.class, R.id.urldialog_edittext, EditText.class, R.id.urldialog_recentlist, RadioGroup.class,
			R.id.urldialog_foldingbutton, Button.class },
		{ R.layout.experimentfragment,
			R.id.layout_top_snapshot_large, LinearLayout.class, R.id.expfrag_top_snapshot_large, View.class, R.id.layout_top_snapshot_small, LinearLayout.class,
			R.id.expfrag_top_snapshot_small, View.class, R.id.expfrag_bottom_chart, View.class },
		{ R.layout.snapshotlargefragment,
			R.id.textView_A_title, TextView.class, R.id.textView_B_title, TextView.class, R.id.textView_C_title, TextView.class,
			R.id.textView_D_title, TextView.class, R.id.textView_A_name, TextView.class, R.id.textView_B_name, TextView.class,
			R.id.textView_C_name, TextView.class, R.id.textView_D_name, TextView.class, R.id.layout_channel_A, LinearLayout.class,
			R.id.layout_channel_B, LinearLayout.class, R.id.layout_channel_C, LinearLayout.class, R.id.layout_channel_D, LinearLayout.class,
			R.id.cb_change_sensor_A, CheckBox.class, R.id.cb_change_sensor_B, CheckBox.class, R.id.cb_change_sensor_C, CheckBox.class,
			R.id.cb_change_sensor_D, CheckBox.class, R.id.snapshot_btn_manual_a, ImageButton.class, R.id.snapshot_btn_manual_b, ImageButton.class,
			R.id.snapshot_btn_manual_c, ImageButton.class, R.id.snapshot_btn_manual_d, ImageButton.class, R.id.snapshot_btn_calibration_a, ImageButton.class,
			R.id.snapshot_btn_calibration_b, ImageButton.class, R.id.snapshot_btn_calibration_c, ImageButton.class, R.id.snapshot_btn_calibration_d, ImageButton.class,
			R.id.snapshot_btn_zeroset_a, ImageButton.class, R.id.snapshot_btn_zeroset_b, ImageButton.class, R.id.snapshot_btn_zeroset_c, ImageButton.class,
			R.id.snapshot_btn_zeroset_d, ImageButton.class, R.id.snapshot_btn_setting_a, ImageButton.class, R.id.snapshot_btn_setting_b, ImageButton.class,
			R.id.snapshot_btn_setting_c, ImageButton.class, R.id.snapshot_btn_setting_d, ImageButton.class, R.id.snapshot_btn_gauge_a, ImageButton.class,
			R.id.snapshot_btn_gauge_b, ImageButton.class, R.id.snapshot_btn_gauge_c, ImageButton.class, R.id.snapshot_btn_gauge_d, ImageButton.class,
			R.id.btn_disconnect_A, ImageButton.class, R.id.btn_disconnect_B, ImageButton.class, R.id.btn_disconnect_C, ImageButton.class,
			R.id.btn_disconnect_D, ImageButton.class, R.id.snapshot_btn_develop_a, ImageButton.class, R.id.snapshot_btn_develop_b, ImageButton.class,
			R.id.snapshot_btn_develop_c, ImageButton.class, R.id.snapshot_btn_develop_d, ImageButton.class, R.id.view_channel_A_unit1, LinearLayout.class,
			R.id.view_channel_A_unit2, LinearLayout.class, R.id.view_channel_A_unit3, LinearLayout.class, R.id.view_channel_A_unit4, LinearLayout.class,
			R.id.view_channel_B_unit1, LinearLayout.class, R.id.view_channel_B_unit2, LinearLayout.class, R.id.view_channel_B_unit3, LinearLayout.class,
			R.id.view_channel_B_unit4, LinearLayout.class, R.id.view_channel_C_unit1, LinearLayout.class, R.id.view_channel_C_unit2, LinearLayout.class,
			R.id.view_channel_C_unit3, LinearLayout.class, R.id.view_channel_C_unit4, LinearLayout.class, R.id.view_channel_D_unit1, LinearLayout.class,
			R.id.view_channel_D_unit2, LinearLayout.class, R.id.view_channel_D_unit3, LinearLayout.class, R.id.view_channel_D_unit4, LinearLayout.class,
			R.id.layout_snapshot_device, LinearLayout.class, R.id.layout_snapshot_sl2_inner, LinearLayout.class, R.id.layout_device_disconnect, LinearLayout.class,
			R.id.layout_device_info_text, TextView.class, R.id.layout_device_info_text2, TextView.class, R.id.button_interface_disconnect, Button.class,
			R.id.button_add_wireless_sensor_large_snapshot, Button.class, R.id.layout_snapshot_lmsg, FrameLayout.class, R.id.textView_snapshot_large_msg, TextView.class,
			R.id.imageView_snapshot_large_msg, ImageView.class, R.id.progressbar_snapshot_large, ProgressBar.class },
		{ R.layout.snapshotsmallfragment,
			R.id.layout_snapshot_sa, LinearLayout.class, R.id.layout_snapshot_sb, LinearLayout.class, R.id.layout_snapshot_sc, LinearLayout.class,
			R.id.layout_snapshot_sd, LinearLayout.class, R.id.textView_snapshot_values_sa, TextView.class, R.id.textView_snapshot_values_sb, TextView.class,
			R.id.textView_snapshot_values_sc, TextView.class, R.id.textView_snapshot_values_sd, TextView.class, R.id.textView_snapshot_small_msg, TextView.class,
			R.id.progressbar_snapshot_small, ProgressBar.class, R.id.button_add_wireless_sensor_small_snapshot, ImageButton.class },
		{ R.layout.chartviewfragment,
			0, ScrollView.class, R.id.chartviewfrag_layout_chart_area, LinearLayout.class, R.id.add_blank_chart, LinearLayout.class },
		{ R.layout.textinputdialog,
			R.id.textView_input, TextView.class, R.id.editTextDialogUserInput, EditText.class },
		{ R.layout.reportwebviewfragment,
			R.id.rootLayout, LinearLayout.class, R.id.ll_NavigationBarHeight, LinearLayout.class, R.id.button_report_open, View.class,
			R.id.button_report_save, View.class, R.id.button_report_shared, View.class, R.id.button_report_edittag, View.class,
			R.id.button_report_addimage, View.class, R.id.button_report_addtext, View.class, R.id.button_report_addtag, View.class,
			R.id.button_report_addcsv, View.class, R.id.report_progressbar, ProgressBar.class, R.id.reportview_hscroll, HorizontalScrollView.class,
			R.id.report_webview, WebView.class },
		{ R.layout.reportsavechois,
			R.id.btn_reportsavechois_exit, View.class, R.id.btn_reportsave_menu_zip, Button.class, R.id.btn_reportsave_menu_png, Button.class,
			R.id.btn_reportsave_menu_multiful_png, Button.class },
		{ R.layout.reportsharechois,
			R.id.btn_reportsharechois_exit, View.class, R.id.btn_reportshare_menu_zip, Button.class, R.id.btn_reportshare_menu_png, Button.class,
			R.id.btn_reportshare_menu_multiful_png, Button.class },
		{ R.layout.reporttempletchois,
			R.id.btn_reporttempletchois_exit, View.class, R.id.btn_reporttemp_menu_blank, Button.class, R.id.btn_reporttemp_menu_simple, Button.class,
			R.id.btn_reporttemp_menu_simple_2, Button.class, R.id.btn_reporttemp_menu_travel, Button.class, R.id.btn_reporttemp_menu_import_zip, Button.class },
		{ R.layout.htmleditlistfragment,
			R.id.list_html_edit, ListView.class, R.id.button_htmledit_exit, View.class },
		{ R.layout.htmleditlistview,
			R.id.list_view_row_htmltext, TextView.class, R.id.button_htmllist_edit, Button.class, R.id.button_htmllist_delete, Button.class },
		{ R.layout.htmltaginputdialog,
			R.id.editText_html_input, EditText.class, R.id.button_htmlinput_cancle, View.class, R.id.button_htmlinput_ok, Button.class,
			R.id.button_htmlinput_tag, Button.class, R.id.button_htmlinput_br, Button.class, R.id.button_htmlinput_link, Button.class,
			R.id.button_htmlinput_iframe, Button.class },
		{ R.layout.innersensorchois,
			R.id.checkBox_accel, CheckBox.class, R.id.checkBox_light, CheckBox.class, R.id.checkBox_gyroscope, CheckBox.class },
		{ R.layout.sensorbox_inner_sensor_select,
			R.id.checkBox_airtemp, CheckBox.class, R.id.checkBox_humidity, CheckBox.class, R.id.checkBox_barometer, CheckBox.class,
			R.id.checkBox_tri_accelation, CheckBox.class, R.id.checkBox_geo_magnetic, CheckBox.class, R.id.checkBox_color, CheckBox.class,
			R.id.checkBox_light, CheckBox.class, R.id.checkBox_uv, CheckBox.class, R.id.checkBox_heartrate, CheckBox.class },
		{ R.layout.smartcart_inner_sensor_select,
			R.id.checkBox_cart_distance_speed, CheckBox.class, R.id.checkBox_cart_force_10n, CheckBox.class, R.id.checkBox_cart_tri_acceleration, CheckBox.class,
			R.id.checkBox_cart_angular_velocity, CheckBox.class, R.id.checkBox_cart_force_100n, CheckBox.class },
		{ R.layout.kd_weather_inner_sensor_select,
			R.id.checkBox_airtemp_humidity_barometer, CheckBox.class, R.id.checkBox_windvane_windspeed, CheckBox.class, R.id.checkBox_light_uv, CheckBox.class },
		{ R.layout.input_dialog,
			R.id.et_input_number, EditText.class, R.id.bt_ok, Button.class, R.id.bt_cancle, Button.class },
		{ R.layout.input_value_dialog,
			R.id.tv_title, TextView.class, R.id.et_input_value, EditText.class, R.id.bt_dialog_ok, Button.class,
			R.id.bt_dialog_cancel, Button.class },
		{ R.layout.develop_dialog,
			R.id.tv_sensorName, TextView.class, R.id.et_input_number, EditText.class, R.id.bt_value_setting, Button.class,
			R.id.bt_value_reset, Button.class, R.id.bt_exit, Button.class, R.id.cb_apply_all_sensors, CheckBox.class },
		{ R.layout.measurerunsetupdialog,
			R.id.btn_rewrite_chart, View.class, R.id.btn_append_chart, View.class, R.id.btn_new_chart, View.class,
			R.id.btn_overwrite_chart, View.class },
		{ R.layout.selectionpopmenudialog,
			R.id.btn_selesction_menu_recent, Button.class, R.id.btn_selesction_menu_analyze, Button.class, R.id.btn_selesction_menu_statistics, Button.class },
		{ R.layout.pendulummotionsensorsetupdialog,
			R.id.btn_sensorsetup_ok, View.class, R.id.btnPendulumReady, Button.class, R.id.btnPendulumStart, Button.class,
			R.id.etPendulumSampling, EditText.class },
		{ R.layout.sensorsetupdialog,
			R.id.btn_sensorsetup_ok, View.class, R.id.textview_sensor_control, View.class, R.id.layout_sensorsetup_unit_a, LinearLayout.class,
			R.id.layout_sensorsetup_unit_b, LinearLayout.class, R.id.layout_sensorsetup_unit_c, LinearLayout.class, R.id.layout_sensorsetup_unit_d, LinearLayout.class,
			R.id.text_sensorsetup_unitname_a, TextView.class, R.id.text_sensorsetup_unitname_b, TextView.class, R.id.text_sensorsetup_unitname_c, TextView.class,
			R.id.text_sensorsetup_unitname_d, TextView.class, R.id.radiobtngruop_sensorsetup_unit_a, RadioGroup.class, R.id.radiobtngruop_sensorsetup_unit_b, RadioGroup.class,
			R.id.radiobtngruop_sensorsetup_unit_c, RadioGroup.class, R.id.radiobtngruop_sensorsetup_unit_d, RadioGroup.class, R.id.layout_sensorsetup_photogate_time, View.class,
			R.id.radiobtngruop_photogate_time, RadioGroup.class, R.id.radioButton_photogate_time_T1, RadioButton.class, R.id.radioButton_photogate_time_T2, RadioButton.class,
			R.id.radioButton_photogate_time_T3, RadioButton.class, R.id.radioButton_photogate_time_fence, RadioButton.class, R.id.spinner_fence_slot, Spinner.class,
			R.id.layout_sensorsetup_photogate_dropcount, View.class, R.id.editText_photogate_dropcount, EditText.class, R.id.layout_sensorsetup_photogate_velocity, RadioGroup.class,
			R.id.radioButton_photogate_velocity_user, RadioButton.class, R.id.radioButton_photogate_velocity_length, RadioButton.class, R.id.radioButton_photogate_velocity_pulley, RadioButton.class,
			R.id.editText_photogate_velocity, EditText.class, R.id.editText_photogate_velocity_length, EditText.class, R.id.layout_sensorsetup_photogate_speed, RadioGroup.class,
			R.id.radioButton_photogate_speed_AtoB, RadioButton.class, R.id.radioButton_photogate_speed_BtoA, RadioButton.class, R.id.layout_sensorsetup_photogate_analog, View.class,
			R.id.layout_sensorsetup_photogate_single_multi, RadioGroup.class, R.id.radioButton_photogate_speed_multi, RadioButton.class, R.id.radioButton_photogate_speed_single, RadioButton.class },
		{ R.layout.measuresettingdialog,
			R.id.btn_measuredlg_ok, Button.class, R.id.btn_measuredlg_cancel, View.class, R.id.radiobtngruop_measuredlg_event_type, RadioGroup.class,
			R.id.radiobtn_measuredlg_event, RadioButton.class, R.id.radiobtn_measuredlg_time, RadioButton.class, R.id.layout_measuresetting_touchevent, View.class,
			R.id.layout_measuresetting_timebased, View.class, R.id.layout_photogate_event, View.class, R.id.rg_chart_type, RadioGroup.class,
			R.id.rb_chart_type_line_xy, RadioButton.class, R.id.rb_chart_type_bar, RadioButton.class, R.id.rb_chart_type_line_timebased, RadioButton.class,
			R.id.radiobtngruop_measuredlg_event_options, RadioGroup.class, R.id.radiobtn_event_options_number, RadioButton.class, R.id.radiobtn_event_options_text, RadioButton.class,
			R.id.radiobtn_event_options_count, RadioButton.class, R.id.editText_xtitle, EditText.class, R.id.editText_sampling_rate, EditText.class,
			R.id.editText_experiment_time, EditText.class, R.id.spinner_sampling_rate_unit, Spinner.class, R.id.spinner_experiment_time_unit, Spinner.class,
			R.id.textView_measuredlg_datacount, TextView.class },
		{ R.layout.sconinterfacedialog,
			R.id.btn_scon_connect, Button.class, R.id.btn_scon_upload, Button.class, R.id.editText_scon_mid, EditText.class,
			R.id.btn_zerosetdlg_ok, View.class, R.id.textview_scon_info, TextView.class, R.id.textview_zeroset_sensorvalues, TextView.class },
		{ R.layout.programabout,
			R.id.textView_setting_title_info, View.class, R.id.textView_setting_system_info, View.class, R.id.textView_versionName, TextView.class,
			R.id.programabout_update, Button.class, R.id.programabout_confirm_lastVersion, TextView.class, R.id.button_openlicense, View.class,
			R.id.textView_apache, TextView.class, R.id.btn_about_cancel, View.class },
		{ R.layout.programsettings,
			R.id.programabout_allow_content_auto_update, CheckBox.class, R.id.checkBox_calculatorViewVisible, CheckBox.class, R.id.checkBox_cameraViewVisible, CheckBox.class,
			R.id.checkBox_SoundWaveVisible, CheckBox.class, R.id.checkBox_graph_background_invert, CheckBox.class, R.id.radiobtngruop_graph_font_size, RadioGroup.class,
			R.id.radio_graph_font_20, RadioButton.class, R.id.radio_graph_font_30, RadioButton.class, R.id.radio_graph_font_40, RadioButton.class,
			R.id.btn_setting_apply, Button.class, R.id.btn_setting_cancel, ImageButton.class },
		{ R.layout.bluetoothscandialog,
			R.id.title_paired_devices_if, TextView.class, R.id.paired_devices, LinearLayout.class, R.id.paired_devices_wl, LinearLayout.class,
			R.id.new_devices, LinearLayout.class, R.id.ll_noti_gps_view, LinearLayout.class, R.id.btn_UseGps, Button.class,
			R.id.btn_bluetooth_scan, Button.class, R.id.text_title_bluetooth, TextView.class, R.id.progressBar_bluetooth, ProgressBar.class,
			R.id.btn_bluetooth_exit, ImageButton.class, R.id.tv_bluetooth_dialog_ischromium, View.class },
		{ R.layout.btdevice_name,
			0, TextView.class, R.id.tv_bluetooth_name, TextView.class },
		{ R.layout.pragment_share_experiment,
			0, ScrollView.class, R.id.slave_layout, LinearLayout.class, R.id.master_layout, LinearLayout.class,
			R.id.bt_server_create, Button.class, R.id.bt_server_connect, Button.class, R.id.bt_server_close, Button.class,
			R.id.bt_server_disconnect, Button.class, R.id.bt_slave, Button.class, R.id.bt_master, Button.class,
			R.id.ip_server_text, TextView.class, R.id.ip_server_text2, TextView.class, R.id.ip_connect1, TextView.class,
			R.id.ip_connect2, EditText.class, R.id.check_tv, TextView.class, R.id.listview_devices, ListView.class,
			R.id.btn_share_cancel, View.class },
		{ R.layout.exptoolbar,
			R.id.layout_main_exptoolbar, LinearLayout.class, R.id.measure_time_container, FrameLayout.class, R.id.measure_run_progressbar, ProgressBar.class,
			R.id.measure_run_text, TextView.class, R.id.btn_measure_run, ImageButton.class, R.id.btn_built_in_sensor, ImageButton.class,
			R.id.btn_measure_event, ImageButton.class, R.id.btn_measure_setting, ImageButton.class, R.id.btn_menu_function_list, ImageButton.class,
			R.id.btn_connect_interface, ImageButton.class },
		{ R.layout.sensorzerosetdialog,
			R.id.btn_zeroset_zero, View.class, R.id.btn_zeroset_reset, View.class, R.id.btn_zerosetdlg_ok, View.class },
		{ com.renritro.soundwave.R.layout.fragment_dialog,
			com.renritro.soundwave.R.id.radioButton_wavesetup_fft, RadioButton.class, com.renritro.soundwave.R.id.radioButton_wavesetup_wave, RadioButton.class, com.renritro.soundwave.R.id.layout_wavesetup_fft, LinearLayout.class,
			com.renritro.soundwave.R.id.layout_wavesetup_wave, LinearLayout.class, com.renritro.soundwave.R.id.checkBox_enable_speaker, CheckBox.class, com.renritro.soundwave.R.id.imageButton_sound_exit, View.class,
			com.renritro.soundwave.R.id.ll_sampling_rate, LinearLayout.class, com.renritro.soundwave.R.id.iv_sampling_rate, ImageView.class, com.renritro.soundwave.R.id.rg_sampling_rate, RadioGroup.class,
			com.renritro.soundwave.R.id.rb_sampling_rate_8000, RadioButton.class, com.renritro.soundwave.R.id.rb_sampling_rate_11025, RadioButton.class, com.renritro.soundwave.R.id.rb_sampling_rate_22050, RadioButton.class,
			com.renritro.soundwave.R.id.rb_sampling_rate_44100, RadioButton.class, com.renritro.soundwave.R.id.dialog_samples_seekbar_title, TextView.class, com.renritro.soundwave.R.id.dialog_samples_seekbar, SeekBar.class,
			com.renritro.soundwave.R.id.dialog_samples_seekbar_text, TextView.class, com.renritro.soundwave.R.id.dialog_averaging_seekbar_title, TextView.class, com.renritro.soundwave.R.id.dialog_averaging_seekbar, SeekBar.class,
			com.renritro.soundwave.R.id.dialog_averaging_seekbar_text, TextView.class },
	};

	/**
	 * These are the ids of the sixteen unit containers in snapshotlargefragment, four per channel
	 * A to D. Each container is expected to hold children under the same two ids, unit_text_view
	 * and unit_enabled_checkbox. A lookup of those ids from the layout root would stop at the
	 * first match in the tree, so the check below searches inside each container. The same
	 * container ids sit in the snapshotlargefragment row as LinearLayout, so their presence is
	 * asserted before they are used here.
	 */
	private static final int[] UNIT_VIEWS = {
		R.id.view_channel_A_unit1, R.id.view_channel_A_unit2, R.id.view_channel_A_unit3, R.id.view_channel_A_unit4,
		R.id.view_channel_B_unit1, R.id.view_channel_B_unit2, R.id.view_channel_B_unit3, R.id.view_channel_B_unit4,
		R.id.view_channel_C_unit1, R.id.view_channel_C_unit2, R.id.view_channel_C_unit3, R.id.view_channel_C_unit4,
		R.id.view_channel_D_unit1, R.id.view_channel_D_unit2, R.id.view_channel_D_unit3, R.id.view_channel_D_unit4 };

	/**
	 * All layouts are checked in one test, so the first failed assertion stops the run and later
	 * rows stay unchecked until it passes. Each failure message names the layout and the view, so
	 * the failing row is easy to find.
	 */
	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp()
	{
		// setup() takes the activity through create, start and resume, giving a live, themed
		// Context with resources and a fragment manager for the inflation below.
		Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// LayoutInflater.from returns the inflater bound to the activity's context, so views are
		// built with the activity's theme, as they would be in the app.
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Rows run in table order, and each row inflates a fresh view tree. Ids repeated across
		// layouts, such as et_input_number, btn_sensorsetup_ok or checkBox_light, are therefore
		// checked separately within each layout.
		for (Object[] row : LAYOUTS) {
			// The entry name, such as activity_intro, is used only to build readable failure
			// messages.
			String layout = activity.getResources().getResourceEntryName((Integer) row[0]);
			// A throwaway FrameLayout is passed as parent with attachToRoot false. The parent lets
			// the inflater turn the root's layout_width and layout_height into LayoutParams. The
			// call returns the layout's own root rather than the parent, which the id 0 entries
			// rely on; for example, chartviewfragment expects a ScrollView root.
			View root = inflater.inflate((Integer) row[0], new FrameLayout(activity), false);
			// Pairs start after the layout, at index 1, and advance by two: id, then class. For
			// the textinputdialog row, five elements long, i takes 1 and 3, checking
			// textView_input as a TextView and editTextDialogUserInput as an EditText. A row
			// ending in an id with no class would throw ArrayIndexOutOfBoundsException when row[i
			// + 1] is read.
			for (int i = 1; i < row.length; i += 2) {
				int id = (Integer) row[i];
				// Id 0 marks the layout root itself, which the table cannot name by id. Any other
				// id is searched depth-first from the root, self before children, so when an id
				// repeats within one layout, the first match in tree order is the one checked.
				View v = id == 0 ? root : root.findViewById(id);
				// This yields messages such as chartviewfragment/root or
				// activity_intro/textView_version_text.
				String what = layout + "/" + (id == 0 ? "root" : activity.getResources().getResourceEntryName(id));
				// A missing view fails here, under that name, before the type check below would
				// have to deal with a null.
				assertNotNull(what, v);
				// isInstance accepts subclasses, so a View.class entry only proves the id exists,
				// while a Button entry rejects a plain TextView. The message ends with the simple
				// name of the class actually found.
				assertTrue(what + " is " + v.getClass().getSimpleName(), ((Class<?>) row[i + 1]).isInstance(v));
			}
			// Only snapshotlargefragment gets the nested unit check; the layout id is unboxed from
			// the row for the comparison.
			if ((Integer) row[0] == R.layout.snapshotlargefragment) {
				// The container lookups cannot return null here, because the row above already
				// asserted each one as a LinearLayout.
				for (int unit : UNIT_VIEWS) {
					// Searching inside each container in turn means every one of the sixteen must
					// hold its own unit_text_view. instanceof is false for null, so a missing
					// child fails this assertion just as a wrong type does.
					assertTrue(root.findViewById(unit).findViewById(R.id.unit_text_view) instanceof TextView);
					// The same per-container check applies to the check box; instanceof CheckBox
					// also rejects other compound buttons such as a RadioButton.
					assertTrue(root.findViewById(unit).findViewById(R.id.unit_enabled_checkbox) instanceof CheckBox);
				}
			}
		}

		// MainActivity takes its tool bar from the action view of the first item of menu activity_main
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		// PopupMenu supplies a ready Menu object that MenuInflater can fill without involving the
		// activity's own options menu. Inflating activity_main into it builds the items together
		// with their action views.
		activity.getMenuInflater().inflate(R.menu.activity_main, menu);
		// getItem(0) takes the first item in menu order, and getActionView returns the view
		// declared for that item.
		View toolbar = menu.getItem(0).getActionView();
		// The action view's root must carry the id of exptoolbar's root LinearLayout, which ties
		// the menu to the layout checked in the exptoolbar row.
		assertEquals(R.id.layout_main_exptoolbar, toolbar.getId());
		// Finding the connect button inside shows that the action view is the full tool bar
		// layout, not just some view that shares the root's id.
		assertNotNull(toolbar.findViewById(R.id.btn_connect_interface));
	}
}

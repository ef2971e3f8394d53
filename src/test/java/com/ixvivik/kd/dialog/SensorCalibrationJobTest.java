package com.ixvivik.kd.dialog;

import static com.main.kdtesla.AppLauncher.click;
import static com.main.kdtesla.AppLauncher.run;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.main.kdtesla.AppLauncher;
import com.main.kdtesla.R;
import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Calibration from the calibration button of the large live-value panel. The phone's own sensors can't be calibrated
 * (isUserCalibration 0 in the catalogue: the button is hidden), so a K-type pH sensor on a stand-in USB interface is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi", shadows = DeviceAttach.StandInUsbConnection.class)
public class SensorCalibrationJobTest
{
	/** The stand-in's K-type pH sensor, its ADC value set by the test. */
	static class PhSensor extends StandInDevice.Sensor
	{
		volatile int adc;

		PhSensor()
		{
			super(0x71, 0x02, 0, 0, 0, null);
			// Copying the kPh sensor's memory gives this sensor that sensor's factory calibration.
			System.arraycopy(StandInDevice.Sensor.kPh().memory, 0, memory, 0, memory.length);
		}

		@Override
		public int raw(double t)
		{
			// Every reading returns the ADC value the test set, whatever t is.
			return adc;
		}
	}

	private final PhSensor ph = new PhSensor();
	private StandInDevice dev;
	private ActivityController<? extends Activity> app;
	private Activity main;

	@Before
	public void plugInterfaceWithPhSensor() throws Exception
	{
		dev = new StandInDevice(StandInDevice.Dialect.SMBL, 220170101);
		dev.channels[1] = ph;
		DeviceAttach.usb(RuntimeEnvironment.getApplication(), dev);
		app = AppLauncher.startApp(com.ixvivik.kd.MainActivity.class);
		main = app.get();
		run(10000, () -> main.findViewById(R.id.snapshot_btn_calibration_b).isShown()); // connected, detected
	}

	@After
	public void close()
	{
		app.pause().stop().destroy();
		DeviceAttach.detach();
		dev.close();
	}



	@Test
	public void pointsTakenBecomeTheSensorsCalibration() throws Exception
	{
		click(main.findViewById(R.id.snapshot_btn_calibration_b));
		SensorCalibrationDialog dlg = (SensorCalibrationDialog) main.getFragmentManager().findFragmentByTag("dialog");
		View v = dlg.getView();
		TextView shown = (TextView) v.findViewById(R.id.textView_calibrations_sensorvalue);
		// The factory line passes pH 7 at ADC 0 with 3 pH per 12000, so 6000 reads 7 + 1.5 = 8.50.
		ph.adc = 6000;
		assertShows("8.50pH  (ADC 6000)", shown); // factory: pH 10, 7, 4 at ADC 12000, 0, −12000

		// buffers of pH 10.5, 7.5 and 4.5 read 12000, 0 and −12000
		((CheckBox) v.findViewById(R.id.checkBox_edit_calibration_point_value)).setChecked(true);
		int[] edits = { R.id.editText_calibration_point1, R.id.editText_calibration_point2, R.id.editText_calibration_point3 };
		int[] buttons = { R.id.btn_calibration_point1, R.id.btn_calibration_point2, R.id.btn_calibration_point3 };
		String[] refs = { "10.5", "7.5", "4.5" };
		for (int i = 0; i < 3; i++) {
			ph.adc = 12000 - 12000 * i;
			// Waiting until the panel shows the new ADC value makes the point take it rather than
			// the previous reading.
			run(5000, () -> shown.getText().toString().endsWith("(ADC " + ph.adc + ")"));
			((EditText) v.findViewById(edits[i])).setText(refs[i]);
			click(v.findViewById(buttons[i]));
		}
		assertEquals(3, ph.memory[0x43]); // user points written to the sensor

		// The user points raise the line by 0.5, so 6000 now reads 7.5 + 1.5 = 9.00.
		ph.adc = 6000;
		assertShows("9.00pH  (ADC 6000)", shown);
	}

	/** The snapshot timer brings the text within a few seconds. */
	private static void assertShows(String text, TextView view) throws InterruptedException
	{
		// The result of run is not checked, so the assertion that follows is what fails the test.
		run(15000, () -> view.getText().toString().equals(text));
		assertEquals(text, view.getText().toString());
	}
}

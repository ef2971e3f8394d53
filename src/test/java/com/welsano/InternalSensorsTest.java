/*
 * Opens WELSANO on the phone's own sensors. Robolectric accelerometer, light and gyroscope sensors
 * are added to the SensorManager, the sensor catalogue is loaded, and changeInterface with mode 4
 * and mask 1 | 2 | 4 picks all three. The tests push readings through feed() and then check the
 * recognised list, one-shot values after a zero offset and a polynomial calibration, and timed
 * measurement values with their times.
 */
package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The phone's own sensors: WELSANO opened on SMBLInternalDevice as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalSensorsTest
{
	private Context ctx;
	private SensorManager sm;
	/**
	 * The sensors that mask bits 1, 2 and 4 choose, recognised into list slots 0, 1 and 2.
	 */
	private Sensor accel, light, gyro;
	private WELSANO sdk;

	@Before
	public void openOnInternalSensors() throws Exception
	{
		ctx = RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(light);
		shadowOf(sm).addSensor(gyro);

		// Copied to a temporary file because loadSensorinfoFromXml takes a path.
		File xml = File.createTempFile("SMBLSensors", ".xml");
		try (InputStream in = ctx.getAssets().open("SMBLSensors.xml")) {
			Files.copy(in, xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertTrue(WELSANO.loadSensorinfoFromXml(xml.getPath()));

		sdk = new WELSANO();
		sdk.SMTOpen(ctx, (UsbManager) ctx.getSystemService(Context.USB_SERVICE), null, sm);
		// MainActivity.selectInterfaceMode: A, B, C checked
		assertTrue(sdk.changeInterface(ctx, 4, 1 | 2 | 4, null, null));
		// SensorDetectTimer: a plug change (1) leads to recognition
		assertEquals(1, sdk.SMTDetectSensor());
		// The first SMTDetectSensor already returns 1 here, with no −1 connect step before it as
		// with the external interfaces.
		assertTrue(sdk.SMTRecognizeSensor());
	}

	@After
	public void close()
	{
		sdk.SMTClose();
	}

	private void feed(Sensor sensor, float... values)
	{
		// The event goes to every listener registered on the SensorManager and always carries
		// timestamp 1.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}

	@Test
	public void chosenSensorsAreRecognisedFromTheCatalogue()
	{
		ScSensorInfo[] list = sdk.getSensorList();
		assertEquals(SENSOR_ID_CODE.SC_TRIAXIALACCELERATION_INNER, list[0].uid_code);
		assertEquals(SENSOR_ID_CODE.SC_LIGHT_INNER, list[1].uid_code);
		assertEquals(SENSOR_ID_CODE.SC_GYROSCOPE_INNER, list[2].uid_code);
		assertNull(list[3]);
		assertEquals(3, sdk.SMTGetConnectSensorCount());
		assertEquals("Z", list[0].BasicInfo.UnitList.get(2).unit_abbreviation);
		assertEquals(0, sdk.SMTDetectSensor()); // nothing changed since
	}

	@Test
	public void oneShotGivesTheFedValuesThroughTheCalibration() throws Exception
	{
		feed(accel, 1.5f, -2.25f, 9.75f);
		feed(light, 321.5f);
		feed(gyro, 0.5f, 0f, -1.25f);
		double[][] pv = new double[4][16];
		boolean ok = false;
		// Loops until the first success, up to 50 calls 20 ms apart.
		for (int i = 0; i < 50 && !ok; i++) {
			ok = sdk.SMTOneShot_multichannel(1 | 2 | 4, pv, 0.3f); // the reply of the previous request
			Thread.sleep(20);
		}
		assertTrue(ok);
		// The accelerometer's three axes fill columns 0 to 2 of row 0, and light has its single
		// value in row 1.
		assertArrayEquals(new double[] { 1.5, -2.25, 9.75 }, java.util.Arrays.copyOf(pv[0], 3), 1e-9);
		assertEquals(321.5, pv[1][0], 1e-9);
		assertArrayEquals(new double[] { 0.5, 0, -1.25 }, java.util.Arrays.copyOf(pv[2], 3), 1e-9);

		// The raw z value 9.75 plus the offset −9.75 gives the 0 checked below, so the zero offset
		// is added to the value.
		sdk.getSensorList()[0].CalibrationInfo.ZeroOffset[2] = -9.75; // zero-set of the z axis
		sdk.SMTOneShot_multichannel(1 | 2 | 4, pv, 0.3f);
		assertEquals(0, pv[0][2], 1e-9);

		CalibrationFunction f = sdk.getSensorList()[1].CalibrationInfo.calFuncList.get(0); // raw = lx * 1000
		f.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_2;
		f.FunctionParams = new double[] { 2, 3, 1 };
		sdk.SMTOneShot_multichannel(1 | 2 | 4, pv, 0.3f); // same channels as the snapshot timer asks each time
		// 321.5 lx is raw 321500. The expected value makes parameter 0 the square coefficient: 2 ·
		// 321500² + 3 · 321500 + 1 ≈ 2.067e11.
		assertEquals(2.0 * 321500 * 321500 + 3 * 321500 + 1, pv[1][0], 1e-3);
	}

	@Test
	public void measurementReturnsTheValuesWithTheirTimes() throws Exception
	{
		feed(accel, 1.5f, -2.25f, 9.75f);
		feed(light, 321.5f);
		// A period of 1e6 / 10 µs puts samples 0.1 s apart, matching the 0.1f passed when reading.
		assertTrue(sdk.SMTMeasureStart(1 | 2, 1e6 / 10, 0, false, 0, false)); // 10 Hz, until stopped
		Thread.sleep(550);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550)); // the device's measure timer
		Thread.sleep(200); // receive thread

		double[] values = new double[16384];
		double[] times = new double[16384];
		int n = sdk.SMTMeasureReadDatas(0, values, times, 16384, 0.1f);
		// The accelerometer gives three values per sample, so the count is a multiple of 3. Each
		// triple shares one time, which is checked on its first and last entry.
		assertTrue("accelerometer values " + n, n >= 3 && n % 3 == 0);
		for (int k = 0; k < n / 3; k++) {
			assertArrayEquals(new double[] { 1.5, -2.25, 9.75 }, java.util.Arrays.copyOfRange(values, 3 * k, 3 * k + 3), 1e-9);
			assertEquals(0.1 * k, times[3 * k], 1e-9);
			assertEquals(0.1 * k, times[3 * k + 2], 1e-9);
		}
		int m = sdk.SMTMeasureReadDatas(1, values, times, 16384, 0.1f);
		// Light gives one value per sample, so its count equals the number of accelerometer
		// triples.
		assertEquals(n / 3, m);
		assertEquals(321.5, values[m - 1], 1e-9);
		assertEquals(0.1 * (m - 1), times[m - 1], 1e-9);
		assertTrue(sdk.SMTMeasureStop());
	}
}

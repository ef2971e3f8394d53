/*
 * Runs the WELSANO SDK against a StandInDevice that DeviceAttach attaches over Bluetooth, BLE, USB
 * or TCP, with DeviceAttach's shadows for Bluetooth devices and USB connections. open() loads the
 * sensor catalogue and calls SMTOpen. Each test then creates dev, calls changeInterface and uses
 * detectAndRecognise before it checks the sensor list, calibration, one-shot values, timed
 * measurements, battery reports or firmware updates. close() closes the SDK, detaches and closes
 * dev, in that order. The expected readings are about 20 on the temperature channel and pH 7 on
 * the K-type pH channel.
 */
package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;

import com.main.kdtesla.device.DeviceAttach;
import com.main.kdtesla.device.StandInDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSORBOX_INNER_SENSORS;
import com.welsano.enums.SENSOR_ID_CODE;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Interfaces and sensors at the SDK level: WELSANO opened on the stand-in device over each transport. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class })
public class InterfaceDeviceTest
{
	private Context ctx;
	private WELSANO sdk;
	// Every test assigns dev, and close() calls dev.close() without a null check, so a new test
	// must set it too.
	private StandInDevice dev;

	@Before
	public void open() throws Exception
	{
		ctx = RuntimeEnvironment.getApplication();
		// loadSensorinfoFromXml takes a file path, so the bundled asset is first copied into a
		// temporary file.
		File xml = File.createTempFile("SMBLSensors", ".xml");
		try (InputStream in = ctx.getAssets().open("SMBLSensors.xml")) {
			Files.copy(in, xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertTrue(WELSANO.loadSensorinfoFromXml(xml.getPath()));
		sdk = new WELSANO();
		// The third argument is null here; each test picks its interface later through
		// changeInterface.
		sdk.SMTOpen(ctx, (UsbManager) ctx.getSystemService(Context.USB_SERVICE), null, (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
	}

	@After
	public void close()
	{
		sdk.SMTClose();
		DeviceAttach.detach();
		dev.close();
	}

	/** SensorDetectTimer's loop: connect (−1), then a plug change (1) leads to recognition. */
	private void detectAndRecognise() throws Exception
	{
		// Up to 100 tries 50 ms apart. The pause is skipped once the result is 1, so recognition
		// follows at once.
		int r = 0;
		for (int i = 0; i < 100 && r != 1; i++) {
			r = sdk.SMTDetectSensor();
			if (r == -1) {
				sdk.SMTGetFrimwareVersion(); // MainActivity.onConnectedInterface
			}
			Thread.sleep(r == 1 ? 0 : 50);
		}
		assertEquals(1, r);
		assertTrue(sdk.SMTRecognizeSensor());
	}

	/** MainActivity's snapshot poll: each call gives the reply to the previous request; the third is fresh. */
	private double[][] oneShot(int channels) throws Exception
	{
		// Rows are channels and columns hold a channel's values; the callers read column 0.
		double[][] pv = new double[4][16];
		int ok = 0;
		for (int i = 0; i < 50 && ok < 3; i++) {
			ok += sdk.SMTOneShot_multichannel(channels, pv, 0.3f) ? 1 : 0;
			Thread.sleep(100);
		}
		assertEquals(3, ok);
		return pv;
	}

	private BluetoothDevice bondedSmartLinker()
	{
		// The name given here must begin with InterfaceType.SMARTLINKER.prifix[0], or the
		// bonded-device search below finds nothing and throws.
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101), "SLinker-StandIn");
		for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (d.getName().startsWith(InterfaceType.SMARTLINKER.prifix[0])) {
				return d;
			}
		}
		throw new AssertionError("no bonded SmartLinker");
	}

	@Test
	public void bluetoothSmartLinkerRecognisesItsSensorsReadsThemAndReportsTheBattery() throws Exception
	{
		BluetoothDevice d = bondedSmartLinker();
		List<Object> battery = new ArrayList<>();
		// Each report is stored as "state percent", so the list's toString gives the strings
		// compared below.
		sdk.setBatteryNotifier((state, percent) -> battery.add(state + " " + percent));
		// In these tests the second argument of changeInterface is 3 for Bluetooth links, 1 for
		// USB and 2 for TCP. The last two arguments are the bonded device's address and name.
		sdk.changeInterface(ctx, 3, BluetoothType.SMARTLINKER.Value, d.getAddress(), d.getName());
		detectAndRecognise();

		assertEquals("20170101", sdk.SMTGetFrimwareVersion());
		ScSensorInfo[] list = sdk.getSensorList();
		assertEquals(SENSOR_ID_CODE.SMBL_AIRTEMPERATURE, list[0].uid_code);
		assertEquals(SENSOR_ID_CODE.SMBL_KTYPE_PHELECTRODE, list[1].uid_code);
		// Only two sensors are plugged, so the third slot is null.
		assertNull(list[2]);
		// the K-type factory calibration read from the sensor: pH 4 at ADC −12000, 3 pH per 12000
		assertEquals(0.00025, list[1].CalibrationInfo.calFuncList.get(0).FunctionParams[0], 1e-12);
		assertEquals(4, list[1].CalibrationInfo.calFuncList.get(0).FunctionParams[1], 1e-9);
		// Detection and recognition already produced one battery report, from the device's
		// starting level.
		assertEquals("[Discharge 80]", battery.toString());

		// The mask 1 | 2 selects channels 0 and 1, whose values land in rows 0 and 1 of pv.
		double[][] pv = oneShot(1 | 2);
		assertEquals(20, pv[0][0], 2.01);
		assertEquals(7, pv[1][0], 0.06);
		// The lower battery reaches the notifier only through later SMTDetectSensor polls, so the
		// loop keeps polling until a second report arrives.
		dev.battery = 10;
		for (int i = 0; i < 50 && battery.size() < 2; i++) {
			sdk.SMTDetectSensor();
			Thread.sleep(100);
		}
		assertEquals("[Discharge 80, LowAlert 10]", battery.toString());
	}

	@Test
	public void usbInterfaceMeasuresAtThePeriodAskedAndStops() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 220170101));
		sdk.changeInterface(ctx, 1, BluetoothType.NONE.Value, null, null);
		detectAndRecognise();
		assertEquals("SmartSensorBox", sdk.mInterface.getInterfaceName());
		assertEquals(SENSOR_ID_CODE.SMBL_KTYPE_PHELECTRODE, sdk.getSensorList()[1].uid_code);

		// The period is in microseconds: 1e6 / 20 = 50000 µs, or 0.05 s. The same step is given to
		// SMTMeasureReadDatas and expected between sample times.
		assertTrue(sdk.SMTMeasureStart(1 | 2, 1e6 / 20, 0, false, 0, false)); // 20 Hz
		// 600 ms at 20 Hz gives about 12 samples; the check below asks for at least 8.
		Thread.sleep(600);
		double[] values = new double[16384];
		double[] times = new double[16384];
		int n = sdk.SMTMeasureReadDatas(0, values, times, 16384, 0.05f);
		assertTrue("temperature samples " + n, n >= 8);
		for (int k = 0; k < n; k++) {
			// Times start at 0 and advance by exactly one period per sample.
			assertEquals(0.05 * k, times[k], 1e-9);
			assertEquals(20, values[k], 2.01);
		}
		int m = sdk.SMTMeasureReadDatas(1, values, times, 16384, 0.05f);
		assertTrue("pH samples " + m, m >= 8);
		assertEquals(7, values[m - 1], 0.06);
		assertTrue(sdk.SMTMeasureStop());
	}

	@Test
	public void kTypeSensorWithAnInvalidCalibrationTypeKeepsItsFactoryCalibration() throws Exception
	{
		dev = DeviceAttach.usb(ctx, DeviceAttach.standard(StandInDevice.Dialect.SMBL, 220170101));
		dev.channels[1].memory[0x13] = 0; // corrected to the pH sensor's fixed 3 points
		ByteBuffer.wrap(dev.channels[1].memory).order(ByteOrder.LITTLE_ENDIAN).putShort(0x34, (short) -12600); // pH 4 at ADC −12600
		sdk.changeInterface(ctx, 1, BluetoothType.NONE.Value, null, null);
		detectAndRecognise();
		ScSensorInfo ph = sdk.getSensorList()[1];
		assertEquals(SENSOR_ID_CODE.SMBL_KTYPE_PHELECTRODE, ph.uid_code);
		// The slope becomes 3 / 12600 ≈ 0.000238 from the changed reference ADC. pH 4 stays as
		// parameter 1, and the ADC −12600 is kept as parameter 5.
		assertEquals(3.0 / 12600, ph.CalibrationInfo.calFuncList.get(0).FunctionParams[0], 1e-12);
		assertEquals(4, ph.CalibrationInfo.calFuncList.get(0).FunctionParams[1], 1e-9);
		assertEquals(-12600, ph.CalibrationInfo.calFuncList.get(0).FunctionParams[5], 1e-9);
	}

	@Test
	public void sensorBoxInnerSensorChosenIsDetected() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.sensorBox(), "SensorBox-StandIn");
		sdk.changeInterface(ctx, 3, BluetoothType.SENSORBOX.Value, DeviceAttach.ADDRESS, "SensorBox-StandIn");
		int r = 0;
		// Loops only until −1, the just-connected result, without recognising anything.
		for (int i = 0; i < 100 && r != -1; i++) {
			r = sdk.SMTDetectSensor();
			Thread.sleep(50);
		}
		assertEquals(0, sdk.SMTDetectSensor()); // nothing chosen yet
		// One bit per SENSORBOX_INNER_SENSORS entry, at its ordinal. Only air temperature is
		// chosen, and it then appears in slot 0.
		sdk.mInterface.sensorBoxInnerSensorSelect(1 << SENSORBOX_INNER_SENSORS.INNER_AIRTEMP.ordinal());
		detectAndRecognise();
		assertEquals(SENSOR_ID_CODE.SMBL_AIRTEMPERATURE, sdk.getSensorList()[0].uid_code);
	}

	@Test
	public void tcpInterfaceKeepsAUserCalibrationInTheKTypeSensor() throws Exception
	{
		dev = DeviceAttach.standard(StandInDevice.Dialect.SMBL, 20170101);
		// try-with-resources closes the server socket when the test ends.
		try (ServerSocket server = DeviceAttach.tcp(dev)) {
			sdk.changeInterface(ctx, 2, BluetoothType.NONE.Value, null, null);
			detectAndRecognise();
			// Mask 2 is channel 1, read from row 1, and the factory calibration gives pH 7.
			assertEquals(7, oneShot(2)[1][0], 0.06);
			// SensorSetupDialog's calibration: pH 10.5, 7.5, 4.5 at the ADC values 12000, 0, −12000
			double[][] points = { { 10.5, 0, 12000 }, { 7.5, 0, 0 }, { 4.5, 0, -12000 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
			// Each point row is {pH, 0, ADC}. Only the first three rows count because 3 is passed,
			// and the first argument 1 is the channel index.
			assertTrue(sdk.SMTSetCalibration(1, points, 3));
			assertEquals(3, dev.channels[1].memory[0x43]); // user points written to the sensor
			// The factory reading of 7 corresponds to ADC 0 (pH 4 at −12000 plus 3 per 12000), and
			// the user points map ADC 0 to 7.5, so the value moves by 0.5.
			assertEquals(7.5, oneShot(2)[1][0], 0.06);
		}
	}

	@Test
	public void smartLinkerAcceptsTheBundledFirmwareImage() throws Exception
	{
		BluetoothDevice d = bondedSmartLinker();
		sdk.changeInterface(ctx, 3, BluetoothType.SMARTLINKER.Value, d.getAddress(), d.getName());
		detectAndRecognise();
		byte[] a, b;
		// Both images are read whole from the assets and passed together; afterwards dev.firmware
		// is compared with image a.
		try (InputStream in = ctx.getAssets().open("smartlinker_frimware_a.bin")) {
			a = in.readAllBytes();
		}
		try (InputStream in = ctx.getAssets().open("smartlinker_frimware_b.bin")) {
			b = in.readAllBytes();
		}
		assertTrue(sdk.SMTFrimwareUpdate(a, b));
		assertArrayEquals(a, dev.firmware); // side A, checksum and size verified by the device
	}

	@Test
	public void freeLinker2AcceptsTheBundledFirmwareInAsciiPackets() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.SMBL, 420200101), "Freelinker2-StandIn");
		dev.delayMs = 1;
		sdk.changeInterface(ctx, 3, BluetoothType.FREELINKER2.Value, DeviceAttach.ADDRESS, "Freelinker2-StandIn");
		detectAndRecognise();
		byte[] image;
		try (InputStream in = ctx.getAssets().open("freelinker2_max1_max2_firmware.bin")) {
			image = in.readAllBytes();
		}
		assertTrue(image.length > 59750); // DistOption.freelinkerbin_bt_name_change reads up to byte 59750
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This overload takes a ProgressDialog and an Activity, so a Robolectric activity is built
		// first to host them.
		assertTrue(sdk.SMTFrimwareUpdate(image, new ProgressDialog(activity), activity));
		assertArrayEquals(image, dev.firmware);
	}

	@Test
	public void freeLinkerSensorIsRecognisedAndRead() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.FREELINKER, 20170101), "ScienceCube-StandIn");
		sdk.changeInterface(ctx, 3, BluetoothType.FREELINKER.Value, DeviceAttach.ADDRESS, "ScienceCube-StandIn");
		detectAndRecognise();
		assertEquals(SENSOR_ID_CODE.MBL_TEMPERATURE_001, sdk.getSensorList()[0].uid_code);
		assertEquals(20, oneShot(1)[0][0], 2.01);
	}

	@Test
	public void wirelessSensorIsNamedRecognisedAndRead() throws Exception
	{
		dev = DeviceAttach.bluetooth(DeviceAttach.standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP");
		sdk.changeInterface(ctx, 3, BluetoothType.WIRELESS_SENSOR.Value, DeviceAttach.ADDRESS, "SC:TEMP");
		detectAndRecognise();
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, sdk.getSensorList()[0].uid_code);
		assertEquals(20, oneShot(1)[0][0], 2.01);
	}

	@Test
	public void wirelessSensorOverBleMeasuresAndStops() throws Exception
	{
		dev = DeviceAttach.bluetoothLe(DeviceAttach.standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP");
		sdk.changeInterface(ctx, 3, BluetoothType.WIRELESS_SENSOR.Value, DeviceAttach.ADDRESS, "SC:TEMP");
		detectAndRecognise();
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, sdk.getSensorList()[0].uid_code);

		// 1e6 / 10 = 100000 µs, a 0.1 s period over the BLE link.
		assertTrue(sdk.SMTMeasureStart(1, 1e6 / 10, 0, false, 0, false)); // 10 Hz
		Thread.sleep(700);
		double[] values = new double[16384];
		double[] times = new double[16384];
		int n = sdk.SMTMeasureReadDatas(0, values, times, 16384, 0.1f);
		// 700 ms at 10 Hz gives about 7 samples; at least 3 are required.
		assertTrue("samples " + n, n >= 3);
		for (int k = 1; k < n; k++) { // at multiples of the period
			assertTrue(times[k] > times[k - 1]);
			// A remainder near zero means each time is a whole multiple of 0.1 s, and the check
			// above it keeps the times strictly rising.
			assertEquals(0, Math.IEEEremainder(times[k], 0.1), 1e-9);
		}
		assertEquals(20, values[n - 1], 2.01);
		assertTrue(sdk.SMTMeasureStop());
	}
}

/*
 * Attaches the stand-in interface {@link StandInDevice} (not a real device) where the app's device code looks for
 * one: a bonded Bluetooth device whose RFCOMM socket streams (ShadowBluetoothSocket) lead to it, a USB device with
 * the VID:PID of an STM32 virtual COM port (0483:5740) whose bulk transfers lead to it, or a TCP port on 127.0.0.1
 * that SMBLTCPDevice reaches through the system properties kdtesla.tcp.host / kdtesla.tcp.port.
 * Bluetooth and USB need the two shadows below in the Robolectric configuration: {@code @Config(shadows =
 * {DeviceAttach.StandInBluetoothDevice.class, DeviceAttach.StandInUsbConnection.class})}.
 */
package com.main.kdtesla.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.welsano.WirelessSensor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

public final class DeviceAttach
{
	public static final String ADDRESS = "00:11:22:33:44:55";

	private static final Map<String, StandInDevice> bluetooth = new ConcurrentHashMap<>();
	private static volatile StandInDevice usb;
	private static UsbManager usbManager;
	private static UsbDevice usbDevice;
	private static final ByteArrayOutputStream usbIn = new ByteArrayOutputStream();

	private DeviceAttach() {}

	/** A device carrying the temperature sensor on channel A and the K-type pH sensor on channel B. */
	public static StandInDevice standard(StandInDevice.Dialect dialect, int version)
	{
		StandInDevice dev = new StandInDevice(dialect, version);
		dev.channels[0] = StandInDevice.Sensor.temperature();
		if (dialect == StandInDevice.Dialect.SMBL) {
			dev.channels[1] = StandInDevice.Sensor.kPh();
		}
		return dev;
	}

	/** A SensorBox: nothing plugged until its inner air temperature sensor is selected (SENSORBOX_INNER_SENSORS 0). */
	public static StandInDevice sensorBox()
	{
		StandInDevice dev = new StandInDevice(StandInDevice.Dialect.SMBL, 220170101);
		dev.inner[0] = StandInDevice.Sensor.temperature();
		return dev;
	}

	/**
	 * For the start command: attaches what the system property kdtesla.device names (bluetooth = a SmartLinker,
	 * sensorbox, freelinker, wireless = a wireless temperature sensor "SC:TEMP" (wireless-le: over BLE), usb, tcp),
	 * or nothing.
	 */
	public static StandInDevice fromProperties(Context context) throws IOException
	{
		String kind = System.getProperty("kdtesla.device", "");
		switch (kind) {
		case "bluetooth": return bluetooth(standard(StandInDevice.Dialect.SMBL, 20170101), "SLinker-StandIn");
		case "sensorbox": return bluetooth(sensorBox(), "SensorBox-StandIn");
		case "freelinker": return bluetooth(standard(StandInDevice.Dialect.FREELINKER, 20170101), "ScienceCube-StandIn");
		case "wireless": return bluetooth(standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP");
		case "wireless-le": return bluetoothLe(standard(StandInDevice.Dialect.WIRELESS, 400), "SC:TEMP");
		case "usb": return usb(context, standard(StandInDevice.Dialect.SMBL, 220170101));
		case "tcp": {
			StandInDevice dev = standard(StandInDevice.Dialect.SMBL, 20170101);
			tcp(dev);
			return dev;
		}
		default: return null;
		}
	}

	/** Unplugs and switches off every attached device (the TCP server is closed by its owner). */
	public static void detach()
	{
		for (StandInDevice dev : bluetooth.values()) {
			dev.close();
		}
		bluetooth.clear();
		if (usb != null) {
			usb.close();
			usb = null;
			shadowOf(usbManager).removeUsbDevice(usbDevice);
		}
	}

	// ---------------------------------------------------------------- Bluetooth

	/** Bonds the device under {@code name} at {@link #ADDRESS} (Bluetooth switched on). */
	public static StandInDevice bluetooth(StandInDevice dev, String name)
	{
		return bluetooth(dev, name, ADDRESS);
	}

	/** Bonds the device under {@code name} at {@code address} (e.g. a second wireless sensor). */
	public static StandInDevice bluetooth(StandInDevice dev, String name, String address)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		bluetooth.put(address, dev);
		return dev;
	}

	/** Makes the device found by a scan under {@code name} at {@link #ADDRESS}, not bonded: createBond() bonds it. */
	public static StandInDevice discoverable(StandInDevice dev, String name)
	{
		bluetooth(dev, name);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.remove(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return dev;
	}

	/**
	 * Bonds a wireless sensor reached over BLE: Robolectric's GATT client finds the sensor's service (notify and
	 * write characteristics, WirelessSensor's UUIDs), characteristic writes go to the stand-in, its replies come
	 * back as notifications.
	 */
	public static StandInDevice bluetoothLe(StandInDevice dev, String name)
	{
		bluetooth(dev, name);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setGattConnectionInterceptor(gatt -> gatt(gatt, dev));
		return dev;
	}

	private static void gatt(BluetoothGatt gatt, StandInDevice dev)
	{
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		BluetoothGattCallback app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_GATT), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_READ_CHAR),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_WRITE_CHAR),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(notify);
		service.addCharacteristic(write);
		shadow.addDiscoverableService(service);
		shadow.setGattCallback(new BluetoothGattCallback() {	// the app's callback, seeing the writes on the way
			@Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
			@Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
			@Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
			@Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
			@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
			{
				dev.receive(c.getValue(), 0, c.getValue().length);
				app.onCharacteristicWrite(g, c, status);
			}
		});
		dev.setLink(data -> {
			synchronized (notify) {
				notify.setValue(data);
				app.onCharacteristicChanged(gatt, notify);
			}
		});
		Thread connect = new Thread(() -> {
			try {
				Thread.sleep(dev.delayMs);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		}, "StandInDevice-gatt");
		connect.setDaemon(true);
		connect.start();
	}

	/** An RFCOMM socket whose streams lead to the stand-in bonded at the device's address. */
	static BluetoothSocket socketFor(BluetoothDevice device)
	{
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		StandInDevice dev = bluetooth.get(device.getAddress());
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		if (dev == null) {
			shadow.setConnectException(new IOException("no device at " + device.getAddress()));
			return socket;
		}
		OutputStream toApp = shadow.getInputStreamFeeder();
		dev.setLink(data -> {
			try {
				toApp.write(data);
				toApp.flush();
			} catch (IOException e) {
				// the app closed the socket
			}
		});
		InputStream fromApp = shadow.getOutputStreamSink();
		Thread pump = new Thread(() -> {
			byte[] buf = new byte[4096];
			boolean seen = false;
			while (true) {
				seen |= socket.isConnected();
				if (seen && !socket.isConnected()) {
					break;
				}
				try {	// polled: the app does not flush, and a blocked read would wait up to 1 s for the pipe's notify
					int n = fromApp.available() > 0 ? fromApp.read(buf) : 0;
					if (n > 0) {
						dev.receive(buf, 0, n);
					} else {
						Thread.sleep(2);
					}
				} catch (IOException | InterruptedException e) {
					break;
				}
			}
		}, "StandInDevice-bluetooth");
		pump.setDaemon(true);
		pump.start();
		return socket;
	}

	/** Hands RFCOMM sockets of bonded stand-ins to SmartLinker, FreeLinker and WirelessClassicConnection. */
	@Implements(BluetoothDevice.class)
	public static class StandInBluetoothDevice extends ShadowBluetoothDevice
	{
		@RealObject private BluetoothDevice real;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid)
		{
			return socketFor(real);
		}

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid)
		{
			return socketFor(real);
		}

		/** Pairing with a stand-in succeeds at once; the system's ACTION_BOND_STATE_CHANGED follows. */
		@Implementation
		@Override
		protected boolean createBond()
		{
			if (!bluetooth.containsKey(real.getAddress())) {
				return super.createBond();
			}
			setBondState(BluetoothDevice.BOND_BONDED);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
			bonded.add(real);
			shadowOf(adapter).setBondedDevices(bonded);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, real)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
					.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
			return true;
		}
	}

	// ---------------------------------------------------------------- USB

	/** Plugs the device in as USB 0483:5740 with a bulk IN and a bulk OUT endpoint, permission granted. */
	public static StandInDevice usb(Context context, StandInDevice dev)
	{
		UsbInterface intf = new UsbInterface(0, 0, "SMBL", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		intf.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "SMBL", 0x80, 50);
		config.setInterfaces(new Parcelable[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, UsbConstants.USB_CLASS_COMM, 0, 0,
				"KD", "StandIn", "1.0", new UsbConfiguration[] { config }, "0001", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) { return "0001"; }
				});
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		synchronized (usbIn) {
			usbIn.reset();
		}
		dev.setLink(data -> {
			synchronized (usbIn) {
				usbIn.write(data, 0, data.length);
				usbIn.notifyAll();
			}
		});
		usb = dev;
		usbManager = manager;
		usbDevice = device;
		return dev;
	}

	/** Bulk OUT goes to the stand-in, bulk IN takes what it answered (waiting up to the timeout). */
	@Implements(UsbDeviceConnection.class)
	public static class StandInUsbConnection extends ShadowUsbDeviceConnection
	{
		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
		{
			return bulkTransfer(endpoint, buffer, 0, length, timeout);
		}

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout)
		{
			StandInDevice dev = usb;
			if (dev == null) {
				return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
			}
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				dev.receive(buffer, offset, length);
				return length;
			}
			synchronized (usbIn) {
				try {
					if (usbIn.size() == 0 && timeout > 0) {
						usbIn.wait(timeout);
					}
				} catch (InterruptedException e) {
					return -1;
				}
				byte[] all = usbIn.toByteArray();
				int n = Math.min(length, all.length);
				System.arraycopy(all, 0, buffer, offset, n);
				usbIn.reset();
				usbIn.write(all, n, all.length - n);
				return n;
			}
		}
	}

	// ---------------------------------------------------------------- TCP

	/**
	 * Serves the device on 127.0.0.1 at the port kdtesla.tcp.port names (a free port when unset) and sets
	 * kdtesla.tcp.host / kdtesla.tcp.port for SMBLTCPDevice. Each accepted connection talks to the device.
	 */
	public static ServerSocket tcp(StandInDevice dev) throws IOException
	{
		ServerSocket server = new ServerSocket(Integer.getInteger("kdtesla.tcp.port", 0), 1, InetAddress.getLoopbackAddress());
		System.setProperty("kdtesla.tcp.host", "127.0.0.1");
		System.setProperty("kdtesla.tcp.port", String.valueOf(server.getLocalPort()));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					OutputStream out = s.getOutputStream();
					dev.setLink(data -> {
						try {
							out.write(data);
						} catch (IOException e) {
							// the app closed the connection
						}
					});
					InputStream in = s.getInputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						dev.receive(buf, 0, n);
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "StandInDevice-tcp");
		accept.setDaemon(true);
		accept.start();
		return server;
	}
}

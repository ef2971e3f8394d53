/*
 * Tests SMBLInterface.SensorDetect with PlugDevice, an SMBLDevice that answers only the
 * plug-status query and queues the reply for the next read. The first SensorDetect call returns −1
 * for a fresh connection. Later calls get the reply, turn its flags into 0 or 1, and turn its
 * battery word into a BatteryNotifier state and percent.
 */
package com.welsano;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plug-status reply (0x10000012 / 0x14000001): which channels are plugged, when to recognise, battery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlugStatusTest
{
	/** An interface that answers the plug-status query with the flags (and battery) it is given. */
	static class PlugDevice extends SMBLDevice
	{
		int flags;
		/**
		 * −1 selects the 4-byte, flags-only reply. Any other value is sent as a second
		 * little-endian int in the longer reply.
		 */
		int battery = -1;
		/**
		 * Each query adds one reply, and each readBytes takes the oldest.
		 */
		final Queue<byte[]> replies = new LinkedBlockingQueue<>();

		@Override public int writeBytes(byte[] data, int length, I2C_IoTimeEventDesc desc)
		{
			// Any other command is accepted without a reply, and its full length is reported as
			// written.
			if (SMBLMessage.parsePacket(data, length).getCommand() == 0x10000011) {
				// Both ints are always written, but the flags-only reply copies just the first 4
				// bytes.
				ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).putInt(battery);
				replies.add((battery < 0 ? SMBLMessage.createMessage(0x10000012, b.array(), 0, 4)
						: SMBLMessage.createMessage(0x14000001, b.array(), 0, 8)).getByteArray());
			}
			return length;
		}
		@Override public int readBytes(byte[] buffer, int length)
		{
			byte[] r = replies.poll();
			System.arraycopy(r, 0, buffer, 0, r.length);
			return r.length;
		}
		@Override public boolean hasReadData() { return !replies.isEmpty(); }
		@Override public void waitReadData(int ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { } }
		@Override public int connect() { return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state; }
		@Override public String getDeviceName() { return "plug"; }
		@Override public InterfaceType getDeviceType() { return InterfaceType.SMARTLINKER; }
		@Override public ConnectionType getDeviceConnectType() { return ConnectionType.BLUETOOTH; }
		@Override public void closeDevice() { }
		@Override public void setDisconnect() { }
		@Override public SMBLMessageSimple getSimpleMsg() { return null; }
		@Override public int getAckTimeoutMS() { return 300; }
	}

	private final SMBLInterface smbl = new SMBLInterface(() -> { });
	private final PlugDevice dev = new PlugDevice();

	@After
	public void close()
	{
		smbl.closeinterface();
	}

	@Test
	public void plugFlagsDecideWhenSensorsAreRecognised()
	{
		// The device is assigned straight to the field, so no connection step runs before
		// SensorDetect.
		smbl.InterfaceDevice = dev;
		assertEquals(-1, smbl.SensorDetect()); // interface just connected
		// Every flags value here has its high 16 bits set; the low 16 bits carry the plug mask,
		// with 0x0002 marking channel B.
		dev.flags = 0xFFFF0000;
		assertEquals(0, smbl.SensorDetect()); // nothing plugged
		dev.flags = 0xFFFF0002;
		assertEquals(1, smbl.SensorDetect()); // channel B plugged: recognise
		dev.flags = 0xFFFFFFFF;
		assertEquals(0, smbl.SensorDetect()); // all ones is an error, not a plug change
	}

	@Test
	public void batteryInThePlugReplyReachesTheNotifier()
	{
		final Object[] last = new Object[2];
		smbl.setBatteryNotifier((state, percent) -> { last[0] = state; last[1] = percent; });
		smbl.InterfaceDevice = dev;
		// This first call only gives −1, so the battery replies start with the next call.
		smbl.SensorDetect();
		dev.flags = 0xFFFF0000;
		dev.battery = 10050; // on the charger, 50 %
		smbl.SensorDetect();
		assertEquals(BatteryNotifier.BatteryState.Charge, last[0]);
		assertEquals(50, last[1]);
		dev.battery = 10;
		smbl.SensorDetect();
		assertEquals(BatteryNotifier.BatteryState.LowAlert, last[0]);
		assertEquals(10, last[1]);
		// In these cases a value above 10000 reports charging with percent = value − 10000: 10050
		// gives Charge 50 and 10100 gives FullCharged 100, while 10 gives LowAlert 10.
		dev.battery = 10100;
		smbl.SensorDetect();
		assertEquals(BatteryNotifier.BatteryState.FullCharged, last[0]);
		assertEquals(100, last[1]);
	}
}

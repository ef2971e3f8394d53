package com.welsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.util.Base64;

import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 26 on a FreeLinker2: the SMBL firmware transfer goes out as KDASCIIPacket lines, ASCII ACKs come back as SMBL acks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeLinker2FirmwareTest
{
	@Test
	public void firmwareTransferSpeaksAsciiPackets()
	{
		final List<String> sent = new ArrayList<>();
		SMBLInterface q = new SMBLInterface(() -> { });
		FreeLinker2 fl = new FreeLinker2(RuntimeEnvironment.getApplication(), q, "00:11:22:33:44:55", BluetoothType.FREELINKER2.Value, "Freelinker2") {
			@Override public int connect() { return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state; }
			@Override protected synchronized int write(byte[] buffer, int offset, int length, int port) {
				sent.add(new String(buffer, offset, length));
				byte[] ack = "{CMD=10,CHS=1}".getBytes(); // the interface acknowledges every packet
				addMsgSmartLinkerQueue(ack, ack.length);
				return length;
			}
		};
		assertEquals(InterfaceType.FREELINKER2, fl.getDeviceType());
		q.InterfaceDevice = fl;
		q.CheckInterfaceConnect();

		byte[] firmware = new byte[300];
		Arrays.fill(firmware, (byte) 2);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(q.frimwareUpdate_for_newinterface(firmware, new ProgressDialog(activity), activity));
		q.closeinterface();

		assertEquals(4, sent.size()); // start, 2 blocks of 256 bytes, end
		assertTrue(sent.get(0).startsWith("{CMD=1501,CHS="));
		byte[] block = new byte[256];
		Arrays.fill(block, 0, 44, (byte) 2);
		Arrays.fill(block, 44, 256, (byte) 0xFF);
		assertTrue(sent.get(2).startsWith("{CMD=1502,INT=1,B64=" + Base64.encodeToString(block, Base64.NO_WRAP) + ",CHS="));
		assertTrue(sent.get(3).startsWith("{CMD=1503,INT=600,INT=300,CHS="));
		String end = sent.get(3);
		int sum = 0;
		for (byte b : end.substring(0, end.indexOf(",CHS=")).getBytes()) sum += b;
		assertEquals("{CMD=1503,INT=600,INT=300,CHS=" + sum + "}", end);
	}
}

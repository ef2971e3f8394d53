package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SMBL frame: start code, command, length, data, checksum (sum of the words before it), end code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMBLMessageTest
{
	/**
	 * Lets hex bytes above 0x7f be written without casts. Only the low 8 bits of each value are
	 * kept.
	 */
	private static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	/**
	 * The parts together may total at most 4096 bytes, or put() throws BufferOverflowException.
	 */
	private static byte[] concat(byte[]... parts)
	{
		ByteBuffer b = ByteBuffer.allocate(4096);
		for (byte[] p : parts) b.put(p);
		byte[] out = new byte[b.position()];
		System.arraycopy(b.array(), 0, out, 0, out.length);
		return out;
	}

	/**
	 * The checksum of the empty query is the start word 0x55aaf1a5 plus the command 0x10000027
	 * plus length 0, which gives 0x65aaf1cc. It is sent as cc f1 aa 65.
	 */
	@Test
	public void framesAreEncodedAsTheDevicesExpect()
	{
		// GET_VERSION query and a reply carrying 200000001 (SensorBox v1)
		assertArrayEquals(bytes(0xa5, 0xf1, 0xaa, 0x55, 0x27, 0, 0, 0x10, 0, 0, 0, 0, 0xcc, 0xf1, 0xaa, 0x65, 0x55, 0xf0, 0x55, 0xaa),
				SMBLMessage.createMessage(0x10000027, null, 0, 0).getByteArray());
		// 200000001 = 0x0BEBC201, so the data bytes are 01 c2 eb 0b.
		byte[] version = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(200000001).array();
		SMBLMessage reply = SMBLMessage.createMessage(0x10000028, version, 0, 4);
		// The checksum is 0x55aaf1a5 + 0x10000028 + 4 + 0x0BEBC201 = 0x7196B3D2, which goes out as
		// d2 b3 96 71.
		assertArrayEquals(bytes(0xa5, 0xf1, 0xaa, 0x55, 0x28, 0, 0, 0x10, 4, 0, 0, 0, 0x01, 0xc2, 0xeb, 0x0b, 0xd2, 0xb3, 0x96, 0x71, 0x55, 0xf0, 0x55, 0xaa),
				reply.getByteArray());
		assertEquals(0, reply.verify());
	}

	@Test
	public void receiverCutsFramesAndDropsBrokenOnes()
	{
		byte[] a = SMBLMessage.createMessage(0x10000012, bytes(1, 0, 0xff, 0xff), 0, 4).getByteArray();
		byte[] b = SMBLMessage.createMessage(0x1000000F, null, 0, 0).getByteArray();
		byte[] bad = SMBLMessage.createMessage(0x10000012, bytes(2, 0, 0xff, 0xff), 0, 4).getByteArray();
		// Byte 12 is the first data byte, after the 4-byte start code, the 4-byte command and the
		// 4-byte length.
		bad[12] = 3; // data changed, checksum not

		// noise before a frame, a frame split over two reads
		byte[] stream = concat(bytes(1, 2, 3), a, b);
		// This is 3 noise bytes, all of a, and the first 7 bytes of b. Only a comes out, and the
		// partial b is held until the next call.
		SMBLMessage[] first = SMBLMessage.createFromRecvBuffer(stream, 3 + a.length + 7);
		assertEquals(1, first.length);
		assertEquals(0x10000012, first[0].getCommand());
		assertEquals(1, first[0].getBuffer().get(12));
		byte[] rest = new byte[b.length - 7];
		System.arraycopy(b, 7, rest, 0, rest.length);
		// The rest has no start code of its own, so b can only be rebuilt from the 7 bytes kept by
		// the call before.
		SMBLMessage[] second = SMBLMessage.createFromRecvBuffer(rest, rest.length);
		assertEquals(1, second.length);
		assertEquals(0x1000000F, second[0].getCommand());

		// a frame whose checksum does not match is dropped, the next one is kept
		byte[] both = concat(bad, b);
		SMBLMessage[] third = SMBLMessage.createFromRecvBuffer(both, both.length);
		assertEquals(1, third.length);
		assertEquals(0x1000000F, third[0].getCommand());
		// A checksum mismatch makes parsePacket return null.
		assertNull(SMBLMessage.parsePacket(bad, bad.length));

		// a frame at the start of a larger, reused receive buffer is copied out of it
		byte[] buffer = concat(a, new byte[16]);
		SMBLMessage parsed = SMBLMessage.parsePacket(buffer, a.length);
		assertNotNull(parsed);
		// The frame still reads correctly after the source buffer is cleared, so parsePacket keeps
		// its own bytes.
		Arrays.fill(buffer, (byte) 0);
		assertArrayEquals(a, parsed.getByteArray());
		assertEquals(0x10000012, parsed.getCommand());
	}
}

/*
 * Checks two byte-level receive pieces. SMBLMessage.createFromRecvBuffer must rebuild a packet
 * that arrives in two reads behind noise, and ByteCircularBuffer must keep FIFO order when its
 * data wraps past the array end and when a push would overflow it.
 */
package com.renritro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.welsano.SMBLMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.BufferOverflowException;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteCircularBufferTest {

	/** Interface receive path: a packet split over two reads, behind line noise, comes out whole. */
	@Test
	public void smblPacketSplitOverReadsIsParsed() {
		byte[] payload = { 1, 2, 3, 4, 5, 6, 7, 8 };
		byte[] packet = SMBLMessage.createMessage(0x1234, payload, 0, payload.length).getByteArray();
		byte[] first = new byte[3 + 10];
		System.arraycopy(packet, 0, first, 3, 10); // 3 bytes of noise, then the first part

		// The 13-byte first read holds no whole packet, so no message comes back yet.
		assertEquals(0, SMBLMessage.createFromRecvBuffer(first, first.length).length);
		// Only the bytes from index 10 on are passed here. The whole packet can come back only if
		// the first call kept its partial bytes until this call.
		SMBLMessage[] got = SMBLMessage.createFromRecvBuffer(java.util.Arrays.copyOfRange(packet, 10, packet.length), packet.length - 10);

		assertEquals(1, got.length);
		assertArrayEquals(packet, got[0].getByteArray());
	}

	@Test
	public void fifoOrderAcrossWrapAndOverflow() {
		ByteCircularBuffer buf = new ByteCircularBuffer(8, ByteOrder.BIG_ENDIAN);
		buf.pushBytes(new byte[] { 9, 9, 9, 9, 9, 9 }, 0, 6);
		buf.drawBytes(5);
		// Six bytes pushed and five drawn leave one 9, and the seven new bytes fill the capacity
		// of 8, so the contents are 9,0,1,2,3,4,5,6.
		buf.pushBytes(new byte[] { 0, 1, 2, 3, 4, 5, 6 }, 0, 7); // wraps around the array end

		assertEquals(8, buf.size());
		assertEquals(0x09000102, buf.getInt(0));
		// Searching from index 2, the pair 3,4 starts at index 4 of 9,0,1,2,3,4,5,6.
		assertEquals(4, buf.findopt(2, new byte[] { 3, 4 }));
		try {
			buf.pushBytes(new byte[] { 7 }, 0, 1);
			fail("overflow");
		} catch (BufferOverflowException e) {
			// 넘치는 push 는 버퍼를 바꾸지 않는다
		}

		// Drawing the last 9 leaves 0..6 at indices 0..6, and the reads below expect
		// positionInitialize to keep them there.
		buf.drawBytes(1);
		buf.positionInitialize();
		byte[] out = new byte[7];
		buf.getBytes(0, out, 0, 7);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6 }, out);
		assertEquals(0x00010203, buf.getInt(0));
	}
}

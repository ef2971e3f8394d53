/*
 * Frames commands for a wireless sensor link and parses the replies. An outgoing message puts a
 * command byte, its parameters and a checksum into a 12-byte body, Base64-encodes the body and
 * wraps it in STX and ETX markers. getByteArray builds that packet once and caches it. Incoming
 * bytes collect in WirelessSensorMessageRecvParser, whose createFromRecvBuffer finds one framed
 * packet, decodes it and hands it to parseMessage. parseMessage checks the checksum and turns the
 * body into a command plus a parameter array whose shape depends on the command.
 */
package com.welsano;

import android.util.Base64;
import android.util.Log;

import com.renritro.common.ByteCircularBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

public class WirelessSensorMessage {
	/**
	 * Frame start marker; findopt searches the receive buffer for this pair, and getByteArray
	 * writes it first.
	 */
	public static final byte[] STX = { 123, 123 };
	public static final byte[] ETX = { 125, 125 };
	/**
	 * The same value is passed to both Base64.encode and Base64.decode, so sending and receiving
	 * use identical options.
	 */
	private static final int	BASE64_FLAG		= 19;	// Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE

	/**
	 * Wire packet length: 2 STX bytes + 16 encoded bytes + 2 ETX bytes = 20.
	 */
	private static final int	PACKET_SIZE			= 20;
	/**
	 * Only frames whose gap between STX and ETX is exactly this many bytes are decoded.
	 */
	private static final int	ENCODED_BODY_SIZE	= 16;
	/**
	 * The body is 12 bytes: the command at index 0, payload in 1..10 and the checksum at 11.
	 * Because 12 is a multiple of 3, Base64 turns it into exactly 16 characters with no padding.
	 */
	private static final int	BODY_SIZE			= PACKET_SIZE - 8;

	// 측정간격 무선패킷
	private static final short	MEASURE_INTERVAL_MS_MAX	= 10000;
	private static final short	MEASURE_INTERVAL_MS_MIN	= 10;

	/**
	 * Value is the byte carried at body index 0; lower-case letters mark replies to the upper-case
	 * requests.
	 */
	public static enum Command {
		// Wireless Commands!

		REQ_NAME((byte) 'N', 'N'), ACK_NAME((byte) 'n', 'n'),

		REQ_SNAPSHOT((byte) 'S', 'S'), ACK_SNAPSHOT((byte) 's', 's'), ACK_MULTI_SNAPSHOT((byte) 't', 't'), ACK_MULTI_SNAPSHOT_FULL_UNIT((byte) 'u', 'u'),

		REQ_MEASURE((byte) 'M', 'M'), ACK_MEASURE((byte) 'm', 'm'),

		REQ_WRITE_REG((byte) 'W', 'W'), ACK_WRITE_REG((byte) 'w', 'w'),

		REQ_READ_REG((byte) 'R', 'R'), ACK_READ_REG((byte) 'r', 'r'),

		REQ_USER_CALIBRATION((byte) 'C', 'C'), ACK_USER_CALIBRATION((byte) 'c', 'c'),

		REQ_RESET_USER_CALIBRATION((byte) 'X', 'X'), ACK_RESET_USER_CALIBRATION((byte) 'x', 'x'),

		ACK_CMD_FORKD((byte) 'R', '^'),

		REQ_READ_FIRMWARE_VERSION((byte) 'V', 'V'), ACK_READ_FIRMWARE_VERSION((byte) 'v', 'v'),

		REQ_USER_SENSOR_SETUP((byte) 'P', 'P'), ACK_USER_SENSOR_SETUP((byte) 'p', 'p');

		public final byte Value;
		public final char CharValue;

		Command(byte value, char chValue) {
			Value = value;
			CharValue = chValue;
		}

		/**
		 * Searches in declaration order, so the first match wins: byte 'R' yields REQ_READ_REG,
		 * never ACK_CMD_FORKD. An unknown byte returns null, which parseMessage rejects.
		 */
		public static Command valueOf(byte value) {
			for (Command c : Command.values()) {
				if (c.Value == value) {
					return c;
				}
			}
			return null;
		}

	}

	/**
	 * Shared request with no parameters; because getByteArray caches, every send of it reuses one
	 * array.
	 */
	public static final WirelessSensorMessage REQ_SNAPSHOT = new WirelessSensorMessage(Command.REQ_SNAPSHOT, new Object[] {});

	public final Command	Cmd;
	public final Object[]	Params;

	public WirelessSensorMessage(Command cmd, Object... params) {
		Cmd = cmd;
		Params = params;
	}

	/**
	 * Sums the bytes in [start, end) with byte arithmetic, so the total wraps: 77 + 100 = 177 is
	 * stored as -79.
	 */
	private static byte calcCheckSum(byte[] buffer, int start, int end) {
		byte nCheckSum = 0;
		for (int i = start; i < end; i++) {
			nCheckSum += buffer[i];
		}
		return nCheckSum;
	}

	private static WirelessSensorMessage parseMessage(byte[] packet) {

		// The checksum covers bytes 0..10 and must equal byte 11, the same rule getByteArray uses
		// when it fills the checksum.
		if (calcCheckSum(packet, 0, BODY_SIZE - 1) != packet[BODY_SIZE - 1]) {
			Log.e("packet/read", "무선패킷 CheckSum 이 맞지 않는다!!");
			return null;
		}

		Command cmd = Command.valueOf(packet[0]);
		if (cmd == null) {
			Log.e("packet/read", "cmd 가 정의되지 않은 cmd 이다");
			return null;
		}

		Object[] params = null;
		switch (cmd) {
			case REQ_NAME:
			case REQ_SNAPSHOT:
			case REQ_MEASURE:
			case REQ_WRITE_REG:
			case REQ_READ_REG:
			case REQ_USER_CALIBRATION:
			case ACK_USER_CALIBRATION:
			case REQ_RESET_USER_CALIBRATION:
			case ACK_RESET_USER_CALIBRATION:
			case REQ_READ_FIRMWARE_VERSION:
			case REQ_USER_SENSOR_SETUP:
			case ACK_USER_SENSOR_SETUP:
				break;

			case ACK_WRITE_REG:
				// The register byte comes from index 1; the flag is true for any nonzero byte 2.
				params = new Object[] { packet[1], packet[2] != 0 };
				break;

			case ACK_SNAPSHOT:
			case ACK_MULTI_SNAPSHOT:
			case ACK_MULTI_SNAPSHOT_FULL_UNIT:
			case ACK_MEASURE:
				// Copies the 9 payload bytes at indices 2..10 into a 12-byte buffer, sets it
				// little-endian and rewinds it. Params are {9, buffer}, so readers must stop at
				// that length, not at the buffer's capacity.
				ByteBuffer byteBufferPacket = ByteBuffer.allocate(BODY_SIZE);
				byteBufferPacket.put(packet, 2, BODY_SIZE - 3);
				byteBufferPacket.order(ByteOrder.LITTLE_ENDIAN);
				byteBufferPacket.position(0);

				params = new Object[] { (byte) (BODY_SIZE - 3), byteBufferPacket };
				break;
			case ACK_READ_FIRMWARE_VERSION:
			case ACK_NAME:
				byte[] buffers = new byte[BODY_SIZE - 3];
				System.arraycopy(packet, 2, buffers, 0, BODY_SIZE - 3);
				// Uses the platform default charset; any zero bytes in the 9-byte field remain as
				// characters in the string.
				String szRet = new String(buffers);			// version, name

				params = new Object[] { (byte) (BODY_SIZE - 3), szRet };
				break;

			case ACK_READ_REG:
				byte[] regData = new byte[BODY_SIZE - 3];
				System.arraycopy(packet, 2, regData, 0, BODY_SIZE - 3);
				// Params are the register byte and a new 9-byte copy of the payload.
				params = new Object[] { packet[1], regData };
				break;
			default:
				// Any command not listed above lands here, including ACK_CMD_FORKD, so each new
				// enum constant needs a case.
				throw new InvalidParameterException("Enum 타입이 추가 되면 여기도 수정해야 합니다.");
		}

		return new WirelessSensorMessage(cmd, params);
	}

	private byte[]	mBuffer;

	/**
	 * The array is built on the first call only. Later changes to Params do not change it, and
	 * every caller gets the same array.
	 */
	public byte[] getByteArray() {
		if (mBuffer == null) {
			// 패킷 설정
			mBuffer = new byte[PACKET_SIZE];

			// 바디 정보
			byte[] body = new byte[BODY_SIZE];
			body[0] = Cmd.Value;

			ByteBuffer buffer = ByteBuffer.wrap(body);
			// Request parameters are written big-endian, unlike the little-endian view
			// parseMessage gives to replies.
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.position(1);

			// Commands without a case, including the other reply types, send just the command
			// byte, with zeros up to the checksum.
			switch (Cmd) {
				case REQ_SNAPSHOT:
				case REQ_NAME:
				case REQ_READ_FIRMWARE_VERSION:
				case ACK_USER_CALIBRATION:
					break;

				case REQ_MEASURE:
					// The interval goes in as a short at indices 1..2; for example, 1000 is
					// written as 0x03, 0xE8.
					buffer.putShort(((Short) Params[0]).shortValue());
					break;

				case REQ_READ_REG:
					buffer.put(((Byte) Params[0]).byteValue());
					break;

				case REQ_WRITE_REG:
					buffer.put(((Byte) Params[0]).byteValue());
					// Up to 9 data bytes fit before the checksum slot. A 10th byte lands on index
					// 11 and is overwritten by the checksum; more than that throws
					// BufferOverflowException.
					buffer.put(((byte[]) Params[1]));
					break;

				case REQ_USER_CALIBRATION:
					buffer.putFloat(((Float) Params[0]).floatValue());
					break;
				case REQ_USER_SENSOR_SETUP:
					// The two big-endian ints fill indices 1..8.
					buffer.putInt(((Integer) Params[0]));
					buffer.putInt(((Integer) Params[1]));
					break;
			}

			// 바디정보 마지막 byte 는 checksum
			body[BODY_SIZE - 1] = calcCheckSum(body, 0, BODY_SIZE - 1);
			// The 12 body bytes become 16 characters, so STX + 16 + ETX fills the 20-byte mBuffer
			// exactly.
			byte[] encoded = Base64.encode(body, BASE64_FLAG);

			ByteBuffer bufferPacket = ByteBuffer.wrap(mBuffer);
			bufferPacket.order(ByteOrder.LITTLE_ENDIAN);
			bufferPacket.put(STX);
			bufferPacket.put(encoded);
			bufferPacket.put(ETX);
		}

		return mBuffer;
	}

	/**
	 * Extracts at most one framed message per createFromRecvBuffer call. It returns null when the
	 * next frame is incomplete, the wrong size, or fails decoding or its checks.
	 */
	public static class WirelessSensorMessageRecvParser extends ByteCircularBuffer {
		private byte[]	  encodebuffer;

		public WirelessSensorMessageRecvParser(int size) {
			super(size, ByteOrder.BIG_ENDIAN);

			// Reused scratch space for the 16 encoded characters of one frame.
			encodebuffer = new byte[ENCODED_BODY_SIZE];
		}

		public WirelessSensorMessage createFromRecvBuffer() {
			int startPos = findopt(0, STX); // 0번에서부터 STX의 위치를 찾음
			// ETX is searched from the found STX onward, so the encoded body lies between the two
			// markers.
			int endPos = findopt(startPos, ETX); // startPos에서부터 ETX 위치를 찾음

			WirelessSensorMessage msg = null;

			// 정해진 크기외에는 모두 무시
			int msgSize = endPos - (startPos + STX.length);
			// For example, STX at 0 and ETX at 18 gives 18 - (0 + 2) = 16, a full frame; any other
			// distance is skipped without decoding.
			if (msgSize == ENCODED_BODY_SIZE) {
				getBytes(startPos + STX.length, encodebuffer, 0, ENCODED_BODY_SIZE);
				try {
					byte[] buffer = Base64.decode(encodebuffer, BASE64_FLAG);
					// parseMessage reads up to index 11, so decoded bodies shorter than 12 bytes
					// are logged and dropped instead.
					if (buffer.length >= BODY_SIZE) {
						msg = WirelessSensorMessage.parseMessage(buffer);
					} else {
						Log.e("kbm", "Invalid decoded size: " + buffer.length + " (expected: " + BODY_SIZE + ") startPos: " + startPos + " endPos: " + endPos);
					}
				} catch (IllegalArgumentException e) {
					Log.e("kbm", "Base64 decode error, clearing buffer", e);
					// Discards every buffered byte, including any later frames, so parsing
					// restarts on fresh input.
					clear(); // Clear the buffer to recover
				}
			}
			if (endPos > 0) {// 1개 이상 파싱처리 된거
				// Consumes input through the end of ETX whether or not the frame was valid, so a
				// bad frame is not parsed again.
				drawBytes(endPos + ETX.length);
			}
			if (isAlmostUsed()) { // 데이터 자체가 남아있는 게 별로 없을 경우는
									// 앞으로 이동!
				positionInitialize();
			}

			return msg;
		}
	}
}

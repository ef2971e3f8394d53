package com.welsano;

import android.util.Log;
import android.util.Pair;

import com.renritro.common.ByteCircularBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Wraps one frame in a little-endian buffer whose capacity equals the frame length; length(), the
 * checksum position and verify all rely on that.
 */
public class SMBLMessage {

	/*
	 * ####################################################################################
	 * Start Code (4 Byte) | Command (4 byte) | Data Field Size (4 Byte) | Data Field | Check Sum (4 Byte) | End Code (4 Byte)
	 * min 20 byte , Data Field Size : 0 , max 4096 byte , Data Field Size : 4076
	 * ####################################################################################
	 */

	private static class SMBLMessageResvParser extends ByteCircularBuffer {

		public SMBLMessageResvParser(int size, ByteOrder order) {
			super(size, order);
		}

		public int findStartCode() {
			int length = this.size();

			for (int i = 0; i < length - 4; i++) {
				int data = this.getInt(i);
				if (PACKET_START_CODE == data) {
					return i;
				}
			}
			return -1;
		}

		/**
		 *
		 * @return first: 0 on success, otherwise error code second: packet buffer on success, otherwise null
		 */
		public Pair<Integer, ByteBuffer> detectPacket() {

			// Fewer than 20 bytes cannot hold even an empty frame; -1 here has the same value as
			// ERRNO_PARSE_PACKETSIZE_TOO_SMALL.
			if (this.size() < SMBLMessage.MIN_PACKETSIZE) {
				return new Pair<Integer, ByteBuffer>(-1, null); // nothing to do !
			}
			// Assumes a frame starts at offset 0, so the size field sits at offset 8, after start
			// code and command.
			int data_fildsize = this.getInt(8); // data size
			if (0 <= data_fildsize && SMBLMessage.MAX_PACKET_DATA_SIZE >= data_fildsize) { // is data size valid ?
				// Example: a data size of 8 gives a 28-byte frame.
				int packSize = data_fildsize + SMBLMessage.MIN_PACKETSIZE;

				// is buffer size enough ?
				if (SMBLMessage.MAX_PACKETSIZE < packSize) {
					Log.e("Critical", "Packet Size Is Too Huge !! " + packSize);
					return new Pair<Integer, ByteBuffer>(ERRNO_PARSE_PACKETSIZE_TOO_HUGE, null);
				}

				if (this.size() >= packSize) {
					ByteBuffer message = ByteBuffer.allocate(packSize);
					message.order(ByteOrder.LITTLE_ENDIAN);
					// Bytes are copied out but never drawn; this method leaves the ring buffer
					// unchanged on every path.
					this.getBytes(0, message.array(), 0, packSize);
					return new Pair<Integer, ByteBuffer>(0, message);
				}
				// The size is valid, but not all bytes have arrived yet.
				return new Pair<Integer, ByteBuffer>(ERRNO_PARSE_PARTIAL_PACKET, null);
			} else {
				return new Pair<Integer, ByteBuffer>(ERRNO_PARSE_INVALID_DATA_SIZE, null);
			}
		}

		/**
		 * 완전한 패킷을 찾습니다. 그리고 해당 패킷과 그 패킷 이전의 데이터는 ring_buffer 에서 제거합니다. 패킷의 처음 부분은 PACKET_START_CODE 로
		 * 시작하고, 패킷의 마지막부분은 PACKET_END_CODE 입니다.
		 *
		 * @return 패킷이 없는경우 null 을 돌려주고, 패킷이 있는경우 패킷 하나를 돌려줍니다.
		 */
		public ByteBuffer findPacket_simple_and_draw() {
			int length = this.size();

			// The frame length comes from the first end code after a start code, not from the data
			// size field; verify then checks that span.
			for (int i = 0; i < length - 3; i++) {

				// 1. Packet-Start-Code 를 찾음
				if (PACKET_START_CODE == this.getInt(i)) {

					// 2. Packet-End-Code 를 찾음
					int j;
					// The search begins 8 bytes in, past start code and command. An empty-payload
					// frame at i=0 ends at j=16, so packSize is 20.
					for (j = (i + 8); j < length - 3; j++) {

						if( PACKET_END_CODE == this.getInt(j) ){

							// 찾음 !!
							int packSize = (j + 4) - i;
							ByteBuffer message = ByteBuffer.allocate(packSize);
							message.order(ByteOrder.LITTLE_ENDIAN);
							this.getBytes(i, message.array(), 0, packSize);

							// Removes everything up to and including the end code, so junk before
							// the start code goes as well.
							_recvParser.drawBytes(j + 4); // 찾은 패킷과 그 이전의 모든 데이터 제거 !!
							return message;

						}

					}

					// 못찾음 ... 검색 종료
					i = j;
					// With no end code nothing is drawn, so a partial frame stays buffered until
					// more bytes are pushed; j has already hit the end, so the outer loop stops.
					continue;
				}

			}
			return null;
		}

	}

	/**
	 * Start code, command, size, checksum and end code at 4 bytes each: 5 × 4 = 20.
	 */
	public static final int MIN_PACKETSIZE = 20;
	public static final int MAX_PAYLOAD = 4096;
	public static final int MAX_PACKETSIZE = 4096;
	/**
	 * 4096 - 20 = 4076 bytes of data at most.
	 */
	public static final int MAX_PACKET_DATA_SIZE = MAX_PACKETSIZE - MIN_PACKETSIZE;
	/**
	 * Capacity of the receive ring buffer: 262144 bytes.
	 */
	public static final int MAX_MSG_QUE_SIZE = 1024 * 256;

	public static final int PACKET_START_CODE = (0x55aaf1a5); // 1437266341
	public static final int PACKET_END_CODE = (0xaa55f055); // -1437208491

	/**
	 * The start code's bytes in little-endian wire order, lowest byte first.
	 */
	public static final byte PACKET_START_CODE_BYTE1 = (byte) 0xa5;
	public static final byte PACKET_START_CODE_BYTE2 = (byte) 0xf1;
	public static final byte PACKET_START_CODE_BYTE3 = (byte) 0xaa; // 170 //-86
	public static final byte PACKET_START_CODE_BYTE4 = (byte) 0x55; // 85

	/**
	 * The end code's bytes in little-endian wire order, lowest byte first.
	 */
	public static final byte PACKET_END_CODE_BYTE1 = (byte) 0x55; // 85
	public static final byte PACKET_END_CODE_BYTE2 = (byte) 0xf0; // 240
	public static final byte PACKET_END_CODE_BYTE3 = (byte) 0x55; // 85
	public static final byte PACKET_END_CODE_BYTE4 = (byte) 0xaa; // 170 //-86

	//////////////////////////////////////////////////////////////////////////////////////////////

	public static final int A_OPEN = 1313165391;
	public static final int A_CLSE = 1163086915;
	public static final int A_WRTE = 1163154007;
	public static final int A_OKAY = 1497451343;
	public static final int A_VERSION = 0x01000000;

	public static final int ERRNO_PARSE_PACKETSIZE_TOO_SMALL = -1;
	public static final int ERRNO_PARSE_PACKETSIZE_INVALID = -2;
	public static final int ERRNO_PARSE_PACKETSIZE_TOO_HUGE = -3;
	public static final int ERRNO_PARSE_START_CODE_NOT_EXIST = -4;
	public static final int ERRNO_PARSE_INVALID_STARTCODE = -5;
	public static final int ERRNO_PARSE_INVALID_ENDCODE = -6;
	public static final int ERRNO_PARSE_INVALID_CHECKSUM = -7;
	public static final int ERRNO_PARSE_PARTIAL_PACKET = -8;
	public static final int ERRNO_PARSE_INVALID_DATA_SIZE = -9;

	//////////////////////////////////////////////////////////////////////////////////////////////

	private static SMBLMessageResvParser _recvParser = new SMBLMessageResvParser(MAX_MSG_QUE_SIZE, ByteOrder.LITTLE_ENDIAN);

	private final ByteBuffer mBuffer;

	/**
	 * Only the command is kept; size and checksum are rebuilt for the new payload.
	 */
	public static SMBLMessage copyAndChangePayload(SMBLMessage source, byte msg[]) {
		return new SMBLMessage(source.getCommand(), msg, 0, msg.length);
	}

	private SMBLMessage(ByteBuffer buffer) {
		mBuffer = buffer;
	}

	private SMBLMessage(int command, byte msg[], int offset, int msgSize) {

		mBuffer = ByteBuffer.allocate(SMBLMessage.MIN_PACKETSIZE + msgSize);
		mBuffer.order(ByteOrder.LITTLE_ENDIAN);

		mBuffer.putInt(PACKET_START_CODE);
		mBuffer.putInt(command);
		mBuffer.putInt(msgSize);

		int checkSum = 0;
		if (0 < msgSize) {
			// If msg is null or too short for offset+msgSize, the payload is zero-filled and the
			// checksum stays 0, so the frame keeps its declared size.
			if (null != msg && offset + msgSize <= msg.length) {
				mBuffer.put(msg, offset, msgSize);
				// Absolute reads ignore the position, so the sum can be taken while the buffer is
				// only filled up to the payload.
				checkSum = computeCheckSum();
			} else {
				Log.e("SMBLMessage", "buffer is null or buffer size is too small !!!");
				checkSum = 0;
				for (int i = 0; i < msgSize; i++) {
					mBuffer.put((byte) 0);
				}
			}
		} else {
			checkSum = computeCheckSum();
		}

		mBuffer.putInt(checkSum);
		mBuffer.putInt(PACKET_END_CODE);

	}

	@Override
	public String toString() {
		// Decodes the raw frame, binary codes included, with the platform default charset.
		return new String(mBuffer.array());
	}

	public byte[] getByteArray() {
		// This is the backing array itself, so writes to it change this message.
		return mBuffer.array();
	}

	public ByteBuffer getBuffer() {
		return mBuffer;
	}

	public int length() {
		return mBuffer.capacity();
	}

	public int contentLength() {
		return length() - SMBLMessage.MIN_PACKETSIZE;
	}

	public int getCommand() {
		return mBuffer.getInt(4);
	}

	public int getCheckSum() {
		// The checksum sits just before the 4-byte end code.
		return mBuffer.getInt(length() - 8);
	}

	public int computeCheckSum() {
		return computeCheckSum(mBuffer);
	}

	public int verify() {
		return verify(mBuffer);
	}

	//////////////////////////////////////////////////// static helper ////////////////////////////////////////////////////

	private static int computeCheckSum(ByteBuffer buffer) {
		int cksum = 0;
		// Sums 32-bit words from offset 0 up to the checksum slot, wrapping on overflow. A 20-byte
		// frame sums start code + command + size (0).
		int numInts = buffer.capacity() - 8; // CHECKSUM 앞까지
		for (int i = 0; i < numInts; i += 4) {
			cksum += (int) buffer.getInt(i);
		}
		return cksum;
	}

	private static int verify(ByteBuffer buffer) {
		int size = buffer.capacity();
		// The size checks come first so that the reads at size-4 and size-8 stay in bounds.
		if (size < MIN_PACKETSIZE) {
			return ERRNO_PARSE_PACKETSIZE_TOO_SMALL;
		}

		if (0 != (size % 4)) { // SIZE 는 INT 4 BYTE 배수의 크기여야 함
			return ERRNO_PARSE_PACKETSIZE_INVALID;
		}

		// 1. Packet-Start-Code 를 찾음
		if (PACKET_START_CODE != buffer.getInt(0)) {
			return ERRNO_PARSE_INVALID_STARTCODE;
		}

		// 2. Packet-End-Code 를 찾음
		if (PACKET_END_CODE != buffer.getInt(size - 4)) {
			return ERRNO_PARSE_INVALID_ENDCODE;
		}

		// 3. checksum 을 체크
		if (buffer.getInt(size - 8) != computeCheckSum(buffer)) {
			return ERRNO_PARSE_INVALID_CHECKSUM;
		}

		return 0; // success
	}

	/**
	 * single thread
	 *
	 * 한 쓰레드에서만.
	 */
	public static SMBLMessage[] createFromRecvBuffer(byte[] readBuffer, int len) {

		// 파라미터로 받은 읽은 버퍼 자료를 ring-buffer 에 넣음. // push !!
		_recvParser.pushBytes(readBuffer, 0, len);

		// The parser is one static ring buffer shared by all callers, which is why this must stay
		// on one thread.
		ArrayList<SMBLMessage> packets = new ArrayList<SMBLMessage>(); // Packets,out data
		do {
			// Each frame found has already been drawn from the ring buffer, so one that fails
			// verify is dropped, not retried.
			ByteBuffer temp = _recvParser.findPacket_simple_and_draw();
			if (null == temp) { break; }

			SMBLMessage packet = new SMBLMessage(temp); // no copy , 단순 버퍼 재사용
			int verifyResult = packet.verify();
			if (verifyResult < 0) {
				switch (verifyResult) {
					case -6:
						Log.e("packet/error", "Start Code 는 찾았는데 End Code 가 없다! 패킷의 중간이 손실되었을 가능성이 높다!");
						break;
					case -7:
						Log.e("packet/error", "Start Code 와 End Code 는 확인했는데, CheckSum 이 비정상이다. 패킷 중간에 변조가 발생했다!");
						break;
					case -5:
						Log.e("packet/error", "위에서 확인했으니 이런일이 발생하면 안된다!. Start Code 가 비정상입니다.!");
						break;
					case -2:
					case -1:
						Log.e("packet/error", "위에서 확인했으니 이런일이 발생하면 안된다!. Packet 의 크기가 비정상입니다.!");
					default:
						break;
				}
			} else {
				packets.add(packet);
			}

		} while (true); // END of find

		// 함수 리턴타입의 배열 타입과 맞추기 위하여 생성한 ArrayList 를 복사해서 돌려준다.
		SMBLMessage[] out_datas = new SMBLMessage[packets.size()];
		out_datas = (SMBLMessage[]) (packets.toArray(out_datas));

		return out_datas;

	}// createFromRecvBuffer

	/**
	 * 패킷 하나를 검사하여 생성합니다. 검사에 실패하면 null 을 돌려줍니다.
	 *
	 * @param data
	 * @param dataSize
	 * @return
	 */
	public static SMBLMessage parsePacket(byte[] data, int dataSize) {

		// slice gives a buffer of capacity dataSize starting at index 0, because verify takes the
		// frame size from capacity, not from data.length.
		ByteBuffer temp = ByteBuffer.wrap(data, 0, dataSize).slice();
		temp.order(ByteOrder.LITTLE_ENDIAN);

		int verifyResult = verify(temp);

		if (0 == verifyResult) {
			// Copied into its own buffer so the message does not share the caller's array.
			ByteBuffer mybuf = ByteBuffer.allocate(dataSize);
			mybuf.order(ByteOrder.LITTLE_ENDIAN);
			mybuf.put(data, 0, dataSize);
			return new SMBLMessage(mybuf);
		} else {
			return null;
		}
	}

	/**
	 * 패킷 하나를 생성합니다.
	 *
	 * @param command
	 * @param msg
	 *            command 에서 요구되는 패킷데이터임.
	 * @param offset
	 * @param length
	 * @return
	 */
	public static SMBLMessage createMessage(int command, byte msg[], int offset, int length) {
		return new SMBLMessage(command, msg, offset, length);
	}

}

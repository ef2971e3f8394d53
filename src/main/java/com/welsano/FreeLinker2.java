/*
 * Bridges the base SMBL link to an interface that takes firmware transfer as text packets.
 * writeBytes sends each outgoing SMBL message unchanged, except the three firmware transfer
 * queries, which it rebuilds as KDASCIIPacket commands and records in mWaitAsciiAck. While that
 * field is non-zero, addMsgSmartLinkerQueue gathers the incoming bytes as text until a {...} reply
 * is complete. It then turns the reply into the SMBL ack the sender expects, so code above this
 * class keeps working with SMBL packets. Each firmware query must therefore get its reply before
 * the next one is sent.
 */
package com.welsano;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FreeLinker2 / MAX cube tab+ 블루투스 인터페이스.
 * SMBL 패킷은 SmartLinker 처럼 그대로 보내고, 펌웨어 전송(0x1000001B/1F/1D)만 KDASCIIPacket 으로 바꿔 보낸다.
 * 인터페이스의 ASCII 응답 {CMD=..} 은 기다리는 SMBL ack 으로 바꿔 수신큐에 넣는다.
 */
public class FreeLinker2 extends SmartLinker {
	private static final String TAG = "FreeLinker2";

	private final BluetoothType mType;
	/**
	 * Set by writeBytes and cleared by addMsgSmartLinkerQueue once the reply has been turned into
	 * an ack.
	 */
	private int mWaitAsciiAck = 0;	// ASCII 응답을 기다리는 SMBL 명령의 ack, 0 이면 없음
	private final StringBuilder mAsciiBuffer = new StringBuilder();

	public FreeLinker2(Context c, SMBLInterface smblInterface, String deviceName, int deviceinterface, String remoteDeviceName) {
		super(c, smblInterface, deviceName, deviceinterface, remoteDeviceName);
		mType = BluetoothType.values()[deviceinterface];
	}

	@Override
	public InterfaceType getDeviceType() {
		return mType == BluetoothType.MAX_CUBE_TAB_PLUS ? InterfaceType.MAX_CUBE_TAB_PLUS : InterfaceType.FREELINKER2;
	}

	@Override
	public int writeBytes(byte[] arr, int arrLength, I2C_IoTimeEventDesc eventDesc) {
		SMBLMessage pck = SMBLMessage.parsePacket(arr, arrLength);
		if (pck == null) {
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}
		KDASCIIPacket ascii;
		ByteBuffer data = pck.getBuffer();
		switch (pck.getCommand()) {
		case SMBLInterface.MTSYNC_CMD_OSUPDATE_INIT_QUERY: // 펌웨어 전송 시작
			ascii = new KDASCIIPacket(KDASCIIPacket.COMMAND.CMD_SET_FIRMWARE_DOWN_START);
			mWaitAsciiAck = SMBLInterface.MTSYNC_CMD_OSUPDATE_INIT_ACK;
			break;
		case SMBLInterface.MTSYNC_CMD_OSUPDATE_WRITE_QUERY: // 펌웨어 블록: block 번호, block 크기, block
			// The payload gives the block size as an int at byte 16 and the block bytes from byte
			// 20. For a size of 512, bytes 20 to 531 are copied and sent as Base64, with the block
			// number read from byte 12.
			byte[] block = new byte[data.getInt(16)];
			System.arraycopy(data.array(), 20, block, 0, block.length);
			ascii = new KDASCIIPacket(KDASCIIPacket.COMMAND.CMD_SET_FIRMWARE_DOWN_BIN,
					new Pair<>(KDASCIIPacket.MSG_PARAM_INT, "" + data.getInt(12)),
					new Pair<>(KDASCIIPacket.MSG_PREFIX_STR_BASE64, Base64.encodeToString(block, Base64.NO_WRAP)));
			mWaitAsciiAck = SMBLInterface.MTSYNC_CMD_OSUPDATE_WRITE_ACK;
			break;
		case SMBLInterface.MTSYNC_CMD_OSUPDATE_END_QUERY: // 펌웨어 전송 끝: 버전, byte 합, 크기
			ascii = new KDASCIIPacket(KDASCIIPacket.COMMAND.CMD_SET_FIRMWARE_DOWN_END,
					new Pair<>(KDASCIIPacket.MSG_PARAM_INT, "" + data.getInt(16)),
					new Pair<>(KDASCIIPacket.MSG_PARAM_INT, "" + data.getInt(20)));
			mWaitAsciiAck = SMBLInterface.MTSYNC_CMD_OSUPDATE_END_ACK;
			break;
		default:
			// Every other command goes out as the original SMBL bytes.
			return write(arr, 0, arrLength, 0);
		}
		byte[] buffer = ascii.getBuffer();
		return write(buffer, 0, buffer.length, 0);
	}

	@Override
	protected synchronized void addMsgSmartLinkerQueue(byte[] msg, int length) {
		if (mWaitAsciiAck == 0) {
			super.addMsgSmartLinkerQueue(msg, length);
			return;
		}
		// Replies can arrive in pieces, so text builds up until a closing brace follows the first
		// opening brace.
		mAsciiBuffer.append(new String(msg, 0, length));
		int start = mAsciiBuffer.indexOf("{");
		int end = mAsciiBuffer.indexOf("}", start);
		if (start < 0 || end < 0) {
			return;
		}
		String packet = mAsciiBuffer.substring(start + 1, end);
		// Any text after the closing brace is dropped with the rest of the buffer.
		mAsciiBuffer.setLength(0);
		KDASCIIPacket.COMMAND cmd = KDASCIIPacket.COMMAND.CMD_NONE;
		for (String property : packet.split(",")) {
			if (property.startsWith(KDASCIIPacket.PREFIX_CMD + "=")) {
				cmd = KDASCIIPacket.COMMAND.valueOf(Short.parseShort(property.substring(4).trim()));
			}
		}
		ByteBuffer param = ByteBuffer.allocate(8); // 시작 ack: side 0, version index 0
		param.order(ByteOrder.LITTLE_ENDIAN);
		SMBLMessage ack;
		if (cmd == KDASCIIPacket.COMMAND.CMD_ACK) {
			// Only the init ack carries the 8 zero bytes; the write and end acks have no payload.
			ack = SMBLMessage.createMessage(mWaitAsciiAck, param.array(), 0, mWaitAsciiAck == SMBLInterface.MTSYNC_CMD_OSUPDATE_INIT_ACK ? 8 : 0);
		} else {
			Log.e(TAG, "firmware ascii reply " + packet);
			// Any reply whose CMD is not an ack, including one with no CMD at all, becomes a
			// checksum error ack.
			ack = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_CHECKSUM_ERROR_ACK, null, 0, 0); // 기다리는 명령을 모두 실패로
		}
		// Cleared before queuing, so later bytes take the plain SMBL path again.
		mWaitAsciiAck = 0;
		super.addMsgSmartLinkerQueue(ack.getByteArray(), ack.length());
	}

	@Override
	public void userCalibrationInfo(ScSensorInfo scSensorInfo, int portIndex, double[][] calib_data_c2, boolean applysuccess) {
		// For port index 0 with applysuccess true, this sends "S{22,1,0}\r\n".
		String cmd = "S{22," + (portIndex + 1) + "," + (applysuccess ? 0 : 1) + "}\r\n";
		MBLSimpleCommand(cmd, 100, 100);
	}

	@Override
	public String MBLSimpleCommand(String cmd, int sleep_millisecond_first, int sleep_millisecond_second) {
		SystemClock.sleep(sleep_millisecond_first);
		// USB 와 같이 0x16000001 패킷에 소문자 명령(32 byte) 을 담아 보낸다.
		byte[] payload = new byte[32];
		byte[] cmdBuf = cmd.toLowerCase().trim().getBytes();
		// The trimmed, lowercased command must fit in 32 bytes, or arraycopy throws; shorter
		// commands are padded with zeros.
		System.arraycopy(cmdBuf, 0, payload, 0, cmdBuf.length);
		SMBLMessage packet = SMBLMessage.createMessage(0x16000001, payload, 0, payload.length);
		write(packet.getByteArray(), 0, packet.length(), 0);
		SystemClock.sleep(sleep_millisecond_second);
		// No reply is read, so callers always get null.
		return null;
	}
}

/*
 * Acts as a proxy device that turns binary SMBLMessage requests passed to writeBytes into short
 * text commands of the form S{...}, sends them over a Bluetooth RFCOMM socket, and builds the
 * matching reply messages itself. Those replies go on a queue, and FreeLinkerFakeDelayThread hands
 * them to addMsgSmartLinkerQueue with 50 ms between them. Bytes read by ConnectedThread are split
 * into {...} frames, and each frame is handled as an acknowledgement, a set of measured values or
 * a list of sensor ids. Measured values are scaled, buffered and sent on as 0x12003002 messages
 * once enough samples have built up. A connection is made in order: connect_step_1 starts
 * ConnectThread, which calls connect_step_2 to start the reader and the delay thread. sendCommand,
 * WaitforACK and the reader thread share ack_flg and lastRequestMessage.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

/**
 * FreeLinker.java
 *
 * smblibBluetooth와는 다름.
 * 			proxy로 역할하면서, smblibBluetooth 와 smartlinkermessage로 소통함.
 *
 * free linker:
 *			freelinker <--> sbmlibbluetooth -> smartlinker processing
 */
public class FreeLinker extends SMBLBluetoothDevice
{
	private static final String TAG = "FreeLinker";
	/**
	 * Size of both the per-read array and the reassembly buffer; when the bytes held would reach
	 * this size, everything not yet framed is thrown away.
	 */
	private	static final int FREELINKER_BUFSIZE = 8192;
	private static final int FREELINKER_SINGLE_CHANNEL_MODE_COUNT = 6;

	/**
	 * The same characters processOneMsg looks for as '{' and '}', so a frame always runs from one
	 * of these to the first closing byte after it.
	 */
	private static final byte	UART_STX					= (byte)0x7B;
	private static final byte	UART_ETX					= (byte)0x7D;

	/**
	 * Cleared by every sendCommand, set by the reader thread when an acknowledgement frame
	 * arrives, and returned by WaitforACK.
	 */
	private boolean ack_flg;
	private static final int ACK_CMD_FREELINKER_TIMEOUT_MS = 500;

	/**
	 * Matches a sign, digits, any one character, exactly five digits, 'E', a sign and one exponent
	 * digit, e.g. "+1.23456E-3"; the sign classes also accept a comma.
	 */
	private static final String PREELINKER_VALUE_PATTERN = "^[+,-]\\d+.\\d{5}[E][+,-]\\d$";

	/**
	 * Four connection slots; connect_step_1 takes the first slot without a ConnectedThread, while
	 * sendCommand always writes through slot 0.
	 */
	protected ConnectedThread[] mConnectedThread = new ConnectedThread[4];
	protected ConnectThread[] mConnectThread = new ConnectThread[4];

	/**
	 * Filled by interpretToFreelinker and drained by FreeLinkerFakeDelayThread; both sides lock
	 * this queue object.
	 */
	private Queue<SMBLMessage> mGeneratedMsgQueue = new LinkedBlockingQueue<>();
	private FreeLinkerFakeDelayThread mGeneratedMsgDelayedHandleThread;

	/**
	 * Tells processOneMsg how to read the next frame while WaitforACK is waiting.
	 */
	enum MBLMessageType {
		UNKNOWN,
		REQUEST_BATTERY_VALUE,
		BATTERY_VALUE_ACK,
		FIRMWARE_VERSION,
	}

	/**
	 * Set only for the length of a WaitforACK call and put back to UNKNOWN in its finally block.
	 */
	private MBLMessageType lastRequestMessage = MBLMessageType.UNKNOWN;

	/**
	 * Used only to log the gap between snapshot frames and how many have arrived.
	 */
	private long mTimeMillis = Calendar.getInstance().getTimeInMillis();
	private int mFreeLinkerCount = 0;

	/**
	 * Number of valid bytes at the front of mReceivedBuffer that are not yet framed.
	 */
	private int mBufferCount = 0;
	private byte[] mReceivedBuffer = new byte[FREELINKER_BUFSIZE];

	/**
	 * Scaled values from the frame being parsed; cleared and refilled on each call.
	 */
	private List<Integer> mParseValueList = new ArrayList<>();

	// detect code per sensor id, -1 for unknown ids
	private static int MBL_SENSOR_DETECT_CODES[] =
			{
					0x4D303030,
					0x4D303031,
					0x4D303032,
					0x4D303033,
					0x4D303034,
					0x4D303035,
					0x4D303036,
					0x4D303037,
					0x4D303038,
					0x4D303039,

					0x4D303130,
					0x4D303131,
					0x4D303132,
					0x4D303133,
					0x4D303134,
					0x4D303135,
					0x4D303136,
					0x4D303137,
					0x4D303138,
					0x4D303139,

					0x4D303230,
					0x4D303231,
					0x4D303232,
					0x4D303233,
					0x4D303234,
					0x4D303235,
					0x4D303236,
					0x4D303237,
					0x4D303238,
					0x4D303239,

					0x4D303330,
					0x4D303331,
					0x4D303332,
					0x4D303333,
					0x4D303334,
					0x4D303335,
					0x4D303336,
					0x4D303337,
					-1,
					0x4D303339,
					0x4D303430,
					-1,
					0x4D303432,
					-1,
					0x4D303434,
					-1,
					-1,
					0x4D303437,
					-1,
					-1,

					0x4D303530,
					-1,
					-1,
					-1,
					-1,
					-1,
					0x4D303536,
					-1,
					-1,
					0x4D303539,
					0x4D303630,
					0x4D303631,
					0x4D303632,
					0x4D303633,
					-1,
					0x4D303635,
					0x4D303636,
					0x4D303637,
					0x4D303638,
					0x4D303639,
					-1,
					-1,
					0x4D303732,
					-1,
					0x4D303734,
					0x4D303735,
					0x4D303736,
					0x4D303737,
					-1,
					-1,
					-1,
					-1,
					-1,
					-1,
					-1,
					0x4D303835,
					0x4D303836,
					0x4D303837,
					0x4D303838,
					0x4D303839,
					0x4D303930,
					0x4D303931,
					0x4D303932,
					0x4D303933,
					0x4D303934,
					0x4D303935,
					0x4D303936,
					0x4D303937,
					0x4D303938,
					0x4D303939,
					-1,
					-1,
			};

	/**
	 * Set by startMeasure and cleared by stopMeasure; while true, values are buffered for
	 * streaming and the S{20} sensor query is not sent.
	 */
	private boolean mIsMeasuring = false;

	/**
	 * Raw scaled samples; in multi-channel mode they are stored in rows of four, one value per
	 * channel.
	 */
	private int[] mSensorDataBuffer = new int[16384];
	private int mSensorDataBufferCount = 0;
	/**
	 * Number of samples that triggers a flush to interpretToSmartLinkerMessage.
	 */
	private int mBufferFlushCount = 0;

	/**
	 * Staging area for a 0x12003002 payload: 16 bytes of per-channel counts, 4 bytes of elapsed
	 * time, then the samples.
	 */
	private ByteBuffer mConvertBuffer = ByteBuffer.allocate(4096);

	private boolean mIsSingleChannelMode = false;
	private int mSingleChannel = 0;
	/**
	 * Elapsed measurement time in milliseconds at the start of the next flushed batch.
	 */
	private int mMeasureRealtime = 0;

	private int[] mSensorIds = new int[8];	// 채널별 센서 아이디

	/**
	 * -1 by default, set to 0x63 for a channel whose reported id is 0x20.
	 */
	private int mEnabledChangeSensorInfos[] = new int[8];
	/**
	 * Set through updateSensor; when the id list next reports 0x20 on such a channel, the id is
	 * stored as 0x63.
	 */
	private boolean[] mIsSensorChanged = new boolean[8];
	/**
	 * Makes the next 0x10000011 reply report no sensors once, then it clears itself.
	 */
	private boolean mNeedSensorUpdates = false;

	private boolean[] mIsSensorConnected = new boolean[8];
	/**
	 * Bit i is set when channel i last reported a nonzero sensor id; bits 0 to 3 decide which
	 * channels answer snapshot queries.
	 */
	private byte mSensorConnectedBitFlag = 0x00;

	/**
	 * Per-channel entry taken from MBL_SENSOR_DETECT_CODES by sensor id, or -1 when the id is
	 * outside the table.
	 */
	private int[] mSensorDetectCodes = new int[8];

	public FreeLinker(Context context, SMBLInterface _parentInterface, String address, int managed_device_id, String msg_key)
	{
		super(context, _parentInterface, address, managed_device_id, msg_key);

		// Starts every channel at -1, so none carries the 0x63 marker until an id list says so.
		Arrays.fill(mEnabledChangeSensorInfos, -1);
	}

	@Override
	public int connect()
	{
		// While a connection attempt is running, only reports that state.
		if(getState() == ConnectState.CONNECTING)
		{
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		}
		else  if( getState() == ConnectState.CONNECTED )
		{
			// Already connected: sends S{10,3} and waits up to 2 s for any acknowledgement, but
			// reports connected whether or not one arrives.
			sendCommand("S{10,3}");
			this.WaitforACK(2000, MBLMessageType.UNKNOWN);
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		else
		{
			// Only the first call with connectcount below 1 starts an attempt; the result arrives
			// later through ConnectThread, so this call still reports not connected.
			if( connectcount < 1)
			{
				BluetoothDevice device = mAdapter.getRemoteDevice(mDeviceAddress);
				connect_step_1(device, false);
				connectcount++;
			}
		}

		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	@Override
	public void setDisconnect() {
		Log.e("FreeLinker", "setDisconnect  " );

		// Cancels every slot's threads, which closes their sockets and makes any blocked read or
		// connect fail.
		for(int i=0; i<4; i++)
		{
			if(mConnectThread[i] != null) {mConnectThread[i].cancel(); mConnectThread[i] = null;}
			if(mConnectedThread[i] != null) {mConnectedThread[i].cancel(); mConnectedThread[i] = null;}
		}

		if(mGeneratedMsgDelayedHandleThread!=null){
			// The delay thread ends on InterruptedException, whether it is waiting on the queue or
			// sleeping between messages.
			mGeneratedMsgDelayedHandleThread.interrupt();
			mGeneratedMsgDelayedHandleThread=null;
		}

		for(int i=0; i<4; i++)
		{
			setState(ConnectState.NONE, i);
		}
	}

	@Override
	public void closeDevice()
	{
		super.closeDevice();
	}

	@Override
	public int writeBytes(byte[] write_buffer_loc, int length, I2C_IoTimeEventDesc desc)
	{
		// The descriptor is not used; the whole buffer is treated as one SMBLMessage, and the
		// return value is the number of bytes consumed.
		return interpretToFreelinker(write_buffer_loc, length);
	}

	@Override
	public String MBLSimpleCommand(String command, int before_delay_ms, int after_delay_ms)
	{
		// Blocks the caller for both delays; no reply is read, so the result is always null.
		SystemClock.sleep(before_delay_ms);
		this.sendCommand(command);
		SystemClock.sleep(after_delay_ms);

		return null;
	}

	private PHOTOGATE_MODE photogate_mode = PHOTOGATE_MODE.PHOTOGATE_MODE_NONE;

	// Only stores the mode; nothing is sent to the device.
	@Override
	public void MBLSetPhotogateMode(PHOTOGATE_MODE mode)
	{
		this.photogate_mode = mode;
	}

	@Override
	public InterfaceType getDeviceType()
	{
		return InterfaceType.FREELINKER;
	}

	@Override
	public boolean isMeasuring()
	{
		return mIsMeasuring;
	}

	@Override
	public void updateSensor(int channel, boolean isChanged)
	{
		// channel must be 0 to 7, the size of mIsSensorChanged.
		mIsSensorChanged[channel] = isChanged;
		mNeedSensorUpdates = true;
	}

	// Translates a SmartLinker message into FreeLinker commands and queues the matching reply.
	private int interpretToFreelinker(byte[] write_buffer_loc, int length)
	{
		// A buffer that does not parse as a message is not consumed, so 0 is returned.
		SMBLMessage recvMessage = SMBLMessage.parsePacket(write_buffer_loc, length);
		if(recvMessage==null){
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}

		// Each handled command queues a reply built here; several replies are the request code
		// plus one, such as 0x10000000 answered by 0x10000001.
		switch (recvMessage.getCommand())
		{
			case 0x10000000:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x10000001, null, 0, 0));
				break;

			case 0x10000006:
			case 0x15000011:
				// Sent without waiting; the reply is built from values cached by earlier snapshot
				// frames, not from the answer to this command.
				sendCommand("S{10,5}");

				// the last received parameter is reused only for 0x15000011
				I2C_IoTimeEventDesc descSnapshotQuery;
				if(0x15000011 != recvMessage.getCommand() || mSnapshotReadQueryLastParam == null) {
					descSnapshotQuery = new I2C_IoTimeEventDesc();
					// The descriptor is read from byte 12 of the payload, after three ints.
					descSnapshotQuery.DeserializeData(recvMessage.getBuffer(), 3 * 4);
					mSnapshotReadQueryLastParam = descSnapshotQuery;
				}else{
					descSnapshotQuery = mSnapshotReadQueryLastParam;
				}

				// The requested channel set is replaced by the channels that have a detected
				// sensor, so only those report values.
				descSnapshotQuery.ChannelEnable[0] = (byte) ( mSensorConnectedBitFlag & 0x1 );
				descSnapshotQuery.ChannelEnable[1] = (byte) ( (mSensorConnectedBitFlag>>1) & 0x1 );
				descSnapshotQuery.ChannelEnable[2] = (byte) ( (mSensorConnectedBitFlag>>2) & 0x1 );
				descSnapshotQuery.ChannelEnable[3] = (byte) ( (mSensorConnectedBitFlag>>3) & 0x1 );

				{
					// 128 bytes: four count ints followed by the values; four channels with at
					// most two values each fill no more than 48 bytes.
					ByteBuffer freeLinkerConnectlist = ByteBuffer.allocate(32 * 4);
					freeLinkerConnectlist.order(ByteOrder.LITTLE_ENDIAN);

					freeLinkerConnectlist.clear();

					int writeindex = 0;
					// Stays true only when no channel is enabled, which selects the empty
					// 0x12003000 reply.
					boolean ispassiveexist = true;

					// per-channel byte counts, followed by the values
					freeLinkerConnectlist.putInt(0);
					freeLinkerConnectlist.putInt(0);
					freeLinkerConnectlist.putInt(0);
					freeLinkerConnectlist.putInt(0);

					for (int i = 0; i < 4; i++) {
						if (1 == descSnapshotQuery.ChannelEnable[i]) {
							// The count slot for channel i is at byte i*4, and values are packed
							// from byte 16 in channel order; with channels 0 and 2 enabled the
							// counts are {4,0,4,0} and the values sit at bytes 16 and 20.
							freeLinkerConnectlist.putInt((i) * 4, 4);
							freeLinkerConnectlist.putInt(16 + (writeindex++) * 4, mSensorSnapshotValues[i]);
							ispassiveexist = false;

							// sensor id 99 reports an extra zero value
							if(mSensorIds[i] == 99){
								// Raises that channel's count to 8 bytes and writes a zero value
								// right after its reading.
								freeLinkerConnectlist.putInt((i) * 4, 8);
								freeLinkerConnectlist.putInt(16 + (writeindex++) * 4, 0);
							}
						}
					}

					SMBLMessage message = null;

					if (ispassiveexist == false) {
						// Length is the 16-byte header plus four bytes per value; two single-value
						// channels give 24.
						message = SMBLMessage.createMessage(0x12003001, freeLinkerConnectlist.array(), 0, 4 * 4 + (writeindex) * 4);
					} else
					{
						message = SMBLMessage.createMessage(0x12003000, null, 0, 0);
					}
					addMsgSmartLinkerQueue_delayedByFreeLinker(message);
				}

				break;

			case 0x10000008:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x10000009, null, 0, 0));
				break;

			case 0x10000027:
				Log.d("sjh", "freelink MTSYNC_CMD_GET_VERSION_QUERY");
				//FreeLinker<->Smartlinker(-> 여기서 delay처리)
				this.sendCommand("S{10,4}");

				// Waits up to 500 ms with FIRMWARE_VERSION set so the reader stores the version
				// text; only a frame counted as an acknowledgement queues 0x10000028, and on
				// timeout no reply is queued.
				if(WaitforACK(ACK_CMD_FREELINKER_TIMEOUT_MS, MBLMessageType.FIRMWARE_VERSION)){
					Log.d("sjh", "FIRMWARE_VERSION S{10,4} ack");
					addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x10000028, null, 0, 0));
					return length;
				}
				break;

			case 0x1000000A:	// measure start
				// mdescrun keeps the enabled channels and interval, which later flushes read to
				// lay out each batch.
				mdescrun.DeserializeData(recvMessage.getBuffer(), 3 * 4);

				startMeasure(mdescrun.TimeInterval_US);

				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x1000000B, null, 0, 0));
				break;

			case 0x1000000E:	// measure stop
				stopMeasure();
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x1000000F, null, 0, 0));
				break;

			case 0x10000011:
			{
				// Byte 0 carries the connection bit flag, byte 1 is 0 and bytes 2 and 3 are 0xFF.
				byte[] message_buffer = new byte[4];
				// The answer to the S{20} sent here arrives on the reader thread, so this value
				// reflects earlier replies.
				message_buffer[0] = checkSensorConnectNonBlock();
				message_buffer[1] = 0x00;
				message_buffer[2] = (byte) 0xFF;
				message_buffer[3] = (byte) 0xFF;

				// After updateSensor, this one reply reports no sensors, whatever the flag holds.
				if(mNeedSensorUpdates)
				{
					mNeedSensorUpdates=false;
					message_buffer[0] = 0x00;
				}

				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x10000012, message_buffer, 0, 4));
			}
			break;

			case 0x12004000:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x12004001, null, 0, 0));
				break;

			case 0x15A00001:
			{
				ByteBuffer recvbuffer = recvMessage.getBuffer();
				I2C_ReadWriteSimpleDesc desc = new I2C_ReadWriteSimpleDesc();
				desc.DeserializeData(recvbuffer,3*4);

				SMBLMessage message = null;
				// For slave address 0x22 the channel's detect code is written little-endian into
				// the first four data bytes and the descriptor is sent back as 0x15A00010;
				// desc.Channel must be 0 to 7.
				if( desc.SlaveAddr == 0x22 ) {
					ByteBuffer buffer = ByteBuffer.wrap(desc.RWData);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.putInt(0, mSensorDetectCodes[desc.Channel]);

					byte[] array = desc.serializeData();
					message = SMBLMessage.createMessage(0x15A00010, array, 0, array.length);
				}
				else
				{
					// Any other address gets 0x15B00020 with no data.
					message = SMBLMessage.createMessage(0x15B00020, null, 0, 0);
				}

				addMsgSmartLinkerQueue_delayedByFreeLinker(message);
				break;
			}

			case 0x15A00002:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(0x15A00020, null, 0, 0));
				break;

			default:
				// Unknown commands are only logged, yet the full length is still reported as
				// consumed.
				Log.e(TAG, "UNAHNDLED MESSAGE : 0x" + Integer.toHexString(recvMessage.getCommand()));
				break;
		}

		return length;
	}

	// Queues a message that FreeLinkerFakeDelayThread delivers later.
    private void addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage msg){
        // Locks the same object the delay thread waits on, so notify wakes it with the new message
        // in place.
        synchronized(mGeneratedMsgQueue){
            mGeneratedMsgQueue.add(msg);
			mGeneratedMsgQueue.notify();
        }
    }

	/**
	 * Takes every queued message under the lock, then releases it before sleeping, so producers
	 * are not blocked during the delay. Messages keep their queue order, and those already taken
	 * are dropped if the thread is interrupted.
	 */
	private class FreeLinkerFakeDelayThread extends Thread{

		private ArrayList<SMBLMessage> mList = new ArrayList<>();

		@Override
		public void run() {
			try {
				while(true) {
					synchronized (mGeneratedMsgQueue) {
						while (mGeneratedMsgQueue.isEmpty()) mGeneratedMsgQueue.wait();
						while (!mGeneratedMsgQueue.isEmpty()) {
							mList.add(mGeneratedMsgQueue.poll());
						}
					}

					for (int i = 0; i < mList.size(); i++) {

						Log.d("FreeLinker", "handle delayed Message!!!!");
						// 50 ms before each message, so a batch of three takes about 150 ms to
						// deliver.
						Thread.sleep(50);
						SMBLMessage msg = mList.get(i);
						addMsgSmartLinkerQueue(msg.getByteArray(), msg.length());
					}

					mList.clear();
				}
			}catch(InterruptedException e){
				return;
			}
		}
	}

	/**
	 * Sends S{20} only when idle and returns the bit flag from earlier replies right away.
	 */
	private byte checkSensorConnectNonBlock()
	{
		// the sensor list is only queried while not measuring
		if( !mIsMeasuring )
		{
			this.sendCommand("S{20}");
		}

		return mSensorConnectedBitFlag;

	}

	/**
	 * Latest scaled values from the last snapshot frame, up to 32; snapshot replies read them even
	 * when not measuring.
	 */
	private int[] mSensorSnapshotValues = new int[32];

	/**
	 * Descriptor from the last 0x10000006 query, reused by 0x15000011.
	 */
	private I2C_IoTimeEventDesc mSnapshotReadQueryLastParam = null;

	private void startMeasure( int loopus )
	{
		// loopus is in microseconds, so 20000 gives 0.02 s.
		float timesec = (float) (loopus / 1000000.0);
		// Sets the interval, waits 200 ms, starts sampling with S{10,1}, then waits another 100 ms
		// before resetting the counters.
		sendCommand("S{12," + SMBLDevice.floatFormatForFreeLinker(timesec) + "}");

		SystemClock.sleep(200);

		sendCommand("S{10,1}");

		SystemClock.sleep(100);

		mMeasureRealtime = 0;
		mSensorDataBufferCount = 0;
		mIsMeasuring = true;
		// Whole milliseconds, so 20000 us gives 20; an interval below 1000 us gives 0.
		mMeasureInterval_ms = loopus / 1000;
		int activeChannelCount = 0;
		int activeChannel = -1;

		for (  int i = 0; i <  4; i++ ) {
			if (  1 ==   mdescrun. ChannelEnable[i] ) {
				activeChannelCount++;
				activeChannel = i;
			}
		}

		// samples collected before each flush (about 0.1 s)
		mBufferFlushCount = (int)(0.1 / timesec);
		// Interval 0.02 s gives 0.1 / 0.02 = 5 samples; intervals above 0.1 s give 0, which is
		// raised to 1.
		if( mBufferFlushCount < 1 )
		{
			mBufferFlushCount = 1;
		}

		// Exactly one enabled channel and an interval under 50 ms selects single-channel mode,
		// where the flush count is rounded up to a multiple of 6: 5 becomes 6, and 10 (10 ms)
		// becomes 12.
		if( 1 == activeChannelCount && loopus < 50000) {
			mIsSingleChannelMode = true;
			mSingleChannel = activeChannel;

			int mod = mBufferFlushCount%6;
			if( mod != 0 )
			{
				mBufferFlushCount += 6 - mod;
			}
		}
		else
		{
			mIsSingleChannelMode = false;
			mSingleChannel = -1;
		}

		Log.d(TAG, "measurestart  measure_send_count= " + mBufferFlushCount + "timesec=" + timesec);
	}

	private void stopMeasure()
	{
		// Stops sampling and waits 200 ms; samples below the flush count are not sent, and the
		// count is reset on the next start.
		sendCommand("S{10,0}");

		SystemClock.sleep(200);

		mIsMeasuring = false;
	}

	/**
	 * Synchronized on this device, the same monitor used by write and WaitforACK. Throws if all
	 * four slots hold a ConnectedThread, otherwise starts an attempt in the first free slot and
	 * marks it CONNECTING.
	 */
	private synchronized int connect_step_1(BluetoothDevice device, boolean secure)
	{

		int iconnect = -1;
		Log.d(TAG, "connect to: " + device);

		for(int i=0; i<mConnectedThread.length; i++)
		{
			if(mConnectedThread[i] == null)
			{
				iconnect = i;
				break;
			}
		}
		if(iconnect < 0) throw new IllegalArgumentException("뭐지? 위에서 다 체크했기때문에 0이 나올 수가 없는데..");

		if (mState[iconnect] == ConnectState.CONNECTING)
		{
			if (mConnectThread[iconnect] != null) {mConnectThread[iconnect].cancel(); mConnectThread[iconnect] = null;}
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread[iconnect] != null) {mConnectedThread[iconnect].cancel(); mConnectedThread[iconnect] = null;}

		// Start the thread to connect with the given device
		mConnectThread[iconnect] = new ConnectThread(device, secure, iconnect);
		mConnectThread[iconnect].start();

		setState(ConnectState.CONNECTING, iconnect);

		return iconnect;
	}

	private boolean WaitforACK(int timeout, MBLMessageType messageType)
	{
		// Set before waiting, so only frames arriving during the wait are read as battery or
		// firmware replies.
		lastRequestMessage = messageType;

		synchronized(this)
		{
			try
			{
                // Woken by processOneMsg's notifyAll on any acknowledgement or by the timeout;
                // wait releases the monitor, so the reader can take it.
                wait(timeout);
			}
			catch (InterruptedException e)
			{
				Log.e("kbm","WaitforACK InterruptedException.........");
				return false;
			} finally {
				lastRequestMessage = MBLMessageType.UNKNOWN;
            }
		}
		// false on timeout unless an acknowledgement had already set the flag after the last
		// sendCommand.
		return ack_flg;
	}

	private void sendCommand(String dump)
	{
		// Cleared first, so the next WaitforACK reports only acknowledgements received after this
		// command.
		ack_flg = false;

		// Uses the platform default charset and always writes through slot 0.
		byte[] bytes = dump.getBytes();

		this.write(bytes, 0, bytes.length, 0);
	}

	@Override
	protected synchronized int write(byte[] buffer, int offset, int length, int iconnect)
	{
		// Create temporary object
		ConnectedThread r;

		// Synchronize a copy of the ConnectedThread
		if (mState[iconnect] == ConnectState.CONNECTED && mConnectedThread[iconnect] != null) {
			r = mConnectedThread[iconnect];
		} else {
			Log.e("FreeLinker","write error mState = " + mState);
			return -1;
		}
		// Perform the write unsynchronized
		return r.write(buffer, offset, length);
	}

	/**
	 * Runs on the ConnectThread after its socket connects; replaces the slot's threads, marks it
	 * CONNECTED and starts a fresh delay thread that reads the same queue, so messages still
	 * queued are delivered by the new thread.
	 */
	private synchronized void
	connect_step_2(BluetoothSocket socket, BluetoothDevice device, final String socketType, int iconnect)
	{
		Log.d(TAG, "connected, Socket Type:" + socketType);

		// Cancel the thread that completed the connection
		if (mConnectThread[iconnect] != null) {mConnectThread[iconnect].cancel(); mConnectThread[iconnect] = null;}

		// Cancel any thread currently running a connection
		if (mConnectedThread[iconnect] != null) {mConnectedThread[iconnect].cancel(); mConnectedThread[iconnect] = null;}

		// Start the thread to manage the connection and perform transmissions
		mConnectedThread[iconnect] = new ConnectedThread(socket, socketType, device.getAddress(), iconnect);
		mConnectedThread[iconnect].start();

		setState(ConnectState.CONNECTED, iconnect);

		if(mGeneratedMsgDelayedHandleThread!=null){
			mGeneratedMsgDelayedHandleThread.interrupt();
			mGeneratedMsgDelayedHandleThread=null;
		}

		mGeneratedMsgDelayedHandleThread = new FreeLinkerFakeDelayThread();
		mGeneratedMsgDelayedHandleThread.start();
	}

	/**
	 * Builds an RFCOMM socket, secure or insecure, for the device. If creation fails, mmSocket is
	 * null; connect then throws a non-IO exception, which the generic catch handles by resetting
	 * the slot to NONE.
	 */
	private class ConnectThread extends Thread
	{
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private String mSocketType;
		private final int mIndex;

		public ConnectThread(BluetoothDevice device, boolean secure, int iconnect) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";
			mIndex = iconnect;

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice
			try {
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket="+mmSocket);
			setName("SMBLBluetoothDevice@ConnectThread");

			// Always cancel discovery because it will slow down a connection
			mAdapter.cancelDiscovery();

			// Make a connection to the BluetoothSocket
			try {
				{
					// This is a blocking call and will only return on a
					// successful
					// connection or an exception
					Log.d(TAG, "mmSocket.connect() start");
					// Blocks until connected or until cancel closes the socket, which makes it
					// throw.
					mmSocket.connect();
				}

			} catch (IOException e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				try {
					mmSocket.close();
					setState(ConnectState.NONE, mIndex);
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				return;
			} catch (Exception e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				if (mmSocket != null) {
					try {
						mmSocket.close();
					} catch (IOException e2) {
						Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
					}
				}
				setState(ConnectState.NONE, mIndex);
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (this)
			{
				// Cleared before connect_step_2, whose cancel of this slot's ConnectThread would
				// otherwise close the socket that just connected.
				mConnectThread[mIndex] = null;
			}

			// Start the connected thread , state change to connected
			connect_step_2(mmSocket, mmDevice, mSocketType, mIndex);
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
			}
		}
	}

	/**
	 * Reads the socket in a loop and parses each chunk on this thread, so frame handling and the
	 * notifies happen here; an IOException calls disconnect() and ends the loop.
	 */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		public final String mAddress;
		public final int mIndex;
		private boolean isClosed = false;

		public ConnectedThread(BluetoothSocket socket, String socketType, String address, int iconnect)
		{
			Log.d(TAG, "create ConnectedThread: " + socketType);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			mIndex= iconnect;
			mAddress = address;
			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run()
		{
			Log.i(TAG, "BEGIN mConnectedThread");
			setName("SMBLBluetoothDevice@ConnectedThread");
			int bytes;

			// Keep listening to the InputStream while connected
			while (true) {
				try
				{
					// A new array per read, because processRecvBuffer copies the bytes out.
					byte[] read_buffer_loc = new byte[FREELINKER_BUFSIZE];
					bytes = mmInStream.read(read_buffer_loc);
					// Results of 0 or -1 are skipped, and reading continues.
					if( bytes > 0 )
					{
                        processRecvBuffer(read_buffer_loc, bytes);
					}

				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					disconnect();
					break;
				}

			}
		}

		/**
		 * Synchronized on this thread object, so writes to the stream never interleave.
		 */
		public synchronized int write(byte[] buffer, int offset, int length) {
			try {
				mmOutStream.write(buffer, offset, length);

			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
				disconnect();
				return 0;
			}
			return length;
		}

		public void cancel() {
			// isClosed makes repeated calls do nothing; closing the socket makes the blocked read
			// throw, so run ends.
			if(!isClosed)
			{
				try {
					Log.d("kbm", "Bluetooth Device # ConnectedThread@cancel");
					isClosed = true;
					mmInStream.close();
					mmOutStream.close();
					mmSocket.close();
				} catch (IOException e) {
					Log.e(TAG, "close() of connect socket failed", e);
				}
			}
		}
	}

	/**
	 * Appends the chunk to mReceivedBuffer, then handles every complete frame in order. For
	 * "{1,2}{3", "{1,2}" is processed, lastindex becomes 4, the remaining 2 bytes stop the loop,
	 * and "{3" moves to the front with a count of 2.
	 */
	private void processRecvBuffer( byte[] buffer_loc, int bytes )
	{
		int lastindex = -1;

		if( mBufferCount + bytes >= FREELINKER_BUFSIZE )
		{
			Log.e("Critical", "프리링커용 수신 버퍼의 크기를 늘려야 한다!!!!!! 최대크기 = "+ FREELINKER_BUFSIZE +", 현재크기 = " + (mBufferCount + bytes));
			mBufferCount = 0;
		}

		System.arraycopy(buffer_loc, 0, mReceivedBuffer, mBufferCount, bytes);
		mBufferCount += bytes;

		// Extract each complete {...} message while at least 3 bytes remain.
		int remaining = mBufferCount;
		while (remaining >= 3) {
			// Each search starts after the last closing byte, so bytes before an opening byte are
			// skipped.
			int stxindex = ArrayUtil.indexOf(mReceivedBuffer, lastindex + 1, mBufferCount, UART_STX);

			if (stxindex < 0) {
				break;
			}

			int etxindex = ArrayUtil.indexOf(mReceivedBuffer, stxindex + 1, mBufferCount, UART_ETX);

			if (etxindex < 0) {
				break;
			}

			// Decoded with the platform default charset.
			String oneMsg = new String(mReceivedBuffer, stxindex, etxindex - stxindex + 1 );

			processOneMsg(oneMsg);
			// Wakes one thread waiting on mReadSyncObj after each frame.
			synchronized (mReadSyncObj) {
				mReadSyncObj.notify();
			}
			remaining = mBufferCount - (etxindex + 1);
			lastindex = etxindex;
		}

		// Move the unprocessed bytes to the front of the buffer.
		if(lastindex>=0)
		{
			int writeindex = 0;
			for( int i=lastindex+1; i<mBufferCount; i++ )
			{
				mReceivedBuffer[writeindex++] = mReceivedBuffer[i];
			}
			mBufferCount = writeindex;
		}
	}

	/**
	 * Empty until a reply arrives during a FIRMWARE_VERSION wait.
	 */
	private String mFirmwareVersion = "";

	public String getFirmwareVersion(){
		return mFirmwareVersion;
	}

	private void processOneMsg(String data)
	{
		Log.d("sjh", "freelinker msg : " + data);

		if(lastRequestMessage != MBLMessageType.UNKNOWN)
		{
			// Frames always start with '{' and end at their first '}', so these indexes bound the
			// text between them.
			int stx = data.indexOf('{');
			int etx = data.indexOf('}');
			switch(lastRequestMessage)
			{
				case REQUEST_BATTERY_VALUE:
				{
					try {
						// A number ends the frame here, so a battery reply is never counted as an
						// acknowledgement; any other text falls through to the normal handling.
						int batteryValue = Integer.parseInt(data.substring(
								stx + 1, etx));
						parentInterface.setBatteryFlag(batteryValue);
						return;
					}
					catch(NumberFormatException nfe)
					{
						// not a battery value, handled below
					}
				}
				break;

				case FIRMWARE_VERSION:
					// The text is stored, and the frame still goes on to the acknowledgement
					// check.
					mFirmwareVersion = data.substring(stx + 1, etx);
					Log.d("sjh", "FIRMWARE_VERSION : " + mFirmwareVersion);
					break;

				default:
					break;
			}
		}

		// An acknowledgement is either a fixed identification frame or any frame containing
		// "Ver-"; notifyAll wakes WaitforACK.
		if (data.equals("{Science Cube MAX}") || data.contains("Ver-")) {
			synchronized (this) {
				ack_flg = true;
				notifyAll();
			}
		}
		else
		{
			// Frames that are not values are read as a sensor id list.
			if(!parseSnapshotValue(data))
			{
				parseConnectedSensorId(data);
			}
		}
	}

	/**
	 * Returns true when the frame is taken as values, even if they are then dropped, and false
	 * when it has no exponent marker or a number fails to parse. "{+1.23456E-3 +2.00000E+0}"
	 * yields 12 and 20000 after scaling by 10000 and truncating.
	 */
	private boolean parseSnapshotValue(String data)
	{
        try
        {
			Log.e("FreeLinker", "mblsensorsnapshot_msgparsing = " + data + ", gap : " + ( Calendar.getInstance().getTimeInMillis() - mTimeMillis) + ", count : " + (++mFreeLinkerCount));
			mTimeMillis = Calendar.getInstance().getTimeInMillis();

            if( !( data.contains("E-") || data.contains("E+") ) )
            {
                return false;
            }

            // Braces are removed and the rest is split on single spaces; tokens that fail the
            // pattern are skipped.
            String mParsedStr = data.replace('{', '#').replace('}', '#').replaceAll("#", "").trim();
            String[] mArrFloatStringVal = mParsedStr.split(" ");

            mParseValueList.clear();
            for (int i = 0; i < mArrFloatStringVal.length; i++) {
                if(true == Pattern.matches(PREELINKER_VALUE_PATTERN, mArrFloatStringVal[i])) {
                    mParseValueList.add((int)(Float.parseFloat(mArrFloatStringVal[i]) * 10000f));
                }
            }


            if( !mIsSingleChannelMode ) {
				// In multi-channel mode each sample is four values, one per channel, so a count
				// that is not a multiple of 4 drops the frame.
				if (mParseValueList.size() % 4 != 0) {
					Log.d(TAG, "데이터가 부정확하게 왔으므로 반영하지 않고 버린다.");
					return true;
				}
            }

            // More than 32 values would not fit mSensorSnapshotValues, so the frame is dropped.
            if( mParseValueList.size() > mSensorSnapshotValues.length )
            {
                Log.d(TAG, "too many values in one message : " + mParseValueList.size());
                return true;
            }

            for (int i = 0; i < mParseValueList.size() ; i++) {
                    mSensorSnapshotValues[i] = mParseValueList.get(i);
            }

            if( mIsMeasuring )
            {
                // Values that would overflow mSensorDataBuffer are dropped, and the count stays as
                // it was.
                if( mSensorDataBufferCount + mParseValueList.size() > mSensorDataBuffer.length )
                {
                    Log.d(TAG, "sensor data buffer full, values dropped");
                    return true;
                }

                for (int k = 0; k < mParseValueList.size(); k++) {
                    mSensorDataBuffer[mSensorDataBufferCount + k] = mSensorSnapshotValues[k];
                }

                mSensorDataBufferCount += mParseValueList.size();

                int sampleCount = mSensorDataBufferCount;

                // Multi-channel counts rows of four; at 20 ms with flush count 5, 20 values make 5
                // samples and trigger a flush.
                if( !mIsSingleChannelMode )
                {
                    sampleCount /= 4;
                }

                if( sampleCount >= mBufferFlushCount )
				{
                    interpretToSmartLinkerMessage(sampleCount);
                    mSensorDataBufferCount = 0;
                }
            }
        } catch(NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

	/**
	 * Takes frames of up to 19 characters, such as "{0,5,0,0}", which gives ids 0,5,0,0, bit flag
	 * 0x02 and channel 1's detect code from table entry 5. Every path returns false, and the
	 * caller ignores the result.
	 */
	private boolean parseConnectedSensorId(String data)
	{
		if( data.length() > 19 )
			return false;

		data = data.replace('{', ' ');
		data = data.replace('}', ' ');

		Log.d(TAG, "mblchecksensorconnect freelinkrecivestring: " + data);

		String[] ids = data.split(",");

		// Up to eight ids, so bits above 3 can also be set.
		for( int i=0; i<ids.length && i<mSensorIds.length; i++ )
		{
			ids[i] = ids[i].replaceAll(" ","");
			// stop at the first value that looks like a measured value
			if( ids[i].contains("-") || ids[i].contains("+") || ids[i].contains("E") )
			{
				break;
			}

			try {
				mSensorIds[i] = Integer.parseInt(ids[i]);
				// 0x63 equals 99, the id that snapshot replies give an extra zero value.
				if(mSensorIds[i]!= 0x20 ) {
					mEnabledChangeSensorInfos[i] = -1;
				}
				else
				{
					mEnabledChangeSensorInfos[i] = 0x63;
					if(mIsSensorChanged[i]==true){
						mSensorIds[i] = 0x63;
					}
				}
			} catch(NumberFormatException nfe)
			{
				return false;
			}

			if( mSensorIds[i] != 0 )
			{
				mSensorConnectedBitFlag |= 1<<i;

				// Ids outside the table get -1.
				if( mSensorIds[i] >= 0 && mSensorIds[i] < MBL_SENSOR_DETECT_CODES.length ) {
					mSensorDetectCodes[i] = MBL_SENSOR_DETECT_CODES[mSensorIds[i]];
				}
				else
				{
					mSensorDetectCodes[i] = -1;
				}

			}
			else
			{
				// An id of 0 clears the channel's bit.
				mSensorConnectedBitFlag &= ~(1<<i);
				mIsSensorConnected[i] = false;
			}
		}

		return false;
	}

	/**
	 * Payload layout: four little-endian count ints, each IIC_DATA32.mValue times the sample count
	 * for active channels and 0 for others, then the elapsed time in ms, then the values grouped
	 * by channel.
	 */
	private void interpretToSmartLinkerMessage( int sampleCount )
	{
		if( sampleCount <= 0 )
			return;

		mConvertBuffer.clear();
		mConvertBuffer.order(ByteOrder.LITTLE_ENDIAN);

		int opt = IIC_READ_BYTE_NUM.IIC_DATA32.mValue * sampleCount;

		if( mIsSingleChannelMode )
		{
			for( int i=0; i<4; i++ )
			{
				if( i == mSingleChannel )
				{
					mConvertBuffer.putInt(opt);
				}
				else
				{
					mConvertBuffer.putInt(0);
				}
			}
		}
		else {
			for (int i = 0; i < 4; i++) {
				//	4는 채널수
				if (1 == mdescrun.ChannelEnable[i])
					mConvertBuffer.putInt(opt);
				else
					mConvertBuffer.putInt(0);
			}
		}

		mConvertBuffer.putInt(mMeasureRealtime);

		// All buffered values belong to the one channel, so they are copied in order.
		if( mIsSingleChannelMode )
		{
			// single channel: the samples are stored back to back
			for (int a = 0; a < sampleCount; a++) {
					mConvertBuffer.putInt(mSensorDataBuffer[a]);
			}
		}
		else {

			for (int i = 0; i < 4; i++) {
				//	4는 채널수
				if (1 == mdescrun.ChannelEnable[i]) {
					String debugString = "channel = "+ (char)(i+'a');
					for (int a = 0; a < sampleCount; a++) {
						// Rows hold four values, so channel 1's third sample is at index 2*4+1 =
						// 9.
						int idx = (a * 4) + i;
						mConvertBuffer.putInt(mSensorDataBuffer[idx]);
						debugString += ", " + Integer.toHexString(mSensorDataBuffer[idx]);
					}
				}
			}
		}

		SMBLMessage message = SMBLMessage.createMessage(0x12003002,
				mConvertBuffer.array(), 0, mConvertBuffer.position());

		// Sent straight to the parent queue, without the delay thread's 50 ms spacing.
		addMsgSmartLinkerQueue(message.getByteArray(), message.length());

		// Advances by samples times interval, e.g. 5 * 20 = 100 ms.
		mMeasureRealtime += (int)sampleCount*mMeasureInterval_ms;
	}

	@Override
	public void userCalibrationInfo(ScSensorInfo sensorinfo, int channel, double[][] calibrationFactors,
									boolean pretreatUserCalibration) {
		// Sends a 1-based channel and 1 when pretreatUserCalibration is false, with 500 ms before
		// and after; the sensor info and factors are not sent.
		MBLSimpleCommand("S{22," + (channel + 1) + "," + (!pretreatUserCalibration ? 1 : 0) + "}\r\n", 500, 500);
	}

	@Override
	public int getAckTimeoutMS()
	{
		return ACK_CMD_FREELINKER_TIMEOUT_MS;
	}

	@Override
	public int getSleepTimeoutMS()
	{
		return 0;
	}
}

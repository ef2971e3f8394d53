/*
 * Runs up to four wireless sensors as a single SMBL device, choosing a BLE or classic Bluetooth
 * connection for each sensor by its device type. Host commands arrive through writeBytes and
 * interpretWirelessSensor, which turn them into sensor requests and queue replies. Sensor bytes
 * arrive per channel through onReceivedData, are parsed in wirelessSensor_processRecvBuffer and
 * are dispatched by wirelessMessage_processing. While a measurement runs, ACK_MEASURE packets fill
 * each connection's SensorDataQueue, and the inner sync thread drains all channels in step into
 * SMBLMessageSimple entries that getSimpleMsg hands out. The slot array, the connected-sensor
 * bitmask, the name-ack bitmask and the measure flags are shared by all of these paths.
 * WLSensorUtil holds the static catalog that maps sensor names, Bluetooth names, detect codes and
 * firmware numbers to SENSOR_ID_CODE values.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SMBL_DEVICE_STATE;
import com.welsano.wireless_connection.WirelessBLEConnection;
import com.welsano.wireless_connection.WirelessClassicConnection;
import com.welsano.wireless_connection.WirelessConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each connection is built with its slot index and this object as listener, so every callback's
 * bufferIndex equals the index into mWirelessConnections.
 */
public class WirelessDevice extends SMBLBluetoothDevice implements WirelessConnection.WirelessConnectionListener {
    private static final String TAG = "WirelessDevice";
    /**
     * Register address compared against a host read request in interpretWirelessSensor; only
     * requests for this address are answered with a sensor detect code.
     */
    public static final int WIRELESS_SENSOR_SLAVEADDRESS = 0x44;

    /**
     * One slot per sensor, indexed by the bufferIndex that the connections report back with. A
     * null slot is free, and addWirelessSensor fills the lowest free slot.
     */
    public WirelessConnection[] mWirelessConnections = new WirelessConnection[4];

    /**
     * One bit per slot, with bit n set while the sensor in slot n is recognized. Example: sensors
     * recognized in slots 0 and 2 give 0b101. This byte is reported to the host once all name acks
     * have arrived.
     */
    private byte mBitflag_SensorConnected = 0;
    /**
     * Minimum number of samples every channel must have queued before the sync thread drains them;
     * set by wireLessMeasureStart to 100 / interval_ms and never below 1.
     */
    private int mBufferFlushCount = 0;

    /**
     * Scratch buffers that the sync thread fills for one channel at a time before wrapping them in
     * an SMBLMessageSimple.
     */
    private double[] mSensorDoubleDataBuffer = new double[16384];
    private double[] mSensorDoubleTimeBuffer = new double[16384];
    private int[] mSensorDataBuffer = new int[16384];

    /**
     * Latest snapshot values, indexed [slot][unit], written by processWirelessSnapshotPacket.
     */
    public double[][] mSensorSnapshotValue = new double[16][16];

    private WirelessSensorMeasureSyncThread mWsMeasureSyncThread;

    private double mMeasureRealtime_sec = 0;
    private boolean mIsMeasureRunning = false;
    private I2C_IoTimeEventDesc mSnapshotReadQuery_LastParam = null;

    /**
     * Decimation factor: only one ACK_MEASURE packet in this many is queued, so that intervals
     * above the sensor's 500 ms limit can be emulated.
     */
    private int mExtractFrequencyCount = 1;
    /**
     * Slot of the most recently recognized sensor; used by getWirelessConnectionType and by
     * firmware-version requests. It falls back to 0 on a disconnect or an unrecognized name.
     */
    public int lastConnectSensorIndex = 0;
    public boolean isConnectSensorVersioncheck = false;
    /**
     * One bit per slot that is still waiting for an ACK_NAME reply; set when REQ_NAME is sent and
     * cleared as each reply arrives.
     */
    private byte mAckNameFlag = 0;
    /**
     * Wall-clock origin, in milliseconds, for realtime sample timestamps. Zero means not started
     * yet; getRealtimesec then re-bases it on its next call.
     */
    private long millis_start = 0;
    /**
     * Output queue of drained measurement batches, filled by the sync thread and polled by
     * getSimpleMsg. It is a LinkedBlockingQueue, so producer and consumer threads can share it.
     */
    public Queue<SMBLMessageSimple> simplemsgQue = new LinkedBlockingQueue<SMBLMessageSimple>();
    /**
     * Firmware version per slot, parsed from ACK_READ_FIRMWARE_VERSION.
     */
    private int[] firmware_version_num = new int[4];

    /**
     * Background drainer for measurement data. It repeatedly takes the same number of samples from
     * every connected channel so that the channels stay aligned in time.
     */
    private class WirelessSensorMeasureSyncThread {
        private Thread mSyncThread;
        private volatile boolean mRun = false;

        /**
         * Waits for the thread to end. If the wait is interrupted, it restores the caller's
         * interrupt flag rather than swallowing it.
         */
        private void joinQuietly(Thread t) {
            try {
                t.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Empties every channel's sample queue. With isjustclear true, photogate channels also
         * have their timing reset before a new measurement.
         */
        public void clearQueue(boolean isjustclear) {
            for (WirelessConnection wc : mWirelessConnections) {
                if (null != wc) {
                    wc.SensorDataQueue.clear();

                    // 포토게이트 일때는 시간을 리셋?해야됨
                    if (true == isjustclear && wc.GetSensorIDCODE() == SENSOR_ID_CODE.WIRELESS_PHOTOGATE_120) {
                        // Seeds the photogate queue with a 12-byte buffer whose leading int is
                        // zero. Setting millis_start to 0 makes the next getRealtimesec call
                        // re-base the clock at that moment and return 0.
                        ByteBuffer bb = ByteBuffer.allocate(3 * 4);
                        bb.putInt(0);
                        millis_start = 0;
                        wc.SensorDataQueue.add(bb);
                    }

                }

            }
        }

        /**
         * Returns seconds elapsed since millis_start. Because millis_start starts at 0 and current
         * epoch millis far exceed 10,000,000, the first call re-bases millis_start to now and
         * returns 0.0. Later, 2500 ms of elapsed time gives 2.5. Once more than 10,000 s have
         * passed, the origin resets and timestamps restart at 0.
         */
        public double getRealtimesec() {
            long now;
            now = System.currentTimeMillis();

            double data = (double) (now - millis_start);
            if (data > 10000000) {
                millis_start = now;
                data = 0;
            }
            return data / 1000;
        }

        /**
         * Starts the drain loop. Any existing thread is stopped and joined first, so only one
         * drainer ever runs.
         */
        public void __start() {
            if (null != mSyncThread) {
                mRun = false;
                mSyncThread.interrupt();
                joinQuietly(mSyncThread);
            }
            // mRun is volatile so that a flag cleared by __cancel on another thread is seen by the
            // loop.
            mRun = true;
            mSyncThread = new Thread(new Runnable() {
                public void run() {

                    while (mRun) {
                        try {
                            // The shortest queue among non-null slots sets how many samples can be
                            // taken from every channel without one running ahead of the others.
                            // Example: queue sizes 5 and 3 give 3.
                            int delayed_measure_count = Integer.MAX_VALUE;
                            for (int i = 0; i < mWirelessConnections.length; i++) {
                                if (null != mWirelessConnections[i]) {
                                    delayed_measure_count = Math.min(delayed_measure_count, mWirelessConnections[i].SensorDataQueue.size());
                                }
                            }
                            // If no slot is occupied, the MAX_VALUE sentinel becomes 0. After
                            // wireLessMeasureStart, mBufferFlushCount is at least 1, so an empty
                            // device sleeps instead of spinning.
                            delayed_measure_count = (delayed_measure_count == Integer.MAX_VALUE) ? 0
                                    : delayed_measure_count;

                            // Drains only once every channel holds at least mBufferFlushCount
                            // samples. Example: at a 20 ms interval, mBufferFlushCount is 5, so
                            // data is flushed about every 100 ms.
                            if (delayed_measure_count >= mBufferFlushCount) {
                                int max_queue_count = -1;
                                for (int i = 0; i < mWirelessConnections.length; i++) {
                                    if (null != mWirelessConnections[i]) {

                                        // Slots whose name was not recognized still count toward
                                        // the minimum above, but their data is not drained here.
                                        if (mWirelessConnections[i].GetSensorIDCODE() != SENSOR_ID_CODE.SC_UNKNOWN) {

                                            // Number of values per sample for this channel; buffer
                                            // offsets and datasize are counted in these units.
                                            final int ee = mWirelessConnections[i].unitCount;
                                            int datasize = 0;
                                            // Realtime sensors are drained one sample at a time,
                                            // each stamped with wall-clock seconds from
                                            // getRealtimesec. The other sensors are drained in one
                                            // batch and timed from mMeasureRealtime_sec plus
                                            // multiples of the measure interval.
                                            if (mWirelessConnections[i].issensor_realtime) {

                                                // Sample iii is written at offset iii * ee, so three
                                                // samples of two units fill data indices 0 to 5 and
                                                // datasize ends at 6.
                                                for (int iii = 0; iii < delayed_measure_count; iii++) {
                                                    final double ttt = getRealtimesec();

                                                    mWirelessConnections[i].getSensorValuesfrombufferdouble(
                                                            mSensorDoubleDataBuffer, iii * ee, mSensorDoubleTimeBuffer, ttt);
                                                    datasize += ee;
                                                }
                                            } else {
                                                // The batch call returns a sample count, which is
                                                // multiplied by ee to turn it into a value count.
                                                datasize = ee * mWirelessConnections[i].getSensorValuesBatch(
                                                        mSensorDoubleDataBuffer, 0, mSensorDoubleTimeBuffer,
                                                        mMeasureRealtime_sec, mMeasureIntervl_sec,
                                                        delayed_measure_count);
                                            }

                                            // Channel index i travels with the batch so the
                                            // consumer can tell which slot it came from.
                                            if (datasize > 0) {
                                                SMBLMessageSimple mSimpleMsg = new SMBLMessageSimple(i,
                                                        -1728040958,
                                                        datasize, ee, mSensorDoubleDataBuffer, mSensorDoubleTimeBuffer);
                                                simplemsgQue.add(mSimpleMsg);
                                            }
                                            max_queue_count = Math.max(mWirelessConnections[i].SensorDataQueue.size(), max_queue_count);
                                        }
                                    }
                                }
                                // Moves the batch time base forward by the number of samples
                                // taken. Example: 3 samples at 0.02 s add 0.06 s.
                                mMeasureRealtime_sec += mMeasureIntervl_sec * delayed_measure_count;
                                // If any channel has built up 20 flush windows of backlog, all
                                // queues are dropped so that output does not lag further behind
                                // live data. Example: 100 samples when the flush count is 5.
                                if (max_queue_count >= 20 * mBufferFlushCount) {
                                    clearQueue(false);
                                }

                            } else {
                                // Polls every 20 ms until enough samples have queued.
                                Thread.sleep(20);

                            }
                        } catch (InterruptedException ie) {
                            // An interrupt only ends the loop if mRun was also cleared, which is
                            // why __start and __cancel clear it before interrupting.
                            Log.d(TAG, "WirelessSensorMeasureSyncThread error: " + ie);
                        }
                    }

                }
            });
            mSyncThread.start();
        }

        /**
         * Stop order matters: the flag is cleared first so the loop exits after the interrupt,
         * then pending samples and undelivered batches are discarded, then the thread is joined
         * and released.
         */
        public void __cancel() {
            mRun = false;
            clearQueue(false);
            simplemsgQue.clear();
            if (null != mSyncThread) {
                mSyncThread.interrupt();
                joinQuietly(mSyncThread);
                mSyncThread = null;
            }
        }
    }

    public WirelessDevice(Context context, SMBLInterface smblCore, String addr,
                          int deviceIndex, String deviceName) {
        super(context, smblCore, addr, deviceIndex, deviceName);

        mWsMeasureSyncThread = new WirelessSensorMeasureSyncThread();
    }

    public void clearAckFlag() {
        this.mAckNameFlag = 0;
    }

    public WirelessConnection[] getWirelessConnections() {
        return mWirelessConnections;
    }

    /**
     * Returns SC_UNKNOWN for an empty slot. An index outside 0..3 is not checked here.
     */
    public SENSOR_ID_CODE getWirelessSensorCodesIndex(int idx) {
        WirelessConnection connection = mWirelessConnections[idx];
        return (null != connection) ? connection.GetSensorIDCODE() : SENSOR_ID_CODE.SC_UNKNOWN;
    }

    /**
     * Looks up catalog info for the sensor in slot idx and returns a new ScSensorInfo built from
     * it. Returns null for a bad index, an empty slot, an unrecognized code, a missing catalog, no
     * catalog match or any exception.
     */
    public ScSensorInfo readWirelessSensorInfo(int idx) {
        try {
            if (idx < 0 || idx >= mWirelessConnections.length) {
                Log.e(TAG, "readWirelessSensorInfo: Invalid channel: " + idx);
                return null;
            }

            if (mWirelessConnections[idx] == null) {
                return null;
            }

            SENSOR_ID_CODE sc = mWirelessConnections[idx].GetSensorIDCODE();
            if (sc != null && sc != SENSOR_ID_CODE.SC_UNKNOWN) {
                if (WELSANO.SMBLSensorInfos == null) {
                    Log.e(TAG, "readWirelessSensorInfo: SMBLSensorInfos is null");
                    return null;
                }

                ScSensorInfo si = WELSANO.SMBLSensorInfos.findSensorInfoBySensorID(sc);
                if (si != null) {
                    Log.d(TAG, "Wireless sensor found: ch=" + idx + ", uid=" + si.uid + ", name=" + si.BasicInfo.name);
                    return new ScSensorInfo(si, false);
                } else {
                    Log.w(TAG, "Sensor info not found for code: " + sc);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading wireless sensor info on channel " + idx, e);
        }
        return null;
    }

    /**
     * Fills mchinfo[0..3] with per-slot info, null for empty slots, and returns true if at least
     * one slot has a sensor. The array must hold at least four entries; otherwise nothing is
     * written and false is returned.
     */
    public boolean scanConnectedWirelessSensors(ScSensorInfo[] mchinfo) {
        try {
            if (mchinfo == null || mchinfo.length < mWirelessConnections.length) {
                Log.e(TAG, "scanConnectedWirelessSensors: Invalid mchinfo array");
                return false;
            }

            boolean bFound = false;

            for (int i = 0; i < mWirelessConnections.length; i++) {
                try {
                    mchinfo[i] = readWirelessSensorInfo(i);
                    if (mchinfo[i] != null) {
                        bFound = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error scanning channel " + i, e);
                    mchinfo[i] = null;
                }
            }

            Log.d(TAG, "scanConnectedWirelessSensors: " + (bFound ? "sensors found" : "no sensors"));
            return bFound;
        } catch (Exception e) {
            Log.e(TAG, "Fatal error in scanConnectedWirelessSensors", e);
            return false;
        }
    }

    /**
     * Reports the aggregate state from getState. Only the first call ever starts a connection, to
     * the device's own address. The result arrives later through the listener callbacks, so this
     * call returns DEVICE_NOT_CONNECT even when it has just started connecting.
     */
    @Override
    public int connect() {
        int ret = SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        if (getState() == ConnectState.CONNECTING) {
            return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
        } else if (getState() == ConnectState.CONNECTED) {
            return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
        }
        if (connectcount < 1) {
            BluetoothDevice device = mAdapter.getRemoteDevice(mDeviceAddress);
            addWirelessSensor(device);
            connectcount++;
        }
        return ret;
    }

    @Override
    public void setDisconnect() {
        // Resets every slot state to NONE, then disconnects and frees each connection so its slot
        // can be reused.
        for (int i = 0; i < mState.length; i++) {
            setState(ConnectState.NONE, i);
        }

        for (int i = 0; i < mWirelessConnections.length; i++) {
            if (mWirelessConnections[i] != null) {
                mWirelessConnections[i].disconnect();
                mWirelessConnections[i] = null;
            }
        }
    }

    /**
     * Combines per-slot states, with CONNECTING taking priority over CONNECTED. Example:
     * [CONNECTED, CONNECTING, NONE, NONE] gives CONNECTING, and [CONNECTED, NONE, NONE, NONE]
     * gives CONNECTED.
     */
    @Override
    public synchronized ConnectState getState() {
        int connectingCount = 0;
        int connectedCount = 0;

        for (ConnectState state : mState) {
            switch (state) {
                case CONNECTING:
                    connectingCount++;
                    break;
                case CONNECTED:
                    connectedCount++;
                    break;
                default:
                    break;
            }
        }
        if (connectingCount > 0) {
            Log.e(TAG, "return Connecting count : " + connectingCount);
            return ConnectState.CONNECTING;
        } else if (connectedCount > 0) {
            Log.e(TAG, "return Connected count : " + connectedCount);
            return ConnectState.CONNECTED;
        } else {
            return ConnectState.NONE;
        }
    }

    @Override
    public void closeDevice() {
        super.closeDevice();
    }

    @Override
    public int writeBytes(byte[] data, int offset, I2C_IoTimeEventDesc desc) {
        return interpretWirelessSensor(data, offset, desc);
    }

    /**
     * Writes only to a slot that is both marked CONNECTED and has a connection object; otherwise
     * returns -1 without sending.
     */
    @Override
    protected synchronized int write(byte[] buffer, int offset, int count, int mchnum) {
        if (mState[mchnum] == ConnectState.CONNECTED && mWirelessConnections[mchnum] != null) {
            return mWirelessConnections[mchnum].write(buffer, offset, count);
        }
        return -1;
    }

    // 소캣 재등록은 없다.
    @Override
    protected void disconnect() {
    }

    @Override
    public InterfaceType getDeviceType() {
        return InterfaceType.WIRELESSSENSOR;
    }

    public String getWirelessConnectionType() {
        WirelessConnection connection = mWirelessConnections[lastConnectSensorIndex];
        return (null != connection) ? connection.getWirelessConnectionType() : null;
    }

    /**
     * True while fewer than four slots are used, which matches the capacity of
     * mWirelessConnections.
     */
    @Override
    public boolean addSensorEnabled() {

        int re = 0;
        for (WirelessConnection connection : mWirelessConnections) {
            if (null != connection) {
                re++;
            }
        }
        return 4 > re;
    }

    @Override
    // AddWirelessSensor를 밖에서 직접 부르는 것은 금지한다.
    public int addSensor(String deviceName) {
        // deviceName is used as the Bluetooth address passed to getRemoteDevice. The return value
        // is the slot used, or -1 when all four are full.
        BluetoothDevice device = mAdapter.getRemoteDevice(deviceName);
        int a = addWirelessSensor(device);

        return a;
    }

    @Override
    public boolean isMeasuring() {
        return mIsMeasureRunning;
    }

    /**
     * Returns the slot index given to the new connection, or -1 when every slot is taken; in that
     * case nothing is created.
     */
    private int addWirelessSensor(BluetoothDevice device) {
        int index = -1;

        // Stops any running Bluetooth discovery before opening a new connection.
        mAdapter.cancelDiscovery();
        for (int iii = 0; iii < mWirelessConnections.length; iii++) {
            if (null == mWirelessConnections[iii]) {
                index = iii;
                break;
            }
        }
        String dbgstr = "name : " + device.getName() + " address : " + device.getAddress()
                + " type : " + device.getType() + " Build.VERSION : " + Build.VERSION.SDK_INT + " getClass() : " + device.getBluetoothClass();
        Log.d("wl_debug", dbgstr);

        // The device details are logged even when no slot is free.
        if (index < 0) {
            return index;
        }
        // Only DEVICE_TYPE_LE gets a BLE connection. Classic, dual-mode and unknown types all use
        // the classic connection.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            Log.d("wl_debug", "WirelessBLEConnection");
            mWirelessConnections[index] = new WirelessBLEConnection(mContext, device, index, this);
            mWirelessConnections[index].connect();
        } else {
            Log.d("wl_debug", "WirelessClassicConnection");
            mWirelessConnections[index] = new WirelessClassicConnection(device, index, this);
            mWirelessConnections[index].connect();
        }
        return index;
    }

    /**
     * A negative chnum broadcasts to every occupied slot, while a non-negative one writes to that
     * slot only. Slot state is not checked, unlike write().
     */
    public void WriteAdd(byte[] b, int chnum) {
        if (chnum >= 0) {
            if (null != mWirelessConnections[chnum]) {
                mWirelessConnections[chnum].write(b, 0, b.length);
            }
        } else {
            for (WirelessConnection connection : mWirelessConnections) {
                if (null != connection) {
                    connection.write(b, 0, b.length);
                }
            }
        }
    }

    /**
     * Reads a snapshot reply in little-endian order. ACK_MULTI_SNAPSHOT carries a sensor-index
     * byte and a pad byte, ACK_MULTI_SNAPSHOT_FULL_UNIT carries one skipped byte, and ACK_SNAPSHOT
     * has no header. With no header, the expected sensor index stays 0.
     */
    private void processWirelessSnapshotPacket(int sensorIndex, final ByteBuffer bb, WirelessSensorMessage.Command cmd) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int receivedSensorIndex = 0;

        if (cmd == WirelessSensorMessage.Command.ACK_MULTI_SNAPSHOT) {
            receivedSensorIndex = bb.get();
            bb.get();
        }
        int sensor_index1 = 0;
        if (mWirelessConnections[sensorIndex] != null) {

            if (cmd == WirelessSensorMessage.Command.ACK_MULTI_SNAPSHOT_FULL_UNIT) {
                bb.get();
            }

            // A reply whose sensor index does not match the connection's own marks that slot as
            // not connected, and the packet is dropped.
            if (receivedSensorIndex != mWirelessConnections[sensorIndex].GetSensorIndex()) {
                mBitflag_SensorConnected &= ~(0x01 << sensorIndex);
                return;
            }


            // The connection decodes the values from the buffer and returns how many it produced;
            // that many values are copied into this slot's snapshot row.
            sensor_index1 = mWirelessConnections[sensorIndex].getSensorValuesfrombuffer(bb);
            for (int i = 0; i < sensor_index1; i++) {
                mSensorSnapshotValue[sensorIndex][i] = mWirelessConnections[sensorIndex].mSensorDoubleValue[i];
            }
        }
    }

    /**
     * Returns the oldest drained batch, or null when none is waiting.
     */
    @Override
    public SMBLMessageSimple getSimpleMsg() {
        return simplemsgQue.poll();
    }

    private void writeCmdLog(int type, byte[] aa) {
        byte[] bb = new byte[12];
        System.arraycopy(aa, 2, bb, 0, bb.length);

        String dbgstr = "Write cmd : " + WirelessSensorMessage.Command.valueOf(
                Base64.decode(bb, Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE)[0]);
        Log.d("packet/write", (type + 1) + "번 " + dbgstr);
    }

    /**
     * Connection state callbacks update only this slot's entry in mState; getState combines all
     * entries.
     */
    @Override
    public void onConnectStateChanged(int bufferIndex, ConnectState state) {
        setState(state, bufferIndex);
    }

    /**
     * Parse or dispatch errors, such as a malformed name or version string, are caught and logged
     * here so they never reach the connection's callback.
     */
    @Override
    public void onReceivedData(int bufferIndex, byte[] buffer, int length) {
        try {
            wirelessSensor_processRecvBuffer(bufferIndex, buffer, length);
        } catch (Exception e) {
            Log.e(TAG, "onReceivedData: " + e.toString());
        }
    }

    @Override
    public void onConnected(int bufferIndex) {
        setState(ConnectState.CONNECTED, bufferIndex);
    }

    /**
     * Tears down the slot and frees it for reuse. When this was the last connected sensor, the
     * whole interface is disconnected through the base class, because this class's own
     * disconnect() does nothing.
     */
    @Override
    public void onDisconnected(int bufferIndex) {
        setState(ConnectState.NONE, bufferIndex);
        if (mWirelessConnections[bufferIndex] != null) {
            mWirelessConnections[bufferIndex].SetSensorDisConnect();
            mWirelessConnections[bufferIndex].disconnect();
            mWirelessConnections[bufferIndex] = null;
        }

        lastConnectSensorIndex = 0;

        // 내부변수 처리
        mBitflag_SensorConnected &= ~(0x01 << bufferIndex);

        // Any remaining connection keeps the interface open.
        for (WirelessConnection connection : mWirelessConnections) {
            if (null != connection)
                return;
        }

        Log.d(TAG, "연결된 센서가 없습니다. 인터페이스 연결을 해제합니다.");
        super.disconnect();
    }

    /**
     * Acts on one parsed sensor reply for slot chnum. Each case updates local state and, where the
     * host expects an answer, queues an SMBL message.
     */
    private void wirelessMessage_processing(int chnum, WirelessSensorMessage wl_msg) {
        WirelessConnection connection = mWirelessConnections[chnum];
        switch (wl_msg.Cmd) {

            // ACK_NAME identifies the sensor. A known name marks the slot connected, and an
            // unknown name marks it disconnected. The host is told the connected bitmask only
            // after every outstanding name request has been answered.
            case ACK_NAME:
                // Params[1] is treated as the name string. Trimming and lower-casing match it
                // against the lowercase catalog names.
                String sensorName = ((String) wl_msg.Params[1]).trim().toLowerCase();
                Log.d("wl_debug", (chnum + 1) + " 번 센서 sensorName = " + sensorName);
                SENSOR_ID_CODE code = findSensorIDBySensorName(sensorName);
                // A recognized sensor becomes the target of later firmware-version requests
                // through lastConnectSensorIndex.
                if (SENSOR_ID_CODE.SC_UNKNOWN != code) {
                    Log.d("wl_debug", "lastCnnectSensorIndex change  : " + chnum + " 번 센서 sensorName = " + sensorName);
                    connection.SetSensorConnect(code);
                    lastConnectSensorIndex = chnum;
                    isConnectSensorVersioncheck = true;
                    mBitflag_SensorConnected |= (0x01 << chnum);

                    // 포토게이트 초기값 셋업
                    if (connection.GetSensorIDCODE() == SENSOR_ID_CODE.WIRELESS_PHOTOGATE_120) {
                        // Photogates get a default setup with mode, offset and shutter all 0 as
                        // soon as they are recognized.
                        this.photoGateUserSetup(chnum, 0, 0, 0);
                    }
                } else {

                    // An unrecognized name leaves the connection open but marks the slot as having
                    // no sensor.
                    mBitflag_SensorConnected &= ~(0x01 << chnum);
                    connection.SetSensorDisConnect();
                    lastConnectSensorIndex = 0;
                }
                Log.d("wl_ack", "ackName Flag = " + mAckNameFlag + " sensorIndex : " + chnum);
                // Example: requests went to slots 0 and 2, so the flag is 0b101. A reply from slot
                // 2 leaves 0b001, and the reply from slot 0 leaves 0, which triggers the report.
                mAckNameFlag &= ~(0x01 << chnum);
                // The report payload is the connected bitmask followed by the bytes 0x00, 0xFF and
                // 0xFF.
                if (mAckNameFlag == 0) {
                    byte[] bb = new byte[] {
                            (byte) (this.getWirelessSensorConnectedFlag()),
                            (byte) 0x00,
                            (byte) 0xFF,
                            (byte) 0xFF
                    };
                    SMBLMessage mSmartlinkerMsg = SMBLMessage.createMessage(
                            268435474, bb, 0, 4);
                    addMsgSmartLinkerQue_delayedByWirelessSensor(mSmartlinkerMsg);
                    Log.d("wl_ack", "mAckNameFlag status = " + bb[0]);
                }

                break;
            // Maps a sensor-side error code to a host message. Every branch sends the whole
            // 16-byte buffer by capacity, and that buffer is all zeros; the two putInt(0) calls
            // for 1501 leave its contents unchanged.
            case ACK_CMD_FORKD: {

                int command_error = (Integer) wl_msg.Params[0];

                ByteBuffer param_error = ByteBuffer.allocate(16);
                param_error.order(ByteOrder.LITTLE_ENDIAN);
                param_error.clear();

                SMBLMessage mSmartlinkerMsg = null;
                switch (command_error) {

                    case 1502:
                        mSmartlinkerMsg = SMBLMessage.createMessage(268435488, param_error.array(), 0, param_error.capacity());
                        break;
                    case 1503:
                        mSmartlinkerMsg = SMBLMessage.createMessage(268435486, param_error.array(), 0, param_error.capacity());
                        break;
                    case 1501:
                        param_error.putInt(0); // 4
                        param_error.putInt(0); // 4
                        mSmartlinkerMsg = SMBLMessage.createMessage(268435484, param_error.array(), 0, param_error.capacity());
                        break;
                    default:
                        mSmartlinkerMsg = SMBLMessage.createMessage(1129208147, param_error.array(), 0, param_error.capacity());
                        break;
                }
                addMsgSmartLinkerQue_delayedByWirelessSensor(mSmartlinkerMsg);
            }
            break;
            // The version string loses its first character and the rest is parsed as an int.
            // Example: "V412" is lower-cased to "v412" and parsed as 412. A parsed 0 is stored as
            // 400. A non-numeric rest throws, and onReceivedData catches the exception.
            case ACK_READ_FIRMWARE_VERSION:
                String versionName = ((String) wl_msg.Params[1]).trim().toLowerCase();
                String versionNumberStr = versionName.substring(1);
                String dbgstr = (chnum + " 번 센서 versionName = " + versionName + " vernumberstr: " + versionNumberStr);
                Log.d("wl_debug", dbgstr);
                firmware_version_num[chnum] = Integer.parseInt(versionNumberStr);
                if (firmware_version_num[chnum] == 0) {
                    firmware_version_num[chnum] = 400;
                }
                dbgstr = (chnum + " 번 센서 versionName = " + versionName + " verint: " + firmware_version_num[chnum]);
                Log.d("wl_debug", dbgstr);

                this.isConnectSensorVersioncheck = false;

                ByteBuffer bbb = ByteBuffer.allocate(4 * 4);
                bbb.order(ByteOrder.LITTLE_ENDIAN);
                bbb.clear();

                // The version is sent twice as two little-endian ints, so only 8 of the buffer's
                // 16 bytes are passed on.
                bbb.putInt(firmware_version_num[chnum]);
                bbb.putInt(firmware_version_num[chnum]);

                SMBLMessage mSmartlinkerMsg = SMBLMessage.createMessage(268435496, bbb.array(), 0, 0 + 4 * 2);
                addMsgSmartLinkerQue_delayedByWirelessSensor(mSmartlinkerMsg);
                break;
            // All three snapshot forms share one handler, which reads their headers differently
            // according to Cmd.
            case ACK_SNAPSHOT:
            case ACK_MULTI_SNAPSHOT:
            case ACK_MULTI_SNAPSHOT_FULL_UNIT:
                processWirelessSnapshotPacket(chnum, (ByteBuffer) wl_msg.Params[1], wl_msg.Cmd);
                break;
            // Decimation: mRemainedIgnoreDataCount starts at 0, so the first packet is kept and
            // the counter resets to mExtractFrequencyCount. With a factor of 4, the counter then
            // falls 3, 2, 1, 0, so one packet in four is kept.
            case ACK_MEASURE:
                connection.mRemainedIgnoreDataCount--;
                if (connection.mRemainedIgnoreDataCount <= 0) {
                    connection.mRemainedIgnoreDataCount = mExtractFrequencyCount;
                    // Data that arrives when no measurement is running triggers a stop broadcast
                    // instead of being queued.
                    if (true == mIsMeasureRunning) {
                        connection.SensorDataQueue.add((ByteBuffer) wl_msg.Params[1]);
                    } else {
                        wirelessMeasureStop();
                    }

                    // Wakes any thread waiting on mReadSyncObj each time a packet is kept.
                    synchronized (mReadSyncObj) {
                        mReadSyncObj.notify();
                    }
                }

                break;
            default:
                Log.e("packet/read", "추가해야할 타입이 있다 mWLMsg.Cmd :" + wl_msg.Cmd);
                break;
        }
    }

    /**
     * Synchronized so that bytes from different connection threads are parsed and dispatched one
     * channel at a time. The slot must still hold a connection.
     */
    private synchronized void wirelessSensor_processRecvBuffer(int chindex, byte[] buffer, int length) {
        mWirelessConnections[chindex].mWirelessParser.pushBytes(buffer, 0, length);

        // Handles at most 100 messages per call and stops as soon as the parser has no complete
        // message.
        for (int iii = 0; iii < 100; iii++) {
            WirelessSensorMessage wl_msg = mWirelessConnections[chindex].mWirelessParser.createFromRecvBuffer();
            if (wl_msg == null) {
                break;
            }
            wirelessMessage_processing(chindex, wl_msg);
        }
    }

    /**
     * Runs the base-class handling first, then the same teardown as a disconnect callback, which
     * can close the interface if no sensors remain.
     */
    @Override
    public void disconnectIndividualSensor(int targetbufferIndex) {
        super.disconnectIndividualSensor(targetbufferIndex);
        onDisconnected(targetbufferIndex);
    }

    /**
     * Sends REQ_MEASURE with a zero interval to every occupied slot to stop streaming.
     */
    private void wirelessMeasureStop() {
        // Measure Command
        WirelessSensorMessage w = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_MEASURE, (short) (0));

        Log.d("packet/measure/stop", "wirelessMeasureStop");
        WriteAdd(w.getByteArray(), -1);
    }

    /**
     * Asks a single slot for its firmware version; a bad or empty slot is skipped without error.
     */
    public void getfrimwareversionrequest(int chindex) {
        WirelessSensorMessage w = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_READ_FIRMWARE_VERSION);
        wlsensor_write(chindex, w.getByteArray());
    }

    /**
     * Sends REQ_NAME to every occupied slot and marks each one as awaiting ACK_NAME. Nothing is
     * sent while measuring.
     */
    public void getconnecttosensornamerequest() {
        WirelessSensorMessage w = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_NAME);
        byte[] ByteMsg = w.getByteArray();
        if (!mIsMeasureRunning) {
            for (int iii = 0; iii < mWirelessConnections.length; iii++) {
                if (null != mWirelessConnections[iii]) {
                    mWirelessConnections[iii].write(ByteMsg, 0, ByteMsg.length);
                    mAckNameFlag |= 0x01 << iii;
                }
            }
        }
    }

    public int getfrimwareversion(int index) {
        return firmware_version_num[index];
    }

    /**
     * Only the first six characters are looked up, which is the length of every catalog name. A
     * shorter name throws StringIndexOutOfBoundsException.
     */
    private SENSOR_ID_CODE findSensorIDBySensorName(String sensorName) {

        String shortsensorname = sensorName.substring(0, 6);

        WLSensorUtil wlu = WLSensorUtil.getInstance();
        return wlu.getSensorIDCode(shortsensorname);

    }

    /**
     * Writes to the most recently recognized sensor. Nothing is sent if that slot is empty.
     */
    private void wlsensor_lastconnect_write(byte[] msg) {
        if (lastConnectSensorIndex >= 0 && lastConnectSensorIndex < mWirelessConnections.length) {
            WirelessConnection connection = mWirelessConnections[lastConnectSensorIndex];
            if (null != connection) {
                connection.write(msg, 0, msg.length);
            }
        }
    }

    private void wlsensor_write(int cnindex, byte[] msg) {
        if (cnindex >= 0 && cnindex < mWirelessConnections.length) {
            WirelessConnection connection = mWirelessConnections[cnindex];
            if (null != connection) {
                connection.write(msg, 0, msg.length);
            }
        }
    }

    /**
     * Handles one host SMBL packet by command code. Each handled command is answered by queuing a
     * reply, and unhandled commands are ignored. Returns the unchanged offset, or 0 when no
     * message could be parsed.
     */
    private int interpretWirelessSensor(byte[] packet, int offset, I2C_IoTimeEventDesc iOParamDesc) {

        SMBLMessage smblmsg = SMBLMessage.parsePacket(packet, offset);

        if (null == smblmsg) {
            Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
            return 0;
        }
        int dbg = smblmsg.getCommand();
        String dbgstr = "WlSMBL cmd = " + dbg + "    length = " + smblmsg.length();
        Log.d("wl_debug", dbgstr);

        switch (smblmsg.getCommand()) {

            case 268435456: {
                addMsgSmartLinkerQue_delayedByWirelessSensor(SMBLMessage.createMessage(
                        268435457, null, 0, 0));
                return offset;
            }

            // Host query for connected sensors: sends REQ_NAME to every slot and arms
            // mAckNameFlag. The answer is sent later from the ACK_NAME handler once all replies
            // are in. While measuring, nothing is sent and no answer follows.
            case 268435473: {
                byte[] ByteMsg = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_NAME).getByteArray();
                if (!mIsMeasureRunning) {
                    for (int iii = 0; iii < mWirelessConnections.length; iii++) {
                        if (null != mWirelessConnections[iii]) {
                            mWirelessConnections[iii].write(ByteMsg, 0, ByteMsg.length);
                            mAckNameFlag |= 0x01 << iii;

                        }
                    }

                }
                Log.d("wl_debug", "MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY-2");

                return offset;
            }
            // Host read request. The descriptor is read from the message buffer starting at 12.
            case 362807297: {

                SMBLMessage mSmartlinkerMsg = null;
                ByteBuffer smblbb = smblmsg.getBuffer();
                I2C_ReadWriteSimpleDesc iors = new I2C_ReadWriteSimpleDesc();

                iors.DeserializeData(smblbb, 12);

                // For the wireless sensor address, the first four bytes of the read data are
                // overwritten in little-endian order with the detect code of the sensor in the
                // requested channel. An empty or unrecognized channel gets 0, because SC_UNKNOWN
                // has no catalog entry.
                if (iors.SlaveAddr == WIRELESS_SENSOR_SLAVEADDRESS) {
                    ByteBuffer bb = ByteBuffer.wrap(iors.RWData);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    WLSensorUtil wlu = WLSensorUtil.getInstance();
                    bb.putInt(0, wlu.getSensorDetectcode(getWirelessSensorCodesIndex(iors.Channel)));

                    byte[] realdata = iors.serializeData();
                    mSmartlinkerMsg = SMBLMessage.createMessage(362807312, realdata, 0, realdata.length);

                } else {
                    // Any other register address gets a different reply with no payload.
                    mSmartlinkerMsg = SMBLMessage.createMessage(363855904, null, 0, 0);
                }

                addMsgSmartLinkerQue_delayedByWirelessSensor(mSmartlinkerMsg);
                return offset;

            }
            // Host firmware query; the answer comes from the ACK_READ_FIRMWARE_VERSION handler.
            case 268435495: {
                wlsensor_lastconnect_write(new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_READ_FIRMWARE_VERSION).getByteArray());

                return offset;
            }
            case 302006272: {
                addMsgSmartLinkerQue_delayedByWirelessSensor(SMBLMessage.createMessage(
                        302006273, null, 0, 0));
                return offset;
            }
            // Measurement stop: sensors are told to stop first, then data queued by ACK_MEASURE is
            // no longer accepted, then the drainer is stopped and its queues emptied.
            case 268435470: {

                wirelessMeasureStop();
                mIsMeasureRunning = false;
                mWsMeasureSyncThread.__cancel();
                addMsgSmartLinkerQue_delayedByWirelessSensor(SMBLMessage.createMessage(
                        268435471, null, 0, 0));
                return offset;
            }

            // Measurement start, with the interval in microseconds read from the host descriptor.
            case 268435466: {

                ByteBuffer bb = smblmsg.getBuffer();
                mdescrun.DeserializeData(bb, 12);

                wireLessMeasureStart(mdescrun.TimeInterval_US);

                // Old samples are cleared and photogate timing is reset before streaming is
                // accepted.
                mWsMeasureSyncThread.clearQueue(true);

                // ACK_MEASURE data is queued only while this flag is true; before that, it would
                // trigger a stop request.
                mIsMeasureRunning = true;

                if (null != mWsMeasureSyncThread)
                    mWsMeasureSyncThread.__start();

                addMsgSmartLinkerQue_delayedByWirelessSensor(SMBLMessage.createMessage(
                        268435467, null, 0, 0));

                return offset;
            }

            case 362807298: {

                SMBLMessage mSmartLinkerMsg = SMBLMessage.createMessage(362807328, null, 0, 0);

                addMsgSmartLinkerQue_delayedByWirelessSensor(mSmartLinkerMsg);

                return offset;
            }

            default: {
                return offset;
            }

        }
    }

    /**
     * Serializes an SMBL message and hands its bytes to the base class's host queue.
     */
    private void addMsgSmartLinkerQue_delayedByWirelessSensor(SMBLMessage m)
    {
        addMsgSmartLinkerQueue(m.getByteArray(), m.length());
    }

    public byte getWirelessSensorConnectedFlag() {
        return mBitflag_SensorConnected;
    }

    /**
     * Converts the host interval into sensor settings. Example: 20,000 µs gives 20 ms, a sensor
     * interval of 20, decimation 1 and flush count 5. 2,000,000 µs gives 2000 ms, which is clamped
     * to 500, with decimation 4 (one of four 500 ms packets kept) and flush count 0 raised to 1.
     */
    private void wireLessMeasureStart(int timeInterval_us) {
        Log.d("packet/measure/start", "wireLessMeasureStart");
        int interval_ms = timeInterval_us / 1000;
        // 센서에 요청하는 측정 주기는 10~500ms 범위로 제한
        int checkedRangeMS = Math.max(Math.min(interval_ms, 500), 10);
        // Integer division means intervals below 1000 ms keep every packet.
        mExtractFrequencyCount = Math.max(interval_ms / 500, 1);
        mBufferFlushCount = 100 / checkedRangeMS;
        if (mBufferFlushCount < 1) {
            mBufferFlushCount = 1;
        }
        Log.d("packet/measure/start", "checkedRangeMS : " + checkedRangeMS + " mBufferFlushCunt:" + mBufferFlushCount);

        for (WirelessConnection connection : mWirelessConnections) {
            if (null != connection) {
                // Zeroing the counters makes the first ACK_MEASURE from each sensor count.
                connection.mRemainedIgnoreDataCount = 0;
            }
        }

        final byte[] writeData = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_MEASURE,
                (short) checkedRangeMS).getByteArray();

        // The time base and interval fields are set before the start commands go out, so the
        // drainer times its first batch correctly.
        mMeasureRealtime_sec = 0;
        mMeasureInterval_ms = (int) (timeInterval_us / 1000.0);
        mMeasureIntervl_sec = timeInterval_us / 1E06;

        // 측정 시작 명령을 20ms 간격으로 세 번 보낸다.
        new Thread(new Runnable() {
            public void run() {
                try {
                    WriteAdd(writeData, -1);
                    Thread.sleep(20);
                    WriteAdd(writeData, -1);
                    Thread.sleep(20);
                    WriteAdd(writeData, -1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * One catalog row: the six-character sensor name, firmware file number, ID code, Bluetooth
     * name prefix and detect code.
     */
    static class WLSensorBasicinfo {
        public WLSensorBasicinfo(String string, int a, SENSOR_ID_CODE code, String bluetoothname,
                                 int deteccode) {
            this.wlname = string;
            this.firmwareFileversion_num = a;
            this.sensorIDcode = code;
            // Stored upper-case so that getSensorIDByBTname, which upper-cases its input, matches
            // regardless of case.
            this.bluetoothname = bluetoothname.toUpperCase();
            this.mdetectcode = deteccode;
        }

        public String wlname;
        public int firmwareFileversion_num;
        public SENSOR_ID_CODE sensorIDcode;

        public String bluetoothname;
        public int mdetectcode;

    }

    /**
     * Lookup tables over the static sensor list. Its static methods search mSensors in insertion
     * order, so when entries share a key, the earliest one wins.
     */
    public static class WLSensorUtil {
        /**
         * Must stay declared before mysingleton. Class initialization builds the singleton, whose
         * constructor fills this list, so any static lookup finds it populated.
         */
        static List<WLSensorBasicinfo> mSensors = new ArrayList<WLSensorBasicinfo>() {
        };

        private static WLSensorUtil mysingleton = new WLSensorUtil();

        public static WLSensorUtil getInstance() {
            return mysingleton;
        }

        /**
         * Populates the catalog once, when the class is initialized.
         */
        private WLSensorUtil() {
            mSensors.add(new WLSensorBasicinfo("wl100t", 400, SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, "SC:TEMP", 0x12345678));
            mSensors.add(new WLSensorBasicinfo("wl101v", 400, SENSOR_ID_CODE.WIRELESS_VOLTAGE_101, "SC:VOLT", 0x20000001));
            mSensors.add(new WLSensorBasicinfo("wl102c", 400, SENSOR_ID_CODE.WIRELESS_CURRENT_102, "SC:CURR", 0x27000001));
            mSensors.add(new WLSensorBasicinfo("wl103p", 400, SENSOR_ID_CODE.WIRELESS_PRESSURE_103, "SC:PRES(A)", 0x25000001));
            mSensors.add(new WLSensorBasicinfo("wl104p", 400, SENSOR_ID_CODE.WIRELESS_PH_104, "SC:pH", 0x28000001));
            mSensors.add(new WLSensorBasicinfo("wl105f", 400, SENSOR_ID_CODE.WIRELESS_FORCE_105, "SC:FORC", 0x29000001));
            mSensors.add(new WLSensorBasicinfo("wl106m", 400, SENSOR_ID_CODE.WIRELESS_MOTION_106, "SC:MOTI", 0x30000001));
            mSensors.add(new WLSensorBasicinfo("wl107e", 400, SENSOR_ID_CODE.WIRELESS_CONDUCTIVITY_107, "SC:EC", 0x33000001));
            mSensors.add(new WLSensorBasicinfo("wl108m", 400, SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108, "SC:MAG", 0x32000001));
            mSensors.add(new WLSensorBasicinfo("wl108f", 400, SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108_50, "SC:MAG", 0x43000001));

            mSensors.add(new WLSensorBasicinfo("wl109g", 400, SENSOR_ID_CODE.WIRELESS_GALVANOMETER_109, "SC:GALV", 0x31000001));
            mSensors.add(new WLSensorBasicinfo("wl111c", 400, SENSOR_ID_CODE.WIRELESS_CO2_111C, "SC:CO2", 0x35000001));
            mSensors.add(new WLSensorBasicinfo("wl112l", 400, SENSOR_ID_CODE.WIRELESS_RGB_112L, "SC:LC", 0x36000001));
            mSensors.add(new WLSensorBasicinfo("wl112c", 400, SENSOR_ID_CODE.WIRELESS_RGB_112C, "SC:LC", 0x37000001));
            mSensors.add(new WLSensorBasicinfo("wl112u", 400, SENSOR_ID_CODE.WIRELESS_RGB_112U, "SC:LC", 0x38000001));

            mSensors.add(new WLSensorBasicinfo("wl113o", 400, SENSOR_ID_CODE.WIRELESS_O2_113, "SC:O2", 0x39000001));
            mSensors.add(new WLSensorBasicinfo("wl114e", 400, SENSOR_ID_CODE.WIRELESS_ELECTRODE_AMPLIFIER_114, "SC:EA", 0x40000001));
            mSensors.add(new WLSensorBasicinfo("wl115p", 400, SENSOR_ID_CODE.WIRELESS_FINE_DUST_115, "SC:PM", 0x41000001));
            mSensors.add(new WLSensorBasicinfo("wl116p", 400, SENSOR_ID_CODE.WIRELESS_PRESSURE_116, "SC:PRES(B)", 0x42000001));
            mSensors.add(new WLSensorBasicinfo("wl117h", 400, SENSOR_ID_CODE.WIRELESS_HUMIDITY_117, "SC:HUMI", 0x44000001));

            mSensors.add(new WLSensorBasicinfo("wl118d", 400, SENSOR_ID_CODE.WIRELESS_DISSOLVED_OXYGEN_118, "SC:DO", 0x45000001));
            mSensors.add(new WLSensorBasicinfo("wl119s", 400, SENSOR_ID_CODE.WIRELESS_SALINITY_119, "SC:SALT", 0x46000001));
            mSensors.add(new WLSensorBasicinfo("wl120p", 400, SENSOR_ID_CODE.WIRELESS_PHOTOGATE_120, "SC:PG", 0x47000001));
            mSensors.add(new WLSensorBasicinfo("wl121e", 400, SENSOR_ID_CODE.WIRELESS_EKG_121, "SC:EKG", 0x48000001));
            mSensors.add(new WLSensorBasicinfo("wl122s", 400, SENSOR_ID_CODE.WIRELESS_SPIROMETER_122, "SC:SPM", 0x49000001));

            mSensors.add(new WLSensorBasicinfo("wl123t", 400, SENSOR_ID_CODE.WIRELESS_TEMPERATURE_123, "SC:TC", 0x50000001));
            mSensors.add(new WLSensorBasicinfo("wl124s", 400, SENSOR_ID_CODE.WIRELESS_SOUND_LEVEL_124, "SC:SOUND", 0x51000001));
            mSensors.add(new WLSensorBasicinfo("wl126r", 400, SENSOR_ID_CODE.WIRELESS_RADIATION_126, "SC:RAD", 0x53000001));
            mSensors.add(new WLSensorBasicinfo("wl127q", 400, SENSOR_ID_CODE.WIRELESS_CHARGE_127, "SC:ELEC", 0x54000001));

            mSensors.add(new WLSensorBasicinfo("wl128a", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_A, "SC:CnT", 0x55000001));
            mSensors.add(new WLSensorBasicinfo("wl128b", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_B, "SC:CnT", 0x55000011));
            mSensors.add(new WLSensorBasicinfo("wl128c", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_C, "SC:CnT", 0x55000021));
            mSensors.add(new WLSensorBasicinfo("wl128d", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_D, "SC:CnT", 0x55000031));
            mSensors.add(new WLSensorBasicinfo("wl128e", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_E, "SC:CnT", 0x55000041));
            mSensors.add(new WLSensorBasicinfo("wl128f", 400, SENSOR_ID_CODE.WIRELESS_COLORIMETER_128_F, "SC:CnT", 0x55000051));
            mSensors.add(new WLSensorBasicinfo("wl128t", 400, SENSOR_ID_CODE.WIRELESS_TURBIDITY_128_T, "SC:CnT", 0x55000061));

            mSensors.add(new WLSensorBasicinfo("wl129h", 400, SENSOR_ID_CODE.WIRELESS_HEARTRATE_129, "SC:HRS", 0x56000001));
            mSensors.add(new WLSensorBasicinfo("wl130d", 400, SENSOR_ID_CODE.WIRELESS_DROPCOUNT_130, "SC:DROP", 0x58000001));
            mSensors.add(new WLSensorBasicinfo("wct100", 270, SENSOR_ID_CODE.WIRELESS_SMART_CART, "SmartCart", 0x57000001));
            mSensors.add(new WLSensorBasicinfo("wl131j", 400, SENSOR_ID_CODE.WIRELESS_ENERGE_131, "SC:Energy", 0x59000001));
            mSensors.add(new WLSensorBasicinfo("wl132w", 400, SENSOR_ID_CODE.WIRELESS_WATERTEMP_132, "SC:VTemp", 0x5A000001));
            mSensors.add(new WLSensorBasicinfo("wl133m", 400, SENSOR_ID_CODE.WIRELESS_MULTICO2_133, "SC:Multi", 0x5B000001));
            mSensors.add(new WLSensorBasicinfo("wl134a", 400, SENSOR_ID_CODE.WIRELESS_PRESSURE_TEMP_134, "SC:ATMmp", 0x5C000001));

        }

        /**
         * Exact, case-sensitive match on the six-character name; SC_UNKNOWN if no match.
         */
        public static SENSOR_ID_CODE getSensorIDCode(String wifisensorName) {
            SENSOR_ID_CODE sss = SENSOR_ID_CODE.SC_UNKNOWN;

            for (WLSensorBasicinfo wl : mSensors) {
                if (wl.wlname.contentEquals(wifisensorName)) {
                    sss = wl.sensorIDcode;
                    break;
                }

            }
            return sss;
        }

        /**
         * Matches when the upper-cased Bluetooth name contains an entry's prefix. Shared prefixes
         * resolve to the first entry: "SC:MAG" gives MAGNETIC_FIELD_108, "SC:LC" gives RGB_112L
         * and "SC:CnT" gives COLORIMETER_128_A. A null name gives SC_UNKNOWN.
         */
        public static SENSOR_ID_CODE getSensorIDByBTname(String btname) {
            SENSOR_ID_CODE sss = SENSOR_ID_CODE.SC_UNKNOWN;
            if (btname != null) {
                String btstr = btname.toUpperCase();
                for (WLSensorBasicinfo wl : mSensors) {
                    if (btstr.contains(wl.bluetoothname)) {
                        sss = wl.sensorIDcode;
                        break;
                    }

                }
            }
            return sss;
        }

        /**
         * Returns 0 when the code is not in the catalog.
         */
        public static int getSensorFimwareversion(SENSOR_ID_CODE SC_code) {
            for (WLSensorBasicinfo wl : mSensors) {
                if (wl.sensorIDcode == SC_code) {
                    return wl.firmwareFileversion_num;
                }

            }
            return 0;
        }

        /**
         * Returns 0 when the code is not in the catalog, including for SC_UNKNOWN.
         */
        public static int getSensorDetectcode(SENSOR_ID_CODE id_CODE) {
            for (WLSensorBasicinfo wl : mSensors) {
                if (wl.sensorIDcode == id_CODE) {
                    return wl.mdetectcode;
                }
            }
            return 0;
        }

    }

    /**
     * Addresses are listed in slot order and empty slots are skipped, so a list position need not
     * equal a slot index.
     */
    @Override
    public List<String> getConnectedSensorAddressList() {
        List<String> addressList = new ArrayList<>();
        for (WirelessConnection connection : mWirelessConnections) {
            if (connection != null) {
                addressList.add(connection.getDeviceAddress());
            }
        }
        return addressList;
    }

    /**
     * Sends the first coefficient, floored to one decimal. Example: 3.27 becomes 3.2 and -1.25
     * becomes -1.3. An empty coefficient array sends a calibration reset with value 0 instead. A
     * negative bufferIndex broadcasts to all slots.
     */
    @Override
    public void userCalibrationInfo(final ScSensorInfo sinfo, int bufferIndex, double[][] mu, boolean modefiapply) {
        float value = 0;
        WirelessSensorMessage.Command mcommand = WirelessSensorMessage.Command.REQ_USER_CALIBRATION;
        if (mu.length > 0 && mu[0].length > 0) {
            // 소수점 첫째 자리까지 내림
            value = (int) Math.floor(mu[0][0] * 10.0) / 10.0F;

        } else {
            mcommand = WirelessSensorMessage.Command.REQ_RESET_USER_CALIBRATION;
        }

        WirelessSensorMessage msg = new WirelessSensorMessage(mcommand, value);
        WriteAdd(msg.getByteArray(), bufferIndex);
    }

    /**
     * Only mode and offset are sent to the sensor; shutter is kept only in the connection's local
     * photogate settings, along with mode and offset.
     */
    public void photoGateUserSetup(int chnum, int mode, int offset, int shutter) {
        WirelessSensorMessage msg = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_USER_SENSOR_SETUP, mode, offset);
        WriteAdd(msg.getByteArray(), chnum);

        WirelessConnection mconn = mWirelessConnections[chnum];
        if (mconn != null) {
            mconn.setPhotogaetmode(mode, offset, shutter);
        }
    }

    @Override
    public int getSleepTimeoutMS() {
        return 150;
    }

    @Override
    public int getAckTimeoutMS() {
        return 400;
    }
}

/*
 * Provides a Bluetooth-backed device that tracks a connection state for each of four channels and
 * buffers incoming bytes in a queue. Received bytes enter through addMsgSmartLinkerQueue, which
 * also wakes one thread blocked in waitReadData on mReadSyncObj. Readers then drain the queue
 * through hasReadData and readBytes. In this class, connect, writeBytes, setDisconnect,
 * getDeviceType and the ack and sleep timeouts only log an error and return a fixed value. Several
 * sensor and measuring methods forward unchanged to SMBLDevice, so they keep its defaults.
 */
package com.welsano;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class SMBLBluetoothDevice extends SMBLDevice {
    // Debugging
    private static final String TAG = "BluetoothChatService";

    // Serial Port Profile UUID
    protected static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    protected static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Indexed by channel 0 to 3, and filled with NONE by the constructor; checkSensorConnected and
     * setState index it directly, so a channel outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    protected SMBLBluetoothDevice.ConnectState[] mState = new SMBLBluetoothDevice.ConnectState[4];

    // Member fields
    protected final BluetoothAdapter mAdapter;

    protected Context mContext;
    /**
     * Filled by addMsgSmartLinkerQueue and drained one byte at a time by readBytes, oldest byte
     * first.
     */
    protected Queue<Byte> mRecvBuffer = new LinkedBlockingQueue<>();

    protected I2C_IoTimeEventDesc mdescrun = new I2C_IoTimeEventDesc();
    public static final float floatTOint = 10000.0f;

    protected int mMeasureInterval_ms = 0;
    protected double mMeasureIntervl_sec = 0;

    protected String mDeviceAddress;
    protected Object mReadSyncObj = new Object();

    protected int connectcount = 0;

    protected SMBLInterface parentInterface = null;

    private BluetoothType mDeviceType = BluetoothType.FREELINKER;
    private String mDeviceName;

    /**
     * 16 * 1024 = 16384.
     */
    public static final int measure_count_max = 16*1024;
    private boolean ack_flg;

    /**
     * 생성자임
     * @param applicationContext
     * @param smblInterface
     * @param deviceAddr
     * @param typeIndex
     * @param name
     */
    public SMBLBluetoothDevice(Context applicationContext, SMBLInterface smblInterface,
                               String deviceAddr, int typeIndex, String name) {
        mContext = applicationContext;
        parentInterface = smblInterface;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        Arrays.fill(mState, SMBLBluetoothDevice.ConnectState.NONE);

        mDeviceAddress = deviceAddr;
        // typeIndex is used as an ordinal into BluetoothType.values(), so an index past the last
        // constant throws ArrayIndexOutOfBoundsException.
        mDeviceType = BluetoothType.values()[typeIndex];
        mDeviceName = name;
        mRecvBuffer.clear();
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public InterfaceType getDeviceType() {
        Log.e(TAG, "getDeviceType() 메소드는 반드시 Override 하여 사용해야 합니다.");
        return null;
    }

    public void setDeviceType(BluetoothType value) {
        mDeviceType = value;
    }

    public ConnectionType getDeviceConnectType() {
        return ConnectionType.BLUETOOTH;
    }

    /**
     * Copies the first length bytes of msg, so length must not exceed msg.length. Holding the
     * mReadSyncObj monitor is required to call notify, and notify wakes at most one waiter.
     */
    protected synchronized void addMsgSmartLinkerQueue(byte[] msg, int length) {
        for (int i = 0; i < length; i++) {
            mRecvBuffer.add(msg[i]);
        }

        synchronized (mReadSyncObj) {
            mReadSyncObj.notify();
        }
    }

    public boolean addSensorEnabled() {
        return super.addSensorEnabled();
    }

    public int addSensor(String deviceAddr) {
        return super.addSensor(deviceAddr);
    }

    public SMBLMessage preprocessMessage(SMBLMessage msg, SMBLInterface q) {
        return super.preprocessMessage(msg, q);
    }

    public int checkSensorConnected(int id) {
        // Returns the numeric Value of the channel's state, e.g. 3 when that channel is CONNECTED.
        return mState[id].Value;
    }

    /** 이건 실제로 센서로 전송하지 않음. 단지 Ack Timeout 입력을 위해 호출되는 함수임 */
    public int getAckTimeoutMS() {
        Log.e(TAG, "getAckTimeoutMS() 메소드는 반드시 Override 하여 사용해야 합니다.");
        return 400;
    }

    /** 이건 실제로 센서로 전송하지 않음. 단지 Sleep Timeout 입력을 위해 호출되는 함수임 */
    public int getSleepTimeoutMS() {
        Log.e(TAG, "getSleepTimeoutMS() 메소드는 반드시 Override 하여 사용해야 합니다.");
        return -1;
    }

    public int writeBytes(byte[] data, int data_length, I2C_IoTimeEventDesc mdescrun) {
        Log.e(TAG, "writeBytes() 메소드는 반드시 Override 하여 사용해야 합니다.");
        return -1;
    }

    public boolean isMeasuring() {
        return super.isMeasuring();
    }

    public int readBytes(byte[] readbuffer, int get_length) {
        // Because a queue size is never negative, the early return below only fires for an empty
        // queue and returns 0.
        int availableCount = mRecvBuffer.size();
        if (availableCount <= 0) {
            return availableCount;
        }

        // Clamps the request to what is queued: asking for 10 bytes with 4 queued copies 4 bytes
        // into readbuffer[0..3] and returns 4. readbuffer must hold at least the clamped count.
        if (get_length >= availableCount) {
            get_length = availableCount;
        }

        for (int i = 0; i < get_length; i++) {
            readbuffer[i] = mRecvBuffer.poll();
        }

        return get_length;
    }

    public boolean hasReadData() {
        return mRecvBuffer.size() != 0;
    }

    /**
     * Returns on notify, on timeout or on interrupt without reporting which, and swallows the
     * exception. Callers must check hasReadData or the count from readBytes before using any data.
     */
    public void waitReadData(int timeout_ms) {
        synchronized (this.mReadSyncObj) {
            try {
                // wait on locker until notified by addMsgSmartLinkerQueue
                mReadSyncObj.wait(timeout_ms);
            } catch (Exception e) {
            }
        }
    }

    public void closeDevice() {
        setDisconnect();
    }

    public void setDisconnect() {
        Log.e(TAG, "setDisconnect() 메소드는 반드시 Override 하여 사용해야 합니다.");
    }

    public int connect() {
        Log.e(TAG, "connect() 메소드는 반드시 Override 하여 사용해야 합니다.");
        return -1;
    }

    public void disconnectIndividualSensor(int sensorIndex)
    {
        super.disconnectIndividualSensor(sensorIndex);
    }

    public List<String> getConnectedSensorAddressList(){
        return super.getConnectedSensorAddressList();
    }

    public enum ConnectState {
        NONE(0),        // we're doing nothing
        LISTEN(1),     // now listening for incoming connections
        CONNECTING(2), // now initiating an outgoing connection
        CONNECTED(3);  // now connected to a remote device

        public final int Value;
        ConnectState(int value) {
            Value = value;
        }

        /** Unknown values map to NONE. */
        public static ConnectState valueOf(int value) {
            for (ConnectState state : values()) {
                if (state.Value == value) {
                    return state;
                }
            }
            return NONE;
        }
    }

    /**
     * Return the current connection state.
     */
    public synchronized ConnectState getState() {
        // Reports only channel 0, whatever the other channels hold.
        return mState[0];
    }

    /**
     * Set the connection state of a channel
     *
     * @param state The new connection state
     * @param ch    The channel index
     */
    protected synchronized void setState(ConnectState state, int ch) {
        Log.d(TAG, "setState() " + mState[ch] + " -> " + state);
        mState[ch] = state;
    }

    /**
     * Base implementation writes nothing and returns -1.
     */
    protected synchronized int write(byte[] out, int data_length, int length, int ch) {
        return -1;
    }

    protected void disconnect(){
        // Hands the disconnect to the owning interface; nothing happens when no interface was
        // given.
        if (parentInterface != null) {
            parentInterface.setInterfaceDisconnect();
        }
    }

    public void updateSensor(int sensor_id, boolean realtime_mode) {
        // DO NOTHING
    }

    public void userCalibrationInfo(ScSensorInfo info, int sensor_id, final double[][] mb, boolean clear) {
        // DO NOTHING
    }

    public void MBLSetPhotogateMode(PHOTOGATE_MODE mode){

    }

    public SMBLMessageSimple getSimpleMsg() {
        return null;
    }

}

/*
 * Manages one BLE link to a sensor that exposes a custom service with a write characteristic and a
 * notifying read characteristic. connect() starts a GATT connection. Its callback discovers the
 * service, finds both characteristics and enables notifications through the client configuration
 * descriptor. Only after that descriptor write succeeds does writeBytes accept data and the
 * connection listener receive onWirelessReceivedGatt. Notifications go to the data listener tagged
 * with the sensor index, and readBytes blocks on this object's monitor until the read callback
 * wakes it. A disconnect or close() clears the link state, so writes are refused again.
 */
package com.welsano;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.UUID;

@SuppressLint("NewApi")
public class WirelessSensor {

    /**
     * onServicesDiscovered looks up this service and both characteristics, and disconnects a
     * device that lacks any of them.
     */
    public static final String UUID_KD_CUSTOM_GATT = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
    public static final String UUID_KD_CUSTOM_WRITE_CHAR = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    public static final String UUID_KD_CUSTOM_READ_CHAR = "49535343-1E4D-4BD9-BA61-23C647249616";

    private static final String TAG = "WirelessSensorDevice";

    /** GATT 연결 감시 타임아웃 status 값. */
    private static final int GATT_CONNECTION_TIMEOUT = 8;

    /**
     * The log helpers below turn Android constants into names and fall back to the raw number for
     * values they do not list.
     */
    private static String connectionStateString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    private static String bondStateString(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "bond?" + bondState;
        }
    }

    private static String phyToString(int phy) {
        switch (phy) {
            case BluetoothDevice.PHY_LE_1M:
                return "LE_1M";
            case BluetoothDevice.PHY_LE_2M:
                return "LE_2M";
            case BluetoothDevice.PHY_LE_CODED:
                return "LE_CODED";
            default:
                return "PHY(" + phy + ")";
        }
    }

    /** GATT status 값을 로그용 문자열로 변환. */
    private static String gattStatusString(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case 0x13:
                return "REMOTE_USER_TERMINATED(0x13)";
            case 0x16:
                return "LOCAL_HOST_TERMINATED(0x16)";
            case 5:
                return "INSUFFICIENT_AUTH(5)";
            case 6:
                return "INSUFFICIENT_ENCRYPT(6)";
            case GATT_CONNECTION_TIMEOUT:
                return "GATT_CONNECTION_TIMEOUT(8)";
            case 15:
                return "CONNECTION_CONGESTED(15)";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE(257)";
            case 133:
                return "GATT_ERROR(133/0x85)";
            default:
                return "unknown(0x" + Integer.toHexString(status) + ")";
        }
    }


    private final Context mContext;
    private final BluetoothDevice mDevice;
    /**
     * Set by connect(). Most callbacks act through this field rather than their gatt argument, so
     * connect() must run before any callback.
     */
    private BluetoothGatt mDeviceGatt;
    private int mSensorIndex;
    private BluetoothGattService mKdGattService;
    private BluetoothGattCharacteristic mReadCharacter;
    private BluetoothGattCharacteristic mWriteCharacter;
    private BluetoothGattCallback mGattCallback;
    /**
     * Upper bound on how long readBytes waits for onCharacteristicRead before returning whatever
     * mReadBuffer holds.
     */
    private static final int MAX_READ_WAIT_MS = 3000;
    /**
     * Written by onCharacteristicRead under this object's lock. Null means the read failed, hit
     * the wrong characteristic or got no reply yet.
     */
    private byte[] mReadBuffer;
    /**
     * Last value passed to setNotification. onDescriptorWrite opens the link only while this is
     * true.
     */
    private boolean mNotificationEnable;

    /** BLE CCCD 쓰기가 성공한 뒤에만 true — 그 전에는 GATT write 차단 */
    private boolean mDataLinkReady;
    /**
     * Set when onServicesDiscovered starts the enabling CCCD write, and cleared by its result or
     * by a disconnect, so a later unrelated descriptor write cannot open the link.
     */
    private boolean mAwaitingCccdForGattReadyCallback;

    /**
     * Standard Client Characteristic Configuration descriptor, written to turn notifications on or
     * off.
     */
    private static final String UUID_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    protected DataReceivedListener mListener;
    private OnConnectionListener mSendDataListener;

    /**
     * Wall-clock milliseconds, set at construction and refreshed on every notification in
     * onCharacteristicChanged.
     */
    long millis = Calendar.getInstance().getTimeInMillis(); // 마지막 블루투스 데이터가 수신된 시간


    public interface DataReceivedListener {
        /**
         * Called from onCharacteristicChanged with the notification bytes; length always equals
         * buffer.length.
         */
        public void onWirelessDataReceived(int sensorIndex, byte[] buffer, int length);
    }

    /**
     * onWirelessDisconnect fires after the disconnect callback has closed the GATT.
     * onWirelessReceivedGatt fires once the enabling CCCD write succeeds and writes are allowed.
     */
    public interface OnConnectionListener{
        public void onWirelessDisconnect(int sensorIndex);
        void onWirelessReceivedGatt(int sensorIndex);
    }

    public WirelessSensor(BluetoothDevice device, Context context, byte sensorIndex) {
        this.mDevice = device;
        this.mContext = context;
        // The byte index widens to int and tags every log line and listener call.
        this.mSensorIndex = sensorIndex;

        // These callbacks run on a Bluetooth thread rather than the caller's, so the link-ready
        // flags change only under this object's lock.
        mGattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                String addr = gatt.getDevice() != null ? gatt.getDevice().getAddress() : "?";
                Log.w(TAG, "onConnectionStateChange sensorIx=" + mSensorIndex + " addr=" + addr
                        + " status=" + status + "(" + gattStatusString(status) + ")"
                        + " newState=" + newState + "(" + connectionStateString(newState) + ")");

                // Discovery starts even when status is not success; that case is only logged.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "CONNECTED but status!=SUCCESS — 링크 불안정 가능 sensorIx=" + mSensorIndex);
                    }
                    if (gatt.getDevice() != null) {
                        Log.d(TAG, "bondState=" + bondStateString(gatt.getDevice().getBondState())
                                + " type=" + gatt.getDevice().getType());
                    }
                    // 서비스 탐색 전 LE 1M PHY만 선호하도록 설정
                    preferLe1mPhyOnly();
                    mDeviceGatt.discoverServices();
                    Log.i(TAG, "GATT connected, discoverServices() sensorIx=" + mSensorIndex);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (status == GATT_CONNECTION_TIMEOUT) {
                        Log.e(TAG, "Disconnect: GATT CONNECTION_TIMEOUT(8) — 감시타임아웃/RF/PHY/주변기기 절전 의심 sensorIx=" + mSensorIndex);
                    } else if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "Disconnect: 비정상 status=" + status + " " + gattStatusString(status)
                                + " sensorIx=" + mSensorIndex);
                    }
                    Log.i(TAG, "Disconnected from GATT server sensorIx=" + mSensorIndex);
                    // Cleared under the lock so that a writeBytes call on another thread sees the
                    // link closed.
                    synchronized (WirelessSensor.this) {
                        mDataLinkReady = false;
                        mAwaitingCccdForGattReadyCallback = false;
                    }
                    mKdGattService = null;
                    mReadCharacter = null;
                    mWriteCharacter = null;
                    if (mDeviceGatt != null) {
                        // Once closed, this GATT is not reused, and a new link needs connect()
                        // again.
                        mDeviceGatt.close();
                    }
                    if (mSendDataListener != null) {
                        mSendDataListener.onWirelessDisconnect(mSensorIndex);
                    }
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                Log.d(TAG, "onServicesDiscovered status=" + status + "(" + gattStatusString(status) + ")"
                        + " sensorIx=" + mSensorIndex);
                // Each failure path below only disconnects and leaves the cleanup to the
                // DISCONNECTED branch.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, "onServicesDiscovered failed status=" + status
                            + " sensorIndex=" + mSensorIndex);
                    if (mDeviceGatt != null) {
                        mDeviceGatt.disconnect();
                    }
                    return;
                }
                mKdGattService = mDeviceGatt.getService(UUID.fromString(UUID_KD_CUSTOM_GATT));
                if (mKdGattService == null) {
                    Log.e(TAG, "KD GATT service not found sensorIndex=" + mSensorIndex);
                    mDeviceGatt.disconnect();
                    return;
                }
                mReadCharacter = mKdGattService.getCharacteristic(UUID.fromString(UUID_KD_CUSTOM_READ_CHAR));
                mWriteCharacter = mKdGattService.getCharacteristic(UUID.fromString(UUID_KD_CUSTOM_WRITE_CHAR));
                // isOpen here checks that both characteristics were found.
                if (!isOpen()) {
                    Log.e(TAG, "read/write characteristic missing sensorIndex=" + mSensorIndex);
                    mDeviceGatt.disconnect();
                    return;
                }
                // Arm the one-shot flag before the CCCD write so that its onDescriptorWrite can
                // mark the link ready.
                synchronized (WirelessSensor.this) {
                    mDataLinkReady = false;
                    mAwaitingCccdForGattReadyCallback = true;
                }
                // Also sets mNotificationEnable, which onDescriptorWrite requires before it opens
                // the link.
                setNotification(true);


                // 현재 PHY를 로그로 확인
                if (mDeviceGatt != null) {
                    // The result is only logged, in onPhyRead.
                    mDeviceGatt.readPhy();
                    Log.d(TAG, "readPhy() 호출 sensorIx=" + mSensorIndex);
                }
            }


            // Write results are ignored, so the value writeBytes returns only says whether a write
            // was started.
            @Override
            public void onCharacteristicWrite(
                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                    int status) {}


            @Override
            public void onCharacteristicRead(
                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                synchronized (WirelessSensor.this) {
                    // Only a successful read of the read characteristic stores a value, and
                    // anything else stores null. In both cases the waiting readBytes is woken.
                    if (mReadCharacter == null ||
                            !characteristic.getUuid().equals(mReadCharacter.getUuid()) ||
                            status != BluetoothGatt.GATT_SUCCESS) {
                        mReadBuffer = null;
                    } else{
                        mReadBuffer = characteristic.getValue();
                    }
                    WirelessSensor.this.notifyAll();
                }
            }

            @Override
            public void onCharacteristicChanged(
                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] buffer = characteristic.getValue();

                millis = Calendar.getInstance().getTimeInMillis(); //현재 블루투스 데이터가 수신된 시간 보관

                // After setNotification(false) has cleared the listener, incoming data is dropped.
                if (mListener != null && buffer != null) {
                    mListener.onWirelessDataReceived(mSensorIndex, buffer, buffer.length);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                UUID BLUETOOTH_CLIENT_CHARACTERISTIC_CONFIG =
                        UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                // Only CCCD writes affect the link state.
                if (descriptor == null || !descriptor.getUuid().equals(BLUETOOTH_CLIENT_CHARACTERISTIC_CONFIG)) {
                    return;
                }
                boolean shouldNotifyGattReady = false;
                synchronized (WirelessSensor.this) {
                    // A failed write disarms the flag, so mDataLinkReady stays false until the
                    // next service discovery.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.w(TAG, "onDescriptorWrite status=" + status + " sensorIndex=" + mSensorIndex);
                        mAwaitingCccdForGattReadyCallback = false;
                        return;
                    }
                    // A successful disable write, or one not started from discovery, changes
                    // nothing.
                    if (mAwaitingCccdForGattReadyCallback && mNotificationEnable) {
                        mAwaitingCccdForGattReadyCallback = false;
                        mDataLinkReady = true;
                        shouldNotifyGattReady = true;
                        Log.d(TAG, "CCCD ready, data link open sensorIndex=" + mSensorIndex);
                    }
                }
                // The listener is called after the lock is released.
                if (shouldNotifyGattReady && mSendDataListener != null) {
                    mSendDataListener.onWirelessReceivedGatt(mSensorIndex);
                }
            }

            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                Log.w(TAG, "onPhyUpdate sensorIx=" + mSensorIndex
                        + " txPhy=" + phyToString(txPhy) + " rxPhy=" + phyToString(rxPhy)
                        + " status=" + status + "(" + gattStatusString(status) + ")"
                        + " — PHY 변경이 잦으면 링크 불안정·타임아웃(8)과 연관될 수 있음");
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                Log.d(TAG, "onPhyRead sensorIx=" + mSensorIndex
                        + " txPhy=" + phyToString(txPhy) + " rxPhy=" + phyToString(rxPhy)
                        + " status=" + status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                Log.d(TAG, "onReadRemoteRssi received: " + rssi);
            }

            @Override
            public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
                // Connection parameters are logged only on API level 27 and above.
                if (Build.VERSION.SDK_INT >= 27) {
                    Log.d(TAG, "onConnectionUpdated sensorIx=" + mSensorIndex
                            + " connInterval=" + interval + "ms slaveLatency=" + latency
                            + " supervisionTimeout=" + timeout + "*10ms"
                            + " status=" + status + "(" + gattStatusString(status) + ")");
                }
            }
        };
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    /**
     * Calls the device's removeBond method by reflection. Any exception is only logged.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[])null);
            m.invoke(device, (Object[])null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setOnConnectionListener(OnConnectionListener listener){
        mSendDataListener = listener;
    }

    public void setDataReceiveListener(DataReceivedListener listener) {
        mListener = listener;
    }

    /** TX/RX 모두 LE 1M PHY만 선호하도록 요청 */
    private void preferLe1mPhyOnly() {
            // Does nothing until connect() has set mDeviceGatt.
            if (mDeviceGatt == null) {
                return;
            }
        mDeviceGatt.setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK, BluetoothDevice.PHY_LE_1M_MASK,
                BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        Log.i(TAG, "setPreferredPhy LE_1M TX/RX (2M 협상 억제) sensorIx=" + mSensorIndex);

    }



    @SuppressLint("MissingPermission")
    public int connect() {
        // The device type picks the connectGatt form. A Classic-only device returns -1, an LE
        // device uses the default overload, and dual or unknown types force LE transport. A return
        // of 0 only means the request was made, and the outcome arrives in
        // onConnectionStateChange.
        int type = mDevice.getType();
        if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            // Classic-only (BR/EDR) device doesn't support GATT
            Log.e(TAG, "Classic-only device cannot use BLE GATT sensorIndex=" + mSensorIndex);
            return -1;
        }

        if (type == BluetoothDevice.DEVICE_TYPE_LE) {
            // autoConnect false makes a direct connection attempt.
            mDeviceGatt = mDevice.connectGatt(mContext, false, mGattCallback);
        } else {
            // DualMode or Unknown: try BLE transport
            mDeviceGatt = mDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        Log.d(TAG, "BLE connectGatt requested sensorIndex=" + mSensorIndex + " deviceType=" + type);
        return 0;
    }

    /**
     * True once discovery has found the service and both characteristics, even before the CCCD
     * write completes, which is why writeBytes also checks mDataLinkReady.
     */
    public boolean isOpen() {
        return (mDeviceGatt != null &&
                mKdGattService != null &&
                mReadCharacter != null &&
                mWriteCharacter != null);
    }

    @SuppressLint("MissingPermission")
    public synchronized int writeBytes(byte[] buffer) {
        if (!isOpen()) {
            return 0;
        }
        if (!mDataLinkReady) {
            Log.d(TAG, "writeBytes ignored until CCCD ready sensorIndex=" + mSensorIndex);
            return 0;
        }
        if (buffer == null) {
            Log.w(TAG, "writeBytes: buffer is null, sensorIndex=" + mSensorIndex);
            return 0;
        }
        boolean valueSet = mWriteCharacter.setValue(buffer);
        if (!valueSet) {
            return 0; // setValue failure
        }
        boolean writeInitiated = mDeviceGatt.writeCharacteristic(mWriteCharacter);
        if (!writeInitiated) {
            Log.w(TAG, "writeCharacteristic(false) GATT busy 또는 미준비 sensorIx=" + mSensorIndex
                    + " len=" + buffer.length);
            return 0;
        }
        return buffer.length;
    }

    @SuppressLint("MissingPermission")
    public int writeBytes(byte[] buffer, int offset, int count) {
        // buffer must be non-null, and offset plus count must stay inside it, or arraycopy throws.
        // Example: offset 2 and count 3 on 10 bytes sends bytes 2 to 4 as a new array.
        if (offset == 0 && buffer.length == count) { // Common case: buffer matches count
            return writeBytes(buffer);
        }
        byte[] subArray = new byte[count];
        System.arraycopy(buffer, offset, subArray, 0, count);
        return writeBytes(subArray);
    }

    @SuppressLint("MissingPermission")
    public void readCharacteristic() {
        // Requires connect() first. The value reaches mReadBuffer only through
        // onCharacteristicRead.
        mDeviceGatt.readCharacteristic(mReadCharacter);
    }

    @SuppressLint("MissingPermission")
    public synchronized byte[] readBytes() {
        // Cleared first so that a value from an earlier read is never returned.
        mReadBuffer = null;
        if (mDeviceGatt == null || mReadCharacter == null) {
            return null;
        }
        if (!mDeviceGatt.readCharacteristic(mReadCharacter))
            return null;
        try {
            // wait releases the lock so onCharacteristicRead can enter and call notifyAll. If no
            // reply comes within 3000 ms, the result stays null.
            this.wait(MAX_READ_WAIT_MS);
        } catch (InterruptedException e) {
            // Ignored...
            return null;
        }
        return mReadBuffer;
    }

    @SuppressLint("MissingPermission")
    public synchronized void setNotification(boolean enable) {
        // Recorded even when the link is not open. Disabling also drops the data listener.
        mNotificationEnable = enable;
        if(!enable) {
            this.mListener = null;
        }
        if (!isOpen()) {
            return;
        }
        // The peripheral needs both the local enable and the CCCD write before it sends
        // notifications. The write result arrives in onDescriptorWrite.
        mDeviceGatt.setCharacteristicNotification(mReadCharacter, enable);

        BluetoothGattDescriptor descriptor = mReadCharacter.getDescriptor(
                UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG));
        if(enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        mDeviceGatt.writeDescriptor(descriptor);
        Log.d(TAG, "mDeviceGatt.writeDescriptor(descriptor) "+ "sensorIndex="+mSensorIndex+" enable="+enable);
    }

    @SuppressLint("MissingPermission")
    public void close()  {
        // Disables notifications, pauses up to 100 ms (less if a read callback calls notifyAll),
        // then disconnects. Closing the GATT is left to the DISCONNECTED callback.
        if (mDeviceGatt != null) {
            try {
                
                if (isOpen()) setNotification(false);
                synchronized (this) {
                    this.wait(100);
                }
                mDeviceGatt.disconnect();

            } catch(InterruptedException e) {
                // Ignored...
            }
        }
        // State is cleared even when no GATT exists, so writeBytes refuses from here on.
        synchronized (this) {
            mDataLinkReady = false;
            mAwaitingCccdForGattReadyCallback = false;
        }
        mKdGattService = null;
        mReadCharacter = null;
        mWriteCharacter = null;
    }
}

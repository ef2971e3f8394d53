/*
 * Wraps a WirelessSensor in the WirelessConnection contract. The constructor builds the sensor for
 * the device, narrows the buffer index to a byte, and registers itself for the sensor's data and
 * connection callbacks. connect reports CONNECTING first, and falls back to NONE when the sensor's
 * connect returns a negative value. Writes and close go straight to the sensor. Sensor callbacks
 * are forwarded to the listener under this connection's own index, and the sensorIndex they carry
 * is ignored.
 */
package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welsano.SMBLBluetoothDevice;
import com.welsano.WirelessSensor;

/**
 * BLE(GATT) 무선센서 연결. GATT 처리는 WirelessSensor 가 한다.
 */
public class WirelessBLEConnection extends WirelessConnection
        implements WirelessSensor.DataReceivedListener, WirelessSensor.OnConnectionListener {
    private final WirelessSensor mSensor;

    public WirelessBLEConnection(Context context, BluetoothDevice device, int index, WirelessConnectionListener listener) {
        super(device, index, listener);
        mSensor = new WirelessSensor(device, context, (byte) index);
        mSensor.setDataReceiveListener(this);
        mSensor.setOnConnectionListener(this);
    }

    @Override
    public void connect() {
        mListener.onConnectStateChanged(mIndex, SMBLBluetoothDevice.ConnectState.CONNECTING);
        if (mSensor.connect() < 0) {
            mListener.onConnectStateChanged(mIndex, SMBLBluetoothDevice.ConnectState.NONE);
        }
    }

    @Override
    public void disconnect() {
        mSensor.close();
    }

    @Override
    public int write(byte[] buffer, int offset, int count) {
        return mSensor.writeBytes(buffer, offset, count);
    }

    @Override
    public String getWirelessConnectionType() {
        return "BLE";
    }

    @Override
    public void onWirelessDataReceived(int sensorIndex, byte[] buffer, int length) {
        mListener.onReceivedData(mIndex, buffer, length);
    }

    @Override
    public void onWirelessDisconnect(int sensorIndex) {
        mListener.onDisconnected(mIndex);
    }

    @Override
    public void onWirelessReceivedGatt(int sensorIndex) {
        // The listener learns of a usable connection only here, because connect() itself reports
        // only CONNECTING or NONE.
        mListener.onConnected(mIndex);
    }
}

/*
 * Connects to a Bluetooth device over an RFCOMM socket with the Serial Port Profile UUID. A worker
 * thread runs the blocking connect and then the read loop. It reports connecting, failure,
 * success, incoming bytes and a remote drop to the listener. disconnect clears mRun and closes the
 * socket, which ends the thread. write sends on the socket's output stream from the caller's
 * thread.
 */
package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.welsano.SMBLBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic(SPP) 무선센서 연결. 소켓 연결과 수신은 별도 thread 에서 한다.
 */
public class WirelessClassicConnection extends WirelessConnection {
    private static final String TAG = "WirelessClassic";
    // Serial Port Profile UUID
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private Thread mThread;
    /**
     * Volatile because disconnect changes it on one thread while the worker thread reads it.
     */
    private volatile boolean mRun = false;

    public WirelessClassicConnection(BluetoothDevice device, int index, WirelessConnectionListener listener) {
        super(device, index, listener);
    }

    @Override
    public void connect() {
        mListener.onConnectStateChanged(mIndex, SMBLBluetoothDevice.ConnectState.CONNECTING);
        mRun = true;
        mThread = new Thread(new Runnable() {
            public void run() {
                InputStream in;
                try {
                    mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                    mSocket.connect();
                    in = mSocket.getInputStream();
                    mOutStream = mSocket.getOutputStream();
                } catch (IOException e) {
                    Log.e(TAG, mIndex + " connect fail " + e);
                    close();
                    mListener.onConnectStateChanged(mIndex, SMBLBluetoothDevice.ConnectState.NONE);
                    return;
                }
                // disconnect may run while connect() is still blocking, so this check keeps a
                // closed connection from being reported as connected.
                if (!mRun) { // 연결 중에 disconnect 되었다
                    close();
                    return;
                }
                mListener.onConnected(mIndex);

                // The same buffer is used for every read, so the listener must copy the data
                // before it returns.
                byte[] buffer = new byte[1024];
                while (mRun) {
                    try {
                        // Blocks until data arrives; a close from disconnect makes it throw, which
                        // ends the loop.
                        int bytes = in.read(buffer);
                        if (bytes < 0) {
                            break;
                        }
                        if (bytes > 0) {
                            mListener.onReceivedData(mIndex, buffer, bytes);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, mIndex + " disconnected " + e);
                        break;
                    }
                }
                // mRun is still true only when the link dropped by itself, so a local disconnect
                // does not report onDisconnected.
                if (mRun) { // 상대가 끊었다
                    close();
                    mListener.onDisconnected(mIndex);
                }
            }
        });
        mThread.start();
    }

    @Override
    public void disconnect() {
        mRun = false;
        close();
    }

    private void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
        // With the stream cleared, later write calls return -1.
        mOutStream = null;
    }

    @Override
    public synchronized int write(byte[] buffer, int offset, int count) {
        // Returns -1 before the socket is connected and after close.
        if (mOutStream == null) {
            return -1;
        }
        try {
            mOutStream.write(buffer, offset, count);
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
            return -1;
        }
        return count;
    }

    @Override
    public String getWirelessConnectionType() {
        return "BT";
    }
}

/*
 * Connects to a sensor server over TCP and passes raw bytes to and from the device layer. connect
 * opens the socket with a three-second timeout and wraps its streams. writeBytes, readBytes and
 * hasReadData go through those streams, so connect must succeed first. closeDevice and
 * setDisconnect close the socket but keep the field references.
 */
package com.welsano;

import android.util.Log;

import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SMBLTCPDevice extends SMBLDevice {

    public Socket socket;
    private DataInputStream networkReader;
    private DataOutputStream networkWriter;
    /**
     * Host and port come from JVM system properties, with the built-in defaults used when a
     * property is unset; both are read once when the class loads.
     */
    public static final String ipaddr=System.getProperty("kdtesla.tcp.host", "192.168.10.145");
    public static final int portnum = Integer.getInteger("kdtesla.tcp.port", 9099);
    public int ACK_CMD_TIMEOUT_MS=100;

    @Override
    public InterfaceType getDeviceType() {
        return InterfaceType.TCP;
    }

    @Override
    public ConnectionType getDeviceConnectType() {
        return ConnectionType.WIFI;
    }

    @Override
    public String getDeviceName() {
        return "Remote sensors vis Network";
    }

    @Override
    public int getAckTimeoutMS() {
        return ACK_CMD_TIMEOUT_MS;
    }

    @Override
    public int connect() {
        int result = SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        SocketAddress socketAddress = new InetSocketAddress(ipaddr, portnum);
        socket=new Socket(); // unconnected socket, connected below with a timeout
        try {
            socket.setSendBufferSize(8192);
            socket.setReceiveBufferSize(8192);
            socket.connect(socketAddress, 3000);
            networkWriter = new DataOutputStream(socket.getOutputStream());
            networkReader = new DataInputStream(socket.getInputStream());
            // Reached only after connect and both stream wraps succeed; any IOException, including
            // a timeout, leaves DEVICE_NOT_CONNECT.
            result = SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
        } catch (IOException e)
        {
            System.out.println(e);
            e.printStackTrace();
            Log.e("kbm", "tcp connect error +++++++=" + e);
            result = SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        }
        return result;
    }

    @Override
    public void closeDevice() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("kbm", "tcp close error +++++++=" + e);
            }
        }
    }

    @Override
    public int writeBytes(byte[] buff, int lengthInBytes, I2C_IoTimeEventDesc this_ACK_CMD) {
        int result = 0;
        try {
            networkWriter.write(buff, 0, lengthInBytes);
            networkWriter.flush();
            // Reports the full length only after both write and flush complete; any exception,
            // including a null writer before connect, yields 0.
            result=lengthInBytes;
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            Log.e("kbm", "tcp writebuffs error-----------=");
            result=0;
        }
        return result;
    }

    @Override
    public int readBytes(byte[] message, int messageSize) {
        try {
            // Returns the bytes actually read, which can be fewer than messageSize, or -1 at end
            // of stream; an exception returns 0.
            int readed = networkReader.read(message, 0, messageSize);
            return readed;
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void waitReadData(int timeout) {
        // Sleeps for the full timeout whether or not data arrives; an interrupt ends the sleep
        // early and is ignored.
        try { Thread.sleep(timeout); } catch (Exception e) { }
    }

    @Override
    public boolean hasReadData() {
        try {
            return networkReader != null && networkReader.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public SMBLMessageSimple getSimpleMsg() {
        return null;
    }

    @Override
    public void setDisconnect() {
        closeDevice();
    }
}

/*
 * Defines the contract every device implements: naming, type, connection, byte I/O, ack timeout
 * and simple-message access. It also provides overridable hooks with fallback results: no-ops, -1,
 * null, an empty list, false, and true for isMeasuring. The _state field starts as
 * DEVICE_NOT_CONNECT and is exposed through the final getState__.
 */
package com.welsano;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SMBLDevice {
    protected SMBL_DEVICE_STATE _state = SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT;

    public static String floatFormatForFreeLinker(Object... args) {
        // Locale.ENGLISH forces a '.' decimal separator and three decimals, so 1.23456 gives
        // "1.235". Only the first argument is formatted; a non-floating argument throws
        // IllegalFormatConversionException.
        return String.format(Locale.ENGLISH, "%.3f", args);
    }

    public final SMBL_DEVICE_STATE getState__() {
        return _state;
    }

    public abstract String getDeviceName();
    public abstract InterfaceType getDeviceType();
    public abstract ConnectionType getDeviceConnectType();
    public abstract int writeBytes(byte[] data, int data_length, I2C_IoTimeEventDesc mdescrun);
    public abstract int readBytes(byte[] readbuffer, int get_length);
    public abstract boolean hasReadData();
    public abstract void waitReadData(int ms);
    public abstract void closeDevice();
    public abstract void setDisconnect();
    public abstract int connect();

    public abstract SMBLMessageSimple getSimpleMsg();

    public abstract int getAckTimeoutMS();

    public int getSleepTimeoutMS() {
        return 0;
    }
    /**
     * Returns -1 here, while the Bluetooth subclass returns the channel's state value instead.
     */
    public int checkSensorConnected(int id) {
        return -1;
    }

    public void updateSensor(int sensor_id, boolean realtime_mode) {
        // DO NOTHING
    }

    public void userCalibrationInfo(ScSensorInfo info, int sensor_id, final double[][] mb, boolean clear) {
        // DO NOTHING
    }

    public int addSensor(String deviceAddr) {
        return -1;
    }

    public void disconnectIndividualSensor(int sensorIndex){}

    public List<String> getConnectedSensorAddressList(){
        // Returns a new list on every call, so callers may change it without affecting the device.
        return new ArrayList<>();
    }

    public String MBLSimpleCommand(String filename, int ch, int mode){
        return null;
    }

    public void MBLSetPhotogateMode(PHOTOGATE_MODE mode){

    }

    public SMBLMessage preprocessMessage(SMBLMessage msg, SMBLInterface q) {
        return msg;
    }


    public boolean addSensorEnabled(){
        return false;
    }
    /**
     * Defaults to true; the Bluetooth subclass forwards here, so it reports measuring unless a
     * further override changes this.
     */
    public boolean isMeasuring(){
        return true;
    }
}

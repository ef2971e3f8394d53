/*
 * Gives the app one facade over an SMBLInterface. SMTOpen creates the interface and stores the USB
 * and sensor managers, which changeInterface reuses. SMTRecognizeSensor fills a four-slot
 * per-channel sensor table, and the measurement, one-shot and calibration calls pass that table
 * back to the interface. Sensor descriptions are loaded from XML into a static field that every
 * instance shares. init clears the table, the sensor count and the summary string; it runs on a
 * disconnect callback, on close, and on exit or disconnect requests.
 */
package com.welsano;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;

import java.io.File;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WELSANO {

    enum State {
        OPEN, CLOSE
    }

    /**
     * Set to OPEN by the constructor and to CLOSE only by SMTClose; SMTOpen does not set it back,
     * so isClosed stays true after reopening.
     */
    private State mState;

    /**
     * Stays null until loadSensorinfoFromXml succeeds; while it is null, SMTRecognizeSensor
     * returns false and Wirelesssensorgetname returns null.
     */
    public static ScSensorInformations SMBLSensorInfos = null;

    /**
     * Valid channel indexes are 0 to 3; any other index throws ArrayIndexOutOfBoundsException at
     * the table lookups.
     */
    public static final int SENSOR_MAX_CHNUM = 4;
    /**
     * Null means no sensor on that channel; getSensorList returns this same array, not a copy.
     */
    private ScSensorInfo[] mSensorChannelInfo;
    public SMBLInterface mInterface;
    public String mInterfacesimpleinfo ="";

    /**
     * Only SMTRecognizeSensor sets this and init zeroes it, so SMTDetectSensor leaves it
     * unchanged.
     */
    private int mConnectSensorCount;

    private UsbManager active_usbmgr;
    private PendingIntent active_usbpintent;
    private SensorManager active_sm;

    public WELSANO() {
        mState = State.OPEN;
        mSensorChannelInfo = new ScSensorInfo[SENSOR_MAX_CHNUM];
        ArrayUtil.fill(mSensorChannelInfo, null);
        mConnectSensorCount = 0;
    }

    // xml 파일에서 센서의 정보를 읽어크기
    public static boolean loadSensorinfoFromXml(String xmlfilepath) {

        File file = new File(xmlfilepath);
        Log.d("kbm", "loadSensorinfoFromXml xmlfilepath= " + xmlfilepath);
        if (file.exists()) {
            Serializer serializer = new Persister();
            try {
                SMBLSensorInfos = serializer.read(ScSensorInformations.class, file);
            } catch (Exception e) {
                Log.e("kbm", e.toString());
            }
        }

        // A missing file or a parse error leaves the static field as it was, so after an earlier
        // successful load this still returns true and reruns postLoadProc on the old data.
        if (SMBLSensorInfos == null) {
            Log.e("kbm", "xml file open error = " + xmlfilepath);
            return false;
        }

        SMBLSensorInfos.postLoadProc();
        Log.d("kbm", "xmlversion 2= " + SMBLSensorInfos.XMLVersion);
        return true;
    }

    public String Wirelesssensorgetname(SENSOR_ID_CODE uid_code) {
        if(SMBLSensorInfos ==null)return null;
        ScSensorInfo SCSensorinfo = SMBLSensorInfos.findSensorInfoBySensorID(uid_code);
        if (SCSensorinfo != null) return SCSensorinfo.BasicInfo.fullname;
        else return null;
    }


    /**
     * initDevice's result is ignored, so this always returns true; the listener resets channel
     * state whenever the interface reports a disconnect.
     */
    public boolean SMTOpen(Context context,UsbManager usbmgr,PendingIntent usbpintent,SensorManager sm) {
        active_usbmgr=usbmgr;
        active_usbpintent=usbpintent;
        active_sm=sm;
        mInterface = new SMBLInterface(new SMBLInterface.SMBLInterfaceListener() {
            @Override
            public void onDisconnectInterface() {
                WELSANO.this.init();
            }
        });
        mInterface.initDevice(context,1,BluetoothType.NONE.Value,null,null,active_usbmgr,active_usbpintent,active_sm);
        return true;
    }

    private void init() {
        mConnectSensorCount = 0;
        mInterfacesimpleinfo="";
        ArrayUtil.fill(mSensorChannelInfo, null);
    }

    ///////////channge interface///////////////////////

    public boolean changeInterface(Context context,int interfacetype,int btype,String btdeviceaddress,String devicename) {
        // Needs SMTOpen first, because it dereferences mInterface and reuses the managers stored
        // there.
        if (!mInterface.initDevice(context,interfacetype,btype,btdeviceaddress,devicename,active_usbmgr,active_usbpintent,active_sm)) { return false; }
        return true;
    }

    public void setBatteryNotifier(BatteryNotifier notifier) {
        mInterface.setBatteryNotifier(notifier);
    }

    public boolean SMTClose() {
        mInterface.closeinterface();
        mInterface = null;
        init();
        mState = State.CLOSE;
        return true;
    }

    public boolean isClosed() {
        return mState == State.CLOSE;
    }

    /**
     * Casts only when the device reports WIRELESSSENSOR; any other type gives 0.
     */
    public int SMTGetFrimwareVersionWLsensor(int index) {
        if(this.mInterface.InterfaceDevice.getDeviceType()==InterfaceType.WIRELESSSENSOR) {
            WirelessDevice wd=(WirelessDevice)this.mInterface.InterfaceDevice;
            return wd.getfrimwareversion(index);
        }
        return 0;
    }

    /**
     * Also rebuilds mInterfacesimpleinfo: for USB, name N and version V give "N(USB)\n(V)";
     * Bluetooth wireless sensors show their connection type in place of BT. With no interface it
     * returns null and leaves the string unchanged.
     */
    public String SMTGetFrimwareVersion() {
        String frimwareversion = null;
        if(mInterface != null) {
            frimwareversion = mInterface.getFirmwareVersion();
            ConnectionType contype=mInterface.getInterfaceConnectType();
            if(contype==ConnectionType.USB) {
                mInterfacesimpleinfo = mInterface.getInterfaceName()+"(USB)\n("+frimwareversion+")";
            } else if(contype==ConnectionType.BLUETOOTH) {
                if(this.mInterface.InterfaceDevice.getDeviceType()==InterfaceType.WIRELESSSENSOR) {
                    WirelessDevice wd=(WirelessDevice)this.mInterface.InterfaceDevice;
                    mInterfacesimpleinfo = mInterface.getInterfaceName()+"("+wd.getWirelessConnectionType()+")\n("+frimwareversion+")";
                } else {
                    mInterfacesimpleinfo = mInterface.getInterfaceName()+"(BT)\n("+frimwareversion+")";
                }
            } else {
                mInterfacesimpleinfo = mInterface.getInterfaceName()+"\n("+frimwareversion+")";
            }
        }
        return frimwareversion;
    }

    public boolean SMTFrimwareUpdate(byte[] frimawre_binfile,byte[] option) {
        if (mInterface == null) {
            return false;
        }
        return mInterface.frimwareUpdate(frimawre_binfile,option);
    }

    public boolean  SMTFrimwareUpdate(byte[] data,ProgressDialog proDialog,Activity act) {
        if (mInterface == null) {
            return false;
        }
        return mInterface.frimwareUpdate_for_newinterface(data,proDialog,act);
    }

    /**
     * Resets state first and then tolerates a null interface, unlike SMTSetInterfaceDisconnect.
     */
    public void SMTSetInterfaceExit() {
        this.init();
        if (mInterface != null) mInterface.setInterfaceExit();
    }

    public ScSensorInfo[] getSensorList() { return mSensorChannelInfo; }

    /**
     * A negative count clears every slot; zero or more leaves the table untouched.
     */
    public int SMTDetectSensor() {
        int connectedsensorcount=mInterface.SensorDetect();
        if(connectedsensorcount<0) {
            ArrayUtil.fill(mSensorChannelInfo, null);
        }
        return connectedsensorcount;
    }

    public void SMTSetInterfaceDisconnect() {
        this.init();
        mInterface.setInterfaceDisconnect();
    }

    public boolean SMTRecognizeSensor() {
        if (SMBLSensorInfos == null || mInterface == null) { return false; }
        // The flag is raised for the whole recognition and lowered on every return path.
        // InitSensor runs only if ScanSensor succeeds, but SetI2cSensorCheckData runs even after a
        // failed scan.
        mInterface.sensordetect_for_command_skip=true;
        if (mInterface.ScanSensor(mSensorChannelInfo)) {
            if (!mInterface.InitSensor(mSensorChannelInfo)) {
                Log.e("SMTRecognizeSensor", "fail");
                mInterface.sensordetect_for_command_skip=false;
                return false;
            }
        }
        if (!mInterface.SetI2cSensorCheckData(mSensorChannelInfo)) {
            mInterface.sensordetect_for_command_skip=false;
            return false;
        }
        // count connected sensors, cables excluded
        mConnectSensorCount = 0;
        for (int channelIndex = 0; channelIndex < SENSOR_MAX_CHNUM; ++channelIndex) {
            ScSensorInfo scSensorInfo = mSensorChannelInfo[channelIndex];
            if (scSensorInfo == null) { continue; }
            // Example: slots {sensor, null, cable, sensor} give a count of 2.
            if (scSensorInfo.uid_code != SENSOR_ID_CODE.SC_CABLE) { ++mConnectSensorCount; }
        }

        mInterface.sensordetect_for_command_skip=false;
        return true;
    }

    public int SMTGetConnectSensorCount() {
        return mConnectSensorCount;
    }

    public double SMTGetOneShotADCValue(int channelIndex) {

        double oneshotvalue=0;

        // An empty channel returns 0 without calling the interface.
        if (mSensorChannelInfo[channelIndex] == null) { return oneshotvalue; }
        oneshotvalue=mInterface.GetSnapshotADCValue(channelIndex);

        return oneshotvalue;
    }

    public boolean SMTOneShot_multichannel(int ch_for_wifisensor,double[][] dataarray,float timeoutsec) {
        // Wireless sensor interfaces take a wireless-only path with the same arguments.
        if(this.mInterface.IsWirelessSensorInterface()) {
            return mInterface.oneshot_nonblocking_multichannel_wirelessonly(ch_for_wifisensor,mSensorChannelInfo,dataarray,timeoutsec);
        }
        return mInterface.oneshot_nonblocking_multichannel(ch_for_wifisensor,mSensorChannelInfo,dataarray,timeoutsec);
    }

    public boolean SMTMeasureStart(long measuredataurgentthreshold,double drivingperiod,double desired_dist_mm,boolean realtime2yn,double keyfrequency,boolean fftdatanfyesyn) {
        return mInterface.measureStart_normal(measuredataurgentthreshold,mSensorChannelInfo,drivingperiod,desired_dist_mm);
    }

    public boolean SMTMeasureStop() {
        return mInterface.measureStop(mSensorChannelInfo);
    }

    public int SMTMeasureReadDatas(int channelIndex,double[] values,double[] times,int realdata_maxcnt,float ourtseconds) {
        return mInterface.measureReadDatas(mSensorChannelInfo,channelIndex,values,times,realdata_maxcnt,ourtseconds);
    }

    /**
     * Setup calibration data
     * @return true on success, false if no sensor on the channel or on failure
     */
    public boolean SMTSetCalibration(int channelIndex,double[][] calibration_data,int tablesize) {
        ScSensorInfo scSensorInfo = mSensorChannelInfo[channelIndex];
        if (scSensorInfo == null) { return false; }
        return mInterface.SetCalibration(scSensorInfo,channelIndex,calibration_data,tablesize);
    }

    public boolean SMTSensorControl(ScSensorInfo scSensorInfo,int type) {
        return mInterface.SetSensorControl(scSensorInfo,type);
    }

    /**
     * This method and the ones after it forward directly to mInterface, so an open interface is
     * required.
     */
    public int addSensor(String address) {
        return mInterface.addSensor(address);
    }

    public List<String> getConnectedSensorAddressList() {
        return mInterface.getConnectedSensorAddressList();
    }

    public int checkSensorConnected(int channelindex) {
        return mInterface.checkSensorConnected(channelindex);
    }

    public void disconnectIndividualSensor(int channelindex) {
        mInterface.disconnectIndividualSensor(channelindex);
    }

    public boolean addSensorEnabled() {
        return mInterface.addSensorEnabled();
    }

}

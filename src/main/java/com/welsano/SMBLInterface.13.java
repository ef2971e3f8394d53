package com.welsano;
import android.util.Log;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.SensorUnit;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.PHOTOGATE_MODE;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SMBLInterface {
    public SMBLDevice InterfaceDevice = null;
    private long[] mSMBLPhotogateLastData;
    private Boolean writecalibration_for_command_skip;
    private int[] mSensorRange;

    private boolean HBL_ReadWriteStop(){
        boolean result = false;

        Log.e("kbm","HBL_ReadWriteStop ++++.........");

        SMBLMessage smblMessage = SMBLMessage.createMessage(268435470, null, 0, 0);
        InterfaceDevice.writeBytes(smblMessage.getByteArray() , smblMessage.length(), null);

        int ack = InterfaceDevice.getAckTimeoutMS();
        if( WaitforACK(ack) != false) {
            Log.e("kbm","HBL_ReadWrite_Stop ok.........");
            result = true;
        }
        return result;
    }

    public boolean SetCalibration(ScSensorInfo sensorInfo, int nCh, double[][] dCal,int clear)
    {
        boolean result = false;
        boolean userSet;

        if(clear == 0){
            userSet = true;
        }else{
            userSet = false;
        }

        if( sensorInfo.isSMBLSensor() == true) {
            float temp0[] = new float[16];
            int temp2[] = new int[16];
            if (userSet == true) {
                for (int i = 0; i < 7; i++) {
                    temp2[i] = 0;
                    temp0[i] = 0;
                }
            }else {
                for (int i = 0; i < 7; i++) {
                    temp0[i] = (float) dCal[i][0];
                    temp2[i] = (int) dCal[i][2];
                }
            }
            writecalibration_for_command_skip = true;
            boolean ctrl = false;
            if(Write_Ktype_Calibrationinfos_user(sensorInfo,nCh,temp0,temp2,userSet)){
                boolean caliinfo = Read_Ktype_Calibrationinfos(sensorInfo, nCh);
                if (caliinfo) {
                    for (int i = 0; i < 5; i++) {
                        ctrl = Ktype_Command_Start(nCh, 113);//command calibration data latch
                        if (ctrl) {
                            break;
                        }
                    }
                    if (ctrl != false) {
                        result = true;
                    }
                }
            }
            writecalibration_for_command_skip = false;
        }else {
            InterfaceDevice.userCalibrationInfo(sensorInfo, nCh, dCal, userSet);
        }

        return(result);
    }

    private int SensorCalibrations(ScSensorInfo sensorInfo, int nCh, int nSensorData[], int nDataIndex, double[] dSensorDataCal, int nDataOrder, float Tvack){
        int temp1 = 0;
        boolean sensorDataIsNormal = true;

        if(sensorInfo == null)
            return 0;

        double[] dSensorData = new double[nDataIndex*4];
        switch(sensorInfo.SCCAccess.nsccDataType){
            case SMBLDevice.SC_DTYPE_LIGHT_INNER:
                for(int i=0;i<nDataIndex;i++) {
                    int d = nSensorData[i];
                    double exp = (d >> 12) & 0x0F;
                    double man = ((d >> 4) & 0xF0) + (d & 0x0F);
                    dSensorData[i] = (man * Math.pow(2.0, exp)) * 0.045;
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_HUMIDITY_INNER:
                for(int i=0;i<nDataIndex;i++) {
                    double temp = (nSensorData[i] & 0x03FFF) / 16384.0 * 100.0;
                    if(temp  > 100.0) {
                        temp = 100.0;
                    }
                    dSensorData[i] = temp;
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_AIRTEMP_INNER:
                for(int i=0;i<nDataIndex;i++) {
                    int a = nSensorData[i]>>8;
                    int b = nSensorData[i] & 0xFF;
                    if((a & 0x10) == 0x10) {
                        dSensorData[i] = 256.0 - (((a & 0x0f) * 16) + (b / 16.0));
                    }else {
                        dSensorData[i] = (a & 0x0f) * 16 + (b / 16.0);
                    }
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT8:
                for(int  i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0xff);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT16:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0xffff);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_INT32:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (int)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT32:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (long)(nSensorData[i] & 0xffffffffL);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_INT8:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (byte)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_INT16:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (short)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_INT16_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0xff00;
                    dSensorData[i] = (short)(t1|t2);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT16_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0xff00;
                    dSensorData[i] = t1|t2;
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT10_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0x300;
                    dSensorData[i] = t1|t2;
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_UINT32_WEATHER:
            {
                if (nDataIndex % 5 != 0) {
                    Log.e("Critical", "SC_DTYPE_INT32_WEATHER multiNum=" + nDataIndex);
                }

                // five packed words per record, unpacked into four values
                int multi = nDataIndex / 5;
                for (int ii = 0; ii < multi; ii++) {
                    for (int jj = 0; jj < 5; jj++) {
                        long tmpValue = nSensorData[ii * 5 + jj] & 0xFFFFFFFFL;
                        int idx = (int) (tmpValue >> 16) & 0xFFFF;
                        int value = (int) (tmpValue & 0xFFFF);

                        switch (idx) {
                            case 0: {
                                dSensorData[ii * 4 + 0] = value / 10.0;
                                break;
                            }
                            case 256: {
                                dSensorData[ii * 4 + 1] = value / 10.0;
                                break;
                            }
                            case 512: {
                                dSensorData[ii * 4 + 2] = value;
                                break;
                            }
                            case 768: {
                                dSensorData[ii * 4 + 3] = value / 100.0;
                                break;
                            }
                            default: {
                                Log.e("sk", "SC_DTYPE_UINT32_WEATHER ii=" + ii + ", jj=" + jj + ", idx=" + idx + ", value=" + value + ", tmpValue=" + Integer.toHexString((int)tmpValue));
                                break;
                            }
                        }
                    }
                }
                nDataIndex = multi * 4;
                temp1 = nDataIndex;
                break;
            }
            case SMBLDevice.SC_DTYPE_INT32_DIGITAL_PHOTOGATE: {
                if (sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex != 0) {
                    int packetIndex = 0;
                    for(int i = 0; i < nDataIndex; i++) {
                        final boolean mLastPhotogateIsInterval = ((long)(mSMBLPhotogateLastData[nCh] & 0x80000000L) != 0L);
                        final boolean mIsInterval = ((long)(nSensorData[i] & 0x80000000L) != 0L);
                        if(mLastPhotogateIsInterval != mIsInterval){
                            final int t = ((nSensorData[i]&0x7FFFFFFF));
                            if(20 <= t) {
                                dSensorData[packetIndex++] = (double)t;
                                mSMBLPhotogateLastData[nCh] = nSensorData[i];
                            }
                        }
                    }
                    nDataIndex = packetIndex;
                    temp1 = nDataIndex;
                } else {
                    for (int i = 0; i < nDataIndex; i++) {
                        dSensorData[i] = nSensorData[i];
                    }

                    temp1 = nDataIndex;
                }
                break;
            }
            case SMBLDevice.SC_DTYPE_SMBL_ZMD_UINT14:
                for(int  i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0x3fff);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_FLOAT:
                ByteBuffer buffer;
                buffer = ByteBuffer.allocate(4);
                for(int  i=0; i<nDataIndex; i++){
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putInt(0,nSensorData[i]);
                    buffer.order(ByteOrder.BIG_ENDIAN);
                    dSensorData[i] = buffer.getFloat(0);
                }
                temp1 = nDataIndex;
                break;
            case SMBLDevice.SC_DTYPE_U32_DIV_INT16:
                for(int  i=0, k=0; i<nDataIndex; i++,k=k+3){
                    int sensordata = nSensorData[i];
                    short ch_heat1 = (short)(sensordata>>16);
                    short ch_heat2 = (short)(sensordata);
                    dSensorData[k] = ch_heat1;
                    dSensorData[k+1] = ch_heat2;
                    dSensorData[k+2] = 0;
                }
                temp1 = nDataIndex*3;
                break;
            case SMBLDevice.SC_DTYPE_UINT32_HUMIDITY_HDC1000:
                for(int  i=0, k=0; i<nDataIndex; i++,k=k+2){
                    int sensordata = nSensorData[i];
                    int ch_heat1 = (int)(sensordata&0xffff);
                    int ch_heat2 = (int)((sensordata>>16)&0xffff);
                    dSensorData[k] = ch_heat1;
                    dSensorData[k+1] = ch_heat2;
                }
                temp1 = nDataIndex*2;
                break;
            case SMBLDevice.SC_DTYPE_U32_DIV_INT16_DUST:
                for(int  i=0, k=0; i<nDataIndex; i++,k=k+2){
                    int sensordata = nSensorData[i];
                    short ch_heat1 = (short)(sensordata>>16);
                    short ch_heat2 = (short)(sensordata);
                    dSensorData[k] = ch_heat1;
                    dSensorData[k+1] = ch_heat2;
                }
                temp1 = nDataIndex*2;
                break;
            default:
                Log.e("kbm","SensorCaibrations unknown type=" + sensorInfo.SCCAccess.nsccDataType);
                temp1 = nDataIndex;
                break;
        }

        double zeroAxis[] = sensorInfo.CalibrationInfo.ZeroOffset;
        int uSelectedChannel = 0;

        int uRangeMax = sensorInfo.BasicInfo.UnitList.size();
        int uRangeSelectedIndex = sensorInfo.BasicInfo.UnitList.get(uSelectedChannel).uRangeSelectedIndex;
        int cal_func_index = sensorInfo.BasicInfo.UnitList.get(uSelectedChannel).Ranges.get(uRangeSelectedIndex).cal_func_index;

        // some multi-unit sensors take their calibration function from another unit
        if(uRangeMax > 1) {
            switch (sensorInfo.uid_code.ordinal()) {
                case 10:
                case 47:
                case 57:
                    uSelectedChannel = 1;
                    break;
                case 21:
                    uSelectedChannel = 2;
                    break;
                case 72:
                    nDataIndex = temp1 / 3 * 4;
                    break;
                case 22:
                    nDataIndex = temp1 / 4 * 3;
                    break;
                default:
                    break;
            }

            if(uSelectedChannel > 0) {
                uRangeSelectedIndex = sensorInfo.BasicInfo.UnitList.get(uSelectedChannel).uRangeSelectedIndex;
                cal_func_index = sensorInfo.BasicInfo.UnitList.get(uSelectedChannel).Ranges.get(uRangeSelectedIndex).cal_func_index;
            }
        }

        switch (sensorInfo.CalibrationInfo.ncalibrationType) {
            case SMBLDevice.CAL_TYPE_FUNC_DEFINE:
                int temp11= CalibrationByFunctions(nCh,sensorInfo,sensorInfo.CalibrationInfo.calFuncList,cal_func_index,dSensorDataCal,dSensorData,temp1,uRangeMax,zeroAxis);
                if(temp11 < 0){
                    break;
                }
                if(temp11 == 0){
                    sensorDataIsNormal = false;
                }

                nDataIndex = temp11;
                break;
            case SMBLDevice.CAL_TYPE_CODE_DEFINE:
                nDataIndex = CalibrationByCodeDefine(sensorInfo,dSensorDataCal,dSensorData,temp1,uRangeMax,zeroAxis,Tvack);
                break;
            default:
                for(int i=0;i<temp1;i++) {
                    dSensorDataCal[i] = dSensorData[i] + zeroAxis[0];
                }
                break;
        }

        if(sensorDataIsNormal == false){
            return 0;
        }

        switch(sensorInfo.uid_code) {
            case SMBL_KTYPE_MOTION_B_PENDULUM:
            case SMBL_KTYPE_MOTION: {
                boolean zeroAll = true;
                for(double aZeroAxi : zeroAxis) {
                    if(0.0 != aZeroAxi){
                        zeroAll = false;
                        break;
                    }
                }
                if( false != zeroAll) {
                    double min = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(0).min;
                    for (int i = 0; i < temp1; i++) {
                        dSensorDataCal[i] = Math.max(dSensorDataCal[i], min);
                    }
                }
                break;
            }
            case SMBL_CTYPE_MAGNETIC:
            {
                for(int i=0;i<temp1;i++){
                    dSensorDataCal[i] = dSensorDataCal[i] * -1.0;
                }
                break;
            }
            case MBL_ELECTORDE_AMPLIFIER_061: {
                if (sensorInfo.getInternalCalibrationStatus()) {
                    for (int i = 0; i < temp1; i++) {
                        dSensorDataCal[i] = sensorInfo.setDoCalibrationForInternal(dSensorDataCal[i]);
                    }
                }
                break;
            }
            default:
                break;
        }

        return(nDataIndex);
    }

    public boolean SetSensorControl(ScSensorInfo sensorInfo, int nCh) {
        Log.e("kbm", "SetSensorControl channel=" + nCh);
        switch (sensorInfo.uid_code.ordinal()) {
            case 18:
            case 19:
                return Init_Light0x23(nCh, sensorInfo);
            case 110:
            case 112:
                setSensorRange(nCh, sensorInfo);
                return true;
            case 3:
                return SetSensorControl_MotionPendulum(sensorInfo, nCh);
            case 100:
                SetSensorControl_Photogate(sensorInfo, nCh);
                return true;
            case 9:
                return initTriaxialAcceleration(nCh, sensorInfo);
            case 175:
                SetSensorControl_WIRELESS_Photogate(sensorInfo, nCh);
                return true;
            case 54:
                Init_photogate_digital0x1e(nCh, sensorInfo);
                return true;
            default:
                return true;
        }
    }

    private void setSensorRange(int nCh, ScSensorInfo sensorInfo) {
        if (sensorInfo != null) {
            mSensorRange[nCh] = sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex + 1;
        }
        InterfaceDevice.MBLSimpleCommand("S{21," + String.valueOf(mSensorRange[0]) + ","
                + String.valueOf(mSensorRange[1]) + "," + String.valueOf(mSensorRange[2]) + "}\r\n", 100, 100);
    }

    private void SetSensorControl_Photogate(ScSensorInfo sensorInfo, int nCh) {
        List<SensorUnit> unitList = sensorInfo.BasicInfo.UnitList;
        int slotCount = 0;
        int uRangeSelectedIndex = unitList.get(0).uRangeSelectedIndex;
        if (uRangeSelectedIndex == 0) {
            InterfaceDevice.MBLSimpleCommand("S{11,1}\r\n", 100, 100);
            return;
        }
        if (uRangeSelectedIndex == 1) {
            InterfaceDevice.MBLSimpleCommand("S{11,2}\r\n", 100, 100);
            int controloption = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;
            switch (controloption % 10) {
                case 0:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);
                    break;
                case 1:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);
                    break;
                case 2:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,0,1}\r\n", 100, 100);
                    break;
                case 3:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);
                    slotCount = controloption / 100 + 2;
                    break;
                default:
                    break;
            }
            if (slotCount <= 0) {
                InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
                return;
            }
            String command = "S{16,2," + slotCount + "}\r\n";
            InterfaceDevice.MBLSimpleCommand(command, 100, 100);
            return;
        }
        if (uRangeSelectedIndex == 2) {
            InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);
            InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
            InterfaceDevice.MBLSimpleCommand("S{11,2}\r\n", 100, 100);
            InterfaceDevice.MBLSetPhotogateMode(PHOTOGATE_MODE.PHOTOGATE_MODE_DROPCOUNT);
            return;
        }
        if (uRangeSelectedIndex == 3) {
            int controloption = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;
            switch (controloption) {
                case 0:
                case 1:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);
                    break;
                case 2:
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);
                    break;
                default:
                    break;
            }
            InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
            InterfaceDevice.MBLSimpleCommand("S{11,2}\r\n", 100, 100);
        }
    }

    private void SetSensorControl_WIRELESS_Photogate(ScSensorInfo sensorInfo, int nCh) {
        SMBLDevice device = InterfaceDevice;
        if (device instanceof WirelessDevice) {
            WirelessDevice wirelessDevice = (WirelessDevice) device;
            List<SensorUnit> unitList = sensorInfo.BasicInfo.UnitList;
            int mode = 0;
            int controlnum = 0;
            int uRangeSelectedIndex = unitList.get(0).uRangeSelectedIndex;
            if (uRangeSelectedIndex == 1) {
                controlnum = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;
                int option = controlnum % 100;
                if (option == 0 || option == 1 || option == 2) {
                    mode = 1;
                } else if (option == 3) {
                    controlnum = controlnum / 100 + 102;
                    Log.d("sjh", "slotnum : " + controlnum);
                    mode = 1;
                }
            } else if (uRangeSelectedIndex == 2) {
                mode = 2;
            } else if (uRangeSelectedIndex == 3) {
                int controloption = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;
                mode = 1;
                switch (controloption) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        controlnum = 1;
                        break;
                    case 4:
                        mode = 3;
                        break;
                    case 5:
                        controlnum = 1;
                        mode = 3;
                        break;
                    default:
                        controlnum = controloption;
                        break;
                }
                Log.d("kbm", "PHOTOGATE_CONTROL_VELOCITY   controlnum : " + controlnum);
            }
            wirelessDevice.photoGateUserSetup(nCh, mode, controlnum, uRangeSelectedIndex);
            Log.d("sjh", " SetSensorControl_WIRELESS_Photogate mode :" + mode + "  controlnum : " + controlnum);
        }
    }

    private boolean SetSensorControl_MotionPendulum(ScSensorInfo sensorInfo, int nCh) {
        int controloption = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(0).controloption;
        int command = controloption / 10000;
        int value = controloption % 10000;
        if (1 == command) {
            byte address = (byte) sensorInfo.SCCAccess.nsccAddress;
            byte[] readyCommand = {(byte) 0xC0};
            for (int i = 0; i < 5; i++) {
                if (writeSimpleI2C_32Byte(nCh, address, readyCommand, IIC_READ_BYTE_NUM.IIC_DATA8.mValue)) {
                    Log.e("Motion Pendulum", "CONTROL_READY Write Success");
                    return true;
                }
            }
            Log.e("Motion Pendulum", "CONTROL_READY Write Fail");
        } else if (2 == command) {
            // value split into three nibbles, each tagged with its own prefix
            if (writeSimpleI2C_OneShotNTimes(nCh, (byte) sensorInfo.SCCAccess.nsccAddress,
                    new byte[]{(byte) (value & 0xf | 0xd0), (byte) (value >> 4 & 0xf | 0xe0), (byte) (value >> 8 & 0xf | 0xf0),
                    (byte) 0xC5}, IIC_READ_BYTE_NUM.IIC_DATA32.mValue)) {
                Log.e("Motion Pendulum", "CONTROL_START Write Success");
                return true;
            }
            Log.e("Motion Pendulum", "CONTROL_START Write Fail");
        } else {
            Log.e("Motion Pendulum", "Control Option is invalid = " + command);
        }
        return false;
    }
}

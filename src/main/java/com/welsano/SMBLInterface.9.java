package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import java.nio.ByteOrder;

/**
 * <b> For Fast Using SDK Interface </b>
 *
 */
public class SMBLInterface {

    // K-Type ============================================================================================
    private void _KType_CalibrationValueAdjust(int busline, ScSensorInfo sensorInfo) {
        int uid_code = sensorInfo.uid_code.ordinal();
        double[] nominal_ktype_val;
        double[] nominal_outVal;
        boolean isSwap = false;

        switch(uid_code) {
            case 11:
                nominal_ktype_val = new double[]{ 10.0, 7.0, 4.0 };
                nominal_outVal = new double[]{ 12000.0, 0, -12000.0 };
                break;
            case 35:
                nominal_ktype_val = new double[]{ 20.9f, 0.0 };
                nominal_outVal = new double[]{ 6144.0, 0.0 };
                break;
            case 43:
                nominal_ktype_val = new double[]{ 12890.0, 1413.0, 0.0 };
                nominal_outVal = new double[]{ 19350.0, 2100.0, 0 };
                break;
            case 44:
                nominal_ktype_val = new double[]{ 35.0, 0.0 };
                nominal_outVal = new double[]{ 19000.0, 0.0 };
                break;
            case 45:
                nominal_ktype_val = new double[]{ 30.0, 15, 0.0 };
                nominal_outVal = new double[]{ 16286.0, 8143.0, 0 };
                break;
            case 46:
                nominal_ktype_val = new double[]{ 1000.0, 0.0, -1000.0 };
                nominal_outVal = new double[]{ -24000.0, 0, 24000.0 };
                //K-type Sensor 별 Coefficient buffer와 [ -10000 ~ +10000, +10g ~ -10 ] 순서가 다를 경우
                //엔진 Write Data buffer에 맞도록 buffer Swap 처리 (K-type Sensor factory에 입력 시 생기는 Sequence 차이)
                isSwap = true;
                break;
            default:
                return;
        }

        int nominal_ktype_val_size = nominal_ktype_val.length;
        int nominal_out_size = nominal_outVal.length;

        CalibrationFunction vec = sensorInfo.CalibrationInfo.calFuncList.get(0);


        for (int i = 0; i < nominal_ktype_val_size; i++) {
            vec.ktype_coefficients_factory[i][0] = nominal_ktype_val[i];
        }


        //Swap nominal outVal buffer
        if(isSwap) {
            if(2 == nominal_out_size) { swap(nominal_outVal, 0, 1); }
            else { swap( nominal_outVal, 0, 2); }
            if(2 == nominal_out_size) {
                swap(vec.ktype_coefficients_factory, 1, 0, 1);
            }
            else {
                swap(vec.ktype_coefficients_factory, 1 ,0, 2);
            }
        }

        // Out-of-tolerance factory values are replaced by the nominal output values
        boolean isValid;
        if(2 == nominal_out_size) {

            int upper_correct = (int)Math.round((nominal_outVal[0] - nominal_outVal[1]) * 0.3);
            int lower_correct = upper_correct;


            boolean valid0 = checkBound((double)nominal_outVal[0], upper_correct, lower_correct, vec.ktype_coefficients_factory[0][1]);
            boolean valid1 = checkBound((double)nominal_outVal[1], upper_correct, lower_correct, vec.ktype_coefficients_factory[1][1]);

            isValid = ((valid0) && (valid1)) ? true : false;
            if(!isValid) {
                vec.ktype_coefficients_factory[0][1] = nominal_outVal[0];
                vec.ktype_coefficients_factory[1][1] = nominal_outVal[1];
            }


        }
        else {

            int upper_correct = (int)Math.round((nominal_outVal[0] - nominal_outVal[1]) * 0.3);
            int lower_correct = (int)Math.round((nominal_outVal[1] - nominal_outVal[2]) * 0.3);


            boolean valid0 = checkBound((double)nominal_outVal[0], upper_correct, upper_correct, vec.ktype_coefficients_factory[0][1]);
            boolean valid1 = checkBound((double)nominal_outVal[1], upper_correct, lower_correct, vec.ktype_coefficients_factory[1][1]);
            boolean valid2 = checkBound((double)nominal_outVal[2], lower_correct, lower_correct, vec.ktype_coefficients_factory[2][1]);

            isValid = ((valid0) && (valid1) &&(valid2)) ? true : false;

            if(!isValid) {
                vec.ktype_coefficients_factory[0][1] = nominal_outVal[0];
                vec.ktype_coefficients_factory[1][1] = nominal_outVal[1];
                vec.ktype_coefficients_factory[2][1] = nominal_outVal[2];
            }
        }

        if(isSwap) {
            if(2 == nominal_out_size) {
                swap(vec.ktype_coefficients_factory, 1, 0, 1);
            }
            else {
                swap(vec.ktype_coefficients_factory, 1 ,0, 2);
            }
        }

        if(isValid) {
            Log.e("CalibAdjust", "Factory params value is VALID!!");
        }
        else {
            Log.e("CalibAdjust", "Factory params value is INVALID!! overWrite Default Values");
        }

    }



    private int Read_Ktype_SensorID(int busline) {
        byte[] databuf = new byte[16];
        boolean result = readSimpleI2CKTypeAddress_32Byte(busline, (byte)0x71, (byte)0x78, databuf, 4);
        if(true == result) {
            return ByteUtil.castByteArray_To_Int32(databuf, 0, ByteOrder.LITTLE_ENDIAN);
        }
        return -1;
    }

    private int Read_Ktype_SensorIDZero(int busline) {
        byte[] databuf = new byte[16];
        boolean result = readSimpleI2CKTypeAddress_32Byte(busline, (byte)0x71, (byte)0x00, databuf, 2);
        if(true == result) {
            return ByteUtil.castByteArray_To_Int16(databuf, 0, ByteOrder.LITTLE_ENDIAN);
        }

        return -1;
    }


    private int Read_KType_Atmel_SensorID(int busline, int slave_addr) {
        byte[] databuf = new byte[16];
        int idx = 0;
        int sensor_ID = 0;
        for(idx = 0; idx < 4; idx++) {
            boolean result = readSimpleI2CKTypeAddress_32Byte(busline, (byte)slave_addr, (byte)(0x78 + idx), databuf, 1);
            if(true == result) {
                sensor_ID = (sensor_ID << 8) | (int)(databuf[0] & 0xff);
            }
            else {
                sensor_ID = (int)-1;
                break;
            }
        }
        return sensor_ID;
    }
    private boolean Ktype_Command_Start(int busline, int slave_addr) {
        boolean result = false;
        byte slave_addr1 = (byte) slave_addr;
        byte[] databuf = new byte[16];

        byte sense_msb, sense_lsb;
        int idx = 0;
        for(idx = 0 ; idx < 5 ; idx++) {
            result = readSimpleI2CKTypeAddress_32Byte(busline, slave_addr1, (byte)0x12, databuf, 1);
            if(result == true) break;
        }
        byte status = databuf[0];

        for(idx = 0 ; idx < 5 ; idx++) {
            result = readSimpleI2CKTypeAddress_32Byte(busline, slave_addr1, (byte)0x70, databuf, 2);
            if(result == true) break;
        }
        sense_msb = databuf[0];
        sense_lsb = databuf[1];




        databuf[0] = (byte)0x53;
        databuf[1] = status;
        databuf[2] = sense_msb;
        databuf[3] = sense_lsb;
        result = false;
        for(idx = 0 ; idx < 5 ; idx ++) {
            result = writeSimpleI2C_32Byte(busline, slave_addr1, databuf, IIC_READ_BYTE_NUM.IIC_DATA32.mValue);
            if(result == true) break;
        }

        return result;
    }

    private boolean Ktype_Command_Stop(int busline, int slave_addr) {
        boolean result = false;
        byte slave_addr1 = (byte) slave_addr;
        byte[] databuf = new byte[16];


        databuf[0] = (byte)0x73;

        for(int idx = 0 ; idx < 5 ; idx++) {
            result= writeSimpleI2C_32Byte(busline, slave_addr1, databuf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if(result == true) break;
        }

        return result;
    }



    //SCC Engine Init Code =================================================================================
    private boolean Init_Light0x23(int busline, ScSensorInfo sensorInfo) {
        int light_range_semichrome0 = 0;
        int light_range_semichrome1 = 0 ;
        int light_threshold_semichrome0 = 0;

        switch(sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex) {
            case 1: light_range_semichrome0 = 0x56; light_range_semichrome1 = 0x6b; light_threshold_semichrome0 = 0x10; break;
            case 2: light_range_semichrome0 = 0x45; light_range_semichrome1 = 0x63; light_threshold_semichrome0 = 0x10; break;
            default: light_range_semichrome0 = 0x47; light_range_semichrome1 = 0x7a; light_threshold_semichrome0 =	0x10; break;
        }

        byte slave_addr0 = (byte)sensorInfo.SCCAccess.nsccAddress;
        byte[] databuf = {
                (byte)0x1, // SemiChrome Light Command
                (byte)0x07,
                (byte)light_range_semichrome0,
                (byte)light_range_semichrome1,
                (byte)light_threshold_semichrome0
        };

        boolean result = false;
        result = writeSimpleI2C_OneShotNTimes(busline, slave_addr0, databuf, 5);
        if(false == result) {
           Log.e("Critical", "Init_Light0x23 Error = " + (int)slave_addr0);
            return  false;
        }

        Log.i("", "Init_Light0x23 slaveaddr= " + (int)slave_addr0);

        return true;
    }

    private void Init_smarttemperature0x18(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        boolean result = false;
        byte[] databuf = {

        };
        result = writeSimpleI2C_OneShotNTimes(busline, slave_addr, databuf, 5);
        if(false == result) {
            Log.e("Critical", ""+(int)slave_addr);
            return;
        }

        Log.i("", ""+(int)slave_addr);


    }

    private boolean Init_airtemperature0x4D(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        boolean result = false;
        byte[] databuf = {
                (byte)0x01,
                (byte)0x60,
        };
        for(int i = 0 ; i < 5 ; i++) {
            result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, 2);
            if(true == result) { break; }
        }

        if(false == result) {
            Log.e("Critical", ""+(int)slave_addr);
            return result;
        }

        Log.i("", ""+(int)slave_addr);

        return result;
    }

    private void Init_color0x39(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr0 = (byte)sensorInfo.SCCAccess.nsccAddress;
        boolean result = false;

        byte[] databuf = {
        };

        result = writeSimpleI2C_OneShotNTimes(busline, slave_addr0, databuf, 5);

        if(false == result) {
            Log.e("Critical", "Init_color0x39 Error = " + (int)slave_addr0);
            return;
        }

        Log.i("", "Init_color0x39 slaveaddr= " + (int)slave_addr0);

    }

    private void Init_weather(int busline, ScSensorInfo sensorInfo) {

        byte slave_addr0 = (byte)sensorInfo.SCCAccess.nsccAddress;
        int curIndex = -1;
        int maxIndex = -1;

        int readCount = 0;
        byte[] databuf = new byte[4];
        double[] calculate_value = new double[16];


        // Each read returns one coefficient; byte 3 holds its index
        while (maxIndex < 12 && readCount < 100)
        {
            readSimpleI2CKTypeAddress_32Byte(busline, slave_addr0, (byte)0x8C, databuf, 4);

            curIndex = databuf[3] & 0xff;

            if (curIndex < 0 || curIndex >= 12) ;
            else
            {
                if (3 <= curIndex && curIndex <= 5)
                    calculate_value[curIndex] = ByteUtil.castByteArray_To_Uint16(databuf, 0, ByteOrder.LITTLE_ENDIAN);
                else
                    calculate_value[curIndex] = ByteUtil.castByteArray_To_Int16(databuf, 0, ByteOrder.LITTLE_ENDIAN);
            }
            maxIndex = Math.max(curIndex, maxIndex);
            readCount++;
        }
        if(calculate_value[3] == 0) {
            int[] default_calculate_value = { 9251, -1304, -14339, 33685, 25075, 27554, 5498, 72, -32768, -11075, 2432, 0 };
            int storeloop = 0;
            for(storeloop = 0 ; storeloop < 12 ; storeloop++) {
                calculate_value[storeloop] = default_calculate_value[storeloop];
            }
        }
        for(CalibrationFunction temp: sensorInfo.CalibrationInfo.calFuncList) {
            temp.FunctionParams = calculate_value;
        }
    }

    private void Init_barometer0x77(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        byte[] databuf = new byte[4];
        byte[] databuf_result = new byte[32];

        int try_cnt = 0;
        boolean ret = false;

        databuf[0] = (byte) 0xaa;
        for (try_cnt = 0; try_cnt < 5; try_cnt++) {
            ret = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if (false == ret) {
                continue;
            }
            ret = readSimpleI2C(busline, slave_addr, databuf_result, 32);

            if (true == ret) {
                break;
            }
        }

        if (false == ret) {
            Log.e("Critical", ""+(int)slave_addr);
            return;
        }

        double[] nominal_barometer_Coefficient = new double[16];
        int iter = 0 , buf_iter = 0;
        int idx = 0;
        for(idx = 0 ; idx < 3 ; idx++) {
            nominal_barometer_Coefficient[iter] = (double)(ByteUtil.castByteArray_To_Int16(databuf_result, buf_iter, ByteOrder.BIG_ENDIAN));
            Log.e("", "barometer Coeffic = " + iter + "==" + nominal_barometer_Coefficient[iter]);
            iter++;
            buf_iter+= 2;
        }

        for(idx = 0 ; idx < 3 ; idx++) {
            nominal_barometer_Coefficient[iter] = (double)(ByteUtil.castByteArray_To_Uint16(databuf_result, buf_iter, ByteOrder.BIG_ENDIAN));
            Log.e("", "barometer Coeffic = " + iter + "==" + nominal_barometer_Coefficient[iter]);
            iter++;
            buf_iter+= 2;
        }

        for(idx = 0 ; idx < 2 ; idx++) {
            nominal_barometer_Coefficient[iter] = (double)(ByteUtil.castByteArray_To_Int16(databuf_result, buf_iter, ByteOrder.BIG_ENDIAN));
            Log.e("", "barometer Coeffic = " + iter + "==" + nominal_barometer_Coefficient[iter]);
            iter++;
            buf_iter+= 2;
        }

        for(idx = 0 ; idx < 3 ; idx++) {
            nominal_barometer_Coefficient[iter] = (double)(ByteUtil.castByteArray_To_Int16(databuf_result, buf_iter, ByteOrder.BIG_ENDIAN));
            Log.e("", "barometer Coeffic = " + iter + "==" + nominal_barometer_Coefficient[iter]);
            iter++;
            buf_iter+= 2;
        }
        nominal_barometer_Coefficient[15] = 1013.25;

        for(CalibrationFunction temp: sensorInfo.CalibrationInfo.calFuncList) {
            temp.FunctionParams = nominal_barometer_Coefficient;
        }

        Log.i("", ""+(int) slave_addr);
    }


    private boolean Si114xWriteToRegister(int busline, byte slave_addr, byte reg_addr, byte value) {
        boolean result = false;
        byte[] databuf = {
                (byte)reg_addr, //Register Address
                (byte)value
        };
        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) return false;
        return  true;
    }

    private boolean Si114xSendcmd(int busline, byte slave_addr, byte cmd) {
        boolean result = false;
        byte[] databuf = {
                (byte)0x18, //Register Address
                (byte)cmd
        };
        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) return false;
        return  true;
    }

    private boolean Si114xParamSet(int busline, byte slave_addr, byte param_offet, byte value) {
        boolean result = false;
        byte[] databuf = {
                (byte)0x17, //Register Address
                (byte)value
        };
        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) return false;

        databuf[0] = (byte)0x18;
        databuf[1] = (byte)(0xa0 + (param_offet & 0x1f));

        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) return false;

        return  true;
    }

    private boolean initRateInner(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        Si114xWriteToRegister(busline, slave_addr, (byte)0x0F, (byte) 0x08);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x10, (byte) 0x00);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x13, (byte) 0x29);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x14, (byte) 0x89);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x15, (byte) 0x02);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x16, (byte) 0x00);

        Si114xParamSet(busline, slave_addr, (byte)0x01, (byte) 0x83);
        Si114xParamSet(busline, slave_addr, (byte)0x07, (byte) 0x03);
        Si114xParamSet(busline, slave_addr, (byte)0x08, (byte) 0x03);
        Si114xParamSet(busline, slave_addr, (byte)0x09, (byte) 0x03);
        Si114xParamSet(busline, slave_addr, (byte)0x0E, (byte) 0x03);
        Si114xParamSet(busline, slave_addr, (byte)0x0B, (byte) 0x00);
        Si114xParamSet(busline, slave_addr, (byte)0x1E, (byte) 0x00);
        Si114xParamSet(busline, slave_addr, (byte)0x11, (byte) 0x00);
        Si114xParamSet(busline, slave_addr, (byte)0x02, (byte) 0x21);
        Si114xParamSet(busline, slave_addr, (byte)0x0A, (byte) 0x70);
        Si114xParamSet(busline, slave_addr, (byte)0x1D, (byte) 0x70);
        Si114xParamSet(busline, slave_addr, (byte)0x10, (byte) 0x70);
        Si114xParamSet(busline, slave_addr, (byte)0x0C, (byte) 0x24);
        Si114xParamSet(busline, slave_addr, (byte)0x1F, (byte) 0x20);
        Si114xParamSet(busline, slave_addr, (byte)0x12, (byte) 0x20);

        Si114xWriteToRegister(busline, slave_addr, (byte)0x09, (byte) 0x00);
        Si114xWriteToRegister(busline, slave_addr, (byte)0x08, (byte) 0x03);

        Si114xSendcmd(busline, slave_addr, (byte) 0x0F);
        return true;
    }


    private boolean initLightInner(int busline, ScSensorInfo sensorInfo) {
        boolean result = false;
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        byte[] databuf = {
        };

        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) return false;

        Log.e("", "initLightInner slaveaddr = " + (int)slave_addr);

        return  true;
    }


    private boolean initGeomagnecticInner(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        boolean result = false;

        byte[] databuf = {
                (byte)0x20,
                (byte)0x13
        };

        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue );

        if(false == result) return false;

        databuf[0] = (byte)0x22;
        databuf[1] = (byte)0x00;
        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue );

        if(false == result) return  false;

        databuf[0] = (byte)0x23;
        databuf[1] = (byte)0x03;

        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue );
        if(false == result) return  false;

        Log.e("", "initGeomagnecticInner slaveaddr = " + (int)slave_addr);

        return  true;
    }

    private boolean initGeomagnecticMag3110Inner(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte) sensorInfo.SCCAccess.nsccAddress;

        boolean result = false;

        byte[] databuf = {
        };

        result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
        if(false == result) {
            if(false == result) return false;
        }

        Log.e("", "initGeomagnecticMag3110Inner slaveaddr = " + (int)slave_addr);
        return  true;
    }

    /*
    * Acceleration Init
    * */
    private boolean initTriaxialAcceleration(int busline, ScSensorInfo sensorInfo) {
        byte slave_addr = (byte)sensorInfo.SCCAccess.nsccAddress;
        boolean result = false;
        int retry = 0;
        byte[] databuf = new byte[2];
        byte g_range = (byte)0x02;
        byte byte_g_range = 0;
        databuf[0] = (byte)0x14;

        for(retry = 0 ; retry < 5 ; retry++ ) {
            result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if(false == result) {
                continue;
            }
            result = readSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if(true == result) { break; }
        }

        if(false == result) {
            Log.e("Critical", "initTriaxialAcceleration Error = " + (int)slave_addr);
            return false;
        }

        byte_g_range = databuf[0];
        switch(sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex) {
            case 1:
                g_range = (byte)0x0a;
                break;
            case 2:
                g_range = (byte)0x12;
                break;
            case 3:
                g_range = (byte)0x03;
                break;
            case 4:
                g_range = (byte)0x0b;
                break;
            case 5:
                g_range = (byte)0x13;
                break;
            case 6:
                g_range = (byte)0x04;
                break;
            case 7:
                g_range= (byte)0x0c;
                break;
            case 8:
                g_range = (byte)0x14;
                break;
            case 9:
                g_range= (byte)0x05;
                break;
            case 10:
                g_range = (byte)0x0d;
                break;
            case 11:
                g_range = (byte)0x15;
                break;
            case 12:
                g_range = (byte)0x06;
                break;
            case 13:
                g_range = (byte)0x0e;
                break;
            case 14:
                g_range = (byte)0x16;
                break;
            default:
                break;
        }



        // Keep the upper 3 bits of the register, replace the range bits
        byte_g_range = (byte)((byte_g_range & 0xe0) | (g_range & 0x1f));


        databuf[0] = (byte)0x14;
        databuf[1] = byte_g_range;


        for(retry = 0 ; retry < 5 ; retry++) {
            result = writeSimpleI2C_32Byte(busline, slave_addr, databuf, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
            if(true == result) { break; }
        }
        if(result == false) { Log.e("Critical", "initTriaxialAcceleration Error = " + (int)slave_addr); return false; }

        Log.i("", "initTriaxialAcceleration slaveaddr = " + (int)slave_addr);
        return true;
    }
}

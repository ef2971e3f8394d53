package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.nio.ByteOrder;

public class SMBLInterface {

    private boolean Read_Ktype_Calibrationinfos(ScSensorInfo scSensorInfo, int nmodule) {
        byte regAddress = (byte) scSensorInfo.SCCAccess.nsccAddress;
        byte[] rData = new byte[64];
        int retryCount = 5;
        int cal_type;
        byte data_len;
        boolean sts = false;

        // calibration function type
        for (int index = 0; index < retryCount; index++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 19, rData, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if (sts) {
                break;
            }
        }

        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error-2");
        }

        cal_type = 0xFF & rData[0];

        // some sensor kinds always use a fixed calibration function type
        switch (scSensorInfo.uid_code.ordinal()) {
            case 11:
            case 43:
            case 45:
            case 46:
                if (3 != cal_type) {
                    cal_type = 3;
                    Log.e("SK", "Calibration Function Type Invalid. ADJUST!!!");
                }
                break;

            case 35:
            case 44:
            case 51:
                if (2 != cal_type) {
                    cal_type = 2;
                    Log.e("SK", "Calibration Function Type Invalid. ADJUST!!!");
                }
                break;
        }

        Log.i("kbm", "Read_Ktype_Calibrationinfos  type  = 0x" + Integer.toHexString(cal_type));

        switch (cal_type) {
            case 0x00:
                return false;
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
                data_len = rData[0];
                scSensorInfo.CalibrationInfo.calFuncList.get(0).ncalFunction = SENSOR_CAL_FUNCS.values()[SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT.ordinal() + cal_type - 1];
                break;
            case 0x08:
            case 0x36:
            case 0x37:
            case 0x83:
                data_len = 7;
                break;
            default:
                return true;
        }

        scSensorInfo.CalibrationInfo.calFuncList.get(0).FunctionParams = null;
        scSensorInfo.CalibrationInfo.calFuncList.get(0).FunctionParams = new double[16];

        Log.i("kbm", "Read_Ktype_Calibrationinfos ncalFunction  = "
                + scSensorInfo.CalibrationInfo.calFuncList.get(0).ncalFunction);

        // 4 bytes per calibration value, 2 bytes per adc value
        byte value_len = (byte) (data_len * 4);
        byte read_len = value_len <= 4 ? (byte) 8 : value_len;

        // factory calibration values
        sts = false;
        for (int i = 0; i < retryCount; i++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 20, rData, read_len);
            if (sts) {
                break;
            }
        }

        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error-1");
        }
        CalibrationFunction cal = scSensorInfo.CalibrationInfo.calFuncList.get(0);
        for (int j = 0; j < data_len; j++) {
            float value = ByteUtil.castByteArray_To_Float(rData, j * 4, ByteOrder.LITTLE_ENDIAN);
            cal.ktype_coefficients_factory[j][0] = value;
            Log.e("kbm", "read factory cal sensor = " + j + ",value=" + value
                    + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rData, j * 4, ByteOrder.LITTLE_ENDIAN)));
            if (Float.isNaN(value)) {
                Log.e("kbm", "SimpleI2CRead_ktype error 0");
                return false;
            }
        }

        int adc_len = data_len * 2;
        read_len = (byte) adc_len;

        if (4 >= read_len) {
            read_len = 8;
        }

        // factory calibration adc values
        sts = false;
        for (int i = 0; i < retryCount; i++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 48, rData, read_len);
            if (sts) {
                break;
            }
        }

        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error0");
        }
        cal = scSensorInfo.CalibrationInfo.calFuncList.get(0);
        for (int j = 0; j < data_len; j++) {

            if (scSensorInfo.SCCAccess.isSigned) {
                cal.ktype_coefficients_factory[j][1] = ByteUtil.castByteArray_To_Int16(rData, j * 2, ByteOrder.LITTLE_ENDIAN);
            } else {
                cal.ktype_coefficients_factory[j][1] = ByteUtil.castByteArray_To_Uint16(rData, j * 2, ByteOrder.LITTLE_ENDIAN);
            }

            Log.e("kbm", "read factory cal adc = " + j + ",value=" + cal.ktype_coefficients_factory[j][1]);

            if (cal.ktype_coefficients_factory[j][1] >= 65535) {
                Log.e("kbm", "read factory cal adc = =========================================");
                return false;
            }
        }

        _KType_CalibrationValueAdjust(nmodule, scSensorInfo);

        cal = scSensorInfo.CalibrationInfo.calFuncList.get(0);
        read_len = value_len <= 4 ? (byte) 8 : value_len;

        // user calibration values
        sts = false;
        for (int i = 0; i < retryCount; i++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 68, rData, read_len);
            if (sts) {
                break;
            }
        }
        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error1");
        }
        for (int j = 0; j < data_len; j++) {
            float value = ByteUtil.castByteArray_To_Float(rData, j * 4, ByteOrder.LITTLE_ENDIAN);
            cal.ktype_coefficients_user[j][0] = value;
            Log.e("kbm", "read user cal sensor = " + j + ",value=" + value
                    + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rData, j * 4, ByteOrder.LITTLE_ENDIAN)));
            if (Float.isNaN(value)) {
                return false;
            }
        }

        read_len = (byte) (adc_len + 2);
        if (4 >= read_len) {
            read_len = 8;
        }
        cal = scSensorInfo.CalibrationInfo.calFuncList.get(0);

        // user calibration adc values
        sts = false;
        for (int i = 0; i < retryCount; i++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 96, rData, read_len);
            if (sts) {
                break;
            }
        }
        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error2");
        }
        for (int j = 0; j < data_len; j++) {
            if (scSensorInfo.SCCAccess.isSigned) {
                cal.ktype_coefficients_user[j][1] = ByteUtil.castByteArray_To_Int16(rData, j * 2, ByteOrder.LITTLE_ENDIAN);
            } else {
                cal.ktype_coefficients_user[j][1] = ByteUtil.castByteArray_To_Uint16(rData, j * 2, ByteOrder.LITTLE_ENDIAN);
            }
            Log.e("kbm", "read user cal adc = " + j + ",value=" + cal.ktype_coefficients_user[j][1]);
        }

        if (cal.ktype_coefficients_user[0][0] == 0 && cal.ktype_coefficients_user[0][1] == 0) {
            cal.issetuser = false;
        } else {
            cal.issetuser = true;
        }

        // user calibration flag
        sts = false;
        for (int i = 0; i < retryCount; i++) {
            sts = readSimpleI2CKTypeAddress_32Byte(nmodule, regAddress, (byte) 67, rData, 1);
            if (sts) {
                break;
            }
        }
        if (!sts) {
            Log.e("kbm", "SimpleI2CRead_ktype error3");
        }
        cal = scSensorInfo.CalibrationInfo.calFuncList.get(0);
        Log.d("kbm", "read user  = rdata[0]=" + rData[0] + "user=" + cal.issetuser);
        if (rData[0] >= 1 && rData[0] < 8 && cal.issetuser) {
            cal.issetuser = true;
        } else {
            cal.issetuser = false;
        }
        Log.d("kbm", " issetuser =" + cal.issetuser);

        double aa1, bb1, gain1, gain3, offset1, offset2, offset3;
        double a1, a2, a3, b1, b2, b3, a_2, b_2, gain_2, aa2_2, bb2_2;

        switch (cal.ncalFunction) {
            case CAL_FUNC_K_TEMPERATURE_C:
            case CAL_FUNC_K_TEMPERATURE_F:
            case CAL_FUNC_K_TEMPERATURE_K:

                a2 = cal.ktype_coefficients_factory[4][1] - cal.ktype_coefficients_factory[5][1];
                b2 = cal.ktype_coefficients_factory[0][1] - cal.ktype_coefficients_factory[1][1];

                a3 = cal.ktype_coefficients_factory[5][1] - cal.ktype_coefficients_factory[6][1];
                b3 = cal.ktype_coefficients_factory[1][1] - cal.ktype_coefficients_factory[2][1];

                a_2 = cal.ktype_coefficients_user[0][0];
                b_2 = cal.ktype_coefficients_user[1][0];

                gain_2 = (cal.ktype_coefficients_user[4][1] - cal.ktype_coefficients_user[5][1]) /
                        (float) (cal.ktype_coefficients_user[0][1] - cal.ktype_coefficients_user[1][1]);

                aa2_2 = cal.ktype_coefficients_user[4][1] - cal.ktype_coefficients_user[0][1] * gain_2;
                bb2_2 = cal.ktype_coefficients_user[5][1] - cal.ktype_coefficients_user[1][1] * gain_2;

                Log.d("kbm", "k a2_1 = " + a2);
                Log.d("kbm", "k b2_1 = " + b2);
                Log.d("kbm", "k a3_1 = " + a3);
                Log.d("kbm", "k b3_1 = " + b3);

                Log.d("kbm", "k a_2 = " + a_2);
                Log.d("kbm", "k b_2 = " + b_2);

                Log.d("kbm", "k gain_2 = " + gain_2);

                Log.d("kbm", "k aa2_2 = " + aa2_2);
                Log.d("kbm", "k bb2_2 = " + bb2_2);


                if (Double.isNaN(a2) || Double.isNaN(b_2) || Double.isNaN(gain_2) || Double.isNaN(aa2_2) || Double.isNaN(bb2_2)) {
                    return false;
                }
                if (gain_2 == 0) {
                    return false;
                }
                gain1 = a2 / b2;
                b1 = cal.ktype_coefficients_factory[4][1] - (cal.ktype_coefficients_factory[0][1] * gain1);
                bb1 = cal.ktype_coefficients_factory[5][1] - (cal.ktype_coefficients_factory[1][1] * gain1);

                if (b1 < bb1)
                    offset1 = b1 + bb1;
                else
                    offset1 = bb1 + b1;

                offset1 /= 2;

                gain3 = a3 / b3;
                bb1 = cal.ktype_coefficients_factory[5][1] - (cal.ktype_coefficients_factory[1][1] * gain3);
                b3 = cal.ktype_coefficients_factory[6][1] - (cal.ktype_coefficients_factory[2][1] * gain3);
                if (bb1 < b3)
                    offset2 = bb1 + b3;
                else
                    offset2 = b3 + bb1;
                offset2 /= 2;

                if (aa2_2 < bb2_2) {
                    offset3 = aa2_2 + bb2_2;
                } else
                    offset3 = bb2_2 + aa2_2;
                offset3 /= 2;

                cal.FunctionParams[0] = cal.ktype_coefficients_factory[1][1]; //base
                cal.FunctionParams[1] = gain1;
                cal.FunctionParams[2] = offset1;
                cal.FunctionParams[3] = gain3;
                cal.FunctionParams[4] = offset2;
                cal.FunctionParams[5] = gain_2;
                cal.FunctionParams[6] = offset3;
                cal.FunctionParams[7] = b_2;
                cal.FunctionParams[8] = a_2;

                Log.d("kbm", "k gain_1_1 = " + gain1);
                Log.d("kbm", "k gain_1_2 = " + gain3);
                Log.d("kbm", "k aa2_1 = " + b1);
                Log.d("kbm", "k bb2_1 = " + b1);
                Log.d("kbm", "k aa3_1 = " + bb1);
                Log.d("kbm", "k bb3_1 = " + bb1);
                Log.d("kbm", "k offset_1_1 = " + offset1);
                Log.d("kbm", "k offset_1_2 = " + offset2);
                Log.d("kbm", "k offset_2 = " + offset3);


                scSensorInfo.CalibrationInfo.calFuncList.get(1).FunctionParams = null;
                scSensorInfo.CalibrationInfo.calFuncList.get(1).FunctionParams = new double[16];
                CalibrationFunction cal1 = scSensorInfo.CalibrationInfo.calFuncList.get(1);
                cal1.FunctionParams[0] = cal.ktype_coefficients_factory[1][1]; //base
                cal1.FunctionParams[1] = gain1;
                cal1.FunctionParams[2] = offset1;
                cal1.FunctionParams[3] = gain3;
                cal1.FunctionParams[4] = offset2;
                cal1.FunctionParams[5] = gain_2;
                cal1.FunctionParams[6] = offset3;
                cal1.FunctionParams[7] = b_2;
                cal1.FunctionParams[8] = a_2;

                scSensorInfo.CalibrationInfo.calFuncList.get(2).FunctionParams = null;
                scSensorInfo.CalibrationInfo.calFuncList.get(2).FunctionParams = new double[16];
                cal1 = scSensorInfo.CalibrationInfo.calFuncList.get(2);
                cal1.FunctionParams[0] = cal.ktype_coefficients_factory[1][1]; //base
                cal1.FunctionParams[1] = gain1;
                cal1.FunctionParams[2] = offset1;
                cal1.FunctionParams[3] = gain3;
                cal1.FunctionParams[4] = offset2;
                cal1.FunctionParams[5] = gain_2;
                cal1.FunctionParams[6] = offset3;
                cal1.FunctionParams[7] = b_2;
                cal1.FunctionParams[8] = a_2;

                break;

            case CAL_FUNC_KTYPE_1POINT:
                if (cal.issetuser) {
                    aa1 = cal.ktype_coefficients_user[0][0];
                    bb1 = cal.ktype_coefficients_user[0][1];
                } else {
                    aa1 = cal.ktype_coefficients_factory[0][0];
                    bb1 = cal.ktype_coefficients_factory[0][1];
                }
                gain1 = aa1 / bb1;
                cal.FunctionParams[0] = gain1;
                break;

            case CAL_FUNC_KTYPE_2POINT:
                if (cal.issetuser) {
                    aa1 = (cal.ktype_coefficients_user[0][0] - cal.ktype_coefficients_user[1][0])
                            / (cal.ktype_coefficients_user[0][1] - cal.ktype_coefficients_user[1][1]);
                    bb1 = cal.ktype_coefficients_user[1][0] - aa1 * cal.ktype_coefficients_user[1][1];
                } else {
                    aa1 = (cal.ktype_coefficients_factory[0][0] - cal.ktype_coefficients_factory[1][0])
                            / (cal.ktype_coefficients_factory[0][1] - cal.ktype_coefficients_factory[1][1]);
                    bb1 = cal.ktype_coefficients_factory[1][0] - aa1 * cal.ktype_coefficients_factory[1][1];
                }
                cal.FunctionParams[0] = aa1;
                cal.FunctionParams[1] = bb1;
                Log.d("kbm", "k cal AA = " + aa1);
                Log.d("kbm", "k cal BB = " + bb1);

                return sts;

            case CAL_FUNC_KTYPE_3POINT:
                double[] temp_array_int = new double[4];
                double[] temp_array_cal = new double[4];
                int i, j;
                double temp_int;
                double temp_cal;

                if (cal.issetuser) {

                    temp_array_int[0] = cal.ktype_coefficients_user[0][1];
                    temp_array_int[1] = cal.ktype_coefficients_user[1][1];
                    temp_array_int[2] = cal.ktype_coefficients_user[2][1];

                    temp_array_cal[0] = cal.ktype_coefficients_user[0][0];
                    temp_array_cal[1] = cal.ktype_coefficients_user[1][0];
                    temp_array_cal[2] = cal.ktype_coefficients_user[2][0];
                } else {
                    temp_array_int[0] = cal.ktype_coefficients_factory[0][1];
                    temp_array_int[1] = cal.ktype_coefficients_factory[1][1];
                    temp_array_int[2] = cal.ktype_coefficients_factory[2][1];

                    temp_array_cal[0] = cal.ktype_coefficients_factory[0][0];
                    temp_array_cal[1] = cal.ktype_coefficients_factory[1][0];
                    temp_array_cal[2] = cal.ktype_coefficients_factory[2][0];
                }

                // sort the three points by adc value
                for (i = 0; i < 2; i++) {
                    for (j = i + 1; j < 3; j++) {
                        if (temp_array_int[i] > temp_array_int[j]) {
                            temp_int = temp_array_int[i];
                            temp_cal = temp_array_cal[i];

                            temp_array_int[i] = temp_array_int[j];
                            temp_array_cal[i] = temp_array_cal[j];

                            temp_array_int[j] = temp_int;
                            temp_array_cal[j] = temp_cal;
                        }
                    }
                }

                Log.d("kbm", "k cal adc max = " + temp_array_int[2]);
                Log.d("kbm", "k cal adc mid = " + temp_array_int[1]);
                Log.d("kbm", "k cal adc min = " + temp_array_int[0]);

                Log.d("kbm", "k cal point max = " + temp_array_cal[2]);
                Log.d("kbm", "k cal point mid = " + temp_array_cal[1]);
                Log.d("kbm", "k cal point min = " + temp_array_cal[0]);

                a1 = (temp_array_cal[1] - temp_array_cal[0]) / (temp_array_int[1] - temp_array_int[0]);
                b1 = temp_array_cal[0];


                a2 = (temp_array_cal[2] - temp_array_cal[1]) / (temp_array_int[2] - temp_array_int[1]);
                b2 = temp_array_cal[1];

                cal.FunctionParams[0] = a1;
                cal.FunctionParams[1] = b1;

                cal.FunctionParams[1] = b1;
                cal.FunctionParams[2] = a2;
                cal.FunctionParams[3] = b2;
                cal.FunctionParams[4] = temp_array_int[1];
                cal.FunctionParams[5] = temp_array_int[0];

                Log.d("kbm", "k cal AA1 = " + a1);
                Log.d("kbm", "k cal BB1 = " + b1);
                Log.d("kbm", "k cal AA2 = " + a2);
                Log.d("kbm", "k cal BB2 = " + b2);
                Log.d("kbm", "k cal mid = " + temp_array_int[1]);
                Log.d("kbm", "k cal min = " + temp_array_int[0]);

                break;


            case CAL_FUNC_KTYPE_WIND_VANE:
                cal.FunctionParams = new double[16];
                for (int p = 0; p < 8; p++) {
                    calc_wind_vane(cal.ktype_coefficients_factory, p, cal.FunctionParams);
                }
                break;

            case CAL_FUNC_KTYPE_WIND_SPEED:
                cal.FunctionParams = new double[21];
                for (int p = 0; p < 7; p++) {
                    calc_wind_speed(cal.ktype_coefficients_factory, p, cal.FunctionParams);
                }
                break;

            default:
                break;
        }

        return sts;
    }


}

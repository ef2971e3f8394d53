package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.ByteUtil;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.ScanDetectValue;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_ID_CODE;
import java.nio.ByteOrder;

public class SMBLInterface {
    public SMBLDevice InterfaceDevice = null;
    private int[] mSensorDetectFlg;
    private int[] mNewSensorDetectFlg;
    private int[] m_SensorIOFlg_lo;
    private int[] m_SensorIOFlg_hi;
    private int[][] m_MeasureBuff_data;
    private double[][] m_MeasureBuff_time;
    private int[] m_MeasureWrite_index_ch;
    private int[] m_MeasureRead_index_ch;
    private boolean[] m_Measure_enable_ch;
    private long[] mSMBLPhotogateLastData;
    private int[] mSMBLPhotogateDataCount;
    private int[] mSMBLPhotogateDropCount;
    private byte[] m_Sensor_Detect_Address;
    private double raingauge_cc_sum;
    private double raingauge_starttime_tick;
    private double raingauge_short_time_tick;
    private double raingauge_time_sec_sum;
    private double mlperhour;
    private double mlpermin;
    SpeedAcceleration motionmeterTospeed;
    private DoubleCircularBuffer raingauge_time_sec;
    private DoubleCircularBuffer raingauge_cc;

    public boolean ScanSensor(ScSensorInfo[] sensinfo) {
        if (IsWirelessSensorInterface()) {
            return ScanSensorOnlyWireless(sensinfo);
        }

        ScSensorInformations sccinfos = WELSANO.SMBLSensorInfos;

        I2C_IoTimeEventDesc HBL_SCIO_Desc = new I2C_IoTimeEventDesc();
        HBL_SCIO_Desc.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
        HBL_SCIO_Desc.TimeInterval_US = 0;
        HBL_SCIO_Desc.ReadWriteCount = 1;
        HBL_SCIO_Desc.AppEvnet = 0;
        HBL_SCIO_Desc.AppEventCount = 1;

        boolean retval = false;
        for (int ptclidx = 0; ptclidx < 4; ptclidx++) {
            mNewSensorDetectFlg[ptclidx] = 0;
            if (m_SensorIOFlg_lo[ptclidx] == 0) {
                sensinfo[ptclidx] = null;
                mSensorDetectFlg[ptclidx] = 0;
                continue;
            } else if (m_SensorIOFlg_hi[ptclidx] != 0
                    && m_SensorIOFlg_lo[ptclidx] == mSensorDetectFlg[ptclidx]) {
                continue;
            }

            int scanbaseindex = 0;
            if (m_Sensor_Detect_Address[ptclidx] != 0
                    && m_Sensor_Detect_Address[ptclidx] != 0xFF) {
                // 특정 한 개 센서만 search
                for (int idx = 0; idx < sccinfos.ScanList.size(); idx++) {
                    ScScanInfo scaninfo = sccinfos.ScanList.get(idx);
                    if (scaninfo.nsccAddress == m_Sensor_Detect_Address[ptclidx]) {
                        scanbaseindex = idx;
                        break;
                    }
                }
                if (scanbaseindex >= sccinfos.ScanList.size()) {
                    scanbaseindex = 0; // 못찾았을 경우 0부터 리스트 처음부터 검색함.
                }
            }


            boolean detectflg = false;
            boolean isdetectone = false;
            boolean ktypezeroflg = false;
            byte[] readdata = new byte[32];
            long readdatakey = 0;

            for (int idx = scanbaseindex; idx < sccinfos.ScanList.size(); idx++) {
                ScScanInfo scaninfo = sccinfos.ScanList.get(idx);
                if((IsFreelinkerInterface() && scaninfo.nsccAddress != 0x22)
                        || (IsWirelessSensorInterface() && scaninfo.nsccAddress != 0x44)
                        || (IsWirelessSmartCartInterface() && scaninfo.nsccAddress != 0x75)
                        || (IsInnerSensors() && scaninfo.nsccAddress != 0x10)){
                    continue;
                }
                sensinfo[ptclidx] = null;
                mSensorDetectFlg[ptclidx] = 0;
                HBL_SCIO_Desc.ChannelEnable[0] = 0;
                HBL_SCIO_Desc.ChannelEnable[1] = 0;
                HBL_SCIO_Desc.ChannelEnable[2] = 0;
                HBL_SCIO_Desc.ChannelEnable[3] = 0;
                HBL_SCIO_Desc.Reserved4[ptclidx] = 0;
                HBL_SCIO_Desc.ChannelEnable[ptclidx] = 1;
                HBL_SCIO_Desc.IIC_Ptype[ptclidx] = scaninfo.nsccAccessType;
                HBL_SCIO_Desc.SlaveAddr[ptclidx] = scaninfo.nsccAddress;
                HBL_SCIO_Desc.MultiCount[ptclidx] = 1;
                HBL_SCIO_Desc.IIC_clk[ptclidx] = scaninfo.nsccSpeed;
                HBL_SCIO_Desc.IIC_Bnum[ptclidx] = scaninfo.nsccReadbyteNum.mValue;
                for (int i = 0; i < HBL_SCIO_Desc.MultiCount[ptclidx]; i++) {
                    HBL_SCIO_Desc.WordAddr[i + ptclidx * 8] = (byte) scaninfo.nsccWordAddress;
                    HBL_SCIO_Desc.DataBitMask[i + ptclidx * 8] = scaninfo.nsccReadBitmask;
                    HBL_SCIO_Desc.Setup_Write_Ptype[i + ptclidx * 8] = -1;
                }

                // read sensor data
                // check ID code from UIDList
                detectflg = false;
                isdetectone = false;
                ktypezeroflg = false;
                readdatakey = 0;

                if (scaninfo.nsccAddress == 0) {
                    // 	readHBLData
                    Log.d("kbm", "ScanSensor > readHBLData");
                    detectflg = false;
                    for (int itry = 0; itry < 3; itry++) {
                        if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA) {
                            int readbytenum = scaninfo.nsccReadbyteNum.mValue;
                            if (readbytenum == 0) {
                                readbytenum = 4; // 0이면 32bit로 읽음
                            }
                            detectflg = readSimpleI2CAddress_32Byte((byte) ptclidx,
                                    (byte) 0, (byte) scaninfo.nsccWordAddress,
                                    readdata, readbytenum);
                            readdatakey = ByteUtil.castByteArray_To_Uint32(readdata, 0, ByteOrder.LITTLE_ENDIAN);
                        } else if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) {
                            detectflg = readSimpleI2C_32Byte((byte) ptclidx,
                                    (byte) 0, readdata,
                                    scaninfo.nsccReadbyteNum.mValue);
                            readdatakey = ByteUtil.castByteArray_To_Uint32(readdata, 0, ByteOrder.LITTLE_ENDIAN);
                        } else {
                            Log.e("Critical", "이런 경우는 절대 발생하면 안되는데!!!!!");
                            detectflg = false;
                        }

                        Log.e("SK", "readHBLData :: ScanSensor KD_I2C_SENSOR_KTYPE_BASE_ADDRESS");
                        if (true == detectflg) {
                            isdetectone = true;
                            Log.d("kbm ", "ktype detect readdata=" + Integer.toHexString((int) readdatakey));
                            break;
                        }
                    }
                    if (true == isdetectone) {
                        Change_Ktype_Sensor_address(ptclidx);
                        continue;
                    }

                } else if (scaninfo.nsccAddress == 0x71) {
                    Log.d("kbm", "ScanSensor > Read_Ktype_SensorID");
                    for (int itry = 0; itry < 5; itry++) {
                        if (scaninfo.nsccWordAddress == 0) {
                            readdatakey = getUnsignedShort(Read_Ktype_SensorIDZero(ptclidx));
                            if (readdatakey != 0xFFFF) {
                                isdetectone = true;
                                ktypezeroflg = true;
                                Log.i("SK", "ScanSensor > Read_Ktype_SensorID > readdata = " + Integer.toHexString((int) readdatakey));
                                break;
                            }
                        } else {
                            readdatakey = getUnsignedInt(Read_Ktype_SensorID(ptclidx));
                            if (readdatakey != 0xFFFFFFFFL) {
                                isdetectone = true;
                                break;
                            }
                        }
                    }

                } else if (scaninfo.nsccAddress == 0xF1) {
                    Log.d("kbm", "ScanSensor > Read_KType_Atmel_SensorID");

                    for (int itry = 0; itry < 5; itry++) {
                        readdatakey = getUnsignedInt(Read_KType_Atmel_SensorID(ptclidx, 0x71));
                        if (readdatakey != 0xFFFFFFFFL) {
                            isdetectone = true;
                            break;
                        }
                    }
                } else {
                    Log.d("kbm", "readHBLData :: ScanSensor > else :: " + scaninfo.sccAddress + "(" + scaninfo.nsccAddress + ")");
                    if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA) {
                        int readbytenum = scaninfo.nsccReadbyteNum.mValue;
                        if (readbytenum == 0) {
                            readbytenum = 4; // 0이면 32bit로 읽음
                        }
                        detectflg = readSimpleI2CAddress_32Byte((byte) ptclidx,
                                (byte) scaninfo.nsccAddress, (byte) scaninfo.nsccWordAddress,
                                readdata, readbytenum);
                    } else if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) {
                        detectflg = readSimpleI2C_32Byte((byte) ptclidx,
                                (byte) scaninfo.nsccAddress, readdata,
                                scaninfo.nsccReadbyteNum.mValue);
                    } else {
                        Log.e("kbm", "이런 경우는 절대 발생하면 안되는데!!!!!");
                        detectflg = false;
                    }
                    if (true == detectflg) {
                        isdetectone = true;

                        switch (scaninfo.nsccReadbyteNum) {
                            case IIC_DATA8:// 8bit
                                readdatakey = readdata[0] & 0xFF;
                                break;
                            case IIC_DATA16:// 16bit
                                readdatakey = ByteUtil.castByteArray_To_Uint16(readdata, 0, ByteOrder.BIG_ENDIAN);
                                break;
                            case IIC_DATA24:// 24bit
                                readdatakey = ByteUtil.castByteArray_To_Uint24(readdata, 0, ByteOrder.BIG_ENDIAN);
                                break;
                            case IIC_DATA32:// 32bit
                                readdatakey = ByteUtil.castByteArray_To_Uint32(readdata, 0, ByteOrder.BIG_ENDIAN);
                                break;
                            case DATA32_NOBYTESWAP:// 32bit
                                readdatakey = ByteUtil.castByteArray_To_Uint32(readdata, 0, ByteOrder.LITTLE_ENDIAN);
                                break;
                            default:
                                break;
                        }
                        Log.d("kbm ", "sensor detect" + " readHBLData addr=" + Integer.toHexString((int) HBL_SCIO_Desc.SlaveAddr[ptclidx]) + ",readflg=" + detectflg + ", readData=" + Long.toHexString(readdatakey) + " DeviceType : " + InterfaceDevice.getDeviceType().Name);
                    }
                }

                if (isdetectone) {
                    for (int didx = 0; didx < scaninfo.DetectList.size(); didx++) {
                        ScanDetectValue detectinfo = scaninfo.DetectList.get(didx);

                        if (readdatakey >= detectinfo.nminV
                                && readdatakey <= detectinfo.nmaxV) {
                            retval = true;
                            mSensorDetectFlg[ptclidx] = 1;
                            mNewSensorDetectFlg[ptclidx] = 1;
                            sensinfo[ptclidx] = new ScSensorInfo(detectinfo.sensorInfo, ktypezeroflg);
                            Log.d("kbm ", "sensor info ready uid=" + detectinfo.sensorID);

                            Log.d("kbm ", "sensor detect" + " ch=" + ptclidx + " uid=" + detectinfo.sensorID + ",readdata=" + readdatakey);
                            wlsensor_channel_by_detect = ptclidx;

                            // 검출되면 이 채널의 스캔 리스트 검색 종료
                            idx = 10000;
                            break;
                        }
                    }
                }
            }
        }

        Log.d("kbm ", "ScanSensor ret =" + retval);

        return retval;
    }

    private int wlsensor_channel_by_detect;

    /**
     * WirelessDevice 센서 스캔 메소드
     *
     * @param mchinfo 센서 정보를 저장할 배열 (index = 채널 번호)
     * @return true if 하나 이상의 센서 검색됨; false otherwise
     */
    public boolean ScanSensorOnlyWireless(ScSensorInfo[] mchinfo) {
        // ===== STEP 1: 파라미터 검증 =====
        if (mchinfo == null || mchinfo.length < 4) {
            Log.e("SMBLInterface", "ScanSensorOnlyWireless: Invalid mchinfo array");
            return false;
        }

        // 디바이스 타입 확인
        if (!IsWirelessSensorInterface()) {
            Log.w("SMBLInterface", "ScanSensorOnlyWireless: Not a wireless sensor interface");
            return false;
        }

        // 인터페이스 디바이스 확인
        if (!(InterfaceDevice instanceof WirelessDevice)) {
            Log.e("SMBLInterface", "ScanSensorOnlyWireless: InterfaceDevice is not WirelessDevice");
            return false;
        }

        try {
            WirelessDevice device = (WirelessDevice) InterfaceDevice;
            boolean retval = false;

            // ===== STEP 2: 각 채널(0, 1, 2, 3) 센서 검색 =====
            for (int channel = 0; channel < 4; channel++) {
                // 초기화
                mNewSensorDetectFlg[channel] = 0;

                // 채널 비활성화 시 센서 정보 클리어 후 다음 채널
                if (m_SensorIOFlg_lo[channel] == 0) {
                    mchinfo[channel] = null;
                    mSensorDetectFlg[channel] = 0;
                    continue;
                }

                // 무선 센서 정보 읽기
                ScSensorInfo sensorInfo = device.readWirelessSensorInfo(channel);

                // ===== STEP 3: 센서 검출 결과 확인 =====
                if (sensorInfo != null) {
                    // 센서 검출 성공
                    mchinfo[channel] = sensorInfo;
                    mSensorDetectFlg[channel] = 1;
                    mNewSensorDetectFlg[channel] = 1;
                    retval = true;
                    Log.d("SMBLInterface", "Wireless sensor found on channel " + channel);
                } else {
                    // 센서 검출 실패
                    mchinfo[channel] = null;
                    mSensorDetectFlg[channel] = 0;
                    mNewSensorDetectFlg[channel] = 0;
                }
            }

            Log.d("SMBLInterface", "ScanSensorOnlyWireless result: " + retval);
            return retval;

        } catch (Exception e) {
            Log.e("SMBLInterface", "Fatal error in ScanSensorOnlyWireless", e);
            return false;
        }
    }

    public int measureReadDatas_wirelessonly(ScSensorInfo mchinfo, int ch, double[] measureData, double[] timeData, int usercount, float usertime) {
        int readcount = 0;
        int readflg = 0;

        if (m_Measure_enable_ch[ch] == false) {
            // 측정하고 있지 않다.
            readflg = -1;
            return readflg;
        }

        readcount = m_MeasureWrite_index_ch[ch] - m_MeasureRead_index_ch[ch];

        if (readcount > usercount) {
            readcount = usercount;
        }

        if (readcount <= 0) {
            return 0;
        }

        double[] tmpmData = new double[readcount];
        for (int idx = 0; idx < readcount; idx++) {
            tmpmData[idx] = m_MeasureBuff_data[ch][(m_MeasureRead_index_ch[ch] + idx)];
        }

        System.arraycopy(m_MeasureBuff_time[ch], m_MeasureRead_index_ch[ch],
                timeData, 0, readcount);
        int calcount = SensorCalibrationsOnlywireless(mchinfo, ch, tmpmData, readcount, measureData,
                readcount, usertime);

        if (mchinfo.uid_code == SENSOR_ID_CODE.WIRELESS_MOTION_106) {
            for (int idx = 0; idx < readcount; idx++) {
                timeData[idx * 3 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                timeData[idx * 3 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                timeData[idx * 3 + 2] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
            }
        }

        m_MeasureRead_index_ch[ch] += readcount;
        return calcount;
    }


    public int measureReadDatas(ScSensorInfo[] mchinfos, int ch, double[] measureData, double[] timeData, int usercount, float usertime) {
        int readcount = 0;
        int calcount = 0;
        int readflg = 0;

        if (m_Measure_enable_ch[ch] == false) {
            // 측정하고 있지 않다.
            readflg = -1;
            return readflg;
        }

        readcount = m_MeasureWrite_index_ch[ch] - m_MeasureRead_index_ch[ch];

        if (readcount > usercount) {
            readcount = usercount;
        }

        if (readcount <= 0) {
            return 0;
        }

        if (mchinfos[ch].isWirelessSensor()) {
            return measureReadDatas_wirelessonly(mchinfos[ch], ch, measureData, timeData, usercount, usertime);
        }

        int[] tmpmData = new int[readcount];

        System.arraycopy(m_MeasureBuff_data[ch], m_MeasureRead_index_ch[ch],
                tmpmData, 0, readcount);

        switch (mchinfos[ch].uid_code) {
            case SMBL_KTYPE_MOTION_B:
            case MBL_DISTANCE_025:
            case WIRELESS_MOTION_106:
            case SMBL_KTYPE_WHEATHER_RAINGAUGE:
            case SMBL_KTYPE_HUMIDITY:
                for (int idx = 0; idx < readcount; idx++) {
                    timeData[idx * 3 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                    timeData[idx * 3 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                    timeData[idx * 3 + 2] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                }
                break;
            case MBL_PRESSURE_099:
            case SMBL_HERTRATE_INNER:
            case SMBL_KTYPE_DUST:
            case SMBL_CTYPE_HUMIDITY_HDC1000:
            case MBL_HGH_076:
                for (int idx = 0; idx < readcount; idx++) {
                    timeData[idx * 2 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                    timeData[idx * 2 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx)];
                }
                break;
            case SMBL_GEOMEGNETIC_3110_INNER:
                for (int idx = 0; idx < readcount; idx++) {
                    timeData[idx * 4 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 3)];
                    timeData[idx * 4 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 3)];
                    timeData[idx * 4 + 2] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 3)];
                    timeData[idx * 4 + 3] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 3)];
                }
                break;
            case SMBL_COLOR:
                for (int idx = 0; idx < readcount; idx++) {
                    timeData[idx * 3 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 4)];
                    timeData[idx * 3 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 4)];
                    timeData[idx * 3 + 2] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 4)];
                }
                break;
            case SMBL_KTYPE_WEATHER:
                for (int idx = 0; idx < readcount; idx++) {
                    timeData[idx * 4 + 0] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 5)];
                    timeData[idx * 4 + 1] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 5)];
                    timeData[idx * 4 + 2] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 5)];
                    timeData[idx * 4 + 3] = m_MeasureBuff_time[ch][(m_MeasureRead_index_ch[ch] + idx * 5)];
                }
                break;
            default:
                System.arraycopy(m_MeasureBuff_time[ch], m_MeasureRead_index_ch[ch],
                        timeData, 0, readcount);
                break;
        }

        // my sensor 변환식 적용
        calcount = SensorCalibrations(mchinfos[ch], ch, tmpmData, readcount,
                measureData, readcount, usertime);


        // gate센서이고 시각 > 펄스 time 으로 선택했을때 처리.
        if (mchinfos[ch].uid_code == SENSOR_ID_CODE.SMBL_PHOTOGATE_DIGITAL
                && mchinfos[ch].BasicInfo.UnitList.get(0).uRangeSelectedIndex == 1) {
            for (int idx = 0; idx < calcount; idx++) {
                timeData[idx] = ++mSMBLPhotogateDataCount[ch];
            }
        }

        m_MeasureRead_index_ch[ch] += readcount;
        return calcount;
    }

    public boolean measureStop(ScSensorInfo[] mchinfos) {
        boolean readflg = false;

        for (int itry = 0; itry < 5; itry++) {
            readflg = HBL_ReadWriteStop();
            if (true == readflg) {
                // stop complete
                break;
            }
        }


        for (int ch = 0; ch < mchinfos.length; ch++) {
            if (mchinfos[ch] == null) {
                continue;
            }

            switch (mchinfos[ch].uid_code) {
                case SMBL_KTYPE_MOTION_B:
                case SMBL_KTYPE_MOTION_B_PENDULUM: {
                    Log.d("SK", "SMBL_KTYPE_MOTION_B Stop Command");
                    byte[] wdata = new byte[4];
                    wdata[0] = (byte) 0x85;
                    for (int itry = 0; itry < 5; itry++) {
                        boolean ret = writeSimpleI2C_32Byte(ch,
                                (byte) mchinfos[ch].SCCAccess.nsccAddress, wdata,
                                IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
                        if (true == ret) {
                            break;
                        }

                        Log.e("SK", "SMBL_KTYPE_MOTION_B Stop Command ACK FAIL!!!!!");
                    }
                    break;
                }

                default:
                    break;
            }
        }


        ArrayUtil.fill(mSMBLPhotogateDataCount, 0);
        ArrayUtil.fill(mSMBLPhotogateDropCount, 0);
        ArrayUtil.fill(mSMBLPhotogateLastData, 0xFFFFFFFFL);


        return readflg;
    }

    private boolean measureStart_init(int ch, ScSensorInfo chinfo, double sampling, ScSensorInfo[] mchinfos) {
        boolean ret = true;
        byte[] wdata;
        // SENSOR_ID_CODE의 순서값(ordinal)으로 분기
        switch (chinfo.uid_code.ordinal()) {
            case 2:
                motionmeterTospeed.init();
                // 아래 주기 설정 명령도 함께 보냄
            case 3:
                wdata = new byte[4];
                int freq = (int) (Math.round(1000000 / (double) sampling) + 0x80);
                wdata[0] = (byte) freq;

                for (int itry = 0; itry < 5; itry++) {
                    boolean sret = writeSimpleI2C_32Byte(ch,
                            (byte) (0 + chinfo.SCCAccess.nsccAddress), wdata,
                            IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
                    if (true == sret) {
                        break;
                    }
                }
                break;

            case 102:
            case 159:
                motionmeterTospeed.init();
                break;
            case 100:
            case 9:
            case 175:
                SetSensorControl(chinfo, ch);

                break;
            case 54:
                Init_photogate_digital0x1e(ch, chinfo);
                break;

            case 73:
                raingauge_time_sec.clear();        //rain_gauge_t
                raingauge_cc.clear();            //rain_gauge_q
                raingauge_starttime_tick = System.currentTimeMillis();
                raingauge_cc_sum = 0;
                raingauge_short_time_tick = 0;        //rain_gauge_previous_t=0.0
                raingauge_time_sec_sum = 0;    //rain_gauge_t_partial_sum=0.0
                mlperhour = 0;            //rain_gauge_output
                mlpermin = 0;            //rain_gauge_mean_q
                break;

            default:
                break;
        }

        return ret;
    }

}

package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.UnitAccess;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SENSOR_ID_CODE;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SMBLInterface
{
    private I2C_IoTimeEventDesc m_measure_I2CDesc;
    private double[] m_measure_sampling_sec;
    public SMBLDevice InterfaceDevice=null;
    private boolean isInterfaceConnected;



    public boolean measureStart_normal(long nSensorID,ScSensorInfo[] scSensorInfoList,double samplingTimeUS,double samplingTimeMS)
    {
        ScSensorInfo sensorinfo;
        m_measure_I2CDesc.INT_mode= HBL_INTRRUPT_MODE.HBL_INTERRUPT;
        m_measure_I2CDesc.TimeInterval_US= (int) samplingTimeUS;
        m_measure_I2CDesc.ReadWriteCount= (int) (samplingTimeMS/1000.0* (1000000.0/ samplingTimeUS));
        if (m_measure_I2CDesc.ReadWriteCount<=0)
        {
            m_measure_I2CDesc.ReadWriteCount=Integer.MAX_VALUE;//continue forever
        }
        m_measure_I2CDesc.AppEvnet=0;
        m_measure_I2CDesc.AppEventCount=1;
        m_measure_I2CDesc.Reserved1=0;
        m_measure_I2CDesc.EventOption=0;

        int i;

        boolean isWirelessWeatherSensorexist = false;
        InterfaceDevice.MBLSetPhotogateMode(PHOTOGATE_MODE.PHOTOGATE_MODE_NONE);
        for(i=0;i<4;i++)
        {
            m_measure_I2CDesc.SamplingTime_US[i]=0;
            m_measure_sampling_sec[i]=0;
            m_measure_I2CDesc.ChannelEnable[i]=0;
            m_Measure_enable_ch[i]=false;
            m_measure_I2CDesc.Data_Index[i]= 0;

            if(((nSensorID>>i)&1)==1)
            {
                sensorinfo=scSensorInfoList[i];
                measureStart_init(i,sensorinfo,samplingTimeUS,scSensorInfoList);
                if(scSensorInfoList[i].uid_code== SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_THB|| scSensorInfoList[i].uid_code== SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_WS||scSensorInfoList[i].uid_code==SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_LUV)
                    isWirelessWeatherSensorexist=true;
                m_Measure_enable_ch[i]=true;
                m_measure_I2CDesc.Reserved4[i]=scSensorInfoList[i].uid_code.mValue;
                m_measure_I2CDesc.ChannelEnable[i]=1;
                m_measure_I2CDesc.SamplingTime_US[i]=m_measure_I2CDesc.TimeInterval_US;
                m_measure_sampling_sec[i]=m_measure_I2CDesc.SamplingTime_US[i]/1000000.0;
                m_measure_I2CDesc.IIC_Ptype[i]=scSensorInfoList[i].SCCAccess.nsccAccessType;
                m_measure_I2CDesc.SlaveAddr[i]=scSensorInfoList[i].SCCAccess.nsccAddress;
                m_measure_I2CDesc.IIC_clk[i]=scSensorInfoList[i].SCCAccess.nsccSpeed;
                m_measure_I2CDesc.IIC_Bnum[i]=scSensorInfoList[i].SCCAccess.nsccReadbyteNum;
                if(scSensorInfoList[i].uid_code== SENSOR_ID_CODE.MBL_PRESSURE_099)
                    m_measure_I2CDesc.MultiCount[i]=1;
                else
                    m_measure_I2CDesc.MultiCount[i]=(byte)scSensorInfoList[i].SCCAccess.unitAccessList.size();

                m_measure_I2CDesc.Data_MaxSize[i]=Integer.MAX_VALUE;
                for(int nMultiCount=0;nMultiCount<m_measure_I2CDesc.MultiCount[i];nMultiCount++)
                {
                    UnitAccess ua=scSensorInfoList[i].SCCAccess.unitAccessList.get(nMultiCount);
                    m_measure_I2CDesc.WordAddr[8*i+nMultiCount]=(byte)ua.nsccWordAddress;
                    m_measure_I2CDesc.DataBitMask[8*i+nMultiCount]=ua.nsccReadBitmask;
                    m_measure_I2CDesc.Setup_Write_Ptype[8*i+nMultiCount]=ua.nsccSetupType.mValue;
                    m_measure_I2CDesc.Setup_Write_WordAddr[8*i+nMultiCount]=(byte)ua.nsccSetupWordAddress;
                    m_measure_I2CDesc.Setup_Write_Bnum[8*i+nMultiCount]=(byte)ua.nsccSetupBytenum;
                    m_measure_I2CDesc.Setup_Write_Data[8*i+nMultiCount]=ua.sccSetupDatas;
                    m_measure_I2CDesc.Setup_Write_Delay[8*i+nMultiCount]=ua.sccSetupDelay;
                }
            }
        }

        Log.e("kbm ", "ReadWriteCount=" + m_measure_I2CDesc.ReadWriteCount);
        Log.e("kbm ", "TimeInterval_US=" + m_measure_I2CDesc.TimeInterval_US);

        Log.e("kbm ", "iswl125weathersensor=" +isWirelessWeatherSensorexist);

        ArrayUtil.fill(mSMBLPhotogateDataCount,0);
        ArrayUtil.fill(mSMBLPhotogateDropCount,0);

        ArrayUtil.fill(mSMBLPhotogateLastData,0xffffffffL);


        mHeartRateSensorCache_inner_avg.clear();
        mHeartRateSensorCache_inner_avg_bpm.clear();


        mHeartRateSensorCache_inner=null;
        int max_size=1000000*21/m_measure_I2CDesc.TimeInterval_US;

        mHeartRateSensorCache_inner = new DoubleCircularBuffer(max_size,true);



        mWaitAckSyncObj.mFlag= CommandStatus.WAIT;

        for(int i2=0;i2<5;i2++)
        {
            if(readHBLDataMeasureRun(m_measure_I2CDesc,isWirelessWeatherSensorexist))
            {
                for(i=0;i< 4;i++)
                {
                    m_MeasureCount_ch[i]=0;
                    m_MeasureWrite_index_ch[i]= 0;
                    m_MeasureRead_index_ch[i]= 0;
                }

                return true;
            }
        }

        Log.e("kbm ","Measure start error=");
        return false;
    }


    public boolean oneshot_nonblocking_multichannel_wirelessonly(int nsensorchannel, ScSensorInfo[] scSensorInfoList, double[][] pv, float pDataOutRate_ms)
    {
        if(isInterfaceConnected==false)
        {
            Log.w("kbm", "Interface not connected");
            return false;
        }


        if(InterfaceDevice.getDeviceType()!=InterfaceType.WIRELESSSENSOR)
        {
            Log.e("kbm", "This function is for WirelessDevice only. Use oneshot_nonblocking_multichannel() instead");
            return false;
        }
        if(writecalibration_for_command_skip||sensordetect_for_command_skip)
        {
            Log.d("kbm", "Command skip flag is set");
            return false;
        }
        WirelessDevice wirelessDevice=(WirelessDevice)InterfaceDevice;
        ScSensorInfo scSensorInfo;

        byte[] message= WirelessSensorMessage.REQ_SNAPSHOT.getByteArray();
        int numberofconnected_channel=0;
        for(int i_ch=0;i_ch< 4;i_ch++)
        {
            if(((nsensorchannel>>i_ch)&1)==1)
            {
                if(wirelessDevice.mWirelessConnections[i_ch]!=null)
                {
                    wirelessDevice.WriteAdd(message,i_ch);
                    //필요한 채널
                    numberofconnected_channel++;
                }
            }

        }
        if(numberofconnected_channel==0)
        {
            Log.w("kbm", "No wireless sensor connected");
            return false;
        }

        boolean isSensorDataValid=false;
        for(int i_ch=0;i_ch< 4;i_ch++)
        {
            if(((nsensorchannel>>i_ch)&1)==1)
            {
                scSensorInfo=scSensorInfoList[i_ch];
                if(scSensorInfo!=null)
                {
                    if(wirelessDevice.mWirelessConnections[i_ch]!=null)
                    {
                        int count= scSensorInfo.BasicInfo.UnitList.size();
                        int calreturn= SensorCalibrationsOnlywireless(scSensorInfo,i_ch,wirelessDevice.mSensorSnapshotValue[i_ch],count,pv[i_ch], count,pDataOutRate_ms);
                        if(calreturn>0)
                        {
                            isSensorDataValid=true;
                        }
                    }
                }
            }
        }

        return isSensorDataValid;

    }

    public boolean oneshot_nonblocking_multichannel(int nsensorchannel, ScSensorInfo[] scSensorInfoList, double[][] pv, float pDataOutRate_ms)
    {
        if(isInterfaceConnected==false)
            return false;
        if(writecalibration_for_command_skip||sensordetect_for_command_skip)
            return false;

        I2C_IoTimeEventDesc m_measure_OneshotI2CDesc = new I2C_IoTimeEventDesc();

        int i;
        m_measure_OneshotI2CDesc.INT_mode= HBL_INTRRUPT_MODE.HBL_ONESHOT;
        m_measure_OneshotI2CDesc.TimeInterval_US= 0;
        m_measure_OneshotI2CDesc.ReadWriteCount=1;
        m_measure_OneshotI2CDesc.AppEvnet=0;
        m_measure_OneshotI2CDesc.AppEventCount=1;

        for(i=0;i<4;i++)
        {
            m_measure_OneshotI2CDesc.ChannelEnable[i]=0;
            if(((nsensorchannel>>i)&1)==1)
            {
                m_measure_OneshotI2CDesc.Reserved4[i]=scSensorInfoList[i].uid_code.mValue;
                m_measure_OneshotI2CDesc.ChannelEnable[i]=1;
                m_measure_OneshotI2CDesc.IIC_Ptype[i]=scSensorInfoList[i].SCCAccess.nsccAccessType;
                m_measure_OneshotI2CDesc.SlaveAddr[i]=scSensorInfoList[i].SCCAccess.nsccAddress;
                m_measure_OneshotI2CDesc.IIC_clk[i]=scSensorInfoList[i].SCCAccess.nsccSpeed;
                m_measure_OneshotI2CDesc.IIC_Bnum[i]=scSensorInfoList[i].SCCAccess.nsccReadbyteNum;
                m_measure_OneshotI2CDesc.MultiCount[i]=(byte)scSensorInfoList[i].SCCAccess.unitAccessList.size();
                for(int nMultiCount=0;nMultiCount<m_measure_OneshotI2CDesc.MultiCount[i];nMultiCount++)
                {
                    UnitAccess ua=scSensorInfoList[i].SCCAccess.unitAccessList.get(nMultiCount);
                    m_measure_OneshotI2CDesc.WordAddr[8*i+nMultiCount]=(byte)ua.nsccWordAddress;
                    m_measure_OneshotI2CDesc.DataBitMask[8*i+nMultiCount]=ua.nsccReadBitmask;
                    m_measure_OneshotI2CDesc.Setup_Write_Ptype[8*i+nMultiCount]=ua.nsccSetupType.mValue;
                    m_measure_OneshotI2CDesc.Setup_Write_WordAddr[8*i+nMultiCount]=(byte)ua.nsccSetupWordAddress;
                    m_measure_OneshotI2CDesc.Setup_Write_Bnum[8*i+nMultiCount]=(byte)ua.nsccSetupBytenum;
                    m_measure_OneshotI2CDesc.Setup_Write_Data[8*i+nMultiCount]=ua.sccSetupDatas;
                    m_measure_OneshotI2CDesc.Setup_Write_Delay[8*i+nMultiCount]=ua.sccSetupDelay;
                }
            }

        }

        readHBLDataNonblocking(m_measure_OneshotI2CDesc);

        if(Issnapshotdatavalid)
        {
            int[] snapshotvalue=new int[16];
            for(i=0;i< 4;i++)
            {
                if(((nsensorchannel>>i)&1)==1)
                {
                    for(int ii = 0; ii< m_measure_OneshotI2CDesc.MultiCount[i]; ii++)
                    {
                        snapshotvalue[ii]= SensorSnapshotData.getInt(i* 32+ii*4);

                    }
                    SensorCalibrations(scSensorInfoList[i],i,snapshotvalue,m_measure_OneshotI2CDesc.MultiCount[i],pv[i], m_measure_OneshotI2CDesc.MultiCount[i],pDataOutRate_ms);
                }

            }
            return true;

        }

        return false;
    }
    public boolean IsFreelinkerInterface()
    {
        if(InterfaceDevice.getDeviceType()==InterfaceType.MAX_CUBE_TAB_PLUS||InterfaceDevice.getDeviceType()==InterfaceType.FREELINKER||InterfaceDevice.getDeviceType()==InterfaceType.FREELINKER2)
            return true;
        return false;
    }
    public boolean IsWirelessSensorInterface()
    {
        if(InterfaceDevice.getDeviceType()==InterfaceType.WIRELESSSENSOR)
            return true;
        return false;
    }
    public boolean IsWirelessSmartCartInterface()
    {
        if(InterfaceDevice.getDeviceType()==InterfaceType.SMARTCART||InterfaceDevice.getDeviceType()==InterfaceType.KD_WEATHER)
            return true;
        return false;
    }
    public boolean IsInnerSensors()
    {
        if(InterfaceDevice.getDeviceType()==InterfaceType.INTERNAL)
            return true;
        return false;
    }
    public boolean SetI2cSensorCheckData(ScSensorInfo[] m_sensorinfo)
    {
        if(IsFreelinkerInterface()||IsWirelessSensorInterface())
            return true;
        Log.d("kbm","SetI2cSensorCheckData.....");

        ScSensorInformations MBLSensorInfo=WELSANO.SMBLSensorInfos;

        ScScanInfo mScScaninfo;
        I2C_PlugCheckSimpleDesc ICD=new I2C_PlugCheckSimpleDesc();

        ICD.Max_addr_count= MBLSensorInfo.ScanList.size();
        for(int i=0;i< 4;i++)
        {
            ICD.IsCable[i]=0;
            if(m_sensorinfo[i]!=null)
            {
                if(m_sensorinfo[i].uid_code== SENSOR_ID_CODE.SC_CABLE)
                {
                    ICD.IsCable[i]=1;
                }
                else
                {
                    ICD.IsCable[i]=2;
                }
            }
        }


        for(int i=0;i<ICD.Max_addr_count;i++)
        {
            mScScaninfo=MBLSensorInfo.ScanList.get(i);
            ICD.SlaveAddr[i]=(byte)mScScaninfo.nsccAddress;
        }
        Issnapshotdatavalid=false;
        ((Buffer) SensorSnapshotData).clear();

        for(int i=0;i<5;i++)
        {
            Log.d("kbm","sdk SetI2cSensorCheckData ="+ICD.Max_addr_count);

            if(setHBL_I2C_CheckData(ICD))
                return true;
        }
        return false;

    }
    private ByteBuffer SensorSnapshotData;

    private enum CommandStatus
    {
        WAIT, OK, FAIL
    }


    private int[] m_MeasureCount_ch;
    private int[] m_MeasureRead_index_ch;
    private int[] m_MeasureWrite_index_ch;
    private boolean[] m_Measure_enable_ch;
    private long[] mSMBLPhotogateLastData;
    private int[] mSMBLPhotogateDataCount;
    private int[] mSMBLPhotogateDropCount;
    private final SyncObject mWaitAckSyncObj;
    private boolean Issnapshotdatavalid;
    private Boolean writecalibration_for_command_skip;
    public Boolean sensordetect_for_command_skip;

    private DoubleCircularBuffer mHeartRateSensorCache_inner;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm;


}

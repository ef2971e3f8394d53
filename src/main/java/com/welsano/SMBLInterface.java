package com.welsano;
import android.util.Log;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {
    private int current_interface_type = 0;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_USB   = 1;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_TCP   = 2;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_BLUETOOTH   = 3;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_INTERNAL   = 4;
    public static final int SMBL_CONNECT_STATUS_FALSE   = 0;
    public static final int SMBL_CONNECT_STATUS_TRUE   = 1;
    public static final int SMBL_CONNECT_STATUS_INTERFACE   = -1;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT   = -2;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_CONNECTING   = -3;
    
    public static final int SMBL_SPECIAL_INIT_SENSOR_INIT_COUNT   = 5;
    public static final double BAROMETER_DEFAULT_AP   = 1013.25;
	public static final double BAROMETER_MAX_AP   = 1200;
    public static final double BAROMETER_MIN_AP   = 800;
    private static final int MEASURE_BUFFER_MAX_SIZE_CH = 1024*1024;
    private static final int MEASURE_BUFFER_MAX_SIZE = MEASURE_BUFFER_MAX_SIZE_CH * 4;

    static private class SyncObject {
    	public CommandStatus mFlag;
        public final String mTag;
    	public SyncObject(String tag) {
    		mTag = tag;
    		mFlag = CommandStatus.WAIT;
    	}
    }
	
	public SMBLDevice InterfaceDevice = null;
	public SMBLDevice InterfaceDevice_usb = null;
	
	public String usb_debug_msg = "";
	
	public interface SMBLInterfaceListener {
        void onDisconnectInterface();
    }
    private SMBLInterfaceListener mListener;
    private BatteryNotifier mBatteryNotifier;

	private WaiterThread mWaiterThread = null;
	
	//프로토콜 관련 상수
    public static final int MTSYNC_CMD_CONNECT_QUERY  					 = 0x10000000;
    public static final int MTSYNC_CMD_CONNECT_OK  						 = 0x10000001;
    public static final int MTSYNC_CMD_GETDEVICEINFO_QUERY  			 = 0x10000002;
    public static final int MTSYNC_CMD_GETDEVICEINFO_ACK  				 = 0x10000003;
    public static final int MTSYNC_CMD_GETCHANNELINFO_QUERY  			 = 0x10000004;
    public static final int MTSYNC_CMD_GETCHANNELINFO_ACK  				 = 0x10000005;
    public static final int MTSYNC_CMD_RUN_QUERY  						 = 0x1000000A;
    public static final int MTSYNC_CMD_RUN_ACK  						 = 0x1000000B;
    public static final int MTSYNC_CMD_RUN_READ_ACK  					 = 0x1000000C;
    public static final int MTSYNC_CMD_RUN_WRITE_ACK  					 = 0x1000000D;
    public static final int MTSYNC_CMD_STOP_QUERY  						 = 0x1000000E;
    public static final int MTSYNC_CMD_STOP_ACK  						 = 0x1000000F;
    public static final int MTSYNC_CMD_SEND_SENSORDATA  				 = 0x10000010;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_QUERY  			 = 0x10000006;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_ACK  				 = 0x10000007;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY  		 = 0x15000011;

    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_QUERY  			 = 0x10000008;
	public static final int MTSYNC_CMD_SNAPSHOT_WRITE_ACK  				 = 0x10000009;
	public static final int MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY  	 = 0x10000011;

	public static final int MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK  		 = 0x10000012;
	public static final int MTSYNC_CMD_ADC_SNAPSHOT_QUERY  				 = 0x10000013;
	public static final int MTSYNC_CMD_ADC_SNAPSHOT_ACK  				 = 0x10000014;
	public static final int MTSYNC_CMD_ADC_RUN_QUERY  					 = 0x10000015;
	public static final int MTSYNC_CMD_ADC_RUN_ACK  					 = 0x10000016;
	public static final int MTSYNC_CMD_ADC_RUN_READ_ACK  				 = 0x10000017;
	public static final int MTSYNC_CMD_ADC_RUN_WRITE_ACK  				 = 0x10000018;
	public static final int MTSYNC_CMD_ADC_RUN_STOP_QUERY  				 = 0x10000019;
	public static final int MTSYNC_CMD_ADC_RUN_STOP_ACK  				 = 0x1000001A;
	public static final int MTSYNC_CMD_OSUPDATE_INIT_QUERY  			 = 0x1000001B;
	public static final int MTSYNC_CMD_OSUPDATE_INIT_ACK  				 = 0x1000001C;
	public static final int MTSYNC_CMD_OSUPDATE_END_QUERY  				 = 0x1000001D;
	public static final int MTSYNC_CMD_OSUPDATE_END_ACK  				 = 0x1000001E;

	public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY = 0x15A00001;
	public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK  	= 0x15A00010;
	public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK  	= 0x15B00020;
	
	public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY = 0x15A00002;
	public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_ACK  	 = 0x15A00020;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_FAIL_ACK= 0x15B00001;
    
    public static final int MTSYNC_CMD_SET_BUZZER_QUERY  				= 0x10000025;
    public static final int MTSYNC_CMD_SET_BUZZER_ACK  					= 0x10000026;
	public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_QUERY  		= 0x10000029;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_ACK  		= 0x1000002A;

    public static final int MTSYNC_CMD_GET_VERSION_QUERY  			= 0x10000027;
    public static final int MTSYNC_CMD_GET_VERSION_ACK  			= 0x10000028;
    
	public static final int MTSYNC_CMD_OSUPDATE_WRITE_QUERY  			 = 0x1000001F;
	public static final int MTSYNC_CMD_OSUPDATE_WRITE_ACK  				 = 0x10000020;

	public static final int MTSYNC_CMD_OSUPDATE_WRITE_FAIL_ACK  						 = 0x21000000;
	public static final int MTSYNC_CMD_OSUPDATE_END_FAIL_ACK  						 = 0x21000001;
	
    public static final int MTSYNC_CMD_WAVEGEN_START_QUERY  			 = 0x10000021;
    public static final int MTSYNC_CMD_WAVEGEN_START_ACK  				 = 0x10000022;
    public static final int MTSYNC_CMD_WAVEGEN_STOP_QUERY  			 = 0x10000023;
    public static final int MTSYNC_CMD_WAVEGEN_STOP_ACK  				 = 0x10000024;

    
    public static final int MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK  = 0x12003002;
    public static final int MTSYNC_CMD_RUN_READ_WILRLESS_VARIABLE_ACK  = 0x99003002;
    
    public static final int FREELINKER2_VERSION_THRESHOLD  				= 400000000;
    public static final int SMART_SENSORBOX_VERSION_THRESHOLD  			= 200000000;
    public static final int SMARTCART_VERSION_THRESHOLD  				= 600000000;
	public static final int KD_WEATHER_VERSION_THRESHOLD  				= 700000000;
	public static final int MAX_CUBE_TAB_PLUS_VERSION_THRESHOLD  		= 500000000;
	    
    public static final int MTSYNC_CMD_RUN_READ_N_ACK  			 = 0x12000000;
    public static final int MTSYNC_CMD_RUN_READ_N01_ACK  		 = 0x12000001;
    public static final int MTSYNC_CMD_RUN_READ_N02_ACK  		 = 0x12000002;
    public static final int MTSYNC_CMD_RUN_READ_N03_ACK  		 = 0x12000003;
    public static final int MTSYNC_CMD_RUN_READ_N04_ACK  		 = 0x12000004;

    private int wlsensor_channel_by_detect;
	
	public static final int KD_I2C_SENSOR_KTYPE_ATMEL_ADDRESS = 0xF1;
	public static final int KD_I2C_SENSOR_KTYPE_BASE_ADDRESS = 0x00;
	public static final int KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS = 0x71;
	
	public static final int MULTISAMPLING_BLOCK_NUM    = 16; 
	
	public static final int MTSYNC_CMD_RUN_READ_SMALL_ACK  		 		= 0x12220000;
    public static final int MTSYNC_CMD_RUN_READ_LARGE_ACK  		 		= 0x12220001;
    public static final int MTSYNC_CMD_RUN_READ_VARIABLE_ACK  		 		= 0x12220002;
    
    public static final int MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK  		 		= 0x12003001;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK  					 = 0x12003000;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_SMALL_ACK  		 		= 0x12110000;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK  		 		= 0x12110001;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_VARIABLE_ACK  		 		= 0x12110002;
    
    
    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_FAIL_ACK  			 = 0x15C00021;
    public static final int MTSYNC_CMD_ADC_RUN_READ_SET_INDEX   = 0x13000000;
    

    public static final int MTSYNC_CMD_CHECKSUM_ERROR_ACK          = 0x44000013;
    
	public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY  		= 0x12004000;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK  		= 0x12004001;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_STATUS_ACK =0x14000001;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_ADRESS_STATUS_ACK =0x14000041;
    
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE	=0x14000120;
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE_ACK=	0x14000121;
    
    public static final int ACK_CMD  = 0x434E5953; 
    public static final int ACK_CMD_TIMEOUT_10_MS = 10;
    public static final int ACK_CMD_TIMEOUT_2_MS = 2;
    
    public static final byte EEPROM_SIP_ADDRESS = 0x57; 

    private static int [] GPS_FILTER_VALUE = { (1 << 25) - 1, (1 << 26) - 1 };
	
    private ByteBuffer SensorSnapshotData = ByteBuffer.allocate(128);
    private boolean Issnapshotdatavalid = false;
    private int SensorConnectFlg = 0;
    private int SensorConnectFlg_old = 0;
    private int SensorConnectFlg_error_cnt = 0;
    private boolean isInterfaceConnected=false;
    
    private double[] Snapshot_adc_value = new double[16];
    private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
    private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
    //MultiSensing
    private int[] mSensorDetectFlg = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    private int[] mNewSensorDetectFlg = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    //MultiSampling
    private int[] m_SensorIOFlg_lo = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    private int[] m_SensorIOFlg_hi = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    private I2C_IoTimeEventDesc m_measure_I2CDesc = new I2C_IoTimeEventDesc();
    private double[] m_measure_sampling_sec = new double[ MULTISAMPLING_BLOCK_NUM / 4 ];
    private int[][] m_MeasureBuff_data = new int[MULTISAMPLING_BLOCK_NUM / 4][MEASURE_BUFFER_MAX_SIZE_CH];
    private double[][] m_MeasureBuff_time = new double[MULTISAMPLING_BLOCK_NUM / 4][MEASURE_BUFFER_MAX_SIZE_CH];
    private int[] m_MeasureCount_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] m_MeasureWrite_index_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] m_MeasureRead_index_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private boolean[] m_Measure_enable_ch = new boolean[MULTISAMPLING_BLOCK_NUM / 4];
    
    //FW 버전 업데이트
    private int FirmwareVersion = 0;
    private int FirmwareUpdate_side = -1;
    private int FirmwareUpdate_version_index = -1;
    
    private int mBatteryFlag = -1;
    private BatteryNotifier.BatteryState mLastBatteryState = BatteryNotifier.BatteryState.Unknown;
    private int mLastBatteryRemain = -1;
    
    private CircularBuffer<Boolean> mHeartRateSensorCache;
    private DoubleCircularBuffer mHeartRateSensorCache_inner;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm;

    private double mLastHeartRateValue;
    private double mHeartRateSensorCache_run_time = 0;
    
    private long[] mSMBLPhotogateLastData = new long[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] mSMBLPhotogateDataCount = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] mSMBLPhotogateDropCount = new int[MULTISAMPLING_BLOCK_NUM / 4];
    
    private byte[] m_Sensor_Detect_Address = new byte[MULTISAMPLING_BLOCK_NUM / 4];

    private double raingauge_cc_sum = 0;
    private double raingauge_starttime_tick = 0;
    private double raingauge_short_time_tick = 0;
    private double raingauge_time_sec_sum = 0;
    private double mlperhour = 0;
    private double mlpermin = 0;
    private DoubleCircularBuffer raingauge_time_sec;
    private DoubleCircularBuffer raingauge_cc;

    private final SyncObject mWaitAckSyncObj = new SyncObject("Basic Sync Obj");
    private final SyncObject mWaitAckSyncObj_Write = new SyncObject("Snapshot Write Sync Obj");
    private final SyncObject mWaitAckSyncObj_WriteSimple = new SyncObject("Snapshot Write 32Byte Simple Sync Obj");
    private final SyncObject mWaitAckSyncObj_Read = new SyncObject("Snapshot Read Sync Obj");
    private final SyncObject mWaitAckSyncObj_ReadSimple = new SyncObject("Snapshot Read 32Byte Simple Sync Obj");
    private final SyncObject mWaitAckSyncObj_CheckConnect = new SyncObject("Check Connect Sync Obj");
    private final SyncObject mWaitAckSyncObj_SensorCheck = new SyncObject("Sensor Check Data Sync Obj");
    private final SyncObject mWaitAckSyncObj_FirmwareUpdate = new SyncObject("Firmware Update Sync Obj");
    private final SyncObject mWaitAckSyncObj_SensorBoxSensorSelect = new SyncObject("SL2 Inner Sensor Select Sync Obj");

    private Boolean writecalibration_for_command_skip = false;
    public Boolean sensordetect_for_command_skip = false;

    private byte[] oneshotmsgbuff = new byte[16384];
    private int oneshotmsg_check_count = 0;
    
    private int[] mSensorRange = new int[]{ 1, 1, 1, 1 };

    SpeedAcceleration motionmeterTospeed = new SpeedAcceleration();

    private int[] mValid_Last_GPS_latitude;
    private int[] mValid_Last_GPS_longitude;

    public SMBLInterface(SMBLInterfaceListener mListener) {
        this.mListener = mListener;
        SensorSnapshotData.order(ByteOrder.LITTLE_ENDIAN);
        SensorConnectFlg = 0;
        SensorConnectFlg_old = 0;
        SensorConnectFlg_error_cnt = 0;
        for (int i = 0; i < MULTISAMPLING_BLOCK_NUM / 4; i++) {
            mSensorDetectFlg[i] = 0;
            m_SensorIOFlg_hi[i] = 0;
            m_SensorIOFlg_lo[i] = 0;
        }
        mHeartRateSensorCache = new CircularBuffer<>(2048, true);
        mHeartRateSensorCache_inner = new DoubleCircularBuffer(2048, true);
        mHeartRateSensorCache_inner_avg = new DoubleCircularBuffer(2048, true);
        mHeartRateSensorCache_inner_avg_bpm = new DoubleCircularBuffer(10, true);
        mLastHeartRateValue = 0;
        mHeartRateSensorCache_run_time = 0;
        mlperhour = 0;
        mlpermin = 0;
        raingauge_time_sec = new DoubleCircularBuffer(4000, true);
        raingauge_cc = new DoubleCircularBuffer(4000, true);
        mValid_Last_GPS_latitude = new int[4];
        mValid_Last_GPS_longitude = new int[4];
    }

    private static void swap(double[] values, int i, int j) {
    	double temp = values[i];
    	values[i] = values[j];
    	values[j] = temp;
    }
    private static void swap(double[][] values, int i, int col, int row){
    	double temp = values[col][i];
    	values[col][i] = values[row][i];
    	values[row][i] = temp;
    }
    
    private static void calc_wind_vane(double[][] vanePoint, int cur_index, double[] wind_vane_matrix){
    	//wind_vane_matrix holds a slope/intercept pair per segment
    	double x1,y1,x2,y2;
    	if (cur_index <= 0) {
    		x1 = y1 = 0;
    		x2 = vanePoint[0][0]; y2 = vanePoint[0][1];
    	}
    	else if (7 <= cur_index){
    		x1 = vanePoint[6][0]; y1 = vanePoint[6][1];
    		x2 = y2 = 360;
    	}
    	else {
    		x1 = vanePoint[cur_index-1][0]; y1 = vanePoint[cur_index-1][1];
    		x2 = vanePoint[cur_index][0]; y2 = vanePoint[cur_index][1];
    	}
    	
    	double a = (x2-x1)/(y2-y1); 
    	wind_vane_matrix[cur_index*2] = a; 	//ax=y
    	wind_vane_matrix[cur_index*2+1] = x1 -a*y1 ;	//b
    	
    }
    private static void calc_wind_speed(double[][] vanePoint, int cur_index, double[] wind_vane_matrix){
    	//wind_vane_matrix holds start, slope and intercept per segment
    	double x1, y1,a,x2,y2;
    	if (cur_index <= 0) {
    		x1 = y1 = 0;
    		x2 = vanePoint[0][0]; y2 = vanePoint[0][1];
    	}
    	else {
    		x1 = vanePoint[cur_index-1][0]; y1 = vanePoint[cur_index-1][1];
    		x2 = vanePoint[cur_index][0]; y2 = vanePoint[cur_index][1];
    	}
		a = (x2-x1)/(y2-y1);
    	wind_vane_matrix[cur_index*3] = y1;
    	wind_vane_matrix[cur_index*3+1] = a; 	//ax=y
    	wind_vane_matrix[cur_index*3+2] = x1 -a*y1 ;	//b
    }
    
    private static double CalibrationByCodeDefine_Inner_HeartBeatSensor_bpm_avg(DoubleCircularBuffer mHeartRateSensorCache_inner_value){
        int idx = mHeartRateSensorCache_inner_value.size()-1;
        
        double acc = 0d;
        int count = 0;
        while (idx >= 0) {
            acc += mHeartRateSensorCache_inner_value.get(idx--);
            count++;
        }
        
        acc /= count;
        
        return acc;
    }

    // Copies the per-channel samples of a variable-length run packet into the measure buffers.
    private void MeasureDataReceiveWriteBuff(ByteBuffer mRx_return){
    	Log.e("SMBLInterface", "@MeasureDataReceiveWriteBuff // MTSYNC_CMD_RUN_READ_VARIABLE_ACK received!!!! Edit Here!!!"); 
        int channel_return_offset = 0;
        //data
        for (int i = 0; i < MULTISAMPLING_BLOCK_NUM / 4; i++) {
            if (!m_Measure_enable_ch[i]) continue;
            int count = mRx_return.getInt(4 * (2 + i) + 0)*m_measure_I2CDesc.MultiCount[i];
            if(count>16){
            	Log.e("mdev", "MTSYNC_CMD_RUN_READ_VARIABLE_ACK error ="+ count); 
            	return;
            }
            if (m_MeasureWrite_index_ch[i] + count < MEASURE_BUFFER_MAX_SIZE_CH) {
                int offset_common = 24;// samples follow the 24-byte header
                offset_common += 4 * channel_return_offset;
                for (int j = 0; j < count; j++) {
                    m_MeasureBuff_data[i][j] = mRx_return.getInt(offset_common);
                    m_MeasureBuff_time[i][j] = (double )(m_MeasureWrite_index_ch[i] + j) * m_measure_sampling_sec[i];
                    offset_common+=4;
				}
				m_MeasureWrite_index_ch[i] += count;
			}
            channel_return_offset += count;
        }
    }

}

/*
 * Sends command messages to a sensor interface device, waits for their acknowledgements and turns
 * the returned sensor data into calibrated values. initDevice picks an SMBLDevice for the
 * transport, and CheckInterfaceConnect starts a WaiterThread that splits incoming bytes into
 * messages for ProcessPacket or ProcessPacketsimple. Those handlers store payloads in shared
 * fields, then set and notify the matching SyncObject. That releases a caller blocked in
 * WaitforACK, which had set the object to WAIT and written its request. Detection, sensor set-up,
 * measuring and firmware upload build on this cycle, and measured samples pass through
 * SensorCalibrations before being returned.
 */
package com.welsano;
import static com.welsano.enums.I2C_PROTOCOL_TYPE.READ_ADC_DATA;
import static com.welsano.enums.I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_INVERSE;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE;
import static com.welsano.enums.SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_START_CMD_RESET;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T1;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T10;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T2;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T3;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T4;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T5;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T6;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T7;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T8;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T9;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T2_HIGH;
import static com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T3_LOW_AND_HIGH;

import android.util.Log;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.renritro.common.ByteUtil;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import java.nio.Buffer;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;
import java.util.Arrays;
import com.renritro.common.ArrayUtil;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.ScanDetectValue;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.data.UnitAccess;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.Calibration_EEPROM;
import com.welsano.data.Calibration_EEPROM_FORMULA;
import com.welsano.data.Calibration_EEPROM_ZMDB;
import com.welsano.enums.CALIBRATION_FORMULA;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_TYPE;
import com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND;
import java.util.List;
import com.welsano.data.SensorUnit;
import android.os.SystemClock;

/**
 * class for access to smblinterface
 * handles generic commands
 */
/**
 * <b> For Fast Using SDK Interface </b>
 *
 */
public class SMBLInterface {
    /**
     * Records the itype of the last initDevice call. The codes match the
     * SMBL_INTERFACE_DEVICE_TYPE constants below and the case labels of initDevice's switch: 1
     * USB, 2 TCP, 3 Bluetooth, 4 internal.
     */
    private int current_interface_type = 0;
    /**
     * Transport codes for the itype argument of initDevice. A code outside 1 to 4 matches no case,
     * so initDevice keeps whatever device survived its close step.
     */
    public static final int SMBL_INTERFACE_DEVICE_TYPE_USB   = 1;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_TCP   = 2;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_BLUETOOTH   = 3;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_INTERNAL   = 4;
    /**
     * Connect status codes. The three negative codes equal what SensorDetect returns while it is
     * bringing the link up: -1 when the link has just been connected, -2 when the device is not
     * connected and -3 while it is still connecting.
     */
    public static final int SMBL_CONNECT_STATUS_FALSE   = 0;
    public static final int SMBL_CONNECT_STATUS_TRUE   = 1;
    public static final int SMBL_CONNECT_STATUS_INTERFACE   = -1;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT   = -2;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_CONNECTING   = -3;
    
    public static final int SMBL_SPECIAL_INIT_SENSOR_INIT_COUNT   = 5;
    /**
     * BAROMETER_DEFAULT_AP is the same number Init_barometer0x77 stores as FunctionParams[15]. The
     * barometer branch of CalibrationByFunctions reads that slot as pa0, the reference pressure of
     * its altitude formula, so a reading equal to it gives an altitude of 0.
     */
    public static final double BAROMETER_DEFAULT_AP   = 1013.25;
	public static final double BAROMETER_MAX_AP   = 1200;
    public static final double BAROMETER_MIN_AP   = 800;
    /**
     * 1024 × 1024 = 1,048,576 samples per channel. Each of the four channels gets an int array and
     * a double array of this length, so every instance allocates 16 MiB of ints plus 32 MiB of
     * doubles up front.
     */
    private static final int MEASURE_BUFFER_MAX_SIZE_CH = 1024*1024;
    /**
     * Total for four channels, 4,194,304 samples.
     */
    private static final int MEASURE_BUFFER_MAX_SIZE = MEASURE_BUFFER_MAX_SIZE_CH * 4;

    /**
     * One monitor per kind of request. A sender sets mFlag to WAIT, writes its command and waits
     * on the object; the WaiterThread, inside ProcessPacket, sets OK or FAIL under the same
     * monitor and calls notifyAll. mTag is only a readable label and takes no part in the
     * handshake.
     */
    static private class SyncObject {
    	public CommandStatus mFlag;
        public final String mTag;
    	public SyncObject(String tag) {
    		mTag = tag;
    		mFlag = CommandStatus.WAIT;
    	}
    }
	
	/**
	 * 각 센서박스별로 수신데이터 처리/전송데이터 처리를 정의하기 위한 instance
	 */
	public SMBLDevice InterfaceDevice = null; // smbl device  interface
	/**
	 * InterfaceDevice, declared just above, is the device every command goes through and the one
	 * the WaiterThread polls. InterfaceDevice_usb is created on the first USB initDevice and kept,
	 * so later USB sessions reuse one object and setInterfaceExit and setInterfaceDisconnect fall
	 * back to it.
	 */
	public SMBLDevice InterfaceDevice_usb = null; // smbl usb device  interface
	
	/**
	 * Copied from the USB device's debug_msg on every CheckInterfaceConnect made over USB, so
	 * callers can read the device's last debug text.
	 */
	public String usb_debug_msg = "";
	
	/**
	 * Callback raised by setInterfaceDisconnect after plug and detection state has been cleared.
	 */
	public interface SMBLInterfaceListener {

		/**
		 * <b>SensorBox와의 연결이 끊어졌을 때 호출되는 콜백</b><br>
		 */
		public void onDisconnectInterface();
	};
    /**
     * setInterfaceDisconnect calls this without a null check, so the constructor must receive a
     * non-null listener.
     */
    private SMBLInterfaceListener mListener;
    /**
     * Optional. Battery changes are forwarded only while it is set, and only when state or
     * remaining percentage differs from the last forwarded pair.
     */
    private BatteryNotifier mBatteryNotifier;

	/**
	 * Receive thread. CheckInterfaceConnect decides when a new one is created, and closeinterface
	 * stops it through its flags.
	 */
	private WaiterThread mWaiterThread = null;
	
	//프로토콜 관련 상수
    public static final int MTSYNC_CMD_CONNECT_QUERY  					 = 0x10000000;
    /**
     * Message command codes; the first one is declared just above. ProcessPacket switches on the
     * same codes written as decimal literals and the senders pass hex or decimal literals, so
     * editing a constant here changes neither what goes over the wire nor which case handles a
     * reply.
     */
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
    
    /**
     * Firmware version bands. getFirmwareVersion compares the reported number against the same
     * values written as literals: a version above a threshold belongs to that device kind and the
     * threshold is subtracted, so 400000123 reports 123.
     */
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

    /**
     * Channel on which ScanSensor last matched a sensor. getFirmwareVersion asks a wireless device
     * for the firmware of this channel.
     */
    private int wlsensor_channel_by_detect;
	
	/**
	 * Bus addresses ScanSensor treats specially. Entries at 0x00 are probed and then moved by
	 * Change_Ktype_Sensor_address, entries at 0x71 are identified by reading ID registers, and
	 * entries at 0xF1 read a 32-bit ID from address 0x71 one byte at a time.
	 */
	public static final int KD_I2C_SENSOR_KTYPE_ATMEL_ADDRESS = 0xF1;
	public static final int KD_I2C_SENSOR_KTYPE_BASE_ADDRESS = 0x00;
	public static final int KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS = 0x71;
	
	/**
	 * 16 / 4 = 4 is the channel count that sizes every per-channel array in this class.
	 */
	public static final int MULTISAMPLING_BLOCK_NUM    = 16; 
	
	/**
	 * Run-data ack codes. ProcessPacket handles the variable form 0x12220002 (as 304218114) and
	 * the byte form 0x12003002 (as 302002178).
	 */
	public static final int MTSYNC_CMD_RUN_READ_SMALL_ACK  		 		= 0x12220000;
    public static final int MTSYNC_CMD_RUN_READ_LARGE_ACK  		 		= 0x12220001;
    public static final int MTSYNC_CMD_RUN_READ_VARIABLE_ACK  		 		= 0x12220002;
    
    /**
     * Snapshot ack codes. ProcessPacket fills SensorSnapshotData for 0x12003001, fails the read
     * waiter for 0x12003000 and only logs 0x12110001.
     */
    public static final int MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK  		 		= 0x12003001;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK  					 = 0x12003000;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_SMALL_ACK  		 		= 0x12110000;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK  		 		= 0x12110001;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_VARIABLE_ACK  		 		= 0x12110002;
    
    
    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_FAIL_ACK  			 = 0x15C00021;
    public static final int MTSYNC_CMD_ADC_RUN_READ_SET_INDEX   = 0x13000000;
    

    /**
     * A checksum error from the device makes ProcessPacket call Objectnotifyall, so every wait
     * that method covers ends at once with false.
     */
    public static final int MTSYNC_CMD_CHECKSUM_ERROR_ACK          = 0x44000013;
    
	/**
	 * The plug-check data sent by setHBL_I2C_CheckData uses the query code, and its
	 * acknowledgement releases the sensor-check waiter.
	 */
	public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY  		= 0x12004000;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK  		= 0x12004001;
    /**
     * Sensor-connect replies that also carry a battery word at offset 16; the 0x14000041 form adds
     * per-channel detect addresses at offset 20.
     */
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_STATUS_ACK =0x14000001;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_ADRESS_STATUS_ACK =0x14000041;
    
    /**
     * Inner sensor selection and its ack; see sensorBoxInnerSensorSelect.
     */
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE	=0x14000120;
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE_ACK=	0x14000121;
    
    public static final int ACK_CMD  = 0x434E5953; 
    public static final int ACK_CMD_TIMEOUT_10_MS = 10;
    public static final int ACK_CMD_TIMEOUT_2_MS = 2;
    
    /**
     * Same value iic_eeprom_readdata uses as the bus address of the calibration EEPROM.
     */
    public static final byte EEPROM_SIP_ADDRESS = 0x57; 

	// kept in ascending order, it is searched with Arrays.binarySearch
    private static int [] GPS_FILTER_VALUE = { (1 << 25) - 1, (1 << 26) - 1 };
	
    /**
     * Snapshot bytes of the last reply: 128 bytes, 32 per channel, channel ch starting at ch * 32,
     * each value in a 4-byte little-endian slot. The constructor sets little-endian order so that
     * getInt(ch * 32 + k * 4) returns value k of channel ch.
     */
    private ByteBuffer SensorSnapshotData = ByteBuffer.allocate(128);
    /**
     * True only after an ack handler has finished filling SensorSnapshotData. It is cleared before
     * each refill and on a read failure, and oneshot_nonblocking_multichannel reads it without
     * waiting.
     */
    private boolean Issnapshotdatavalid = false;
    /**
     * Bit mask from the last sensor-connect ack. SensorDetect reads bits 0 to 3 as per-channel
     * plug bits and bits 16 to 19 as per-channel sensor bits. SensorConnectFlg_old keeps the last
     * value an ack confirmed, and SensorConnectFlg_error_cnt counts failed queries since then.
     */
    private int SensorConnectFlg = 0;
    private int SensorConnectFlg_old = 0;
    private int SensorConnectFlg_error_cnt = 0;
    /**
     * Set by CheckInterfaceConnect only when the device reports connected, and cleared by
     * initDevice, setInterfaceExit and setInterfaceDisconnect. SensorDetect reconnects while it is
     * false, and both one-shot reads refuse to run.
     */
    private boolean isInterfaceConnected=false;
    
    /**
     * Per-channel copy of the first raw value handed to a K-type point calibration, read back by
     * GetSnapshotADCValue.
     */
    private double[] Snapshot_adc_value = new double[16];
    /**
     * Descriptor of the pending 32-byte simple read. The 0x15A00010 handler copies the reply bytes
     * into its RWData, where the readSimpleI2C helpers pick them up.
     */
    private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
    /**
     * Descriptor of the last snapshot request. The 0x12003001 handler needs its ChannelEnable,
     * MultiCount and IIC_Bnum to parse the reply, and fails the read waiter when it is null.
     */
    private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
    //MultiSensing
	/// Attach, Detach 구분 버퍼
    private int[] mSensorDetectFlg = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    /**
     * mSensorDetectFlg, declared above, is 1 on a channel where a scan identified a sensor, and
     * SensorDetect compares it with the plug bits. mNewSensorDetectFlg marks only the channels
     * identified by the latest scan, and InitSensor initialises just those.
     */
    private int[] mNewSensorDetectFlg = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    //MultiSampling
    private int[] m_SensorIOFlg_lo = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    /**
     * Per-channel plug state decoded by SensorDetect: m_SensorIOFlg_lo from bit ch of the connect
     * mask, m_SensorIOFlg_hi from bit ch + 16. ScanSensor clears channels with lo 0 and re-scans a
     * plugged channel when hi is 0 or its detect flag disagrees.
     */
    private int[] m_SensorIOFlg_hi = new int[ MULTISAMPLING_BLOCK_NUM / 4 ];
    /**
     * Descriptor of the running measurement. It is serialised for the run command, and the receive
     * methods read it again for the ChannelEnable, MultiCount and IIC_Bnum of each channel.
     */
    private I2C_IoTimeEventDesc m_measure_I2CDesc = new I2C_IoTimeEventDesc();
    /**
     * Seconds between samples per channel, TimeInterval_US / 1,000,000. A sample's time is its
     * slot index times this value.
     */
    private double[] m_measure_sampling_sec = new double[ MULTISAMPLING_BLOCK_NUM / 4 ];
    /**
     * Per-channel sample store and the matching sample times. Writing starts at slot 0 after each
     * acknowledged measureStart_normal and never wraps: the write index only grows until the next
     * start resets it.
     */
    private int[][] m_MeasureBuff_data = new int[MULTISAMPLING_BLOCK_NUM / 4][MEASURE_BUFFER_MAX_SIZE_CH];
    private double[][] m_MeasureBuff_time = new double[MULTISAMPLING_BLOCK_NUM / 4][MEASURE_BUFFER_MAX_SIZE_CH];
    /**
     * m_MeasureWrite_index_ch is the next slot the receive thread fills and m_MeasureRead_index_ch
     * the next slot a measureReadDatas call returns, so their difference is the unread backlog.
     */
    private int[] m_MeasureCount_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] m_MeasureWrite_index_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] m_MeasureRead_index_ch = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private boolean[] m_Measure_enable_ch = new boolean[MULTISAMPLING_BLOCK_NUM / 4];
    
    //FW 버전 업데이트
    private int FirmwareVersion = 0;
    private int FirmwareUpdate_side = -1;
    private int FirmwareUpdate_version_index = -1;
    
    /***********************************************
     * Battery Status
     ***********************************************/
    private int mBatteryFlag = -1;
    private BatteryNotifier.BatteryState mLastBatteryState = BatteryNotifier.BatteryState.Unknown;
    // last notified values, so the notifier is only called on a change
    private int mLastBatteryRemain = -1;
    
    private CircularBuffer<Boolean> mHeartRateSensorCache;
    private DoubleCircularBuffer mHeartRateSensorCache_inner;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm; // cache for the sma low-pass filter of the bpm

    private double mLastHeartRateValue = 0.0;
    private double mHeartRateSensorCache_run_time = 0;
    
    private long[] mSMBLPhotogateLastData = new long[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] mSMBLPhotogateDataCount = new int[MULTISAMPLING_BLOCK_NUM / 4];
    private int[] mSMBLPhotogateDropCount = new int[MULTISAMPLING_BLOCK_NUM / 4];
    
    private byte[] m_Sensor_Detect_Address = new byte[MULTISAMPLING_BLOCK_NUM / 4];

    private double raingauge_cc_sum = 0;
    private double raingauge_starttime_tick = 0; // start tick of the current rain gauge interval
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
	/// WaitForAck관련 변수.
    private final SyncObject mWaitAckSyncObj_SensorBoxSensorSelect = new SyncObject("SL2 Inner Sensor Select Sync Obj");

    private Boolean writecalibration_for_command_skip = false;
    public Boolean sensordetect_for_command_skip = false;

	// for skip long message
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
                    m_MeasureBuff_data[i][m_MeasureWrite_index_ch[i] + j] = mRx_return.getInt(offset_common);
                    m_MeasureBuff_time[i][m_MeasureWrite_index_ch[i] + j] = (double )(m_MeasureWrite_index_ch[i] + j) * m_measure_sampling_sec[i];
                    offset_common+=4;
				}
				m_MeasureWrite_index_ch[i] += count;
			}
            channel_return_offset += count;
        }
    }
	
	private enum CommandStatus{
		WAIT, OK, FAIL
	}


	
	private void MeasureDataReceivesimple(SMBLMessageSimple aMsg )
	{
		int ch_num=aMsg.mchannel;
		int multi_count=aMsg.unitcount;

		
		if( m_measure_I2CDesc.ChannelEnable[ch_num] == 1 && 1048476 > m_MeasureWrite_index_ch[ch_num] &&
				aMsg.sensordatacount > 0 ) {
			int drcount=0;
			int table_index=m_MeasureWrite_index_ch[ch_num];
			for( int i=0 ; i<aMsg.sensordatacount ; i++ )
			{
			  for( int j=0 ; j<multi_count ; j++ )
	    	 	  {
				m_MeasureBuff_time[ch_num][table_index+drcount]=aMsg.sensrotimes[drcount];
				m_MeasureBuff_data[ch_num][table_index+drcount]=(int)aMsg.sensrodatas[drcount];
				drcount++;
			   }
			}

			m_MeasureWrite_index_ch[ch_num] += drcount;
		}
		else{
			Log.e("SK", "채널은 enable 인데, 데이터가 없는 경우!!!. 이런 경우가 많은가???");
		}

	}	
	
	private void MeasureDataReceiveByteWriteBuff(ByteBuffer abuffer_all) {
		int ch;
		int[]  byte_read_idx=new int[4];
		int[]  ch_data_count=new int[4];

		// header value at offset 28, not used here
		abuffer_all.getInt(28);

		int srcdata_index = 32;
		for( ch =0 ; ch < 4 ; ch++ ) {
			ch_data_count[ch]=abuffer_all.getInt(4*(3+ch)); // byte count of ch0 ~ 3 at 12, 16, 20, 24
			byte_read_idx[ch] = srcdata_index;
			for(int t=0;t<ch;t++)
				byte_read_idx[ch] = byte_read_idx[ch] + ch_data_count[t];			
		}
				
		for( ch =0 ; ch < 4 ; ch++ ) {
			if( m_measure_I2CDesc.ChannelEnable[ch] == 1 ) {
				int tempDatanum = m_measure_I2CDesc.MultiCount[ch];
				int ch_total_Databyte = ch_data_count[ch];
				if( ch_total_Databyte <= 0 ) {
					Log.e("SK", "채널은 enable 인데, 데이터가 없는 경우!!!. 이런 경우가 많은가???");	
					continue;
				}
				int aread_num = m_measure_I2CDesc.IIC_Bnum[ch];
				if(IIC_READ_BYTE_NUM.DATA32_NOBYTESWAP.mValue == aread_num) aread_num = 4;
				int ch_total_Data_num = ch_total_Databyte / aread_num;  // 값의갯수
				int group_count = ch_total_Data_num / tempDatanum;
	        	int di = m_MeasureWrite_index_ch[ch];
	        	
	        	
				if(1048576 <= (ch_total_Data_num + di)){
		   			Log.e("SK", "수집된 데이터가, 최대 버퍼 크기보다 많다.  이런일이 어떤 경우에 발생하는거지?!!!");
		   			continue;
				}

	        	int t= di / tempDatanum;
		        for(int groupK=0;groupK< group_count; groupK++) {					
		 	       for(int groupL=0;groupL<tempDatanum;groupL++) {
					   if(byte_read_idx[ch] >= 4096 
							   || byte_read_idx[ch] <= 0 ) {
						   Log.e("kbm",  "byte_read_idx==============================================================");
						   Log.e("kbm",  "byte_read_idx=" + byte_read_idx[ch] +",ch_data_count=" + group_count +",di="+di );
						   Log.e("kbm",  "byte_read_idx==============================================================" );
						   return;
					   }				   

					   m_MeasureBuff_time[ch][di] = (t+groupK) * m_measure_sampling_sec[ch];
					   int a_read_size=m_measure_I2CDesc.IIC_Bnum[ch];
					   
					   int a_read_data=0;
					   if(a_read_size == 0 ) {
						   a_read_data = abuffer_all.getInt(byte_read_idx[ch]);
						   byte_read_idx[ch] = byte_read_idx[ch] +4;
						   m_MeasureBuff_data[ch][di] = a_read_data;
					   } 
					   else if( a_read_size == 1 ) {
						   a_read_data = abuffer_all.get(byte_read_idx[ch]);
						   byte_read_idx[ch] = byte_read_idx[ch] +1;
						   m_MeasureBuff_data[ch][di] = (0x000000FF & a_read_data);
					   }
					   else if( a_read_size == 2 ){
						   m_MeasureBuff_data[ch][di]= (0x0000FFFF & ByteUtil.castByteArray_To_Int16(abuffer_all.array(), byte_read_idx[ch], ByteOrder.BIG_ENDIAN) );
						   byte_read_idx[ch] = byte_read_idx[ch] +2;
					   }
					   else if( a_read_size == 3 ) {
						   m_MeasureBuff_data[ch][di]= ByteUtil.castByteArray_To_Int24( abuffer_all.array(), byte_read_idx[ch], ByteOrder.BIG_ENDIAN);
						   byte_read_idx[ch] = byte_read_idx[ch] +3;
					   }
					   else if( a_read_size == 4 ) {
						   m_MeasureBuff_data[ch][di]= ByteUtil.castByteArray_To_Int32( abuffer_all.array(), byte_read_idx[ch], ByteOrder.BIG_ENDIAN);
						   byte_read_idx[ch] = byte_read_idx[ch] +4;
					   }
					   else {
						   Log.e("kbm", "Critical ReadData channel="+ch + ", readByteNum=" + m_measure_I2CDesc.IIC_Bnum[ch]);
					   }
					   di++;
				   }
		        } // end of groupK
		        m_MeasureWrite_index_ch[ch] = di;
			}
		}
	}	

    private void Objectnotifyall()
    {
		synchronized(mWaitAckSyncObj)
		{
			mWaitAckSyncObj.mFlag = CommandStatus.FAIL;
			mWaitAckSyncObj.notifyAll();
		}

	    synchronized(mWaitAckSyncObj_Write)
	    {
			mWaitAckSyncObj_Write.mFlag = CommandStatus.FAIL;
	    	mWaitAckSyncObj_Write.notifyAll();
	    }
	    synchronized(mWaitAckSyncObj_Read)
	    {
			mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
	    	mWaitAckSyncObj_Read.notifyAll();
	    }
	    synchronized(mWaitAckSyncObj_CheckConnect)
	    {
			mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.FAIL;
	    	mWaitAckSyncObj_CheckConnect.notifyAll();
	    } 
	    synchronized(mWaitAckSyncObj_SensorCheck)
	    {
			mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.FAIL;
	    	mWaitAckSyncObj_SensorCheck.notifyAll();
	    } 
	    synchronized(mWaitAckSyncObj_FirmwareUpdate)
	    {
			mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.FAIL;
	    	mWaitAckSyncObj_FirmwareUpdate.notifyAll();
	    }
	    synchronized (mWaitAckSyncObj_SensorBoxSensorSelect) {
	   		mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.FAIL;
	   		mWaitAckSyncObj_SensorBoxSensorSelect.notifyAll();
	   	}				    
	    
		Log.d("kbm", "Objectnotifyall .."+"="+System.currentTimeMillis());        	
    }
    
    // Simple 계열 패킷 입력 시
    private boolean ProcessPacketsimple(SMBLMessageSimple msg)
	{
        switch( msg.msgcommand ) {

		case -1728040958: // simple measure data
		{
			MeasureDataReceivesimple(msg);
			
			if( InterfaceDevice.isMeasuring() == false ){
				HBL_ReadWriteStop();
            	return false;
			}			
		}
			break;        	
	    default:
	    	Log.e("sjh", "sdk ProcessPackt Non handled ACK = " + msg.msgcommand);
			break;
	    }
		return true;
	}	

    // Normal 계열 패킷 입력 시
	private boolean ProcessPacket(SMBLMessage msg)
	{
		ByteBuffer buf=msg.getBuffer();
		
		int rwsize =0;
		switch( msg.getCommand() ) {

		case 268435457: // MTSYNC_CMD_CONNECT_OK
		{
			
			Log.e("kbm", "sdk MTSYNC_CMD_CONNECT_OK =");
			
			synchronized(mWaitAckSyncObj)
			{
				mWaitAckSyncObj.mFlag = CommandStatus.OK;
				mWaitAckSyncObj.notifyAll();
			}
			break;
		}

      case 268435463: // MTSYNC_CMD_SNAPSHOT_READ_ACK
		{
			Log.d("kbm", "MTSYNC_CMD_SNAPSHOT_READ_ACK........");
			Issnapshotdatavalid=false;
			((Buffer) SensorSnapshotData).clear();
			int dindex =0 ;
			int offset = 16;
    		for(int nbyte=0 ; nbyte < 4; nbyte++ ) {
    			for(int sbyte=0;sbyte < 8;sbyte++){
    			Log.d("kbm", "r="+dindex+",d="+buf.getInt(offset));    			
    			SensorSnapshotData.putInt(dindex, buf.getInt(offset));
    			offset = offset+  4;
    			dindex = dindex+4;
    			}
    		}		
			synchronized(mWaitAckSyncObj_Read)
			{
				Issnapshotdatavalid=true;
				mWaitAckSyncObj_Read.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_Read.notifyAll();
			}
		}
			break;
		case 303104001: // MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK
		{
			Log.d("kbm", "MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK........");
		}
			break;
			
		case 362807312: // simple read ack
		{
		  synchronized(mWaitAckSyncObj_ReadSimple)
          {
				if( m_snapshot_I2CDescSimple !=null)
				{
					for(rwsize=0; rwsize<m_snapshot_I2CDescSimple.RWCount; rwsize++)
						m_snapshot_I2CDescSimple.RWData[rwsize]=buf.get(rwsize+16);
				}
				mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_ReadSimple.notifyAll();
		  }
		}
			break;		

		case 304218114: // measure data
		{
			MeasureDataReceiveWriteBuff(buf);
		}		
			break;
		case 302002178: // measure data, byte buffer
	 	{
		
			MeasureDataReceiveByteWriteBuff(buf);
			if( InterfaceDevice.isMeasuring() == false ){
				HBL_ReadWriteStop();
            	return false;
			}
			 
		  }
			 break;
		case 268435465: // write ack
		{
			synchronized(mWaitAckSyncObj_Write)
			{
				mWaitAckSyncObj_Write.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_Write.notifyAll();
			}
		}
			break;
			
		case 362807328: // simple write ack
		{
			synchronized(mWaitAckSyncObj_WriteSimple)
			{
				mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_WriteSimple.notifyAll();
			}
		}		
			break;
		case 363855873: // simple write nak
		{
			synchronized(mWaitAckSyncObj_WriteSimple)
			{
				mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.FAIL;
				mWaitAckSyncObj_WriteSimple.notifyAll();
			}
		}
			break;	
		case 363855904: // simple read nak
		{
			synchronized(mWaitAckSyncObj_ReadSimple)
			{
				mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.FAIL;
				mWaitAckSyncObj_ReadSimple.notifyAll();
			}
		}		
			break;
			
		case 302002176: // snapshot read nak
		{
			Issnapshotdatavalid=false;
			((Buffer) SensorSnapshotData).clear();
			synchronized(mWaitAckSyncObj_Read)
			{

				mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
				mWaitAckSyncObj_Read.notifyAll();

			}
		}
				break;
		case 364904481: // write nak
		{
			synchronized(mWaitAckSyncObj_Write)
			{
				mWaitAckSyncObj_Write.mFlag = CommandStatus.FAIL;
				mWaitAckSyncObj_Write.notifyAll();
			}
		}
			break;			
			
		case 268435467:
		case 268435471:
		{
			synchronized(mWaitAckSyncObj)
			{
				mWaitAckSyncObj.mFlag = CommandStatus.OK;
				mWaitAckSyncObj.notifyAll();			       
			}
		}
			break;
			
		case 268435474: // sensor connect check ack
		{
			SensorConnectFlg=buf.getInt(12);
			synchronized(mWaitAckSyncObj_CheckConnect)
			{
				mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_CheckConnect.notifyAll();
			}
		}
			break;

		case 335544385: // connect check ack with battery and detect address
		{
			SensorConnectFlg=buf.getInt(12);			
			ByteUtil.castInt32_To_ByteArray(buf.getInt(20), ByteOrder.LITTLE_ENDIAN , m_Sensor_Detect_Address, 0);
			
			int flag = buf.getInt(16);
			
			if (flag < 0x10000) {
				mBatteryFlag = flag;						
				Log.e("SK", "Battery remain = " + getBatteryRemains() + " // State = " + getBatteryState()
						+ " // Raw = " + Integer.toHexString(mBatteryFlag));
				
				notifyBatteryState();
			}
			
			synchronized(mWaitAckSyncObj_CheckConnect)
			{
				mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_CheckConnect.notifyAll();
			}
		}
			break;		
			
		case 335544321: // connect check ack with battery
		{
			SensorConnectFlg=buf.getInt(12);
			
			int flag = buf.getInt(16);
			
			if (flag < 0x10000) {
				mBatteryFlag = flag;						
				Log.d("SK", "Battery remain = " + getBatteryRemains() + " // State = " + getBatteryState()
						+ " // Raw = " + Integer.toHexString(mBatteryFlag));
				
				
				if(mBatteryNotifier != null) {
					BatteryNotifier.BatteryState state = getBatteryState();
					int remain = getBatteryRemains();
					if (mLastBatteryState != state || mLastBatteryRemain != remain) {
						mBatteryNotifier.onBatteryStatusChanged(state, remain);
						mLastBatteryState = state;
						mLastBatteryRemain = remain;				
					}
				}
			}		
			
			synchronized(mWaitAckSyncObj_CheckConnect)
			{
				mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_CheckConnect.notifyAll();
			}
		}
			break;	
			
		case 302006273: // sensor detect ack
		{
			synchronized(mWaitAckSyncObj_SensorCheck)
			{			
				mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.OK;
				mWaitAckSyncObj_SensorCheck.notifyAll();			
			}
		}	
			break;
			
		case 268435496: // MTSYNC_CMD_GET_VERSION_ACK
		{
			FirmwareVersion=buf.getInt(12);
			Log.d("kbm", "MTSYNC_CMD_GET_VERSION_ACK....."+"FVersion.."+"="+FirmwareVersion);       	
			synchronized(mWaitAckSyncObj)
			{
				mWaitAckSyncObj.mFlag = CommandStatus.OK;
				mWaitAckSyncObj.notifyAll();
			}
		}
			break;

		case 302002177: // single I2C read ack
		{
			Issnapshotdatavalid=false;
			((Buffer) SensorSnapshotData).clear();
			if(	m_snapshot_I2CDesc == null)
			{
				synchronized(mWaitAckSyncObj_Read)
				{
					mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
					mWaitAckSyncObj_Read.notifyAll();
				}
			}
			else
			{
			  int	srcdata_index = 28;
			   for(int ch = 0 ; ch < 4; ch++ )
			   {
				if( m_snapshot_I2CDesc.ChannelEnable[ch] != 0)
				{
					int tempDatanum = m_snapshot_I2CDesc.MultiCount[ch];			
					int predataindex = ch * 32;
					int byte_read_idx = srcdata_index;
					for(int gtempdatanum=0;gtempdatanum < tempDatanum; gtempdatanum++) {
					    if( byte_read_idx >= 4096 || byte_read_idx <= 0 ) {
						  Log.e("kbm",  "byte_read_idx==============================================================");
						  Log.e("kbm",  "byte_read_idx=" + byte_read_idx+",srcdata_index="+srcdata_index+",desdata_index="+predataindex );
						  Log.e("kbm",  "byte_read_idx==============================================================" );
						  synchronized(mWaitAckSyncObj_Read)
						  {
							  mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
							  mWaitAckSyncObj_Read.notifyAll();
						  }
					    }
					    int a_read_data;
					    int a_read_size = m_snapshot_I2CDesc.IIC_Bnum[ch];
					    if( a_read_size == 0 ){
					      SensorSnapshotData.putInt(predataindex, buf.getInt(byte_read_idx));
					      byte_read_idx = byte_read_idx +4;   
					    }
                        else if( a_read_size == 1 ) {
                       	  a_read_data = (int)buf.get(byte_read_idx);
					      SensorSnapshotData.put(predataindex, (byte)a_read_data);
					      SensorSnapshotData.put(predataindex+1, (byte) 0);
					      SensorSnapshotData.put(predataindex+2, (byte) 0);
					      SensorSnapshotData.put(predataindex+3,(byte) 0);
					      byte_read_idx = byte_read_idx + 1; 	  
					    }
                        else if( a_read_size == 2 ){
                       	  a_read_data = (int)(0xFF & buf.get(byte_read_idx+1));
					      SensorSnapshotData.put(predataindex, (byte)a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx));
					      SensorSnapshotData.put(predataindex+1, (byte)a_read_data);
					      SensorSnapshotData.put(predataindex+2, (byte) 0);
					      SensorSnapshotData.put(predataindex+3, (byte) 0);
					      byte_read_idx = byte_read_idx + 2;				 
					    }	
                        else if( a_read_size == 3 ) {
                      	  a_read_data = (int)(0xFF & buf.get(byte_read_idx+2));
					      SensorSnapshotData.put(predataindex, (byte)a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx+1));
					      SensorSnapshotData.put(predataindex+1, (byte)a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx));    
					      SensorSnapshotData.put(predataindex+2, (byte) a_read_data);
					      SensorSnapshotData.put(predataindex+3, (byte) 0);
					      byte_read_idx = byte_read_idx + 3;
					    }
                        else if( a_read_size == 4 ) {
                      	  a_read_data = (int)(0xFF & buf.get(byte_read_idx+3));
					      SensorSnapshotData.put(predataindex, (byte) a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx+2));
					      SensorSnapshotData.put(predataindex+1, (byte) a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx+1));
					      SensorSnapshotData.put(predataindex+2,(byte) a_read_data);
					      a_read_data = (int)(0xFF & buf.get(byte_read_idx));
					      SensorSnapshotData.put(predataindex+3, (byte) a_read_data);
					      byte_read_idx = byte_read_idx + 4;			 
					    }
                        else {
                       	  // other sizes are copied as they are, without the 4 byte step
                       	  if(buf.capacity() < m_snapshot_I2CDesc.IIC_Bnum[ch] + byte_read_idx){
				           continue;
 				          }		 
				          for(int a_read_i =0 ; a_read_i < m_snapshot_I2CDesc.IIC_Bnum[ch] ;a_read_i++)
				          {
					         SensorSnapshotData.put(predataindex, buf.get(byte_read_idx));
					         predataindex= predataindex+1;
					         byte_read_idx=byte_read_idx+1;
				            }
				          continue;
                          }
                          predataindex= predataindex+ 4;
                           }
					srcdata_index = srcdata_index + buf.getInt(12+ch*4);
				        }
				      }
				     synchronized(mWaitAckSyncObj_Read)
				      {
				    	Issnapshotdatavalid=true;
						mWaitAckSyncObj_Read.mFlag = CommandStatus.OK;
						mWaitAckSyncObj_Read.notifyAll();
				    }
				   
			     }
     	    }
			break;
			
		case 1140850707: // MTSYNC_CMD_CHECKSUM_ERROR_ACK
			{	
						Log.e("kbm", "MTSYNC_CMD_CHECKSUM_ERROR_ACK........"+"="+System.currentTimeMillis()+"chksum="+buf.getInt(8)+"chksum_cal="+buf.getInt(16));
						Objectnotifyall();
			  }
			 break;
					
			 case 335544609: // sensor box sensor select ack
			 {		
							synchronized(mWaitAckSyncObj_SensorBoxSensorSelect)
							{
								mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.OK;
								mWaitAckSyncObj_SensorBoxSensorSelect.notifyAll();
							}
			  
			 }			
			 break;				
			case 268435484: // MTSYNC_CMD_OSUPDATE_INIT_ACK
			{
				FirmwareUpdate_side = buf.getInt(12);
				FirmwareUpdate_version_index = buf.getInt(16);
				Log.d("kbm", "MTSYNC_CMD_OSUPDATE_INIT_ACK......."+"FirmwareUpdate_side="+FirmwareUpdate_side+"FirmwareUpdate_version_index="+FirmwareUpdate_version_index);
				synchronized(mWaitAckSyncObj)
				{
					mWaitAckSyncObj.mFlag = CommandStatus.OK;
					mWaitAckSyncObj.notifyAll();
				}
			}			
				break;	
				
			case 268435488: // MTSYNC_CMD_OSUPDATE_WRITE_ACK
			{
				Log.d("kbm", "MTSYNC_CMD_OSUPDATE_WRITE_ACK......."+"="+System.currentTimeMillis());
				synchronized(mWaitAckSyncObj_FirmwareUpdate)
				{
					mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.OK;
					mWaitAckSyncObj_FirmwareUpdate.notifyAll();
				}
			}			
				break;
				
			case 268435486: // MTSYNC_CMD_OSUPDATE_END_ACK
			{
				Log.d("kbm", "MTSYNC_CMD_OSUPDATE_END_ACK......."+"="+System.currentTimeMillis());
				synchronized(mWaitAckSyncObj)
				{
					mWaitAckSyncObj.mFlag = CommandStatus.OK;
					mWaitAckSyncObj.notifyAll();
				}
			}			
				break;	
				
			default:
			{
				Log.e("sjh", "sdk ProcessPacket Non handled ACK = " + msg.getCommand());
		  }
			break;
		}
		return true;	
	}

    private boolean WaitforACK(SyncObject syncObj, int timeout)
    {
        long long_timeout;
        long starttime;
        long_timeout = timeout;
        starttime = System.currentTimeMillis();

        synchronized (syncObj)
        {
            try
            {

                syncObj.wait(long_timeout);

                CommandStatus result = syncObj.mFlag;
                switch (result)
                {
                    case OK:
                        return true;
                    default:
                    case FAIL:
                        return false;
                }
            } catch (InterruptedException e)
            {
                Log.e("packet/Ack/Exception", "WaitforACK InterruptedException.........", e);
                Log.e("kbm", "WaitforACK InterruptedException.........");
                return false;
            }
        }
    }

    private boolean WaitforACK(int timeout)
    {
        synchronized (mWaitAckSyncObj)
        {
            try
            {
                mWaitAckSyncObj.wait(timeout);
                CommandStatus result = mWaitAckSyncObj.mFlag;
                switch (result)
                {
                    case OK:
                        return true;
                    default:
                    case FAIL:
                        return false;
                }
            } catch (InterruptedException e)
            {
                Log.e("packet/Ack/Exception", "WaitforACK InterruptedException.........", e);
                Log.e("kbm", "WaitforACK InterruptedException.........");
                return false;
            }
        }
    }

    private BatteryNotifier.BatteryState getBatteryState()
    {
        if (mBatteryFlag < 0)
            return BatteryNotifier.BatteryState.Unknown;
        else if (10000 <= mBatteryFlag)
        {
            if (100 <= getBatteryRemains())
                return BatteryNotifier.BatteryState.FullCharged;
            else
                return BatteryNotifier.BatteryState.Charge;
        } else
        {
            if (getBatteryRemains() < 15)
                return BatteryNotifier.BatteryState.LowAlert;
            else
                return BatteryNotifier.BatteryState.Discharge;
        }
    }

    private int getBatteryRemains()
    {
        if (mBatteryFlag < 0)
            return -1;
        if (100 <= (mBatteryFlag % 1000))
            return 100;
        else
            return (mBatteryFlag % 100);
    }

    public void setBatteryNotifier(BatteryNotifier notifier)
    {
        mBatteryNotifier = notifier;
    }

    public void setBatteryFlag(int flag)
    {
        mBatteryFlag = flag;
        notifyBatteryState();
    }


    private void notifyBatteryState()
    {
        if (mBatteryNotifier != null)
        {
            BatteryNotifier.BatteryState state = getBatteryState();
            int remain = getBatteryRemains();
            if (mLastBatteryState != state || mLastBatteryRemain != remain)
            {
                mBatteryNotifier.onBatteryStatusChanged(state, remain);
                mLastBatteryState = state;
                mLastBatteryRemain = remain;
            }
        }
    }

    public boolean initDevice(Context context, int itype, int btKind, String macAddress, String btDevice
            , UsbManager usbManager, PendingIntent usbPI, SensorManager SensorManger)
    {

        if (InterfaceDevice != null)
        {
            if (InterfaceDevice_usb != null)
            {
                if (InterfaceDevice_usb != InterfaceDevice)
                {
                    InterfaceDevice.setDisconnect();
                    InterfaceDevice.closeDevice();
                    InterfaceDevice = null;
                }
            } else
            {
                InterfaceDevice.setDisconnect();
                InterfaceDevice.closeDevice();
                InterfaceDevice = null;
            }
        }

        isInterfaceConnected = false;

        switch (itype)
        {
            case 3: // Bluetooth
                switch (BluetoothType.values()[btKind])
                {
                    case WIRELESS_SENSOR:
                        InterfaceDevice = new WirelessDevice(context, this, macAddress, btKind, btDevice);
                        break;
                    case SENSORBOX:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case SMARTLINKER:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case SMARTCART:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case KD_WEATHER:
                        InterfaceDevice = new SmartLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case MAX_CUBE_TAB_PLUS:
                    case FREELINKER2:
                        InterfaceDevice = new FreeLinker2(context, this, macAddress, btKind, btDevice);
                        break;
                    case FREELINKER:
                        InterfaceDevice = new FreeLinker(context, this, macAddress, btKind, btDevice);
                        break;
                    case NONE:
                        break;
                    default:
                        throw new IllegalArgumentException("타입이 추가되어야 합니다.");
                }
                break;
            case 1: // USB
                if (InterfaceDevice_usb == null)
                    InterfaceDevice_usb = new SMBLUSBDevice(usbManager, usbPI);
                InterfaceDevice = InterfaceDevice_usb;
                break;
            case 2: // TCP
                InterfaceDevice = new SMBLTCPDevice();
                break;
            case 4: // internal sensors
                InterfaceDevice = new SMBLInternalDevice(SensorManger, btKind);
                break;
        }

        current_interface_type = itype;

        if (InterfaceDevice == null)
            return false;

        for (int i = 0; i < 4; i++)
        {
            mSensorDetectFlg[i] = 0;
            m_SensorIOFlg_hi[i] = 0;
            m_SensorIOFlg_lo[i] = 0;
        }
        Arrays.fill(mSensorRange, 1);
        setSensorRange(0, null);

        return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state == CheckInterfaceConnect();
    }

    public void closeinterface()
    {
        InterfaceDevice.closeDevice();
        oneshotmsgbuff[0] = (byte) 0x98;
        oneshotmsgbuff[1] = 0x27;
        if (mWaiterThread != null && mWaiterThread.isRun)
        {
            mWaiterThread.stopflg = false;
            mWaiterThread.isRun = false;
        }
        InterfaceDevice = null;
    }


    public int CheckInterfaceConnect()
    {
        isInterfaceConnected = false;
        if (InterfaceDevice == null)
            return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
        else
        {

            int devstate = InterfaceDevice.connect();
            if (InterfaceDevice.getDeviceConnectType() == ConnectionType.USB && InterfaceDevice instanceof SMBLUSBDevice)
            {
                usb_debug_msg = ((SMBLUSBDevice) InterfaceDevice).debug_msg;
            }

            if (devstate == SMBL_DEVICE_STATE.DEVICE_CONNECTED._state)
            {
                if (mWaiterThread == null || !mWaiterThread.isRun)
                    mWaiterThread = new WaiterThread();
                if (!mWaiterThread.isRun)
                {
                    mWaiterThread.isRun = true;
                    mWaiterThread.stopflg = true;
                    mWaiterThread.start();

                    oneshotmsgbuff[0] = (byte) 0x98;
                    oneshotmsgbuff[1] = 0x27;
                }
                isInterfaceConnected = true;
            }

            return devstate;
        }
    }

    public String getInterfaceName()
    {
        return InterfaceDevice.getDeviceType().Name;
    }

    public ConnectionType getInterfaceConnectType()
    {
        return InterfaceDevice.getDeviceConnectType();
    }

    public String getFirmwareVersion()
    {
        int errcount;
        Log.d("kbm", "getFirmwareVer : dtype : " + InterfaceDevice.getDeviceType().toString());
        if (InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)
        {
            WirelessDevice dev_wireless = (WirelessDevice) InterfaceDevice;
            int result = 0;
            for (int lp = 0; lp < 2; lp++)
            {
                dev_wireless.getfrimwareversionrequest(wlsensor_channel_by_detect);
                boolean _ack = WaitforACK(InterfaceDevice.getAckTimeoutMS());
                if (_ack)
                {
                    result = dev_wireless.getfrimwareversion(wlsensor_channel_by_detect);
                    Log.d("kbm", "getfrimwareversionrequest  _ack  fver= " + result);
                    if (0 < result)
                        break;
                }
            }
            dev_wireless.setDeviceType(BluetoothType.WIRELESS_SENSOR);
            return String.valueOf(result);
        }


        if (InterfaceDevice.getDeviceType() == InterfaceType.TCP || InterfaceDevice.getDeviceType() == InterfaceType.INTERNAL)
            return String.valueOf(0);

        boolean _ack = false;
        // firmware version request
        SMBLMessage FirmwareVersionRequestmessage = SMBLMessage.createMessage(0x10000027, null, 0, 0);
        for (errcount = 0; errcount < 2; errcount++)
        {
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            InterfaceDevice.writeBytes(FirmwareVersionRequestmessage.getByteArray(), FirmwareVersionRequestmessage.length(), null);

            _ack = WaitforACK(InterfaceDevice.getAckTimeoutMS());
            if (_ack)
            {
                Log.d("kbm", "FirmwareVer _ack= " + FirmwareVersion);
                break;
            } else
            {
                Log.e("kbm", "getFirmwareVer= WaitforACK timeout");
            }
        }

        // no answer: the device type is left as it is
        if (!_ack)
            return String.valueOf(0);

        if (InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)
        {
            WirelessDevice dev_wireless = (WirelessDevice) InterfaceDevice;
            dev_wireless.setDeviceType(BluetoothType.WIRELESS_SENSOR);
            return String.valueOf(FirmwareVersion);
        }

        BluetoothType btType = BluetoothType.SMARTLINKER;

        // the leading digit of the reported version tells the device kind
        int BT_RealVersion = 0;
        if (700000000 < FirmwareVersion)
        {
            btType = BluetoothType.KD_WEATHER;
            BT_RealVersion = FirmwareVersion - 700000000;
        } else if (600000000 < FirmwareVersion)
        {
            btType = BluetoothType.SMARTCART;
            BT_RealVersion = FirmwareVersion - 600000000;
        } else if (500000000 < FirmwareVersion)
        {
            btType = BluetoothType.MAX_CUBE_TAB_PLUS;
            BT_RealVersion = FirmwareVersion - 500000000;
        } else if (400000000 < FirmwareVersion)
        {
            btType = BluetoothType.FREELINKER2;
            BT_RealVersion = FirmwareVersion - 400000000;
        } else if (200000000 < FirmwareVersion)
        {
            btType = BluetoothType.SENSORBOX;
            BT_RealVersion = FirmwareVersion - 200000000;
        } else
        {
            btType = BluetoothType.SMARTLINKER;
            BT_RealVersion = FirmwareVersion;
        }

        if (InterfaceDevice instanceof SMBLBluetoothDevice)
            ((SMBLBluetoothDevice) InterfaceDevice).setDeviceType(btType);
        else if (InterfaceDevice instanceof SMBLUSBDevice)
            ((SMBLUSBDevice) InterfaceDevice).setDeviceType(btType);

        if (InterfaceDevice instanceof FreeLinker)
        {
            FreeLinker FL = (FreeLinker) InterfaceDevice;
            Log.e("sjh", "getFirmwareVer : " + FL.getFirmwareVersion());
            return FL.getFirmwareVersion();
        } else
            return String.valueOf(BT_RealVersion);
    }


    public boolean isnewInterface_for_update()
    {

        boolean result = false;

        switch (InterfaceDevice.getDeviceType())
        {
            case MAX_CUBE_TAB_PLUS:
            case FREELINKER2:
            case SMARTCART:
            case WIRELESSSENSOR:
            case KD_WEATHER:
                result = true;
                break;
            default:
                result = false;
        }


        return result;
    }

    public boolean frimwareUpdate_for_kdprotocol(byte[] firmware)
    {
        // send start
        Log.d("kbm", "frimwareUpdate_for_kdprotocol  length=" + firmware.length);
        ByteBuffer payload_bb;
        payload_bb = ByteBuffer.allocate(4);
        payload_bb.order(ByteOrder.LITTLE_ENDIAN);
        payload_bb.clear();
        payload_bb.putInt(firmware.length);
        SMBLMessage startmsg = SMBLMessage.createMessage(0x1000001B, payload_bb.array(), 0, payload_bb.capacity());
        boolean _ack;

        mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
        InterfaceDevice.writeBytes(startmsg.getByteArray(), startmsg.length(), null);
        _ack = WaitforACK(2000);

        if (_ack)
        {

            int binsize = firmware.length;
            int firmwareUpdateReqBlockLength = 0, block_count = 0;
            firmwareUpdateReqBlockLength = binsize / 256 + 1;
            block_count = firmwareUpdateReqBlockLength;
            int download_data_size = firmwareUpdateReqBlockLength * 256;
            byte[] firmwareUpdateReq = new byte[download_data_size];
            for (int j = 0; j < download_data_size; j++) firmwareUpdateReq[j] = (byte) 0xff;
            int checksum = 0;
            for (int l = 0; l < binsize; l++)
            {
                checksum += (firmware[l] & 0xff);
                firmwareUpdateReq[l] = firmware[l];
            }
            // send data , block by block
            ByteBuffer uploaddata_bb = ByteBuffer.allocate(256 + 8);
            uploaddata_bb.order(ByteOrder.LITTLE_ENDIAN);


            for (int n = 0; n < block_count; n++)
            {
                uploaddata_bb.clear();
                uploaddata_bb.putInt(n * 256);
                uploaddata_bb.put(firmwareUpdateReq, n * 256, 256);
                Log.i("kbm", "try firmware write // block=" + n);

                SMBLMessage firmwareUpdateReqmsg = SMBLMessage.createMessage(0x1000001F, uploaddata_bb.array(), 0, 256 + 8);

                boolean ProdRespOk = false;
                mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
                for (int r = 0; r < 3; r++)
                {
                    Log.i("kbm", "Send CheckSum = 0x" + Integer.toHexString(firmwareUpdateReqmsg.getCheckSum()));
                    InterfaceDevice.writeBytes(firmwareUpdateReqmsg.getByteArray(), firmwareUpdateReqmsg.length(), null);
                    _ack = WaitforACK(mWaitAckSyncObj_FirmwareUpdate, 1000);
                    if (_ack)
                    {
                        ProdRespOk = true;
                        break;
                    } else
                        Log.e("kbm", "frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ....block=" + n);

                }
                if (!ProdRespOk)
                {
                    Log.e("kbm", "frimwareUpdate_for_newinterface download error...block=" + n + " downerrorcount : 1");
                    return false;
                }
            }
            // send end ...
            ByteBuffer sendend_bb = ByteBuffer.allocate(12);
            sendend_bb.order(ByteOrder.LITTLE_ENDIAN);
            sendend_bb.clear();
            sendend_bb.putInt(FirmwareUpdate_version_index + 1);
            sendend_bb.putInt(checksum);
            sendend_bb.putInt(binsize);
            Log.i("kbm", "frimwareUpdate_for_newinterface FirmwareUpdate_version_index=" + (FirmwareUpdate_version_index) + ",checksum=" + checksum + ",binsize=" + binsize);
            SMBLMessage endmsg = SMBLMessage.createMessage(0x1000001D, sendend_bb.array(), 0, 12);
            boolean downloadend_result = false;
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            for (int r = 0; r < 5; r++)
            {
                InterfaceDevice.writeBytes(endmsg.getByteArray(), endmsg.length(), null);
                boolean TestAck = true;
                _ack = WaitforACK(2000);
                if (TestAck == _ack)
                {
                    downloadend_result = true;
                    Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
                    break;
                } else
                    Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
            }
            return (downloadend_result);
        } else
        {
            Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
            return false;
        }
    }

    public boolean frimwareUpdate_for_newinterface(byte[] firmware, final ProgressDialog pd, final Activity activity)
    {
        final int FirmwareUpdateReqLengthMaxSize;
        int MaxRetryCount;
        int AckTimeOut;

        switch (InterfaceDevice.getDeviceType())
        {
            case SMARTCART:
                FirmwareUpdateReqLengthMaxSize = 2048;
                MaxRetryCount = 100;
                AckTimeOut = 300;
                break;
            case KD_WEATHER:
                FirmwareUpdateReqLengthMaxSize = 256;
                MaxRetryCount = 10;
                AckTimeOut = 2000;
                break;
            default:
                FirmwareUpdateReqLengthMaxSize = 256;
                MaxRetryCount = 20;
                AckTimeOut = 200;
        }

        SMBLMessage startmsg = SMBLMessage.createMessage(0x1000001B, null, 0, 0);
        boolean _ack;
        Log.d("kbm", "frimwareUpdate_for_newinterface// startmsg.length()=" + startmsg.length());

        mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
        InterfaceDevice.writeBytes(startmsg.getByteArray(), startmsg.length(), null);
        _ack = WaitforACK(2000);

        if (_ack)
        {
            int binsize = firmware.length;
            final int firmwareUpdateReqBlockLength, block_count;
            if (binsize % FirmwareUpdateReqLengthMaxSize != 0)
            {
                firmwareUpdateReqBlockLength = binsize / FirmwareUpdateReqLengthMaxSize + 1;
            } else
            {
                firmwareUpdateReqBlockLength = binsize / FirmwareUpdateReqLengthMaxSize;
            }

            block_count = firmwareUpdateReqBlockLength;

            final int download_data_size = firmwareUpdateReqBlockLength * FirmwareUpdateReqLengthMaxSize;
            byte[] firmwareUpdateReq = new byte[download_data_size];

            for (int j = 0; j < download_data_size; j++)
                firmwareUpdateReq[j] = (byte) 0xff;

            int checksum = 0;

            for (int l = 0; l < binsize; l++)
            {
                checksum += (firmware[l] & 0xff);
                firmwareUpdateReq[l] = firmware[l];
            }

            // send data , block by block
            ByteBuffer uploaddata_bb = ByteBuffer.allocate(FirmwareUpdateReqLengthMaxSize + 8);
            uploaddata_bb.order(ByteOrder.LITTLE_ENDIAN);
            int downerrorcount = 0;
            final int writeLength = FirmwareUpdateReqLengthMaxSize;
            for (int n = 0; n < block_count; n++)
            {
                uploaddata_bb.clear();
                uploaddata_bb.putInt(n);
                uploaddata_bb.putInt(writeLength);
                uploaddata_bb.put(firmwareUpdateReq, n * writeLength, writeLength);
                Log.i("kbm", "try firmware write // block=" + n + " / " + block_count);

                final int size = writeLength + 8;
                SMBLMessage firmwareUpdateReqmsg = SMBLMessage.createMessage(0x1000001F, uploaddata_bb.array(), 0, size);

                boolean ProdRespOk = false;
                for (int r = 0; r < MaxRetryCount; r++)
                {
                    final int currentSize = n * writeLength;
                    final int download_data_size_copy = download_data_size;
                    final int percent = (int) (((float) currentSize / download_data_size_copy) * 100);
                    Log.i("kbm", "Send CheckSum = 0x" + Integer.toHexString(firmwareUpdateReqmsg.getCheckSum()) + " length : " + firmwareUpdateReqmsg.length());
                    mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
                    InterfaceDevice.writeBytes(firmwareUpdateReqmsg.getByteArray(), firmwareUpdateReqmsg.length(), null);
                    _ack = WaitforACK(mWaitAckSyncObj_FirmwareUpdate, AckTimeOut);
                    if (_ack)
                    {
                        ProdRespOk = true;
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {

                                pd.setMessage(percent + "% (" + currentSize + "/" + download_data_size_copy + ")");
                            }
                        });
                        break;
                    } else
                    {
                        final int fFretryCount = r;
                        Log.e("kbm", "frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ....block=" + n + " retry : " + fFretryCount);
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                pd.setMessage(percent + "% (" + currentSize + "/" + download_data_size_copy + ") retry : " + fFretryCount);
                            }
                        });
                    }

                }
                if (ProdRespOk)
                    downerrorcount++;
                else
                {
                    Log.e("kbm", "frimwareUpdate_for_newinterface download error...block=" + n + " downerrorcount : " + downerrorcount);
                    return false;
                }
            }

            // send end ...
            ByteBuffer sendend_bb = ByteBuffer.allocate(12);
            sendend_bb.order(ByteOrder.LITTLE_ENDIAN);
            sendend_bb.clear();
            sendend_bb.putInt(FirmwareUpdate_version_index + 1);
            sendend_bb.putInt(checksum);
            sendend_bb.putInt(binsize);
            Log.i("kbm", "frimwareUpdate_for_newinterface FirmwareUpdate_version_index=" + (FirmwareUpdate_version_index) + ",checksum=" + checksum + ",binsize=" + binsize);

            SMBLMessage endmsg = SMBLMessage.createMessage(0x1000001D, sendend_bb.array(), 0, 12);
            boolean downloadend_result = false;
            mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
            for (int r = 0; r < 5; r++)
            {
                InterfaceDevice.writeBytes(endmsg.getByteArray(), endmsg.length(), null);
                _ack = WaitforACK(2000);
                if (true == _ack)
                {
                    downloadend_result = true;
                    Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
                    break;
                } else
                    Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
            }

            return (downloadend_result);
        } else
        {
            Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
            return false;
        }
    }

    //apk firmware update
    public boolean frimwareUpdate(byte[] InArray0, byte[] InArray1)
    {
    	int BLOCKSIZE = 2048;

		byte[] messagedata= null;
		int messageSize = 0;
    	
    	int i,k;
		int writeflag =0;
		int cSum =0;
		int FWDownLoad_Block;
		ByteBuffer senddata;

    	SMBLMessage FirmwareInitMsg = SMBLMessage.createMessage(268435483, null, 0, 0);
    	InterfaceDevice.writeBytes(FirmwareInitMsg.getByteArray(), FirmwareInitMsg.length(),null);
    	if(WaitforACK(2*1000)) 
    	{
    		if(FirmwareUpdate_side < 0)
    		{
    			Log.e("kbm", "firmware update side  error...side="+FirmwareUpdate_side);
    			return false;
    		}
    		else if(FirmwareUpdate_side ==0) // side 0 : A 면
    		{
    			messageSize = InArray0.length;
        		messagedata = InArray0;
    		}
    		else // side 1 : B 면
    		{
    			messageSize = InArray1.length;
        		messagedata = InArray1;
    		}
			FWDownLoad_Block = (messageSize/BLOCKSIZE) +1;
			int datalength = BLOCKSIZE*FWDownLoad_Block;

			byte [] data = new byte[datalength];
			Arrays.fill(data, (byte) 0xff);

    		for(i = 0; i < messageSize; i++)
        	{
    			cSum += messagedata[i]&0xFF;
				data[i] = messagedata[i];
			}

			senddata = ByteBuffer.allocate(8+BLOCKSIZE);
			senddata.order(ByteOrder.LITTLE_ENDIAN);

    		for(i = 0; i< FWDownLoad_Block; i++)
			{

				senddata.clear(); //clear senddata

				senddata.putInt(i); // block number

				senddata.putInt(BLOCKSIZE); //blocksize

				senddata.put(data,i*BLOCKSIZE,BLOCKSIZE);//put Downloaddata

				Log.i("kbm","try firmware write // block="+i);//start FirmWare write

				SMBLMessage ToSendMsg = SMBLMessage.createMessage(268435487, senddata.array(), 0, senddata.array().length);
				mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;

				writeflag =0;//check retry

				for(k =0; k<10; k++)
				{
					Log.i("kbm", "Send CheckSum = 0x"+Integer.toHexString(ToSendMsg.getCheckSum()) );
					InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);
					if(WaitforACK(mWaitAckSyncObj_FirmwareUpdate,2*1000))
					{
						writeflag = 1;
						break;
					}
					Log.e("kbm", "firmware download wait ack TIMEOUT!! ....block="+i);
				}

				if(writeflag ==0)
				{
					Log.e("kbm", "firmware download error...block="+i);
					return false;
				}
			}

    	}
    	else
    	{
    		Log.e("kbm", "firmware update init  error..");
    		return false;
    	}
    
        senddata = ByteBuffer.allocate(3 * 4);   
    	senddata.order(ByteOrder.LITTLE_ENDIAN);
    	senddata.clear();
    	
    	senddata.putInt(FirmwareUpdate_version_index +1); // 새로운 버전으로 업데이트...
    	senddata.putInt(cSum);
    	senddata.putInt(messageSize);
    	
    	Log.i("kbm", "firmware end...FirmwareUpdate_version_index="+FirmwareUpdate_version_index +",checksum="+cSum +",binsize="+messageSize);
    	
    	SMBLMessage ToSendMsg = SMBLMessage.createMessage(268435485, senddata.array(), 0, senddata.array().length);
		mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
		
		writeflag = 0;
		for(i =0; i<5; i++)
		{
			InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);
	    	if(true == WaitforACK( 2*1000))
			{
				Log.i("kbm", "firmware update end OK...");
				writeflag = 1;
				break;
			}
			Log.e("kbm", "firmware update end error...");
		}
    	
    	if(writeflag ==1)
    		return true;
    	
    	return false;
    }

	//plug sensor check
	public long getSensorConnectStatus() // -1이 에러
    {
		long Flag=0;
		SMBLMessage ToSendMsg;
		
       if(IsWirelessSensorInterface())
       {
		  WirelessDevice wi=(WirelessDevice)InterfaceDevice;
		  boolean bRequest = false;

		 for(int i= 0 ; i< 4 ; i++)
		 {
			 if(wi.mWirelessConnections[i] != null)
			 {
				 if(mSensorDetectFlg[i] !=0)
				 {
					 Flag = (wi.getWirelessSensorConnectedFlag() >> i) & 0x01;
					 if(Flag ==0)
					 {
						return SensorConnectFlg = (SensorConnectFlg & ~(1<<i));//제거된 플러그 비트를 지운다.
					 }
					 continue;
				 }
			 }
			 else if(mSensorDetectFlg[i] !=1)
			 {
				 continue;
			 }
			 // connection and detect flag disagree: ask the interface again
			 wi.clearAckFlag();
			 bRequest = true;
			 break;
		 }
		 if(!bRequest)
			 return SensorConnectFlg;

  	   } 
    	 
    	 mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.WAIT;
    	   if(InterfaceDevice.getDeviceType()== InterfaceType.WIRELESSSENSOR )
    		   ((WirelessDevice)InterfaceDevice).getconnecttosensornamerequest();
    	 else
    	 {
    		 ToSendMsg = SMBLMessage.createMessage(268435473, null, 0, 0);
        	 InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null); 
    	 }

    	 if(true == WaitforACK(mWaitAckSyncObj_CheckConnect, InterfaceDevice.getAckTimeoutMS()))
    	 {
    		 SensorConnectFlg_error_cnt = 0;
    		 SensorConnectFlg_old = SensorConnectFlg ;
    		 return SensorConnectFlg ;
    	 }
     	
     	if(++SensorConnectFlg_error_cnt > 5 )
     	{
     		 Log.e("kbm", "getSensorConnectStatus error.........SensorConnectFlg= "+SensorConnectFlg);
     		return -1;
     	}
		  else
		 {
    		return SensorConnectFlg_old;
	 	}
        
    }

	private boolean setHBL_I2C_CheckData(I2C_PlugCheckSimpleDesc mHDesc)
	{
		byte [] sendData = mHDesc.serializeData();

		SMBLMessage ToSendMsg = SMBLMessage.createMessage(302006272, sendData, 0, sendData.length);

		mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);


		if(!WaitforACK(mWaitAckSyncObj_SensorCheck,InterfaceDevice.getAckTimeoutMS())) {
			Log.e("kbm","setHBL_I2C_CheckData error,...==");
		}

		return (mWaitAckSyncObj_SensorCheck.mFlag == CommandStatus.OK);
	}
    
    private boolean isSameOneshotMessage(byte[] sdata)
    {
    	for(int i = 0; i < sdata.length; i++) {
    		if(oneshotmsgbuff[i] == sdata[i])
    			continue;
    		else { //다르니까 처음 상태로 만들어 준다.
    			System.arraycopy(sdata, 0, oneshotmsgbuff, 0, sdata.length);
    			oneshotmsg_check_count = 0;
    			return false;
    		}
    	}
    	oneshotmsg_check_count++;
		
    	if(oneshotmsg_check_count >= 5)
    		return true;
    	
    	return false;
    }
    
    
    private void readHBLDataNonblocking(I2C_IoTimeEventDesc mHDesc)
    {
		SMBLMessage ToSendMsg;
    	m_snapshot_I2CDesc = mHDesc;

    	byte [] sendData = mHDesc.serializeData();

		if(isSameOneshotMessage(sendData)==false)
		{
			ToSendMsg = SMBLMessage.createMessage(268435462, sendData, 0, sendData.length);
		}
		else
		{
			// long message repeat
			ToSendMsg = SMBLMessage.createMessage(352321553, null, 0, 0);
		}

    	InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),mHDesc);
    }
    
    private boolean readHBLData(I2C_IoTimeEventDesc mHDesc)
    {
		SMBLMessage ToSendMsg;
    	m_snapshot_I2CDesc = mHDesc;

    	byte [] sendData = mHDesc.serializeData();

		oneshotmsg_check_count = 0;
		ToSendMsg = SMBLMessage.createMessage(268435462, sendData, 0, sendData.length);

    	mWaitAckSyncObj_Read.mFlag = CommandStatus.WAIT;
    	InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),mHDesc);

    	return WaitforACK(mWaitAckSyncObj_Read,InterfaceDevice.getAckTimeoutMS());
    }

	private boolean readHBLDataSimple(I2C_ReadWriteSimpleDesc mHDesc)
	{
		m_snapshot_I2CDescSimple = mHDesc;

		byte [] sendData = mHDesc.serializeData();

		SMBLMessage ToSendMsg = SMBLMessage.createMessage(362807297, sendData, 0, sendData.length);

		mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);


		return WaitforACK(mWaitAckSyncObj_ReadSimple,InterfaceDevice.getAckTimeoutMS());
	}
    
    private boolean readHBLDataMeasureRun(I2C_IoTimeEventDesc mHDesc, boolean bfine)
    {
    	byte [] sendData = mHDesc.serializeData();
		SMBLMessage  ToSendMsg;
		if(bfine ==true)
			ToSendMsg = SMBLMessage.createMessage(268435466, sendData, 0, 64); // 앞의 64바이트만 보낸다.
		else
			ToSendMsg = SMBLMessage.createMessage(268435466, sendData, 0, sendData.length);
    	
    	InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),mHDesc);
    	
    	return WaitforACK(InterfaceDevice.getAckTimeoutMS());
    }

	private boolean writeHBLDataSimple(I2C_ReadWriteSimpleDesc mHDesc)
	{
		byte [] sendData = mHDesc.serializeData();

		SMBLMessage ToSendMsg = SMBLMessage.createMessage(362807298, sendData, 0, sendData.length);

		mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);


		boolean bResult = WaitforACK(mWaitAckSyncObj_WriteSimple,InterfaceDevice.getAckTimeoutMS());

		if(!bResult) {
			Log.e("kbm","HBL_Write_Data fail.........");
			return false;
		}


		return true;
	}

	private boolean readSimpleI2Ceeprom(int channel,byte SlaveAddr,byte WordAddr,byte [] readbuff,int length)
	{
		I2C_IoTimeEventDesc mReadDesc_I2C ;
		mReadDesc_I2C = new I2C_IoTimeEventDesc();
		
		mReadDesc_I2C.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
		mReadDesc_I2C.TimeInterval_US =0;
		mReadDesc_I2C.ReadWriteCount = 1;
		mReadDesc_I2C.AppEvnet = 0;
		mReadDesc_I2C.AppEventCount = 1;
		
		for(int j=0; j<4; j++)
			mReadDesc_I2C.ChannelEnable[j]= 0;

		mReadDesc_I2C.Reserved4[channel] = 0; // file defalut and  set option
		mReadDesc_I2C.ChannelEnable[channel] = 1;
		mReadDesc_I2C.IIC_Ptype[channel] = I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA;
		mReadDesc_I2C.SlaveAddr[channel] = SlaveAddr;
		mReadDesc_I2C.MultiCount[channel] = 1; // 1은 무조건 일반 I2C이다.

		mReadDesc_I2C.IIC_clk[channel] = I2C_CLK_SPEED.IIC_CLK_100KHZ;

		for(int i = 0; i < mReadDesc_I2C.MultiCount[channel] ; i++)
		{
			mReadDesc_I2C.WordAddr[i + (channel * 8)] = WordAddr;
			mReadDesc_I2C.IIC_Bnum[channel] = length;
			mReadDesc_I2C.DataBitMask[i + (channel * 8)] =  (byte) 0xFF;
			mReadDesc_I2C.Setup_Write_Ptype[i + (channel * 8)] = (byte) 0xFF;
		}

		if(readHBLData(mReadDesc_I2C))
		{
			int sendata_offset = ((channel*32));
			for(int i = 0; i< length; i++)
			{
				readbuff[i] = SensorSnapshotData.get(i + sendata_offset);
			}
			return true;
		}

		return false;
	}

	private boolean readSimpleI2C(int channel,byte SlaveAddr,byte [] readbuff,int length)
	{
		I2C_IoTimeEventDesc mReadDesc_I2C ;
		mReadDesc_I2C = new I2C_IoTimeEventDesc();

		mReadDesc_I2C.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
		mReadDesc_I2C.TimeInterval_US =0;
		mReadDesc_I2C.ReadWriteCount = 1;
		mReadDesc_I2C.AppEvnet = 0;
		mReadDesc_I2C.AppEventCount = 1;

		for(int j=0; j<4; j++)
			mReadDesc_I2C.ChannelEnable[j]= 0;

		mReadDesc_I2C.Reserved4[channel] = 0; // file defalut and  set option
		mReadDesc_I2C.ChannelEnable[channel] = 1;
		mReadDesc_I2C.IIC_Ptype[channel] = I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA;
		mReadDesc_I2C.SlaveAddr[channel] = SlaveAddr;
		mReadDesc_I2C.MultiCount[channel] = 1; // 1은 무조건 일반 I2C이다.

		mReadDesc_I2C.IIC_clk[channel] = I2C_CLK_SPEED.IIC_CLK_100KHZ;
		mReadDesc_I2C.IIC_Bnum[channel] = length;

		for(int i = 0; i < mReadDesc_I2C.MultiCount[channel] ; i++)
		{
			mReadDesc_I2C.WordAddr[i + (channel * 8)] = 0;

			mReadDesc_I2C.DataBitMask[i + (channel * 8)] =  (byte) 0xFF;
			mReadDesc_I2C.Setup_Write_Ptype[i + (channel * 8)] = (byte) 0xFF;
		}

		if(readHBLData(mReadDesc_I2C))
		{
			int sendata_offset = ((channel*32));
			for(int i = 0; i< length; i++)
			{
				readbuff[i] = SensorSnapshotData.get(i + sendata_offset);
			}
			return true;
		}

		return false;
	}

	private boolean readSimpleI2C_32Byte(int channel, byte SlaveAddr, byte [] readbuff,int length)
	{
		I2C_ReadWriteSimpleDesc mReadDesc_I2C = new I2C_ReadWriteSimpleDesc();

		mReadDesc_I2C.Channel = (byte) channel;
		mReadDesc_I2C.SlaveAddr = SlaveAddr;
		mReadDesc_I2C.IIC_clk = I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		mReadDesc_I2C.RWCount = (byte)length;
		ArrayUtil.fill(mReadDesc_I2C.RWData, (byte) 0);

		if(readHBLDataSimple(mReadDesc_I2C))
		{
			System.arraycopy(mReadDesc_I2C.RWData,0,readbuff, 0, length);
			return true;
		}

		return false;
	}

	private boolean readSimpleI2CAddress_32Byte(int channel, byte SlaveAddr, byte WordAddr,byte [] readbuff,int length)
	{
		ArrayUtil.fill(readbuff, (byte)0);

		I2C_ReadWriteSimpleDesc mReadDesc_I2C = new I2C_ReadWriteSimpleDesc();

		mReadDesc_I2C.Channel = (byte) channel;
		mReadDesc_I2C.SlaveAddr = SlaveAddr;
		mReadDesc_I2C.IIC_clk = I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		mReadDesc_I2C.RWCount = (byte)length;
		ArrayUtil.fill(mReadDesc_I2C.RWData, (byte) 0);
		mReadDesc_I2C.RWData[0] = (byte) 0x89;
		mReadDesc_I2C.RWData[1] = WordAddr;

		if(readHBLDataSimple(mReadDesc_I2C))
		{
			System.arraycopy(mReadDesc_I2C.RWData,0,readbuff, 0, length);
			return true;
		}

		return false;
	}

	private boolean readSimpleI2CKTypeAddress_32Byte(int channel, byte SlaveAddr, byte WordAddr,byte [] readbuff,int length)
	{
		ArrayUtil.fill(readbuff, (byte)0);

		I2C_ReadWriteSimpleDesc mReadDesc_I2C = new I2C_ReadWriteSimpleDesc();

		mReadDesc_I2C.Channel = (byte) channel;
		mReadDesc_I2C.SlaveAddr = SlaveAddr;
		mReadDesc_I2C.IIC_clk = I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		mReadDesc_I2C.RWCount = (byte)length;
		ArrayUtil.fill(mReadDesc_I2C.RWData, (byte) 0);
		mReadDesc_I2C.RWData[0] = (byte) 0x4B;
		mReadDesc_I2C.RWData[1] = WordAddr;

		if(readHBLDataSimple(mReadDesc_I2C))
		{
			// 1~4 바이트는 역순으로 복사한다.
			switch (length) {
				case 1:
					readbuff[0] = mReadDesc_I2C.RWData[0];
					break;
				case 2:
					readbuff[0] = mReadDesc_I2C.RWData[1];
					readbuff[1] = mReadDesc_I2C.RWData[0];
					break;
				case 3:
					readbuff[0] = mReadDesc_I2C.RWData[2];
					readbuff[1] = mReadDesc_I2C.RWData[1];
					readbuff[2] = mReadDesc_I2C.RWData[0];
					break;
				case 4:
					readbuff[0] = mReadDesc_I2C.RWData[3];
					readbuff[1] = mReadDesc_I2C.RWData[2];
					readbuff[2] = mReadDesc_I2C.RWData[1];
					readbuff[3] = mReadDesc_I2C.RWData[0];
					break;
				default:
					System.arraycopy(mReadDesc_I2C.RWData,0,readbuff, 0, length);
					break;
			}
			return true;
		}

		return false;
	}

	private boolean writeSimpleI2C_OneShotNTimes(int channel, byte slaveAddr, byte[] writeData, int count)
	{
		byte buf[] = new byte[4];

		for(int w = 0; w < count; w++) {

			boolean bResult = true;
			for(int i = 0; i < writeData.length; i++) {

				buf[0] = writeData[i];
				bResult = writeSimpleI2C_32Byte(channel, slaveAddr, buf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);

				if(!bResult)
					break;
			}

			if(bResult)
				return true;

		}

		return false;
	}

	private boolean writeSimpleI2C_32Byte(int channel, byte SlaveAddr, byte [] writeData,int length)
	{
		I2C_ReadWriteSimpleDesc mWriteDesc_I2C = new I2C_ReadWriteSimpleDesc();

		mWriteDesc_I2C.Channel = (byte) channel;
		mWriteDesc_I2C.SlaveAddr = SlaveAddr;
		mWriteDesc_I2C.IIC_clk = I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		mWriteDesc_I2C.RWCount = (byte)length;
		System.arraycopy(writeData,0,mWriteDesc_I2C.RWData, 0, length);

		if(writeHBLDataSimple(mWriteDesc_I2C)) {
			return true;
		}
		else {
			return false;
		}

	}
	
	//interface 종료... 
	public void setInterfaceExit()
    {
		if(InterfaceDevice != null)
		{
			InterfaceDevice.closeDevice();
		}
    	isInterfaceConnected = false;
    	InterfaceDevice = InterfaceDevice_usb; // SMBL USB
    }

	//interface 끈김... 에러 처리 발생시....
	public void setInterfaceDisconnect()
	{
		if(InterfaceDevice != null)
		{
			InterfaceDevice.setDisconnect();
			oneshotmsgbuff[0] = (byte)0x98;
			oneshotmsgbuff[1] = (byte)0x27;
		}

		isInterfaceConnected = false;
		InterfaceDevice = InterfaceDevice_usb; // SMBL USB
		
		SensorConnectFlg = 0;
        SensorConnectFlg_old = 0;
        SensorConnectFlg_error_cnt = 0;
		
		for(int i = 0; i< 4; i++)
		{
			mSensorDetectFlg[i] = 0;
			m_SensorIOFlg_hi[i] =0;
			m_SensorIOFlg_lo[i] =0;
		}
		mListener.onDisconnectInterface();
	}
	
	public int SensorDetect()
    {
    	int ret_msg =0;
    	int connectstate;
    	long Sensordetect;
    	
    	if(isInterfaceConnected == false)
    	{
    		connectstate = CheckInterfaceConnect();
    		if ((connectstate == SMBL_DEVICE_STATE.DEVICE_CONNECTED._state)) { // 정상
    			ret_msg = -1;
    			return ret_msg;
    		}
    		else if(connectstate == SMBL_DEVICE_STATE.DEVICE_CONNECTING._state)
    		{
    			ret_msg = -3;
    			return ret_msg;
    		}
    		else if (connectstate == SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state) { // 없음
				ret_msg = -2;
				return ret_msg;
			}
    	}

		if(writecalibration_for_command_skip == true || sensordetect_for_command_skip ==true ) {
			return ret_msg;
		}
    	//sensor detect check
		Sensordetect = getSensorConnectStatus();
		
		for(int i = 0; i< 4; i++)
		{
			if(((Sensordetect >> i)&0x0001) ==1)
				m_SensorIOFlg_lo[i] = 1;
			else
				m_SensorIOFlg_lo[i] = 0;
			if(((Sensordetect >> (i+16))&0x0001) ==1)
				m_SensorIOFlg_hi[i] = 1;
			else
				m_SensorIOFlg_hi[i] = 0;
		}

		if (Sensordetect == -1) { // 에러 발생
			return ret_msg;
		}

		for(int i = 0; i< 4; i++)
		{
			if(mSensorDetectFlg[i] != m_SensorIOFlg_lo[i]) {
				//Changed
				Log.d("SK","Cable Plug Status Changed!!!");
				Log.d("kbm","Flg : " + Arrays.toString(mSensorDetectFlg) + " Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo));
				mSensorRange[i] =1;
				return 1;
			}
			if(m_SensorIOFlg_lo[i] == 1 && m_SensorIOFlg_hi[i] == 0)
			{
				Log.d("SK","Sensor Plug Status Changed!!!");
				Log.d("kbm","Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo) + " Flg_hi : " + Arrays.toString(m_SensorIOFlg_hi));
				mSensorRange[i] =1;
				return 1;
			}
		}
		
    	return ret_msg;
    }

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
	
	public boolean InitSensor(ScSensorInfo[] sensorInfos)
	{
		int tmpsen;
		boolean bRet;
		byte[] iicrdbuf = new byte[256];
		bRet = false;

		for (tmpsen = 0; tmpsen < 4; tmpsen++)
		{
			if (sensorInfos[tmpsen] != null && mNewSensorDetectFlg[tmpsen] == 1)
			{
				bRet = rewriteKTypeIDFailSensor(tmpsen, sensorInfos[tmpsen]);
				if(!bRet) { return bRet; }

				Log.d("jdoe", "InitSensor channel= " + tmpsen + ",uid=" + sensorInfos[tmpsen].uid_code);
				switch (sensorInfos[tmpsen].uid_code)
				{
				case SMBL_KTYPE_RADIATION:
				case SMBL_KTYPE_WHEATHER_RAINGAUGE:
				case SMBL_KTYPE_HUMIDITY:
				case SMBL_KTYPE_SOUNDLEVEL:
				case SMBL_KTYPE_DUST:
				case SMBL_KTYPE_PHELECTRODE:
				case SMBL_KTYPE_MOTION:
				case SMBL_KTYPE_MAGNETICFIELD:
				case SMBL_KTYPE_KTEMPERATURE:
				case SMBL_KTYPE_PRESSURE_TYPEA:
				case SMBL_KTYPE_PRESSURE_TYPEB:
				case SMBL_KTYPE_VOLTAGE:
				case SMBL_KTYPE_GALVANOMETER:
				case SMBL_KTYPE_FLOW:
				case SMBL_KTYPE_CONDUCTIVITY:
				case SMBL_KTYPE_SALINITY:
				case SMBL_KTYPE_SALINITY_TYPE_B:
				case SMBL_KTYPE_O2:
				case SMBL_KTYPE_DO:
				case SMBL_KTYPE_HGH:
				case SMBL_KTYPE_ORP:
				case SMBL_KTYPE_SOUND:
				case SMBL_KTYPE_STETHOSCOPE:
				case SMBL_KTYPE_GAS_VOLUMN:
				case SMBL_KTYPE_WIND_VANE:
				case SMBL_KTYPE_WIND_SPEED:
				case SMBL_KTYPE_CO2:
					bRet = initKtypeSensor(sensorInfos[tmpsen], tmpsen);
					if(!bRet){ return bRet; }
					
					if(sensorInfos[tmpsen].uid_code == SENSOR_ID_CODE.SMBL_KTYPE_WHEATHER_RAINGAUGE)
					{
						raingauge_starttime_tick = System.currentTimeMillis();
						raingauge_cc_sum = 0;
						raingauge_short_time_tick = 0;
						raingauge_time_sec_sum = 0;
					}
					break;

				case SMBL_GEOMEGNETIC_3110_INNER:
					bRet = initGeomagnecticMag3110Inner(tmpsen, sensorInfos[tmpsen]);
					if(!bRet) { return bRet; }
					break;

				case SMBL_HERTRATE_INNER: 
				case SMBL_UVINDEX_INNER: 
				case MBL_PRESSURE_099:
					bRet = initRateInner(tmpsen, sensorInfos[tmpsen]);
					if(!bRet) { return bRet; }	
					break;

				case SMBL_LIGHT_INNER:
					bRet = initLightInner(tmpsen, sensorInfos[tmpsen]);
					if(!bRet) { return bRet; }
					break;

				case SMBL_LIGHT:
				case SMBL_LIGHT_EEPROM:
					Init_Light0x23(tmpsen, sensorInfos[tmpsen]);
					break;

				case SMBL_CTYPE_SOIL_MOISTURE:
					Init_soilMoisture(tmpsen, sensorInfos[tmpsen]);
					break;

				case SMBL_PHOTOGATE_DIGITAL:
					Init_photogate_digital0x1e(tmpsen, sensorInfos[tmpsen]);
					break;

				case SMBL_SMARTTEMPERATURE: 
					Init_smarttemperature0x18(tmpsen, sensorInfos[tmpsen]);
					break;
				case SMBL_AIRTEMPERATURE: 
					Init_airtemperature0x4D(tmpsen, sensorInfos[tmpsen]);
					break;				
				case SMBL_BAROMETER: 
					Init_barometer0x77(tmpsen, sensorInfos[tmpsen]);
					break;
				case SMBL_COLOR: 
					Init_color0x39(tmpsen, sensorInfos[tmpsen]);
					break;

				case SMBL_KTYPE_CURRENT: //current sensor
					bRet = initKtypeSensor(sensorInfos[tmpsen], tmpsen);
					if(!bRet){ return bRet; }

					CalibrationFunction voltCalInfo = sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(0);
					CalibrationFunction curCalInfo = sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(1);
					
					double tempGain = curCalInfo.FunctionParams[0];
					double tempOffset = curCalInfo.FunctionParams[1];
					
					CalibrationFunction.copy(voltCalInfo, curCalInfo);
					
					// chain the previous gain and offset onto the copied calibration
					curCalInfo.FunctionParams[0] = curCalInfo.FunctionParams[0] * tempGain;
					curCalInfo.FunctionParams[1] = curCalInfo.FunctionParams[1] * tempGain + tempOffset;
					
					break;

				case SMBL_KTYPE_WEATHER: //weather sensor group
					Init_weather(tmpsen, sensorInfos[tmpsen]);

					// the weather sensor is also started as a K-Type sensor
					initKtypeSensor(sensorInfos[tmpsen], tmpsen);
					break;

				case SMBL_GEOMEGNETIC_INNER: 
					bRet = initGeomagnecticInner(tmpsen, sensorInfos[tmpsen]);
					if(!bRet) { return bRet; }
					break;

				case SMBL_TRIAXIALACCELERATION:
					bRet = initTriaxialAcceleration(tmpsen, sensorInfos[tmpsen]);
					if(!bRet){ return bRet;}					
					break;
				default:
					//! do nothing
					break;
				}

				Log.d("jdoe", "InitSensor nsensorType= " + sensorInfos[tmpsen].SCCAccess.nsensorType);

				//if sensor type is EEPROM, calibration data read
				if (sensorInfos[tmpsen].SCCAccess.nsensorType == SENSOR_TYPE.C_EEPROM_TYPE) 
				{
					Log.d("SmblInterface", "SENSOR_TYPE.C_EEPROM_TYPE");

					if(true != iic_eeprom_readdata(tmpsen, 0x80, iicrdbuf))
					{
						Log.e("Critical", "C EEPROM type read error!!!!");
						return false;
					}
					
					CalibrationFunction eepromCalInfo = sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(0);
					Calibration_EEPROM_FORMULA formula = new Calibration_EEPROM_FORMULA();
				    ByteBuffer buffer = ByteBuffer.wrap(iicrdbuf);
				    buffer.order(ByteOrder.LITTLE_ENDIAN);
				    buffer.position(0);
				    formula.DeserializeData(buffer);
				    
				    switch(formula.m_calctype_factory)
				    {
				    case CAL_ZMD_3_PN_A_D:
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL;
				    	break;
				    case CAL_FORMULA_QUAD:
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_2;
				    	break;
				    case CAL_FORMULA_POWER:
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POWER;
				    	break;
				    case CAL_FORMULA_LINEAR:
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
				    	break;
				    default :
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
				    	break;
					}
				    
				    eepromCalInfo.FunctionParams = new double[16]; 
				    
				    float[] rawCal_data;

				    if(formula.hasUserCalibration())
				    {
				    	rawCal_data = formula.m_cal_formula_user;
				    }
				    else
				    {
				    	rawCal_data = formula.m_cal_formula_factory;
				    }
				    
				    for(int i = 0 ; i < 8 ; i++)
				    {
				    	eepromCalInfo.FunctionParams[i] = rawCal_data[i];
				    }
				    
				} 
				else if (sensorInfos[tmpsen].SCCAccess.nsensorType == SENSOR_TYPE.Z_EEPROM_TYPE)
				{
					Log.d("SmblInterface", "SENSOR_TYPE.Z_EEPROM_TYPE");

					if (true != iic_eeprom_readdata(tmpsen, 0x80, iicrdbuf)) 
					{
						Log.e("Critical", "ZMD type read error!!!!");
						return false;
					}
					
					//put buffer to calibration class
					CalibrationFunction eepromCalInfo = sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(0);
					
					ByteBuffer buffer = ByteBuffer.wrap(iicrdbuf);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.position(0);
					
				    Calibration_EEPROM_ZMDB calWrapper = new Calibration_EEPROM_ZMDB();
				    calWrapper.DeserializeData(buffer);
				    
				    if (calWrapper.m_calctype_factory == CALIBRATION_FORMULA.CAL_ZMD_3_PN_A_D)
				    {
				    	Log.d("SmblInterface", "EEPROM_TYPE.ZMDB");
				    	sensorInfos[tmpsen].eeprom_type = ScSensorInfo.EEPROM_TYPE.ZMDB;
				    	eepromCalInfo.FunctionParams = new double[16]; 
				    	eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL;
				    	if(calWrapper.hasUserCalibration())
				    	{
					    	eepromCalInfo.FunctionParams[0] = calWrapper.m_Zmdzerolevel_user; 	   	
					    	eepromCalInfo.FunctionParams[1] = calWrapper.m_Zmdpositivegain_user;   	
					    	eepromCalInfo.FunctionParams[2] = calWrapper.m_Zmdpositiveoffset_user; 		
					    	eepromCalInfo.FunctionParams[3] = calWrapper.m_Zmdnegativegain_user;  		
					    	eepromCalInfo.FunctionParams[4] = calWrapper.m_Zmdnegativeoffset_user;  	
					    	eepromCalInfo.FunctionParams[5] = calWrapper.m_Aizerolevel_user; 	      	
					    	eepromCalInfo.FunctionParams[6] = calWrapper.m_Aipositivegain_user;    	
					    	eepromCalInfo.FunctionParams[7] = calWrapper.m_Aipositiveoffset_user;		
					    	eepromCalInfo.FunctionParams[8] = calWrapper.m_Ainegativegain_user;  		
					    	eepromCalInfo.FunctionParams[9] = calWrapper.m_Ainegativeoffset_user;
				    	}
				    	else
				    	{
				    		eepromCalInfo.FunctionParams[0] = calWrapper.m_Zmdzerolevel; 	   	
					    	eepromCalInfo.FunctionParams[1] = calWrapper.m_Zmdpositivegain;   	
					    	eepromCalInfo.FunctionParams[2] = calWrapper.m_Zmdpositiveoffset; 		
					    	eepromCalInfo.FunctionParams[3] = calWrapper.m_Zmdnegativegain;  		
					    	eepromCalInfo.FunctionParams[4] = calWrapper.m_Zmdnegativeoffset;  	
					    	eepromCalInfo.FunctionParams[5] = calWrapper.m_Aizerolevel; 	      	
					    	eepromCalInfo.FunctionParams[6] = calWrapper.m_Aipositivegain;    	
					    	eepromCalInfo.FunctionParams[7] = calWrapper.m_Aipositiveoffset;		
					    	eepromCalInfo.FunctionParams[8] = calWrapper.m_Ainegativegain;  		
					    	eepromCalInfo.FunctionParams[9] = calWrapper.m_Ainegativeoffset;	
				    	}
				    	Log.d("jdoe", "m_calctype_factory = " + calWrapper.m_calctype_factory);
				    	Log.d("jdoe", "m_Zmdzerolevel = " + (int) calWrapper.m_Zmdzerolevel);
				    	Log.d("jdoe", "m_Zmdpositiveoffset = " + calWrapper.m_Zmdpositiveoffset);
				    	Log.d("jdoe", "m_Ainegativegain = " + calWrapper.m_Ainegativegain);
				    }
				    else if(calWrapper.m_calctype_factory.mValue > CALIBRATION_FORMULA.CAL_FORMULA_INDEX.mValue)
				    {
				    	Log.d("SmblInterface", "EEPROM_TYPE.FORMULA");
				    	sensorInfos[tmpsen].eeprom_type = ScSensorInfo.EEPROM_TYPE.FORMULA;
				    	buffer.position(0);
				    	
				    	Calibration_EEPROM_FORMULA formula = new Calibration_EEPROM_FORMULA();
				    	formula.DeserializeData(buffer);
				    	
				    	switch(formula.m_calctype_factory)
				    	{
				    	case CAL_FORMULA_QUAD:
				    		eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_2;
				    		break;
				    	case CAL_FORMULA_POWER:
				    		eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POWER;
				    		break;
				    	case CAL_FORMULA_LINEAR:
				    		eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
				    		break;
				    	default :
				    		eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
				    		break;
						}
				    	
				    	eepromCalInfo.FunctionParams = new double[16]; 
				    	
				    	float[] rawCal_data;

					    if(formula.hasUserCalibration())
					    {
					    	rawCal_data = formula.m_cal_formula_user;
					    }
					    else
					    {
					    	rawCal_data = formula.m_cal_formula_factory;
					    }
					    
					    for(int i = 0 ; i < 8 ; i++)
					    {
					    	eepromCalInfo.FunctionParams[i] = rawCal_data[i];
					    }
				    }
				    else
				    {
				    	Log.d("SmblInterface", "EEPROM_TYPE.NORMAL");
				    	sensorInfos[tmpsen].eeprom_type = ScSensorInfo.EEPROM_TYPE.NORMAL;
				    	buffer.position(0);
				    	
				    	Calibration_EEPROM normalCal = new Calibration_EEPROM();
				    	normalCal.DeserializeData(buffer);
				    	
				    	if(normalCal.m_calctype_factory ==  CALIBRATION_FORMULA.CAL_NONE)
				    	{

							Log.d("jdoe", "ncalFunction = " + eepromCalInfo.ncalFunction);
							Log.d("jdoe", "gain = " + eepromCalInfo.FunctionParams[0]);
							Log.d("jdoe", "offset = " + eepromCalInfo.FunctionParams[1]);
				    	}
				    	else
				    	{
					    	eepromCalInfo.FunctionParams = new double[16];

					    	if(normalCal.m_calctype_factory ==  CALIBRATION_FORMULA.CAL_2POINT)
					    	{
					    		eepromCalInfo.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT;
					    		double a1=0, a2=0, v1=0, v2=0;
					    		if(normalCal.m_calctype_user == CALIBRATION_FORMULA.CAL_2POINT)
					    		{
					    			a1 = normalCal.m_cal_ad_data_user[0];
			    					a2 = normalCal.m_cal_ad_data_user[1];
			    					v1 = normalCal.m_cal_point_user[0];
			    					v2 = normalCal.m_cal_point_user[1];
					    		}
					    		else
					    		{
					    			a1 = normalCal.m_cal_ad_data_factory[0];
			    					a2 = normalCal.m_cal_ad_data_factory[1];
			    					v1 = normalCal.m_cal_point_factory[0];
			    					v2 = normalCal.m_cal_point_factory[1];
					    		}
					    		
				    			double AA = (v1 - v2) / (a1 - a2);
				    			double BB = v2 - AA*a2;
				    			
				    			eepromCalInfo.FunctionParams[0] = AA;
				    			eepromCalInfo.FunctionParams[1] = BB;
				    			
				    			Log.d("jdoe", ",ad1=" + a1 + ",ad2=" + a2 + ",val1=" + v1 + ",val2=" + v2);
				    			Log.d("jdoe", ",AA=" + AA + ",BB=" + BB);

					    	    if(sensorInfos[tmpsen].uid_code == SENSOR_ID_CODE.SMBL_ZFORCE)
					    	    {	
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(1).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF;
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(1).FunctionParams[0] = eepromCalInfo.FunctionParams[0];
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(1).FunctionParams[1] = eepromCalInfo.FunctionParams[1];
					    	    	
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(2).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_INVERSE;
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(2).FunctionParams[0] = eepromCalInfo.FunctionParams[0];
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(2).FunctionParams[1] = eepromCalInfo.FunctionParams[1];
					    	    	
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(3).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE;
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(3).FunctionParams[0] = eepromCalInfo.FunctionParams[0];
					    	    	sensorInfos[tmpsen].CalibrationInfo.calFuncList.get(3).FunctionParams[1] = eepromCalInfo.FunctionParams[1];
					    	    } 
					    	}
				    	}
				    }
				}
			}
		}
		return true;
	}
	
	// rewrites the K-Type sensor ID when the sensor is flagged with a zero ID
	private boolean rewriteKTypeIDFailSensor(int ichannel, ScSensorInfo sensorInfo)
	{
		int processCount;
		
		if(sensorInfo.KTypeIdZero == true)
		{
			int sensorId = getSensorId(sensorInfo);
			if(-1 == sensorId)
			{
				Log.e("SK", "ReWrite Flag \ub294 \uc124\uc815\ub42c\uc9c0\ub9cc, \uad50\uc815\ud558\ub294 KType \uc13c\uc11c\uac00 \uc544\ub2c8\ub2e4!!!");
				return false;
			}
			
			String uid = sensorInfo.uid_code.toString();
			
			for(processCount = 0 ; processCount < 10 ; processCount++)
			{
				Log.e("SK", "Try K-Type Sensor Id ReWrite = " + uid);
				if(SetKtype_UniqID(ichannel, sensorId, -1))
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) { }
					
					if(sensorId == Read_Ktype_SensorID(ichannel))
					{
						sensorInfo.KTypeIdZero = false;
						Log.i("SK", "Try K-Type Sensor Id ReWrite Success");
						return true;
					}
				}
				
			}
			Log.e("SK", "Try K-Type Sensor Id ReWrite FAIL");
			return false;
		}
		return true;
	}
	
	// SensorId for rewrite fail K-Type sensor, selected by the SENSOR_ID_CODE ordinal
	private int getSensorId(ScSensorInfo sensorInfo)
	{
		switch(sensorInfo.uid_code.ordinal())
		{
		case 11: return 0x4B333141;
		case 35: return 0x4B334241;
		case 43: return 0x4B333341;
		case 44: return 0x4B333641;
		case 45: return 0x4B333642;
		case 46: return 0x4B333441;
		case 51: return 0x4B333241;
		default: return -1;
		}
	}
	
	//read simple iic eeprom
	private boolean iic_eeprom_readdata(int ichannel, int address, byte[] rddata)
	{
		byte[] iicrdbuf_temp = new byte[32];
		int derviceAddress = 0x57;
		int r_length = 128;
		int offset = 0;
		int errorCount = 0;
		
		// read 128 bytes in blocks of 32 bytes
		while (offset < r_length) 
		{
			if (true == readSimpleI2Ceeprom(ichannel, (byte)derviceAddress, (byte)(address + offset), iicrdbuf_temp, 32) ) 
			{
				for(int i = 0; i < 32; i++){
					rddata[offset + i] = iicrdbuf_temp[i];
				}
				
				offset += 32;
			}
			else
			{
				errorCount++;
			}
			
			if( errorCount > 10)
			{
				return false;
			}
		}
		
		return true;
	}

	private boolean Change_Ktype_Sensor_address(int ichannel)
	{
		byte iicwrdata[] = new byte[16];
		boolean result = false;
		
		for (int i = 0; i < 5; i++)
		{
			iicwrdata[0] =  (byte)0xaa;
			iicwrdata[1] =  0x55;
			iicwrdata[2] =  0x71;
			
			result = writeSimpleI2C_32Byte(ichannel,  (byte)0x00, iicwrdata, IIC_READ_BYTE_NUM.IIC_DATA24.mValue);
			if(result)	{ return true; }
		}
		return false;
	}
		
	// reads the K-Type sensor ID and starts the sensor, loading its calibration where needed
	private boolean initKtypeSensor(ScSensorInfo sensorInfo, int ichannel)
	{	
		int know = -1, i;
		boolean bRet;

		bRet = false;	
				
		// retry reading the sensor ID up to 5 times
		for (i = 0; i < 5; i++)
		{
			know = Read_Ktype_SensorID(ichannel);
			if (know != -1)
			{
				break;
			}
		}		
		Log.e("jdoe", "initKtypeSensor read= " + Integer.toHexString(know));
		
		if (know != -1)
		{
			// cases are SENSOR_ID_CODE ordinals
			switch (sensorInfo.uid_code.ordinal())
			{
			// sensors whose calibration data is read from the sensor
			case 11:
			case 12:
			case 13:
			case 27:
			case 29:
			case 30:
			case 31:
			case 32:
			case 35:
			case 36:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 48:
			case 51:
			case 53:
			case 61:
			case 73:
			case 74:
			case 75:
				bRet = Read_Ktype_Calibrationinfos(sensorInfo, ichannel);
				if(bRet == false) 
				{
					Log.e("jdoe", "Read_Ktype_Calibrationinfos fail ");
					break; 
				}
				
				bRet = Ktype_Command_Start(ichannel, 0x71); 	    	
	            if(bRet == false) 
	            {
	            	Log.e("jdoe", "Ktype_Command_Start retry = ");
	            }
				break;
			// sensors that are only started
			case 10:
			case 37:
			case 47:
			case 52:
			case 55:
				bRet = Ktype_Command_Start(ichannel, 0x71); 	
	            if(bRet == false) 
	            {
	            	Log.e("jdoe", "Ktype_Command_Start retry = ");
	            }
					
				break;
			default:
				return true;
			}
		}
			
		return bRet;
	}

	private Boolean Write_Ktype_Calibrationinfos_user(ScSensorInfo sensorInfo, int ichannel, float[] calData, int[] calAdData, Boolean bResetCalCount)
	{	
		int calpoint;
		
		calpoint = sensorInfo.CalibrationInfo.calFuncList.get(0).ncalpoint;
		
		if(true == bResetCalCount)
		{
			calpoint = 0;
		}
		
		return WriteKtype_Calinfo(sensorInfo, ichannel, false, calpoint, calAdData, calData, calpoint);
	}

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
                data_len = (byte) cal_type;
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

	/**
	 * 포토게이트의 초기값 설정 루틴을 수행합니다.
	 * @param nSlotID Slot ID
	 * @param pInfo Sensor Configuration 정보
	 */
	private void Init_photogate_digital0x1e(int nSlotID, ScSensorInfo pInfo) {
		int nSCCCommand;
		SMBL_PHOTOGATE_MTREQUEST_COMMAND outputCMD = DPC_TIME_T1_LOW;

		nSCCCommand = pInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex; //사용 모드 선택
		int nMode = 0;

		switch (nSCCCommand) {
			case 1: { //Fence 모드
				nMode = 0;
				nMode = pInfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption % 10;
				switch (nMode) {
					case 0: //Start and Count
						outputCMD = DPC_TIME_T3_LOW_AND_HIGH;
						break;
					case 1: //Gate State
						outputCMD = DPC_TIME_T1_LOW;
						break;
					case 2: //Not Start_End
						outputCMD = DPC_TIME_T2_HIGH;
						break;
					case 3: //Holes
						nMode = (pInfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption / 100) + 2;
						switch (nMode) {
							case 1: //T1 Time
								outputCMD = DPC_TIME_FENCE_T1;
								break;
							case 2: //T2 Time
								outputCMD = DPC_TIME_FENCE_T2;
								break;
							case 3: //T3 Time
								outputCMD = DPC_TIME_FENCE_T3;
								break;
							case 4: //T4 Time
								outputCMD = DPC_TIME_FENCE_T4;
								break;
							case 5: //T5 Time
								outputCMD = DPC_TIME_FENCE_T5;
								break;
							case 6: //T6 Time
								outputCMD = DPC_TIME_FENCE_T6;
								break;
							case 7: //T7 Time
								outputCMD = DPC_TIME_FENCE_T7;
								break;
							case 8: //T8 Time
								outputCMD = DPC_TIME_FENCE_T8;
								break;
							case 9: //T9 Time
								outputCMD = DPC_TIME_FENCE_T9;
								break;
							case 10: //T10 Time
								outputCMD = DPC_TIME_FENCE_T10;
								break;
						}
						break;
				} //Fence 모드 end of switch
				break;
			} //Fence 모드 end
			case 2: { //Count 모드
				outputCMD = DPC_TIME_T1_LOW;
				break;
			} //Count 모드 end
			case 3: { //Counter 모드
				nMode = pInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;
				switch (nMode) {
					case 0: //Start and Count
						outputCMD = DPC_TIME_T3_LOW_AND_HIGH;
						break;
					case 1: //State Time one or two gate
						outputCMD = DPC_TIME_T3_LOW_AND_HIGH;
						break;
					case 2: //Two Independent Gate
						outputCMD = DPC_TIME_T1_LOW;
						break;
				}
				break;
			} //Counter 모드 end
		}

		if (nSCCCommand == 0) {
			pInfo.SCCAccess.nsccAccessType = READ_ADC_DATA;
			pInfo.SCCAccess.nsccReadbyteNum = 2;
		} else {
			pInfo.SCCAccess.nsccAccessType = SCC_READ_NOADDRESS_DATA;
			pInfo.SCCAccess.nsccReadbyteNum = 4; //Counter 모드 때 nsccReadbyteNum은 4이다. 
		}

		UnitAccess upInfo = pInfo.SCCAccess.unitAccessList.get(0);
		android.util.Log.e("Photogate", pInfo.SCCAccess.nsccAccessType + " // " + Integer.toHexString(upInfo.nsccSetupType.mValue));

		//setup 명령 뒤에 reset 명령을 함께 보낸다.
		byte slaveaddr = (byte) pInfo.SCCAccess.nsccAddress;
		byte[] out = new byte[2];
		out[0] = (byte) outputCMD.controlType;
		out[1] = (byte) DPC_START_CMD_RESET.controlType;

		boolean ret = writeSimpleI2C_OneShotNTimes(nSlotID, slaveaddr, out, 5);
		android.util.Log.e("Photogate", "SimpleI2CWrite slaveaddr = " + Integer.toHexString(slaveaddr) + ", return = " + ret);
	}

	private void Init_soilMoisture(int nSlotID, ScSensorInfo pInfo) {
		byte _registerBytes[] = new byte[16]; // 4바이트 4개
		byte _byteBuffer[] = new byte[4]; 

		byte slaveaddr = (byte) pInfo.SCCAccess.nsccAddress;
		int nIndex = 0;
		for (nIndex = 0; nIndex < 4; nIndex++) {
			int uAddr = 0x14 + nIndex;
			if (readSimpleI2CAddress_32Byte(nSlotID, slaveaddr, (byte) uAddr, _byteBuffer, 4)) {
				System.arraycopy(_byteBuffer, 0, _registerBytes, nIndex * 4, 4);
			} else {
				android.util.Log.e("InitSensor", "_SoilMoisture readFail reg=0x" + Integer.toString(uAddr, 16));
				return;
			}
		}
		CalibrationFunction cfInfo = pInfo.CalibrationInfo.calFuncList.get(0);
		final ByteBuffer buffer = ByteBuffer.wrap((_registerBytes));
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int _coeffCount = 4;
		for (nIndex = 0; nIndex < _coeffCount; nIndex++) {
			float fData = buffer.getFloat();
			cfInfo.FunctionParams[nIndex] = fData;
			android.util.Log.d("InitSensor", "_SoilMoisture : "+ nIndex + " // " + fData);
		}

		CalibrationFunction cfInfo1 = pInfo.CalibrationInfo.calFuncList.get(1);
		cfInfo1.FunctionParams = cfInfo.FunctionParams;

	}

	/**
	 * 교정 데이터에 따라 센서 데이터를 보정합니다.
	 * @param pCaltab 교정 정보
	 * @param pfCalOutput 보정 결과를 담을 배열
	 * @param pfInput 보정할 데이터가 담긴 배열
	 * @param nNum 보정할 길이
	 * @param fRefOffsetKTYPE K Type 센서의 기준 오프셋 값으로 데이터 보정에 사용
	 */
	private void CalibrationByPoint(CalibrationFunction pCaltab, double[] pfCalOutput, double[] pfInput, int nNum, double[] fRefOffsetKTYPE) {
		int i;
		double fParam1, fParam2, fParam3, fParam4, fParam5, fParam6;
		if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_1POINT) {
			fParam1 = pCaltab.FunctionParams[0];
			for (i = 0; i < nNum; i++) {
				pfCalOutput[i] = pfInput[i] * fParam1 + fRefOffsetKTYPE[0];
			}
		} else if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_2POINT) {
			fParam1 = pCaltab.FunctionParams[0]; // Gain
			fParam2 = pCaltab.FunctionParams[1]; // Offset
			android.util.Log.d("jdx", "CAL_FUNC_KTYPE_2POINT param1 = " + fParam1 + ", param2 = " + fParam2);
			for (i = 0; i < nNum; i++) {
				pfCalOutput[i] = pfInput[i] * fParam1 + fParam2 + fRefOffsetKTYPE[0];
			}
		} else if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_2POINT_INVERSE) {
			fParam1 = pCaltab.FunctionParams[0]; // Gain
			fParam2 = pCaltab.FunctionParams[1]; // Offset
			android.util.Log.d("jdx", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + fParam1 + ", param2 = " + fParam2);
			for (i = 0; i < nNum; i++) {
				pfCalOutput[i] = (pfInput[i] * fParam1 + fParam2 + fRefOffsetKTYPE[0]) * -1;
			}
		} else if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF) {
			fParam1 = pCaltab.FunctionParams[0]; // Gain
			fParam2 = pCaltab.FunctionParams[1]; // Offset
			android.util.Log.d("jdx", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + fParam1 + ", param2 = " + fParam2);
			for (i = 0; i < nNum; i++) {
				pfCalOutput[i] = (pfInput[i] * fParam1 + fParam2 + fRefOffsetKTYPE[0]) / 9.80665;
			}
		} else if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE) {
			fParam1 = pCaltab.FunctionParams[0]; // Gain
			fParam2 = pCaltab.FunctionParams[1]; // Offset
			android.util.Log.d("jdx", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + fParam1 + ", param2 = " + fParam2);
			for (i = 0; i < nNum; i++) {
				pfCalOutput[i] = ((pfInput[i] * fParam1 + fParam2 + fRefOffsetKTYPE[0]) / 9.80665) * -1;
			}
		} else if (pCaltab.ncalFunction == CAL_FUNC_KTYPE_3POINT) {
			fParam1 = pCaltab.FunctionParams[0]; // 하위 구간 Gain
			fParam2 = pCaltab.FunctionParams[1]; // 하위 구간 Offset
			fParam3 = pCaltab.FunctionParams[2]; // 상위 구간 Gain
			fParam4 = pCaltab.FunctionParams[3]; // 상위 구간 Offset
			fParam5 = pCaltab.FunctionParams[4]; // 구간 경계 입력값
			fParam6 = pCaltab.FunctionParams[5]; // 하위 구간 기준 입력값
			for (i = 0; i < nNum; i++) {
				if (pfInput[i] <= fParam5) { // 하위 구간
					pfCalOutput[i] = (pfInput[i] - fParam6) * fParam1 + fParam2 + fRefOffsetKTYPE[0];
				} else { // 상위 구간
					pfCalOutput[i] = (pfInput[i] - fParam5) * fParam3 + fParam4 + fRefOffsetKTYPE[0];
				}
			}
		} else android.util.Log.e("rzk", "CalibrationByPoint not support=" + pCaltab.ncalFunction);
	}
	
	private int CalibrationByFunctions(int ConnectedObjectIndex, ScSensorInfo ScInfo,List<CalibrationFunction> CalFuncList, int CurFuncNum, double ret[], double DataDobule[], int Length, int dataCount, double MiniRecodeValue[])
    {
        SENSOR_CAL_FUNCS ncalFunction;
        CalibrationFunction curFunc;
        double FunctionParams[];
        int i;
        int Cnt;
        double Temp01;

        curFunc = CalFuncList.get(CurFuncNum);
        FunctionParams = curFunc.FunctionParams;
        
        ncalFunction = curFunc.ncalFunction;

        switch(ncalFunction)
        {
            case CAL_FUNC_POLYNOMIAL_1:
            	
                // x = ax + b
                for (i = 0, Cnt = 0; i < Length; i++)
                {
                    ret[i] = DataDobule[i] * FunctionParams[0] + FunctionParams[1] + MiniRecodeValue[Cnt];
                    Cnt++;
                    if (Cnt >= dataCount)
                    {
                        Cnt = 0;
                    }
                }
                Length = -1;
                break;

            case CAL_FUNC_POLYNOMIAL_1_INVERSE:

                // x = -(ax + b)
                for (i = 0, Cnt = 0; i < Length; i++)
                {
                    ret[i] = -1.0 * (DataDobule[i] * FunctionParams[0] + FunctionParams[1] + MiniRecodeValue[Cnt]);
                    Cnt++;
                    if (Cnt >= dataCount)
                    {
                        Cnt = 0;
                    }
                }
                Length = -1;
                break;

            case CAL_FUNC_POLYNOMIAL_2:

                // x = ax^2 + bx + c
                for (i = 0, Cnt = 0; i < Length; i++)
                {
                    ret[i] = DataDobule[i] * DataDobule[i] * FunctionParams[0] + DataDobule[i] * FunctionParams[1] + FunctionParams[2] + MiniRecodeValue[Cnt];
                    Cnt++;
                    if (Cnt >= dataCount)
                    {
                        Cnt = 0;
                    }
                }
                Length = -1;
                break;

            case CAL_FUNC_KTYPE_1POINT:
            case CAL_FUNC_KTYPE_2POINT:
            case CAL_FUNC_KTYPE_3POINT:
            case CAL_FUNC_KTYPE_2POINT_INVERSE:
            case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF:
            case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE:
                Snapshot_adc_value[ConnectedObjectIndex] = DataDobule[0];
                CalibrationByPoint(curFunc, ret, DataDobule, Length, MiniRecodeValue);
                Length = -1;
                break;
                
            case CAL_FUNC_KTYPE_WIND_VANE:
            {
                double Angle;
                int ArrayIndex;

                for (i = 0; i < Length; i++)
                {
                    Angle = DataDobule[i];

                    if (Angle < 0)
                   	{
                        Angle = 0;
                   	}
                    else if (360 <= Angle)
                   	{
                        Angle = (int)Angle % 360;
                   	}

                    ArrayIndex = (int)(Angle / 45.0);    // 8 range
                    ArrayIndex *= 2;
                    ret[i] = Angle * FunctionParams[ArrayIndex] + FunctionParams[ArrayIndex + 1];
                }
                Length = -1;
                break;
            }

            case CAL_FUNC_KTYPE_WIND_SPEED:
            {
                double Velocity;

                for (i = 0; i < Length; i++)
                {
                    Velocity = DataDobule[i];

                    if (Velocity < 0)
                   	{
                        Velocity = 0;
                   	}

                    for (Cnt = 6; Cnt >= 0; Cnt--)
                    {
                        if (FunctionParams[Cnt * 3] <= Velocity) break;
                    }

                    if (Cnt < 0)
                   	{
                        Cnt = 0;
                   	}

                    Cnt *= 3;    // 3 params per range
                    ret[i] = Velocity * FunctionParams[Cnt + 1] + FunctionParams[Cnt + 2];
                }
                Length = -1;
                break;
            }
            case CAL_FUNC_GPS_ADUST:
            {
            	int longitude = (int)DataDobule[1];
            	int latitude = (int)DataDobule[0];
            	
            	int tIter;
            	
            	if(true == (Arrays.binarySearch(GPS_FILTER_VALUE, latitude) >= 0))
            	{
            		latitude = mValid_Last_GPS_latitude[ConnectedObjectIndex];
            	}
            	else
            	{
            		mValid_Last_GPS_latitude[ConnectedObjectIndex] = latitude;
            	}
            	
            	if(false == (Arrays.binarySearch(GPS_FILTER_VALUE, longitude) >= 0) && latitude != longitude)
            	{
            		mValid_Last_GPS_longitude[ConnectedObjectIndex] = longitude;
            	}
            	else
            	{
            		longitude = mValid_Last_GPS_longitude[ConnectedObjectIndex];
            	}
            	
            	for(i = 0, tIter = 0; i < Length; i+=2, tIter+=2)
            	{
            		ret[tIter + 0] = (((double)latitude)*0.000001);
            		ret[tIter + 1] = (((double)longitude)*0.000001);
            	}
            	Length = -1;
            }
            break;
            case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF:

                // x = (ax + b) * c + d
                for (i = 0, Cnt = 0; i < Length; i++)
                {
                    ret[i] = (DataDobule[i] * FunctionParams[0] + FunctionParams[1]) * FunctionParams[2] + FunctionParams[3] + MiniRecodeValue[Cnt];
                    Cnt++;
                    if (Cnt >= dataCount)
                    {
                        Cnt = 0;
                    }
                }
                Length = -1;
                break;

            case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF_INVERSE:

                // x = -((ax + b) * c + d)
                for (i = 0, Cnt = 0; i < Length; i++)
                {
                    ret[i] = -1.0 * ((DataDobule[i] * FunctionParams[0] + FunctionParams[1]) * FunctionParams[2] + FunctionParams[3] + MiniRecodeValue[Cnt]);
                    Cnt++;
                    if (Cnt >= dataCount)
                    {
                        Cnt = 0;
                    }
                }
                Length = -1;
                break;


            case CAL_FUNC_GEOMEGNETIC_3110:
                for (i = 0; i < Length; i+=4)
                {
                    ret[i+0] = DataDobule[i+0] * 0.1;
                    ret[i+1] = DataDobule[i+1] * 0.1;
                    ret[i+2] = DataDobule[i+2] * 0.1;
                	Temp01 = Math.atan2(ret[i+1], ret[i+0])*(180.0 / 3.1415926535897932384626433832795);
                	ret[i+3] = (Temp01 + 90 + 360) % 360;
                }

                break;
                
            case CAL_FUNC_WIRELESS_PHOTOGATE_VELOCITY:
            	int ValidVelocityCount = 0;
            	
            	Temp01 = FunctionParams[0]*10000.0;
            	for(i = 0; i < Length; i++)
            	{
            		if(0 < DataDobule[i])
            		{
	            		if((4 == FunctionParams[1]) || (5 == FunctionParams[1]))
	                	{
	            			ret[ValidVelocityCount] = (double)DataDobule[i];
	                		ret[ValidVelocityCount] /= 10000.0;
	                		
	                		ValidVelocityCount++;
	                	}
	            		else if(0 == FunctionParams[1])
	            		{
	            			boolean PhotogateOpt_IsValidThisData;
	                		PhotogateOpt_IsValidThisData = ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData;
	                		
	                		PhotogateOpt_IsValidThisData = !PhotogateOpt_IsValidThisData;
	     	    		   	if(PhotogateOpt_IsValidThisData)
	     	    		   	{
	                		    ret[ValidVelocityCount] = (double)DataDobule[i];
	     	    		    	ret[ValidVelocityCount] = Temp01 / ret[ValidVelocityCount];
	     	    		    	ValidVelocityCount ++;
	     	    		   	}
	     	    		   	
	     	    		   	ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData = PhotogateOpt_IsValidThisData;
	            		}
	            		else
	            		{
		            		ret[ValidVelocityCount] = (double)DataDobule[i];
		            		ret[ValidVelocityCount] = Temp01 / ret[ValidVelocityCount];
		            		
		            		ValidVelocityCount ++;
	            		}
            		}
            		else
            		{
                		ret[ValidVelocityCount] = 0;
                		ValidVelocityCount ++;
            		}
            	}
            	
            	Length = ValidVelocityCount;
            	break;
            	
            case CAL_FUNC_DIGITAL_PHOTOGATE_VELOCITY:
            	boolean PhotogateOpt_IsValidThisData;
            	ValidVelocityCount = 0;

            	Temp01 = FunctionParams[0]*10000000;
            	
            	int dataCountNum = 0;
            	for(i = 0; i < Length; i++)
            	{
            		// with the option off only every other reading is used
        			if(0 == ScInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption)
                	{
	            		PhotogateOpt_IsValidThisData = ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData;
	            		
	            		PhotogateOpt_IsValidThisData = !PhotogateOpt_IsValidThisData;
	     	    		if(false == PhotogateOpt_IsValidThisData)
	     	    		{
	     	    			ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData = PhotogateOpt_IsValidThisData;
	     	    			continue;
	     	    		}
	     	    		
	     	    		ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData = PhotogateOpt_IsValidThisData;
                	}
            		
            		if(0.0 == DataDobule[i]){
            			ret[ValidVelocityCount] = 0;
            		} else {
            			ret[ValidVelocityCount] = Temp01 / DataDobule[i];
            		}
            		
                    ret[ValidVelocityCount] += MiniRecodeValue[dataCountNum];

                	dataCountNum++;
                	if(dataCountNum >= dataCount)
                	{
                		dataCountNum = 0;
                	}
            		
            		ValidVelocityCount++;

                    Log.e("kbm", "CAL_FUNC_PHOTOGATE_VELOCITY AA =" + Temp01 + ",srcDatasDobule=" + DataDobule[i]);
            	}
            	
            	Length = ValidVelocityCount;
            	break;

            case CAL_FUNC_PHOTOGATE_VELOCITY:
            	ValidVelocityCount = 0;

            	Temp01 = FunctionParams[0]*10000000;
            	
            	dataCountNum = 0;
            	for(i = 0; i < Length; i++)
            	{
            		// with the option off only every other reading is used
        			if(0 == ScInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption)
                	{
	            		PhotogateOpt_IsValidThisData = ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData;
	            		
	            		PhotogateOpt_IsValidThisData = !PhotogateOpt_IsValidThisData;
	     	    		if(false == PhotogateOpt_IsValidThisData)
	     	    		{
	     	    			ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData = PhotogateOpt_IsValidThisData;
	     	    			continue;
	     	    		}
	     	    		
	     	    		ScInfo.mPhotogateOpt_Velocity_User_IsValidThisData = PhotogateOpt_IsValidThisData;
                	}
            		
            		ret[ValidVelocityCount] = Temp01 / DataDobule[i] + MiniRecodeValue[dataCountNum];

                	dataCountNum++;
                	if(dataCountNum >= dataCount)
                	{
                		dataCountNum = 0;
                	}
            		
            		ValidVelocityCount++;
            	}
            	
            	Length = ValidVelocityCount;
            	break;
            	
            case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE:
            case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE_INVERSE:
                for (i = 0; i < Length; i+=4)
                {
                   	ret[i+0] = DataDobule[i+0] * FunctionParams[0] + FunctionParams[1] + MiniRecodeValue[0];
                   	ret[i+1] = DataDobule[i+1] * FunctionParams[2] + FunctionParams[3] + MiniRecodeValue[1];
                   	ret[i+2] = DataDobule[i+2] * FunctionParams[2] + FunctionParams[3] + MiniRecodeValue[2];
                   	ret[i+3] = DataDobule[i+3] * FunctionParams[2] + FunctionParams[3] + MiniRecodeValue[3];
                }
                
                break;
                
            case CAL_FUNC_SOIL_MOISTURE_PVWC:
            case CAL_FUNC_SOIL_MOISTURE_VWC:
                double ValueV;
                for (i = 0; i < Length; i+=3)
                {
                	ValueV = DataDobule[i];
                	ret[i] = Math.pow(ValueV, 3.0) * FunctionParams[0] +  Math.pow(ValueV, 2.0) * FunctionParams[1] + ValueV * FunctionParams[2] + FunctionParams[3];

                	if(ret[i] <= 0.000){
                	ret[i] = 0.000;
                }
                	if(1.0 <= ret[i]){
                		ret[i] = 1.0;
                	}
                	if(curFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_SOIL_MOISTURE_PVWC){
                	ret[i] *= 100.0;
                }
                	
                	ret[i+1] = DataDobule[i+1];
                	ret[i+2] = DataDobule[i+2];
                }
                
                Length = -1;
                break;

            case CAL_FUNC_BAROMETER_C:
            case CAL_FUNC_BAROMETER_F:
            {
            	long   p, t, v;
            	double UP, UT, Pressure, Altitude, Temperature;
            	double dt, ut, off, T, sens, pa, X1, X2;

            	double c5  = FunctionParams[0];
            	double c6  = FunctionParams[1];
            	double mc  = FunctionParams[2];
            	double md  = FunctionParams[3];
            	double x0  = FunctionParams[4];
            	double x1  = FunctionParams[5];
            	double x2  = FunctionParams[6];
            	double y1  = FunctionParams[7];
            	double p1  = FunctionParams[9];
            	double p2  = FunctionParams[10];
            	double pa0 = FunctionParams[15];

                for (i = 0; i < Length; i+=3)
                {
                	p = (long)(DataDobule[i])&0xffff;

                	v = (long)(DataDobule[i+1])&0xffff;
                	v <<= 8;
                	v |= (long)(DataDobule[i+2])&0xFF;

                	t = v >> 8;

                	UP = (double)p;
                	UT = (double)t;

                	// Temperature calculation : ut
                	ut = (UP - x1) * x0 / 32768.0;
                	dt = ut + p1 * 2048.0 / (ut + p2);
                	Temperature = (dt + 8.0) / 16.0;

                	// Pressure calculation : pa
                	T    = dt - 4000.0;
                	off  = ((long)(c5 * 4.0 + (T / 4096.0 * T * y1 / 2048.0 + c6 * T / 2048.0)) + 2L) / 4L;
                	sens = ((mc * T / 8192.0 + T * T / 4096.0 * x2 / 65536.0 + 2.0) / 4.0 + 32768.0) * md / 32768.0;

                	X1 = (UT - off) * 50000;
                	if (X1 > -2.147483648E09)
                	{
                		X2 = X1 * 2.0 / sens;
                	}
                	else
                	{
                		X2 = X1 / sens * 2.0;
                	}

                	pa = X2 / 256.0;

                	Pressure = (X2 + (pa * pa * 3038.0 / 65536.0 + -7357.0 * X2 / 65536.0 + 3791.0) / 16.0) * 0.01;
                	Altitude = (1.0 - Math.pow(Pressure / pa0, 0.190295)) * 44330.0;
                	Temperature = Temperature * 0.1;
                	
                	if(SENSOR_CAL_FUNCS.CAL_FUNC_BAROMETER_F == curFunc.ncalFunction)
                    {
                        Temperature = Temperature * 1.8 + 32;
                    }
                	
                    ret[i+0] = Pressure + MiniRecodeValue[0];
                    ret[i+1] = Altitude + MiniRecodeValue[1];
                    ret[i+2] = Temperature + MiniRecodeValue[2];
                }
                Length = -1;
                break;
            }

            case CAL_FUNC_DIGITAL_PHOTOGATE_DROPCOUNT:
            case CAL_FUNC_PHOTOGATE_DROPCOUNT:
                for(i = 0; i < Length; i++)
                {
            		ret[i] = (double)mSMBLPhotogateDropCount[ConnectedObjectIndex]*FunctionParams[0];
            		mSMBLPhotogateDropCount[ConnectedObjectIndex]++;
                }
            	
            	Length = -1;
            	break;
                
            case CAL_FUNC_K_TEMPERATURE_C:
            case CAL_FUNC_K_TEMPERATURE_F:
            case CAL_FUNC_K_TEMPERATURE_K:
            {
				long   TempTempSns;
				long   TempGoldSns;
				double TSns2, SnsTrdAdj0, R_Pt;
                
                for (i = 0; i < Length; i++)
                {
                    // both 16-bit readings arrive byte-swapped
                    TempGoldSns = (long)DataDobule[i];
                    TempTempSns = (long)DataDobule[i];
                    
                    TempTempSns >>= 8;
                    TempTempSns = (short)((TempTempSns&0x00FF)|((TempGoldSns&0x00FF)<<8));
                    TempGoldSns = (short)(((TempGoldSns>>24)&0x00FF)|((TempGoldSns>>8)&0xFF00));

                    if (TempGoldSns > FunctionParams[0])
                    {
                        SnsTrdAdj0 = (TempGoldSns*FunctionParams[1])+(FunctionParams[2]);
                        TSns2 = Math.pow(SnsTrdAdj0,3)*1.89834614441734e-11 - Math.pow(SnsTrdAdj0,2)*5.13363722730916e-07 + SnsTrdAdj0*0.0586168600122345 + 1.54459320274327;
                    }
                    else
                    {
                        SnsTrdAdj0 = (TempGoldSns*FunctionParams[3])+(FunctionParams[4]);
                        TSns2 = Math.pow(SnsTrdAdj0,3)*5.75490826804985e-09 + Math.pow(SnsTrdAdj0,2)*1.02390664455193e-05 + SnsTrdAdj0*0.065836504505986 + 0.0977660822638313;
                    }

                    R_Pt = TempTempSns*FunctionParams[5] + FunctionParams[6];

                    Temp01 = TSns2 + (float)(FunctionParams[7]*Math.log(R_Pt)+FunctionParams[8]);

                    if(curFunc.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_F)
                    {
                    	Temp01 = Temp01 * 1.8 + 32.0; 
                    }
                    else if(curFunc.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_K)
                    {
                    	Temp01 = Temp01 + 273.15;
                    }

                    ret[i] = Temp01;
                    ret[i] += MiniRecodeValue[0];
                }
            }

                Length = -1;
                break;
            case CAL_FUNC_SMARTTEMPERATURE_C:
            case CAL_FUNC_SMARTTEMPERATURE_F:
            case CAL_FUNC_SMARTTEMPERATURE_K:
                for (i = 0; i < Length; i++)
                {
                	int datainput = (int)DataDobule[i];
                	
                	ret[i] = ((datainput >> 4) & 0x000000f0);
                	ret[i] += ((datainput & 0x000000ff) / 16.0);
                	
                	if((datainput & 0x00001000)==0x00001000)
                	{
                		ret[i] -= 256.0;
                	}
                	
                	if(curFunc.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_F)
                    {
                		ret[i] = ret[i] * 1.8 + 32.0; 
                    }
                    else if(curFunc.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_K)
                    {
                    	ret[i] = ret[i] + 273.15;
                    }

                    ret[i] += MiniRecodeValue[0];
                }
                
                Length = -1;
                break;
            	
            case CAL_FUNC_COLOR_COUNT:
            	ValidVelocityCount = 0;
            	for(i = 0; i < Length; i+=4)
            	{
            		ret[ValidVelocityCount+0] = DataDobule[i + 0] + MiniRecodeValue[0];
            		ret[ValidVelocityCount+1] = DataDobule[i + 1] + MiniRecodeValue[1];
            		ret[ValidVelocityCount+2] = DataDobule[i + 2] + MiniRecodeValue[2];
            		
            		ValidVelocityCount+=3;
            	}
            	
            	Length = -1;
            	break;
            case CAL_FUNC_COLOR_NOR_PERCENT:
            	ValidVelocityCount = 0;
            	
            	for(i = 0; i < Length; i+=4)
            	{
                    double r = DataDobule[i+0];
                    double g = DataDobule[i+1];
                    double b = DataDobule[i+2];

                    double value = r + g + b;
                    if (value <= 0)
                    {
                        value = 1;
                    }

            		ret[ValidVelocityCount+0] = (DataDobule[i+0]/value) * 100;
                    if(ret[ValidVelocityCount+0] >= 100)
                    {
                    	ret[ValidVelocityCount+0] = 100;
                    }
            		ret[ValidVelocityCount+1] = (DataDobule[i+1]/value) * 100;
                    if(ret[ValidVelocityCount+1] >= 100)
                    {
                    	ret[ValidVelocityCount+1] = 100;
                    }
            		ret[ValidVelocityCount+2] = (DataDobule[i+2]/value) * 100;
                    if(ret[ValidVelocityCount+2] >= 100)
                    {
                    	ret[ValidVelocityCount+2] = 100;
                    }
            		
            		ValidVelocityCount+=3;
            	}
            	
            	Length = -1;
            	break;
            case CAL_FUNC_COLOR_NORM:
            	ValidVelocityCount = 0;
            	
            	for(i = 0; i < Length; i+=4)
            	{
            		double value = DataDobule[i+0] + DataDobule[i+1] + DataDobule[i+2];
					if (value <= 0)
					{
						value = 1;
					}

            		ret[ValidVelocityCount+0] = ((DataDobule[i+0]/value) * 1.0);
            		ret[ValidVelocityCount+0] += MiniRecodeValue[0];
            		ret[ValidVelocityCount+1] = ((DataDobule[i+1]/value) * 1.0);
            		ret[ValidVelocityCount+1] += MiniRecodeValue[1];
            		ret[ValidVelocityCount+2] = ((DataDobule[i+2]/value) * 1.0);
            		ret[ValidVelocityCount+2] += MiniRecodeValue[2];
            		
            		ValidVelocityCount+=3;
            	}
            	
            	Length = -1;
            	break;
            case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F:
            case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_C:
            	double Ktype_ret_temp = 0;
            	double Ktype_ret_humidity = 0;
            	
            	double a_temp = 0; 
            	double b_temp = 0;
            	for(i = 0; i < Length; i += 3)
            	{
            	    Ktype_ret_humidity = DataDobule[i] * FunctionParams[0] + FunctionParams[1] + MiniRecodeValue[0];
                    ret[i] = Ktype_ret_humidity;

                    Ktype_ret_temp = DataDobule[i+1] * FunctionParams[0] + FunctionParams[1] + MiniRecodeValue[1];
                    ret[i+1] = Ktype_ret_temp;

                    // Magnus coefficients above and below freezing
                    if(Ktype_ret_temp >= 0)
                    {
                        a_temp = 243.12; 
                        b_temp = 17.62;
                    }
                    else
                    {
                        a_temp = 272.62; 
                        b_temp = 22.46;
                    }
                    
                    ret[i+2] = ((a_temp*(Math.log(Ktype_ret_humidity/100)+((b_temp*Ktype_ret_temp)/(a_temp+Ktype_ret_temp))))/(b_temp-(Math.log(Ktype_ret_humidity/100))-((b_temp*Ktype_ret_temp)/(a_temp+Ktype_ret_temp)))) + MiniRecodeValue[2];
                    
                    if(curFunc.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F)
                    {
                    	ret[i+1] = ret[i+1] * 1.8 + 32.0; 
                    	ret[i+2] = ret[i+2] * 1.8 + 32.0;
                    }
                }
            	Length = -1;
            	break;
            	
            case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_C:
            case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_F:
            	double temperatureVal = 0;
            	double humidityVal = 0;
                for (i = 0; i < Length; i+=2)
                {
                	temperatureVal = DataDobule[i+0] * FunctionParams[0] + FunctionParams[1];
                	ret[i+0] = temperatureVal;
                	
                	humidityVal = DataDobule[i+1] * FunctionParams[2] + FunctionParams[3];
                	ret[i+1] = humidityVal;
                }
                break;
                
            case CAL_FUNC_KTYPE_WEATHER_C:
            case CAL_FUNC_KTYPE_WEATHER_F:
            {
            	int c5 = (int)FunctionParams[0];
            	int c6 = (int)FunctionParams[1];
            	int mc = (int)FunctionParams[2];
            	int md = (int)FunctionParams[3];
            	int x2 = (int)FunctionParams[6];
            	int y1 = (int)FunctionParams[7];
            	double T, off, sens, X1, X2, pa, Pressure;
            	
                for (i = 0; i < Length; i+=4)
                {
                	// pressure compensated with the measured temperature
                	T = 160.0 * DataDobule[i+1] - 8.0 - 4000.0;
                	sens = md * ((mc * T / 8192.0 + x2 * (T * T / 4096.0) / 65536.0 + 2.0) / 4.0 + 32768.0) / 32768.0;
                	off = (c5 * 4 + (y1 * (T / 4096.0 * T) / 2048.0 + c6 * T / 2048.0) + 2.0) / 4.0;

                	X1 = (DataDobule[i+2] - off) * 50000.0;
                    if (X1 > -2.147483648E09)
                    {
                        X2 = X1 * 2.0 / sens;
                    }
                    else
                    {
                        X2 = X1 / sens * 2.0;
                    }
                    pa = X2 / 256.0;
                    Pressure = (X2 + (pa * pa * 3038.0 / 65536.0 + -7357.0 * X2 / 65536.0 + 3791.0) / 16.0) * 0.01;

                	ret[i+0] = DataDobule[i+0];
                	ret[i+1] = DataDobule[i+1];
                	
                	if(curFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_WEATHER_F)
                    {
                    	ret[i+1] = ret[i+1] * 1.8 + 32.0; 
                    }
                	
                	ret[i+2] = DataDobule[i+3];
                	ret[i+3] = Pressure;
                }
                
                Length = -1;
                break;
            }
            case CAL_FUNC_DIGITAL_WL_DROPCOUNT:
                for (i = 0; i < Length; i++)
                {
                	ret[i] = DataDobule[i]*(0.0001*FunctionParams[0]);
                }
                Length = -1;
                break;
            case CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL:

                double C,a;

                C = FunctionParams[0];

                for (i = 0; i < Length; i++)
                {
                    a = DataDobule[i];

                    if(a >= C)
                    {
                        ret[i] = a*FunctionParams[1] + FunctionParams[2];
                    }
                    else
                    {
                        ret[i] = a*FunctionParams[3] + FunctionParams[4];
                    }

                    ret[i] += MiniRecodeValue[0];
                }

                Length = -1;
                break;
            case CAL_FUNC_POWER:

                double A,B;

                A = FunctionParams[0];
                B = FunctionParams[1];
                for (i = 0; i < Length; i++)
                {

                    ret[i] = A * Math.pow(DataDobule[i], B);
                    ret[i] += MiniRecodeValue[0];
                }

                Length = -1;
                break;

            case CAL_FUNC_KTYPE_2POINT_FOR_PRESSURE:
                Snapshot_adc_value[ConnectedObjectIndex] = DataDobule[0];
            	CalibrationByPoint(CalFuncList.get(0), ret, DataDobule, Length, MiniRecodeValue);
                for(i = 0; i < Length; i++)
                {
                	ret[i] *= curFunc.FunctionParams[0];
                	ret[i] += curFunc.FunctionParams[1];

                    ret[i] += MiniRecodeValue[0];
                }
            	Length = -1;
            	
            	break;

            default:
                Log.e("kbm", "CalibrationByFunctions unknown type=" + curFunc.ncalFunction.mValue);
                Length = -1;
                break;
        }

        return Length;

	}
	private double CalibrationByCodeDefine_Inner_HeartBeatSensor(DoubleCircularBuffer list, float cal_fs)
	{
		int debouncing_window = (int)( 1.0 / (double)cal_fs);
		double peak = 0.0;
		int tcnt = 0;
		int fulsecnt = 0;
		int state = 1;	// 1: following the rising slope, 0: following the falling slope
		double valley = 0.0;
		double time_sec = 0.0;
		int slopeCount = 0;
		for (int i = (int)list.size() - 1; i >= 0; i--)
		{
			double val = list.get(i);
			time_sec += cal_fs;
			if (time_sec > 20.0)
			{
				break; // only the latest 20 seconds are evaluated
			}
			if (state == 1)
			{
				tcnt++;
				if (val > peak)
				{
					slopeCount++;
					peak = val;
				}
				else if (val < peak && slopeCount > 2)
				{
					fulsecnt++;
					valley = peak;
					state = 0;
					tcnt = 0;
				}
				if (tcnt > debouncing_window)
				{
					valley = peak;
					state = 0;
					tcnt = 0;
				}
			}
			if (state == 0)
			{
				tcnt++;
				if (!(val < valley))
				{
					if (val > valley)
					{
						peak = valley;
						val = peak;
						state = 1;
						slopeCount = 0;
						tcnt = 0;
					}
					else
					{
						val = valley;
					}
				}
				if (tcnt > debouncing_window)
				{
					peak = val;
					valley = peak;
					state = 1;
					slopeCount = 0;
					tcnt = 0;
				}
				else
				{
					valley = val;
				}
			}
		}

		double resultBPM = 0.0;
		if (time_sec > 0.0)
		{
			resultBPM = (double)(fulsecnt*60)/time_sec;
		}

		// smooth the bpm with a moving average
		mHeartRateSensorCache_inner_avg_bpm.push_back(resultBPM);
		resultBPM = CalibrationByCodeDefine_Inner_HeartBeatSensor_bpm_avg(mHeartRateSensorCache_inner_avg_bpm);

		Log.e("KBM", "time_sec = " + time_sec + ", fulsecnt=" + fulsecnt + ",list.size()=" + list.size() + ",time_sec= " + time_sec);
		return resultBPM;
	}
	private double CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(DoubleCircularBuffer list, float cal_fs)
	{

		int val_index = 0;
		double sum = 0.0;
		int cnt = 0;
		int sma_count = (int)(0.25f / cal_fs) + 1;
		for (int i = (int)list.size() - 1; i >= 0 && cnt < sma_count; i--, cnt++)
		{
			double val = list.get(i);
			sum += val;
			val_index++;
		}

		return ((double) sum / (double) val_index);
	}
	private double CalibrationByCodeDefine_MBL_HeartBeatSensor(CircularBuffer<Boolean> list, int max_bpm, float cal_fs)
	{
		int pulse_window_count = 0;
		int tcnt = 0;
		Boolean old_val = true;
		int start_index = -1;
		for (int i = list.size() - 1; i >= 0; i--)
		{
			Boolean val = list.get(i);
			if (old_val != val.booleanValue())
			{
				old_val = val;
				if (true == old_val)
				{
					start_index = i;
					break;
				}
			}
		}
		if (start_index < 0)
		{
			return 0.0;
		}
		old_val = false;
		for (int i = start_index; i >= 0; i--, tcnt++)
		{
			Boolean val = list.get(i);
			if (old_val != val)
			{
				old_val = val;
				if (true == old_val)
				{
					if (max_bpm < pulse_window_count + 1)
					{
						// pulses counted so far over the elapsed samples, scaled to one minute
						return pulse_window_count / (tcnt * cal_fs) * 60.0;
					}
					pulse_window_count++;
				}
			}
		}
		return 0.0;
	}

	private double SensorCalibrationccPerTime(ScSensorInfo sensorInfo, double time_sec, int di)
	{
		double[] ktype_list_fromfactory = new double[8]; 
		double[] ktype_list_value = new double[8];  
		final double pi = 3.14159265358979;

		double result_mlper1hour = 0;
		double time_per_count = time_sec / di;
		for (int i = 0; i < 7; i++) 
		{
			ktype_list_fromfactory[i] = sensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[i][0]; 
			ktype_list_value[i] = sensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[i][1]; 
		}
		int last_val_index = 0;
		for(int i=0; i<7; i++)
		{
			if ((0.0 != ktype_list_fromfactory[i]) && (0.0 != ktype_list_value[i]))
			{
				last_val_index = i;
			}
		}
 
		if (ktype_list_fromfactory[0] <= time_per_count)	//1시간 이내
		{
			 double resultper1hour = 3600.0/ktype_list_fromfactory[0];
			 result_mlper1hour = ktype_list_value[0]/resultper1hour;
		}
		else if ((ktype_list_fromfactory[last_val_index] >= time_per_count))	//600분 입력값 이후일때
		{
			
			 double resultper10min = 3600.0/ktype_list_fromfactory[5];
			 result_mlper1hour = ktype_list_value[5]/resultper10min;
		}
		else	//factory calibration값 경계선일때 -1시간~600분(10시간 표시범위임)							
		{
			for(int i=0; i<last_val_index; i++)
			{
				if (ktype_list_fromfactory[i] >= time_per_count)
				{
					if (ktype_list_fromfactory[i+1] <= time_per_count)
					{
						double resultper1hour_boundary = 3600.0/ktype_list_fromfactory[i];
						double resultper10min_boundary = 3600.0/ktype_list_fromfactory[i+1];

						double result_mlper1hour_boundary = ktype_list_value[i]/resultper1hour_boundary;
						double result_mlper10min_boundary = ktype_list_value[i+1]/resultper10min_boundary;

						double len = Math.abs(ktype_list_fromfactory[i]-time_per_count);
						double len_boundary = ktype_list_fromfactory[i]-ktype_list_fromfactory[i+1];

						double ratio  = (len/len_boundary);	
						result_mlper1hour = result_mlper1hour_boundary*(1.0-ratio) + result_mlper10min_boundary*(ratio);
						break;
					}
				}
			}

		}
		return ((result_mlper1hour * pi) / 10.0) * di;
	}


  private int CalibrationByCodeDefine(ScSensorInfo sensorInfo, double[] outlist, double[] inlist,
                                      int n, int offset, double[] ZeroOffsetvalue, float cal_fs)
  {
    int n_outcount;
    switch (sensorInfo.uid_code)
    {
	case SMBL_HERTRATE_INNER:
		{
				for (int i = 0; i < n; i++)
				{
					double resultRaw = inlist[i];
					mHeartRateSensorCache_inner_avg.push_back(resultRaw);
					double resultMeasuredValue = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg, cal_fs);

					mHeartRateSensorCache_inner.push_back(resultMeasuredValue);
					mHeartRateSensorCache_run_time += (double)cal_fs;
					n_outcount = i * 2;
					outlist[n_outcount + 1] = resultMeasuredValue;
					if (mHeartRateSensorCache_run_time > 0.25)
					{
						double resultBPM = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner, cal_fs);
						mLastHeartRateValue = resultBPM;
						mHeartRateSensorCache_run_time = 0.0;
					}
					outlist[n_outcount] = mLastHeartRateValue;
				}
			return n*2;
		}
    case MBL_PRESSURE_099:
      {
          for (int i = 0; i < n; i++)
          {
            double resultRaw = inlist[i];
						mHeartRateSensorCache_inner_avg.push_back(resultRaw*0.9999999747378752e-4 + 0.0);
						double resultMeasuredValue = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg, cal_fs);

						mHeartRateSensorCache_inner.push_back(resultMeasuredValue);
						mHeartRateSensorCache_run_time += (double)cal_fs;
						int index = i * 2;
						outlist[index + 1] = resultMeasuredValue;
						if (mHeartRateSensorCache_run_time > 0.25)
						{
							double resultBPM = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner, cal_fs);
							mLastHeartRateValue = resultBPM;
							mHeartRateSensorCache_run_time = 0.0;
						}
						outlist[index] = mLastHeartRateValue;
          }
        return n*2;
      }
      case WIRELESS_MOTION_106:
      case MBL_DISTANCE_025:
      {
				for (int i = 0; i < n; i++)
				{
					double resultRaw = inlist[i]*0.9999999747378752e-4 + 0.0;
					double resultMeasuredValue = resultRaw + ZeroOffsetvalue[0];
					int index_outlist = i * 3;
						outlist[index_outlist] = resultMeasuredValue;
					motionmeterTospeed.add_distance_meter(resultMeasuredValue, cal_fs);
					outlist[index_outlist + 1] = motionmeterTospeed.getspeed();
					outlist[index_outlist + 2] = motionmeterTospeed.getacceleration();
				}
				return n*3;
      }
          case SMBL_KTYPE_MOTION_B:
          {
                  for (int i = 0; i < n; i++)
                  {
                          double resultRaw = inlist[i]*0.9999999747378752e-4 + 0.0;
                          double resultMeasuredValue = resultRaw + ZeroOffsetvalue[0];
                          int index_outlist = i * 3;
                          outlist[index_outlist] = resultMeasuredValue;
						  motionmeterTospeed.add_distance_meter(resultMeasuredValue, cal_fs);
                          outlist[index_outlist + 1] = motionmeterTospeed.getspeed();
                          outlist[index_outlist + 2] = motionmeterTospeed.getacceleration();
                  }
                  n_outcount = n * 3;
                  return n_outcount;
          }

	  case SMBL_KTYPE_WHEATHER_RAINGAUGE:
      {
					for (int i = 0; i < n; i++)
					{
						double now_tick = (double)System.currentTimeMillis();
						double time_sec = (now_tick - raingauge_starttime_tick)/1000.0;

						if (((double) inlist[i] > 0.0f || (time_sec > 0.0)))
						{
							raingauge_starttime_tick = (double)System.currentTimeMillis();

							double resultRaw = SensorCalibrationccPerTime(sensorInfo, time_sec, (int)inlist[i]);

							raingauge_time_sec.push_back(time_sec);
							raingauge_cc.push_back(resultRaw);
							raingauge_cc_sum += resultRaw;
							double cc_temp = 0.0;
							double time_temp = 0.0;
							double min_time_temp = 0.0;
							double min_cc_temp = 0.0;
							int list_index = (int)raingauge_time_sec.size() - 1;
							for (int index = list_index; index >= 0; index--)
							{
								double time_sec_item = raingauge_time_sec.get(index);
								double cc_item = raingauge_cc.get(index);

								cc_temp += cc_item;
								time_temp += time_sec_item;

								if (time_temp >= 3600.0)
								{
									break;
								}
								if (min_time_temp < 60.0)
								{
									min_time_temp += time_sec_item;
									min_cc_temp += cc_item;
								}
							}
							mlperhour = cc_temp * 3600.0 / time_temp / 3.141592 / 10.0;
							mlpermin = min_cc_temp * 60.0 / min_time_temp / 3.141592 / 10.0;
						}

						int index2 = i*3;

						outlist[index2] = mlperhour;
						outlist[index2 + 1] = raingauge_cc_sum;
						outlist[index2 + 2] = mlpermin;
        
					}
          return n*3;
      }
    case SMBL_KTYPE_SOUNDLEVEL:
      for (int i = 0; i < n; i++)
      {
        int index_outlist = i;
        outlist[index_outlist] = (double)inlist[i] / 10.0;
      }
      return n;
	case MBL_HGH_076:	// heart rate sensor
			for (int i = 0; i < n; i++)
			{
				double resultRaw = inlist[i]*0.9999999747378752e-4 + 0.0;
				double resultMeasuredValue = resultRaw + ZeroOffsetvalue[0];
				mHeartRateSensorCache.push_back(0.5 <= resultMeasuredValue);
				mLastHeartRateValue = resultMeasuredValue;

				double resultBPM = CalibrationByCodeDefine_MBL_HeartBeatSensor(mHeartRateSensorCache, 10, cal_fs);
				int x = i * 2;
				
				outlist[x] = resultMeasuredValue;
				outlist[x + 1] = resultBPM;
			}
			return n*2;
      case SMBL_TRIAXIALACCELERATION:
	  {
		  int idx = sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
		  return n;
	  }
      default:
      break;
    }
    return n;
  }

  private int SensorCalibrationsOnlywireless(ScSensorInfo sensorInfo, int conn_channel, double[] inp, int inp_count, double[] out,
	  int count, float cal_fs)
  {
    if (sensorInfo == null)
    {
      return 0;
    }
    double[] ZeroOffsetValue = sensorInfo.CalibrationInfo.ZeroOffset;

    int UnitCount = sensorInfo.BasicInfo.UnitList.size();
    int USIdx = sensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
    int nCalFuncIndex = sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(USIdx).cal_func_index;

    switch (sensorInfo.CalibrationInfo.ncalibrationType)
	{
      case CAL_TYPE_FUNC_DEFINE:
	  {
        CalibrationFunction sc = sensorInfo.CalibrationInfo.calFuncList.get(nCalFuncIndex);
        double[] coeffs = sc.FunctionParams;
	  	switch (sc.ncalFunction.ordinal())
			{
         case 1:	// linear, zero offset per unit
         {
				 double m = coeffs[0];
				 double b = coeffs[1];
				 int unitdataindex = 0;
				 for (int i = 0; i < inp_count; i++)
                 {
						double rawvalue = inp[i];
                        out[i] = rawvalue*m + b + ZeroOffsetValue[unitdataindex];
						unitdataindex++;
						if (unitdataindex >= UnitCount)
						{
							unitdataindex = 0;
						}
					}
	  			break;
         }
        case 56:
        case 57:	// 4 channels: the first uses coeffs[0..1], the others coeffs[2..3]
        {
            double m = coeffs[0];
            double b = coeffs[1];
            double m2 = coeffs[2];
            double b2 = coeffs[3];
            int temp = 0;
            for (int i = 0; i < inp_count; i += 4)
            {
               out[i] = inp[i] * m + b + ZeroOffsetValue[0];
							 temp = i+1;
							out[temp] = inp[temp] * m2 + b2 + ZeroOffsetValue[1];
							temp = i+2;
              out[temp] = inp[temp] * m2 + b2 + ZeroOffsetValue[2];
							temp = i+3;
              out[temp] = inp[temp] * m2 + b2 + ZeroOffsetValue[3];
            }
        }
            break;
        case 37:
        case 38:	// photogate drop counter per channel
          {
            for (int i = 0; i < inp_count; i++)
            {
                out[i] = mSMBLPhotogateDropCount[conn_channel] * coeffs[0];
                mSMBLPhotogateDropCount[conn_channel] += 1;
            }
          }
          break;
	    case 41:	// flow
          {
            double conv = coeffs[0] * 10000.0;
			int calibcount = 0;
            for (int i = 0; i < inp_count; i++, calibcount++)
            {
                double val = inp[i];
                if (val > 0)
                {
                   if (4.0 == coeffs[1] || 5.0 == coeffs[1])
                   {
                        out[calibcount] = val / 10000.0;
                   }
                   else
                   {
                        if (val < 0.0)
                        {
                          val = val*-1.0;
                          if (val == 0.0)
                              val = 1.0;
                        }
                        out[calibcount] = conv / val;
                   }
                }
                else
                {
                    out[calibcount] = 0.0;
                }
            }
			return calibcount;
          }
        default:
          Log.w("SMBLInterface", "Unsupported calibration function for wireless sensor: " + sc.ncalFunction);
          for (int i = 0; i < inp_count; i++)
          {
	  	    out[i] = ((double)inp[i] / 10000.0) + (double)ZeroOffsetValue[0];
          }
          break;
			}
		}
		break;
		case CAL_TYPE_CODE_DEFINE:
		{
		  switch (sensorInfo.uid_code)
			{
			case WIRELESS_MOTION_106:
			{
				for (int i = 0; i < inp_count; i++)
				{
					double resultRaw = inp[i]*0.9999999747378752e-4 + 0.0;
					double resultMeasuredValue = resultRaw + ZeroOffsetValue[0];
					int index_outlist = i * 3;
				    out[index_outlist] = resultMeasuredValue;
				    motionmeterTospeed.add_distance_meter(resultMeasuredValue, cal_fs);
				    out[index_outlist + 1] = motionmeterTospeed.getspeed();
				    out[index_outlist + 2] = motionmeterTospeed.getacceleration();
				}
				return inp_count*3;
			}
			default:
				Log.w("SMBLInterface", "Unsupported CODE_DEFINE sensor for wireless: " + sensorInfo.uid_code);
				for (int i = 0; i < inp_count; i++)
				{
					out[i] = ((double)inp[i] / 10000.0) + (double)ZeroOffsetValue[0];
				}
				break;
			}
		}
		break;
		default:
			Log.w("SMBLInterface", "Unsupported calibration type for wireless sensor: " + sensorInfo.CalibrationInfo.ncalibrationType);
			for (int i = 0; i < inp_count; i++)
			{
				out[i] = ((double)inp[i] / 10000.0) + (double)ZeroOffsetValue[0];
			}
			break;
      }
    return inp_count;
  }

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
            case SC_DTYPE_LIGHT_INNER:
                for(int i=0;i<nDataIndex;i++) {
                    int d = nSensorData[i];
                    double exp = (d >> 12) & 0x0F;
                    double man = ((d >> 4) & 0xF0) + (d & 0x0F);
                    dSensorData[i] = (man * Math.pow(2.0, exp)) * 0.045;
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_HUMIDITY_INNER:
                for(int i=0;i<nDataIndex;i++) {
                    double temp = (nSensorData[i] & 0x03FFF) / 16384.0 * 100.0;
                    if(temp  > 100.0) {
                        temp = 100.0;
                    }
                    dSensorData[i] = temp;
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_AIRTEMP_INNER:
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
            case SC_DTYPE_UINT8:
                for(int  i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0xff);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_UINT16:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0xffff);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_INT32:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (int)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_UINT32:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (long)(nSensorData[i] & 0xffffffffL);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_INT8:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (byte)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_INT16:
                for(int i=0; i<nDataIndex; i++){
                    dSensorData[i] = (short)(nSensorData[i]);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_INT16_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0xff00;
                    dSensorData[i] = (short)(t1|t2);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_UINT16_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0xff00;
                    dSensorData[i] = t1|t2;
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_UINT10_BYTESWAP:
                for(int i=0; i<nDataIndex; i++){
                    int sensordata = nSensorData[i];
                    long t1 = (sensordata>>8)&0xff;
                    long t2 = (sensordata<<8)&0x300;
                    dSensorData[i] = t1|t2;
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_UINT32_WEATHER:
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
            case SC_DTYPE_INT32_DIGITAL_PHOTOGATE: {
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
            case SC_DTYPE_SMBL_ZMD_UINT14:
                for(int  i=0; i<nDataIndex; i++){
                    dSensorData[i] = (nSensorData[i] & 0x3fff);
                }
                temp1 = nDataIndex;
                break;
            case SC_DTYPE_FLOAT:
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
            case SC_DTYPE_U32_DIV_INT16:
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
            case SC_DTYPE_UINT32_HUMIDITY_HDC1000:
                for(int  i=0, k=0; i<nDataIndex; i++,k=k+2){
                    int sensordata = nSensorData[i];
                    int ch_heat1 = (int)(sensordata&0xffff);
                    int ch_heat2 = (int)((sensordata>>16)&0xffff);
                    dSensorData[k] = ch_heat1;
                    dSensorData[k+1] = ch_heat2;
                }
                temp1 = nDataIndex*2;
                break;
            case SC_DTYPE_U32_DIV_INT16_DUST:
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
            case CAL_TYPE_FUNC_DEFINE:
                int temp11= CalibrationByFunctions(nCh,sensorInfo,sensorInfo.CalibrationInfo.calFuncList,cal_func_index,dSensorDataCal,dSensorData,temp1,uRangeMax,zeroAxis);
                if(temp11 < 0){
                    break;
                }
                if(temp11 == 0){
                    sensorDataIsNormal = false;
                }

                nDataIndex = temp11;
                break;
            case CAL_TYPE_CODE_DEFINE:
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
	public  double GetSnapshotADCValue(int ch){
		return Snapshot_adc_value[ch];
	}
	
	private int CalibrationPointfloatToADC(ScSensorInfo scinfo, int ch, double fv)  {
		int adc=0;
		
		List<CalibrationFunction> funcList = scinfo.CalibrationInfo.calFuncList;
		CalibrationFunction cf = funcList.get(0);
		double[] zeroOffset = scinfo.CalibrationInfo.ZeroOffset;
		
		if(cf.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT){
			double zconst = zeroOffset[0];
			double mx = cf.ktype_coefficients_factory[0][0]/cf.ktype_coefficients_factory[0][1];
			double cx = fv - zconst;
			adc = (int)(cx/mx);
		}
		else if(cf.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT){
			double zconst = zeroOffset[0];
			double mx = (cf.ktype_coefficients_factory[0][0] - cf.ktype_coefficients_factory[1][0])/(cf.ktype_coefficients_factory[0][1] - cf.ktype_coefficients_factory[1][1]);
			double cx = cf.ktype_coefficients_factory[1][0] - (cf.ktype_coefficients_factory[1][1]*mx);
			
			double x = fv - zconst;
			
			adc = (int)((x - cx)/mx);
		}
		else if(cf.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT){
			double zconst = zeroOffset[0];
			double mx1 =0,cx1=0,mx2=0,cx2=0;
			//user coef
			if(cf.issetuser){///////////////////////////// User /////////////////////////////////// 
				mx1 = (cf.ktype_coefficients_user[0][0] - cf.ktype_coefficients_user[1][0])/(cf.ktype_coefficients_user[0][1] - cf.ktype_coefficients_user[1][1]);
				cx1 = cf.ktype_coefficients_user[1][0] - (cf.ktype_coefficients_user[1][1]*mx1);
				mx2 = (cf.ktype_coefficients_user[1][0] - cf.ktype_coefficients_user[2][0])/(cf.ktype_coefficients_user[1][1] - cf.ktype_coefficients_user[2][1]);
				cx2 = cf.ktype_coefficients_user[2][0] - (cf.ktype_coefficients_user[2][1]*mx2);
				
				double rg_end1,rg_end2;
				
				if(cf.ktype_coefficients_user[1][1] > cf.ktype_coefficients_user[0][1]){
					rg_end1 = cx1 + (cf.ktype_coefficients_user[0][1]*mx1) + zconst ;
					rg_end2 = cx1 + (cf.ktype_coefficients_user[1][1]*mx1) + zconst ;
				}
				else{
					rg_end1 = cx1 + (cf.ktype_coefficients_user[1][1]*mx1) + zconst ;
					rg_end2 = cx1 + (cf.ktype_coefficients_user[0][1]*mx1) + zconst ;
				}
				
				// 첫 번째 구간 안이면 첫 번째 직선식, 아니면 두 번째 직선식으로 변환
				if( ( fv >= rg_end1 ) && ( fv <= rg_end2 ) ) {
					double cx = fv - zconst;
					adc = (int)((cx - cx1)/mx1);
				}
				else {
					double cx = fv - zconst;
					adc = (int)((cx - cx2)/mx2);
				}
				
			}
			else{///////////////////////////////////// Factory //////////////////////////////////////////
				mx1 = (cf.ktype_coefficients_factory[0][0] - cf.ktype_coefficients_factory[1][0])/(cf.ktype_coefficients_factory[0][1] - cf.ktype_coefficients_factory[1][1]);
				cx1 = cf.ktype_coefficients_factory[1][0] - (cf.ktype_coefficients_factory[1][1]*mx1);
				mx2 = (cf.ktype_coefficients_factory[1][0] - cf.ktype_coefficients_factory[2][0])/(cf.ktype_coefficients_factory[1][1] - cf.ktype_coefficients_factory[2][1]);
				cx2 = cf.ktype_coefficients_factory[2][0] - (cf.ktype_coefficients_factory[2][1]*mx2);
				
				double rg_end1,rg_end2;
				if(cf.ktype_coefficients_factory[1][1] > cf.ktype_coefficients_factory[0][1]){
					rg_end1 = cx1 + (cf.ktype_coefficients_factory[0][1]*mx1) + zconst ;
					rg_end2 = cx1 + (cf.ktype_coefficients_factory[1][1]*mx1) + zconst ;
				}
				else{
					rg_end1 = cx1 + (cf.ktype_coefficients_factory[1][1]*mx1) + zconst ;
					rg_end2 = cx1 + (cf.ktype_coefficients_factory[0][1]*mx1) + zconst ;
				}
				
				if ( ( fv >=rg_end1 )  && (fv <= rg_end2 ) ) {
					double cx = fv - zconst;
					adc = (int)((cx - cx1)/mx1);
				}
				else {
					double cx = fv - zconst;
					adc = (int)((cx - cx2)/mx2);
				}
				
			}
		}
		Log.e("dbg", "CalibrationPointfloatToADC fv="+fv+",adc="+adc);
		return adc;
	}
	
	
	/* 센서박스 내부 센서 선택 명령을 보내고 ACK를 기다린다. 
	 * ACK를 받았고 value가 0이 아니면 센서 감지 플래그를 초기화한다. 
	*/
	public void sensorBoxInnerSensorSelect(int value) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(value);
		SMBLMessage msg = SMBLMessage.createMessage(0x14000120, buf.array(), 0, 4);
		
		mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.WAIT;
		int i;
		for (i = 0; i < 3; i++) {
		
		Log.e("dbg", "SensorBox Inner Sensor Select");
		InterfaceDevice.writeBytes(msg.getByteArray(), msg.length(), null);
		if (!WaitforACK(mWaitAckSyncObj_SensorBoxSensorSelect, InterfaceDevice.getAckTimeoutMS())) {
			continue;
		}
		
		if (value != 0x00) {	///- 실사용 센서로 활성화된 경우.	
			for (int ich=0; ich<4; ich++) {
				mSensorDetectFlg[ich] = 0;
			}				
		}
		
		break;
		}

	}
	
	private class WaiterThread extends Thread {

		public boolean isRun = false;
		public boolean stopflg = false;

		int recvsize;
		byte[] recvbuf = new byte[4096];

		@Override
		public void run() {
			SMBLMessage msgs[] = null;

			this.setName("SMBLInterface@WaiterThread");

			while (stopflg) {
				SMBLMessage msg = null;
				SMBLDevice device = InterfaceDevice;
				
				if (device != null) {
					SMBLMessageSimple simplemsg = device.getSimpleMsg();
					if(simplemsg != null){
						ProcessPacketsimple(simplemsg);
						
						continue;
					}
					
					if (device.hasReadData()) {
						recvsize = device.readBytes(recvbuf, 4096);
						if (recvsize > 0) {
							msgs = SMBLMessage.createFromRecvBuffer(recvbuf, recvsize);
							
							for (int i = 0; i < msgs.length; i++) {
								msg = device.preprocessMessage(msgs[i], SMBLInterface.this);
								if (!ProcessPacket(msg)) {
									break;
								}
							}
						}
					} else {
						
						try {
							device.waitReadData(1);
						} catch(Exception e) {
						}						
					}

				} else {
					try {
						Thread.sleep(10);
					} catch (Exception tex) {

					}
				}

			}

		}

	};
	
	public I2C_ReadWriteSimpleDesc getSnapshotI2CDescSimple() {
		return m_snapshot_I2CDescSimple;
	}

	private static long getUnsignedInt(int intValue) {
		long value = 0;
		value = (long) intValue & 0xffffffffL;

		return value;
	}
	private static long getUnsignedShort(int shortValue) {
		return (long) shortValue & 0xffffL;
	}
  
	/**
	 * 
	 * @param start 기준값
	 * @param bound 기준값 위쪽 허용 폭
	 * @param margin 기준값 아래쪽 허용 폭
	 * @param num 검사할 값
	 * @return "true":범위안에 있음, "false":범위밖에 있음.
	 */
	private static boolean checkBound(double start, double bound, double margin, double num){
		
        if(num < start + bound ){
            
            if(start - margin < num){
                
                return true;
            }
            else{
                
                return false;
            }
        }
        else {
            
            return false;
        }
	}
	
	/**
	 * K타입 센서의 고유 ID를 기록한다. regValue가 -1이 아니면 0x00 레지스터에도 기록한다.
	 */
	private boolean SetKtype_UniqID(int ch, int uniqId, int regValue){
		byte[] arr = new byte[16];
		arr[0]=0x57;
		arr[1]=0x5A;
		arr[2]=(byte)0xA5;
		arr[3]=0x78;
		arr[4]=0x04;//len
		ByteUtil.castInt32_To_ByteArray(uniqId, ByteOrder.BIG_ENDIAN, arr, 5);
		if(!writeSimpleI2C_32Byte(ch,(byte)0x71,arr,9))
			return false;
		
		if(regValue != -1){
			arr[0]=0x57;
			arr[1]=0x5A;
			arr[2]=(byte)0xA5;
			arr[3]=0x00;
			arr[4]=0x02;//len
			ByteUtil.castInt16_To_ByteArray((short)regValue, ByteOrder.BIG_ENDIAN, arr, 5);
			if(!writeSimpleI2C_32Byte(ch,(byte)0x71,arr,7))
				return false;
		}
		return true;
	}
		
	/**
	 * K타입 센서에 교정 포인트 수, 온도값, ADC값을 차례로 기록한 뒤 센서 ID를 확인한다.
	 */
	private boolean WriteKtype_Calinfo(ScSensorInfo scSensorInfo, int ch, Boolean isuser,int userpoint, int[] adc_cal, float[] tv_cal, int sensorid){
		
		Ktype_Command_Stop(ch, 0x71);
		
		int sensor_id = getSensorId(scSensorInfo);
		
		if(sensor_id == -1)
			return false;
		
		int idx=0;
		int ret = 0;
		
		int rcmd=0x43;
		int wtemp = 0x44;
		int cal_ADC_Address=0x60;
		
		if(isuser){
			rcmd=0x13;
			wtemp=0x14;
			cal_ADC_Address=0x30;
		}
		
		
		//Set User Point
		byte[] arr = new byte[32];	
		arr[idx++]=0x57;
		arr[idx++]=0x5A;
		arr[idx++]=(byte)0xA5;
		arr[idx++]=(byte)rcmd;
		arr[idx++]=0x01;//len
		arr[idx++]=(byte)userpoint;//data1
		
		ret=0;
		for(int i=0;i<5;i++){
			ret = writeSimpleI2C_32Byte(ch,(byte)0x71,arr,6) ? 1 : 0;
			if(ret == 1)
				break;
			else{
				SystemClock.sleep(10);
			}
		}
		if(ret == 0){		
			Log.e("dbg","WriteKtype_Calinfo error-0");
			return false;
		}
		
		SystemClock.sleep(100);
		
		idx=0;
		arr[idx++]=0x57;
		arr[idx++]=0x5A;
		arr[idx++]=(byte)0xA5;
		arr[idx++]=(byte)wtemp;
		arr[idx++]=0x04;//len
		
		for(int k=0;k<userpoint;k++){
			int appiddx_key = 5;
			
			arr[3] = (byte)(wtemp+((k*4)));
			ByteUtil.castFloat_To_ByteArray(tv_cal[k], ByteOrder.LITTLE_ENDIAN,arr,appiddx_key);
			ret=0;
			for(int i=0;i<5;i++){
				ret = writeSimpleI2C_32Byte(ch,(byte)0x71,arr,9) ? 1 : 0;
				if(ret == 1)
					break;
				else{
					SystemClock.sleep(10);
				}
			}
			if(ret == 0){		
				Log.e("dbg","WriteKtype_Calinfo error-1="+k);
				return false;
			}
			SystemClock.sleep(100);	
		}	
		
		// Set ADC Value
		idx=0;
		arr[idx++]=0x57;
		arr[idx++]=0x5A;
		arr[idx++]=(byte)0xA5;
		arr[idx++]=(byte)0x60; // Command(Reg)
		arr[idx++]=0x02;//size
			
		int appiddx_key = 5;
		
		
		for(int i=0;i<userpoint;i++){
			arr[3] = (byte)(cal_ADC_Address+(i*2));
			ByteUtil.castUint16_To_ByteArray(adc_cal[i], ByteOrder.LITTLE_ENDIAN,arr,appiddx_key);
			ret=0;
			for(int k=0;k<5;k++){
				ret = writeSimpleI2C_32Byte(ch,(byte)0x71,arr, 7) ? 1 : 0;
				if(ret == 1)
					break;
				else{
					SystemClock.sleep(10);
				}	
			}
			if(ret == 0){		
				Log.e("dbg","WriteKtype_Calinfo error-3="+i);
				return false;
			}
			SystemClock.sleep(100);
		}
		
		int currentId = Read_Ktype_SensorID(ch);
		if(currentId != sensor_id){
			// 센서 ID가 다르면 다시 기록하고 최대 10번까지 확인한다.
			for(int i=0;i<10;i++){
				SetKtype_UniqID(ch,sensor_id,-1);
				Log.e("dbg","error after sensorwhoami ="+Integer.toHexString(currentId));
				SystemClock.sleep(300);
				currentId = Read_Ktype_SensorID(ch);
				if(currentId == sensor_id)
					break;
			}
		}
		
		Log.e("dbg","----------sensorwhoami ="+Integer.toHexString(currentId));
		
		return true;
	}

    public int addSensor(String dName) {
    	return InterfaceDevice.addSensor(dName);  
    }
    
	public List<String> getConnectedSensorAddressList(){
		return InterfaceDevice.getConnectedSensorAddressList();
	}
    
    public void disconnectIndividualSensor(int pos){
    	InterfaceDevice.disconnectIndividualSensor(pos);    	
	}
    
	public int checkSensorConnected(int ch) {
		return InterfaceDevice.checkSensorConnected(ch);
	}

	public boolean addSensorEnabled() {
		return InterfaceDevice.addSensorEnabled();
	}

	public void updateSensor(int updateport, boolean isRemove) {
		InterfaceDevice.updateSensor(updateport, isRemove);
	}
}

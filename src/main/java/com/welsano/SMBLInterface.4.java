package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * class for access to smblinterface
 * handles generic commands
 */
public class SMBLInterface {

	public SMBLDevice InterfaceDevice = null; // smbl device  interface
	public SMBLDevice InterfaceDevice_usb = null; // smbl usb device  interface

	private enum CommandStatus{
		WAIT,
		OK,
		FAIL
	}

	private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
	private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
	private ByteBuffer SensorSnapshotData;
	
 	private boolean isInterfaceConnected;
    private	int FirmwareUpdate_side;
	private int FirmwareUpdate_version_index;
	
	private int SensorConnectFlg;
	private int SensorConnectFlg_old;
	private int SensorConnectFlg_error_cnt;

	private final SyncObject mWaitAckSyncObj;
	private final SyncObject mWaitAckSyncObj_WriteSimple;
	private final SyncObject mWaitAckSyncObj_Read;
	private final SyncObject mWaitAckSyncObj_ReadSimple;
	private final SyncObject mWaitAckSyncObj_CheckConnect;
	private final SyncObject mWaitAckSyncObj_SensorCheck;
	private final SyncObject mWaitAckSyncObj_FirmwareUpdate;

	private Boolean writecalibration_for_command_skip;
	public Boolean sensordetect_for_command_skip;

	// for skip long message
	private byte []oneshotmsgbuff;
	private int oneshotmsg_check_count;
	
	private int[] mSensorDetectFlg;
	private int[] mSensorRange;

	private int[] m_SensorIOFlg_lo;
	private int[] m_SensorIOFlg_hi;
	
    private SMBLInterfaceListener mListener;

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
						return SensorConnectFlg = (byte) (SensorConnectFlg & ~(1<<i));//제거된 플러그 비트를 지운다.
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
    	 
    	   if(InterfaceDevice.getDeviceType()== InterfaceType.WIRELESSSENSOR )
    		   ((WirelessDevice)InterfaceDevice).getconnecttosensornamerequest();
    	 else
    	 {
    		 ToSendMsg = SMBLMessage.createMessage(268435473, null, 0, 0);
        	 InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null); 
    	 }

    	 mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.WAIT;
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

		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);

		mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.WAIT;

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

    	InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),mHDesc);

    	mWaitAckSyncObj_Read.mFlag = CommandStatus.WAIT;
    	return WaitforACK(mWaitAckSyncObj_Read,InterfaceDevice.getAckTimeoutMS());
    }

	private boolean readHBLDataSimple(I2C_ReadWriteSimpleDesc mHDesc)
	{
		m_snapshot_I2CDescSimple = mHDesc;

		byte [] sendData = mHDesc.serializeData();

		SMBLMessage ToSendMsg = SMBLMessage.createMessage(362807297, sendData, 0, sendData.length);

		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);

		mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.WAIT;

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

		InterfaceDevice.writeBytes(ToSendMsg.getByteArray(), ToSendMsg.length(),null);

		mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.WAIT;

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

}

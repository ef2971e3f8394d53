package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {

	public SMBLDevice InterfaceDevice = null;	
	
	private final SyncObject mWaitAckSyncObj;
    private final SyncObject mWaitAckSyncObj_Write;
    private final SyncObject mWaitAckSyncObj_WriteSimple;
    private final SyncObject mWaitAckSyncObj_Read;
    private final SyncObject mWaitAckSyncObj_ReadSimple;
    private final SyncObject mWaitAckSyncObj_CheckConnect;
    private final SyncObject mWaitAckSyncObj_SensorCheck;
    private final SyncObject mWaitAckSyncObj_FirmwareUpdate;
    private final SyncObject mWaitAckSyncObj_SensorBoxSensorSelect;
	
	private ByteBuffer SensorSnapshotData;
	private boolean Issnapshotdatavalid;
	private int SensorConnectFlg;
	
	private enum CommandStatus{
		WAIT, OK, FAIL
	}

	private I2C_IoTimeEventDesc m_measure_I2CDesc;
	private double[] m_measure_sampling_sec;
	private int[][] m_MeasureBuff_data;
	private double[][] m_MeasureBuff_time;
	private int[] m_MeasureWrite_index_ch;
	
	private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
	private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
	private int FirmwareVersion;	
	private int FirmwareUpdate_side;
	private int FirmwareUpdate_version_index;
	
	private int mBatteryFlag;
	private byte[] m_Sensor_Detect_Address;
	
	private BatteryNotifier.BatteryState mLastBatteryState;
	private int mLastBatteryRemain;
	
	private BatteryNotifier mBatteryNotifier;


	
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
}

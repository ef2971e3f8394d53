package com.welsano;

import android.os.SystemClock;
import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SMBLInterface {
	
	/**
	 * 각 센서박스별로 수신데이터 처리/전송데이터 처리를 정의하기 위한 instance
	 */
	public SMBLDevice InterfaceDevice = null;
	
	private enum CommandStatus {
		WAIT,
		OK,
		FAIL
	}
	
	private static class SyncObject {
		public  CommandStatus mFlag = CommandStatus.WAIT;
		public final String mTag;

		public SyncObject (String tag_in) {
			mTag = tag_in;
		}
	}
	
	private double[] Snapshot_adc_value;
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

	public interface SMBLInterfaceListener {

		/**
		 * <b>SensorBox와의 연결이 끊어졌을 때 호출되는 콜백</b><br>
		 */
		public void onDisconnectInterface();
	};

	/// Attach, Detach 구분 버퍼
	private int[] mSensorDetectFlg;

	/// WaitForAck관련 변수.
	private final SyncObject mWaitAckSyncObj_SensorBoxSensorSelect;
	
	private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
	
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

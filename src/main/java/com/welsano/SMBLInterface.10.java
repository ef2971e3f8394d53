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
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.UnitAccess;
import com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {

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

}

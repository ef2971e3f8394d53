package com.welsano;
import android.util.Log;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.Calibration_EEPROM;
import com.welsano.data.Calibration_EEPROM_FORMULA;
import com.welsano.data.Calibration_EEPROM_ZMDB;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.CALIBRATION_FORMULA;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SENSOR_TYPE;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {
	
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
	
	private double raingauge_starttime_tick, raingauge_cc_sum;
	private double raingauge_short_time_tick, raingauge_time_sec_sum;
	private int[] mNewSensorDetectFlg;
}

package com.welsano;
import android.util.Log;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.util.Arrays;
import java.util.List;

public class SMBLInterface {
	private int[] mValid_Last_GPS_longitude;
	private int[] mValid_Last_GPS_latitude;
	private int[] mSMBLPhotogateDropCount;
	private double[] Snapshot_adc_value;
	
	// kept in ascending order, it is searched with Arrays.binarySearch
	private static int GPS_FILTER_VALUE[] = new int[] {0x01FFFFFF, 0x03FFFFFF};
	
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
	
	
}

package com.welsano;
import android.util.Log;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;

public class SMBLInterface
{
	private CircularBuffer<Boolean> mHeartRateSensorCache;
	private DoubleCircularBuffer mHeartRateSensorCache_inner;
	private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm;	// cache for the sma low-pass filter of the bpm
	private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
	private double mLastHeartRateValue = 0.0;
	private double mHeartRateSensorCache_run_time = 0.0;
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
	
	SpeedAcceleration motionmeterTospeed;

	private int[] mSMBLPhotogateDropCount;
	private double raingauge_starttime_tick; // start tick of the current rain gauge interval
	private DoubleCircularBuffer raingauge_cc;
	private DoubleCircularBuffer raingauge_time_sec;
	private double raingauge_cc_sum = 0.0;
	private double mlperhour = 0.0;
	private double mlpermin = 0.0;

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
          return n;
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
}

/*
 * Turns a stream of distance samples into speed and acceleration estimates. add_distance_meter
 * appends each sample and derives a window size from its sample period. getspeed compares the
 * average of the newest window with the one before it and records the result. getacceleration
 * takes the difference of the last two recorded speeds, so it depends on earlier getspeed calls.
 * init clears both buffers and the settings.
 */
package com.welsano;

import android.util.Log;

import java.util.ArrayList;

public class SpeedAcceleration {
	private double time_interval =0; // 센서 데이터를 읽는 시간 구간(n초마다 읽은 데이터의 미터를 속도로 바꾼다)
	private int   cpt_num =0; // time_interval 로부터 getCptNum 으로 구한 평균 구간 샘플 수
    private ArrayList<Double> meter_buff;
    private ArrayList<Double> speed_buff;
    SpeedAcceleration(){
    	Log.d("sjh","SpeedAcceleration 생성");
    	meter_buff = new ArrayList<Double>();
    	speed_buff = new ArrayList<Double> ();
    }
    public void init() {
    	Log.d("sjh","SpeedAcceleration 초기화");   
    	meter_buff.clear();
    	speed_buff.clear();
    	time_interval =0;
        cpt_num =0;
    }
    
    public void add_distance_meter(double meter,double time) {
    	          	
    	meter_buff.add(meter);
    	time_interval = time;
    	
    	
    	cpt_num=getCptNum(time);
    	
    }
    public double getspeed(){
    	
    	try {
    		if(cpt_num==0){        		 
    			return 0; 
    		}

    		// Needs more than two full windows, so with cpt_num 2 at least five samples. Example:
    		// last four meters 1,1,3,3 at time 0.25 give fwd 6 and bwd 2, so ((3-1))/2 = 1, and
    		// 1/0.25 = 4 m/s.
    		if (meter_buff.size() > cpt_num*2 ) {                 
    			double fwd_window=0;
    			double bwd_window=0;
				int index = meter_buff.size()-1;
				
				for (int i=0;i<cpt_num;i++) {
					fwd_window = fwd_window + meter_buff.get(index-i);
					bwd_window = bwd_window + meter_buff.get(index-i-cpt_num);  
    			}
                  		
    			double final_distance_meter = ((fwd_window/(double)cpt_num)-(bwd_window/(double)cpt_num))/(double)cpt_num;  // 하이패스필터링 결과		   			
    			double final_speed_m_s = final_distance_meter/(time_interval);    			
    			speed_buff.add(final_speed_m_s);
    			return final_speed_m_s;
    		}
    		else {
    			 // The zero is still recorded, so it takes part in the next acceleration.
    			 speed_buff.add((double) 0.0);
    			
    			 return 0; 
    		}
    	}catch(Exception e) {
    		 Log.e("sjh","속도 구하다가 에러남 ", e);
    	}
	
    	return 0.0d;         	
    }
    
    public double getacceleration(){    	
    	try {	            	            
          	// Needs at least three recorded speeds, and only the newest two are used.
          	if (speed_buff.size()>2) {
          		return (speed_buff.get(speed_buff.size()-1)-speed_buff.get(speed_buff.size()-2)) / (time_interval);
          	}
          	else return 0.0d;	            	            	           	            
    	}catch(Exception e) {
    		Log.e("sjh","가속도 구하다가 에러남 ", e);
    	}
    	return 0.0d;  
    }
      
    
    
    /**
     * Shorter periods get wider windows: 0.25 gives 2 and 0.05 gives 6, while 0.009 or below logs
     * an error and uses 5.
     */
    public int getCptNum(double time) {
    	if (  time> 0.2 ) return 2;	    	
    	else if (  time> 0.1 ) return 4;
    	else if (  time> 0.03) return 6;
    	else if (  time> 0.01) return 10;
    	else if (  time> 0.009) return 20;
    	Log.e("sjh","센서데이터를 읽어들이는 시간이 예상하지 못한 값이다");
    	return 5;
    }
}

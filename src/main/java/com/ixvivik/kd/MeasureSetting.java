package com.ixvivik.kd;

import java.io.Serializable;

/**
 * Measurement configuration. Sampling rate and total time are each kept as an integer plus a unit,
 * and the setters below clamp them to the MAX_* limits.
 */
public class MeasureSetting implements Serializable {

    /**
     * Upper bound on the samples in one experiment, checked by isOverflow: 1024*1024 = 1048576.
     */
    public static final int MAX_DATA_COUNT = 1024*1024;
    private static final long serialVersionUID = 3473571858892422889L;
    public static final int MAX_USER_PARAM = 100;
    /**
     * Each period-unit limit equals one day of periods: 24 hours, 1440 minutes, 86400 seconds. Hz
     * rates are capped by max_hz instead.
     */
    public static final int MAX_SAMPLING_RATE_HOUR      =  24;
    public static final int MAX_SAMPLING_RATE_MINUTE    =  60*24;           // = 1440
    public static final int MAX_SAMPLING_RATE_SECOND    =  60*60*24;        // = 86400
    /**
     * Every total-time limit equals 31 days in its own unit.
     */
    public static final int MAX_TOTAL_TIME_DAY          = 31;
    public static final int MAX_TOTAL_TIME_HOUR         = 31 * 24;          // = 744
    public static final int MAX_TOTAL_TIME_MINUTE       = 31 * 24 * 60;     // = 44640 
    public static final int MAX_TOTAL_TIME_SECOND       = 31 * 24 * 60 * 60;// = 2678400;
    
    public static enum SAMPLING_RATE_UNIT {
        Hz, Second, Minute, Hour
    }
    public static enum EXPERIMENT_TIME_UNIT {
        Second, Minute, Hour, Day
    }
    
    /**
     * Second, Minute and Hour hold a period, not a frequency, so the result is its reciprocal. For
     * example, rate 2 in Minute gives 1/120 Hz. With a period unit, rate 0 gives Infinity from
     * double division rather than an exception.
     */
    public static double toHz(int rate, SAMPLING_RATE_UNIT unit) {
        switch (unit) {
        case Hz :
            return rate;
        case Second :
            return 1d / rate;           // 초 단위 주기를 Hz 로 변환
        case Minute :
            return 1d / (60 * rate);    // 분 단위 주기를 Hz 로 변환
        case Hour :
            return 1d / (3600 * rate);  // 시간 단위 주기를 Hz 로 변환
        default:
            return rate;
        }
    }
    
    /**
     * Converts a duration to seconds, e.g. 2 Hour gives 7200. The product is computed in int
     * before widening, so inputs are expected to stay within the MAX_TOTAL_TIME_* limits.
     */
    public static double toSec(int time, EXPERIMENT_TIME_UNIT unit) {
        switch (unit) {
        case Second :
            return time;
        case Minute :
            return 60 * time;           // 분 단위를 초 단위로 변경
        case Hour :
            return 60 * 60 * time;      // 시간 단위를 초 단위로 변경
        case Day :
            return 24 * 60 * 60 * time;
        default:
            return time;
        }
    }
    
    /**
     * 측정 이벤트 종류
     */
    public static enum MEASURE_EVENT_TYPE {
        TIMEBASED(0),                   // 시간 측정 이벤트
        TOUCH(1),                       // 터치 이벤트
        MULTI_SAMPLING(2),              // 멀티 샘플링 
        TRIGGER(3),                    // 일정 값(threshold) 초과
        PHOTOGATE(4),                   // 포토 센서
        PHOTOGATE_EVENTDRIVEN(10);      // 포토 센서 - 이벤트 드리븐
        
        /**
         * mValue is an explicit code, not the ordinal. PHOTOGATE_EVENTDRIVEN is 10, so ordinal()
         * and mValue differ there.
         */
        public final int mValue;
        MEASURE_EVENT_TYPE(int value) {
            mValue = value;
        }
    }
    
    public static enum MEASURE_PHOTOCATE_TYPE {
        ANALOG(0),                      // 아날로그 
        TIME(1),
        DROP_COUNT(2),
        VELOCITY(3);                 
        
        public final int mValue;
        MEASURE_PHOTOCATE_TYPE(int value) {
            mValue = value;
        }
    }
    
    /**
     * 측정 이벤트 - 터치 종류
     */
    public static enum MEASURE_TOUCH_EVENT_OPTION {
        COUNT(0),
        NUMBER(1),
        TEXT(2),
        /**
         * NONE_EVENT uses 999, so these codes are not contiguous.
         */
        NONE_EVENT(999);   
        
        public final int mValue;
        MEASURE_TOUCH_EVENT_OPTION(int value) {
            mValue = value;
        }        
    }

    /**
     * 차트 종류 Enumeration
     */
    public static enum ChartType {
        LINE_TIMEBASED(100),
        LINE_XY(200),
        BAR_XY(300),
        TABLE(400),

        ;
        public final int Value;
        ChartType(int value) { Value = value; }
        /**
         * Linear search by Value. Any code not listed returns null, so callers must handle null.
         */
        public static ChartType findChartType(int value) {
            for(ChartType type : ChartType.values()) {
                if( type.Value == value ) return type;
            }
            return null;
        }
    }
    
    
    /// 실험 차트 타입
    public ChartType ExperimentChartType;    
    
    /// 실험 이벤트 타입
    public MEASURE_EVENT_TYPE event_type;   
    public MEASURE_PHOTOCATE_TYPE photocate_type;
    public MEASURE_TOUCH_EVENT_OPTION touch_event_options;
    public String touch_event_xtitle;
    
    /// 사용자 입력 파라미터
    public double[] user_param_num;
    public String[] user_param_string;
    
    /// 샘플링 비율
    public SAMPLING_RATE_UNIT sampling_rate_unit;
    public int sampling_rate;
    
    /// 총 실험 시간
    public EXPERIMENT_TIME_UNIT total_time_unit;
    public int total_time;

    // Hz 단위 샘플링 비율의 최대값
    public float max_hz;
    
    /**
     * default constructor
     * - 시간 기준으로 초기화
     * - 터치는 COUNT 기준으로 초기화
     * - 5Hz 샘플링 비율
     * - 총 5분의 시간 지정
     */
    public MeasureSetting() {
        // 유저 파라미터 초기화
        this.user_param_num = new double[MAX_USER_PARAM];
        this.user_param_string = new String[MAX_USER_PARAM];
        for(int i = 0; i < MAX_USER_PARAM; i++) {
            // Double.MIN_VALUE is the smallest positive double, not a negative number. String
            // slots start as "" rather than null.
            user_param_num[i] = Double.MIN_VALUE;
            user_param_string[i] = "";
        }
        
        ExperimentChartType = ChartType.LINE_TIMEBASED;
        this.event_type = MEASURE_EVENT_TYPE.TIMEBASED;
        this.photocate_type = MEASURE_PHOTOCATE_TYPE.ANALOG;
        this.touch_event_options = MEASURE_TOUCH_EVENT_OPTION.COUNT;
        
        this.sampling_rate_unit = SAMPLING_RATE_UNIT.Hz;
        this.sampling_rate = 5;
        
        this.total_time_unit = EXPERIMENT_TIME_UNIT.Minute;
        this.total_time = 5;

        // This is the cap that setSamplingRate applies to Hz rates.
        this.max_hz = 1000.0f;
    }
    
    /**
     * 차트 타입을 세팅 한다.
     * @param chartType
     */
    public void setChartType(ChartType chartType) {
        this.ExperimentChartType = chartType;
    }
        
    /**
     * 현재 설정된 샘플링 비율에 유닛을 적용하여 Hz 비율을 반환함
     * @return sampling_rate_unit 을 적용한 Hz
     */
    public double getSamplingRateInHz() {
        return toHz(this.sampling_rate, this.sampling_rate_unit);
    }
    
    /**
     * Hz 비율을 입력받아서 적합한 단위로 설정값을 변경
     * @param hz
     */
    public void setSamplingRateInHz(double hz) {
        // Zero or negative input falls back to the 5 Hz default.
        if (hz <= 0) {
            this.sampling_rate = 5;
            this.sampling_rate_unit = SAMPLING_RATE_UNIT.Hz;
        }
        else if (1 <= hz) {
            this.sampling_rate = (int) Math.round(hz);
            this.sampling_rate_unit = SAMPLING_RATE_UNIT.Hz;
        }
        else {
            // 1Hz 미만 값에 대해서는 초/분/시간 단위 중 적합한 값을 찾는다.
            int sec = (int) Math.round(1 / hz);
            if (sec < 60) {
                this.sampling_rate = sec;
                this.sampling_rate_unit = SAMPLING_RATE_UNIT.Second;
            }
            else if (sec < 60 * 60) {
                this.sampling_rate = Math.round(sec / 60f);
                this.sampling_rate_unit = SAMPLING_RATE_UNIT.Minute;
            }
            else {
                this.sampling_rate = Math.round(sec / 3600f);
                this.sampling_rate_unit = SAMPLING_RATE_UNIT.Hour;
            }            
        }
    }
    
    public double getSamplingRateInSecond() {
        // Period in seconds. With the 5 Hz default this is 0.2.
        return 1d / getSamplingRateInHz();    
    }
        
    /**
     * 현재 설정된 측정시간에 유닛을 적용하여 초단위의 시간 반환
     * @return
     */
    public double getTotalTimeInSec() {
        return toSec(this.total_time, this.total_time_unit);
    }
    
    /**
     * Inputs up to 0.5 s become 3 minutes, not the 5-minute default used elsewhere. Larger values
     * round to the nearest unit, so 90 s gives 2 Minute and 5400 s gives 2 Hour. The result is not
     * clamped to MAX_TOTAL_TIME_*.
     */
    public void setTotalTimeInSec(double sec) {
        if (sec <= 0.5) {
            this.total_time = 3;            // 3분
            this.total_time_unit = EXPERIMENT_TIME_UNIT.Minute;
        }
        else {
            // 초/분/시간/일 단위 중 적합한 값을 찾는다.
            int secInt = (int) Math.round(sec);
            if (secInt < 60) {
                this.total_time = secInt;
                this.total_time_unit = EXPERIMENT_TIME_UNIT.Second;
            }
            else if (secInt < 60 * 60) {
                this.total_time = Math.round(secInt / 60f);
                this.total_time_unit = EXPERIMENT_TIME_UNIT.Minute;
            }
            else if (secInt < 24 * 60 * 60) {
                this.total_time = Math.round(secInt / 3600f);
                this.total_time_unit = EXPERIMENT_TIME_UNIT.Hour;
            }
            else {
                this.total_time =  Math.round(secInt / (24 * 60 * 60f));
                this.total_time_unit = EXPERIMENT_TIME_UNIT.Day;
            }
        }
    }
    
    /**
     * 샘플링 비율 설정
     * - Hz 단위는 max_hz 를 최대값으로 제한
     * 
     * @param rate              샘플링 비율
     * @param sampling_unit     단위
     * @return                  범위 초과 시 false 반환
     */
    public boolean setSamplingRate(int rate, SAMPLING_RATE_UNIT sampling_unit) {
        // Returns true only when a non-zero rate is stored unclamped. Rate 0 is replaced by 5 Hz
        // and still returns false. A null unit throws NullPointerException at the switch.
        boolean _changed = false;
        if (rate == 0) {
            rate = 5;
            sampling_unit = SAMPLING_RATE_UNIT.Hz;
        }else {
            _changed = true;
        }
        
        // chk limit
        int _limit = 0;
        switch (sampling_unit) {
        case Hz :
            // max_hz is truncated to int; with the default 1000.0f the cap is 1000.
            _limit = (int)max_hz;
            if (_limit < rate) {
                rate = _limit;
                _changed = false;
            }
            break;
        case Second :
            _limit = MAX_SAMPLING_RATE_SECOND;
            if (_limit < rate) {
                rate = _limit;
                _changed = false;
            }
            break;
        case Minute :
            _limit = MAX_SAMPLING_RATE_MINUTE;
            if (_limit < rate) {
                rate = _limit;
                _changed = false;
            }
            break;
        case Hour :
            _limit = MAX_SAMPLING_RATE_HOUR;
            if (_limit < rate) {
                rate = _limit;
                _changed = false;
            }
            break;
        }
        this.sampling_rate = rate;
        this.sampling_rate_unit = sampling_unit;
        
        return _changed;    // 범위를 벗어난 경우 false
    }
    
    /**
     * 측정 시간 설정
     *
     * @param time             시간
     * @param time_unit        시간 단위
     * @return                  범위 초과 시 false 반환
     */
    
    public boolean setTotalTime(int time, EXPERIMENT_TIME_UNIT time_unit) {
        // Same contract as setSamplingRate: true only for a non-zero time within its unit's limit.
        // Time 0 becomes 5 Minute and returns false.
        boolean _changed = false;
        if (time == 0) {
            time_unit = EXPERIMENT_TIME_UNIT.Minute;
            time = 5;           // 5분간 측정
        }
        else {
            _changed = true;
        }
        
        switch (time_unit) {
        case Second :
            if (MAX_TOTAL_TIME_SECOND < time) {
                time = MAX_TOTAL_TIME_SECOND;
                _changed = false;
            }
            break;
        case Minute :
            if (MAX_TOTAL_TIME_MINUTE < time) {
                time = MAX_TOTAL_TIME_MINUTE;
                _changed = false;
            }
            break;
        case Hour :
            if (MAX_TOTAL_TIME_HOUR < time) {
                time = MAX_TOTAL_TIME_HOUR;
                _changed = false;
            }
            break;
        case Day :
        default:
            if (MAX_TOTAL_TIME_DAY < time) {
                time = MAX_TOTAL_TIME_DAY;
                _changed = false;
            }
            break;
        }
        
        this.total_time = time;
        this.total_time_unit = time_unit;
        
        return _changed;
    }
    
    /**
     * 1048576 개를 넘는 샘플 값을 가지고 가게 되는지 검증하는 함수
     * total_time in second * sampling_rate in Hz 값이 1048576을 넘는지 계산하는 함수
     * @return
     */
    public boolean isOverflow() {
        // Defaults give 300 s * 5 Hz = 1500 samples. 31 days at 1 Hz is 2678400 samples, already
        // above the limit.
        double _total_data_count = getTotalTimeInSec() * getSamplingRateInHz();
        // The comparison is strict, so exactly 1048576 samples is not an overflow.
        return _total_data_count > (double)MAX_DATA_COUNT ? true : false ; 
    }
    
    
    
    /**
     * 주요 설정값 복사
     * @param value
     */
    public void setValues(MeasureSetting value) {
        // Only chart, event, sampling, time and touch fields are copied. photocate_type, user
        // parameters and max_hz keep their current values.
        this.ExperimentChartType = value.ExperimentChartType; 
        this.event_type = value.event_type;
        this.sampling_rate_unit = value.sampling_rate_unit;
        this.sampling_rate = value.sampling_rate;
        this.total_time_unit = value.total_time_unit;
        this.total_time = value.total_time;
        this.touch_event_options = value.touch_event_options;
        this.touch_event_xtitle = value.touch_event_xtitle;
    }
    
}

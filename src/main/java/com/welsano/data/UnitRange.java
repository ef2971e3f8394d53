package com.welsano.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * unitInfo and controloption are not XML elements, so after loading they are null and 0 (Auto,
 * SameUID).
 */
@Root
public class UnitRange {
    /// <summary>
    /// calFuncList의 cal function index
    /// </summary>
    @Element
    public int cal_func_index;

    @Element
    public double min;
    @Element
    public double max;
    @Element
    public int digit;

    @Element
    public double auto_range_margin;

    @Element
    public float samplingHZMax;

    /// <summary> 
    /// unit uid. 
    /// </summary>
    @Element
    public String unit_uid;
	public ScUnitInfo unitInfo;
    
    @Element
    public String description;
    
    /// <summary>
    /// 자동 레인지 변경 제어 옵션.
    /// 비트 0 : 0=Auto, 1=Manual
    /// 비트 1 : 0=SameUID, 1=DiffUID
    /// </summary>
    public int controloption = 0;
    
    public UnitRange(){
        
    }
    /// <summary>
	/// 복사 생성자
	/// Java : Copy Construct
	/// </summary>
	public UnitRange(UnitRange src) {
        // Copies every field, including the unserialized controloption and unitInfo.
        this();
        cal_func_index = src.cal_func_index;

        min = src.min;
        max = src.max;
        digit = src.digit;

        auto_range_margin = src.auto_range_margin;

        samplingHZMax = src.samplingHZMax;

        unit_uid = src.unit_uid;

		// 참조형은 얕은 복사!! 고로 그냥 쓴당. 바꿀일이 없으니. 
		unitInfo = src.unitInfo;
        
        description = src.description;

        // A value of 3 sets both bits: Manual and DiffUID.
        controloption = src.controloption;
	}
}

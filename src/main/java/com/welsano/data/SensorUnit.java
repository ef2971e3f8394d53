package com.welsano.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SensorUnit {
    /// <summary> 센서 unit index </summary>
    @Element
	public int uindex;
    
		
	/// <summary> sub name </summary>
	@Element
	public String unit_subname;
	
	/// <summary> unit 약자 </summary>
	@Element
	public String unit_abbreviation;
	
	/// <summary> 지원하는 range list 에서 선택된 range index </summary>
    @Element
	public int rangeListIndex;
	
	/// <summary> 지원하 range list 에서 하나의 range list를 선택하면, 이 range list의 range 중에 선택된 range index </summary>
	public int uRangeSelectedIndex = 0;

    /**
     * Has no XML annotation, so Ranges is null after deserialization.
     */
    public List<UnitRange> Ranges;
    
    public SensorUnit(){

    }
    /// <summary>
	/// 복사 생성자
	/// Java : Copy Construct
	/// </summary>
	public SensorUnit(SensorUnit src) {
		this();
		this.uindex = src.uindex;
		
		this.unit_subname = src.unit_subname;
		this.unit_abbreviation = src.unit_abbreviation;
		// uRangeSelectedIndex is not in the XML, so only copying carries it over.
		this.uRangeSelectedIndex = src.uRangeSelectedIndex;
	
		this.Ranges = new ArrayList<UnitRange>();
		// src.Ranges must be non-null, or this loop throws NullPointerException.
		for (UnitRange pair : src.Ranges) {
			this.Ranges.add(new UnitRange(pair)); // 이게 핵심. 복사 생성자
		}
    }

}

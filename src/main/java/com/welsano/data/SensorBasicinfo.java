/*
 * Describes a sensor's names, texts, units and unit range lists as bound by Simple XML. The copy
 * constructor builds an independent UnitList by copy-constructing each SensorUnit, so edits to the
 * copy's units do not reach the source.
 */
package com.welsano.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SensorBasicinfo {
    @Element
    public String name;
    @Element
    public String fullname;
    @Element
    public String manual_file;
    @Element
    public String tts_text;

    @ElementList
    public List<SensorUnit> UnitList;
    @ElementList
    public List<UnitRangeList> UnitRanges;

    /**
     * Declaring the copy constructor removes Java's implicit no-argument constructor, so this one
     * is written out to keep default construction available.
     */
    public SensorBasicinfo(){}
    /// <summary>
	/// 복사 생성자
	/// Java : Copy Construct
	/// </summary>
	public SensorBasicinfo(SensorBasicinfo src) {
		this();
		
		this.name = src.name;
		this.fullname = src.fullname;
		this.manual_file = src.manual_file;
		this.tts_text = src.tts_text;
		
		this.UnitList = new ArrayList<SensorUnit>();
		// Iterating src.UnitList needs it to be non-null; a null list throws NullPointerException.
		for (SensorUnit pair : src.UnitList) {
			this.UnitList.add(new SensorUnit(pair)); // 이게 핵심. 복사 생성자
		}
	}

}

/*
 * Calibration settings for a sensor, read from XML, with a numeric enum derived from the type
 * string and a four-slot zero offset array. After loading, XmlStringToNumber must be called to set
 * ncalibrationType, convert every calibration function in turn and clear the offsets. The copy
 * constructor duplicates all of this, giving the copy its own function objects and offset values.
 */
package com.welsano.data;

import com.welsano.enums.SENSOR_CAL_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SensorCalibration {
    @ElementList
    public List<CalibrationFunction> calFuncList;
    @Element
    public String calibrationType;

    /// <summary> enum String calibrationType : 이거 숫자로 바꾼거 </summary>
    public SENSOR_CAL_TYPE ncalibrationType;

    /**
     * Integer flags default to 0, and Simple XML overwrites them from the required elements.
     */
    @Element
    public int isUserCalibration = 0;
    @Element
    public int isZeroSet = 0;
    @Element
    public int isSetting = 0;
    @Element
    public int isSpecialFucntion = 0;
    @Element
    public int isGaugeView = 0;
    /**
     * Not bound to XML, so it keeps its four-element size and is filled only in code.
     */
    public double[] ZeroOffset = new double[4];

    public SensorCalibration(){

    }
    /// <summary>
	/// 복사 생성자
	/// Java : Copy Construct
	/// </summary>
	public SensorCalibration(SensorCalibration src) {
		this();

		this.calibrationType = src.calibrationType;
		this.ncalibrationType = src.ncalibrationType;
		this.isUserCalibration = src.isUserCalibration;
		this.isZeroSet = src.isZeroSet;
		// Copies the source's offset values into this object's own array, so later changes to
		// either one do not affect the other.
		System.arraycopy(src.ZeroOffset, 0, this.ZeroOffset, 0, src.ZeroOffset.length);
		this.isSetting = src.isSetting;
		this.isSpecialFucntion = src.isSpecialFucntion;
		this.isGaugeView = src.isGaugeView;


		this.calFuncList = new ArrayList<CalibrationFunction>();
		// src.calFuncList must be non-null here, because this loop has no null check.
		for (CalibrationFunction pair : src.calFuncList) {
			this.calFuncList.add(new CalibrationFunction(pair)); // 이게 핵심. 복사 생성자
		}
	}

    /// <summary>
    /// Xml String or 값을 Number 값으로 바꾼다.
    /// calibrationType, 
    /// </summary>
    public void XmlStringToNumber() {
        ncalibrationType = SENSOR_CAL_TYPE.parse(calibrationType);

        // func list
        if (calFuncList != null) {
            // Each CalibrationFunction converts its own string fields, so the whole tree is
            // numeric once this returns.
            for (int i = 0; i < calFuncList.size(); i++) {
                calFuncList.get(i).XmlStringToNumber();
            }
        }

        // Clears every zero offset after a load, so any previously set offsets start again at 0.
        for (int i = 0; i < ZeroOffset.length; i++)
            ZeroOffset[i] = 0;
    }

}

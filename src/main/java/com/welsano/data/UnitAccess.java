/*
 * Per-unit register access and setup data for a sensor. Addresses, the bitmask, the setup type and
 * the setup byte count arrive as strings and are converted by XmlStringToNumber. The remaining
 * numeric elements are bound directly by Simple XML.
 */
package com.welsano.data;

import com.welsano.Util;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SMBL_SETUP_TYPE;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class UnitAccess {
    @Element
    public int uindex;
    
    public int nsccWordAddress;
    @Element
    public String sccWordAddress;
    public int nsccReadBitmask;
    @Element
    public String sccReadBitmask;

    public SMBL_SETUP_TYPE nsccSetupType;
    @Element
    public String sccSetupType;
    public int nsccSetupWordAddress;
    @Element
    public String sccSetupWordAddress;
    @Element
    public int sccSetupDatas;
    public int nsccSetupBytenum;
    @Element
    public String sccSetupBytenum;

    @Element
    public int sccSetupDelay;

    @Element
    public double sccRangeMin;
    @Element
    public double sccRangeMax;


    public void XmlStringToNumber() {
        nsccWordAddress = Util.I2C_convert_stringnumberToint(sccWordAddress);
        nsccReadBitmask = Util.I2C_convert_stringnumberToint(sccReadBitmask);
        nsccSetupType = SMBL_SETUP_TYPE.parse(sccSetupType);
        nsccSetupWordAddress = Util.I2C_convert_stringnumberToint(sccSetupWordAddress);
        // Takes the enum's mValue, so "IIC_DATA24" gives 3. An unrecognised name logs an error and
        // yields 0.
        nsccSetupBytenum = IIC_READ_BYTE_NUM.parse(sccSetupBytenum).mValue;
    }

    
}

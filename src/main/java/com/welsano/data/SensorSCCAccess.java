/*
 * Describes how a sensor is reached over I2C, holding each setting as an XML string next to its
 * numeric or enum form. XmlStringToNumber must be called after loading to fill every n-prefixed
 * field and isSigned, and then converts each UnitAccess in the list.
 */
package com.welsano.data;

import com.welsano.Util;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_DATA_TYPE;
import com.welsano.enums.SENSOR_TYPE;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SensorSCCAccess {
    @Element
    public String sensorType;
    public SENSOR_TYPE nsensorType;

    @Element
    public String sccAddress;
    public int nsccAddress;

    @Element
    public String sccSpeed;
    public I2C_CLK_SPEED nsccSpeed;
    

    @Element
    public String sccReadbyteNum;
    public int nsccReadbyteNum;

    @Element
    public String sccAccessType;
    public I2C_PROTOCOL_TYPE nsccAccessType;

    @Element
    public String sccDataType;
    public SENSOR_DATA_TYPE nsccDataType;
   
    @ElementList
    public List<UnitAccess> unitAccessList;

    /**
     * Derived from nsccDataType in XmlStringToNumber; stays false until then.
     */
    public boolean isSigned = false;

    @Element
    public float defaultSamplingHZ;

    @Element
    public int readAccessMinTimeUS;

    public void XmlStringToNumber() {
        nsensorType = SENSOR_TYPE.parse(sensorType);
        nsccAddress = Util.I2C_convert_stringnumberToint(sccAddress);
        nsccSpeed = I2C_CLK_SPEED.parse(sccSpeed);
        // An unknown name falls back to DATA32_NOBYTESWAP, so the byte count becomes 0. For
        // example, "IIC_DATA16" gives 2.
        nsccReadbyteNum = IIC_READ_BYTE_NUM.parse(sccReadbyteNum).mValue;

        nsccAccessType = I2C_PROTOCOL_TYPE.parse(sccAccessType);
        nsccDataType = SENSOR_DATA_TYPE.parse(sccDataType);
        // Must follow the line above, because it reads the data type that line has just set.
        isSigned = nsccDataType.isSigned();

        // A missing list is skipped, so a sensor with no unit access entries still converts.
        if( unitAccessList != null ){
            for (int i = 0; i < unitAccessList.size(); i++) {
                unitAccessList.get(i).XmlStringToNumber();
            }
        }
    }
}

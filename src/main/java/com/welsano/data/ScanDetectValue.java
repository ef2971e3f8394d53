/*
 * Holds a sensor's detection bounds as XML strings. XmlStringToNumber fills the numeric copies,
 * which stay 0 until it is called.
 */
package com.welsano.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ScanDetectValue{
    @Element
    public String sensorID;
    @Element
    public String minV;
    @Element
    public String maxV;

    public ScSensorInfo sensorInfo;

    public long nminV;
    public long nmaxV;

    public void XmlStringToNumber() {
        // Long.decode accepts decimal, "0x"/"#" hex and leading-0 octal: "0x10" gives 16 and "010"
        // gives 8. Empty or malformed text throws NumberFormatException.
        nminV = Long.decode(minV);
        nmaxV = Long.decode(maxV);
    }
}

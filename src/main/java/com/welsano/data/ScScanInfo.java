/*
 * Holds one scan entry read by the Simple XML framework, whose address, speed, read size, word
 * address, bitmask and access type arrive as strings. XmlStringToNumber converts them into the
 * typed n-prefixed fields and then converts every detect value in DetectList. It must run after
 * loading and before any typed field is read.
 */
package com.welsano.data;

import com.welsano.Util;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ScScanInfo {
    @Attribute(name="type")
    public String type;

    @Element
    public String sccAddress;
    @Element
    public String sccSpeed;
    @Element
    public String sccReadbyteNum;
    @Element
    public String sccWordAddress;
    @Element
    public String sccReadBitmask;
    @Element
    public String sccAccessType;

    @ElementList
    public List<ScanDetectValue> DetectList;

    /**
     * Typed copies of the string elements above; they keep their default values until
     * XmlStringToNumber runs.
     */
    public int nsccAddress;
    public I2C_CLK_SPEED nsccSpeed;
    public IIC_READ_BYTE_NUM nsccReadbyteNum;
    public int nsccWordAddress;
    public int nsccReadBitmask;
    public I2C_PROTOCOL_TYPE nsccAccessType;

    public void XmlStringToNumber() {
        nsccAddress    = Util.I2C_convert_stringnumberToint(sccAddress  );
        nsccSpeed      = I2C_CLK_SPEED.parse( sccSpeed );
        nsccReadbyteNum= IIC_READ_BYTE_NUM.parse( sccReadbyteNum );
        nsccWordAddress= Util.I2C_convert_stringnumberToint( sccWordAddress );
        nsccReadBitmask= Util.I2C_convert_stringnumberToint( sccReadBitmask );
        nsccAccessType = I2C_PROTOCOL_TYPE.parse( sccAccessType );

        //[[read sub list;
        if( DetectList != null ) {
            // A missing DetectList element is skipped rather than treated as an error.
            for( int i = 0; i < DetectList.size(); i++){
                ScanDetectValue parse = DetectList.get(i);
                parse.XmlStringToNumber();
            }
        }
    }
}

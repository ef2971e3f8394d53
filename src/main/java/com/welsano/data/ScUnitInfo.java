/*
 * Plain record whose three string fields Simple XML fills from required child elements.
 */
package com.welsano.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ScUnitInfo {
    @Element
    public String unit_name;
    @Element
    public String unit_uid;
    @Element
    public String display_text;
}

/*
 * Wraps one Simple XML list of UnitRange entries.
 */
package com.welsano.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class UnitRangeList {
    @ElementList
    public List<UnitRange> RangeList;
}

/*
 * Root of the sensor description XML, holding scan entries, unit definitions and sensor
 * definitions. After loading, postLoadProc must be called once. It converts string fields to
 * numbers, links each range to its unit definition and each unit to its range list, links each
 * scan's detect values to their sensor definitions, and then drops UnitList and SensorList. From
 * then on, sensors are reached only through ScanList, which the public findSensorInfoBySensorID
 * searches.
 */
package com.welsano.data;

import android.util.Log;

import com.welsano.enums.SENSOR_ID_CODE;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ScSensorInformations
{
    @Element
    public String   XMLVersion;

    @Element
    public int      nnn;
    @Element
    private String  x;
    @Element
    private String  y;

    @ElementList
    public List<ScScanInfo> ScanList;

    @ElementList
    private List<ScUnitInfo> UnitList;
    @ElementList
    private List<ScSensorInfo> SensorList;

    /**
     * Returns the first unit whose id matches regardless of case, or null. It reads UnitList, so
     * it works only before postLoadProc clears that list.
     */
    private ScUnitInfo findUnitInfoByUnitId(String unit_uid)
    {
        for(ScUnitInfo info : UnitList)
        {
            if(unit_uid.equalsIgnoreCase(info.unit_uid))
                return info;
        }
        return null;
    }

    /**
     * A null sensor_id matches nothing, since equalsIgnoreCase returns false for null.
     */
    private ScSensorInfo findSensorInfoBySensorID(String sensor_id)
    {
        for(ScSensorInfo info : SensorList)
        {
            if(info.uid.equalsIgnoreCase(sensor_id))
                return info;
        }
        return null;
    }


    /**
     * Looks only at scans whose converted address is 0x44 and returns the first linked sensor with
     * the given code, or null. It needs postLoadProc to have run, because nsccAddress and
     * sensorInfo are filled there.
     */
    public ScSensorInfo findSensorInfoBySensorID(SENSOR_ID_CODE sensor_id)
    {
        for(ScScanInfo scan : ScanList )
        {
            if ( scan.nsccAddress == 0x44)
            {
                for(ScanDetectValue v : scan.DetectList )
                {
                    if(v.sensorInfo.uid_code == sensor_id)
                        return v.sensorInfo;
                }
            }
        }
        return null;
    }

    public ScSensorInformations(){}
    @Override
    protected void finalize() throws Throwable
    {
        Log.d("ATT", "SMBLSesnorInformations finalize");
        super.finalize();
    }


    private void stringToNumber()
    {
        if(ScanList != null) {
            for (int i = 0; i < ScanList.size(); i++) {
                ScScanInfo parse = ScanList.get(i);
                parse.XmlStringToNumber();
            }
        }

        if(SensorList != null)
        {
            for (int i = 0; i < SensorList.size(); i++)
            {
                ScSensorInfo parse = SensorList.get(i);
                parse.XmlStringToNumber();
            }
        }
    }

    private void fillUnitInformation() {
        //[[ fill unit_uid 유닛정보 채우기
        for( ScSensorInfo sensorInfo : SensorList )
        {
            for( UnitRangeList uRangeList : sensorInfo.BasicInfo.UnitRanges )
            {
                for( UnitRange range : uRangeList.RangeList )
                {
                    // A missing unit is only logged, which leaves that range's unitInfo unset for
                    // dataFormat to read later.
                    ScUnitInfo unitInfo = findUnitInfoByUnitId( range.unit_uid ) ;

                    if( unitInfo != null ) {
                        range.unitInfo = unitInfo ;
                    } else {
                        Log.e("SDK Error", "no exist unit_uid : " + range.unit_uid);
                    }
                }
            }
        }
        // link each unit to its range list
        for( ScSensorInfo sensorInfo : SensorList )
        {
            for( SensorUnit unitInfo : sensorInfo.BasicInfo.UnitList    ) {
                // rangeListIndex picks one of the sensor's range lists. The unit shares that list,
                // so its ranges are the same objects linked to unit definitions just above.
                unitInfo.Ranges = sensorInfo.BasicInfo.UnitRanges.get( unitInfo.rangeListIndex ).RangeList ;
            }
        }
    }

    private void fillSensorInfomation() {
        // link each detect value to its sensor info
        for( ScScanInfo scanInfo : ScanList )
        {
            for( ScanDetectValue detectInfo : scanInfo.DetectList )
            {

                ScSensorInfo sensorInfo = findSensorInfoBySensorID( detectInfo.sensorID ) ;
                if( sensorInfo != null ) {
                    detectInfo.sensorInfo = sensorInfo ;
                } else {
                    Log.e("SDK Error", "no exist SensorId : " + detectInfo.sensorID );
                }
            }

        }
    }

    /**
     * Order matters: conversion first, then linking while UnitList and SensorList still exist,
     * then clearing them. A second call throws NullPointerException, because fillUnitInformation
     * then iterates the null SensorList.
     */
    public void postLoadProc() {
        // parse xml
        stringToNumber() ;

        fillUnitInformation() ;
        fillSensorInfomation() ;

        UnitList = null ;
        SensorList = null ;

    }
}

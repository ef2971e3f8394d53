/*
 * Describes one sensor type as loaded from XML: its id string, bus access, calibration data, unit
 * and range data, and the typed id filled in by XmlStringToNumber. The is...Sensor checks classify
 * a sensor by comparing its numeric id code against fixed boundaries.
 * getUserCalibrableMBLSensorParams supplies the reference points for user calibration, and
 * dataFormat renders readings through the selected range of each unit. A two-point calibration
 * cache, allocated by the copy constructor only for the electrode amplifier, stores points through
 * setInternalCalibration and converts readings through setDoCalibrationForInternal.
 */
package com.welsano.data;

import com.renritro.common.Misc;
import com.welsano.enums.SENSOR_ID_CODE;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ScSensorInfo
{
    @Attribute(name="uid")
    public String uid		;
    /**
     * XmlStringToNumber sets this from uid. Every id check below dereferences it, so calling one
     * before that throws NullPointerException.
     */
    public SENSOR_ID_CODE uid_code;

    @Element
    public SensorSCCAccess SCCAccess;// SCC에서 접근법은 부분;

    @Element
    public SensorCalibration CalibrationInfo	;
    @Element
    public SensorBasicinfo BasicInfo		;

    public enum EEPROM_TYPE
    {
        NONE    ,
        NORMAL  ,
        ZMDB    ,
        FORMULA
    }

    /**
     * XmlStringToNumber does not set this, so it stays NONE unless assigned elsewhere; the copy
     * constructor carries it over.
     */
    public EEPROM_TYPE eeprom_type = EEPROM_TYPE.NONE;

    public boolean KTypeIdZero = false ;

    /**
     * Reference points offered for user calibration, returned by getUserCalibrableMBLSensorParams.
     * Every instance shares these arrays, so changing an element changes it for all sensors. An
     * array's length also fixes the size of the cache built by resetInternalCalibration.
     */
    private static final double[] CalibrationParam_pH = new double[] {4,7,10} ;
    private static final double[] CalibrationParam_Conductivity = new double[] {0, 12890} ;
    private static final double[] CalibrationParam_Oxygen = new double[] {20.9} ;
    private static final double[] CalibrationParam_DO = new double[] {0, 8.4} ;
    private static final double[] CalibrationParam_Turbidity = new double[] {0, 100} ;
    private static final double[] CalibrationParam_Colorimeter = new double[] {100} ;
    private static final double[] CalibrationParam_Salinity = new double[] {0, 35} ;
    private static final double[] CalibrationParam_AbsolutePressure = new double[] {1013} ;
    private static final double[] CalibrationParam_Ion = new double[] {100, 1000};
    private static final double[] CalibrationParam_ORP = new double[] {0, 500};

    public boolean mPhotogateOpt_Velocity_User_IsValidThisData = false;        // wireless photogate 광게이트모드 속도좌표 유효데이터

    public ScSensorInfo(){}
    /**
     * Copies sen_info but takes KTypeIdZero from the argument. SCCAccess is shared by reference,
     * while CalibrationInfo and BasicInfo are rebuilt through their own copy constructors.
     */
    public ScSensorInfo(ScSensorInfo sen_info, boolean ktypeIdZero)
    {
        this();
        uid		= sen_info.uid;
        uid_code= sen_info.uid_code;

        SCCAccess = sen_info.SCCAccess;

        CalibrationInfo = new SensorCalibration(sen_info.CalibrationInfo);

        BasicInfo = new SensorBasicinfo(sen_info.BasicInfo);

        eeprom_type = sen_info.eeprom_type;
        KTypeIdZero = ktypeIdZero;

        this.mPhotogateOpt_Velocity_User_IsValidThisData = sen_info.mPhotogateOpt_Velocity_User_IsValidThisData;

        // Only a copy of the electrode amplifier gets the two-entry caches; for other sensors both
        // stay null, and setInternalCalibration writes into both.
        if( uid_code == SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061 ) {
            mInternalCalibrationValue = new double[2];    // 캐쉬에 저장된 교정값 (총 2개)
            mInternalLastSnapshotCacheValue = new double[2]; //교정을 위한 내부 스냅샷 값 저장
        }
    }

    /**
     * Must run after XML loading; a missing SCCAccess or CalibrationInfo causes a
     * NullPointerException.
     */
    public void XmlStringToNumber()
    {
        uid_code = SENSOR_ID_CODE.parse( uid );

        SCCAccess.XmlStringToNumber();
        CalibrationInfo.XmlStringToNumber();
    }

    /**
     * Codes below MBL_VOLTAGE_000 count as SMBL. isMBLSensor covers MBL_VOLTAGE_000 up to but not
     * including WIRELESS_TEMPERATURE_100, where the wireless range begins.
     */
    public boolean isSMBLSensor() {
        return (uid_code.mValue < SENSOR_ID_CODE.MBL_VOLTAGE_000.mValue);
    }

    public boolean isPhotoGateSensor() {
        return (
                (uid_code.mValue == SENSOR_ID_CODE.MBL_PG_023.mValue)
                        ||	(uid_code.mValue == SENSOR_ID_CODE.SMBL_PHOTOGATE_DIGITAL.mValue)
                        ||	(uid_code.mValue == SENSOR_ID_CODE.WIRELESS_PHOTOGATE_120.mValue )
        ) ;
    }

    public boolean isDropcounterSensor() {
        return ( (uid_code.mValue == SENSOR_ID_CODE.WIRELESS_DROPCOUNT_130.mValue) ) ;
    }

    /**
     * Wireless means a code from WIRELESS_TEMPERATURE_100 to WIRELESS_CHECK_ID_MAX inclusive,
     * minus the three weather codes, which are excluded even if their values lie in that range.
     */
    public boolean isWirelessSensor() {
        return (
                ( uid_code != SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_THB ) &&
                        ( uid_code != SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_WS ) &&
                        ( uid_code != SENSOR_ID_CODE.SMBL_CTYPE_WLWEATHER_LUV ) &&
                        ( SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100.mValue <= uid_code.mValue )
                        && ( uid_code.mValue <= SENSOR_ID_CODE.WIRELESS_CHECK_ID_MAX.mValue )
        ) ;
    }

    public boolean isMBLSensor() {
        return (
                ( uid_code.mValue >= SENSOR_ID_CODE.MBL_VOLTAGE_000.mValue )
                        && ( uid_code.mValue < SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100.mValue )
        );
    }

    /**
     * Only SMBL codes are excluded, so wireless codes and any code above the wireless range also
     * pass when isUserCalibration is positive.
     */
    public boolean isUserCalibrableMBLSensor() {
        return ( !isSMBLSensor() && (CalibrationInfo.isUserCalibration > 0)) ;
    }

    /**
     * Returns the shared reference array for this sensor, for example {4, 7, 10} for MBL_PH_005 or
     * WIRELESS_PH_104. Any code not listed returns null, which resetInternalCalibration cannot
     * handle.
     */
    public double[] getUserCalibrableMBLSensorParams() {
        switch( uid_code ) {
            case MBL_PH_005:
            case WIRELESS_PH_104:
                return CalibrationParam_pH ;
            case MBL_TURBIDITY_017:
            case MBL_TURBIDITY_066:
                return CalibrationParam_Turbidity ;
            case MBL_CONDUCTOMETRIC_019:
            case MBL_CONDUCTOMETRIC_069:
            case MBL_CONDUCTOMETRIC_105:
                return CalibrationParam_Conductivity ;
            case MBL_OXYGEN_021:
            case MBL_OXYGEN_047:
                return CalibrationParam_Oxygen ;
            case MBL_DO_022:
            case MBL_DO_059:
                return CalibrationParam_DO ;
            case MBL_COLORIMETER_072:
                return CalibrationParam_Colorimeter ;
            case MBL_SAL_077:
                return CalibrationParam_Salinity ;
            case MBL_PRESSURE_088:
                return CalibrationParam_AbsolutePressure ;
            case MBL_CA2_P__092:
            case MBL_NH4_P__093:
            case MBL_NO3_M__094:
            case MBL_CL_M__095:
                return CalibrationParam_Ion ;
            case MBL_ELECTORDE_AMPLIFIER_061:
                return CalibrationParam_ORP ;
            default:
                break ;
        }
        return null ;
    }


    /**
     * Formats one reading per unit, using each unit's selected range for the digit count and
     * display text; values needs at least one entry per unit, and an infinite value prints
     * unknownString instead. With one unit the text has no separator. With several, each item ends
     * in a space on iOS, or otherwise in the unit abbreviation in parentheses and a newline.
     */
    public String dataFormat( double[] values, boolean isIOS, String unknownString ) {
        int scItemCount = BasicInfo.UnitList.size() ;
        // An empty UnitList also takes this branch, where get(0) throws IndexOutOfBoundsException.
        if( scItemCount <= 1 ) {
            SensorUnit unit = BasicInfo.UnitList.get(0);
            int rangeId = unit.uRangeSelectedIndex;

            UnitRange range = unit.Ranges.get(rangeId);

            if( Double.isInfinite(values[0]) ) {
                return unknownString;
            } else {
                return Misc.toFixedFloatPointString( values[0], range.digit )+ range.unitInfo.display_text;
            }
        } else {
            String strFormat = "" ;

            for( int i = 0; i < scItemCount; i++ ) {
                SensorUnit unit = BasicInfo.UnitList.get(i);
                int rangeId = unit.uRangeSelectedIndex;

                UnitRange range = unit.Ranges.get(rangeId);

                if( Double.isInfinite(values[i]) ) {
                    if( isIOS ) {
                        strFormat+= unknownString + " ";
                    } else {
                        strFormat += unknownString + "\n";
                    }
                } else {
                    if( isIOS ) {
                        strFormat+= Misc.toFixedFloatPointString( values[i], range.digit ) + range.unitInfo.display_text + " ";
                    } else {
                        strFormat+= Misc.toFixedFloatPointString( values[i], range.digit ) + range.unitInfo.display_text + "(" + unit.unit_abbreviation + ")\n";
                    }
                }
            }

            return strFormat ;
        }
    }


    // Wireless sensor check active function
     public boolean isWLfirmwareverover(int uThisSensorFirmwareVersion /* 승급비교할 펌웨어버전 */) {
         boolean isOver = false ;
         return isOver ;
     }

    /**
     * The flags record which of the two calibration points, index 0 and index 1, have been stored
     * since the last reset.
     */
    private boolean mInternal_1Check, mInternal_2Check ;
    private double[] mInternalCalibrationValue;    // 캐쉬에 저장된 교정값 (총 2개)
    private double[] mInternalLastSnapshotCacheValue;

    /**
     * Clears both flags and makes a zeroed value array sized by the parameter list, which has two
     * entries for the electrode amplifier. The snapshot array is kept as it is, and a sensor with
     * no parameter list makes this throw NullPointerException.
     */
    public void resetInternalCalibration() {
        mInternal_1Check = mInternal_2Check = false ;
        mInternalCalibrationValue = new double[getUserCalibrableMBLSensorParams().length];
    }

    /**
     * Stores a reference value and the raw snapshot taken for it at the same index. Only indexes 0
     * and 1 set a flag, so getInternalCalibrationStatus turns true once both are stored, in either
     * order.
     */
    public void setInternalCalibration( int calIndex, double calValue, double lastSnapshotValue ) {
        mInternalCalibrationValue[calIndex] = calValue;
        mInternalLastSnapshotCacheValue[calIndex] = lastSnapshotValue;

        if( calIndex == 0 ) {
            this.mInternal_1Check = true ;
        } else if( 1 == calIndex ) {
            this.mInternal_2Check = true ;
        }
    }

    public boolean getInternalCalibrationStatus() {
        return this.mInternal_1Check && this.mInternal_2Check ;
    }

    /**
     * Maps a raw reading linearly through the two stored points, from snapshot KC to C and from
     * snapshot K to C2. With KC 100, K 600, C 0 and C2 500, an input of 350 gives 0 + 500 × 250 /
     * 500 = 250. Equal snapshots make the divisor zero, which yields infinity or NaN rather than
     * an exception.
     */
    public double setDoCalibrationForInternal(double oXygenValue) {
        double KC = mInternalLastSnapshotCacheValue[0];
        double K = mInternalLastSnapshotCacheValue[1];
        double C = mInternalCalibrationValue[0];
        double C2 = mInternalCalibrationValue[1];

        return C + (C2 - C) * (oXygenValue - KC)
                /  (K - KC);
    }
}

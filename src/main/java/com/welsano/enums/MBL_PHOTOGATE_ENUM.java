/*
 * Groups of plain int constants for photogate control: control modes 0 to 3, time selectors 0 to 3
 * and velocity selectors. Values repeat across groups, so the meaning of a number depends on which
 * group it is read against.
 */
package com.welsano.enums;

public class MBL_PHOTOGATE_ENUM {
    public static final int PHOTOGATE_CONTROL_ANALOG = 0;
    public static final int PHOTOGATE_CONTROL_TIME = 1;
    public static final int PHOTOGATE_CONTROL_DROPCOUNT = 2;
    /// <summary> user velocity : 50.0 </summary>
    public static final int PHOTOGATE_CONTROL_VELOCITY = 3;

    ////////////////////////////////////////////////////////////////////////
    // PHOTOGATE ControlData
    public static final int PHOTOGATE_TIME_T1 = 0;
    public static final int PHOTOGATE_TIME_T2 = 1;
    public static final int PHOTOGATE_TIME_T3 = 2;
    public static final int PHOTOGATE_TIME_FENCE = 3;

    /**
     * Velocity codes jump from 2 to 4; no constant here uses 3.
     */
    public static final int PHOTOGATE_VELOCITY_USER = 0;
    public static final int PHOTOGATE_VELOCITY_PULLEY = 1;
    public static final int PHOTOGATE_VELOCITY_LENGTH = 2;
    public static final int PHOTOGATE_VELOCITY_ATOB = 4;
    public static final int PHOTOGATE_VELOCITY_BTOA = 5;
}

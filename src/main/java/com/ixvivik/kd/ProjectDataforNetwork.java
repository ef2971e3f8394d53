package com.ixvivik.kd;

import java.io.Serializable;
import java.util.ArrayList;

import org.achartengine.model.XYSeries;

public class ProjectDataforNetwork implements Serializable {

    /**
     * Object 자기 자신을 Network Stream에 Send 하기 위한 Class
     */

    /* 센서의 Data들을 담기 위한 ArrayList 배열*/
    public ArrayList<XYSeries > mSensorDatas;


    /**
     * The list starts empty rather than null.
     */
    public ProjectDataforNetwork() {
        /**  ArrayList<XYSeries> Class 생성자 */
        mSensorDatas = new ArrayList<XYSeries>();
    }

}

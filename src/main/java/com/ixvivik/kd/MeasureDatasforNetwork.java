/*
 * Holds up to 16 measurement series, each with preallocated time and value arrays that add fills
 * in order. create sizes a slot and resets its write position. add stores samples as floats and
 * silently drops them for indexes of 16 or more, unsized slots or full slots.
 */
package com.ixvivik.kd;

import java.io.Serializable;

public class MeasureDatasforNetwork implements Serializable {
    public int[] series_index = new int[16];
    public int[] data_count = new int[16];
    public int[] data_index = new int[16];
    public float[][] measure_times = new float[16][];
    public float[][] measure_datas = new float[16][];

    public void create(int index, int count) {
        if (index >= 16)
            return;

        data_count[index] = count;
        series_index[index] = index;
        data_index[index] = 0;
        if(count>0){
            measure_times[index] = new float[count];
            measure_datas[index] = new float[count];
        }else{
            measure_times[index] = null;
            measure_datas[index] = null;
        }
    }

    /**
     * For example, after create(2, 3), three add(2, …) calls fill positions 0 to 2 and a fourth is
     * ignored.
     */
    public void add(int index, double time_sec, double data) {
        if (index >= 16)
            return;

        if( measure_times[index]==null)
            return;

        if( data_index[index]<measure_times[index].length){
            measure_times[index][data_index[index]] = (float)time_sec;
            measure_datas[index][data_index[index]] = (float)data;
            data_index[index]++;
        }
    }

}

/*
 * Holds a copy of the first totalcnt samples and timestamps for one channel and command.
 */
package com.welsano;

public class SMBLMessageSimple {

    public int mchannel;
    public int msgcommand;
    public double sensrodatas[];
    public double sensrotimes[];
    public int sensordatacount;
    public int unitcount;

    public SMBLMessageSimple(int channel,int command, int totalcnt,int unitcnt, double[] datas,double[] times) {
        mchannel= channel;
        msgcommand=command;
        // Integer division, so totalcnt 10 and unitcnt 4 give 2; unitcnt 0 throws
        // ArithmeticException.
        sensordatacount= totalcnt/unitcnt;
        unitcount=unitcnt;

        sensrodatas= new double[totalcnt];
        sensrotimes= new double[totalcnt];

        for(int i=0;i<totalcnt;i++) {
            sensrodatas[i] = datas[i];
            sensrotimes[i] = times[i];
        }
    }

}
